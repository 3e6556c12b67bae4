/*
 * Encodes command 0x0219 with a four-byte body that holds version.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 以版本号为消息体的请求
 * 
 */
public class Protocol0x0219 extends BaseProtocol {
    private int version;

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public ConnectionState encode() {
        ConnectionState req = new ConnectionState();
        req.setCommand(0x0219);
        req.setRequest(true);
        IoBuffer b = this.newBuffer();
        // Little-endian, so version 1 is sent as 01 00 00 00. An unset version sends four zero
        // bytes.
        b.putInt(version);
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
