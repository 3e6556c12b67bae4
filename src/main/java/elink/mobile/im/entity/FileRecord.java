package elink.mobile.im.entity;

import java.io.Serializable;

/**
 * 应用推送消息（appPushMsg 表）
 */
public class FileRecord implements Serializable {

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

	public void setTitle(String msgId) {
		this.msgId = msgId;
	}

	public String getUrl() {
		return appId;
	}

	public void setUrl(String appId) {
		this.appId = appId;
	}

	public String getPath() {
		return title;
	}

	public void setPath(String title) {
		this.title = title;
	}

	public String getThumb() {
		return content;
	}

	public void setThumb(String content) {
		this.content = content;
	}

	public long getSize() {
		return pushtime;
	}

	public void setSize(long pushtime) {
		this.pushtime = pushtime;
	}

	public void setFileType(int isUnread) {
		this.isUnread = isUnread;
	}

	public void setName(String appName) {
		this.appName = appName;
	}

	public String getName() {
		return appName;
	}

}
