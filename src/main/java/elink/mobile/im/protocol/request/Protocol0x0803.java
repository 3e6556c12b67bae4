/*
 * Holds a session UUID and encodes it as the 16-byte payload of command 0x0803, high 64 bits
 * first. Protocol0x0805, 0x0807 and 0x0853 extend it and reach the private field through
 * getSessionId.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0803 extends BaseProtocol {
	private UUID sessionId;

	/**
	 * @return the id
	 */
	public UUID getSessionId() {
		return sessionId;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setSessionId(UUID id) {
		this.sessionId = id;
	}

	public Protocol0x0803() {
	}

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = new ConnectionState();
		cmd.setCommand(0x0803);
		cmd.setRequest(true);
		IoBuffer b = newBuffer();
		byte[] data;
		// A session id must be set before encode; a null one throws NullPointerException here.
		b.putLong(sessionId.getMostSignificantBits());
		b.putLong(sessionId.getLeastSignificantBits());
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
