/*
 * Holds one person's avatar entry: employee ID, an int version, the local save path and the last
 * update time. The accessors check nothing, and getLastupdate returns the stored Timestamp object
 * itself.
 */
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

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public String getPicSavePath() {
		return picSavePath;
	}

	public void setPicSavePath(String picSavePath) {
		this.picSavePath = picSavePath;
	}

	public Timestamp getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(Timestamp lastupdate) {
		this.lastupdate = lastupdate;
	}

}
