/*
 * Decodes a counted list of entries, each a 16-byte identifier, a kind byte and a level byte (18
 * bytes). A leading short gives the entry count, so a count of 2 needs 2 + 36 = 38 bytes; encode
 * returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x07A8 extends BaseProtocol {

	private short count;
	private List employees = new ArrayList();

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] message) {
		IoBuffer buff = wrapBuffer(message);
		// A count of zero or below (0x8000 and up read as negative) adds nothing, and parse still
		// returns true.
		count = buff.getShort();
		for (int i = 0; i < count; i++) {
			Employee e = new Employee();
			e.setId(new UUID(buff.getLong(), buff.getLong()));
			e.setKind(buff.get());
			e.setLevel(buff.get());
			employees.add(e);
		}
		return true;
	}

	/**
	 * Non-static inner holder, so each instance is tied to the enclosing response.
	 */
	public class Employee {
		private UUID id;
		private byte kind;
		private byte level;

		public void setId(UUID id) {
			this.id = id;
		}

		public void setKind(byte kind) {
			this.kind = kind;
		}

		public void setLevel(byte level) {
			this.level = level;
		}

	}

}
