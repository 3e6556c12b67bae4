/*
 * Decodes a 16-byte identifier, an optional state byte and, when state is 1, two shorts; a 16-byte
 * message leaves state at 0 and skips the shorts. encode returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x080C extends BaseProtocol {
	private UUID id;
	private short first;
	private short second;
	private int state = 0;

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] message) {
		IoBuffer buff = wrapBuffer(message);
		this.id = new UUID(buff.getLong(), buff.getLong());
		// Reading a byte from an exhausted buffer throws, so this check is what lets a message
		// carry only the identifier.
		if (buff.hasRemaining()) {
			this.state = buff.get();
		}

		if (this.state == 1) {
			this.first = buff.getShort();
			this.second = buff.getShort();
		}

		return true;
	}

	public int getState() {
		return state;
	}

}
