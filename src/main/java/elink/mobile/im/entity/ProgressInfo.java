/*
 * Tracks the transfer of one attachment: an md5 tag, file name, a status code, bytes done, total
 * bytes and a finished flag.
 */
package elink.mobile.im.entity;

/**
 * 附件的传输进度
 */
public class ProgressInfo {

	// md5
	private String tag;
	// 文件名
	private String label;
	// 状态 0/1/999
	private int progress;
	// 已传输字节
	private long done;
	// 总字节
	private long total;
	private boolean finished;

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * A status code (0, 1 or 999 per the field note), not a percentage.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getDone() {
		return done;
	}

	/**
	 * done and total are longs, so byte counts beyond 2 GB fit; nothing here keeps done at or
	 * below total.
	 */
	public void setDone(long done) {
		this.done = done;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Set on its own; it is not derived from done and total.
	 */
	public void setFinished(boolean finished) {
		this.finished = finished;
	}

}
