/*
 * Builds a request for command 0x0005 with an empty body. The class keeps no fields, so every call
 * produces an equal request; parse always returns false.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

/**
 * 发送心跳包
 * 
 */
public class Protocol0x0005 extends BaseProtocol {

    @Override
    public ConnectionState encode() {
        ConnectionState req = new ConnectionState();
        req.setCommand(0x0005);
        req.setRequest(true);
        req.setBody(new byte[] {});
        return req;
    }

    @Override
    public boolean parse(byte[] bytes) {
        return false;
    }

}
