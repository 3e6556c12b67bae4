/*
 * Decodes an 18-byte head of id, kind and result, plus optional trailing detail text. Getters
 * expose all four values after parse.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x020F extends BaseProtocol
{
	private UUID id;
	private byte kind;
	private byte result;
	private String  detail;

	public UUID getId()
	{
		return id;
	}

	public byte getKind()
	{
		return kind;
	}

	public byte getResult()
	{
		return result;
	}

	public String getDetail()
	{
		return detail;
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
		result = iobuf.get();
		// The detail text is optional: with exactly 18 bytes, detail keeps its earlier value,
		// which is null on a fresh instance, instead of becoming an empty string.
		if(iobuf.hasRemaining())
		{
			byte[] textBuffer = new byte[iobuf.remaining()];
			iobuf.get(textBuffer);
			
			detail = new String(textBuffer);
		}
		
		return true;
	}
}
