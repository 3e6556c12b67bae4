/*
 * Decodes a fixed 33-byte head through the class's own setters. The head holds an id, kind, width,
 * height, mode, timeout, level, flags, offset and limit. Next comes a title with a one-byte length
 * prefix, and a description that takes every remaining byte; both are decoded as UTF-8.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0302 extends BaseProtocol
{
	private UUID id;
	private byte kind,level,flags;
	private short width,height;
	private byte mode;
	private int offset,limit,timeout;
	private String title,description;

	public UUID getId()
	{
		return id;
	}

	public void setId(UUID id)
	{
		this.id = id;
	}

	public void setKind(byte kind)
	{
		this.kind = kind;
	}

	public void setWidth(short width)
	{
		this.width = width;
	}

	public void setHeight(short height)
	{
		this.height = height;
	}

	public void setMode(byte mode)
	{
		this.mode = mode;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public void setLevel(byte level)
	{
		this.level = level;
	}

	public byte getFlags()
	{
		return flags;
	}

	public void setFlags(byte flags)
	{
		this.flags = flags;
	}

	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public int getLimit()
	{
		return limit;
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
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
		
		// Fixed head: 16 + 1 + 2 + 2 + 1 + 4 + 1 + 1 + 4 + 1 = 33 bytes, so the title length sits
		// at offset 33.
		setId(new UUID(iobuf.getLong(), iobuf.getLong()));		
		setKind(iobuf.get());
		setWidth(iobuf.getShort());
		setHeight(iobuf.getShort());
		setMode(iobuf.get());
		setTimeout(iobuf.getInt());
		setLevel(iobuf.get());
		setFlags(iobuf.get());
		setOffset(iobuf.getInt());
		// Only one byte is read here; it is sign-extended to int, so 0x7F gives 127 and 0xFF gives
		// -1.
		setLimit(iobuf.get());
		
		// The title length is masked to 0..255. A length byte of 0 gives an empty title.
		byte[] buf = new byte[iobuf.get() & 0xFF];
		iobuf.get(buf);
		
		try 
		{
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run.
			setTitle(new String(buf,"utf-8"));
		} catch (UnsupportedEncodingException e) {}
		
		
		// The description has no length field and consumes all bytes after the title.
		buf= new byte[iobuf.remaining()];
		iobuf.get(buf);
		
		try 
		{
			setDescription(new String(buf,"utf-8"));
		} catch (UnsupportedEncodingException e) {}
		
		return true;
	}
}
