/*
 * Encodes a request for command 0x0204. The body is a flag byte, a version byte, and then the data
 * bytes appended unchanged. encode returns null while data is unset.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 查询好友在线状态
 * 
 */
public class Protocol0x0204 extends BaseProtocol {

    /**
     * 解析方式，默认为0x00
     */
    private byte flag = 0x00;

    /**
     * UUID版本，默认0x02
     */
    private byte version = 0x02;

    /**
     * 用户编号数组
     */
    private byte[] data;

    @Override
    public ConnectionState encode() {
        if (data == null) return null;
        ConnectionState req = new ConnectionState();
        req.setCommand(0x0204);
        req.setRequest(true);
        IoBuffer b = this.newBuffer();
        // With the default values and 32 bytes of data, the body is 34 bytes: 0x00, 0x02, then the
        // data.
        b.put(flag);
        b.put(version);

        b.put(data);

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
