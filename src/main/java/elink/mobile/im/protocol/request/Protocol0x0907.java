/*
 * Takes the UUID held by its parent Protocol0x0206 through getUuid and sends it as the 16-byte
 * payload of command 0x0907.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0907 extends Protocol0x0206 {
	public Protocol0x0907() {
	}

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = null;
		// With no UUID set, encode returns null instead of throwing.
		if (this.getUuid() == null) {
			cmd = null;
		} else {
			cmd = new ConnectionState();
			cmd.setCommand(0x0907);
			cmd.setRequest(true);
			IoBuffer b = newBuffer();
			byte[] data = null;
			b.putLong(this.getUuid().getMostSignificantBits());
			b.putLong(this.getUuid().getLeastSignificantBits());
			b.flip();
			data = new byte[b.limit()];
			b.get(data);
			b.free();
			cmd.setData(data);
		}
		return cmd;
	}

	@Override
	public boolean parse(byte[] data) {
		return false;
	}
}
