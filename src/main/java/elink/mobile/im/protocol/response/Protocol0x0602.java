/*
 * Decodes a response holding a 16-byte group identifier, a short sequence number and an opaque
 * payload, read in that order from the buffer wrapBuffer returns; the getters expose them, and
 * encode builds nothing and returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0602 extends BaseProtocol {
	private UUID groupId;
	private int sequence;
	private byte[] payload;

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] message) {
		IoBuffer buff = wrapBuffer(message);
		this.groupId = new UUID(buff.getLong(), buff.getLong());
		// The short is sign-extended when widened, so a wire value of 0xFFFF yields -1, not 65535.
		this.sequence = (int) buff.getShort();
		// The payload takes every byte left after the 18-byte header and is empty when nothing
		// follows it.
		this.payload = new byte[buff.remaining()];
		buff.get(payload);
		return true;
	}

	public int getSequence() {
		return sequence;
	}

	public UUID getGroupId() {
		return groupId;
	}

	public byte[] getPayload() {
		return payload;
	}
}
