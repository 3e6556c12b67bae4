package elink.mobile.im.contact;

import java.sql.Timestamp;

/**
 * 人员头像信息（Headico 表）
 */
public class Quote {

	// 人员ID
	private String employeeId;
	// 头像版本
	private int ver;
	// 头像保存路径
	private String picSavePath;
	// 最后更新时间
	private Timestamp lastupdate;

	public String getAuthor() {
		return employeeId;
	}

	public void setAuthor(String employeeId) {
		this.employeeId = employeeId;
	}

	public int getMsgType() {
		return ver;
	}

	public int getVersion() {
		return ver;
	}

	public void setMsgType(int ver) {
		this.ver = ver;
	}

	public String getContent() {
		return picSavePath;
	}

	public String getName() {
		return picSavePath;
	}

	public String getDomainId() {
		return picSavePath;
	}

	public String getGroupId() {
		return picSavePath;
	}

	public String getAvatarUrl() {
		return picSavePath;
	}

	public void setContent(String picSavePath) {
		this.picSavePath = picSavePath;
	}

	public Timestamp getTime() {
		return lastupdate;
	}

	public void setTime(Timestamp lastupdate) {
		this.lastupdate = lastupdate;
	}

}
