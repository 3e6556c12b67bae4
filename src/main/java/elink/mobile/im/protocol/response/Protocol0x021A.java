/*
 * Reads a four-byte int code, then turns the remaining bytes into a message in the default
 * charset. A four-byte payload leaves an empty message.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x021A extends BaseProtocol
{
	private int code;
	private String message;

	@Override
	public ConnectionState encode() 
	{
		return null;
	}

	@Override
	public boolean parse(byte[] buffer) 
	{
		IoBuffer iobuf = wrapBuffer(buffer);
		
		code = (int)iobuf.getInt();
		byte[] fileName = new byte[iobuf.remaining()];
		iobuf.get(fileName);
		
		message = new String(fileName);
		
		return true;
	}
}
