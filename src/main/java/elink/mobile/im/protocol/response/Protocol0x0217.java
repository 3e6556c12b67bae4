/*
 * Splits the payload into a leading kind byte and text made of every byte after it, decoded in the
 * default charset. A one-byte payload gives an empty text.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0217 extends BaseProtocol
{
	private byte kind;
	private String text;

	public byte getKind()
	{
		return kind;
	}

	public String getText()
	{
		return text;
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
		
		kind = iobuf.get();
		
		byte[] textBuffer = new byte[iobuf.remaining()];
		iobuf.get(textBuffer);
		
		text = new String(textBuffer);
		return true;
	}
}
