/*
 * Mutable holder for a connection-state packet in which several accessor pairs alias one field.
 * status doubles as command and protocol id, connected as the request, flag and needsAck bit,
 * version as sequence, data as body, and ready as the small-fragment switch. A write through one
 * name changes what the other names return.
 */
package elink.mobile.im.net.packet;

import elink.mobile.im.protocol.BaseProtocol;

/**
 * 连接状态数据包
 */
public class ConnectionState {
    // 版本号
    private int version = BaseProtocol.nextSequence();
    // 状态
    private int status;
    // 是否连接
    private boolean connected;
    // 是否可以操作
    private boolean ready = true;
    // 数据
    private byte[] data;

    /**
     *@brief 状态
     */
    public int getStatus() {
        return status;
    }

    /**
     *@brief 设置状态
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     *@brief 返回连接状态
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     *@brief 设置连接状态
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     *@brief 获取当前版本号
     */
    public int getVersion() {
        return version;
    }

    /**
     *@brief 设置版本号
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     *@brief 返回数据内容
     */
    public byte[] getData() {
        // getData never returns null: a missing array is replaced by an empty one and stored, so
        // later calls return that same array.
        if (this.data == null) {
            this.data = new byte[0];
        }

        return this.data;
    }

    /**
     *@brief 设置数据内容
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * 更新是否可以操作
     */
    public boolean isReady() {
        // ready starts true and no method of this class assigns it, so isReady and
        // useSmallFragments report that initial value.
        return ready;
    }

    /**
     *@brief 设置命令号（协议号，与状态同一字段）
     */
    public void setCommand(int command) {
        // setStatus and setCommand write the same field, e.g. setCommand(5) makes getStatus() and
        // getProtocolId() return 5.
        this.status = command;
    }

    /**
     *@brief 协议号（即状态）
     */
    public int getProtocolId() {
        return status;
    }

    /**
     *@brief 设置是否需要对方确认（与连接状态同一字段）
     */
    public void setRequest(boolean request) {
        this.connected = request;
    }

    /**
     *@brief 同 setRequest
     */
    public void setFlag(boolean flag) {
        this.connected = flag;
    }

    /**
     *@brief 是否需要对方确认
     */
    public boolean needsAck() {
        return connected;
    }

    /**
     *@brief 消息序号（即版本号）
     */
    public int getSequence() {
        // The sequence is the BaseProtocol.nextSequence() value taken when the object was created,
        // until setSequence or setVersion replaces it.
        return version;
    }

    /**
     *@brief 设置消息序号（即版本号）
     */
    public void setSequence(int sequence) {
        this.version = sequence;
    }

    /**
     *@brief 设置数据内容，同 setData
     */
    public void setBody(byte[] body) {
        this.data = body;
    }

    /**
     *@brief 按 1000 字节分片（即是否可以操作）
     */
    public boolean useSmallFragments() {
        return ready;
    }
}
