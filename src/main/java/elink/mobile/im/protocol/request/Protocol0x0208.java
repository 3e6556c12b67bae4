package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

/**
 * 获取好友列表
 * 
 */
public class Protocol0x0208 extends BaseProtocol {

    @Override
    public ConnectionState encode() {
        ConnectionState req = new ConnectionState();
        req.setStatus(0x0208);
        req.setConnected(true);
        // This request takes no parameters, so the body is an empty array rather than null.
        req.setData(new byte[] {});
        return req;
    }

    @Override
    public boolean parse(byte[] bytes) {
        return false;
    }

}
