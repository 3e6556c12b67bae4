/*
 * Encodes a user UUID as the 16-byte payload of command 0x0897, most significant 64 bits first.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0897 extends BaseProtocol {
	private UUID userId;

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(UUID userId) {
		this.userId = userId;
	}

	public Protocol0x0897() {
	}

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = new ConnectionState();
		cmd.setCommand(0x0897);
		cmd.setRequest(true);
		IoBuffer b = newBuffer();
		byte[] data;
		// setUserId must be called first; encode has no null check and throws NullPointerException
		// on an unset id.
		b.putLong(this.userId.getMostSignificantBits());
		b.putLong(this.userId.getLeastSignificantBits());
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
