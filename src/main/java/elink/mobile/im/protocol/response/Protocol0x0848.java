/*
 * Decodes a variant of the 0x0302 response: after an identifier come a counted map of byte pairs
 * and a second UUID, then fields passed to inherited setters (kind, width, height, mode, timeout,
 * flags, offset, limit, title, description), with one status byte unpacked into online, flag and
 * level. Title and description are decoded as UTF-8; encode returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0848 extends Protocol0x0302 {

	private UUID uuid;
	private boolean online;
	private byte flag;
	private Map map = new HashMap();

	/**
	 * @return the map
	 */
	public Map getMap() {
		return map;
	}

	/**
	 * @param map
	 *            the map to set
	 */
	public void setMap(Map map) {
		this.map = map;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] message) {
		IoBuffer buff = wrapBuffer(message);
		setId(new UUID(buff.getLong(), buff.getLong()));
		// Signed size byte: 0x80 and above read as negative and add no pairs, and a repeated key
		// overwrites its earlier value.
		byte size = buff.get();
		for (int i = 0; i < size; i++) {
			map.put(buff.get(), buff.get());
		}
		setUuid(new UUID(buff.getLong(), buff.getLong()));
		setKind(buff.get());
		setWidth(buff.getShort());
		setHeight(buff.getShort());
		setMode(buff.get());
		setTimeout(buff.getInt());
		byte b = buff.get();

		// Bit 7 sets online, bits 4 to 6 masked and shifted right by 2 give flag, and bits 0 and 1
		// give level; for b = 0xD6, online is true, flag is 0x50 >> 2 = 20 and level is 2.
		flag = (byte) ((byte) (byte) (byte) ((0x70) & b) >> 2);
		setLevel((byte) (byte) (b & 0x03));

		if ((byte) ((0x80 & b) >> 7) == 1) {
			setOnline(true);
		} else {
			setOnline(false);
		}

		setFlags(buff.get());
		setOffset(buff.getInt());

		setLimit(buff.get());

		// Signed length byte, so a title spans at most 127 bytes; the description then takes every
		// byte left.
		int titleLength = buff.get();
		if (titleLength < 0 || titleLength > buff.remaining()) {
			return false;
		}
		byte[] tb = new byte[titleLength];
		buff.get(tb);
		try {
			setTitle(new String(tb, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] description = new byte[buff.remaining()];
		buff.get(description);
		try {
			String outh = new String(description, "utf-8");
			// A description equal to this fixed text makes parse return false after every other
			// field is set, without passing it to setDescription.
			if ("您好,我现在不在位置上！".equals(outh))
				return false;
			setDescription(outh);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return true;
	}

}
