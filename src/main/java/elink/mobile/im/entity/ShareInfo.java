/*
 * Holds one app category row from the appCatagory table, together with the ChatRecord list of the
 * apps filed under it.
 */
package elink.mobile.im.entity;

import java.util.List;

/**
 * 应用分类及其应用（appCatagory 表）
 */
public class ShareInfo {

	// 分类ID
	private String catagoryId;
	// 分类名称
	private String catagoryName;
	// 图标版本
	private String iconVer;
	// 分类下的应用
	private List<ChatRecord> apps;

	public String getCatagoryId() {
		return catagoryId;
	}

	public void setCatagoryId(String catagoryId) {
		this.catagoryId = catagoryId;
	}

	public String getCatagoryName() {
		return catagoryName;
	}

	public void setCatagoryName(String catagoryName) {
		this.catagoryName = catagoryName;
	}

	public String getIconVer() {
		return iconVer;
	}

	/**
	 * iconVer is a String here, whereas SessionInfo keeps icon versions as int; compare it as text
	 * or parse it first.
	 */
	public void setIconVer(String iconVer) {
		this.iconVer = iconVer;
	}

	/**
	 * Returns the held list itself; null until setApps runs.
	 */
	public List<ChatRecord> getApps() {
		return apps;
	}

	public void setApps(List<ChatRecord> apps) {
		this.apps = apps;
	}

}
