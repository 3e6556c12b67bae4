/*
 * Decodes a fixed ten-byte header (a kind byte, four flag bytes, an int value and a level byte),
 * then a name with a one-byte length and a description with a two-byte length. parse fills the
 * fields in wire order and returns false when a declared length cannot be met by the bytes left;
 * encode returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0700 extends BaseProtocol {
	private byte kind;
	private byte flag1 = 0x00;
	private byte flag2 = 0x00;
	private byte flag3 = 0x00;
	private byte flag4 = 0x00;
	private int value;
	private byte level;
	private byte nameLength;
	private String name;
	private short descriptionLength;
	private String description;

	/**
	 * Accepts a length only when it is non-negative and no larger than what remains, so a bad
	 * length makes parse stop before it allocates or reads the string.
	 */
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
		this.kind = buff.get();
		this.flag1 = buff.get();
		this.flag2 = buff.get();
		this.flag3 = buff.get();
		this.flag4 = buff.get();
		this.value = buff.getInt();
		this.level = buff.get();
	
		// The length byte is signed, so 0x80 to 0xFF read as negative and are rejected, and a name
		// can span at most 127 bytes.
		this.nameLength = buff.get();
		if (!isReadable(buff, nameLength)) {
			return false;
		}
		byte[] nb = new byte[nameLength];
		buff.get(nb);
		// Decoded with the platform default charset.
		this.name = new String(nb);
	
		this.descriptionLength = buff.getShort();
		if (!isReadable(buff, descriptionLength)) {
			return false;
		}
		byte[] db = new byte[descriptionLength];
		buff.get(db);
		this.description = new String(db);
		return true;
	}

	public byte getKind() {
		return kind;
	}

	public byte getFlag1() {
		return flag1;
	}

	public byte getFlag2() {
		return flag2;
	}

	public byte getFlag3() {
		return flag3;
	}

	public byte getFlag4() {
		return flag4;
	}

	public int getValue() {
		return value;
	}

	public byte getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

}
