/*
 * Decodes an id, an entry count, a target id and a length-prefixed name, then that many entries.
 * Each entry is a UUID followed by a length-prefixed name, and entries are stored in a map keyed
 * by UUID.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x021D extends BaseProtocol
{
	private UUID id;
	private byte count;
	private UUID targetId;
	private byte nameLength;
	private String name;
	private Map entries = new HashMap();
	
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
		count = iobuf.get();
		targetId = new UUID(iobuf.getLong(), iobuf.getLong());
		nameLength = iobuf.get();
		
		// Masking keeps the length in 0..255; without it a length byte of 0x80 or above would give
		// a negative array size.
		byte[] buf = new byte[nameLength & 0xFF];
		iobuf.get(buf);
		name =  new String(buf);
		
		// Each entry is 16 + 1 + n bytes. For example, two entries with 4-byte names take 2 × 21 =
		// 42 bytes after the header.
		for(int i = 0; i<(count & 0xFF); i++)
		{
			UUID uuid = new UUID(iobuf.getLong(), iobuf.getLong());
			
			buf = new byte[iobuf.get() & 0xFF];
			iobuf.get(buf);
			String entryName =  new String(buf);
			
			// A repeated UUID overwrites the earlier name, so the map can end up holding fewer
			// entries than count.
			entries.put(uuid, entryName);
		}
			
		return true;
	}
}
