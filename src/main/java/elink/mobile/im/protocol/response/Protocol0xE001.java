/*
 * Decodes a session-wrapped message: a session UUID from two longs, then every remaining byte,
 * which is handed to a fresh Protocol0x0848 from the factory for parsing. parse returns true even
 * when the factory yields null or the inner parse fails, so the result says nothing about the
 * inner packet. The setters let both fields be filled without a body.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.protocol.ProtocolFactory;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0xE001 extends BaseProtocol {
	private UUID sessionId;
	private Protocol0x0848 packet;

	public UUID getSessionId() {
		return sessionId;
	}

	public void setSessionId(UUID sessionId) {
		this.sessionId = sessionId;
	}

	public void setPacket(Protocol0x0848 packet) {
		this.packet = packet;
	}

	public Protocol0x0848 getPacket() {
		return packet;
	}

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] body) {
		IoBuffer iobuf = wrapBuffer(body);
		// 会话ID
		sessionId = new UUID(iobuf.getLong(), iobuf.getLong());
		// 消息包
		this.packet = (Protocol0x0848) ProtocolFactory.getInstance().createProtocol(
				2120);
		if (this.packet != null) {
			int elen = iobuf.remaining();
			byte[] record = new byte[elen];
			iobuf.get(record);
			this.packet.parse(record);
		}
		return true;
	}


}
