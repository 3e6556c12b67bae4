/*
 * Decodes a one-byte flag followed by an embedded Protocol0x0848 that takes all remaining bytes
 * and is created through the factory for command 2120. parse returns true whatever the inner parse
 * returns, and the flag has no getter.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.protocol.ProtocolFactory;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0xE003 extends BaseProtocol {
	private byte flag;
	private Protocol0x0848 packet;

	public Protocol0x0848 getPacket() {
		return packet;
	}

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] body) {
		IoBuffer iobuf = wrapBuffer(body);
		this.flag = iobuf.get();
		this.packet = (Protocol0x0848) ProtocolFactory.getInstance().createProtocol(
				2120);
		if (this.packet != null) {
			int elen = iobuf.remaining();
			byte[] record = new byte[elen];
			iobuf.get(record);
			this.packet.parse(record);
		}
		return true;
	}

	
}
