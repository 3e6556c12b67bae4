/*
 * Keeps the first payload byte as state; a null or empty buffer leaves state unchanged, and parse
 * returns true either way.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

public class Protocol0x0104 extends BaseProtocol 
{
	private byte state;

	@Override
	public ConnectionState encode() 
	{
		return null;
	}

	@Override
	public boolean parse(byte[] buffer) 
	{
		if(buffer!=null && buffer.length>0)
			state = buffer[0];
		
		return true;
	}
}
