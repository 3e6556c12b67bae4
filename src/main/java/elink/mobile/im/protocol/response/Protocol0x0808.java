/*
 * Decodes a 16-byte identifier and a kind byte; when kind is 0xFF, a short count follows, then
 * that many pairs of a 16-byte UUID and one byte, which are stored in the entries map. encode
 * returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0808 extends BaseProtocol {
	private UUID id;
	private byte kind;
	private short count;
	private Map<UUID, Byte> entries = new HashMap<UUID, Byte>();

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] message) {
		IoBuffer buff = wrapBuffer(message);
		this.id = new UUID(buff.getLong(), buff.getLong());
		this.kind = buff.get();
		if (kind == (byte) 0xFF) {
			this.count = buff.getShort();
			for (int i = 0; i < count; i++) {
				UUID uuid = new UUID(buff.getLong(), buff.getLong());
				byte fence = buff.get(); 
				// A repeated UUID replaces the byte stored for its earlier occurrence, so the map
				// can hold fewer entries than count.
				this.entries.put(uuid, fence);
			}
	
		}
		return true;
	}
}
