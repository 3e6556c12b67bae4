/*
 * Decodes a fixed 17-byte message, a 16-byte user identifier followed by one status byte, exposed
 * through the getters; encode returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0812 extends BaseProtocol {
	private UUID userId;
	private byte status ;

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] message) {
		IoBuffer buff = wrapBuffer(message);
		this.userId = new UUID(buff.getLong(), buff.getLong());
		// Kept as the raw signed byte, so 0xFF reads as -1.
		this.status = buff.get();
		return true;
	}

	public UUID getUserId() {
		return this.userId;
	}
	
	
	public byte getStatus () {
		return this.status;
	}

}
