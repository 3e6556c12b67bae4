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

	public String getMsgId() {
		return messageID;
	}

	public void setMsgId(String messageID) {
		this.messageID = messageID;
	}

	public void setId(String messageID) {
		this.messageID = messageID;
	}

	public String getFromName() {
		return togetherID;
	}

	public void setFromName(String togetherID) {
		this.togetherID = togetherID;
	}

	public void setGroupId(String togetherID) {
		this.togetherID = togetherID;
	}

	public String getToName() {
		return senderUUID;
	}

	public void setToName(String senderUUID) {
		this.senderUUID = senderUUID;
	}

	public void setSenderId(String senderUUID) {
		this.senderUUID = senderUUID;
	}

	public int getKind() {
		return msgType;
	}

	public void setKind(int msgType) {
		this.msgType = msgType;
	}

	public Timestamp getSendTime() {
		return sendTime;
	}

	public void setSendTime(Timestamp sendTime) {
		this.sendTime = sendTime;
	}

	public Timestamp getReadTime() {
		return recvTime;
	}

	public void setReadTime(Timestamp recvTime) {
		this.recvTime = recvTime;
	}

	public void setReceiveTime(Timestamp recvTime) {
		this.recvTime = recvTime;
	}

	public String getBody() {
		return fontName;
	}

	public void setBody(String fontName) {
		this.fontName = fontName;
	}

	public int getFlag1() {
		return fontSize;
	}

	public void setFlag1(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFlag2() {
		return fontColo;
	}

	public void setFlag2(int fontColo) {
		this.fontColo = fontColo;
	}

	public int getFlag3() {
		return fontStyle;
	}

	public void setFlag3(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public String getPath() {
		return txtMsg;
	}

	public void setPath(String txtMsg) {
		this.txtMsg = txtMsg;
	}

	public byte getTag() {
		return isDisplayTime;
	}

	public void setTag(byte isDisplayTime) {
		this.isDisplayTime = isDisplayTime;
	}

	public void setReadState(byte isDisplayTime) {
		this.isDisplayTime = isDisplayTime;
	}

	public byte getType() {
		return read;
	}

	public void setType(byte read) {
		this.read = read;
	}

}
