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

	public String getNickname() {
		return fileID;
	}

	public String getId() {
		return fileID;
	}

	public void setNickname(String fileID) {
		this.fileID = fileID;
	}

	public void setId(String fileID) {
		this.fileID = fileID;
	}

	public String getAccount() {
		return messageID;
	}

	public void setAccount(String messageID) {
		this.messageID = messageID;
	}

	public void setMsgId(String messageID) {
		this.messageID = messageID;
	}

	public Integer getAge() {
		return transType;
	}

	public void setAge(Integer transType) {
		this.transType = transType;
	}

	public void setCategory(Integer transType) {
		this.transType = transType;
	}

	public Integer getHeight() {
		return onLineType;
	}

	public void setHeight(Integer onLineType) {
		this.onLineType = onLineType;
	}

	public void setReadState(Integer onLineType) {
		this.onLineType = onLineType;
	}

	public String getCity() {
		return senderUUID;
	}

	public void setCity(String senderUUID) {
		this.senderUUID = senderUUID;
	}

	public void setSenderId(String senderUUID) {
		this.senderUUID = senderUUID;
	}

	public String getProvince() {
		return receiverUUID;
	}

	public void setProvince(String receiverUUID) {
		this.receiverUUID = receiverUUID;
	}

	public void setChatId(String receiverUUID) {
		this.receiverUUID = receiverUUID;
	}

	public String getSignature() {
		return fileName;
	}

	public void setSignature(String fileName) {
		this.fileName = fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Double getWeight() {
		return fileSize;
	}

	public void setWeight(Double fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileSize(Double fileSize) {
		this.fileSize = fileSize;
	}

	public String getEmail() {
		return savePathName;
	}

	public void setEmail(String savePathName) {
		this.savePathName = savePathName;
	}

	public void setFilePath(String savePathName) {
		this.savePathName = savePathName;
	}

	public Timestamp getBirthday() {
		return completeTime;
	}

	public void setBirthday(Timestamp completeTime) {
		this.completeTime = completeTime;
	}

	public void setTime(Timestamp completeTime) {
		this.completeTime = completeTime;
	}

	public Integer getGender() {
		return status;
	}

	public void setGender(Integer status) {
		this.status = status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public short getRank() {
		return messageType;
	}

	public void setRank(short messageType) {
		this.messageType = messageType;
	}

	public void setDirection(short messageType) {
		this.messageType = messageType;
	}

}
