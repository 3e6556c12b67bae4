/*
 * Encodes command 0x021E with the text bytes as the entire body. When no text is set it returns
 * null instead of a request.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 以文本为消息体的请求，文本为空时不发送
 * 
 */
public class Protocol0x021E extends BaseProtocol {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public ConnectionState encode() {
        if (text == null) return null;

        ConnectionState req = new ConnectionState();
        req.setCommand(0x021E);
        req.setRequest(true);
        IoBuffer b = this.newBuffer();
        // An empty string still produces a request, with a zero-length body; only null is refused.
        // The platform default charset is used.
        b.put(text.getBytes());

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
