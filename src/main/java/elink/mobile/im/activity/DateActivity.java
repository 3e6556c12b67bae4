/*
 * Calendar screen for schedule events. It hosts a CaldroidFragment, marks every day that has an
 * event in green with an event count, and offers an add button that opens AddEventActivity.
 * onCreate only keeps the saved state and opens the per-user MessageDatabase. onStart builds a
 * fresh fragment each time, restores or sets it up, marks dates from all stored events and swaps
 * it into the container. onSaveInstanceState writes the fragment's state under the same key that
 * onStart reads.
 */
package elink.mobile.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import elink.mobile.im.activity.calendar.CaldroidFragment;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.entity.DownloadTask;
import elink.mobile.im.util.PreferenceUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateActivity extends FragmentActivity implements View.OnClickListener {

	private Button rightButton;
	private Button leftButton;
	private TextView titleView;
	CaldroidFragment calendarFragment;
	MessageDatabase appManager;
	private LinearLayout container;
	/**
	 * Kept from onCreate because the fragment is built in onStart, which receives no bundle.
	 */
	private Bundle savedState;

	/**
	 * Used by markEventDates to reduce timestamps to a day. SimpleDateFormat is not thread-safe,
	 * and this class uses it only from onStart.
	 */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		setContentView(R.layout.date_activity);
		titleView=(TextView) findViewById(R.id.title);
		titleView.setText("日程");
		rightButton = (Button) findViewById(R.id.rightBtn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.actionbar_add_icon);
		rightButton.setOnClickListener(this);
		rightButton.setText("");
		leftButton = (Button) findViewById(R.id.leftBtn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		leftButton.setText("");
		container = (LinearLayout) findViewById(R.id.date_activity_llt);
		String currentUsername = PreferenceUtils
				.getUserName(BaseApplication.getInstance());
		appManager = MessageDatabase.getInstance(BaseApplication.getInstance(),
				currentUsername);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new fragment on each start means events added in AddEventActivity are marked when the
		// user comes back.
		calendarFragment = new CaldroidFragment();
		// Setup arguments

		// If Activity is restored from a saved state
		if (savedState != null) {
			calendarFragment.restoreStatesFromKey(savedState, "CALDROID_SAVED_STATE");
		}
		// If activity is created from fresh
		else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH counts from 0, so one is added to get a 1-based month; for example,
			// January's 0 becomes 1.
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);

			calendarFragment.setArguments(args);
		}
		// Dates are marked on the new instance before it is committed to the container.
		markEventDates(appManager.getAllCalendarEvents());
		// Setup caldroid listener
		DateSelectListener listener = new DateSelectListener(this);
		calendarFragment.setCaldroidListener(listener);

		this.getSupportFragmentManager().beginTransaction().replace(R.id.date_activity_llt, calendarFragment).commit();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		calendarFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
	}

	@Override
	public void onClick(View v) {
		if (v == rightButton) {
			Intent intent = new Intent(this, AddEventActivity.class);
			startActivity(intent);
		} else if (v == leftButton) {
			finish();
		}
	}

	private void markEventDates(List<DownloadTask> events) {
		if (calendarFragment == null || events == null || events.isEmpty())
			return;
		// One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
		long ms = 86400000;
		for (DownloadTask event : events) {
			// Events with a start date of 0 have no date to mark and are skipped.
			if (event.getStartDate() == 0)
				continue;
			long date = event.getStartDate();
			Date date0 = new Date(date);
			// Formatting to yyyy-MM-dd and parsing back drops the time of day, giving local
			// midnight; the substring keeps the ten date characters.
			String dateString = dateFormat.format(date0).substring(0, 10);
			ParsePosition pos = new ParsePosition(0);
			long dateTimestamp = dateFormat.parse(dateString, pos).getTime();
			date0 = new Date(dateTimestamp);
			calendarFragment.setBackgroundResourceForDate(R.color.green, date0);
			calendarFragment.setTextColorForDate(R.color.white, date0);
			// The counting window runs from that midnight to the same instant one day later. Days
			// shared by several events are marked again with the same count.
			int count = appManager.countCalendarEvents(dateTimestamp,
					dateTimestamp + ms);
			calendarFragment.setEventCountForDate(count, date0);
		}

	}
}
