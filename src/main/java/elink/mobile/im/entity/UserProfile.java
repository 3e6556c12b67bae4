/*
 * Carries one news item row from the newsDetail table. It holds the news and message ids, title,
 * summary, image path, a headline flag, creation time and the publishing account. Values pass
 * through the accessors unchanged, apart from autoboxing the headline flag.
 */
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

	public String getNewsID() {
		return newsID;
	}

	public void setNewsID(String newsID) {
		this.newsID = newsID;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getTopicImgPath() {
		return topicImgPath;
	}

	public void setTopicImgPath(String topicImgPath) {
		this.topicImgPath = topicImgPath;
	}

	/**
	 * Returns the boxed Short, which stays null until setIsHeadLine runs; unboxing it before then
	 * throws NullPointerException.
	 */
	public Short getIsHeadLine() {
		return isHeadLine;
	}

	/**
	 * Takes a primitive short and boxes it, so this setter can never store null.
	 */
	public void setIsHeadLine(short isHeadLine) {
		this.isHeadLine = (Short) isHeadLine;
	}

	/**
	 * Returns the held Timestamp object, so changing it changes this item.
	 */
	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

}
