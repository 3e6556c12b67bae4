/*
 * Holds one app push message row from the appPushMsg table: ids, title, content, push time, unread
 * flag and app name. It implements Serializable, so a whole record can be written to and read from
 * a byte stream.
 */
package elink.mobile.im.entity;

import java.io.Serializable;

/**
 * 应用推送消息（appPushMsg 表）
 */
public class FileRecord implements Serializable {

	/**
	 * Kept at 1L; changing it makes instances serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	// 消息ID
	private String msgId;
	// 应用ID
	private String appId;
	// 标题
	private String title;
	// 内容
	private String content;
	// 推送时间（毫秒）
	private long pushtime;
	// 未读标记
	private int isUnread;
	// 应用名称
	private String appName;

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getPushtime() {
		return pushtime;
	}

	/**
	 * Push time in milliseconds; any long is accepted.
	 */
	public void setPushtime(long pushtime) {
		this.pushtime = pushtime;
	}

	/**
	 * The unread flag is an int, and no range is enforced.
	 */
	public void setIsUnread(int isUnread) {
		this.isUnread = isUnread;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

}
