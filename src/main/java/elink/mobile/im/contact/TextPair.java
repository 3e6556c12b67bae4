/*
 * Holds a publishing account's ID and name as two strings, stored and returned exactly as given
 * through plain getters and setters.
 */
package elink.mobile.im.contact;

/**
 * 新闻发布账号（publishedAccount 表）
 */
public class TextPair {

	// 账号ID
	private String accountId;
	// 账号名称
	private String accountName;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

}
