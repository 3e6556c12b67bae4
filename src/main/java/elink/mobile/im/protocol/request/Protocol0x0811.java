/*
 * Encodes a single target UUID as the 16-byte payload of command 0x0811. The id can only be given
 * through the constructor.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0811 extends BaseProtocol {
	private UUID targetId;

	public Protocol0x0811() {
	}

	public Protocol0x0811(UUID targetId) {
		this.targetId = targetId;
	}

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = null;
		// The no-argument constructor leaves targetId null, and encode then returns null rather
		// than throwing.
		if (this.targetId == null) {
			return null;
		} else {
			cmd = new ConnectionState();
			cmd.setCommand(0x0811);
			cmd.setRequest(true);
			IoBuffer b = newBuffer();
			byte[] data;
			b.putLong(targetId.getMostSignificantBits());
			b.putLong(targetId.getLeastSignificantBits());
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
