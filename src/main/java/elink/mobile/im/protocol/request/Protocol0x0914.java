/*
 * Builds a command 0x0914 packet with the flag set, whose 16-byte body is the session UUID written
 * most significant half first. setSessionId has to run before encode, since encode reads the
 * session's bits directly; parse returns false without reading input.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0914 extends BaseProtocol {

    private UUID sessionId;

    @Override
    public ConnectionState encode() {
        ConnectionState bytes = new ConnectionState();
        bytes.setCommand(0x0914);
        bytes.setFlag(true);
        IoBuffer buffer = newBuffer();
        buffer.putLong(sessionId.getMostSignificantBits());
        buffer.putLong(sessionId.getLeastSignificantBits());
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

    public void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }
}
