/*
 * Copies the date chosen in a DatePickerDialog into a Calendar shared with the add-event screen.
 */
package elink.mobile.im.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

// 事件日期选择后监听器，更新 Calendar 的年月日
class AddEventDateSetListener implements DatePickerDialog.OnDateSetListener{

    final AddEventActivity activity;
    final Calendar calendar;

    AddEventDateSetListener(AddEventActivity activity, Calendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months are zero-based like Calendar's, so no adjustment is needed, and the
        // time fields stay as they were.
        calendar.set(year, month, day);
    }
}
