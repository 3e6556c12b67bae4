/*
 * Reads a fixed 20-byte record: a UUID from two longs, a short version, then status and reason
 * bytes. Anything after byte 20 is ignored.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x020E extends BaseProtocol
{
	private UUID id;
	private short version;
	private byte status,reason;
	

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
		status = iobuf.get();
		reason = iobuf.get();
		
		return true;
	}
}
