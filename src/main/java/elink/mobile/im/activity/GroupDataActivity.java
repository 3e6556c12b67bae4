/*
 * Shows a work group's details: its name, member count and announcement, plus a grid of members
 * with exit and disband actions, all keyed by the "groupId" extra. onCreate loads the group and
 * members from MessageDatabase and builds the views. Each onStart calls refreshData, which reloads
 * the members, rebuilds the shared items list, posts a Protocol0x090B request on EventBus, sorts
 * the list, sets the adapter's permissions and appends a final add entry. Events from the bus
 * reach GroupDataMessageHandler on the main thread through a subscription made at construction and
 * released in onDestroy.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.Subscription;

import elink.mobile.im.activity.view.ThemedDialog;
import elink.mobile.im.adapter.GroupGridAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.GroupInfo;
import elink.mobile.im.contact.LoginInfo;
import elink.mobile.im.contact.Quote;
import elink.mobile.im.contact.SystemNotice;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.protocol.request.Protocol0x090B;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.ProtocolEvent;
import elink.mobile.im.view.NavigationGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class GroupDataActivity extends Activity implements View.OnClickListener {
	
	/** 群 **/
	LoginInfo groupInfo;
	/**
	 * Launch extras; "groupId" is read from them in onCreate, refreshData and onClick, so the
	 * activity must be started with a bundle holding that key.
	 */
	Bundle extras;
	
	MessageDatabase groupStore;
	private ContactDatabase personStore;
	
	private TextView groupNameView;
	private TextView groupPersonView;
	private TextView announcementView;
	private TextView exitView;
	private TextView disbandView;
	private NavigationGridView gridView;
	private GroupGridAdapter adapter;
	/**
	 * Raw list of SystemNotice entries shared by reference with the adapter; refreshData clears
	 * and refills this same list object rather than replacing it.
	 */
	List items;
	private RelativeLayout groupPersonLayout;
	
	/** 修改标题 **/
	private Button leftButton;
	private TextView titleView;
	/** 修改标题End **/
	
	/** 成员 **/
	private List groupMembers = new ArrayList();
	/** 成员End **/
	
	private Dialog dialog;
	ui.widget.dialog.LoadingDialog progressDialog;
	/** 排序 **/
	int [] sortOrder = new int[]{1,5,0,4,3,2};
	/** 排序结束**/
	
    /** 事件订阅 **/
    private Subscription subscription = EventBus.getInstance().getEvent(ProtocolEvent.class).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
					new GroupDataMessageHandler(this)
    );
    /** 事件订阅end **/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupdata_activity);
		
		Intent intent = getIntent();
		/** 群信息 **/
		extras = intent.getExtras();
		
		String username = PreferenceUtils.getUserName(this);
		groupStore = MessageDatabase.getInstance(BaseApplication.getInstance(), username);
		// getGroup may yield null; every later use of groupInfo checks for null first.
		groupInfo = groupStore.getGroup(extras.getString("groupId"));
		/** 群信息End **/
		
		/** 成员 **/
		groupMembers = groupStore.getGroupMembers(extras.getString("groupId"));
		/** 成员End **/
		
		/** 人员信息 **/
		personStore = ContactDatabase.getInstance(getApplicationContext(), username);
		
		// initViews reads groupInfo and groupMembers, so both must be loaded before this call.
		initViews();
	}
	
	private void initViews(){
		/** 左侧导航栏 **/
		leftButton = (Button) findViewById(R.id.leftBtn);
		/** 左侧导航栏End **/
		
		/** 标题 **/
		titleView = (TextView)findViewById(R.id.title);
		/** 标题End **/
		
		/** 左侧导航栏Begin**/
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		/** 左侧导航栏end **/
		
		/** 群名称、成员、公告、退出 **/
		groupNameView = (TextView)findViewById(R.id.group_name);
		groupPersonView = (TextView)findViewById(R.id.groupPerson);
		exitView = (TextView)findViewById(R.id.exit);
		disbandView = (TextView)findViewById(R.id.disband);
		// The disband action appears only when the group's getGCreater value equals the
		// logged-in account. refreshData uses the same test for isIAdmin.
		if(groupInfo != null && groupInfo.getGCreater().equals(BaseApplication.getUserSession().getAccount())){
			disbandView.setVisibility(View.VISIBLE);
			disbandView.setOnClickListener(this);
		}
		exitView.setOnClickListener(this);
		groupPersonLayout = (RelativeLayout)findViewById(R.id.groupPerson_layout);
		announcementView = (TextView) findViewById(R.id.announcement);
		/** 滚动 **/
		announcementView.setMovementMethod(ScrollingMovementMethod.getInstance());
		/** 滚动End **/
		/** 群名称、成员、公告、退出End **/
		
		/** 设置标题 **/
		titleView.setText("工作组资料");
		/** 设置标题End **/
		
		/** 成员 **/
		int memberCount = groupMembers.size();
		/** 成员End**/
		
		/** 群信息显示 **/
		if (groupInfo != null) {
			groupNameView.setText(groupInfo.getGName());
			// For example, with 3 stored members this shows "3人".
			groupPersonView.setText(memberCount + "人");
			announcementView.setText(groupInfo.getGNote());
		}	
		/** 群信息显示结束 **/	
		
	    exitView.setOnClickListener(this);

	    groupPersonLayout.setOnClickListener(this);
	    
	    /**处理中等待框**/
	    progressDialog = new ui.widget.dialog.LoadingDialog.Builder(GroupDataActivity.this).setMessage("处理中").setSize(30).build();
	    /**处理中等待框END**/
	    
	    gridView = (NavigationGridView) findViewById(R.id.gv_groupdata);
	    //去掉GridView 按下黄色的背景
	    gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    // The grid starts with an empty list; onStart fills it through refreshData.
	    items = new ArrayList();
		adapter = new GroupGridAdapter(GroupDataActivity.this, items);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new GroupDataItemClickListener(this));
	}
	
	@Override
	protected void onStart() {
		// refreshData runs on every start, so after returning from the member list page the grid
		// and count are read from the database again.
		refreshData();
		super.onStart();
	}
	
	/**
	 * @title 刷新
	 * @description 刷新群员信息
	 */
	private void refreshData(){
		// Clearing first keeps repeated starts from adding the same members twice.
		items.clear();
		
		String groupId = extras.getString("groupId");
		groupMembers = groupStore.getGroupMembers(groupId);
		int memberCount = groupMembers.size();
		
		/** 成员 **/
		if (groupInfo != null) {
			groupPersonView.setText(memberCount + "人");
		}	
		/** 成员End **/
		
		/** 成员信息 **/
		SystemNotice groupMember = null;
		
		
		// A blank or missing groupId skips the member entries and the request, but the sorting,
		// the permission check and the add entry still run.
		if(groupId != null && !"".equals(groupId.trim())){
			// The grid holds at most 14 members, while the count shown above comes from the full
			// member list.
			List limitedMembers = groupStore.getGroupMembersLimited(groupId, 14);
			if(limitedMembers !=null && !limitedMembers.isEmpty()){
				for(Iterator it = limitedMembers.iterator();it.hasNext();){
					GroupInfo group = (GroupInfo)it.next();
					
					groupMember = new SystemNotice();
					// UUID.fromString throws IllegalArgumentException if an employee id is not in
					// UUID form, and the exception leaves refreshData, and so onStart, uncaught.
					groupMember.setMessageId(UUID.fromString(group.getEmployeeId()));//setting the user id
					groupMember.setTitle(group.getPName());//设置名字
					// The count field carries getPType and the type field carries getPGender for
					// this entry.
					groupMember.setCount(group.getPType());
					groupMember.setType(group.getPGender());
					
					Quote quote = null;
					// The picture path is set only when a stored head picture with a non-empty
					// path exists, so the content field otherwise stays unset.
					quote = personStore.getHeadPicture(group.getEmployeeId());
					if(quote != null){
						String text = quote.getPicSavePath();
						if(text != null && !"".equals(text)){
							groupMember.setContent(text);
						}
					}
					items.add(groupMember);
				}
			}
			
			UUID userId = UUID.fromString(groupId);
			Protocol0x090B protocol = new Protocol0x090B();
			protocol.setSessionId(userId);
			// Posts a Protocol0x090B carrying the group id as its session id; groupId must be in
			// UUID form or fromString throws first.
			EventBus.getInstance().post(protocol);
		}
		
		// Sorting runs before the add entry is appended, so that entry always stays last in the
		// grid.
		sortMembers();
		
		/**自己是否是群主**/
		boolean isCreater = false;
		String myId = BaseApplication.getUserSession().getEmployeeId().toString();
		// Only the first entry matching my own id is checked. isCreater becomes true only if that
		// member's getPType is 1.
		for(int i=0; i<groupMembers.size();i++){
			GroupInfo member = (GroupInfo)groupMembers.get(i);
			if(member.getEmployeeId().equals(myId)){
				if(member.getPType() ==1){
					isCreater = true;
					break;
				}else{
					break;
				}
			}
		}
		
		/**我是否是创建者**/
		boolean isIAdmin = false;
		if(groupInfo != null && groupInfo.getGCreater().equals(BaseApplication.getUserSession().getAccount())){
			isIAdmin = true;
		}
		
		// The adapter gets both flags before it is set on the grid again.
		adapter.setPermissions(isIAdmin, isCreater);
		
		/** 添加 **/
		SystemNotice groupPlus = new SystemNotice();
		// Only the status is set, to 0, and the entry is appended after sorting, so the grid ends
		// with it.
		groupPlus.setStatus((byte)0);
		items.add(groupPlus);
		/** 添加End **/
		
		gridView.setAdapter(adapter);
	}
	
	
	/**
	* @title 排序
	*/
	private void sortMembers(){
		// MemberComparator receives this activity; the order comes from that comparator.
		Collections.sort(items,new MemberComparator(GroupDataActivity.this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 群成员
	    case R.id.groupPerson_layout:
	    	Intent intent = new Intent(GroupDataActivity.this, GroupPersonActivity.class);
	    	// The member list page receives the same groupId this page was opened with.
	    	intent.putExtra("groupId", extras.getString("groupId"));	
	    	startActivity(intent);	   
	    break;
	    //退出 
	    case R.id.exit:
	    	/**退出工作组提示框**/
	    	dialog = new ThemedDialog.AlertDialogBuilder(GroupDataActivity.this)
	    			.setTitle("提示")
	    			.setMessage("    确定退出工作组吗？")
	    			.setPositiveButton("确定", new ExitGroupConfirmListener(this))
	    			.setNegativeButton("取消", new DialogCancelListener(this)).create();
	    	// Tapping outside dismisses the dialog without running either listener.
	    	dialog.setCanceledOnTouchOutside(true);
	    	dialog.show();
			
	    break;
	    //解散
	    case R.id.disband:
	    	/**解散工作组提示框**/
	    	dialog = new ThemedDialog.AlertDialogBuilder(GroupDataActivity.this)
	    			.setTitle("提示")
	    			.setMessage("    确定解散工作组吗？")
	    			.setPositiveButton("确定", new DisbandGroupConfirmListener(this))
	    			.setNegativeButton("取消", new DialogCancelListener(this)).create();
	    	// Only a confirmed tap reaches DisbandGroupConfirmListener; this case is reachable
	    	// only when initViews made the view visible and attached the listener.
	    	dialog.setCanceledOnTouchOutside(true);
	    	dialog.show();			
	    break;
		//左侧导航栏
		case R.id.leftBtn:
			finish();//关闭当前页面
		break;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();		
	}
	
	
	@Override    
	protected void onDestroy() {
		// Unsubscribing before the super call stops GroupDataMessageHandler from getting bus
		// events for a destroyed activity.
		subscription.unsubscribe();
		super.onDestroy();
	}
}
