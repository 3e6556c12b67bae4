/*
 * Decodes a fixed 20-byte head (a UUID built from two longs, a short version and a short flags),
 * then treats all remaining bytes as a message string.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0202 extends BaseProtocol
{
	private UUID id;
	private short version;
	private short flags;
	private String message;

	public UUID getId()
	{
		return id;
	}
	
	public short getVersion()
	{
		return version;
	}

	public String getMessage()
	{
		return message;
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
		flags = iobuf.getShort();
		// No length prefix here: a 20-byte payload yields an empty message, and a 30-byte one
		// yields ten bytes of text in the default charset.
		byte[] fileName = new byte[iobuf.remaining()];
		iobuf.get(fileName);
		
		message = new String(fileName);
		return true;
	}
}
