package elink.mobile.im.contact;

/**
 * 群组信息（Groups 表）
 */
public class LoginInfo {

	// 群组ID
	private String gUUID;
	// 群组名称
	private String gName;
	// 群组类型
	private Integer gType;
	// 群公告
	private String gNote;
	// 创建者
	private String gCreater;
	// 成员版本
	private Integer gPersVer;
	// 信息版本
	private Integer gInfoVer;
	// 删除标记
	private Integer deleted;
	// 成员数
	private int memberCount;
	// 免打扰
	private int disturbMode;
	// 未读数
	private int unreadCount;

	public String getDeviceId() {
		return gUUID;
	}

	public String getId() {
		return gUUID;
	}

	public void setDeviceId(String gUUID) {
		this.gUUID = gUUID;
	}

	public void setGroupId(String gUUID) {
		this.gUUID = gUUID;
	}

	public String getDeviceName() {
		return gName;
	}

	public String getName() {
		return gName;
	}

	public void setDeviceName(String gName) {
		this.gName = gName;
	}

	public void setName(String gName) {
		this.gName = gName;
	}

	public Integer getPlatform() {
		return gType;
	}

	public void setPlatform(Integer gType) {
		this.gType = gType;
	}

	public void setType(Integer gType) {
		this.gType = gType;
	}

	public String getOsVersion() {
		return gNote;
	}

	public void setOsVersion(String gNote) {
		this.gNote = gNote;
	}

	public void setNotice(String gNote) {
		this.gNote = gNote;
	}

	public String getAppVersion() {
		return gCreater;
	}

	public String getOwnerId() {
		return gCreater;
	}

	public void setAppVersion(String gCreater) {
		this.gCreater = gCreater;
	}

	public void setOwnerId(String gCreater) {
		this.gCreater = gCreater;
	}

	public Integer getNetworkType() {
		return gPersVer;
	}

	public void setNetworkType(Integer gPersVer) {
		this.gPersVer = gPersVer;
	}

	public Integer getLoginCount() {
		return gInfoVer;
	}

	public void setLoginCount(Integer gInfoVer) {
		this.gInfoVer = gInfoVer;
	}

	public Integer getStatus() {
		return deleted;
	}

	public void setStatus(Integer deleted) {
		this.deleted = deleted;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setDisturbMode(int disturbMode) {
		this.disturbMode = disturbMode;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

}
