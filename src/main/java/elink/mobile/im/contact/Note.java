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

	public String getTitle() {
		return togetherID;
	}

	public String getGroupId() {
		return togetherID;
	}

	public void setTitle(String togetherID) {
		this.togetherID = togetherID;
	}

	public void setGroupId(String togetherID) {
		this.togetherID = togetherID;
	}

	public String getAuthor() {
		return messageID;
	}

	public void setAuthor(String messageID) {
		this.messageID = messageID;
	}

	public void setMessageId(String messageID) {
		this.messageID = messageID;
	}

	public Timestamp getTime() {
		return lastTime;
	}

	public void setTime(Timestamp lastTime) {
		this.lastTime = lastTime;
	}

	public void setSendTime(Timestamp lastTime) {
		this.lastTime = lastTime;
	}

	public String getName() {
		return gName;
	}

	public void setContent(String gName) {
		this.gName = gName;
	}

	public void setGroupName(String gName) {
		this.gName = gName;
	}

	public String getLastMessage() {
		return txtMsg;
	}

	public void setRemark(String txtMsg) {
		this.txtMsg = txtMsg;
	}

}
