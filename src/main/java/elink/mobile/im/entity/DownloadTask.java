/*
 * Carries one schedule row from the calendarEvents table: id, title, start, end and remind times,
 * content, type and tag. Values go in through setters and come back unchanged through getters. No
 * field is checked or derived from another.
 */
package elink.mobile.im.entity;

/**
 * 日程（calendarEvents 表）
 */
public class DownloadTask {

	// 日程ID
	private String eventId;
	// 标题
	private String title;
	// 开始时间（毫秒）
	private long startDate;
	// 结束时间
	private long endDate;
	// 提醒时间
	private long remind;
	// 内容
	private String content;
	// 类型
	private String type;
	// 标签
	private String tag;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getStartDate() {
		return startDate;
	}

	/**
	 * Milliseconds, per the field note; any long is accepted, with no check against endDate.
	 */
	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	/**
	 * Remind is a plain long; nothing here ties it to startDate or endDate.
	 */
	public long getRemind() {
		return remind;
	}

	public void setRemind(long remind) {
		this.remind = remind;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
