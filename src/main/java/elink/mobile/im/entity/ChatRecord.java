/*
 * Holds one app entry: ID, name, short name, package name, start activity, info and icon versions,
 * sort key, app type, category ID, a state separating real apps from placeholders, and a status
 * holding an unread count. Every field has a plain getter and setter with no checks, and the int
 * fields start at 0.
 */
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

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public int getInfover() {
		return infover;
	}

	public void setInfover(int infover) {
		this.infover = infover;
	}

	/**
	 * For a placeholder, where getState returns 0, this value is an icon resource ID rather than a
	 * version, so callers must check the state before using it as either.
	 */
	public int getIconver() {
		return iconver;
	}

	public void setIconver(int iconver) {
		this.iconver = iconver;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public byte getAppType() {
		return appType;
	}

	public void setAppType(byte appType) {
		this.appType = appType;
	}

	public String getCatagoryId() {
		return catagoryId;
	}

	public void setCatagoryId(String catagoryId) {
		this.catagoryId = catagoryId;
	}

	public int getState() {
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
