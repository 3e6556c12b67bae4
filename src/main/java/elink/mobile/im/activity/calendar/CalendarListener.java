/*
 * Callback contract for the calendar: subclasses must handle a date tap, while long click, month
 * change and view creation default to no-ops.
 */
package elink.mobile.im.activity.calendar;

import android.view.View;

import java.util.Date;

/**
 * CaldroidFragment 的回调：点选日期必须处理，其余可选。
 */
public abstract class CalendarListener {

	public abstract void onSelectDate(Date date, View view);

	public void onLongClickDate(Date date, View view) {
	}

	/**
	 * @param month 1-12
	 */
	public void onChangeMonth(int month, int year) {
	}

	/**
	 * 日历视图建好之后调用，此时 getCalendarView 不为 null。
	 */
	public void onViewCreated() {
	}
}
