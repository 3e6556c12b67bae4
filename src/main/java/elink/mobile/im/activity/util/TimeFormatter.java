/*
 * Chat time helpers: a label shows when a message is at least 180000 ms after the previous one,
 * and formatting goes to DateUtil.
 */
package elink.mobile.im.activity.util;

import elink.mobile.im.util.DateUtil;

/**
 * 消息时间显示
 */
public class TimeFormatter {

	/**
	 * 与上一条消息相隔三分钟及以上时显示时间
	 */
	public static boolean shouldShowTime(long msgMs, long lastMs) {
		return msgMs - lastMs >= 3 * 60 * 1000;
	}

	/**
	 * 列表中的时间：今天显示时分，其余显示昨天/星期/月日
	 */
	public static String format(long timestamp) {
		return DateUtil.formatChatTime(timestamp, false);
	}
}
