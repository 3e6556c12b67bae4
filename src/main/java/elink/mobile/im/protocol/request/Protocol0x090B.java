/*
 * Builds a command 0x090B packet with the flag set, whose body is a 16-byte session UUID written
 * most significant half first. Callers set the session through setSessionId before encode, and
 * parse returns false without reading input.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x090B extends BaseProtocol {

    private UUID sessionId;

    public void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public ConnectionState encode() {
        // Without a session there is nothing to write, so no packet is built and the caller gets
        // null.
        if (sessionId == null)
            return null;

        ConnectionState bytes = new ConnectionState();
        bytes.setCommand(0x090B);
        bytes.setFlag(true);
        IoBuffer buffer = newBuffer();
        buffer.putLong(sessionId.getMostSignificantBits());
        buffer.putLong(sessionId.getLeastSignificantBits());
        // flip sets the limit to the 16 bytes written, so the array below is sized exactly to them
        // before the buffer is freed.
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
