/*
 * Holds one login history entry: employee ID, login name, password string and last login time.
 * Each is kept exactly as given and exposed through a plain getter and setter, with no encoding or
 * checks.
 */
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

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public Timestamp getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Timestamp lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

}
