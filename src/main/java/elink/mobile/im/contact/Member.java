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

	public UUID getMemberId() {
		return groupID;
	}

	public void setMemberId(UUID groupID) {
		this.groupID = groupID;
	}

	public void setId(UUID groupID) {
		this.groupID = groupID;
	}

	public String getNickname() {
		return groupName;
	}

	public void setNickname(String groupName) {
		this.groupName = groupName;
	}

	public UUID getGroupId() {
		return PGroupID;
	}

	public void setGroupId(UUID PGroupID) {
		this.PGroupID = PGroupID;
	}

	public void setParentId(UUID PGroupID) {
		this.PGroupID = PGroupID;
	}

	public short getRole() {
		return groupVer;
	}

	public void setRole(short groupVer) {
		this.groupVer = groupVer;
	}

	public int getJoinTime() {
		return sort;
	}

	public void setJoinTime(int sort) {
		this.sort = sort;
	}

	public void setRank(int sort) {
		this.sort = sort;
	}

	public void setStatus(short status) {
		this.status = status;
	}

}
