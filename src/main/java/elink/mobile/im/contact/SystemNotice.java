/*
 * Holds one group member for display: a UUID, a title, an Integer count, an Integer type, a byte
 * status and a content string. ID, title, count and status can be read back; type and content are
 * set-only, and the Integer fields read null until set.
 */
package elink.mobile.im.contact;

import java.util.UUID;

/**
 * 群组成员显示项
 */
public class SystemNotice {

	// 成员ID
	private UUID messageId;
	// 名称
	private String title;
	// 角色
	private Integer count;
	// 性别
	private Integer type;
	// 在线状态
	private byte status;
	// 头像路径
	private String content;

	public UUID getMessageId() {
		return messageId;
	}

	public void setMessageId(UUID messageId) {
		this.messageId = messageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
