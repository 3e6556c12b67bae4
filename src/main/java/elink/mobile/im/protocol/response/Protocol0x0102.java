/*
 * Decodes a response whose first byte picks one of two forms. Type 0x00 is followed only by UTF-8
 * text. Any other type is followed by a fixed 66-byte header (two ids, status, priority, a
 * three-part version, count, size, a 16-byte key and a checksum), then content. Getters expose the
 * parsed fields after parse has run.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0102 extends BaseProtocol
{
	private byte type;
	private String text;
    private UUID id;
    private byte status;
    private byte priority;
    private short major;
    private short minor;
    private short revision;
    private UUID groupId;
    private short count = 0;
    private int size;
	/**
	 * Default value, kept until a non-text parse replaces it with a new 16-byte array read from
	 * the buffer.
	 */
	private byte[] key = new byte[]
	{ 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xC0, (byte) 0xA8, 0x00, 0x01 };
    /**
     * Default value, kept until a non-text parse overwrites it with the int read from the buffer.
     */
    private int checksum = 0x492B69BE;
    private String content;

    public byte getType()
    {
        return type;
    }
    
    public String getText()
    {
    		return text;
    }
    
    public UUID getId()
    {
        return id;
    }

    public byte getStatus()
	{
		return status;
	}

	public byte getPriority()
	{
		return priority;
	}

	public short getMajor()
	{
		return major;
	}

	public short getMinor()
	{
		return minor;
	}
	
	public UUID getGroupId()
	{
		return groupId;
	}
	
	public String getContent()
	{
		return content;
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
    		
    		type = iobuf.get();
    		// Only 0x00 selects the text form; every other value, including negative bytes, takes
    		// the structured branch.
    		if(type == 0x00)
    		{
    			byte[] textBuffer = new byte[iobuf.remaining()];
				iobuf.get(textBuffer);
				try {
					text = new String(textBuffer,"utf-8");
				} catch (UnsupportedEncodingException e) {
					// On failure text stays null and parse still returns true.
					e.printStackTrace();
				}
    			
    		}
    		else 
		{
    			// Header trace: id 16 + status 1 + priority 1 + major 2 + minor 2 + revision 2 +
    			// groupId 16 + count 2 + size 4 + key 16 + checksum 4 = 66 bytes, so content
    			// starts at buffer offset 67, counting the type byte.
    			id = new UUID(iobuf.getLong(),iobuf.getLong());
			status = iobuf.get();
			priority = iobuf.get();
		  	major = iobuf.getShort();
			minor = iobuf.getShort();
			revision = iobuf.getShort();
			groupId = new UUID(iobuf.getLong(),iobuf.getLong());
			count = iobuf.getShort();
			size = iobuf.getInt();
			key = new byte[16];
			iobuf.get(key);
			checksum = iobuf.getInt();
			byte[] contentBuf = new byte[iobuf.remaining()];
			iobuf.get(contentBuf);
			// Unlike the text form, content uses the platform default charset rather than UTF-8.
			content = new String(contentBuf);
		}
    		
    		// Returns true for both forms; a payload shorter than its header fails in the buffer
    		// read rather than through the return value.
    		return true;
    }
}
