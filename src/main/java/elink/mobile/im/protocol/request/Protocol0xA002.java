/*
 * Builds a command 0xA002 packet from values held by setters: kind, name, port, password, mode and
 * an optional extra string. The name carries a two-byte length, the password is written with no
 * length, and extra goes after mode with its own length only when set. name and password must be
 * set before encode, which calls getBytes on both.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0xA002 extends BaseProtocol {

    private byte kind;

    private short code;

    private String name;

    private short port;

    private String password;

    private byte mode;

    private String extra;

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public void setCode(short code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPort(short port) {
        this.port = port;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public ConnectionState encode() {
        ConnectionState bytes = new ConnectionState();
        bytes.setCommand(0xA002);
        bytes.setFlag(true);
        IoBuffer buffer = newBuffer();
        buffer.put(kind);
        // Example: name "ab" and password "xy" with no extra give 1 + 2 + 2 + 2 + 2 + 1 = 10
        // bytes; an extra of "q" adds 2 + 1 for 13.
        buffer.putShort((short)name.getBytes().length);
        buffer.put(name.getBytes());
        buffer.putShort(port);
        buffer.put(password.getBytes());
        buffer.put(mode);
        // When extra is null the body ends right after the mode byte.
        if (extra != null) {
            buffer.putShort((short) extra.getBytes().length);
            buffer.put(extra.getBytes());
        }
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
