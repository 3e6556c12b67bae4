/*
 * Decodes a body that is just a short-prefixed group name in the platform default charset. parse
 * returns false when the length is negative or longer than the remaining bytes, and encode returns
 * null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0xB007 extends BaseProtocol {
	private String name;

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
		return true;
	}

}
