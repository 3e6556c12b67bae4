/*
 * Formats and classifies millisecond timestamps and yyyy-MM-dd strings for display, using the
 * default time zone. Each call builds its own SimpleDateFormat or Calendar. formatChatTime picks a
 * chat label by testing isToday, isYesterday and isWithinLastWeek in that order, and uses
 * getChineseWeekday for days within the last week. The three range checks each rebuild their day
 * boundaries from the current clock. parseDate feeds the weekday helpers that take date strings.
 */
package elink.mobile.im.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String formatDateTime(long timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // DateFormat.format accepts a Number, so the long is treated as epoch milliseconds.
        return format.format(timeStamp);
    }
    /**
     * 获取当前系统时间
     */
    public static String getCurrentDateTime() {
        Date date = new Date();
        SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        return formate.format(date);
    }

    /**
     * 把指定格式的字符串解析为日期
     */
    public static Date parseDate(String dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Parsing starts at index 0. It returns null instead of throwing when the text does not
        // match, and it ignores any text after the date.
        return formatter.parse(dateString, new ParsePosition(0));
    }

    /**
     * 获取指定时间的星期
     */
    public static String getChineseWeekday(long msg) {
        String weekday = null;
        Calendar calendar = Calendar.getInstance();
        try {
            // DAY_OF_WEEK is read in the default time zone, so the same instant can map to
            // different days on devices in different zones.
            calendar.setTimeInMillis(msg);
            // 判断是否为周日
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                weekday = "星期天";
            // 判断是否为周一
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
                weekday = "星期一";
            // 判断是否为周二
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
                weekday = "星期二";
            // 判断是否为周三
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
                weekday = "星期三";
            // 判断是否为周四
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
                weekday = "星期四";
            // 判断是否为周五
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
                weekday = "星期五";
            // 判断是否为周六
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                weekday = "星期六";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weekday;
    }
    public static String getWeekdayName(String date) {
        Date date1 = DateUtil.parseDate(date);
        Calendar cal = Calendar.getInstance(); //获取系统当前时间
        cal.setTime(date1); //将获得的时间传入
        // The pattern EEEE yields the full weekday name in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        return sdf.format(cal.getTime());
    }
    public static String getEnglishWeekday(String date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(DateUtil.parseDate(date));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The number is compared as text and
        // returned as-is if no branch matches.
        String weekdays = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(weekdays)) {
            return "sun";
        } else if ("2".equals(weekdays)) {
            return "Monday";
        } else if ("3".equals(weekdays)) {
            return "Tuesday";
        } else if ("4".equals(weekdays)) {
            return "Wednesday";
        } else if ("5".equals(weekdays)) {
            return "Thursday";
        } else if ("6".equals(weekdays)) {
            return "Friday";
        } else if ("7".equals(weekdays)) {
            return "Saturday";
        }
        return weekdays;
    }

    /**
     * 聊天时间显示逻辑
     */
    public static String formatChatTime(long timestamp, boolean isDetail) {
        SimpleDateFormat sdf = null;
        // Order matters here because the last-week range also covers today and yesterday, so the
        // narrower checks must run first. Example: a message from three days ago fails the first
        // two checks, and with isDetail it shows the weekday plus HH:mm.
        if(isToday(timestamp)) { // today
            sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        } else if(isYesterday(timestamp)) { // yesterday
            if(isDetail)
                sdf = new SimpleDateFormat("昨天 HH:mm", Locale.CHINA);
            else
                return "昨天";
        } else if(isWithinLastWeek(timestamp)) { // in the last week
            if(isDetail)
                sdf = new SimpleDateFormat(getChineseWeekday(timestamp) + " HH:mm", Locale.CHINA);
            else
                return getChineseWeekday(timestamp);
        } else {
            // Anything older than the last seven calendar days, or later than the end of today,
            // gets month-day and time without the year.
            sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        }
        return sdf.format(timestamp);
    }

    private static boolean isToday(long timestamp) {
        Calendar cal = Calendar.getInstance();

        //今天的开始时间和结束时间
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long todayStart = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        long todayEnd = cal.getTimeInMillis();

        // Both bounds are exclusive, so exactly 00:00:00.000 and 23:59:59.999 fall outside today.
        return timestamp > todayStart && timestamp < todayEnd;
    }

    private static boolean isYesterday(long timestamp) {
        Calendar cal = Calendar.getInstance();

        //昨天的开始时间和结束时间
        cal.add(Calendar.DAY_OF_YEAR, -1);
        // Stepping back one day first lets Calendar roll over month and year boundaries before the
        // time fields are zeroed.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long yesterdayStart = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        long yesterdayEnd = cal.getTimeInMillis();

        return timestamp > yesterdayStart && timestamp < yesterdayEnd;
    }

    private static boolean isWithinLastWeek(long timestamp) {
        Calendar cal = Calendar.getInstance();

        //今天的结束时间
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        long thisWeekEnd = cal.getTimeInMillis();

        //六天前的开始时间
        cal.add(Calendar.DAY_OF_YEAR, -6);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long lastWeekStart = cal.getTimeInMillis();

        // The window spans seven calendar days. For a Wednesday it runs from the previous Thursday
        // at 00:00 to tonight at 23:59:59.999.
        return timestamp > lastWeekStart && timestamp < thisWeekEnd;
    }
}
