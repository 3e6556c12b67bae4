/*
 * Holds one recent group chat entry: the group ID, the ID of its last message, the last activity
 * time, the group name and the last message text. Each field is read and written through a plain
 * getter and setter, and a fresh object returns null from every getter.
 */
package elink.mobile.im.contact;

import java.sql.Timestamp;

/**
 * 最近群聊（recentTogether 表）
 */
public class Note {

	// 群组ID
	private String togetherID;
	// 最后消息ID
	private String messageID;
	// 最后时间
	private Timestamp lastTime;
	// 群组名称
	private String gName;
	// 最后消息内容
	private String txtMsg;

	public String getTogetherID() {
		return togetherID;
	}

	public void setTogetherID(String togetherID) {
		this.togetherID = togetherID;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public Timestamp getLastTime() {
		return lastTime;
	}

	public void setLastTime(Timestamp lastTime) {
		this.lastTime = lastTime;
	}

	public String getGName() {
		return gName;
	}

	public void setGName(String gName) {
		this.gName = gName;
	}

	public String getTxtMsg() {
		return txtMsg;
	}

	public void setTxtMsg(String txtMsg) {
		this.txtMsg = txtMsg;
	}

}
