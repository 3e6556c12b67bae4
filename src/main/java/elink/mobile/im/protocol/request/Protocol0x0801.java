/*
 * Builds the command 0x0801 request, which has no fields and sends a zero-length payload, so
 * encode uses no buffer.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

public class Protocol0x0801 extends BaseProtocol {
	public Protocol0x0801() {
	}

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = new ConnectionState();
		cmd.setCommand(0x0801);
		cmd.setRequest(true);
		cmd.setData(new byte[0]);
		return cmd;
	}

	@Override
	public boolean parse(byte[] data) {
		return false;
	}
}
