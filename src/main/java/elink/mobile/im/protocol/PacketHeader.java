/*
 * Holds the header fields of one packet as plain ints. Several accessors share a field. setFlags
 * and setAckFlag both write flags, which getAckFlag reads. setCode, setCommandId and setProtocolId
 * all write code, which getCode and getCommand read. A new header starts with flags 0 and level
 * 0xFF.
 */
package elink.mobile.im.protocol;

import java.io.Serializable;

/**
 * 信息头
 * 
 */
public class PacketHeader implements Serializable {

    private int code; // 请求的标识

    private int type; // 包类型标示

    private int level;

    private int size; // 信息体的长度

    private int sequence; // 消息序号，与发出的分片相同

    private int flags;// 表示这个包是不是分割包

    /**
     * 用于拆包
     */
    public void setFlags(int flag) {
        // BaseProtocol calls this with 0 when it is constructed and again in applyInfo.
        flags = flag;
    }

    public int getAckFlag() {
        return flags;
    }

    /**
     * 确认标记（0xFF 需要确认），同 setFlags
     */
    public void setAckFlag(int ackFlag) {
        flags = ackFlag;
    }

    public PacketHeader() {
        flags = 0;
        level = 0XFF;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 协议号，同 code
     */
    public int getCommand() {
        return code;
    }

    public void setCommandId(int commandId) {
        this.code = commandId;
    }

    public void setProtocolId(int protocolId) {
        this.code = protocolId;
    }

    /**
     * The constructor does not assign it, so it stays 0 until setSequence is called.
     */
    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
