/*
 * Builds the command 0x0301 request from fields set through the setters. encode writes a 16-byte
 * user UUID, then type, state, a four-byte sequence and flags, then a one-byte title length with
 * the title bytes, then the body bytes to the end of the payload. With an empty title and body the
 * payload is 24 bytes. Protocol0x0847 reads these fields back through the getters.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0301 extends BaseProtocol {
	private UUID userId;
	private byte type;
	private byte state;
	private int sequence;
	private byte flags;
	private byte level;
	private String title;
	private String body;

	/**
	 * @return the body
	 */
	public String getBody() {
		return body;
	}

	/**
	 * @param body
	 *            the body to set
	 */
	public void setBody(String body) {
		this.body = body;
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param level
	 *            the level to set
	 */
	public void setLevel(byte level) {
		this.level = level;
	}

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = new ConnectionState();
		cmd.setCommand(0x0301);
		cmd.setRequest(true);
		IoBuffer b = newBuffer();
		b.putLong(this.userId.getMostSignificantBits());
		b.putLong(this.userId.getLeastSignificantBits());
		b.put(this.type);
		b.put(this.state);
		b.putInt(this.sequence);
		b.put(this.flags);
		// A null title becomes "" and is stored back into the field, and the body is handled the
		// same way, so encode leaves both non-null.
		this.title = this.title == null ? "" : this.title;
		byte[] data = this.title.getBytes();
		// The cast keeps only the low eight bits of the byte count: "Hi" gives 0x02, while a
		// 300-byte title gives 0x2C.
		b.put((byte) data.length);
		b.put(data);
		this.body = this.body == null ? "" : this.body;
		b.put(this.body.getBytes());

		// flip limits the buffer to what was written, so the copy takes exactly the payload; free
		// is called only after the copy.
		b.flip();
		data = new byte[b.limit()];
		b.get(data);
		b.free();
		cmd.setData(data);
		return cmd;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(byte type) {
		this.type = type;
	}

	/**
	 * @return the userId
	 */
	public UUID getUserId() {
		return userId;
	}

	/**
	 * @return the type
	 */
	public byte getType() {
		return type;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(UUID userId) {
		this.userId = userId;
	}

	@Override
	public boolean parse(byte[] data) {
		return false;
	}
}
