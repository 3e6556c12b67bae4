/*
 * Holds one group chat message: message, group and sender IDs as strings, a numeric type, send and
 * receive timestamps, font name, size, colour and style, the text body, and two byte flags for
 * showing the time and for read state. Every field has a plain getter and setter with no
 * validation or conversion.
 */
package elink.mobile.im.contact;

import java.sql.Timestamp;

/**
 * 群组消息记录（togetherMessage 表）
 */
public class HistoryMessage {

	// 消息ID
	private String messageID;
	// 群组ID
	private String togetherID;
	// 发送者
	private String senderUUID;
	// 消息类型
	private int msgType;
	// 发送时间
	private Timestamp sendTime;
	// 接收时间
	private Timestamp recvTime;
	// 字体
	private String fontName;
	// 字号
	private int fontSize;
	// 颜色
	private int fontColo;
	// 字形
	private int fontStyle;
	// 消息内容
	private String txtMsg;
	// 是否显示时间
	private byte isDisplayTime;
	// 已读
	private byte read;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getTogetherID() {
		return togetherID;
	}

	public void setTogetherID(String togetherID) {
		this.togetherID = togetherID;
	}

	public String getSenderUUID() {
		return senderUUID;
	}

	public void setSenderUUID(String senderUUID) {
		this.senderUUID = senderUUID;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	/**
	 * Returns the stored Timestamp object itself, so a caller that calls setTime on it also
	 * changes this record; the same applies to getRecvTime.
	 */
	public Timestamp getSendTime() {
		return sendTime;
	}

	public void setSendTime(Timestamp sendTime) {
		this.sendTime = sendTime;
	}

	public Timestamp getRecvTime() {
		return recvTime;
	}

	public void setRecvTime(Timestamp recvTime) {
		this.recvTime = recvTime;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFontColo() {
		return fontColo;
	}

	public void setFontColo(int fontColo) {
		this.fontColo = fontColo;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public String getTxtMsg() {
		return txtMsg;
	}

	public void setTxtMsg(String txtMsg) {
		this.txtMsg = txtMsg;
	}

	/**
	 * The flag is a byte rather than a boolean, so callers decide which values count as set;
	 * nothing here limits it to 0 or 1.
	 */
	public byte getIsDisplayTime() {
		return isDisplayTime;
	}

	public void setIsDisplayTime(byte isDisplayTime) {
		this.isDisplayTime = isDisplayTime;
	}

	public byte getRead() {
		return read;
	}

	public void setRead(byte read) {
		this.read = read;
	}

}
