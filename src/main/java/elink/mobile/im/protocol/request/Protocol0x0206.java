/*
 * Encodes a request for command 0x0206 that carries the stored UUID as a 16-byte body. It returns
 * null when no UUID has been set.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 请求离线好友在线状态
 * 
 */
public class Protocol0x0206 extends BaseProtocol {
    private UUID uuid;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public ConnectionState encode() {
        if (uuid == null) return null;
        ConnectionState req = new ConnectionState();
        req.setCommand(0x0206);
        req.setRequest(true);
        IoBuffer b = this.newBuffer();
        // Both halves are little-endian longs, high half first, so the body is always exactly 16
        // bytes.
        b.putLong(uuid.getMostSignificantBits());
        b.putLong(uuid.getLeastSignificantBits());

        b.flip();

        byte[] temp = new byte[b.limit()];
        b.get(temp);
        b.free();

        req.setBody(temp);
        return req;
    }

    @Override
    public boolean parse(byte[] bytes) {
        return false;
    }

}
