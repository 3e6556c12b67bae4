/*
 * Decodes an organization snapshot. It reads a 16-byte batch id, a short version and an int total,
 * then a short-counted list of departments and a short-counted list of employees, appended in
 * order to the two lists returned by the getters. Each department and employee has a one-byte
 * length before its name, and employees also carry a short-length extra text. The lists live as
 * long as the object, so each parse call adds to whatever earlier calls left.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 获取企业数据
 */
public class Protocol0x0908 extends BaseProtocol {

	/**
	 * 服务器批号
	 */
	private UUID batchId;
	/**
	 * 版本号
	 */
	private short version;
	/**
	 * 记录总数 
	 */
	private int total = 0;
	/**
	 * 部门个数
	 */
	private short deptCount;
	/**
	 * 部门集合
	 */
	private List departments = new ArrayList();
	
	/**
	 * 员工个数
	 */
	private short empCount;

	/**
	 * 员工集合
	 */
	private List employees = new ArrayList();

	/**
	 * 获取服务器批号
	 * @return
	 */
	/** getBatchId under the name the organization screen calls */
	public UUID getGroupId() {
		return getBatchId();
	}

	public UUID getBatchId() {
		return batchId;
	}
	
	/**
	 * 获取部门列表
	 * @return
	 */
	public List getDepartments() {
		// Returns the field itself, so callers see and can change what parse collected.
		return departments;
	}
	
	/**
	 * 获取员工列表
	 * @return
	 */
	public List getEmployees() {
		return employees;
	}

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] bytes) {
		IoBuffer buffer = wrapBuffer(bytes);
		// 拆分批号
		batchId = new UUID(buffer.getLong(), buffer.getLong());
		// 获取版本号
		version = buffer.getShort();
		// 保存记录数
		total = buffer.getInt();
		// 获取部门数
		deptCount = buffer.getShort();
		/** 遍历部门数据 **/
		for (int i = 0; i < deptCount; i++) {
			// The byte kept in level is the name length and is read back as the array size, so it
			// must be set before the name bytes are read.
			Department0x0908 department = new Department0x0908();
			/** 部门id **/
			department.setDeptId(new UUID(buffer.getLong(), buffer.getLong()));
			/** 部门名字长度 **/
			department.setLevel(buffer.get());
			/** 部门名字 **/
			byte[] deptName = new byte[department.getLevel()];
			buffer.get(deptName);
			department.setName(new String(deptName));
			
			departments.add(department);
		}
		//获取员工个数
		empCount = buffer.getShort();
		// Employee records follow every department record in the same buffer, so they can only be
		// read after the department loop ends; a zero or negative count reads none.
		for(int i = 0;i < empCount;i++){
			Employee0x0908 employee = new Employee0x0908();
			/** 用户编号 **/
			employee.setUserId(new UUID(buffer.getLong(),buffer.getLong()));
			/** 部门编号 **/
			employee.setDeptId(buffer.getShort());
			/** 序号 **/
			employee.setSortNo(buffer.getShort());
			/** 用户状态 **/
			employee.setState(buffer.get());
			/** 用户角色 **/
			employee.setRole(buffer.get());
			/** 用户姓名 **/
			employee.setLevel(buffer.get());
			// Same length-then-name pattern as departments: a level of 6 reads the next 6 bytes as
			// the name, decoded with the default charset.
			byte[] fullNameData = new byte[employee.getLevel()];
			buffer.get(fullNameData);
			employee.setName(new String(fullNameData));
			/** 标识 **/
			employee.setFlag(buffer.get());
			/** vcard扩展向量长度 **/
			short vCardLength = buffer.getShort();
			/** vcard扩展向量 **/
			byte[] vCardData = new byte[vCardLength];
			buffer.get(vCardData);
			String vCard = new String(vCardData);
			
			// The extra text is kept together with its declared length; only the text has a
			// getter.
			employee.setExtraLength(vCardLength);
			employee.setExtra(vCard);
			
			employees.add(employee);
		}
		// Returns true without checking the remaining bytes; a buffer that runs short makes one of
		// the reads above throw instead.
		return true;
	}
	
	/**
	 * 部门信息
	 *
	 */
	public class Department0x0908{
		/**
		 * 部门编号
		 */
		private UUID deptId;
		/**
		 * 部门名字长度
		 */
		private byte level;
		/**
		 * 部门名字
		 */
		private String name;
		public UUID getDeptId() {
			return deptId;
		}
		/** getDeptId under the name the organization screen calls */
		public UUID getId() {
			return deptId;
		}
		public void setDeptId(UUID deptId) {
			this.deptId = deptId;
		}
		public byte getLevel() {
			return level;
		}
		public void setLevel(byte level) {
			this.level = level;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
	
	/**
	 * Employee record filled by parse; its department id is a short, unlike the UUID ids of
	 * Department0x0908, and its level field holds the name length.
	 */
	public class Employee0x0908{
		/** 用户编号 **/
		private UUID userId;
		/** 部门编号 **/
		private short deptId;
		/** 序号 **/
		private short sortNo;
		/** 用户状态 **/
		private byte state;
		/** 用户角色 **/
		private byte role;
		/** 用户姓名长度 **/
		private byte level;
		/** 用户姓名 **/
		private String name;
		/** 标识 **/
		private byte flag;
		/** vCard扩展向量长**/
		private short extraLength;
		/** vCard扩展向量**/
		private String extra;
		public UUID getUserId() {
			return userId;
		}
		/** getUserId under the name the organization screen calls */
		public UUID getId() {
			return userId;
		}
		public void setUserId(UUID userId) {
			this.userId = userId;
		}
		public short getDeptId() {
			return deptId;
		}
		public void setDeptId(short deptId) {
			this.deptId = deptId;
		}
		public short getSortNo() {
			return sortNo;
		}
		public void setSortNo(short sortNo) {
			this.sortNo = sortNo;
		}
		public byte getState() {
			return state;
		}
		public void setState(byte state) {
			this.state = state;
		}
		public byte getRole() {
			return role;
		}
		public void setRole(byte role) {
			this.role = role;
		}
		public byte getLevel() {
			return level;
		}
		public void setLevel(byte level) {
			this.level = level;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public byte getFlag() {
			return flag;
		}
		public void setFlag(byte flag) {
			this.flag = flag;
		}

		public void setExtraLength(short extraLength) {
			this.extraLength = extraLength;
		}

		public String getExtra() {
			return extra;
		}
		public void setExtra(String extra) {
			this.extra = extra;
		}
	}
}
