/*
 * Encodes a request for command 0x0103 whose one-byte body comes from value.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

/**
 * 登录
 * 
 */
public class Protocol0x0103 extends BaseProtocol {

    private int value; // 登录状态 1：上线 0：下线

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public ConnectionState encode() {
        ConnectionState req = new ConnectionState();
        req.setCommand(0x0103);
        req.setRequest(true);
        // Only the low eight bits are sent: value 1 gives body {0x01}, and 257 also gives {0x01}.
        req.setBody(new byte[] { (byte) (value & 0xFF) });
        return req;
    }

    @Override
    public boolean parse(byte[] bytes) {
        return false;
    }

}
