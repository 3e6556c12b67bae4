/*
 * Holds one system message: ID, title and content, seven byte-sized attributes, a creation time, a
 * read flag, and summary, URL, sender name, sender ID and receiver ID. The byte attributes are
 * source, type, level, display, force, expiry and invalidation. The first eleven fields have
 * getter and setter pairs, while the last five strings are set-only.
 */
package elink.mobile.im.contact;

import java.sql.Timestamp;

/**
 * 系统消息（SystemMessage 表）
 */
public class Settings {

	// 消息ID
	private String messageID;
	// 标题
	private String title;
	// 内容
	private String content;
	/**
	 * Source, type and level are single bytes, so a value above 127 wraps negative when a caller
	 * casts it down; for example (byte) 200 is -56.
	 */
	private byte sourceID;
	private byte typeID;
	private byte levelID;
	/**
	 * Display, force, expiry, invalidation and read are byte flags, and nothing here restricts
	 * them to 0 and 1.
	 */
	private byte display;
	private byte isForce;
	private byte expires;
	private byte invalidation;
	private Timestamp createTime;
	private byte read;
	private String summary;
	private String url;
	private String senderName;
	private String senderId;
	private String receiverId;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public byte getSourceID() {
		return sourceID;
	}

	public void setSourceID(byte sourceID) {
		this.sourceID = sourceID;
	}

	public byte getTypeID() {
		return typeID;
	}

	public void setTypeID(byte typeID) {
		this.typeID = typeID;
	}

	public byte getLevelID() {
		return levelID;
	}

	public void setLevelID(byte levelID) {
		this.levelID = levelID;
	}

	public byte getDisplay() {
		return display;
	}

	public void setDisplay(byte display) {
		this.display = display;
	}

	public byte getIsForce() {
		return isForce;
	}

	public void setIsForce(byte isForce) {
		this.isForce = isForce;
	}

	public byte getExpires() {
		return expires;
	}

	public void setExpires(byte expires) {
		this.expires = expires;
	}

	public byte getInvalidation() {
		return invalidation;
	}

	public void setInvalidation(byte invalidation) {
		this.invalidation = invalidation;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public byte getRead() {
		return read;
	}

	public void setRead(byte read) {
		this.read = read;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

}
