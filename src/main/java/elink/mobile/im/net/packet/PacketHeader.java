package elink.mobile.im.net.packet;

import java.nio.ByteOrder;

import org.apache.mina.core.buffer.IoBuffer;

import elink.mobile.im.protocol.BaseProtocol;

/**
 * 数据包头
 */
public class PacketHeader {
    // packet type(short)
    private int type;
    // channel
    private int channel;
    // packet status(short)
    private int status;
    // packet sequence(short)
    private int sequence;
    // packet body(include data)
    private byte[] body;
    // sessionId(int)
    private int sessionId= BaseProtocol.nextLongSequence();
    // flags
    private int flags;

    /**
     * @brief get
     */
    public int getType() {
        return type;
    }

    /**
     * @brief set
     */
    public void setType(int type) {
        // encode writes only the low 16 bits, so 70000 goes out as 4464; the same holds for
        // channel, sequence and status.
        this.type = type;
    }

    /**
     * @brief get
     */
    public int getChannel() {
        return channel;
    }

    /**
     * @brief set
     */
    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * @brief get
     */
    public int getSequence() {
        return sequence;
    }

    /**
     * @brief set
     */
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * @brief get
     */
    public int getStatus() {
        return status;
    }

    /**
     * @brief set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @brief get
     */
    public byte[] getBody() {
        // A null body becomes a stored empty array, so encode writes length 0 and no body bytes.
        if (body == null) {
            body = new byte[0];
        }

        return body;
    }

    /**
     * @brief set
     */
    public void setBody(byte[] body) {
        this.body = body;
    }

    /*
     * sessionId
     */
    public int getSessionId() {
        // Defaults to a BaseProtocol.nextLongSequence() value taken at construction.
        return sessionId;
    }

    /**
     * @brief set
     */
    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * @brief get
     */
    public int getFlags() {
        return flags;
    }

    /**
     * @brief set
     */
    public void setFlags(int flags) {
        // encode writes only the low 8 bits, so 0x1FF goes out as 0xFF.
        this.flags = flags;
    }

    /**
     * @brief 编码
     *
     * 标识 类型 sessionId 标记 channel 标识号 状态 内容长度 内容 校验
     * 1   2    4         1    2       2      2    2        N    1
     */
    public final IoBuffer encode() {
        // 获取缓冲类
        IoBuffer buf = IoBuffer.allocate(32);
        // 支持自扩展
        buf.setAutoExpand(true);
        // 设置字节流输出方式
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // 标识
        buf.put((byte) 0);
        // 类型
        buf.putShort((short) this.type);
        // sessionId
        buf.putInt(this.sessionId);
        // 标记
        buf.put((byte)this.flags);
        // channel
        buf.putShort((short) this.channel);
        // 标识号
        buf.putShort((short) this.sequence);
        // 状态
        buf.putShort((short) this.status);
        // body(data) 长度
        buf.putShort((short) this.getBody().length);
        // 增加body
        buf.put(this.getBody());
        // 校验
        byte xor = (byte) 0xff;
        // The check byte is always 0xff, whatever the header and body hold.
        buf.put((byte) xor);
        // 准备读取
        buf.flip();

        // Flipped for reading: 17 fixed bytes plus the body, little-endian, so a 5-byte body gives
        // 22 bytes.
        return buf;
    }

    /**
     * 协议号，同 type
     */
    public int getProtocolId() {
        return type;
    }

    public void setProtocolId(int protocolId) {
        this.type = protocolId;
    }

    /**
     * 包号，同 sessionId
     */
    public int getPacketId() {
        return sessionId;
    }

    public void setPacketId(int packetId) {
        this.sessionId = packetId;
    }

    /**
     * 应答时带回的包号，同 sessionId
     */
    public int getSerialNumber() {
        return sessionId;
    }

    public void setSerialNumber(int serialNumber) {
        this.sessionId = serialNumber;
    }

    /**
     * 确认标记（0xff 需要确认），同 flags
     */
    public int getAckFlag() {
        return flags;
    }

    public void setAckFlag(int ackFlag) {
        this.flags = ackFlag;
    }

    /**
     * 分片总数，在 encode 中写在 sequence 的位置
     */
    public int getFragmentCount() {
        return sequence;
    }

    public void setFragmentCount(int fragmentCount) {
        this.sequence = fragmentCount;
    }

    /**
     * 分片序号，在 encode 中写在 status 的位置
     */
    public int getFragmentIndex() {
        return status;
    }

    public void setFragmentIndex(int fragmentIndex) {
        this.status = fragmentIndex;
    }

    /**
     * 同 getBody / setBody
     */
    public byte[] getPayload() {
        return getBody();
    }

    public void setPayload(byte[] payload) {
        this.body = payload;
    }

    /**
     * 同 encode
     */
    public IoBuffer toBuffer() {
        return encode();
    }
}
