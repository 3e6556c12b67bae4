/*
 * Holds one message shown in a one-to-one or self chat, built from an outgoing protocol, an
 * incoming protocol or local values. Each constructor passes the body through setFilteredContent,
 * which strips audit markers and seeds two maps: image references at status 0 and offline files as
 * ProgressInfo at progress 0. getSendState reads the image map, so code that finishes an image
 * must update the map returned by getStatusMap. The session user from BaseApplication fills
 * whichever of sender and receiver the peer does not.
 */
package elink.mobile.im.entity;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.protocol.request.Protocol0x0847;
import elink.mobile.im.protocol.response.Protocol0x0848;
import elink.mobile.im.util.MessageUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 单聊、自聊界面中的一条消息
 */
public class ChatMessage {

	// 消息ID
	private String remoteId;
	// 消息类别（"1" 文本，"3" 图片 …）
	private String content;
	// 已过滤审核标记的消息文本
	private String filteredContent;
	// 收发方向（1 为收到的消息）
	private int chatType;
	// 为 1 时消息视为已送达
	private byte sendStatus;
	// 发送时间（毫秒）
	private long sendTime;
	private long timeMillis;
	private long receiveTime;
	// 发送者
	private Conversation sender;
	// 接收者
	private Conversation receiver;
	// 附件路径
	private String ownerId;
	// 语音/图片本地路径
	private String audioPath;
	private byte messageType;
	private int fileSize;
	private String groupId;
	private boolean selected;
	private boolean showTime;

	/**
	 * 消息中包含的图片引用及其接收状态（md5 → 0/1/999，0 或 999 表示尚未完成）。
	 */
	private Map statusMap = new HashMap();

	/**
	 * 消息中的离线文件及其传送状态（md5 → ProgressInfo）。
	 */
	private Map<String, ProgressInfo> mentions = new HashMap<String, ProgressInfo>();

	public ChatMessage() {

	}

	/**
	 * 发给 peer 的消息，path 为附件的本地路径
	 */
	public ChatMessage(Protocol0x0847 protocol, Conversation peer, String path) {
		// In an outgoing message the protocol's peer ID becomes the message ID, chatType 0 marks
		// it as sent by this user, and receiveTime stays 0.
		this.remoteId = protocol.getPeerId().toString();
		this.setFilteredContent(protocol.getBody());
		this.chatType = 0;
		this.sender = BaseApplication.getUserSession();
		this.receiver = peer;
		this.ownerId = path;
		this.sendTime = System.currentTimeMillis();
		this.timeMillis = this.sendTime;
		this.messageType = signinOf(protocol.getExtras());
	}

	/**
	 * 从 peer 收到的消息
	 */
	public ChatMessage(Protocol0x0848 protocol, Conversation peer) {
		this.remoteId = protocol.getUuid().toString();
		this.setFilteredContent(protocol.getDescription());
		this.chatType = 1;
		this.sender = peer;
		this.receiver = BaseApplication.getUserSession();
		// 协议中的时间以秒为单位
		this.sendTime = protocol.getTimeout() * 1000L;
		// The 1000L factor keeps the product in long arithmetic, so 1,000 seconds becomes
		// 1,000,000 ms; timeMillis copies that value and receiveTime records local arrival.
		this.timeMillis = this.sendTime;
		this.receiveTime = System.currentTimeMillis();
		this.messageType = signinOf(protocol.getMap());
	}

	/**
	 * 本地显示的消息，chatType 为 1 时是 peer 发来的
	 */
	public ChatMessage(Conversation peer, String remoteId, String subject, int chatType) {
		// sendTime, receiveTime and messageType stay 0 here, so callers set them afterwards if
		// they need them.
		this.remoteId = remoteId;
		this.setFilteredContent(subject);
		this.chatType = chatType;
		if (chatType == 1) {
			this.sender = peer;
			this.receiver = BaseApplication.getUserSession();
		} else {
			this.sender = BaseApplication.getUserSession();
			this.receiver = peer;
		}
	}

	// 扩展项 0 为 1 时消息需要签收
	private static byte signinOf(Map extras) {
		// Only a Byte value 1 stored under the Byte key 0 counts; an Integer 1 or an Integer key
		// fails equals and yields 0, and so does a null map.
		if (extras != null && Byte.valueOf((byte) 1).equals(extras.get(Byte.valueOf((byte) 0)))) {
			return 1;
		}
		return 0;
	}

	public static String getVoicePath(long time, String userId) {
		// Builds a name from the user and the time, so user u1 at 42 gives voice_u1_42; the image
		// and thumb helpers differ only in their prefix.
		return "voice_" + userId + "_" + time;
	}

	public static String getImagePath(long time, String userId) {
		return "image_" + userId + "_" + time;
	}

	public static String getThumbPath(long time, String userId) {
		return "thumb_" + userId + "_" + time;
	}

	public String getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFilteredContent() {
		return filteredContent;
	}

	public void setFilteredContent(String filteredContent) {
		// With null input neither map changes and the field is set to null.
		if(filteredContent != null) {
			// 过滤 filter(TDialogueaudit){88690496}内容
			filteredContent = filteredContent.replaceAll("filter\\(TDialogueaudit\\)\\{[0-9]+\\}", "");
			// 过滤filter(TPlugFilterWord){}内容
			filteredContent = filteredContent.replaceAll("filter\\(TPlugFilterWord\\)\\{\\}", "");

			// Image tags are read after the markers are removed, so "hi
			// filter(TDialogueaudit){123}" leaves "hi " to scan. Each URL is put with status 0, so
			// a repeated URL keeps a single entry and a second call resets it to 0.
			List<String> imageUrls = MessageUtil.extractImageTags(filteredContent);
			for(String imgUrl : imageUrls) {
				statusMap.put(imgUrl, 0);
			}
			// Each key of each returned file map becomes a ProgressInfo at progress 0, labelled
			// with the map value cast to String; a later file with the same key replaces the
			// earlier one.
			List<Map> files = MessageUtil.parseOfflineFiles(filteredContent);
			if(files != null) {
				for(Map file : files) {
					for(String key : (Set<String>) file.keySet()) {
						ProgressInfo pi = new ProgressInfo();
						pi.setTag(key);
						pi.setLabel((String) file.get(key));
						pi.setProgress(0);
						mentions.put(key, pi);
					}
				}
			}
		}
		this.filteredContent = filteredContent;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	/**
	 * 发送状态：已送达，或者所有图片都已完成时为 1，否则为 0
	 */
	public int getSendState() {
		// Delivery takes precedence: when sendStatus is 1 the image map is not checked.
		if(sendStatus == 1){
			return 1;
		}
		Iterator keys = statusMap.keySet().iterator();
		while(keys.hasNext()){
			Object v = statusMap.get(keys.next());
			// With {a:1, b:999} this returns 0 at b, and an empty map, as for plain text, returns
			// 1.
			if(Integer.valueOf(0).equals(v) || Integer.valueOf(999).equals(v)){
				return 0;
			}
		}
		return 1;
	}

	public byte getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(byte sendStatus) {
		this.sendStatus = sendStatus;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public Conversation getSender() {
		return sender;
	}

	public void setSender(Conversation sender) {
		this.sender = sender;
	}

	public Conversation getReceiver() {
		return receiver;
	}

	public void setReceiver(Conversation receiver) {
		this.receiver = receiver;
	}

	public Map<String, ProgressInfo> getMentions() {
		return mentions;
	}

	/**
	 * Returns the live map, so updates made through it change what getSendState reports.
	 */
	public Map getStatusMap() {
		return statusMap;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public byte getMessageType() {
		return messageType;
	}

	public void setMessageType(byte messageType) {
		this.messageType = messageType;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}

}
