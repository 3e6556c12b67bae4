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
	private byte sourceID;
	private byte typeID;
	private byte levelID;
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

	public String getName() {
		return messageID;
	}

	public void setName(String messageID) {
		this.messageID = messageID;
	}

	public void setId(String messageID) {
		this.messageID = messageID;
	}

	public String getLanguage() {
		return title;
	}

	public void setLanguage(String title) {
		this.title = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRegion() {
		return content;
	}

	public void setRegion(String content) {
		this.content = content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public byte getSoundOn() {
		return sourceID;
	}

	public void setSoundOn(byte sourceID) {
		this.sourceID = sourceID;
	}

	public byte getVibrateOn() {
		return typeID;
	}

	public void setVibrateOn(byte typeID) {
		this.typeID = typeID;
	}

	public void setKind(byte typeID) {
		this.typeID = typeID;
	}

	public byte getNotifyOn() {
		return levelID;
	}

	public void setNotifyOn(byte levelID) {
		this.levelID = levelID;
	}

	public void setLevel(byte levelID) {
		this.levelID = levelID;
	}

	public byte getPreviewOn() {
		return display;
	}

	public void setPreviewOn(byte display) {
		this.display = display;
	}

	public byte getAutoDownload() {
		return isForce;
	}

	public void setAutoDownload(byte isForce) {
		this.isForce = isForce;
	}

	public byte getPrivacyLevel() {
		return expires;
	}

	public void setPrivacyLevel(byte expires) {
		this.expires = expires;
	}

	public byte getReadReceipt() {
		return invalidation;
	}

	public void setReadReceipt(byte invalidation) {
		this.invalidation = invalidation;
	}

	public Timestamp getLastSync() {
		return createTime;
	}

	public void setLastSync(Timestamp createTime) {
		this.createTime = createTime;
	}

	public void setSendTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public byte getSyncMode() {
		return read;
	}

	public void setSyncMode(byte read) {
		this.read = read;
	}

	public void setReadState(byte read) {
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
