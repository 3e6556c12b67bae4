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

	public String getName() {
		return gUUID;
	}

	public String getGroupId() {
		return gUUID;
	}

	public void setName(String gUUID) {
		this.gUUID = gUUID;
	}

	public void setGroupId(String gUUID) {
		this.gUUID = gUUID;
	}

	public String getId() {
		return employeeId;
	}

	public String getUserId() {
		return employeeId;
	}

	public void setId(String employeeId) {
		this.employeeId = employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getOwner() {
		return pName;
	}

	public void setOwner(String pName) {
		this.pName = pName;
	}

	public void setNickname(String pName) {
		this.pName = pName;
	}

	public Integer getCapacity() {
		return pGender;
	}

	public void setCapacity(int pGender) {
		this.pGender = (Integer) pGender;
	}

	public Integer getMemberCount() {
		return pType;
	}

	public void setMemberCount(int pType) {
		this.pType = (Integer) pType;
	}

	public void setRole(int pType) {
		this.pType = (Integer) pType;
	}

	public String getNotice() {
		return groupMemo;
	}

	public void setNotice(String groupMemo) {
		this.groupMemo = groupMemo;
	}

	public int getLevel() {
		return deleted;
	}

	public void setLevel(int deleted) {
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
