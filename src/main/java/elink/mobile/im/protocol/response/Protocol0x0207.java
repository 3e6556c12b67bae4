/*
 * Decodes a group snapshot. A 22-byte header holds the group id, version and timestamp. Next come
 * a short-counted run of department records and a short-counted run of employee records, each
 * record ending in a name whose length comes from its last fixed byte. Each parse appends the
 * records it reads to the two lists that the getters return.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0207 extends BaseProtocol
{
	private UUID groupId;
	private short version;
	private int timestamp = 0;
	
	private short departmentCount;
	/**
	 * Filled by parse with Department instances. A second parse on the same object appends to what
	 * is already here.
	 */
	private List departments = new ArrayList();
	
	private short employeeCount;
	/**
	 * Filled by parse with Employee instances; like departments, it is appended to and never
	 * cleared.
	 */
	private List employees = new ArrayList();
	
	public UUID getGroupId()
	{
		return groupId;
	}

	public List getDepartments()
	{
		return departments;
	}

	public List getEmployees()
	{
		return employees;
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
		
		// Header is 16 (UUID from two longs) + 2 (version) + 4 (timestamp) = 22 bytes, followed by
		// the department count.
		groupId = new UUID(iobuf.getLong(),iobuf.getLong());
		version = iobuf.getShort();
		timestamp = iobuf.getInt();		
		
		departmentCount = iobuf.getShort();
		// The count is a signed short, so a value of 0x8000 or above reads as negative and the
		// loop is skipped.
		for (int i = 0; i < departmentCount; i++)
		{
			// Each department takes 17 + n bytes: 16 for the id, 1 for kind, and n name bytes
			// where n is kind masked to 0..255. For example, kind 5 makes a 22-byte record.
			Department department = new Department();
			department.setId(new UUID(iobuf.getLong(),iobuf.getLong()));
			department.setKind(iobuf.get());
			
			// the kind byte doubles as the length of the name that follows
			byte[] sileName = new byte[department.getKind() & 0xFF];
			iobuf.get(sileName);
			department.setName(new String(sileName));
			
			departments.add(department);
		}
		
		
		// This count must directly follow the last department name, so a wrong department name
		// length shifts every byte read after it.
		employeeCount = iobuf.getShort();
		for (int i = 0; i < employeeCount; i++)
		{
			// Each employee takes 23 + n bytes: id 16, departmentId 2, positionId 2, gender 1,
			// status 1, level 1, then n = level & 0xFF name bytes. For example, level 3 makes a
			// 26-byte record.
			Employee employee = new Employee();
			employee.setId(new UUID(iobuf.getLong(),iobuf.getLong()));
			employee.setDepartmentId(iobuf.getShort());
			employee.setPositionId(iobuf.getShort());
			employee.setGender(iobuf.get());
			employee.setStatus(iobuf.get());
			employee.setLevel(iobuf.get());
			
			// the level byte doubles as the length of the name that follows
			byte[] sileName = new byte[employee.getLevel() & 0xFF];
			iobuf.get(sileName);
			employee.setName(new String(sileName));
			
			employees.add(employee);
		}
		
		return true;
	}
	
	/**
	 * Holder for one parsed department. parse sets only id, kind and name, so parentId stays null
	 * and sortOrder stays 0 unless a caller sets them.
	 */
	public class Department
	{
		private UUID id,parentId;
		private byte kind;
		private String name;

		private int sortOrder;
		
		public UUID getId()
		{
			return id;
		}
		public void setId(UUID id)
		{
			this.id = id;
		}
		public byte getKind()
		{
			return kind;
		}
		public void setKind(byte kind)
		{
			this.kind = kind;
		}
		public String getName()
		{
			return name;
		}
		public void setName(String name)
		{
			this.name = name;
		}

		public UUID getParentId()
		{
			return parentId;
		}

		public void setParentId(UUID parentId)
		{
			this.parentId = parentId;
		}
		public int getSortOrder()
		{
			return sortOrder;
		}

		public void setSortOrder(int sortOrder)
		{
			this.sortOrder = sortOrder;
		}
	}
	
	/**
	 * Holder for one parsed employee, with every field filled from its wire record by the
	 * enclosing parse.
	 */
	public class Employee
	{
		private UUID id;
		private short departmentId,positionId;
		private byte gender,status,level;
		private String name;
		
		public UUID getId()
		{
			return id;
		}
		public void setId(UUID id)
		{
			this.id = id;
		}
		public short getDepartmentId()
		{
			return departmentId;
		}
		public void setDepartmentId(short departmentId)
		{
			this.departmentId = departmentId;
		}
		public short getPositionId()
		{
			return positionId;
		}
		public void setPositionId(short positionId)
		{
			this.positionId = positionId;
		}
		public byte getGender()
		{
			return gender;
		}
		public void setGender(byte gender)
		{
			this.gender = gender;
		}
		public byte getStatus()
		{
			return status;
		}
		public void setStatus(byte status)
		{
			this.status = status;
		}
		public byte getLevel()
		{
			return level;
		}
		public void setLevel(byte level)
		{
			this.level = level;
		}
		public String getName()
		{
			return name;
		}
		public void setName(String name)
		{
			this.name = name;
		}
	}
}
