/*
 * Decodes a list of named groups, each holding employee members. A short version and a one-byte
 * group count come first. Each group has a length-prefixed name and a short member count, and each
 * member is a fixed record followed by its own length-prefixed name. Every parse appends new
 * GroupNode objects to the list returned by getGroups.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.net.packet.ConnectionState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0209 extends BaseProtocol
{
	private short version;
	private byte nodeCount;
	private List groups = new ArrayList();
	
	public List getGroups()
	{
		return groups;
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
		
		version = iobuf.getShort();
		// Read as a signed byte, but the loop masks it, so 0xFF means 255 groups, not -1.
		nodeCount = iobuf.get();
		
		for (int i = 0; i < (nodeCount & 0xFF); i++)
		{			
			GroupNode node = new GroupNode();
			
			// A one-byte prefix gives the group name length, masked to 0..255; a prefix of 0
			// yields an empty name.
			byte[] groupName = new byte[iobuf.get() & 0xFF];
			iobuf.get(groupName);
			node.setName(new String(groupName));
			
			// Members go straight into the node's own list, so the node is complete once the inner
			// loop ends.
			List members = node.getMembers();
			// Signed short: values of 0x8000 and above count as negative and no members are read
			// for this group.
			short memberCount = iobuf.getShort();
			for (int j = 0; j < memberCount; j++)
			{
				GroupEmployeeNode member = new GroupEmployeeNode();
				
				// Each member is 16 + 2 + 2 + 1 + 1 + 1 = 23 fixed bytes, plus a separate
				// name-length byte and the name. Unlike the record in 0x0207, the length is its
				// own byte, not the level.
				member.setId(new UUID(iobuf.getLong(),iobuf.getLong()));
				member.setDepartmentId(iobuf.getShort());
				member.setPositionId(iobuf.getShort());
				member.setGender(iobuf.get());
				member.setStatus(iobuf.get());
				member.setLevel(iobuf.get());
				
				byte[] empName = new byte[iobuf.get() & 0xFF];
				iobuf.get(empName);
				member.setName(new String(empName));
				
				members.add(member);
			}
			
			groups.add(node);
		}
		
		return true;
	}
	
	/**
	 * One parsed group: its name and the members appended to its list during parse.
	 */
	public class GroupNode
	{
		private String name;
		private List members = new ArrayList();
		public String getName()
		{
			return name;
		}
		public void setName(String name)
		{
			this.name = name;
		}
		public List getMembers()
		{
			return members;
		}
	}
	
	/**
	 * One parsed member. Besides the setters, only id, status, level and name can be read back.
	 */
	public class GroupEmployeeNode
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
		public void setDepartmentId(short departmentId)
		{
			this.departmentId = departmentId;
		}
		public void setPositionId(short positionId)
		{
			this.positionId = positionId;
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
