/*
 * Decodes a fixed 21-byte layout: a 16-byte identifier, a kind byte and two shorts, read in order
 * with no length checks; parse returns true once the reads complete, and encode returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x080F extends BaseProtocol {
	private UUID id;
	private byte kind;
	private short first;
	private short second;

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] message) {
		IoBuffer buff = wrapBuffer(message);
		this.id = new UUID(buff.getLong(), buff.getLong());
		this.kind = buff.get();
		this.first = buff.getShort();
		this.second = buff.getShort();
		return true;
	}

}
