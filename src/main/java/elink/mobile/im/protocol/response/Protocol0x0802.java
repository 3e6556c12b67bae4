/*
 * Decodes a counted list of 20-byte records, each a 16-byte identifier and two shorts, into
 * Together objects that getTogethers exposes. parse appends to the list created with the object,
 * so a second call on the same instance adds to the earlier records rather than replacing them;
 * encode returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0802 extends BaseProtocol {
	private short count;
	private List togethers = new ArrayList();

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] message) {
		IoBuffer buff = wrapBuffer(message);
		// The count is a signed short; a zero or negative value leaves the list empty and parse
		// returns true.
		this.count = buff.getShort();
		for (int i = 0; i < count; i++) {
			Together new_name = new Together();
			new_name.setId(new UUID(buff.getLong(), buff.getLong()));
			new_name.setFirst(buff.getShort());
			new_name.setSecond(buff.getShort());
			this.togethers.add(new_name);
		}
		return true;
	}

	/**
	 * Returns the same list instance that parse fills, not a copy.
	 */
	public List getTogethers() {
		return this.togethers;
	}

	public class Together { 
		private UUID id;
		private short first;
		private short second;

		@SuppressWarnings({ "unused" })
		public UUID getId() {
			return this.id;
		}

		public void setId(UUID id) {
			this.id = id;
		}

		@SuppressWarnings({ "unused" })
		public short getFirst() {
			return this.first;
		}

		public void setFirst(short first) {
			this.first = first;
		}

		@SuppressWarnings({ "unused" })
		public short getSecond() {
			return this.second;
		}

		public void setSecond(short second) {
			this.second = second;
		}

	}

}
