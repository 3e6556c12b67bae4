/*
 * Mutable bean for a person record that also serves as the logged-in user held through
 * BaseApplication.setUserSession. It nests an Attachment for the domain and a Quote for the head
 * icon, and getAccount exposes the UUID id as text. status and vcard have setters but no getters
 * here.
 */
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
		// A missing id gives null instead of throwing; otherwise the result is the 36-character
		// hyphenated UUID text.
		return employeeId == null ? null : employeeId.toString();
	}

	public String getAppVersion() {
		// Returns exactly what getAccount returns, so it is null whenever employeeId is null.
		return getAccount();
	}

	public UUID getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(UUID employeeId) {
		// getAccount follows this at once, since its string is built on each call rather than
		// stored.
		this.employeeId = employeeId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public String getSearchWord() {
		return searchWord;
	}

	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public Timestamp getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(Timestamp lastupdate) {
		this.lastupdate = lastupdate;
	}

	public Quote getHeadico() {
		return headico;
	}

	public void setHeadico(Quote headico) {
		// Stores the given Quote reference directly, so later changes to that object show through
		// getHeadico.
		this.headico = headico;
	}

	public Attachment getDomain() {
		return domain;
	}

	public void setDomain(Attachment domain) {
		this.domain = domain;
	}

	public byte getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(byte onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public byte getTerminal() {
		return terminal;
	}

	public void setTerminal(byte terminal) {
		this.terminal = terminal;
	}

	public String getStatusTag() {
		return statusTag;
	}

	public void setStatusTag(String statusTag) {
		this.statusTag = statusTag;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setVcard(String vcard) {
		this.vcard = vcard;
	}

}
