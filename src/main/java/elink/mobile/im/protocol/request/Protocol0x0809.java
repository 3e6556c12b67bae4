/*
 * Encodes the command 0x0809 request: a code byte, a one-byte length and the account bytes, then a
 * two-byte length and the nickname bytes. For code 1, account "bob" and nickname "Al" the payload
 * is 1+1+3+2+2 = 9 bytes.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0809 extends BaseProtocol {
	private int code;
	private String account;
	private String nickname;

	public Protocol0x0809() {
	}

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = new ConnectionState();
		cmd.setCommand(0x0809);
		cmd.setRequest(true);
		IoBuffer b = newBuffer();
		byte[] data;
		byte len = 0;
		// Only the low byte of code is sent, so 300 goes out as 0x2C.
		b.put((byte) code);
		data = account.getBytes();
		len = (byte) data.length;
		b.put(len);
		b.put(data);
		data = nickname.getBytes();
		short len1 = (short) data.length;
		b.putShort(len1);
		b.put(data);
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

	public void setCode(int code) {
		this.code = code;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
