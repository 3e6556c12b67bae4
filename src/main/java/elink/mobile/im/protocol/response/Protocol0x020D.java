/*
 * Reads a two-byte code, then decodes all remaining bytes as a message in the default charset. A
 * two-byte payload leaves an empty message.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x020D extends BaseProtocol
{
	private short code;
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
		
		code = (short)iobuf.getShort();
		byte[] fileName = new byte[iobuf.remaining()];
		iobuf.get(fileName);
		
		message = new String(fileName);
		
		return true;
	}
}
