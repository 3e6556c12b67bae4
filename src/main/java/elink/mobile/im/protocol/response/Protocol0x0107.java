/*
 * Reads two consecutive ints, offset then length, from the start of the payload. Bytes after the
 * first eight are ignored, and fewer than eight make the buffer read throw.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0107 extends BaseProtocol
{
	private int offset,length;

	public int getOffset()
	{
		return offset;
	}
	
	public int getLength()
	{
		return length;
	}

	@Override
	public ConnectionState encode() 
	{
		return null;
	}

	@Override
	public boolean parse(byte[] buffer) 
	{
		IoBuffer iobuf = wrapBuffer(buffer);
		
		offset = iobuf.getInt();
		length = iobuf.getInt();
		return true;
	}
}
