/*
 * Holds one group: string ID, name, type, notice, creator, two version counters and a deletion
 * flag, plus member count, do-not-disturb mode and unread count. The Integer fields can hold null,
 * and their getters return null until they are set. The three int counters start at 0 and can only
 * be set through this class.
 */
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

	public String getGUUID() {
		return gUUID;
	}

	public void setGUUID(String gUUID) {
		this.gUUID = gUUID;
	}

	public String getGName() {
		return gName;
	}

	public void setGName(String gName) {
		this.gName = gName;
	}

	public Integer getGType() {
		return gType;
	}

	public void setGType(Integer gType) {
		this.gType = gType;
	}

	public String getGNote() {
		return gNote;
	}

	public void setGNote(String gNote) {
		this.gNote = gNote;
	}

	public String getGCreater() {
		return gCreater;
	}

	public void setGCreater(String gCreater) {
		this.gCreater = gCreater;
	}

	/**
	 * Both version fields are boxed, so comparing two of them with == compares references; use
	 * equals or unbox them first.
	 */
	public Integer getGPersVer() {
		return gPersVer;
	}

	public void setGPersVer(Integer gPersVer) {
		this.gPersVer = gPersVer;
	}

	public Integer getGInfoVer() {
		return gInfoVer;
	}

	public void setGInfoVer(Integer gInfoVer) {
		this.gInfoVer = gInfoVer;
	}

	public Integer getDeleted() {
		return deleted;
	}

	public void setDeleted(Integer deleted) {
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
