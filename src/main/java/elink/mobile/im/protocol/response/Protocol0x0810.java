/*
 * Decodes two 16-byte identifiers (sender, then group), a name with a one-byte length, an owner
 * identifier, a level byte, a description with a one-byte length and a final flags byte. parse
 * returns false when a length is negative or larger than the bytes left; encode returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0810 extends BaseProtocol {
	private UUID senderId;
	private UUID groupId;
	private byte nameLength;
	private String name;
	private UUID ownerId;
	private byte level;
	private byte descriptionLength;
	private String description;
	private byte flags;

	private static boolean isReadable(IoBuffer buff, int length) {
		return length >= 0 && length <= buff.remaining();
	}

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] message) {
		IoBuffer buff = wrapBuffer(message);
		this.senderId = new UUID(buff.getLong(), buff.getLong());
		this.groupId = new UUID(buff.getLong(), buff.getLong());
		nameLength = buff.get();
		// The length is a signed byte, so 0x80 and above read as negative and are rejected,
		// limiting name and description to 127 bytes each.
		if (!isReadable(buff, nameLength)) {
			return false;
		}
		byte[] nb = new byte[nameLength];
		buff.get(nb);
		this.name = new String(nb);
		this.ownerId = new UUID(buff.getLong(), buff.getLong());
		this.level = buff.get();
	
		this.descriptionLength = buff.get();
		if (!isReadable(buff, descriptionLength)) {
			return false;
		}
		byte[] db = new byte[descriptionLength];
		buff.get(db);
		this.description = new String(db);
		this.flags = buff.get();
		return true;
	}

}
