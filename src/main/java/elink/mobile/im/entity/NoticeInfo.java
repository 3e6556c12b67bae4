/*
 * Describes one row of the message center list. It holds the chat target and its chat type,
 * display name, last message text, unread count and time text. It also keeps two avatar sources,
 * an int resource id and a String URL, and does not choose between them.
 */
package elink.mobile.im.entity;

/**
 * 消息中心列表项
 */
public class NoticeInfo {

	// 0 单聊，1 群聊 …
	private int chatType;
	private String targetId;
	private String name;
	private String lastMessage;
	private int unreadCount;
	private String time;
	private int avatarResource;
	private String avatarUrl;
	private int gender;

	/**
	 * Per the field note, 0 is a single chat and 1 a group chat; other values are not checked.
	 */
	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	/**
	 * Any int is accepted, so nothing here prevents a negative count.
	 */
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Time is kept as display text rather than a number.
	 */
	public void setTime(String time) {
		this.time = time;
	}

	public int getAvatarResource() {
		return avatarResource;
	}

	public void setAvatarResource(int avatarResource) {
		this.avatarResource = avatarResource;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public int getGender() {
		return gender;
	}

}
