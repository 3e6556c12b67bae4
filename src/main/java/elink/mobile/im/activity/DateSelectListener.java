/*
 * Reacts to taps on the date activity's calendar by fetching the stored calendar events that fall
 * within one day of the tapped time, then opening a screen that depends on how many come back. Two
 * or more events open the event list, exactly one opens the single-event view, and none opens the
 * add-event screen with the tapped date prefilled.
 */
package elink.mobile.im.activity;

import android.content.Intent;
import android.view.View;

import elink.mobile.im.activity.calendar.CalendarListener;

import java.util.Date;
import java.util.List;

class DateSelectListener extends CalendarListener {
    final DateActivity dateActivity;

    DateSelectListener(DateActivity activity) {
        dateActivity = activity;
    }

    @Override
    public void onViewCreated() {
        if (dateActivity.calendarFragment.getCalendarView() != null) {
        }

    }

    @Override
    public void onSelectDate(Date date, View view) {

        long startDate = date.getTime();
        // The range ends 86,400,000 ms (24 hours) after the tapped time, so a tap whose time is
        // midnight covers that whole day; the list and single-event screens receive both bounds as
        // extras.
        long endDate = 86400000 + startDate;
        List e = dateActivity.appManager.getCalendarEventsBetween(startDate, endDate);
        if (e != null && e.size() > 1) {
//            两个以上事务
            Intent intent = new Intent(dateActivity, EventListActivity.class);
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);
            dateActivity.startActivity(intent);
        } else if (e != null && e.size() == 1) {
//            一个事务
            Intent intent = new Intent(dateActivity, ShowEventActivity.class);
            intent.putExtra("startDate", startDate);
            intent.putExtra("endDate", endDate);
            dateActivity.startActivity(intent);
        } else {
//            无事务
            Intent intent = new Intent(dateActivity, AddEventActivity.class).putExtra("autoTime", true);
            intent.putExtra("time", DateActivity.dateFormat.format(date));
            dateActivity.startActivity(intent);
        }
    }

    @Override
    public void onChangeMonth(int month, int year) {
        String str = "month: " + month + " year: " + year;
    }

    @Override
    public void onLongClickDate(Date date, View view) {
    }
}
