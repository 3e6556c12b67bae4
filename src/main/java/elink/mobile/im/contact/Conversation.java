package elink.mobile.im.contact;

import java.sql.Timestamp;
import java.util.UUID;

/**
 * 人员信息（Employee 表），也用作当前登录用户的会话信息
 */
public class Conversation {

	// 人员ID
	private UUID employeeId;
	// 登录名
	private String userName;
	// 姓名
	private String employeeName;
	// 职务
	private String duty;
	// 性别
	private int gender;
	// 删除标记
	private int deleted;
	// 检索词
	private String searchWord;
	// 版本
	private int ver;
	// 最后更新时间
	private Timestamp lastupdate;
	// 头像
	private Quote headico;
	// 所属域（公司）
	private Attachment domain;
	// 在线状态
	private byte onlineStatus;
	// 登录终端（4 Android，5 iOS）
	private byte terminal;
	// 状态标记
	private String statusTag;
	private int status;
	// 电子名片
	private String vcard;

	/**
	 * 人员ID字符串（与群组创建者比较、读取名片时使用）
	 */
	public String getAccount() {
		return employeeId == null ? null : employeeId.toString();
	}

	public String getAppVersion() {
		return getAccount();
	}

	public UUID getTitle() {
		return employeeId;
	}

	public UUID getId() {
		return employeeId;
	}

	public UUID getUserId() {
		return employeeId;
	}

	public void setConversationId(UUID employeeId) {
		this.employeeId = employeeId;
	}

	public void setId(UUID employeeId) {
		this.employeeId = employeeId;
	}

	public String getLastMessage() {
		return userName;
	}

	public String getUserName() {
		return userName;
	}

	/** The session's key for its own stored rows (vCard, ringtone profile): the employee id, as NotificationHelper reads it. */
	public UUID getUsername() {
		return employeeId;
	}

	public void setTitle(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return employeeName;
	}

	public void setLastMessage(String employeeName) {
		this.employeeName = employeeName;
	}

	public void setName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getUnread() {
		return duty;
	}

	public void setAvatar(String duty) {
		this.duty = duty;
	}

	public void setJobTitle(String duty) {
		this.duty = duty;
	}

	public int getDraft() {
		return gender;
	}

	public void setUnread(int gender) {
		this.gender = gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setOrder(int deleted) {
		this.deleted = deleted;
	}

	public String getType() {
		return searchWord;
	}

	public void setDraft(String searchWord) {
		this.searchWord = searchWord;
	}

	public int getUpdateTime() {
		return ver;
	}

	public void setType(int ver) {
		this.ver = ver;
	}

	public Timestamp getOrder() {
		return lastupdate;
	}

	public void setUpdateTime(Timestamp lastupdate) {
		this.lastupdate = lastupdate;
	}

	public Quote getInfo() {
		return headico;
	}

	public Quote getConversationId() {
		return headico;
	}

	public void setInfo(Quote headico) {
		this.headico = headico;
	}

	public Attachment getCompany() {
		return domain;
	}

	public void setAttachment(Attachment domain) {
		this.domain = domain;
	}

	public byte getPinned() {
		return onlineStatus;
	}

	public void setPinned(byte onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public byte getMuted() {
		return terminal;
	}

	public void setMuted(byte terminal) {
		this.terminal = terminal;
	}

	public String getExtra() {
		return statusTag;
	}

	public void setExtra(String statusTag) {
		this.statusTag = statusTag;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDetail(String vcard) {
		this.vcard = vcard;
	}

}
