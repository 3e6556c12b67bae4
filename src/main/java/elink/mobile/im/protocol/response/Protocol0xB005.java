/*
 * Decodes a response holding a short-prefixed group name, a session UUID built from two longs and
 * a short status, in that order. parse returns false only when the name length is negative or
 * larger than the bytes left. encode returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0xB005 extends BaseProtocol {
	private String name;
	private UUID sessionUuid;
	private short status;

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] body) {
		IoBuffer iobuf = wrapBuffer(body);
		// 群组名称
		short nameLen = iobuf.getShort();
		if (nameLen < 0 || nameLen > iobuf.remaining())
			return false;
		byte[] nameTemp = new byte[nameLen];
		iobuf.get(nameTemp);
		this.name = new String(nameTemp);
		this.sessionUuid = new UUID(iobuf.getLong(), iobuf.getLong());
		this.status = iobuf.getShort();
		return true;
	}


}
