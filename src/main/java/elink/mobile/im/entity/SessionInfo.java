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

	public String getToken() {
		return appId;
	}

	public void setToken(String appId) {
		this.appId = appId;
	}

	public int getWidth() {
		return infover;
	}

	public void setWidth(int infover) {
		this.infover = infover;
	}

	public int getHeight() {
		return iconver;
	}

	public void setHeight(int iconver) {
		this.iconver = iconver;
	}

	public void setRotation(int apkver) {
		this.apkver = apkver;
	}

}
