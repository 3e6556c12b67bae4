/*
 * Lists the user's contact groups from MessageDatabase in a ListView backed by GroupManageAdapter,
 * with a back button and an add button. The add button opens a dialog whose EditText and the
 * current group list go to GroupCreateClickListener. IMBaseService is bound through
 * GroupServiceConnection in each onStart and unbound in each onStop. reload and onDestroy call the
 * adapter's unbindService, and reload then rebuilds the page by calling onCreate again.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import elink.mobile.im.adapter.GroupManageAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.PreferenceUtils;

import java.util.List;

public class GroupManageActivity  extends Activity implements View.OnClickListener {
	private ListView groupListView = null;
	private Button leftButton;
	private TextView titleView;
	
	MessageDatabase groupStore;
	List groups;
	
	public IMBaseService service;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_manage);	
		
		groupListView = (ListView) findViewById(R.id.group_manage_list);
		groupListView.setOnItemClickListener(new GroupManageItemClickListener(this));
		leftButton = (Button) findViewById(R.id.leftBtn);
		titleView = (TextView)findViewById(R.id.title);
		titleView.setText("分组管理");
		
		//显示导航栏
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		// loadGroups fills groups, so it must run before the adapter is built from that list.
		loadGroups();	
		
		groupListView.setAdapter(new GroupManageAdapter(this, groups));
	}   
	
	/**
	 * @title  初始化群信息
	 */
	private void loadGroups(){
		// The add button is looked up and wired here, so each reload also gets its listener back.
		addButton = (Button)findViewById(R.id.add_btn);
		addButton.setOnClickListener(this);
		
		/** 群 **/
		String username = PreferenceUtils.getUserName(this);
		groupStore = MessageDatabase.getInstance(BaseApplication.getInstance(), username);
		groups = groupStore.getContactGroups();
		/** 群End **/
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 分组
		    case R.id.add_btn:
		    	/*** 获取联系分组名称框 ***/
		    	final List creatgroupArray = groups;
		    	final EditText creatgroupEditText = new EditText(GroupManageActivity.this);
				AlertDialog.Builder creatgroup = new AlertDialog.Builder(GroupManageActivity.this);
				// The cancel button has no listener, so it only closes the dialog.
				creatgroup.setTitle("添加分组").setIcon(android.R.drawable.ic_dialog_info).setView(creatgroupEditText).setNegativeButton("取消", null);
				creatgroup.setPositiveButton("确定", new GroupCreateClickListener(this,creatgroupEditText, creatgroupArray));
				creatgroup.show();
			break;
			//左侧导航栏
			case R.id.leftBtn:
				finish();//关闭当前页面
			break;
		}
	}
	/** 添加按钮 **/
	private Button addButton;
	/*** 加载服务 ***/
	private ServiceConnection connection = new GroupServiceConnection(this);
	
	@Override
	protected void onStart() {
		//	绑定
		bindService (new Intent(GroupManageActivity.this, IMBaseService.class), connection, Context.BIND_AUTO_CREATE);
	 	super.onStart();
	}
	
	@Override
	protected void onStop() {
		unbindService(connection);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		((GroupManageAdapter) groupListView.getAdapter()).unbindService();
		super.onDestroy();
	}
	
	/*** 重新加载页面 ***/
	public void reload() {
		// Reruns onCreate with no saved state, which sets the layout again and rebuilds the views,
		// listeners, group list and adapter from the database; the old adapter's binding is released.
		((GroupManageAdapter) groupListView.getAdapter()).unbindService();
		onCreate(null);
	}   
}
