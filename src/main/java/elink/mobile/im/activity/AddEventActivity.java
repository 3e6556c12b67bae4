/*
 * Collects a new personal calendar event from a form, where date and time pickers fill the start,
 * end and reminder fields. On submit it parses and checks those fields, builds a DownloadTask,
 * saves it to the user's message database and sends it as a Protocol0x0913 through the bound
 * IMBaseService. The service is bound in onStart and unbound in onStop. Submit refuses to send
 * while imService is still null.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.entity.DownloadTask;
import elink.mobile.im.protocol.request.Protocol0x0913;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.PreferenceUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class AddEventActivity extends Activity implements View.OnClickListener {

	private TextView titleView;
	private Button leftButton;
	private EditText titleInput;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView remindTimeText;
	private ImageView startTimeIcon;
	private ImageView endTimeIcon;
	private ImageView remindTimeIcon;
	private EditText contentInput;
	private Button cancelButton;
	private Button submitButton;
	private MessageDatabase dataService;

	IMBaseService imService;

	/**
	 * Receives this activity so it can reach it. The same object is passed to both bindService and
	 * unbindService.
	 */
	private ServiceConnection connection = new AddEventServiceConnection(this);

	/**
	 * Parses the field text into epoch milliseconds. The pattern uses kk, so hours run from 1 to
	 * 24, and there is no seconds field.
	 */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addevent_activity);
		initViews();
	}

	private void initViews() {
		String userName = PreferenceUtils.getUserName(BaseApplication.getInstance());
		dataService = MessageDatabase.getInstance(BaseApplication.getInstance(), userName);

		titleView = (TextView)findViewById(R.id.title);
		titleView.setText("新建日程");

		leftButton = (Button)findViewById(R.id.leftBtn);
		leftButton.setVisibility(View.VISIBLE);

		titleInput = (EditText)findViewById(R.id.event_title);
		startTimeText = (TextView)findViewById(R.id.start_time_text);
		endTimeText = (TextView)findViewById(R.id.end_time_text);
		remindTimeText = (TextView)findViewById(R.id.remind_time_text);
		startTimeIcon = (ImageView)findViewById(R.id.start_time);
		endTimeIcon = (ImageView)findViewById(R.id.end_time);
		remindTimeIcon = (ImageView)findViewById(R.id.remind_time);
		contentInput = (EditText)findViewById(R.id.content);
		cancelButton = (Button)findViewById(R.id.cancel);
		submitButton = (Button)findViewById(R.id.submit);

		leftButton.setOnClickListener(this);
		startTimeIcon.setOnClickListener(this);
		endTimeIcon.setOnClickListener(this);
		remindTimeIcon.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		// When the caller sets autoTime, start and end are prefilled with the "time" extra
		// followed by a midnight clock. Parsing with a ParsePosition stops after the minutes, so
		// the trailing ":00" seconds are ignored.
		boolean autoInit = getIntent().getBooleanExtra("autoTime", false);
		if(autoInit){
			String time = getIntent().getStringExtra("time");
			startTimeText.setText(time +" 00:00:00");
			endTimeText.setText(time+" 00:00:00");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.leftBtn: {
				finish();
				break;
			}
			case R.id.start_time:{
				showDateTimePicker(startTimeText, this);
				break;
			}
			case R.id.end_time:{
				showDateTimePicker(endTimeText, this);
				break;
			}
			case R.id.remind_time:{
				showDateTimePicker(remindTimeText, this);
				break;
			}
			case R.id.cancel:{
				finish();
				break;
			}
			case R.id.submit:{
				List events = new ArrayList();
				String title = titleInput.getText().toString();
				String startTime = startTimeText.getText().toString();
				String endTime = endTimeText.getText().toString();
				String remindTime = remindTimeText.getText().toString();
				String content = contentInput.getText().toString();
				// The title, start and end are all required. Any empty one shows the
				// incomplete-input toast and nothing is built.
				if(!"".equals(title) && !"".equals(startTime) && !"".equals(endTime)){
					long start = 0;
					long end = 0;
					long remind = 0;
					if(startTime != null && endTime != null && !startTime.equals("") && !endTime.equals("")){
						ParsePosition pos1 = new ParsePosition(0);
						Date startDate = dateFormat.parse(startTime, pos1);
						start = startDate.getTime();
						ParsePosition pos2 = new ParsePosition(0);
						Date endDate = dateFormat.parse(endTime, pos2);
						end = endDate.getTime();
					}
					if(remindTime != null && !"".equals(remindTime)){
						ParsePosition pos1 = new ParsePosition(0);
						Date remindDate = dateFormat.parse(remindTime, pos1);
						remind = remindDate.getTime();
					}else{
						Toast.makeText(this, "提醒时间未填写，默认为开始前10分钟提醒", Toast.LENGTH_SHORT).show();
					}
					// A remind of 0 skips this check. Otherwise a reminder later than the start is
					// rejected, for example start 1000 ms and remind 2000 ms.
					if(remind != 0 &&  remind > start){
						Toast.makeText(this, "提醒时间不能大于开始时间", Toast.LENGTH_SHORT).show();
					}else{
						// Each event gets a random UUID as its id, type "20" and the personal tag.
						// It is added to the list before the date checks, but it is saved only if
						// they pass.
						final DownloadTask item = new DownloadTask();
						item.setEventId(UUID.randomUUID().toString());
						item.setTitle(title);
						item.setStartDate(start);
						item.setEndDate(end);
						item.setRemind(remind);
						item.setContent(content);
						item.setType(String.valueOf(20));
						item.setTag("个人");
						events.add(item);
						// End must not precede start. Equal start and end are accepted.
						if(start > end){
							Toast.makeText(this, "结束时间不能小于开始时间！", Toast.LENGTH_LONG).show();
						}else if(imService == null){
							Toast.makeText(this, "服务未连接，请稍后重试", Toast.LENGTH_SHORT).show();
						}else {
                            // The local save happens before the send, and the activity closes only
                            // after both.
                            dataService.saveCalendarEventsNoCallback(events);
                            Protocol0x0913 protocol0x0913 = new Protocol0x0913(item);
                            imService.sendProtocol(protocol0x0913);
                            finish();
                        }
					}
				}else{
					Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	@Override
	protected void onStart() {
		Intent intent = new Intent(this, IMBaseService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running, so the binding exists
		// while the activity is visible.
		bindService(intent, connection, BIND_AUTO_CREATE);
		super.onStart();
	}

	@Override
	public void onStop() {
		if(connection != null) {
			unbindService(connection);
		}
		super.onStop();
	}

	/**
	 * Both dialogs share one Calendar seeded with the current time. Because the date dialog is
	 * shown last, it appears on top and the user picks the date before the time. Only the time
	 * listener is given the target field.
	 */
	private void showDateTimePicker(View view, Context context){
		final Calendar c = Calendar.getInstance();
		int mMinute = c.get(Calendar.MINUTE);
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);

		final TimePickerDialog timeDialog = new TimePickerDialog(context, new TimeSetListener(this, c, view), mHour, mMinute, false);

		final DatePickerDialog dateDialog = new DatePickerDialog(context, new AddEventDateSetListener(this, c), mYear, mMonth, mDay);

		timeDialog.show();
		dateDialog.show();
	}
}
