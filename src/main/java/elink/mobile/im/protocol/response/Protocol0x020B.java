/*
 * Decodes a time range (two ints) and a short-counted list of 18-byte employee records, each
 * holding an id, a level and a status. Parse appends those records to an internal list.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x020B extends BaseProtocol
{
	private int fromTime,toTime;
	private short count;
	private List employees = new ArrayList();
	
	@Override
	public ConnectionState encode() 
	{
		return null;
	}

	@Override
	public boolean parse(byte[] buffer) 
	{
		IoBuffer iobuf = wrapBuffer(buffer);
		
		fromTime = iobuf.getInt();
		toTime = iobuf.getInt();
		count = iobuf.getShort();
		
		// Header is 10 bytes (4 + 4 + 2). For example, count 3 needs 10 + 3 × 18 = 64 bytes. A
		// negative short count reads no records.
		for (int i = 0; i < count; i++)
		{
			Employee employee = new Employee();
			employee.setId(new UUID(iobuf.getLong(),iobuf.getLong()));
			// On the wire the level byte comes before the status byte; swapping these two reads
			// would mix up the values.
			employee.setLevel(iobuf.get());
			employee.setStatus(iobuf.get());
			
			employees.add(employee);
		}
			
		return true;
	}
	
	/**
	 * Record for one entry in the range: an id plus the level and status bytes.
	 */
	public class Employee
	{
		private UUID id;
		private byte status,level;
		public void setId(UUID id)
		{
			this.id = id;
		}
		public void setStatus(byte status)
		{
			this.status = status;
		}
		public void setLevel(byte level)
		{
			this.level = level;
		}
	}
}
