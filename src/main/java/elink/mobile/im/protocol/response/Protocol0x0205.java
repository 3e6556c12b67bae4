/*
 * Decodes a 20-byte header of id (16), kind (1), sequence (2) and flag (1), then keeps the rest of
 * the payload as raw bytes.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0205 extends BaseProtocol
{
	private UUID id;
	private byte kind;
	private short sequence;
	private byte flag;
	private byte[] payload;
	
	public UUID getId()
	{
		return id;
	}

	public byte getKind()
	{
		return kind;
	}

	public short getSequence()
	{
		return sequence;
	}

	public byte[] getPayload()
	{
		return payload;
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
		kind = iobuf.get();
		sequence = iobuf.getShort();
		flag = iobuf.get();
		
		// The payload is left undecoded, and its size is exactly the buffer length minus 20, so it
		// may be empty.
		payload = new byte[iobuf.remaining()];
		iobuf.get(payload);
		
		return true;
	}
}
