/*
 * Base class for the protocol messages: each instance owns a PacketHeader, and subclasses turn
 * their fields into a byte body in encode or read one in parse. Buffers from newBuffer and
 * wrapBuffer are little-endian, so every multi-byte field a subclass writes uses that byte order.
 * Two static counters hand out wrapping sequence numbers, and applyInfo copies type, code and size
 * from a ChunkInfo into the header.
 */
package elink.mobile.im.protocol;

import elink.mobile.im.net.packet.ChunkInfo;
import elink.mobile.im.net.packet.ConnectionState;

import java.io.Serializable;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 协议基类
 * 
 */
public abstract class BaseProtocol implements Serializable {

    /**
     * Static, so one short counter and one long counter are shared by all instances and threads.
     */
    private static final AtomicInteger sequence = new AtomicInteger(0);
    private static final AtomicInteger longSequence = new AtomicInteger(0);

    public static int nextSequence() {
        return nextWrapped(sequence, 65535);
    }

    public static int nextLongSequence() {
        return nextWrapped(longSequence, 268435455);
    }

    /**
     * A compare-and-set loop returns the current value and stores the next one, retrying if
     * another thread changed the counter in between. Values at or above limit restart at 0. With
     * limit 65535, a counter at 65534 returns 65534 and stores 65535; the next call sees 65535,
     * returns 0 and stores 1. Values therefore run from 0 to limit minus 1.
     */
    private static int nextWrapped(AtomicInteger counter, int limit) {
        for (;;) {
            int cur = counter.get();
            int seq = cur >= limit ? 0 : cur;
            if (counter.compareAndSet(cur, seq + 1)) {
                return seq;
            }
        }
    }

    /**
     * 抽象方法，解析协议
     */
    public abstract boolean parse(byte[] bytes);

    /**
     * 抽象方法，封装协议
     */
    public abstract ConnectionState encode();

    /**
     * 报文头
     */
    protected PacketHeader header;

    public BaseProtocol() {
        header = new PacketHeader();
        header.setFlags(0);
    }

    /**
     * 返回协议报文头
     */
    public PacketHeader getHeader() {
        return header;
    }

    /**
     * Flags are reset to 0 before copying, so a reused instance drops any flag it set before.
     */
    public void applyInfo(ChunkInfo info) {
        header.setFlags(0);
        header.setType(info.getType());
        header.setCode(info.getCode());
        header.setSize(info.getSize());
    }

    protected IoBuffer wrapBuffer(byte[] data) {
        IoBuffer b = IoBuffer.wrap(data);
        b.order(ByteOrder.LITTLE_ENDIAN);
        return b;
    }

    public IoBuffer newBuffer() {

        // Starts at 32 bytes and grows as subclasses put more, so a body of any length fits.
        IoBuffer b = IoBuffer.allocate(32).setAutoExpand(true);
        b.order(ByteOrder.LITTLE_ENDIAN);
        return b;

    }

}
