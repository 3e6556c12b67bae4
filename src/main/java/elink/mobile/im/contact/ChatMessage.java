/*
 * Mutable chat-message bean built three ways: from a received Protocol0x0848 body, from a
 * Protocol0x0854 receipt plus a local id, or from local values. The protocol constructors turn
 * times given in seconds into millisecond Timestamps and set recvTime from the local clock; the
 * local constructor uses one millisecond time for both. Fields a constructor doesn't set keep
 * their defaults.
 */
package elink.mobile.im.contact;

import elink.mobile.im.protocol.response.Protocol0x0848;
import elink.mobile.im.protocol.response.Protocol0x0854;

import java.sql.Timestamp;

/**
 * 单聊消息记录（ChatHisMsg 表、SelfChatHisMsg 表）
 */
public class ChatMessage {

	// 消息ID
	private String msgID;
	// 消息类型
	private int msgType;
	// 发送者
	private String sender;
	// 接收者
	private String receiver;
	// 来源类型
	private int sourceType;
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
	private boolean read;
	// 签收标记
	private byte signinFlag;
	// 是否已签收
	private byte isSignin;
	/**
	 * chatType and priority have setters only; nothing in this class reads them.
	 */
	private byte chatType;
	private byte priority;

	/**
	 * Leaves every field at null, 0 or false, to be filled through setters.
	 */
	public ChatMessage() {

	}

	/**
	 * 收到的单聊消息
	 */
	public ChatMessage(Protocol0x0848 body) {
		// UUID and id values are kept as their toString text; msgType, receiver, sourceType and
		// fontStyle stay at their defaults here.
		this.msgID = body.getUuid().toString();
		this.sender = body.getId().toString();
		// 协议中的时间以秒为单位
		this.sendTime = new Timestamp(body.getTimeout() * 1000L);
		// recvTime is the local clock at construction, not a value carried by the message.
		this.recvTime = new Timestamp(System.currentTimeMillis());
		this.fontName = body.getTitle();
		this.fontSize = body.getLimit();
		this.fontColo = body.getOffset();
		this.txtMsg = body.getDescription();
		// 扩展项 0 为 1 时消息需要签收
		if (Byte.valueOf((byte) 1).equals(body.getMap().get(Byte.valueOf((byte) 0)))) {
			// The Byte.equals test gives false when extension key 0 is absent or holds anything
			// but a Byte 1, such as an Integer; then signinFlag stays 0.
			this.signinFlag = 1;
		}
	}

	/**
	 * 收到的签收回执，localId 为本地生成的消息ID
	 */
	public ChatMessage(Protocol0x0854 body, String localId) {
		// msgID comes from localId rather than the body; font fields and signinFlag keep their
		// defaults.
		this.msgID = localId;
		this.sender = body.getMsgId().toString();
		// Multiplying by 1000L keeps the arithmetic in long: 3,000,000 s becomes 3,000,000,000 ms,
		// past the int maximum.
		this.sendTime = new Timestamp(body.getTimestamp() * 1000L);
		this.recvTime = new Timestamp(System.currentTimeMillis());
		this.txtMsg = body.getContent();
	}

	/**
	 * 本地生成的消息（如抖动窗口）
	 * @param sender 发送者ID
	 * @param msgID 消息ID
	 * @param msgType 消息类型
	 * @param txtMsg 消息内容
	 * @param time 发送时间（毫秒）
	 */
	public ChatMessage(String sender, String msgID, String msgType, String txtMsg, long time) {
		this.sender = sender;
		this.msgID = msgID;
		// Throws NumberFormatException unless the text is a decimal int: "3" gives 3, while "a" or
		// null fails.
		this.msgType = Integer.parseInt(msgType);
		this.txtMsg = txtMsg;
		// time is already in milliseconds, so unlike the protocol constructors nothing is
		// multiplied, and both times share it.
		this.sendTime = new Timestamp(time);
		this.recvTime = new Timestamp(time);
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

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

	public byte getIsDisplayTime() {
		return isDisplayTime;
	}

	public void setIsDisplayTime(byte isDisplayTime) {
		this.isDisplayTime = isDisplayTime;
	}

	public boolean getRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public byte getSigninFlag() {
		return signinFlag;
	}

	public void setSigninFlag(byte signinFlag) {
		this.signinFlag = signinFlag;
	}

	public byte getIsSignin() {
		return isSignin;
	}

	public void setIsSignin(byte isSignin) {
		this.isSignin = isSignin;
	}

	public void setChatType(byte chatType) {
		this.chatType = chatType;
	}

	public void setPriority(byte priority) {
		this.priority = priority;
	}

}
