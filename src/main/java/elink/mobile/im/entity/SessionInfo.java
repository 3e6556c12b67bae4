/*
 * Holds the version numbers for one app, keyed by appId. It keeps separate int versions for the
 * app's info, its icon and its install package, all through plain setters and getters.
 */
package elink.mobile.im.entity;

/**
 * 应用版本信息
 */
public class SessionInfo {

	// 应用ID
	private String appId;
	// 信息版本
	private int infover;
	// 图标版本
	private int iconver;
	// 安装包版本
	private int apkver;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getInfover() {
		return infover;
	}

	public void setInfover(int infover) {
		this.infover = infover;
	}

	public int getIconver() {
		return iconver;
	}

	public void setIconver(int iconver) {
		this.iconver = iconver;
	}

	public void setApkver(int apkver) {
		this.apkver = apkver;
	}

}
