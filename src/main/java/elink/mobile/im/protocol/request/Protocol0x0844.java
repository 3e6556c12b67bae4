/*
 * Encodes an account string for command 0x0844 as a two-byte length followed by its bytes in the
 * platform default charset.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0844 extends BaseProtocol {
	private String account;

	/**
	 * @return the account
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * @param account
	 *            the account to set
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = new ConnectionState();
		cmd.setCommand(0x0844);
		cmd.setRequest(true);
		// A null account throws NullPointerException here. The length prefix is the byte count,
		// not the character count, so a multi-byte character adds more than one.
		byte[] data = account.getBytes();
		IoBuffer b = newBuffer();
		b.putShort((short) data.length);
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
}
