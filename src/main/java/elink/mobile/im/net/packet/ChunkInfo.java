package elink.mobile.im.net.packet;

/**
 * 数据块
 */
public class ChunkInfo {
    // 序列号
    private int sequence;
    // flags
    private int flags;
    // command
    private int command;
    // payload
    private byte[] payload;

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
        this.flags = flags;
    }

    /**
     * @brief get
     */
    public int getCommand() {
        return command;
    }

    /**
     * @brief set
     */
    public void setCommand(int command) {
        this.command = command;
    }

    /**
     * @brief get
     */
    public byte[] getPayload() {
        // Returns the stored array itself and may return null, unlike PacketHeader.getBody.
        return payload;
    }

    /**
     * @brief set
     */
    public void setPayload(byte[] payload) {
        // Keeps the caller's array by reference, so later changes to it show here.
        this.payload = payload;
    }

    /**
     * @brief 数据长度
     */
    public int getSize() {
        return payload == null ? 0 : payload.length;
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
     * @brief 协议号，同 command
     */
    public int getProtocolId() {
        return command;
    }

    public void setProtocolId(int protocolId) {
        this.command = protocolId;
    }

    /**
     * @brief 协议号，同 command（BaseProtocol.applyInfo 读作 type 和 code）
     */
    public int getType() {
        return command;
    }

    public int getCode() {
        return command;
    }

    /**
     * @brief 包号，存在 flags 中
     */
    public void setPacketId(int packetId) {
        this.flags = packetId;
    }

    /**
     * @brief 同 getPayload
     */
    public byte[] getData() {
        return payload;
    }
}
