package elink.mobile.im.contact;

import java.sql.Timestamp;

/**
 * 登录历史（loginHistory 表）
 */
public class Post {

	// 人员ID
	private String employeeId;
	// 登录名
	private String userName;
	// 密码
	private String passwd;
	// 最后登录时间
	private Timestamp lastLoginTime;

	public String getTitle() {
		return employeeId;
	}

	public void setTitle(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getAuthor() {
		return userName;
	}

	public void setAuthor(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return passwd;
	}

	public void setContent(String passwd) {
		this.passwd = passwd;
	}

	public Timestamp getTime() {
		return lastLoginTime;
	}

	public void setTime(Timestamp lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

}
