/*
 * Encodes a room UUID set through setRoomId as the 16-byte payload of command 0x0909, high 64 bits
 * first.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0909 extends BaseProtocol {
	private UUID roomId;

	public void setRoomId(UUID roomId) {
		this.roomId = roomId;
	}

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = null;
		// An unset room id yields null rather than a command, and no buffer is allocated in that
		// case.
		if (this.roomId == null) {
			cmd = null;
		} else {
			cmd = new ConnectionState();
			cmd.setCommand(0x0909);
			cmd.setRequest(true);
			IoBuffer b = newBuffer();
			byte[] data = null;
			b.putLong(this.roomId.getMostSignificantBits());
			b.putLong(this.roomId.getLeastSignificantBits());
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
