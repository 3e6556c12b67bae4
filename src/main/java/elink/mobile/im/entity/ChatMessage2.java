/*
 * Builds a chat message from either of two protocol packets, or empty, and then holds its text,
 * timing and transfer state. Every content assignment goes through setContent, which strips the
 * audit markers. It also registers each image tag in receipts with value 0 and each offline file
 * in attachments as a ProgressInfo at progress 0. getDeliveryState later reads receipts and the
 * flagged field to report 0 or 1, so receipt values updated elsewhere decide whether a message
 * counts as delivered.
 */
package elink.mobile.im.entity;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.protocol.request.Protocol0x0815;
import elink.mobile.im.protocol.response.Protocol0x0816;
import elink.mobile.im.util.MessageUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 消息模型对象，可以封装为聊天界面中的每条消息
 *
 */
public class ChatMessage2{

	/**
	 * The 0x0816 constructor puts the current user's session here when that user sent the message,
	 * and the 0x0815 constructor always does.
	 */
	private Conversation peer;
	/**
	 * Set to the current user's session only for a 0x0816 message whose owner is someone else.
	 */
	private Conversation group;

	// 文本消息，已解析过的最终传递给聊天界面的字符串
	private String plainText;
	// 原始消息文本（已过滤审核标记）
	private String content;
	// 发件人
	private String sender;
	// 创建消息的时间
	private long createTime;
	// 接收消息的时间
	private long receiveTime;
	// 消息的阅读时间
	private long readTime;
	// 为 true 时消息视为已送达
	private boolean flagged;
	// 消息收发方向
	private int direction;
	// 发送状态
	private int sendStatus;
	// 消息所属的本地客户端用户
	private String owner;

	private String sessionId;

	private String messageId;    // 本地唯一消息ID

	private String receiverId;

	// 已下载文件的本地绝对路径
	private String filePath;

	/**
	 * 消息中包含的图片引用及其接收状态（0 或 999 表示尚未完成）。
	 */
	private Map receipts = new HashMap();

	/**
	 * 缓存当前正在执行上传或下载的文件传送状态信息。
	 */
	private Map attachments = new HashMap();

	public ChatMessage2() {

	}

	/**
	 * When cmd is null the object keeps default fields and empty receipts and attachments, because
	 * field initializers run before this body. The remark is filtered here and again inside
	 * setContent. receiverId comes from the packet's session id, while sessionId is the argument,
	 * and both times are set to the current clock.
	 */
	public ChatMessage2(String messageId, Protocol0x0815 cmd, String sessionId) {
		if(cmd == null) {
			return;
		}
		String content = cmd.getRemark();
		if(content != null) {
			// 过滤 filter(TDialogueaudit){88690496}内容
			content = content.replaceAll("filter\\(TDialogueaudit\\)\\{[0-9]+\\}", "");
			// 过滤filter(TPlugFilterWord){}内容
			content = content.replaceAll("filter\\(TPlugFilterWord\\)\\{\\}", "");
		}

		this.setMessageId(messageId);
		this.setReceiverId(cmd.getSessionId().toString());
		this.setSessionId(sessionId);
		this.setContent(content);
		this.setDirection(0);
		this.setCreateTime(System.currentTimeMillis());
		this.setReceiveTime(System.currentTimeMillis());
		this.setOwner(BaseApplication.getUserSession().getEmployeeId().toString());
		this.setPeer(BaseApplication.getUserSession());
	}

	public ChatMessage2(Protocol0x0816 cmd) {
		if(cmd == null) {
			return;
		}

		// A fresh random UUID is the local id, so two messages built from the same packet get
		// different ids.
		setMessageId(UUID.randomUUID().toString());
		this.setReceiverId(cmd.getId().toString());

		String content = cmd.getDescription();
		if(content != null) {
			// 过滤 filter(TDialogueaudit){88690496}内容
			content = content.replaceAll("filter\\(TDialogueaudit\\)\\{[0-9]+\\}", "");
			// 过滤filter(TPlugFilterWord){}内容
			content = content.replaceAll("filter\\(TPlugFilterWord\\)\\{\\}", "");
		}

		this.setContent(content);

		// 根据 content 解析出纯文本
		String plainTxt = MessageUtil.getMessageType(content, null);
		this.setPlainText(plainTxt);

		// Owner and current employee id are compared as strings: equal gives direction 0 and fills
		// peer, otherwise direction 1 and fills group.
		if(cmd.getOwnerId().toString().equals(BaseApplication.getUserSession().getEmployeeId().toString())) {
			// 发送者为当前用户：方向 0，当前用户作为 peer
			this.setDirection(0);
			this.setPeer(BaseApplication.getUserSession());
		}
		else {
			// 发送者为其他用户：方向 1，当前用户作为 group
			this.setDirection(1);
			this.setGroup(BaseApplication.getUserSession());
		}

		// 协议中的时间以秒为单位
		this.setCreateTime(cmd.getTimeout()*1000L);
		this.setReceiveTime(cmd.getTimeout()*1000L);
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public Map getReceipts() {
		return receipts;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * 消息本地唯一标识ID
	 */
	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getPlainText() {
		return plainText;
	}

	public void setPlainText(String plainText) {
		this.plainText = plainText;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		if(content != null) {
			// 过滤 filter(TDialogueaudit){88690496}内容
			content = content.replaceAll("filter\\(TDialogueaudit\\)\\{[0-9]+\\}", "");
			// 过滤filter(TPlugFilterWord){}内容
			content = content.replaceAll("filter\\(TPlugFilterWord\\)\\{\\}", "");

			// Each call adds to receipts and attachments without clearing them, and a URL or file
			// key already present is reset to 0.
			List<String> imageUrls = MessageUtil.extractImageTags(content);
			for(String imgUrl : imageUrls) {
				receipts.put(imgUrl, 0);
			}
			List<Map> files = MessageUtil.parseOfflineFiles(content);
			for(Map file : files) {
				// Every key of a parsed file map becomes its own ProgressInfo, keyed by that key
				// and labelled with its value.
				for(String key : (Set<String>) file.keySet()) {
					String fileName = (String) file.get(key);
					ProgressInfo pi = new ProgressInfo();
					pi.setTag(key);
					pi.setLabel(fileName);
					pi.setProgress(0);
					attachments.put(key, pi);
				}
			}
		}
		this.content = content;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public long getReadTime() {
		return readTime;
	}

	/**
	 * flagged wins and gives 1. Otherwise the result is 0 as soon as any receipt is 0 or 999, and
	 * 1 when receipts is empty or every value is something else. Example: {a=100, b=999} gives 0
	 * and {a=100} gives 1.
	 */
	public int getDeliveryState() {
		if(flagged){
			return 1;
		}
		else if(!receipts.isEmpty()){
			Iterator keys = receipts.keySet().iterator();
			while(keys.hasNext()){
				String k = (String)keys.next();
				if((Integer)receipts.get(k) == 0){
					return 0;
				}
				if((Integer)receipts.get(k) == 999){
					return 0;
				}
			}
			return 1;
		}

		return 1;
	}

	/**
	 * Reports the receipt-based state; the value given to setSendStatus does not enter into it.
	 */
	public int getStatus() {
		return getDeliveryState();
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public Conversation getPeer() {
		return peer;
	}

	public void setPeer(Conversation peer) {
		this.peer = peer;
	}

	public void setGroup(Conversation group) {
		this.group = group;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Map getAttachments() {
		return attachments;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

}
