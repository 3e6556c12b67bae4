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

	public String getUrl() {
		return eventId;
	}

	public void setUrl(String eventId) {
		this.eventId = eventId;
	}

	public String getId() {
		return title;
	}

	public void setId(String title) {
		this.title = title;
	}

	public long getDownloaded() {
		return startDate;
	}

	public void setDownloaded(long startDate) {
		this.startDate = startDate;
	}

	public long getTotal() {
		return endDate;
	}

	public void setTotal(long endDate) {
		this.endDate = endDate;
	}

	public long getFinishedTime() {
		return remind;
	}

	public void setFinishedTime(long remind) {
		this.remind = remind;
	}

	public String getName() {
		return content;
	}

	public void setName(String content) {
		this.content = content;
	}

	public String getPath() {
		return type;
	}

	public void setPath(String type) {
		this.type = type;
	}

	public String getThumb() {
		return tag;
	}

	public void setThumb(String tag) {
		this.tag = tag;
	}

}
