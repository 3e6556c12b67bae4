/*
 * Reads a status byte and, only when it equals 1, an id and a message made of the remaining bytes.
 * Getters expose the id and message.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x021F extends BaseProtocol
{
	private byte status;
	private UUID id;
	private String message;

	public UUID getId()
	{
		return id;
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
		
		status = iobuf.get();
		// Any other status reads nothing more, leaving id and message as they were (null on a
		// fresh instance) while parse still returns true.
		if(status==1)
		{
			id = new UUID(iobuf.getLong(), iobuf.getLong());
			
			byte[] valueBuf = new byte[iobuf.remaining()];
			iobuf.get(valueBuf);
			
			message = new String(valueBuf);
		}
		
		
		return true;
	}
}
