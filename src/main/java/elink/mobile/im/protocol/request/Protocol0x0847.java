/*
 * Reuses the fields of Protocol0x0301 through its getters but writes its own payload for command
 * 0x0847. The layout is the 16-byte user UUID, a mode byte, key/value byte pairs from extras, and
 * a 16-byte peer UUID. These are followed by a flags byte built from the type, then state, a
 * four-byte sequence, flags, a length-prefixed title and the body.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0847 extends Protocol0x0301 {
	private byte mode;
	private UUID peerId;
	private Map extras = new HashMap();

	public Protocol0x0847() {
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	/**
	 * @return the extras
	 */
	public Map getExtras() {
		return extras;
	}

	/**
	 * @param extras
	 *            the extras to set
	 */
	public void setExtras(Map extras) {
		this.extras = extras;
	}

	/**
	 * @return the peerId
	 */
	public UUID getPeerId() {
		return peerId;
	}

	/**
	 * @param peerId
	 *            the peerId to set
	 */
	public void setPeerId(UUID peerId) {
		this.peerId = peerId;
	}

	/**
	 * 记录号，即第一个 UUID（userId）
	 */
	public UUID getRecordId() {
		return getUserId();
	}

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = new ConnectionState();
		cmd.setCommand(0x0847);
		cmd.setRequest(true);
		IoBuffer b = newBuffer();
		b.putLong(this.getUserId().getMostSignificantBits());
		b.putLong(this.getUserId().getLeastSignificantBits());
		Byte type = this.mode;
		b.put(type);
		// Every key and value of extras must be a Byte, or the casts below throw
		// ClassCastException. HashMap order decides the order of the pairs, and no pair count is
		// written.
		Set entries = this.extras.entrySet();
		if ((entries != null) && (entries.size() > 0)) {
			for (Iterator iter = entries.iterator(); iter.hasNext();) {
				Entry entry = (Entry) iter.next();
				byte key = ((Byte) entry.getKey()).byteValue();
				byte value = ((Byte) entry.getValue()).byteValue();
				b.put(key);
				b.put(value);
			}
		}
		b.putLong(this.peerId.getMostSignificantBits());
		b.putLong(this.peerId.getLeastSignificantBits());
		// The type is combined with bit 0x04, so type 0x01 becomes 0x05.
		byte flags = 0x00;
		flags |= this.getType();
		flags |= 0x04;
		b.put(flags);
		b.put(this.getState());
		b.putInt(this.getSequence());
		b.put(this.getFlags());
		// Unlike the parent, a null title or body is replaced only in a local variable, and the
		// fields stay null.
		String title = this.getTitle() == null ? "" : this.getTitle();

		byte[] data = title.getBytes();

		b.put((byte) data.length);
		b.put(data);

		String body = this.getBody() == null ? "" : this.getBody();
		b.put(body.getBytes());
		b.flip();
		data = new byte[b.limit()];
		b.get(data);
		b.free();
		cmd.setData(data);
		return cmd;
	}

	@Override
	public boolean parse(byte[] data) {
		return false;
	}
}
