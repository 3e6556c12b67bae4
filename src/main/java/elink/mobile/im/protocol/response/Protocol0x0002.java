/*
 * Decodes a response whose first byte selects its layout. Both 0xFF and 0xAA carry a 16-byte
 * token, a short sequence, an int code and a short flags, and 0xFF also carries a trailing
 * message. Any other first byte makes parse return false, leaving only type set.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0002 extends BaseProtocol
{
    private byte type;
    private byte[] token;
    private short sequence;
    private int code;
    private short flags;
    private String message;

    public byte getType()
	{
		return type;
	}
	
	@Override
	public ConnectionState encode() 
	{		
		return null;
	}

	@Override
	public boolean parse(byte[] buffer) 
	{
		boolean result = true;
		IoBuffer iobuf = wrapBuffer(buffer);
		
		type = iobuf.get();
		if(type == (byte)0xFF)
		{
			token = new byte[16];
			iobuf.get(token);
			sequence = iobuf.getShort();
			code = iobuf.getInt();
			flags = (short) iobuf.getShort();
			// The message has no length field; it takes every byte after the fixed 25 bytes (1
			// type + 16 + 2 + 4 + 2) and decodes them with the platform default charset.
			byte[] msgBuf = new byte[iobuf.remaining()];
			iobuf.get(msgBuf);
			message = new String(msgBuf);
		}
		else if(type == (byte)0xAA)
		{
			token =  new byte[16];
			iobuf.get(token);
			sequence = iobuf.getShort();
			code = iobuf.getInt();
			flags = (short) iobuf.getShort();
		}
		else
		{
			result = false;
		}
		
		return result;
	}
}
