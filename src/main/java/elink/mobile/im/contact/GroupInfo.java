/*
 * Holds one member of a group, keyed by string group and employee IDs, with display name, gender,
 * role, memo and a deletion flag exposed through getter and setter pairs. Three further fields,
 * state, owner ID and unread count, can only be set through this class.
 */
package elink.mobile.im.contact;

/**
 * 群组成员（GroupBuddys 表）
 */
public class GroupInfo {

	// 群组ID
	private String gUUID;
	// 人员ID
	private String employeeId;
	// 成员名称
	private String pName;
	// 性别
	private Integer pGender;
	// 成员角色
	private Integer pType;
	// 备注
	private String groupMemo;
	// 删除标记
	private int deleted;
	private int state;
	private String ownerId;
	private int unreadCount;

	public String getGUUID() {
		return gUUID;
	}

	public void setGUUID(String gUUID) {
		this.gUUID = gUUID;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getPName() {
		return pName;
	}

	public void setPName(String pName) {
		this.pName = pName;
	}

	public Integer getPGender() {
		return pGender;
	}

	/**
	 * Boxes the primitive argument, so this setter can never store null. pGender reads null only
	 * until it is first set; the same holds for setPType.
	 */
	public void setPGender(int pGender) {
		this.pGender = (Integer) pGender;
	}

	public Integer getPType() {
		return pType;
	}

	public void setPType(int pType) {
		this.pType = (Integer) pType;
	}

	public String getGroupMemo() {
		return groupMemo;
	}

	public void setGroupMemo(String groupMemo) {
		this.groupMemo = groupMemo;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

}
