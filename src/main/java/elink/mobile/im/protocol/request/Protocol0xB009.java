/*
 * Builds a command 0xB009 packet with the same layout as the 0xB004 request: a title with a
 * two-byte length, the owner UUID, then a two-byte level. title and ownerId must be non-null for
 * encode to complete.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0xB009 extends BaseProtocol {

    private String title;

    private UUID ownerId;

    private short level;

    @Override
    public ConnectionState encode() {
        ConnectionState bytes = new ConnectionState();
        bytes.setCommand(0xB009);
        bytes.setFlag(true);
        IoBuffer buffer = newBuffer();
        byte[] s = title.getBytes();
        // Example: a 3-byte title gives 2 + 3 + 16 + 2 = 23 body bytes.
        buffer.putShort((short) s.length);
        buffer.put(s);
        buffer.putLong(ownerId.getMostSignificantBits());
        buffer.putLong(ownerId.getLeastSignificantBits());
        buffer.putShort(level);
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
