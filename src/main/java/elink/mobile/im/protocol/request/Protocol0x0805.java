/*
 * Reuses the session id of Protocol0x0803 and sends it with command 0x0805 in the same 16-byte
 * layout.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0805 extends Protocol0x0803 {

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = new ConnectionState();
		cmd.setCommand(0x0805);
		cmd.setRequest(true);
		IoBuffer b = newBuffer();
		byte[] data;
		// The field is private to the parent, so it is read through the getter; an unset id throws
		// NullPointerException.
		b.putLong(this.getSessionId().getMostSignificantBits());
		b.putLong(this.getSessionId().getLeastSignificantBits());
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
