/*
 * Builds a command 0x0921 packet carrying a text message: a two-byte length, the message bytes in
 * the platform default charset, and a trailing zero byte. The message comes from the one-argument
 * constructor; the no-argument constructor leaves it null, and encode then fails at
 * message.getBytes().
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0921 extends BaseProtocol {

    private String message;

    public Protocol0x0921() {

    }

    public Protocol0x0921(String message) {
        super();
        this.message = message;
    }

    @Override
    public ConnectionState encode() {
        ConnectionState bytes = new ConnectionState();
        bytes.setCommand(0x0921);
        bytes.setFlag(true);
        IoBuffer buffer = newBuffer();
        byte[] s = message.getBytes();
        // Example: "hi" encodes as 2 + 2 + 1 = 5 body bytes.
        buffer.putShort((short)s.length);
        buffer.put(s);
        buffer.put((byte)0);
        buffer.flip();
        byte[] body = new byte[buffer.limit()];
        buffer.get(body);
        buffer.free();
        bytes.setBody(body);

        return bytes;
    }

    @Override
    public boolean parse(byte[] bytes) {
        return false;
    }
}
