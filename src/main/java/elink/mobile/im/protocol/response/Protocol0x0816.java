/*
 * Decodes a fixed 52-byte header (identifier, kind, width, height, owner identifier, two offsets,
 * mode, int timeout, flags, int limit, level), then a title with a one-byte length and a
 * description that takes every byte left. parse returns false only for an unusable title length;
 * encode returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0816 extends BaseProtocol {
	private UUID id;
	private byte kind;
	private short width;
	private short height;
	private UUID ownerId;
	private short offsetX;
	private short offsetY;
	private byte mode;
	private int timeout;
	private byte flags;
	private int limit;
	private byte level;

	private byte titleLength;
	private String title;
	private String description;

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] message) {
		IoBuffer buff = wrapBuffer(message);
		this.id = new UUID(buff.getLong(), buff.getLong());
		this.kind = buff.get();
		this.width = buff.getShort();
		this.height = buff.getShort();
		this.ownerId = new UUID(buff.getLong(), buff.getLong());
		this.offsetX = buff.getShort();
		this.offsetY = buff.getShort();
		this.mode = buff.get();
		this.timeout = buff.getInt();
		this.flags = buff.get();
		this.limit = buff.getInt();
		this.level = buff.get();

		// The title length sits at byte offset 52, the sum 16+1+2+2+16+2+2+1+4+1+4+1 of the header
		// fields.
		this.titleLength = buff.get();
		if (titleLength < 0 || titleLength > buff.remaining()) {
			return false;
		}
		byte[] tb = new byte[titleLength];
		buff.get(tb);
		this.title = new String(tb);

		// The description has no length prefix; it is empty when nothing follows the title.
		byte[] db = new byte[buff.remaining()];
		buff.get(db);
		this.description = new String(db);
		return true;
	}

	public UUID getId() {
		return id;
	}

	public UUID getOwnerId() {
		return ownerId;
	}

	public int getTimeout() {
		return timeout;
	}

	public String getDescription() {
		return description;
	}

}
