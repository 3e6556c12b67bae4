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

	public String getTitle() {
		return messageID;
	}

	public String getId() {
		return messageID;
	}

	public void setTitle(String messageID) {
		this.messageID = messageID;
	}

	public String getAccount() {
		return accountID;
	}

	public String getOriginId() {
		return accountID;
	}

	public void setAccount(String accountID) {
		this.accountID = accountID;
	}

	public Timestamp getCreatedAt() {
		return createTime;
	}

	public void setCreatedAt(Timestamp createTime) {
		this.createTime = createTime;
	}

	public short getStatus() {
		return read;
	}

	public void setStatus(short read) {
		this.read = read;
	}

	public List<UserProfile> getMessages() {
		return messages;
	}

	public void setMessages(List<UserProfile> messages) {
		this.messages = messages;
	}

	public String getNewId() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
