/*
 * Builds a command 0x090F packet whose 24-byte body is a session UUID followed by two four-byte
 * ints, start and count. The constructor also stamps the inherited header with type 0xFF and the
 * same command id. The setters must fill the fields before encode, which reads the session's bits
 * directly.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x090F extends BaseProtocol {

    private UUID sessionId;
    private int start;
    private int count;

    public Protocol0x090F() {
        super();
        header.setType(0xFF);
        header.setCommandId(0x090F);
    }

    public void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public ConnectionState encode() {
        ConnectionState bytes = new ConnectionState();
        bytes.setFlag(true);
        bytes.setCommand(0x090F);
        IoBuffer buffer = newBuffer();
        // Offsets: UUID at 0 to 15, start at 16 to 19, count at 20 to 23.
        buffer.putLong(sessionId.getMostSignificantBits());
        buffer.putLong(sessionId.getLeastSignificantBits());
        buffer.putInt(start);
        buffer.putInt(count);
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
