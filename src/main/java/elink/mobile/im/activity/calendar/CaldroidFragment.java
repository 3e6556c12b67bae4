package elink.mobile.im.activity.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 月历。参数 "month"(1-12)、"year" 决定显示的月份（缺省为当月），"enableSwipe" 允许左右滑动翻月，
 * "sixWeeksInCalendar" 固定显示六周。点选、长按日期和翻月通过 CalendarListener 通知；
 * 可为某天指定背景、文字颜色和事件数。
 */
public class CaldroidFragment extends Fragment {

	private int month;
	private int year;
	private boolean enableSwipe = true;
	private boolean sixWeeksInCalendar = true;
	private CalendarListener caldroidListener;
	private Date selectedDate;
	private final Map<Integer, Integer> backgroundForDate = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> textColorForDate = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> eventCountForDate = new HashMap<Integer, Integer>();
	private final List<Date> dates = new ArrayList<Date>();
	private TextView monthTitle;
	private GridView calendarView;
	private DayAdapter adapter;

	public CaldroidFragment() {
		Calendar cal = Calendar.getInstance();
		month = cal.get(Calendar.MONTH) + 1;
		year = cal.get(Calendar.YEAR);
	}

	/**
	 * 取出 savedInstanceState 中 key 下保存的参数作为本页参数；没有时不变。
	 */
	public void restoreStatesFromKey(Bundle savedInstanceState, String key) {
		if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
			setArguments(savedInstanceState.getBundle(key));
		}
	}

	/**
	 * 把当前显示的月份和参数存入 outState 的 key 下，供 restoreStatesFromKey 取回。
	 */
	public void saveStatesToKey(Bundle outState, String key) {
		Bundle state = new Bundle();
		state.putInt("month", month);
		state.putInt("year", year);
		state.putBoolean("enableSwipe", enableSwipe);
		state.putBoolean("sixWeeksInCalendar", sixWeeksInCalendar);
		outState.putBundle(key, state);
	}

	public void setCaldroidListener(CalendarListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	public View getCalendarView() {
		return calendarView;
	}

	public void setBackgroundResourceForDate(int backgroundRes, Date date) {
		backgroundForDate.put(dayKey(date), backgroundRes);
		refreshView();
	}

	public void setTextColorForDate(int textColorRes, Date date) {
		textColorForDate.put(dayKey(date), textColorRes);
		refreshView();
	}

	public void setEventCountForDate(int count, Date date) {
		eventCountForDate.put(dayKey(date), count);
		refreshView();
	}

	private static int dayKey(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100
				+ cal.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			month = args.getInt("month", month);
			year = args.getInt("year", year);
			enableSwipe = args.getBoolean("enableSwipe", enableSwipe);
			sixWeeksInCalendar = args.getBoolean("sixWeeksInCalendar", sixWeeksInCalendar);
		}
		Context context = getActivity();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		Button prev = new Button(context);
		prev.setText("<");
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(-1);
			}
		});
		monthTitle = new TextView(context);
		monthTitle.setGravity(Gravity.CENTER);
		monthTitle.setTextSize(18);
		monthTitle.setTypeface(Typeface.DEFAULT_BOLD);
		Button next = new Button(context);
		next.setText(">");
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(1);
			}
		});
		titleBar.addView(prev);
		titleBar.addView(monthTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		titleBar.addView(next);
		root.addView(titleBar);

		GridView weekdays = new GridView(context);
		weekdays.setNumColumns(7);
		String[] names = new DateFormatSymbols().getShortWeekdays();
		List<String> weekdayNames = new ArrayList<String>();
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
			weekdayNames.add(names[i]);
		}
		weekdays.setAdapter(new android.widget.ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, android.R.id.text1, weekdayNames) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setGravity(Gravity.CENTER);
				view.setMinHeight(0);
				return view;
			}
		});
		root.addView(weekdays);

		calendarView = new GridView(context);
		calendarView.setNumColumns(7);
		adapter = new DayAdapter();
		calendarView.setAdapter(adapter);
		calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedDate = dates.get(position);
				adapter.notifyDataSetChanged();
				if (caldroidListener != null) {
					caldroidListener.onSelectDate(selectedDate, view);
				}
			}
		});
		calendarView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (caldroidListener != null) {
					caldroidListener.onLongClickDate(dates.get(position), view);
				}
				return true;
			}
		});
		final GestureDetector swipe = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)
						|| Math.abs(e2.getX() - e1.getX()) < calendarView.getWidth() / 7) {
					return false;
				}
				changeMonth(velocityX < 0 ? 1 : -1);
				return true;
			}
		});
		calendarView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return enableSwipe && swipe.onTouchEvent(event);
			}
		});
		root.addView(calendarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		refreshView();
		if (caldroidListener != null) {
			caldroidListener.onViewCreated();
		}
		return root;
	}

	private void changeMonth(int step) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1 + step, 1);
		month = cal.get(Calendar.MONTH) + 1;
		year = cal.get(Calendar.YEAR);
		refreshView();
		if (caldroidListener != null) {
			caldroidListener.onChangeMonth(month, year);
		}
	}

	/**
	 * 重新排出当月的日期：从包含 1 号那一周的周日开始，到月底那一周结束，或固定六周。
	 */
	private void refreshView() {
		if (adapter == null) {
			return;
		}
		monthTitle.setText(String.format("%d-%02d", year, month));
		dates.clear();
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
		do {
			for (int i = 0; i < 7; i++) {
				dates.add(cal.getTime());
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		} while (sixWeeksInCalendar ? dates.size() < 42 : cal.get(Calendar.MONTH) == month - 1);
		adapter.notifyDataSetChanged();
	}

	private class DayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dates.size();
		}

		@Override
		public Object getItem(int position) {
			return dates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getActivity());
			Date date = dates.get(position);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int key = dayKey(date);
			Integer count = eventCountForDate.get(key);
			cell.setText(count != null && count > 0
					? cal.get(Calendar.DAY_OF_MONTH) + "\n(" + count + ")"
					: String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
			cell.setGravity(Gravity.CENTER);
			cell.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));

			boolean inMonth = cal.get(Calendar.MONTH) == month - 1;
			Integer textColor = textColorForDate.get(key);
			cell.setTextColor(textColor != null ? getResources().getColor(textColor)
					: inMonth ? Color.BLACK : Color.LTGRAY);
			Integer background = backgroundForDate.get(key);
			if (selectedDate != null && key == dayKey(selectedDate)) {
				cell.setBackgroundColor(Color.rgb(0xFF, 0xC1, 0x07));
			} else if (background != null) {
				cell.setBackgroundResource(background);
			} else {
				cell.setBackgroundColor(Color.TRANSPARENT);
			}
			return cell;
		}
	}
}
