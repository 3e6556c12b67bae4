/*
 * Builds a command 0xB001 packet from the user UUID, a title with a two-byte length, a two-byte
 * member count with one UUID per member, a flag byte, and the group UUID only when groupId is
 * non-null. encode reads userId, title and members directly. Each element of the raw members list
 * is cast to UUID.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0xB001 extends BaseProtocol {

    private UUID userId;

    private String title;

    private List members;

    private byte flag;

    private UUID groupId;

    @Override
    public ConnectionState encode() {
        ConnectionState bytes = new ConnectionState();
        bytes.setCommand(0xB001);
        bytes.setFlag(true);
        IoBuffer buffer = newBuffer();
        buffer.putLong(userId.getMostSignificantBits());
        buffer.putLong(userId.getLeastSignificantBits());
        byte[] s = title.getBytes();
        buffer.putShort((short)s.length);
        buffer.put(s);
        buffer.putShort((short)members.size());
        for (Object o : members) {
            UUID uuid = (UUID)o;
            buffer.putLong(uuid.getMostSignificantBits());
            buffer.putLong(uuid.getLeastSignificantBits());
        }
        buffer.put(flag);
        // Example: a 4-byte title and 2 members give 16 + 2 + 4 + 2 + 32 + 1 = 57 bytes, or 73
        // with a group id.
        if (groupId != null) {
            buffer.putLong(groupId.getMostSignificantBits());
            buffer.putLong(groupId.getLeastSignificantBits());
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
