/*
 * Decodes the whole payload as one default-charset string. It stores nothing else and always
 * returns true.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0218 extends BaseProtocol
{
	private String text;

	@Override
	public ConnectionState encode() 
	{
		return null;
	}

	@Override
	public boolean parse(byte[] buffer) 
	{
		IoBuffer iobuf = wrapBuffer(buffer);
		
		byte[] textBuffer = new byte[iobuf.remaining()];
		iobuf.get(textBuffer);
		
		text = new String(textBuffer);
		return true;
	}
}
