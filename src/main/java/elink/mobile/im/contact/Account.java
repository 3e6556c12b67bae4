/*
 * Mutable bean of four strings and two ints with unchecked getters and setters. No constructor
 * sets anything, so fields stay null or 0 until a setter runs, and setters accept any value, null
 * included.
 */
package elink.mobile.im.contact;

/**
 * 搜索结果项
 */
public class Account {

	// ID
	private String username;
	// 名称
	private String password;
	// 性别
	private int loginType;
	// 头像路径
	private String nick;
	// 群组名称
	private String token;
	// 群组类型
	private int version;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
