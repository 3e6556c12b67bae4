/*
 * Names a time span by label with start and end as longs; nothing requires start to be at or
 * before end.
 */
package elink.mobile.im.entity;

/**
 * 带名称的时间段
 */
public class TimeRange {

	private String label;
	private long start;
	private long end;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

}
