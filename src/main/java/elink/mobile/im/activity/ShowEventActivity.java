/*
 * Shows one calendar event from the per-user MessageDatabase and lets the user close the screen or
 * delete the event. The caller passes a startDate/endDate range in the intent extras; loadEvent
 * queries that range and uses only the first match, both for the shown fields and for eventId. The
 * IMBaseService connection is bound in onStart and released in onStop, and
 * ShowEventServiceConnection fills imService. Delete does nothing until that field is set; after
 * that it removes the event locally and sends deleteProtocol through the service.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.entity.DownloadTask;
import elink.mobile.im.protocol.request.Protocol0x0914;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.PreferenceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ShowEventActivity extends Activity implements View.OnClickListener {
	private Button backButton ;
	private Button cancelButton;
	private Button deleteButton;
	private Bundle extras ;
	private TextView titleView;
	
	private MessageDatabase database;
	
	private ServiceConnection serviceConnection = new ShowEventServiceConnection(this) ;
	
	private TextView eventTitleView;
	private TextView startTimeView;
	private TextView endTimeView;
	private TextView remindView;
	private TextView contentView;
	
	/**
	 * Start and end times are shown to the second, the reminder only to the minute;
	 * SimpleDateFormat is not thread-safe, and here both are used only inside loadEvent.
	 */
	private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private DateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	String eventId;
	IMBaseService imService ;
	Protocol0x0914 deleteProtocol ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showevent_activity);
		
		// Precondition: the starting intent carries extras, because loadEvent reads from this
		// bundle without a null check.
		extras = this.getIntent().getExtras() ;
		
		String username = PreferenceUtils.getUserName(BaseApplication.getInstance()) ;
		// The database is opened for the user name stored in preferences, so only the current
		// login's events are read.
		database = MessageDatabase.getInstance(BaseApplication.getInstance(), username);
		
		loadEvent();
	}
	
	@Override
	protected void onStart() {
		Intent bindIntent = new Intent(this, IMBaseService.class);
		bindService(bindIntent, serviceConnection , Context.BIND_AUTO_CREATE);
		super.onStart();
	}

	@Override
	public void onStop() {
		if(serviceConnection != null){
			this.unbindService(serviceConnection);
		}
		super.onStop();
	}
	
	private void loadEvent() {
		// getLong returns 0 for a missing key, so an absent bound puts that end of the range at
		// the epoch.
		long startDate = extras.getLong("startDate");
		long endDate = extras.getLong("endDate");
		
		// When several events fall in the range only index 0 is used; when none do, eventId stays
		// null and the views keep their layout text.
		List<DownloadTask> events = database.getCalendarEventsBetween(startDate, endDate);
		
		if(events!=null && events.size()>0){
			eventId = events.get(0).getEventId() ;
		}
		
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("日程详情");


		// Back and cancel both just finish the activity; delete is the only action with side
		// effects.
		backButton = (Button) findViewById(R.id.leftBtn) ;
		backButton.setVisibility(View.VISIBLE);
		
		eventTitleView = (TextView) findViewById(R.id.event_title);
		startTimeView = (TextView) findViewById(R.id.start_time);
		endTimeView = (TextView) findViewById(R.id.end_time);
		remindView = (TextView) findViewById(R.id.remind);
		contentView = (TextView) findViewById(R.id.content);
		cancelButton = (Button) findViewById(R.id.cancel);
		deleteButton = (Button) findViewById(R.id.delete) ;
		
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		
		if(events!=null && events.size()>0){		
			// Field mapping: title from getTitle, start from getStartDate, end from getEndDate,
			// reminder from getRemind, body from getContent.
			eventTitleView.setText(events.get(0).getTitle());
			startTimeView.setText(dateTimeFormat.format(events.get(0).getStartDate()));
			endTimeView.setText(dateTimeFormat.format(events.get(0).getEndDate()));
			//时间为1970-01-01，则不显示
			if(events.get(0).getRemind() == 0){
				remindView.setText("");
			} else {
				remindView.setText(minuteFormat.format(events.get(0).getRemind()));
			}
			contentView.setText(events.get(0).getContent());
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.cancel:
			finish();
			break;
		case R.id.delete:
			// Until the connection callback has set imService, a delete tap is ignored, so the
			// local row is never removed without the protocol also being sent.
			if(imService == null){
				break;
			}
			// The local row is removed first and the protocol sent second; the activity then
			// closes without waiting for any reply.
			database.deleteCalendarEvent(eventId) ;
			imService.sendProtocol(deleteProtocol) ;
			finish();
			break;
		}
	}
}
