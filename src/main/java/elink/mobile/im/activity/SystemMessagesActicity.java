/*
 * Lists system messages for the current user in a pull-to-refresh list. Each refresh loads the
 * next page of ten rows from MessageDatabase and converts each Settings row into a NoteRecord for
 * SystemMessageAdapter. The page is prepended to the rows already shown, and the scroll position
 * is restored afterwards. The IMBaseService connection is bound in onStart and released in onStop.
 * SystemMessageHandler and SystemMessagesServiceConnection both receive this activity.
 */
package elink.mobile.im.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import elink.mobile.im.activity.view.MsgListView;
import elink.mobile.im.adapter.SystemMessageAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.Settings;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.entity.NoteRecord;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemMessagesActicity extends Activity implements View.OnClickListener,View.OnTouchListener,MsgListView.IXListViewListener{
	protected static final String TAG = ChatFragment.class.getName();
	MsgListView listView ;
	private Button backButton;
	private TextView titleView;
	SystemMessageAdapter messageAdapter ;
	
	MessageDatabase database; 
	IMBaseService imService ;

	List messageList = new ArrayList();
	/**
	 * Static, so it holds the raw rows of the last page loaded by any instance; each load replaces
	 * it.
	 */
	public static List messages = new ArrayList();
	/**
	 * Starts at 0 and is incremented before each query, so the first query asks for page 1, the
	 * next for page 2.
	 */
	private int pageIndex =0;
	private int pageSize =10;
	Handler handler = new SystemMessageHandler(this) ;

	private ServiceConnection serviceConnection = new SystemMessagesServiceConnection(this) ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		String userName = PreferenceUtils.getUserName(this) ;
		database = MessageDatabase.getInstance(BaseApplication.getInstance(), userName);
		
		setContentView(R.layout.system_messages_activity);

		backButton = (Button) findViewById(R.id.leftBtn);
		titleView = (TextView) findViewById(R.id.title);
		
		backButton.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(this);
		titleView.setText("系统消息");

		listView = (MsgListView) findViewById(R.id.listview);
		// Pull-up loading is off; new pages come only from pull-down refresh, which is why
		// onLoadMore has no body.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		
		messageAdapter = new SystemMessageAdapter(messageList);
		listView.setAdapter(messageAdapter);
		
		// The first page is loaded synchronously during creation, before the service is bound.
		onRefresh() ;
	}

	@Override
	protected void onStart() {
		Intent bindIntent = new Intent(this, IMBaseService.class);
		bindService(bindIntent, serviceConnection , Context.BIND_AUTO_CREATE);
		super.onStart();
	}

	@Override
	protected void onStop() {
		if(serviceConnection != null){
			this.unbindService(serviceConnection);
		}
		super.onStop();
	}

	@Override
	public void onLoadMore() {
	}
	@Override
	public void onRefresh() {
		loadMessages() ;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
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
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void loadMessages() {
			pageIndex +=1;
			messages =(List)database.getSystemMessages(pageIndex, pageSize);
			// This local list shadows the field; only the addAll below changes the list the
			// adapter was built with, which is what notifyDataSetChanged picks up.
			List messageList = new ArrayList();
			if(messages!=null && messages.size() >0){
				for(Settings setting : (List<Settings>)messages){
					NoteRecord note = new NoteRecord();
					note.setModified(setting.getCreateTime().getTime());
					note.setTitle(setting.getMessageID());
					note.setBody(setting.getContent());
					note.setCreated(setting.getCreateTime().getTime());
					note.setAuthor(setting.getTitle());
					messageList.add(note);
					// 更新所有系统消息状态为已读
					if(setting.getRead() == 0){
						// Called once for each unread row in the page; the call carries only a
						// status byte, not a row id.
						database.setSystemMessagesRead((byte)1);
					}
				}
			}
			
			//下面代码片段主要是为了加载之前新消息滚动条的位置不变
			if(messageList !=null && messageList.size()>0){
				// Records the top offset of the second visible child before the data changes; it
				// is 0 when fewer than two children are on screen.
				View topview =this.listView.getChildAt(1);
				int topmagin = topview == null ? 0 :topview.getTop() ;
				
				this.messageList.addAll(0, messageList);
				listView.stopRefresh();
				messageAdapter.notifyDataSetChanged() ;
				// Example: a page of 10 new rows selects position 11 at the saved offset, so the
				// rows shown before the load stay in place.
				listView.setSelectionFromTop(messageList.size()+1, topmagin); 	//加1为分页时使用 , 如果是第0页则需不能加1
			}else{
				listView.stopRefresh();
			}
	}
}
