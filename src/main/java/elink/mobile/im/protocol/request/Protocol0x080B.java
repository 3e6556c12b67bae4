/*
 * Encodes the command 0x080B request: a 16-byte sender UUID, a two-byte target count, then for
 * each target a 16-byte UUID followed by the byte 0x02. Targets come from targetIds when that list
 * is non-null. Otherwise toId is sent as the only target, which gives a 35-byte payload.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x080B extends BaseProtocol {
	private UUID fromId;
	private UUID toId;
	private List targetIds;

	public Protocol0x080B() {
	}

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = new ConnectionState();
		cmd.setCommand(0x080B);
		cmd.setRequest(true);
		IoBuffer b = newBuffer();
		byte[] data;
		b.putLong(fromId.getMostSignificantBits());
		b.putLong(fromId.getLeastSignificantBits());
		if (targetIds != null) {
			b.putShort((short) targetIds.size());
			UUID uuid;
			for (Iterator iter = targetIds.iterator(); iter.hasNext();) {
				uuid = (UUID) iter.next();
				b.putLong(uuid.getMostSignificantBits());
				b.putLong(uuid.getLeastSignificantBits());
				// Each target entry is 17 bytes: the UUID plus the trailing 0x02.
				b.put((byte) 0x02);
			}
		} else {
			// The single-target branch needs toId to be set; a null one throws
			// NullPointerException.
			b.putShort((short) 1);
			b.putLong(toId.getMostSignificantBits());
			b.putLong(toId.getLeastSignificantBits());
			b.put((byte) 0x02);
		}
		b.flip();
		data = new byte[b.limit()];
		b.get(data);
		b.free();
		cmd.setData(data);
		return cmd;
	}

	@Override
	public boolean parse(byte[] data) {
		return false;
	}

	public void setFromId(UUID id) {
		fromId = id;
	}

	public void setToId(UUID id) {
		toId = id;
	}
}
