/*
 * Decodes an employee search result: a short count of employees, then an optional short total when
 * bytes remain. Each employee has a 16-byte user id, a short department id and sort number, a
 * short-length vCard text and a byte-counted set of department chains. The vCard supplies gender,
 * full name and the raw account text, and each chain becomes a list of Protocol0x0207.Department
 * objects stored in that employee's department map. One Protocol0x0207 instance is created only to
 * build these inner Department objects.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.attachment.VCard;
import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0912 extends BaseProtocol {

	/**
	 * 返回对象列表
	 */
	private List employees = new ArrayList();
	
	private short total;// 总个数
	
	/**
	 * 获取返回对象列表
	 * @return
	 */
	public List getEmployees() {
		return employees;
	}
	
	/**
	 * 获取总个数
	 */
	public short getTotal() {
		return total;
	}
	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] bytes) {
		IoBuffer buffer = this.wrapBuffer(bytes);
		/** 获取条数 **/
		short count = buffer.getShort();
		
		Protocol0x0207 p = new Protocol0x0207();
		if(count > 0) {
			for(int index = 0;index < count;index ++){
				Employee0x0912 employee = new Employee0x0912();
				/** 用户id **/
				employee.setUserId(new UUID(buffer.getLong(),buffer.getLong()));
				/** 部门id **/
				employee.setDeptId(buffer.getShort());
				/** 序号 **/
				employee.setSortNo(buffer.getShort());
				
				/** vCard **/
				byte[] vCardData = new byte[buffer.getShort()];
				buffer.get(vCardData);
				String vCardStr = new String(vCardData);
				VCard vCard = null;
				// A vCard that fails to parse is ignored, which leaves gender at 0 and name and
				// account null for that employee.
				try {
					vCard = VCard.parse(vCardStr);
				} catch (Exception e) {
				}
				if(vCard != null) {
					// A missing gender property falls back to 2; a value that is present but not a
					// byte number makes parseByte throw out of parse.
					employee.setGender(Byte.parseByte(vCard.getProperty(VCard.Property.XGENDER.getValue()) == null ? "2" : vCard.getProperty(VCard.Property.XGENDER.getValue()))); // 缺省值为 2
					employee.setFullName(vCard.getProperty(VCard.Property.FN.getValue()));
					employee.setAccount(vCardStr);
				}
				
				/** 部门个数 **/
				byte deptCount = buffer.get();
				if(deptCount > 0){
					for(int depCount = 0;depCount < deptCount;depCount ++){
						/** 单个部门集合个数 **/
						byte single = buffer.get();
						if(single > 0){
							// 第一个部门只作为下一个部门的父Id，不加入列表
							List deptList = new ArrayList(single -1);
							UUID id = null;
							/** 父Id **/
							UUID parentId = null;
							for(int singleCount = 0;singleCount < single;singleCount ++){
								/** 部门id **/
								id = new UUID(buffer.getLong(),buffer.getLong());
								/** 排序号值 **/
								int sortOrder = buffer.getInt();
								/** 部门名称的长度 **/
								byte nameLength = buffer.get();
								/** 部门名称 **/
								byte[] deptName = new byte[nameLength];
								buffer.get(deptName);
								if(singleCount == 0){
									parentId = id;
								}else{
									Protocol0x0207.Department dept = p.new Department();
									dept.setId(id);//部门id
									dept.setName(new String(deptName));//部门名称
									dept.setParentId(parentId);//部门父id
									dept.setSortOrder(sortOrder);//排序号
									deptList.add(dept);
									parentId = id;
								}
							}
							// Chains that end in the same department id overwrite each other in
							// the map.
							employee.getDepartments().put(id, deptList);
						}
					}
				}
				employees.add(employee);
			}
		}
		
		// 判断是否有分页信息
		if(buffer.hasRemaining()) {
			// Responses that end after the last employee leave total at 0.
			total = buffer.getShort();
		}
		return true;
	}
	
	/**
	 * The departments map is created for each employee and filled in place through getDepartments.
	 */
	public class Employee0x0912{
		/** 用户id **/
		private UUID userId;
		/** 部门id **/
		private short deptId;
		/** 序号 **/
		private short sortNo;
		/** 性别 **/
		private byte gender;
		/** 姓名 **/
		private String fullName;
		/** 账号 **/
		private String account;
		/** 部门集合 **/
		private Map departments = new HashMap();
		public UUID getUserId() {
			return userId;
		}
		/** getUserId and getFullName under the names the search screens call */
		public UUID getId() {
			return userId;
		}
		public String getName() {
			return fullName;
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
		public void setSortNo(short sortNo) {
			this.sortNo = sortNo;
		}
		public byte getGender() {
			return gender;
		}
		public void setGender(byte gender) {
			this.gender = gender;
		}
		public String getFullName() {
			return fullName;
		}
		public void setFullName(String fullName) {
			this.fullName = fullName;
		}
		public Map getDepartments() {
			return departments;
		}

		/**
		 * 获取员工账号
		 *
		 * @return
		 */
		public String getAccount() {
			return account;
		}

		/**
		 * 设置员工账号
		 *
		 * @param account
		 */
		public void setAccount(String account) {
			this.account = account;
		}
	}
}
