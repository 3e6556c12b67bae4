/*
 * Wraps a single String token with a getter and setter.
 */
package elink.mobile.im.entity;

/**
 * 部门名称
 */
public class TokenHolder {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
