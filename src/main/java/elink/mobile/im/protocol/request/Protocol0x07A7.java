/*
 * Collects user UUIDs through addUserId and encodes them for command 0x07A7. The payload is a
 * two-byte count followed by 16 bytes per id in insertion order, so three ids give a 50-byte
 * payload.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x07A7 extends BaseProtocol {
	private List userIds = new ArrayList();

	public Protocol0x07A7() {
	}

	public void addUserId(UUID userId) {
		this.userIds.add(userId);
	}

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = new ConnectionState();
		cmd.setCommand(0x07A7);
		cmd.setRequest(true);
		IoBuffer b = newBuffer();
		byte[] data;
		// The size is cast to a short, so only its low 16 bits are sent.
		b.putShort((short) this.userIds.size());
		UUID uuid;
		for (Iterator iter = userIds.iterator(); iter.hasNext();) {
			uuid = (UUID) iter.next();
			b.putLong(uuid.getMostSignificantBits());
			b.putLong(uuid.getLeastSignificantBits());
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
}
