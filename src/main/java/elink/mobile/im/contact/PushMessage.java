/*
 * Holds one recent one-to-one contact: contact ID, last message ID and time, name, gender, avatar
 * path, last message text and unread count. Gender and avatar path have setters only.
 */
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

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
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

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setPicSavePath(String picSavePath) {
		this.picSavePath = picSavePath;
	}

	public String getTxtMsg() {
		return txtMsg;
	}

	public void setTxtMsg(String txtMsg) {
		this.txtMsg = txtMsg;
	}

	/**
	 * unreadCount has no setter in this class, so on a new object this returns the default 0.
	 */
	public int getUnreadCount() {
		return unreadCount;
	}

}
