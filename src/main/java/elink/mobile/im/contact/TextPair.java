package elink.mobile.im.contact;

/**
 * 新闻发布账号（publishedAccount 表）
 */
public class TextPair {

	// 账号ID
	private String accountId;
	// 账号名称
	private String accountName;

	public String getFirst() {
		return accountId;
	}

	public void setFirst(String accountId) {
		this.accountId = accountId;
	}

	public void setKey(String accountId) {
		this.accountId = accountId;
	}

	public String getSecond() {
		return accountName;
	}

	public void setSecond(String accountName) {
		this.accountName = accountName;
	}

	public void setValue(String accountName) {
		this.accountName = accountName;
	}

}
