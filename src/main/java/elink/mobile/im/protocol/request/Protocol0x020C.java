/*
 * Encodes command 0x020C with the text bytes as the whole body. When no text is set it still
 * returns a request, with an empty body.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

/**
 * 以文本为消息体的请求，文本为空时发送空消息体
 * 
 */
public class Protocol0x020C extends BaseProtocol {

    private String text;

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public ConnectionState encode() {
        ConnectionState req = new ConnectionState();
        req.setCommand(0x020C);
        req.setRequest(true);
        // getBytes uses the platform default charset, which is UTF-8 on Android, so "hi" becomes
        // {0x68, 0x69}.
        req.setBody(text != null ? text.getBytes() : new byte[] {});
        return req;
    }

    @Override
    public boolean parse(byte[] bytes) {
        return false;
    }

}
