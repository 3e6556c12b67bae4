/*
 * Holds one contact group: a UUID, a name, a parent group UUID, a short version, an int sort key
 * and a short status. The getters and setters do no checks. Status can be set but has no getter,
 * and the parent ID reads null until it is set.
 */
package elink.mobile.im.contact;

import java.util.UUID;

/**
 * 联系人分组（contactGroup 表）
 */
public class Member {

	// 分组ID
	private UUID groupID;
	// 分组名称
	private String groupName;
	// 上级分组ID
	private UUID PGroupID;
	// 版本
	private short groupVer;
	// 排序
	private int sort;
	private short status;

	public UUID getGroupID() {
		return groupID;
	}

	public void setGroupID(UUID groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public UUID getPGroupID() {
		return PGroupID;
	}

	public void setPGroupID(UUID PGroupID) {
		this.PGroupID = PGroupID;
	}

	public short getGroupVer() {
		return groupVer;
	}

	public void setGroupVer(short groupVer) {
		this.groupVer = groupVer;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setStatus(short status) {
		this.status = status;
	}

}
