/*
 * Builds a request for command 0x020A with an empty body. No fields are needed, and parse always
 * returns false.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

/**
 * 获取群列表
 * 
 */
public class Protocol0x020A extends BaseProtocol {

    @Override
    public ConnectionState encode() {
        ConnectionState req = new ConnectionState();
        req.setCommand(0x020A);
        req.setRequest(true);
        req.setBody(new byte[] {});
        return req;
    }

    @Override
    public boolean parse(byte[] bytes) {
        return false;
    }

}
