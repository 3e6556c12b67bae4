package elink.mobile.im.entity;

/**
 * 应用信息（appInfo 表）
 */
public class ChatRecord {

	// 应用ID
	private String appId;
	// 应用名称
	private String appName;
	// 简称
	private String shortName;
	// 包名
	private String packageName;
	// 启动界面
	private String activity;
	// 信息版本
	private int infover;
	// 图标版本（占位项为图标资源ID）
	private int iconver;
	// 排序
	private int sort;
	// 应用类型
	private byte appType;
	// 分类ID
	private String catagoryId;
	// 1 应用，0 占位项
	private int state;
	// 未读数
	private int status;

	public String getSender() {
		return appId;
	}

	public String getAppId() {
		return appId;
	}

	public void setSender(String appId) {
		this.appId = appId;
	}

	public String getReceiver() {
		return appName;
	}

	public String getAppName() {
		return appName;
	}

	public void setReceiver(String appName) {
		this.appName = appName;
	}

	public String getContent() {
		return shortName;
	}

	public void setContent(String shortName) {
		this.shortName = shortName;
	}

	public String getAvatar() {
		return packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setAvatar(String packageName) {
		this.packageName = packageName;
	}

	public String getNickname() {
		return activity;
	}

	public String getActivityName() {
		return activity;
	}

	public String getUrl() {
		return activity;
	}

	public void setNickname(String activity) {
		this.activity = activity;
	}

	public int getSeq() {
		return infover;
	}

	public void setSeq(int infover) {
		this.infover = infover;
	}

	public int getMsgType() {
		return iconver;
	}

	public void setMsgType(byte iconver) {
		this.iconver = (int) iconver;
	}

	public void setIcon(int iconver) {
		this.iconver = iconver;
	}

	public int getExtra() {
		return sort;
	}

	public void setExtra(int sort) {
		this.sort = sort;
	}

	public byte getKind() {
		return appType;
	}

	public byte getOpenType() {
		return appType;
	}

	public void setKind(byte appType) {
		this.appType = appType;
	}

	public String getRemark() {
		return catagoryId;
	}

	public void setRemark(String catagoryId) {
		this.catagoryId = catagoryId;
	}

	public int getState() {
		return state;
	}

	public int getSourceType() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
