/*
 * Reads a fixed 22-byte record: a 16-byte id, two shorts (major then minor) and two single flag
 * bytes. The getters return these values unchanged, and any trailing bytes are ignored.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0211 extends BaseProtocol
{
	private UUID id;
	private short major,minor;
	private byte flagA,flagB;

	public UUID getId()
	{
		return id;
	}

	public short getMajor()
	{
		return major;
	}

	public short getMinor()
	{
		return minor;
	}

	public byte getFlagA()
	{
		return flagA;
	}

	public byte getFlagB()
	{
		return flagB;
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
		major = iobuf.getShort();
		minor = iobuf.getShort();
		
		flagA = iobuf.get();
		flagB = iobuf.get();
		
		return true;
	}
	
}
