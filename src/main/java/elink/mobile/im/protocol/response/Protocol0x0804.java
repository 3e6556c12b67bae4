/*
 * Decodes a 16-byte identifier and a kind byte; kind zero ends the message there. Any other kind
 * is followed by a mode byte, three shorts (width, height, offset) and three strings: title with a
 * one-byte length, description with a two-byte length and extra with a one-byte length. parse
 * returns false at the first length that is negative or exceeds the bytes left, keeping fields
 * already read; encode returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0804 extends BaseProtocol {
	private UUID id;
	private byte kind;
	private byte mode;
	private short width;
	private short height;
	private short offset;
	private byte titleLength;
	private String title;
	private short descriptionLength;
	private String description;
	private byte extraLength ;
	private String extra;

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
		this.id = new UUID(buff.getLong(), buff.getLong());
		// Masking and casting back to byte leaves the value unchanged, so the zero test below sees
		// the raw byte.
		kind = (byte) (0xFF & buff.get());
		// With kind zero, mode, the sizes and all three strings keep their defaults of 0 and null.
		if (kind != 0) {
			this.mode = buff.get();
			this.width = buff.getShort();
			this.height = buff.getShort();
			this.offset = buff.getShort();
			this.titleLength = buff.get();
			if (!isReadable(buff, titleLength)) {
				return false;
			}
			byte[] tb = new byte[titleLength];
			buff.get(tb);
			this.title = new String(tb);
	
			this.descriptionLength = buff.getShort();
			if (!isReadable(buff, descriptionLength)) {
				return false;
			}
			byte[] db = new byte[descriptionLength];
			buff.get(db);
			this.description = new String(db);
			this.extraLength = buff.get();
			// A signed byte like the title length, so 0x80 and above are rejected.
			if (!isReadable(buff, this.extraLength)) {
				return false;
			}
			byte[] eb = new byte[this.extraLength];
			buff.get(eb);
			this.extra = new String(eb);
		}

		return true;
	}

	public UUID getId() {
		return id;
	}

	public byte getKind() {
		return kind;
	}

	public byte getMode() {
		return mode;
	}

	public short getWidth() {
		return width;
	}

	public short getHeight() {
		return height;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getExtra() {
		return extra;
	}

}
