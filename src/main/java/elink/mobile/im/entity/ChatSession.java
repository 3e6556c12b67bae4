/*
 * Holds one news message: message ID, publishing account ID and name, creation time, a short read
 * flag and a list of UserProfile news items, each exposed through plain accessors.
 */
package elink.mobile.im.entity;

import java.sql.Timestamp;
import java.util.List;

/**
 * 新闻消息（newsMessage 表）
 */
public class ChatSession {

	// 消息ID
	private String messageID;
	// 发布账号
	private String accountID;
	// 创建时间
	private Timestamp createTime;
	// 已读
	private short read;
	// 新闻列表
	private List<UserProfile> messages;
	// 发布账号名称
	private String nickname;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public short getRead() {
		return read;
	}

	public void setRead(short read) {
		this.read = read;
	}

	/**
	 * Returns the stored list itself rather than a copy, so adding to it changes this message; it
	 * is null until setMessages is called.
	 */
	public List<UserProfile> getMessages() {
		return messages;
	}

	public void setMessages(List<UserProfile> messages) {
		this.messages = messages;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
