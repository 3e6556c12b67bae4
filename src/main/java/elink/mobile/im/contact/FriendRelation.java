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

	public UUID getUserId() {
		return groupID;
	}

	public void setUserId(UUID groupID) {
		this.groupID = groupID;
	}

	public void setGroupId(UUID groupID) {
		this.groupID = groupID;
	}

	public UUID getTargetId() {
		return employeeId;
	}

	public void setTargetId(UUID employeeId) {
		this.employeeId = employeeId;
	}

	public void setEmployeeId(UUID employeeId) {
		this.employeeId = employeeId;
	}

	public String getRemark() {
		return groupEmployeeName;
	}

	public void setRemark(String groupEmployeeName) {
		this.groupEmployeeName = groupEmployeeName;
	}

	public int getState() {
		return sort;
	}

	public void setState(int sort) {
		this.sort = sort;
	}

	public void setRank(int sort) {
		this.sort = sort;
	}

}
