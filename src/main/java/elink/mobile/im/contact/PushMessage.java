package elink.mobile.im.contact;

import java.sql.Timestamp;

/**
 * 最近单聊联系人（recentContacts 表）
 */
public class PushMessage {

	// 联系人ID
	private String employeeId;
	// 最后消息ID
	private String messageID;
	// 最后时间
	private Timestamp lastTime;
	// 姓名
	private String employeeName;
	// 性别
	private int gender;
	// 头像路径
	private String picSavePath;
	// 最后消息内容
	private String txtMsg;
	// 未读数
	private int unreadCount;

	public String getTitle() {
		return employeeId;
	}

	public String getUserId() {
		return employeeId;
	}

	public void setTitle(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getSender() {
		return messageID;
	}

	public void setSender(String messageID) {
		this.messageID = messageID;
	}

	public Timestamp getSendTime() {
		return lastTime;
	}

	public Timestamp getTime() {
		return lastTime;
	}

	public void setSendTime(Timestamp lastTime) {
		this.lastTime = lastTime;
	}

	public String getName() {
		return employeeName;
	}

	public void setBody(String employeeName) {
		this.employeeName = employeeName;
	}

	public void setPriority(int gender) {
		this.gender = gender;
	}

	public void setAction(String picSavePath) {
		this.picSavePath = picSavePath;
	}

	public String getLastMessage() {
		return txtMsg;
	}

	public void setUrl(String txtMsg) {
		this.txtMsg = txtMsg;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

}
