/*
 * Encodes the command 0x080D request as a 16-byte group UUID, a two-byte member count and 16 bytes
 * per member, in list order. Two members give a 50-byte payload.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x080D extends BaseProtocol {
	private UUID groupId;
	private List memberIds;

	public Protocol0x080D() {
	}

	public void setGroupId(UUID groupId) {
		this.groupId = groupId;
	}

	public void setMemberIds(List memberIds) {
		this.memberIds = memberIds;
	}

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = null;
		// Without a group id, encode returns null instead of a command, so callers get null rather
		// than an exception.
		if (this.groupId == null) {
			return null;
		} else {
			cmd = new ConnectionState();
			cmd.setCommand(0x080D);
			cmd.setRequest(true);
			IoBuffer b = newBuffer();
			byte[] data;
			b.putLong(groupId.getMostSignificantBits());
			b.putLong(groupId.getLeastSignificantBits());
			// memberIds must be set before encode, and the list size is cut to its low 16 bits.
			b.putShort((short) memberIds.size());
			UUID uuid;
			for (Iterator iter = memberIds.iterator(); iter.hasNext();) {
				uuid = (UUID) iter.next();
				b.putLong(uuid.getMostSignificantBits());
				b.putLong(uuid.getLeastSignificantBits());
			}

			b.flip();
			data = new byte[b.limit()];
			b.get(data);
			b.free();
			cmd.setData(data);
		}

		return cmd;
	}

	@Override
	public boolean parse(byte[] data) {
		return false;
	}
}
