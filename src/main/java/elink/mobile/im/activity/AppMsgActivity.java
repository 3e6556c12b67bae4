/*
 * Lists the push messages of one app, chosen by appId and appName from the launch extras or from
 * the saved bundle after recreation. Opening the screen marks that app's pushes as read, and
 * tapping a row opens AppMsgDetailActivity with the message passed as a Serializable. A
 * ProtocolEvent subscription on the main thread lives from construction until onDestroy.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import rx.Subscription;

import elink.mobile.im.adapter.AppMsgAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.ProtocolEvent;
import elink.mobile.im.util.PreferenceUtils;

import java.io.Serializable;
import java.util.List;

public class AppMsgActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private TextView titleView;
	private Button leftButton;

	MessageDatabase messageDb;
	String appId;
	private String appName;
	
	List messages;
	AppMsgAdapter msgAdapter;
	private ListView msgListView;
	private Bundle args;
	/**
	 * The subscription is created as a field initializer, so it is active before onCreate runs.
	 * onDestroy must unsubscribe it to release this activity.
	 */
	private Subscription subscription = EventBus.getInstance()
			.getEvent(ProtocolEvent.class).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
			.subscribe(new AppMsgEventListener(this));
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_msg);
		String userName = PreferenceUtils.getUserName(this);
		messageDb = MessageDatabase.getInstance(BaseApplication.getInstance(),userName);
		// The saved bundle is preferred so that appId and appName survive recreation.
		// onSaveInstanceState stores args under the same "bundle" key.
		if (savedInstanceState != null) {
			args = savedInstanceState.getBundle("bundle");
		} else {
			args = getIntent().getExtras();
		}
		appId = args.getString("appId");
		appName = args.getString("appName");
		// The read state is updated before the list is loaded in initViews.
		messageDb.markAppPushRead(appId);
		initViews();
	}

	private void initViews() {
		titleView = (TextView)findViewById(R.id.title);
		titleView.setText(appName);

		leftButton = (Button)findViewById(R.id.leftBtn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		msgListView = (ListView)findViewById(R.id.msgListView);
		msgListView.setOnItemClickListener(this);
		// This list is both the adapter's data and the source for onItemClick, so a row position
		// indexes it directly.
		messages = messageDb.getAppPushMessages(appId);
		
		msgAdapter = new AppMsgAdapter(this, messages);
		
		msgListView.setAdapter(msgAdapter);
		
		
	}


	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("bundle", args);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.leftBtn: {
				finish();
				break;
			}
		}
	}
	
	

	@Override
	protected void onDestroy() {
		subscription.unsubscribe();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, AppMsgDetailActivity.class);
		Bundle bundle = new Bundle();
		// Each message must be Serializable or this cast throws.
		bundle.putSerializable("msg", (Serializable)messages.get(position));
		intent.putExtras(bundle);
		startActivity(intent);
	} 
}
