/*
 * Shows the calendar events stored in the local MessageDatabase between the startDate and endDate
 * extras. onCreate opens the database for the logged-in account and binds the views. onStart
 * queries again and builds a fresh EventAdapter every time the activity becomes visible. The
 * header shows the start date as yyyy-MM-dd with its weekday from DateUtil, and item clicks go to
 * EventItemClickListener with the same list.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import elink.mobile.im.adapter.EventAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.util.DateUtil;
import elink.mobile.im.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 名称: EventListActivity.java 描述: 日程事件 <BR>
 */
public class EventListActivity extends Activity implements View.OnClickListener {
    private Button leftButton;
    private Bundle extras;
    private TextView weekView;
    private TextView dayView;
    private MessageDatabase newsDatabase;
    private EventAdapter adapter;
    private ListView listView;
    private Button rightButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eventlist_activity);
        extras = getIntent().getExtras();
        String loginName = PreferenceUtils.getUserName(BaseApplication.getInstance());
        newsDatabase = MessageDatabase.getInstance(BaseApplication.getInstance(), loginName);

        initViews();
    }

    private void initViews() {
        leftButton = (Button)findViewById(R.id.leftBtn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton = (Button)findViewById(R.id.rightBtn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.add);
        rightButton.setOnClickListener(this);
        rightButton.setText("");
        // The add button is styled and then hidden, so only back remains in the title bar.
        rightButton.setVisibility(View.GONE);
        weekView = (TextView)findViewById(R.id.week);
        dayView = (TextView)findViewById(R.id.day);
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText("日程");

        listView = (ListView)findViewById(R.id.listview);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bundle.getLong returns 0 for a missing key, so absent extras make the query start at the
        // epoch.
        long startDate = extras.getLong("startDate");
        long endDate = extras.getLong("endDate");
        List eventList = newsDatabase.getCalendarEventsBetween(startDate, endDate);
        // DateFormat.format accepts the Long as epoch milliseconds and formats it in the default
        // time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(startDate);
        dayView.setText("(" + date + ")");
        // The weekday is computed from that formatted string, not from the raw timestamp.
        String week = DateUtil.getEnglishWeekday(date);
        weekView.setText(week);
        adapter = new EventAdapter(eventList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new EventItemClickListener(this, eventList));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            default:
                break;
        }
    }
}
