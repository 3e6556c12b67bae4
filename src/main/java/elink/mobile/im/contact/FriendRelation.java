/*
 * Holds one member of a contact group: a group UUID tied to an employee UUID, with a remark name
 * and an int sort key, all read and written through plain getters and setters with no checks.
 */
package elink.mobile.im.contact;

import java.util.UUID;

/**
 * 联系人分组成员（contactEmployee 表）
 */
public class FriendRelation {

	// 分组ID
	private UUID groupID;
	// 人员ID
	private UUID employeeId;
	// 备注名
	private String groupEmployeeName;
	// 排序
	private int sort;

	public UUID getGroupID() {
		return groupID;
	}

	public void setGroupID(UUID groupID) {
		this.groupID = groupID;
	}

	public UUID getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(UUID employeeId) {
		this.employeeId = employeeId;
	}

	public String getGroupEmployeeName() {
		return groupEmployeeName;
	}

	public void setGroupEmployeeName(String groupEmployeeName) {
		this.groupEmployeeName = groupEmployeeName;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

}
