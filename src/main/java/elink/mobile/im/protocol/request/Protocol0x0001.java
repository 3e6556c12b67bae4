/*
 * Encodes a text request for command 1, with header type 1 and level 0xFF. The body is a short
 * tag, the text in the chosen encoding, a short count, and finally the encoding name itself.
 * encode returns null when no text is set, and parse always returns false.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import org.apache.mina.core.buffer.IoBuffer;

import java.nio.charset.Charset;

/**
 * 文本
 * 
 */
public class Protocol0x0001 extends BaseProtocol {

    private short tag; // 0：表示还有下一个包等待发送 1.表示最后一个包

    private String text; // 文本字符串

    private int count; // 接收方收到的包括本包在内的总包数目。

    private String encoding = "UTF-8"; // 文本信息的编码类型。一般为UTF-8

    public Protocol0x0001() {
        super();

        header.setLevel(0xFF);
        header.setType(1);
    }

    public void setTag(short tag) {
        this.tag = tag;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCount() {
        return count;
    }

    public void setCount(short count) {
        this.count = count;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public ConnectionState encode() {
        if (text == null) return null;

        ConnectionState req = new ConnectionState();
        req.setRequest(true);
        req.setCommand(1);
        IoBuffer b = this.newBuffer();
        // Tag and count take two bytes each, little-endian, as set up by newBuffer.
        b.putShort((short) tag);
        b.put(text.getBytes(Charset.forName(encoding)));
        b.putShort((short) count);
        b.put(encoding.getBytes());

        // flip sets the limit to the number of bytes written and rewinds, so the next line sizes
        // the array to exactly the body.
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
