/*
 * Shows one person's contact card, taking the "personid" and "personname" extras, and offers call,
 * SMS, add-contact and chat actions. onCreate sets the layout and views, and each onStart opens
 * ContactDatabase and posts a Protocol0x0210 request for the person on EventBus. loadPerson reads
 * the stored vcard map and hands it to showPerson, which fills the fields and posts a
 * Protocol0x0911 request when no departments are stored. Bus events reach GroupEcardMessageHandler
 * on the main thread through a subscription made at construction and released in onDestroy.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import rx.Subscription;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.Contact;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.protocol.request.Protocol0x0210;
import elink.mobile.im.protocol.request.Protocol0x0911;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.ImageUtil;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.ProtocolEvent;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

public class GroupEcardActivity  extends Activity implements View.OnClickListener{
	/**tag**/
    private static final String TAG = GroupEcardActivity.class.getName();
    
    static final Logger LOGGER = Logger.getLogger(TAG);
    /** 返回 **/
    private Button leftButton;
	private TextView titleView;
	/** 返回End **/
	
	private TextView usernameView;
	
	private ImageView headView;
	
	private TextView nameView;
	private TextView sexView;
	
	private TextView jobView;
	private TextView phoneView;
	private TextView telView;
	private TextView emailView;
	
	private TextView departmentView;
	
	private ImageView callButton;
	private ImageView messageButton;
	
	private Bundle extras;
	
	private Button sendButton;
	
	private Button addLinkButton;
	
	//订阅消息
    private Subscription subscription = EventBus.getInstance().getEvent(ProtocolEvent.class).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
    		new GroupEcardMessageHandler(this)
    );
    
    /** vcard **/
	ContactDatabase personStore = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The layout and views are set up before super.onCreate is called.
        setContentView(R.layout.group_ecard_activity);
        
        Intent intent = getIntent();
		/** 人员信息 **/
		extras = new Bundle();
		extras = intent.getExtras();
		// initViews reads "personname" and "personid"; personid must be non-null or the equals
		// check in initViews throws.
		initViews();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		String username = PreferenceUtils.getUserName(BaseApplication.getInstance());
		// The database is looked up again on every start, for the stored user name.
		personStore = ContactDatabase.getInstance(BaseApplication.getInstance(), username);
		
		String personId = extras.getString("personid");
		
		/** 获得人员的v卡 **/
		if(personId != null && !"".equals(personId)){
			Protocol0x0210 protocol = new Protocol0x0210();
			protocol.setUuid(UUID.fromString(personId));
			EventBus.getInstance().post(protocol);
		}
		
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		subscription.unsubscribe();
		super.onDestroy();
	}
	
	/**
	 * @title 初始化
	 */
	private void initViews(){
		/***返回***/
		leftButton = (Button) findViewById(R.id.leftBtn);
		titleView = (TextView)findViewById(R.id.title);
		
		//左侧导航栏Begin
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		//左侧导航栏end
		/***返回End***/
		
		/** 设置标题 **/
		titleView.setText(extras.getString("personname"));
		/** 设置标题End **/
		
		headView = (ImageView)findViewById(R.id.head);
		callButton = (ImageView)findViewById(R.id.call);
		messageButton = (ImageView)findViewById(R.id.mes);
		usernameView = (TextView)findViewById(R.id.username);
		nameView = (TextView) findViewById(R.id.name);
		sexView = (TextView) findViewById(R.id.sex);
		jobView = (TextView) findViewById(R.id.job);
		phoneView = (TextView) findViewById(R.id.phone);
		telView = (TextView) findViewById(R.id.tel);
		emailView = (TextView) findViewById(R.id.email);
		departmentView = (TextView) findViewById(R.id.department);
		
		String personId = extras.getString("personid");
		
		sendButton = (Button)findViewById(R.id.send_btn);
		sendButton.setOnClickListener(this);
		
		addLinkButton = (Button)findViewById(R.id.addlink_btn);
		addLinkButton.setOnClickListener(this);		
		
		// On the user's own card the send and add-contact buttons are hidden.
		if(personId.equals(BaseApplication.getUserSession().getEmployeeId().toString())){
			sendButton.setVisibility(View.GONE);
			addLinkButton.setVisibility(View.GONE);
		}
		
		callButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
	}

	/**
	 * @title 监听
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// The number is whatever showPerson last put in phoneView, so it is empty until showPerson
		// has run.
		String phone = phoneView.getText().toString();
		
		Intent movetoInsider = new Intent();
		switch (v.getId()){
			case  R.id.call:
				// ACTION_CALL dials at once instead of opening the dialer; only
				// ActivityNotFoundException is caught here.
				movetoInsider.setAction(Intent.ACTION_CALL);
				movetoInsider.setData(Uri.parse("tel:"+phone));
				try{
					startActivity(movetoInsider);
				}catch(ActivityNotFoundException e){
					Toast.makeText(GroupEcardActivity.this, "没有找到拨号程序！", Toast.LENGTH_SHORT).show();
				}
			break;
			case  R.id.mes:
				movetoInsider.setAction(Intent.ACTION_SENDTO);
				movetoInsider.setData(Uri.parse("smsto:" + phone));
				try{   
					startActivity(movetoInsider);
				}catch(ActivityNotFoundException e){
					Toast.makeText(GroupEcardActivity.this, "没有找到短信程序！", Toast.LENGTH_SHORT).show();
				}
			break;
			case R.id.addlink_btn:
				String personId = extras.getString("personid");
				// Checked again here even though initViews hides this button on the user's own
				// card.
				if(personId.equals(BaseApplication.getUserSession().getEmployeeId().toString())){
					Toast.makeText(GroupEcardActivity.this,"不能添加自己为联系人", Toast.LENGTH_LONG).show();
					break;
				}
				
				String personName = extras.getString("personname");
				// This local shadows the field, and since all switch cases share one scope, the
				// send_btn case also assigns this local; the field is reached there only through
				// this.extras.
				Bundle extras = new Bundle();
				extras.putString("personid", personId.toString());
				extras.putString("personname", personName);
				startActivity(new Intent(GroupEcardActivity.this,ChoiceLinkGroupActivity.class).putExtras(extras));
			break;
			case R.id.send_btn:
				extras = new Bundle();
				extras.putString("personid", this.extras.getString("personid"));
				extras.putString("personname", this.extras.getString("personname"));
				// ChatFragment is started with a copy of only the person id and name.
				startActivity(new Intent(GroupEcardActivity.this, ChatFragment.class).putExtras(extras));
			break;
			/**返回**/
			case R.id.leftBtn:
				finish();//关闭当前页面
			break;
			/**返回End**/
		}
	}

	/**
	 * Reads the vcard map for the current personid and passes it to showPerson; nothing happens
	 * while personStore is null or the id is empty.
	 */
	final void loadPerson(){
		String personId = extras.getString("personid");
		if(personStore != null && personId != null && !"".equals(personId)){
			Map vmap = personStore.getVcardMap(personId);
			showPerson(personId, vmap);
		}
	}
	
	final void showPerson(String personId,
			Map vmap) {
		// Stays empty unless stored departments are found; for example, paths "A" and "B" build
		// "A,B," and cutting at the last comma, index 3, gives "A,B".
		String departmentText = "";
		if(personId != null && !"".equals(personId)){
			if(vmap != null){
				
				Conversation emp = null;
				emp = personStore.getEmployeeById(personId);
				if(emp != null){
					List departments = personStore.getDepartmentsByEmployee(personId);
					StringBuffer bufferName= new StringBuffer();
					if(departments != null && departments.size()>0){
						Iterator iter = departments.iterator();
				        Contact contact = null;
				        while (iter.hasNext()) {
				        	contact = (Contact) iter.next();						       		     
				        	bufferName.append(contact.getDeptPathName()).append(",");					        	
				        }	
				        
				        int temp = bufferName.lastIndexOf(",");
				        if(bufferName.length()>0 && temp != -1){
				        	departmentText = bufferName.substring(0, temp);
				        }else{
				        	departmentText = "";
				        }				        
					}else{
						// With no stored departments the field stays blank and a Protocol0x0911 is
						// posted with the employee's name as the account.
						departmentText = "";
						
						/** 获得人员的所在部门 **/
						String major = emp.getEmployeeName();
						Protocol0x0911 protocol = new Protocol0x0911();
						protocol.setAccount(major);
						EventBus.getInstance().post(protocol);
						/** 获得人员的所在部门End **/
					}					
				
					String sex = "";
					String jobText = "";
					String telText = "";
					String emailText = "";
					// vmap is already known non-null here, so the keys are always read.
					if(vmap != null){
						jobText = (String)vmap.get("TITLE");
						// The variable sex holds the "TEL;CELL;VOICE" value; it is shown in
						// phoneView and is the number the call and SMS buttons use.
						sex = (String)vmap.get("TEL;CELL;VOICE");
						telText = (String)vmap.get("TEL;WORK;VOICE");
						emailText = (String)vmap.get("EMAIL;PREF;INTERNET");					
					}
					
					String sexText = "";
					int sexTemp = emp.getGender();
					
					usernameView.setText(emp.getEmployeeName());
					ImageUtil.displayImage(this, personId, headView, 0,nameView, emp.getEmployeeName());
					
					// getGender 0 shows 女, 1 shows 男, and any other value shows 保密.
					if(sexTemp == 0){
						sexText = "女";
					}else if(sexTemp == 1){
						sexText = "男";
					}else{
						sexText = "保密";					
					}
				
					
					sexView.setText(sexText);
					departmentView.setText(departmentText);
					jobView.setText(jobText);				
					// Without a cell number the call and SMS buttons are hidden, and nothing in
					// this code shows them again.
					if(sex == null || "".equals(sex)){
						messageButton.setVisibility(View.GONE);
						callButton.setVisibility(View.GONE);
					}
					phoneView.setText(sex);
					
					telView.setText(telText);
					emailView.setText(emailText);
				}
			}
		}
	}
}
