/*
 * Writes a picked time into the shared calendar and shows the result in the time view with
 * AddEventActivity's date format.
 */
package elink.mobile.im.activity;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final AddEventActivity activity;
    final Calendar calendar;
    final View timeView;

    TimeSetListener(AddEventActivity activity, Calendar calendar, View timeView) {
        this.activity = activity;
        this.calendar = calendar;
        this.timeView = timeView;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Year, month and day are read back from the calendar, so only hour and minute change;
        // picking 14:30 when the calendar holds 09:00 gives 14:30 on the same day. timeView must
        // be a TextView or the cast throws.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
        ((TextView) timeView).setText(AddEventActivity.dateFormat.format(calendar.getTime()));
    }
}
