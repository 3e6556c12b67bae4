/*
 * Reads a 16-byte UUID and a short version, 18 bytes in all, and exposes both through getters.
 * Parse returns true whenever the buffer holds those bytes.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0213 extends BaseProtocol
{
	private UUID id;
	private short version;

	public UUID getId()
	{
		return id;
	}
	
	public short getVersion()
	{
		return version;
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
		
		id = new UUID(iobuf.getLong(), iobuf.getLong());
		version = iobuf.getShort();
		
		return true;
	}
}
