/*
 * Holds one file transfer: file and message IDs, transfer type, online or offline flag, sender and
 * receiver, file name, size, save path, completion time, status, and whether it belongs to a
 * one-to-one or a group chat. Every field has a getter and setter with no checks. The boxed fields
 * read null until they are set.
 */
package elink.mobile.im.contact;

import java.sql.Timestamp;

/**
 * 文件传输记录（FileTransfHistory 表）
 */
public class UserProfile {

	// 文件ID
	private String fileID;
	// 消息ID
	private String messageID;
	// 传输类型
	private Integer transType;
	// 在线/离线
	private Integer onLineType;
	// 发送者
	private String senderUUID;
	// 接收者
	private String receiverUUID;
	// 文件名
	private String fileName;
	// 文件大小
	private Double fileSize;
	// 保存路径
	private String savePathName;
	// 完成时间
	private Timestamp completeTime;
	// 状态
	private Integer status;
	// 0 单聊，1 群聊
	private short messageType;

	public String getFileID() {
		return fileID;
	}

	public void setFileID(String fileID) {
		this.fileID = fileID;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public Integer getTransType() {
		return transType;
	}

	public void setTransType(Integer transType) {
		this.transType = transType;
	}

	public Integer getOnLineType() {
		return onLineType;
	}

	public void setOnLineType(Integer onLineType) {
		this.onLineType = onLineType;
	}

	public String getSenderUUID() {
		return senderUUID;
	}

	public void setSenderUUID(String senderUUID) {
		this.senderUUID = senderUUID;
	}

	public String getReceiverUUID() {
		return receiverUUID;
	}

	public void setReceiverUUID(String receiverUUID) {
		this.receiverUUID = receiverUUID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * fileSize is a boxed Double, so this returns null until it is set, and unboxing that null, as
	 * in a double assignment, throws NullPointerException.
	 */
	public Double getFileSize() {
		return fileSize;
	}

	public void setFileSize(Double fileSize) {
		this.fileSize = fileSize;
	}

	public String getSavePathName() {
		return savePathName;
	}

	public void setSavePathName(String savePathName) {
		this.savePathName = savePathName;
	}

	public Timestamp getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(Timestamp completeTime) {
		this.completeTime = completeTime;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * messageType is a primitive short, so an unset record reads 0, which the field comment treats
	 * as a one-to-one chat.
	 */
	public short getMessageType() {
		return messageType;
	}

	public void setMessageType(short messageType) {
		this.messageType = messageType;
	}

}
