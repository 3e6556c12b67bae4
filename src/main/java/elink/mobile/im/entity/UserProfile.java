package elink.mobile.im.entity;

import java.sql.Timestamp;

/**
 * 新闻（newsDetail 表）
 */
public class UserProfile {

	// 新闻ID
	private String newsID;
	// 新闻消息ID
	private String messageID;
	// 标题
	private String title;
	// 摘要
	private String topic;
	// 图片路径
	private String topicImgPath;
	// 是否头条
	private Short isHeadLine;
	// 创建时间
	private Timestamp createTime;
	// 发布账号
	private String accountID;

	public String getAvatar() {
		return newsID;
	}

	public void setAvatar(String newsID) {
		this.newsID = newsID;
	}

	public String getPhone() {
		return messageID;
	}

	public void setPhone(String messageID) {
		this.messageID = messageID;
	}

	public String getEmail() {
		return title;
	}

	public void setEmail(String title) {
		this.title = title;
	}

	public String getAddress() {
		return topic;
	}

	public void setAddress(String topic) {
		this.topic = topic;
	}

	public String getSignature() {
		return topicImgPath;
	}

	public String getImageName() {
		return topicImgPath;
	}

	public void setSignature(String topicImgPath) {
		this.topicImgPath = topicImgPath;
	}

	public Short getGender() {
		return isHeadLine;
	}

	public void setGender(short isHeadLine) {
		this.isHeadLine = (Short) isHeadLine;
	}

	public Timestamp getBirthday() {
		return createTime;
	}

	public void setBirthday(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getName() {
		return accountID;
	}

	public void setName(String accountID) {
		this.accountID = accountID;
	}

}
