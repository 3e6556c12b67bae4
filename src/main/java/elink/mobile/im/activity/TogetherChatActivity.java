/*
 * Runs a group chat screen. It loads the group and the signed-in sender from per-user databases,
 * pages stored history into a MsgListView, and sends text, emoji, photo, voice, video and file
 * messages. Outgoing text is wrapped in a Protocol0x0815 by buildTextProtocol, posted through
 * EventBus and appended locally by addMessage. Attachments go through FileService with callbacks
 * whose user tag is a parameter map. onMessageReceived turns a Protocol0x0816 into a list row and
 * starts its downloads. Voice recording is driven by touch events on the voice button and keeps
 * its state in static fields.
 */
package elink.mobile.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import rx.Subscription;

import elink.mobile.im.activity.view.MsgListView;
import elink.mobile.im.adapter.ChatMessageAdapter2;
import elink.mobile.im.adapter.ExpressionAdapter;
import elink.mobile.im.adapter.FileListAdapter;
import elink.mobile.im.adapter.IconTextAdapter;
import elink.mobile.im.adapter.ImagePagerAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.Attachment;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.contact.GroupInfo;
import elink.mobile.im.contact.HistoryMessage;
import elink.mobile.im.contact.LoginInfo;
import elink.mobile.im.contact.Quote;
import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.net.FileService;
import elink.mobile.im.net.SocketClient;
import elink.mobile.im.attachment.FileUtils;
import elink.mobile.im.control.TransferController;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.dialog.GravityDialog;
import elink.mobile.im.entity.ChatMessage2;
import elink.mobile.im.entity.MessageExtra;
import elink.mobile.im.entity.ProgressInfo;
import elink.mobile.im.entity.TaskBundle;
import elink.mobile.im.entity.TimeRange;
import elink.mobile.im.protocol.request.Protocol0x0803;
import elink.mobile.im.protocol.request.Protocol0x0805;
import elink.mobile.im.protocol.request.Protocol0x0815;
import elink.mobile.im.protocol.response.Protocol0x0816;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.ActivityUtil;
import elink.mobile.im.util.AudioRecorder;
import elink.mobile.im.util.DeviceUtil;
import elink.mobile.im.util.EmojiManager;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.MessageUtil;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.ProtocolEvent;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TogetherChatActivity extends Activity implements View.OnClickListener,  
		View.OnTouchListener, AbsListView.OnScrollListener, 
		cn.finalteam.galleryfinal.GalleryFinal.OnHanlderResultCallback,
		MsgListView.IXListViewListener {
	
	/**
	 * Log tag used when the voice recorder fails to start in onTouch.
	 */
	String tag = this.getClass().getSimpleName();
	
	/**
	 * Set in onCreate and cleared in onDestroy. getInstance returns null before the first onCreate
	 * and after destroy, and a newer activity replaces an older one here.
	 */
	private static TogetherChatActivity instance;
	
	private Button rightButton; 

	/**
	 * Labels for the attachment tool grid: picture, take photo, file and video. buildToolItems
	 * pairs them by index with mItemImgs and loops over this array's length, so mItemImgs must
	 * keep the same order and at least as many entries.
	 */
	private String[] mItemTexts = {
			"图片", 
			"拍照",
			"文件", 
			"视频",
			};
	/**
	 * Icons paired by index with mItemTexts; the video entry reuses the camera drawable.
	 */
	private int[] mItemImgs = {
			R.drawable.chat_tool_photo, 
			R.drawable.chat_tool_camera,
			R.drawable.chat_tool_send_file, 
			R.drawable.chat_tool_camera,
			};
	
    /**
     * Shortest recordDuration that gets sent. ACTION_UP compares with >=, so a duration of exactly
     * 1 is sent and 0.9 shows the too-short toast instead.
     */
    private static int minRecordLevel = 1;
    static int maxRecordDuration = 60; 
    static int recordStateIdle = 0;
    static int recordStateActive = 1;
    
    /**
     * Static, so it is shared by every instance and by the recording thread. ACTION_DOWN starts a
     * recorder only when this is not recordStateActive, so a second press cannot open a second
     * recorder.
     */
    static int recordState = 0;
    
	/**
	 * Static values read on ACTION_UP and by updateVolumeImage; recordAmplitude is reset to 0 once
	 * the recorder stops.
	 */
	static float recordDuration = 0;
	static double recordAmplitude = 0;
    
    public MsgListView messageList;
    ChatMessageAdapter2 messageAdapter;
    private TextView titleView;
    private ImageView addButton; 

    private TextView expressionButton; 
	EditText inputEdit; 
	TextView sendButton; 
    private Button voiceButton; 
    LinearLayout toolPanel; 
    LinearLayout expressionPanel;  //为所有表情的容器
    
    public LinearLayout pageIndicatorLayout; //表情页的索引
    private ViewPager viewPager;  //表情页  一个表情页（或包含多个中自动添加）
    /**
     * One emoji GridView per non-null emoji page, in page order; it backs expressionAdapter.
     */
    private ArrayList expressionPages; //表情包集合
    private ImagePagerAdapter expressionAdapter;
    
    /**
     * Column count for every emoji grid built in initExpressionPanel.
     */
    private int expressionColumns = 6;
    private GridView toolGrid;
    private ArrayList toolItems; 
    /**
     * Last history page loaded. loadHistoryMessages increments it before querying, so the first
     * load asks for page 1 of pageSize 10 rows and the next refresh asks for page 2.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    
    static Map messageCache = new HashMap();
	static List<UserProfile> pendingItems = new ArrayList();
	
	public static boolean isChatOpen = false;
	
    private Toast shortToast;
    Dialog recordDialog; 
    private ImageView recordVolumeImage; 
    private Thread recordThread; 
    
	/**
	 * Backing list shared with messageAdapter. It is created in initViews before onCreate hands it
	 * to the adapter, so swapping the list object would detach it from the adapter. History is
	 * inserted at index 0 and new messages are appended.
	 */
	List messages; 
	private Bundle args; 
	Context appContext = null;
	private ContactDatabase chatDao;
	MessageDatabase togetherDao;
	LoginInfo togetherInfo;
	Conversation currentSession;
	
	private boolean isVoiceMode; // true: text input shown, false: voice button shown
    ImageView inputStateIcon; // toggles between text and voice input
	private Button leftButton;	

	boolean isRecording;
	AudioRecorder voiceRecorder;
	long recordStartTime = 0;
	
	/**
	 * Passed to PreviewPictureActivity for request code 1. It is saved in onSaveInstanceState so
	 * it survives the activity being recreated before the result returns.
	 */
	String imageName = "";
	
	/**
	 * Holds GalleryFinal PhotoInfo objects; sendPendingPhotos sends them and then clears the list.
	 */
	private ArrayList pendingPhotos = new ArrayList();// 相册返回的选择图片路径等信息。
	
	/**
	 * md5 keys collected during one loadHistoryMessages pass; the list is cleared at the start and
	 * at the end of that pass.
	 */
	private List pendingDownloadMd5s = new ArrayList();
	
	/**
	 * One TaskBundle per time range, in the order buildDateGroups creates them. onScroll reads the
	 * sticky label from this list by group position.
	 */
	List dateGroups = new ArrayList();
	FileListAdapter expandAdapter = null;
	GravityDialog fileSelectDialog ;
	
	ExpandableListView groupListView; // file expand-list
	
	int currentGroupIndex = -1; //当前可见组的索引  默认是-1
	private int groupHeaderHeight; //组头的高度
	SparseIntArray downloadStates = new SparseIntArray();
	/**
	 * onScroll shows the sticky header only while this is above 0 and hides it when it is 0.
	 */
	int firstVisibleGroup = 0; 
	LinearLayout stickyHeader = null;
	private TextView stickyHeaderText = null;
	/**
	 * Set by onActivityResult for request codes 1 and 99 when the socket has no session; onStart
	 * then rebuilds the connection.
	 */
	boolean pendingAfterLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters. togetherInfo must be loaded before initViews sets the title,
		// initViews creates messages before the adapter wraps it, and the adapter must be set
		// before onRefresh notifies it.
		setContentView(R.layout.together_chat_fragment);		
		// The bundle saved by onSaveInstanceState wins over the intent extras, so the group id
		// survives recreation.
		if (savedInstanceState != null) {
			args = savedInstanceState.getBundle("bundle");
		} else {
			args = getIntent().getExtras();
		}

		// Published before the early finish below, so getInstance can return an activity that is
		// closing.
		instance = this;

		appContext = this.getApplicationContext();
		// The keyboard stays hidden on entry until the user taps the input field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		String currentUsr = PreferenceUtils.getUserName(this);
		
		chatDao = ContactDatabase.getInstance(BaseApplication.getInstance(), currentUsr);
		togetherDao = MessageDatabase.getInstance(BaseApplication.getInstance(), currentUsr);
		
		currentSession = BaseApplication.getUserSession();
		// With no session cached in the application, this falls back to the database record for
		// the stored user name and attaches the first domain if there is one. Without either the
		// chat has no sender to show, and the screen closes.
		if (currentSession == null) {
			currentSession = chatDao.getEmployeeByUserName(currentUsr);
			if (currentSession != null) {
				List allDomains = chatDao.getAllDomains();
				if (allDomains != null && allDomains.size() > 0) {
					currentSession.setDomain((Attachment) allDomains.get(0));
				}				
				BaseApplication.setUserSession(currentSession);				
			} else {
				// Every onCreate path must call super.onCreate, or the platform throws when the
				// method returns; this exit path calls it before finish.
				super.onCreate(savedInstanceState);
				finish();
				return;
			}
		}
		// get group info
		togetherInfo = togetherDao.getGroup(args.getString("togetherID"));
		
		// add message UI
		initViews();
		
		// init ui view adapter
		messageAdapter = new ChatMessageAdapter2(this, messages, currentSession.getHeadico().getPicSavePath());
		// The adapter wraps the same messages list that loadHistoryMessages and addMessage change,
		// so notifyDataSetChanged is enough to refresh the rows.
		messageList.setAdapter(messageAdapter);
		
		fileSelectDialog = new GravityDialog(this, R.layout.file_select_dialog);
		
		// Loads the newest page. Each later pull-to-refresh comes back through onRefresh and loads
		// the next older page.
		onRefresh(); // load old messages
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		
		// Emojis are loaded before initExpressionPanel reads EmojiManager.getEmojiPages.
		EmojiManager.loadEmojis(appContext);
		
		initExpressionPanel();
		
		// Asks the server for the member list when none is stored for this group.
		requestGroupSyncIfEmpty();
		
		// Reconnects only when a camera or preview result arrived while the client had no session,
		// and the client still has none.
		if (pendingAfterLogin) {
			SocketClient client = SocketClient.getInstance();
			if (client.getSession() == null) {
				// Reads the stored server address and port for slot 1 and the stored protocol,
				// marks the client disconnected, connects through IMBaseService, then starts
				// TransferController on the same client.
				String str = PreferenceUtils.getServerIp(BaseApplication.getInstance(), 1);
				Integer toInt = PreferenceUtils.getServerPort(BaseApplication.getInstance(), 1);
				String str2 = PreferenceUtils.getProtocol(BaseApplication.getInstance());
				client.setConnected(false);
				IMBaseService.getInstance().connect(str, toInt.intValue(), str2);
				TransferController.start2(client);
			}
		}
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// args carries togetherID and personid, which later code reads. imageName is needed if a
		// camera result returns after recreation.
		outState.putBundle("bundle", args);
		outState.putString("imageName", imageName);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		args = savedInstanceState.getBundle("bundle");
		imageName = savedInstanceState.getString("imageName");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_state:			
			// isVoiceMode true means the text field is showing, so this branch switches to the
			// hold-to-talk button and closes any open panel.
			if (isVoiceMode) {
				
				// showToolGrid rebuilds the grid adapter here even though the panel has just been
				// hidden.
				if (toolPanel.getVisibility() == View.VISIBLE) {
					InputMethodManager imm1 = (InputMethodManager) TogetherChatActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (getCurrentFocus() != null) {
						imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					
					toolPanel.setVisibility(View.GONE);
					expressionPanel.setVisibility(View.GONE);
					
					showToolGrid();
				}
				if (expressionPanel.getVisibility()  == View.VISIBLE) {
					InputMethodManager imm1 = (InputMethodManager) TogetherChatActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (getCurrentFocus() != null) {
						imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}

					toolPanel.setVisibility(View.GONE);
					expressionPanel.setVisibility(View.GONE);
					
				}
				// The keyboard is hidden even when no panel was open, because the text field is
				// about to be removed.
				InputMethodManager imm1 = (InputMethodManager) TogetherChatActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null) {
					imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				voiceButton.setVisibility(View.VISIBLE);
				inputEdit.setVisibility(View.GONE);
				sendButton.setVisibility(View.GONE);
				inputStateIcon.setBackgroundResource(R.drawable.keyboard);
				isVoiceMode = false;
			} else {
				
				// Switching back to text: the field appears but sendButton stays GONE here, so its
				// visibility is not set by this handler.
				if (toolPanel.getVisibility() == View.VISIBLE) {
					InputMethodManager imm1 = (InputMethodManager) TogetherChatActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (getCurrentFocus() != null) {
						imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					
					toolPanel.setVisibility(View.GONE);
					expressionPanel.setVisibility(View.GONE);
					
					showToolGrid();
				}
				if (expressionPanel.getVisibility()  == View.VISIBLE) {
					InputMethodManager imm1 = (InputMethodManager) TogetherChatActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (getCurrentFocus() != null) {
						imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					
					toolPanel.setVisibility(View.GONE);
					expressionPanel.setVisibility(View.GONE);
				}							
				
				voiceButton.setVisibility(View.GONE);
				inputEdit.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
				inputStateIcon.setBackgroundResource(R.drawable.voice);
				isVoiceMode = true;
				
			}
			break;
			
		case R.id.leftBtn:
			
			// finish only asks for closing, so the focused view is still there for hiding the
			// keyboard.
			finish();			
			InputMethodManager imm1 = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) {
				imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
			break;
				
		case R.id.rightBtn:	
						
			// The group detail screen receives the same togetherID under the key "groupId".
			Intent intent = new Intent(this, GroupDataActivity.class);
			intent.putExtra("groupId", args.getString("togetherID"));				
			startActivity(intent);
			
			break;
			
		case R.id.tv_together_chat_expression:// chat emoji
			// Toggles the emoji panel and always closes the tool panel, so at most one panel is
			// open.
			if(expressionPanel.getVisibility()==View.GONE) {
				InputMethodManager imm2 = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null) {
					imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
			
				expressionPanel.setVisibility(View.VISIBLE);
				toolPanel.setVisibility(View.GONE);
			} else {
				expressionPanel.setVisibility(View.GONE);
				toolPanel.setVisibility(View.GONE);
			}
			
			// Forces text-input mode, because emoji are inserted into the text field.
			if (!isVoiceMode) {
				voiceButton.setVisibility(View.GONE);
				inputEdit.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
				inputStateIcon.setBackgroundResource(R.drawable.voice);
				isVoiceMode = true;
			}
			
			break;
			
		case R.id.imgv_together_chat_add: // plus icon click listener
			// Toggles the tool panel. Opening it rebuilds the tool grid and closes the emoji
			// panel.
			if (toolPanel.getVisibility() == View.GONE) {
				
				InputMethodManager imm2 = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null) {
					imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
            
				toolPanel.setVisibility(View.VISIBLE);
				expressionPanel.setVisibility(View.GONE);
				showToolGrid();
			} else {
				toolPanel.setVisibility(View.GONE);
				expressionPanel.setVisibility(View.GONE);
			}
			
			if (!isVoiceMode) {
				voiceButton.setVisibility(View.GONE);
				inputEdit.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
				inputStateIcon.setBackgroundResource(R.drawable.voice);
				isVoiceMode = true;
			}
			
			break;
			
		// Tapping the field closes both panels so they do not stay open under the keyboard.
		case R.id.et_together_chat_input:// click text field listener
			expressionPanel.setVisibility(View.GONE);
			toolPanel.setVisibility(View.GONE);
			
			break;
			
		case R.id.tv_together_chat_send:// click send listener
			sendTextMessage();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		loadHistoryMessages();
	}
	
	/**
	 * Left empty; initViews disables pull-to-load, so only refresh (older history) is active.
	 */
	@Override
	public void onLoadMore() {

	}
	
	private void initViews() {

		leftButton = (Button) findViewById(R.id.leftBtn);
		rightButton = (Button) findViewById(R.id.rightBtn);
		voiceButton = (Button) findViewById(R.id.voice);
		inputStateIcon = (ImageView)findViewById(R.id.input_state);
		
		messageList = (MsgListView) findViewById(R.id.lv_together_message_list);
		// Only pull-to-refresh stays enabled, and it drives onRefresh.
		messageList.setPullLoadEnable(false);
		messageList.setXListViewListener(this);
		titleView = (TextView) findViewById(R.id.title);
		sendButton = (TextView) findViewById(R.id.tv_together_chat_send);				
		inputEdit = (EditText) findViewById(R.id.et_together_chat_input);		
		expressionButton = (TextView) findViewById(R.id.tv_together_chat_expression);
		addButton = (ImageView) findViewById(R.id.imgv_together_chat_add);
		
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);		
		rightButton.setText("");
		rightButton.setBackgroundResource(R.drawable.group);
		
		rightButton.setOnClickListener(this);		
		addButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);		
		sendButton.setOnClickListener(this);		
		expressionButton.setOnClickListener(this);		
		voiceButton.setOnTouchListener(this);
		inputStateIcon.setOnClickListener(this);
		
		expressionPanel = (LinearLayout) findViewById(R.id.ll_together_chat_expression); // 表情面板
		pageIndicatorLayout = (LinearLayout) findViewById(R.id.ll_vp_together_chat_selected_index); // 表情索引的容器
		viewPager = (ViewPager) findViewById(R.id.vp_together_chat_id);
		// The listener gets this activity to update the dots in pageIndicatorLayout when the page
		// changes.
		viewPager.setOnPageChangeListener(new PageIndicatorListener(this)); // listen
		
		toolPanel = (LinearLayout) findViewById(R.id.ll_together_chat_aa_expression);		
		inputEdit.setOnClickListener(this);
		inputEdit.addTextChangedListener(new InputTextWatcher(this));

		// Created here, before onCreate builds messageAdapter around it.
		messages = new ArrayList();
		inputEdit.setOnFocusChangeListener(new FocusHideListener(this));

		// The title is set only when the group record exists; otherwise it keeps the layout text.
		if (togetherInfo != null) {
			titleView.setText(togetherInfo.getGName());
		}		
	}
	
	private void initExpressionPanel(){
		// onStart calls this on every start, and the null check keeps grids and dots from being
		// added again.
		if(expressionAdapter==null){
			List pages = EmojiManager.getEmojiPages();			
			expressionPages = new ArrayList();
			int gvPL = (int) getResources().getDimension(R.dimen.chat_gv_padding_lr);
			int gvPB = (int) getResources().getDimension(R.dimen.chat_gv_padding_bt);
			int gvS = (int) getResources().getDimension(R.dimen.chat_gv_spacing);
			
			int dotMargin = (int) getResources().getDimension(R.dimen.chat_dot_margin_lr);
			int dotWidth = (int) getResources().getDimension(R.dimen.chat_dot_wh);
			
			// Null pages are skipped for both the grid and its dot, so the dot count always equals
			// the page count.
			for (int i = 0; i < pages.size(); i++) {
				List emojis = (List) pages.get(i);
				if (emojis == null) {
					continue;
				}				
				
				GridView emojiGv = new GridView(this);
				emojiGv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				emojiGv.setNumColumns(expressionColumns );
				emojiGv.setGravity(Gravity.CENTER);
				emojiGv.setPadding(gvPL, gvPB, gvPL, 0);
				emojiGv.setHorizontalSpacing(gvS);
				emojiGv.setVerticalSpacing(gvS);
				emojiGv.setAdapter(new ExpressionAdapter(this, emojis));
				emojiGv.setOnItemClickListener(new EmojiItemClickListener(this, emojiGv));
				expressionPages.add(emojiGv);
				
				// Each dot is created into the pageIndicator field and then added to the layout,
				// so the field ends up holding the last dot.
				pageIndicator = new ImageView(this); // add indicator   
	            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotWidth, dotWidth);
	            lp.leftMargin = dotMargin;
	            lp.rightMargin = dotMargin;
	            pageIndicator.setLayoutParams(lp);
	            
	            // Only the dot for index 0 starts focused.
	            if(i==0){
	            	pageIndicator.setBackgroundResource(R.drawable.page_focused);
	            }else{
	            	pageIndicator.setBackgroundResource(R.drawable.page_unfocused);
	            }
	            pageIndicatorLayout.addView(pageIndicator);
			}
            
            expressionAdapter = new ImagePagerAdapter(expressionPages);
            viewPager.setAdapter(expressionAdapter);
		}
	}
	
	private ImageView pageIndicator;
	
	/**
	 * Looks up the grid on each call and attaches a new adapter over a freshly built item list, so
	 * repeated calls replace the previous adapter rather than add to it.
	 */
	private void showToolGrid() {
		toolGrid = (GridView) findViewById(R.id.gridlist);
		toolGrid.setAdapter(new IconTextAdapter(this, buildToolItems()));
		toolGrid.setOnItemClickListener(new AttachMenuClickListener(this));
	}
	
	// send message of video
    void sendVideo(File file, long duration ,String thumb)
    {
    	// Hands the file and thumbnail path to OfflineFileSendTask, which receives the file again
    	// as its execute argument.
    	new OfflineFileSendTask(this, thumb, file).execute(new File[] { file });
    }
	
    private void sendFileAt(File file, long duration) {
		// Uploads a picked file through OfflineFileUploadTask; request code 2 ends here.
		new OfflineFileUploadTask(this, file).execute(new File[] { file });
	}

	/**
	 * Requires groupListView to be set and fileSelectDialog to hold the topGroup and content_001
	 * views. onScroll uses stickyHeader and stickyHeaderText, so this must run before the list
	 * scrolls.
	 */
	final void initGroupListeners() { // tap event for the list of files
		groupListView.setOnGroupExpandListener(new GroupExpandListener3(this));
		groupListView.setOnGroupCollapseListener(new TogetherGroupCollapseListener(this));

		stickyHeader = (LinearLayout) fileSelectDialog.findViewById(R.id.topGroup);
		stickyHeader.setOnClickListener(new CollapseGroupListener(this));

		stickyHeaderText = (TextView) fileSelectDialog.findViewById(R.id.content_001);
		groupListView.setOnScrollListener(this);
	}
    
    /**
     * Builds four ranges, each with start later than end, and queries completed transfers for
     * each. With today at T: within a week is T to T-7d, older than a week is T-7d to T-7d-1
     * month, older than a month is that point to T-2 months, and older than two months is T-2
     * months to 0.
     */
    final void buildDateGroups() { // file group label data
    	
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTime(new Date());
		localCalendar.add(Calendar.DAY_OF_MONTH, -7);
		
		long weekDiff = localCalendar.getTime().getTime();
		
		long currentTime = System.currentTimeMillis();
		// The one-month boundary counts from the seven-days-back time, while the two-month
		// boundary below is taken from a fresh now.
		localCalendar.add(Calendar.MONTH, -1);
		long monthDiff = localCalendar.getTime().getTime();
		localCalendar.setTime(new Date());
		localCalendar.add(Calendar.MONTH, -2);
		long twomonthDiff = localCalendar.getTime().getTime();
		
		// The list is replaced rather than appended to, so calling this again does not duplicate
		// groups.
		dateGroups = new ArrayList();
		
		List eds = new ArrayList();
		
		TimeRange weektimeRange = new TimeRange();	
		weektimeRange.setLabel("一周内");
		weektimeRange.setStart(currentTime);
		weektimeRange.setEnd(weekDiff);
		
		eds.add(weektimeRange);
		
		TimeRange monthTimeRange = new TimeRange();	
		monthTimeRange.setLabel("一周前");
		monthTimeRange.setStart(weekDiff);
		monthTimeRange.setEnd(monthDiff);
		
		eds.add(monthTimeRange);
		
		TimeRange twomonthTimeRange = new TimeRange();
		twomonthTimeRange.setLabel("一个月前");
		twomonthTimeRange.setStart(monthDiff);
		twomonthTimeRange.setEnd(twomonthDiff);
		
		eds.add(twomonthTimeRange);
		
		TimeRange morethemonthTimeRange = new TimeRange();
		morethemonthTimeRange.setLabel("两个月前");
		morethemonthTimeRange.setStart(twomonthDiff);
		// End 0 means the last range takes every older transfer.
		morethemonthTimeRange.setEnd(0L);
		eds.add(morethemonthTimeRange);
		
		TaskBundle taskBundle;
		Iterator iterator = eds.iterator();

		while (iterator.hasNext()) {
			TimeRange ed = (TimeRange) iterator.next();
						
			taskBundle = new TaskBundle();
			taskBundle.setTask(ed);
			// One database query per range, so the file list costs four queries.
			taskBundle.setItems(togetherDao.getFileTransfersCompletedBetween(ed.getStart(), ed.getEnd()));
			dateGroups.add(taskBundle);
		}
    }
	
	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// -1 is Activity.RESULT_OK; cancelled or failed results are ignored.
		if (resultCode == -1) {
			// After a camera capture, a preview of imageName opens only when external storage is
			// mounted, and its result comes back as request code 99.
			if (requestCode == 1){
				
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)){
					 
					Intent intent3 = new Intent(this, PreviewPictureActivity.class);
					intent3.putExtra("imageName", imageName);
					startActivityForResult(intent3, 99);					 
				}
				
			} else if (requestCode == 2) {
				
				Uri uri = data.getData();
				String str2;			
				str2 = Uri.decode(uri.toString());		
				int index = uri.toString().lastIndexOf("file://");
				if (index != -1) {
					index += 7;
					str2 = str2.substring(index);
				}
				
				File file = new File(str2);
		        if (!file.exists()) {
					// Toast duration 1 is Toast.LENGTH_LONG.
					Toast.makeText(this, "发送的文件不存在", 1).show();		    	
		        } else {
		        	long currentTimeMillis = System.currentTimeMillis();
		        	
		        	sendFileAt(file, currentTimeMillis);  
		        											          	
		        	fileSelectDialog.dismiss();
		        }
			}else if (requestCode == 3)
			{
				// Finds the first message with the returned MsgID, sets the progress of the
				// attachment keyed by Md5, stores filePath as the sender and redraws the list.
				// Later duplicates are not touched.
				Bundle bundle = data.getExtras();				
				String msgId = (String)bundle.get("MsgID");
				String md5 = (String)bundle.get("Md5");
				int downState = (Integer)bundle.get("downstate");
				boolean isReceiveMsg = (Boolean)bundle.get("isReceiveMsg");
				String filePath = (String)bundle.get("filePath");
				
				if (isReceiveMsg){
					List msgList = messages;
					ChatMessage2 chatMessage2 = null;
					Iterator iter = msgList.iterator();
					while (iter.hasNext())		{
						chatMessage2 = (ChatMessage2)iter.next();					
						if (chatMessage2.getMessageId().equals(msgId)){
							
							Map attachments = chatMessage2.getAttachments();							
							ProgressInfo pi = (ProgressInfo)attachments.get(md5);
							if (pi != null){
								pi.setProgress(downState);
							}
							chatMessage2.setSender(filePath);
							this.messageAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			} else if (requestCode == 5) {	
				
				// "1" sends the recorded video and "0" deletes the discarded file; any other value
				// leaves the file alone.
				String sendVideo = data.getStringExtra("sendVideo");
				String filePath = data.getStringExtra("path");		
				
				if ("1".equals(sendVideo)){
					File file = new File(filePath);
					if (!file.exists()) {
						Toast.makeText(this, "发送的视频不存在", 1).show();	
					}else{
						sendVideo(file);		
					}
				}else if("0".equals(sendVideo)){
					File file = new File(filePath);
					file.delete();
				}
			}else if (requestCode == 99){
				
				Bundle bundle = data.getExtras();				
				
				cn.finalteam.galleryfinal.model.PhotoInfo photoInfo = (cn.finalteam.galleryfinal.model.PhotoInfo)bundle.getSerializable("photoInfo");
				 
				// The previewed photo is queued. It is sent now if the socket has a session;
				// otherwise pendingPhotoSend is set and the photo stays in pendingPhotos.
				pendingPhotos.add(photoInfo);
				
				if (SocketClient.getInstance().getSession() == null){
					pendingPhotoSend = true;
				}else{
					sendPendingPhotos();
				}	
			}
			// Camera and preview results that arrive without a session make the next onStart
			// reconnect.
			if ((requestCode == 1 || requestCode == 99) && SocketClient.getInstance().getSession() == null) {
				pendingAfterLogin = true;
			}
		}
	}
	
	boolean pendingPhotoSend = false;
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddhhmmss");
	
	@Override
	public void onHanlderSuccess(int requestCode, List photoList){
		
		// Only request code 0 with a non-null list is handled, and sending starts at once whatever
		// the session state.
		if (requestCode == 0 && photoList != null){
			pendingPhotos.addAll(photoList);
			
			sendPendingPhotos();
		}		
	}
	
	@Override
	public void onHanlderFailure(int requestCode, String errorMessage){
		Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
	}
	
	private void sendVideo(File file){
    	// Used for request code 5 after the video file has been checked to exist.
    	new FileUploadTask(this, file).execute(new File[] { file });
    }
    	
    final void sendPendingPhotos(){
    	
		for (Object obj : pendingPhotos){
			cn.finalteam.galleryfinal.model.PhotoInfo photoInfo = (cn.finalteam.galleryfinal.model.PhotoInfo)obj;
			File file = new File(photoInfo.getPhotoPath());		
			if (!file.exists()) {
				Toast.makeText(this, "发送的文件不存在", 1).show();	
				continue;
			}
			
			UUID randomUUID = UUID.randomUUID();
			
			// The photo's file name is used as both the upload name and the md5 key, and it also
			// fills the "img:{...}" message text.
			String md5 = photoInfo.getFileName();
			String msgContent = "img:{"+md5+"}";						
			// Uploads with isSaveHistory "1" and keepHistory false before the chat message is
			// posted.
			sendFileMessage(randomUUID.toString(), file, md5, md5, "1", false);				
			
			Protocol0x0815 localProtocol0x0815 = buildTextProtocol(msgContent);
			
			// Kind 3 matches the message type "3" that addMessage receives below.
			EventBus.getInstance().postProtocol0x0815(randomUUID.toString(), localProtocol0x0815, 3);
			
			addMessage(randomUUID.toString(),localProtocol0x0815, false, file.getAbsolutePath(), "3"); 			
		}
		
		// Cleared after the loop, so photos skipped as missing are dropped and not retried.
		pendingPhotos.clear();
		
	}
    
	// 消息类型 1--文本消息,2--离线文件消息,3--图片消息
    final void addMessage(String msgId, Protocol0x0815 protocol,boolean sendAttachedFiles, String sessionIdOrFilePath, String msgType) 
    {
    	// Message types are "1" text, "2" offline file and "3" image. The fourth argument is given
    	// to the constructor and then stored by type below.
    	ChatMessage2 msg = new ChatMessage2(msgId, protocol, sessionIdOrFilePath);
    	
    	// Images keep their local path in sessionId and other types keep it in sender;
    	// loadHistoryMessages uses the same split for stored rows.
    	if("3".equals(msgType)){
    		msg.setSessionId(sessionIdOrFilePath);
    	}else{
    		msg.setSender(sessionIdOrFilePath);
    	}
    	
    	msg.setPlainText(msgType);
    	
    	// Only a text message clears the input field, so a photo or voice send keeps any draft.
    	if ("1".equals(msg.getPlainText())) {
    	    inputEdit.setText("");
    	}
    	
    	// New local messages start with send status 0, and the list scrolls to the last row.
    	msg.setSendStatus(0);
    	messages.add(msg);
    	messageAdapter.notifyDataSetChanged();
    	messageList.smoothScrollToPosition(messageList.getCount());
    	
    	
        // Only sendTextMessage passes true. Each receipt key is copied from a named resource to a
        // temporary png and uploaded with isSaveHistory "0" and keepHistory true; keys with no
        // resource give null and are skipped.
        if (sendAttachedFiles)
        {
            for (Object fileName : msg.getReceipts().keySet())
            {
              String md5 = (String)fileName;
              File localFile2 = EmojiManager.copyNamedResourceToTempFile(appContext, md5, md5, "png");
              if (localFile2 == null) {
                continue;
              }
              sendFileMessage(msg.getMessageId(), localFile2, localFile2.getName(), md5, "0", true);
            }
        }
    }
    
    /**
     * The list is changed only inside runOnUiThread, so this method can be called from a non-UI
     * thread without touching the adapter's data off the UI thread.
     */
    void onMessageReceived(Protocol0x0816 protocol0x0816)
    {
      ChatMessage2 localChatMessage = new ChatMessage2(protocol0x0816);    
      
      // When the sender is not a known employee, the group member record builds a Conversation,
      // which goes to chatDao.enqueueEmployee with version 0 and deleted 0. An unknown member
      // leaves employee null, and the message then has no peer.
      Conversation employee = chatDao.getEmployeeById(protocol0x0816.getOwnerId().toString());
      
      if (employee == null){
    	  GroupInfo uuidInfo = togetherDao.getGroupMember(togetherInfo.getGUUID(),
          		protocol0x0816.getOwnerId().toString());
    	  if (uuidInfo != null){
    		  employee = new Conversation();
    		  employee.setEmployeeId(protocol0x0816.getOwnerId());
    		  
    		  employee.setGender(uuidInfo.getPGender().intValue());
    		  employee.setEmployeeName(uuidInfo.getPName());
    		  employee.setVer(0);					    			
    		  employee.setLastupdate(new Timestamp(System.currentTimeMillis()));
    		  employee.setDeleted(0);
    		  
    		  chatDao.enqueueEmployee(employee);
    	  }
      }
      
      if (employee != null) {
    	  
    	  // A default Quote keyed by the owner id keeps getPicSavePath below from hitting a null
    	  // headico.
    	  if (employee.getHeadico() == null) {
    		  Quote quote = new Quote();
        	  quote.setEmployeeId(protocol0x0816.getOwnerId().toString());
        	  
        	  employee.setHeadico(quote);
    	  }
    	  
    	  localChatMessage.setPeer(employee);
    	  localChatMessage.setOwner(employee.getHeadico().getPicSavePath());
      }
      
      localChatMessage.setPlainText(MessageUtil.getMessageType(protocol0x0816.getDescription(),null));      
      
      // Downloads start for both receipt and attachment keys; requestFileDownload ignores null or
      // empty keys.
      for (Object fileName : localChatMessage.getReceipts().keySet()){
          String md5 = (String)fileName;
          requestFileDownload(md5);
      }
      
      for (Object fileName : localChatMessage.getAttachments().keySet()){
          String md5 = (String)fileName;
          requestFileDownload(md5);
      }
      
      localChatMessage.setSendStatus(0);
      final ChatMessage2 receivedMessage = localChatMessage;
      // Both runnables are posted in this order, so the scroll runs after the message has been
      // added.
      runOnUiThread(new Runnable() {
          @Override
          public void run() {
              messages.add(receivedMessage);
          }
      });
      runOnUiThread(new ScrollToBottomRunnable(this));
    }

    /**
     * Whitespace-only input is refused with a toast, but accepted text is sent untrimmed: "  hi "
     * goes out with its spaces.
     */
    private void sendTextMessage()
    {
      String text = this.inputEdit.getText().toString();

      if ((text != null) && (!"".equals(text.trim()))) {
    	  
    	UUID randomUUID = UUID.randomUUID();
    	
    	Protocol0x0815 localProtocol0x0815 = buildTextProtocol(text);
    	
    	// Kind 1 marks a text message on the bus; the message id is the same UUID that addMessage
    	// stores.
    	EventBus.getInstance().postProtocol0x0815(randomUUID.toString(), localProtocol0x0815, 1);
    	
        // true makes addMessage upload the emoji files referenced by the text; a text message has
        // no local path.
        addMessage(randomUUID.toString(),localProtocol0x0815, true, null, "1");
      }
      else{
    	  Toast.makeText(this, "不能发送空消息", 1).show();
      }
    }
    
    /**
     * Returns null when togetherInfo is null. getGUUID must be a UUID string, or
     * UUID.fromString throws IllegalArgumentException.
     */
    Protocol0x0815 buildTextProtocol(String message){
    	Protocol0x0815 localProtocol0x0815 = null;
            
        if (togetherInfo != null) {
        	
          localProtocol0x0815 = new Protocol0x0815();
          localProtocol0x0815.setSessionId(UUID.fromString(togetherInfo.getGUUID()));
          localProtocol0x0815.setKind((byte) 0);
          
          localProtocol0x0815.setSize(0);
  		  localProtocol0x0815.setFlag((byte) 10);
  		  // status holds the byte length of the content string in the platform default charset, so
  		  // changing the content means recomputing this.
  		  localProtocol0x0815.setStatus((byte) "微软雅黑".getBytes().length);
  		  localProtocol0x0815.setContent("微软雅黑");
  	  
  		  // remark carries the user's text; kind, size, flag, status and content are fixed for
  		  // every message.
  		  localProtocol0x0815.setRemark(message);
          
        }
        
        return localProtocol0x0815;
    }

    /**
     * Does nothing when the file is null or missing. The isSaveHistory string goes to the server,
     * while keepHistory is only stored in the callback's tag map.
     */
    private void sendFileMessage(String msgId,File file,String fileName,String md5,String isSaveHistory, boolean keepHistory)
    {
      if ((file != null) && (file.exists()))
      {
        com.web.client.http.callback.RequestCallback callBack = new FileSendCallback(this);
        
        Map params = new HashMap();
        params.put("MsgID", msgId);
        params.put("MD5", md5);
    	params.put("FileName", fileName);
    	params.put("FilePath", file.getAbsolutePath());
    	params.put("FileSize", Long.valueOf(file.length()));
    	params.put("isSaveHistory", Boolean.valueOf(keepHistory));
    	      	  
    	callBack.setUserTag(params);
    	  
    	FileService.upload(file,fileName,md5,isSaveHistory,callBack);
      }
    }
    
    final void requestFileDownload(String md5){
    	
      // Null or empty keys return before any callback or request is created.
      if ((md5 == null) || ("".equals(md5))){
    	  return;
      }
      
      // The callback is built with the md5, and the same md5 is also put in its tag map.
      com.web.client.http.callback.RequestCallback fileDownCallback = new FileDownloadCallback(this, md5);

      Map params = new HashMap();
      params.put("MD5", md5);
      fileDownCallback.setUserTag(params);
      
      FileService.download(md5, fileDownCallback);
    }
	
	/**
	 * Rebuilds toolItems on every call, giving four entries in mItemTexts order.
	 */
	private ArrayList buildToolItems() {

		this.toolItems = new ArrayList();

		for (int i = 0; i < this.mItemTexts.length; ++i) {
			MessageExtra messageExtra = new MessageExtra();
			messageExtra.setType(this.mItemImgs[i]);
			messageExtra.setText(this.mItemTexts[i]);
			toolItems.add(messageExtra);
		}

		return this.toolItems;
	}

	@SuppressLint("NewApi")
	private void loadHistoryMessages() {
		
		// Incremented first, so page numbers start at 1, and a failed or empty query still moves
		// to the next page.
		pageIndex=pageIndex+1;
		
		this.pendingDownloadMd5s.clear();		
		// togetherInfo must be non-null here, because its group UUID keys the query.
		List historyList = this.togetherDao.getTogetherMessages(togetherInfo.getGUUID(), pageIndex, pageSize);		
		List newMessages = new ArrayList();
		
		if(historyList == null || historyList.isEmpty()){
			
		}else{
			HistoryMessage historyMessage = null;
			Iterator iter = historyList.iterator();
			
			while (iter.hasNext()) {
				historyMessage = (HistoryMessage) iter.next();
				ChatMessage2 msg = new ChatMessage2();
				msg.setMessageId(historyMessage.getMessageID());
				msg.setReceiverId(historyMessage.getTogetherID());
				msg.setContent(historyMessage.getTxtMsg());	
				
				// An unknown sender gets a placeholder with an empty name. UUID.fromString throws
				// if the stored sender id is not in UUID form.
				Conversation employee = this.chatDao.getEmployeeById(historyMessage.getSenderUUID());
				if (employee == null) {
					employee = new Conversation();
					employee.setEmployeeId(UUID.fromString(historyMessage.getSenderUUID()));	
					employee.setEmployeeName("");
					
					Quote quote = new Quote();
		        	quote.setEmployeeId(historyMessage.getSenderUUID());
		        	employee.setHeadico(quote);
				}
				
				msg.setPeer(employee);
				msg.setOwner(employee.getHeadico().getPicSavePath());
				
				//设置消息类型
				msg.setPlainText(String.valueOf(historyMessage.getMsgType()));
				// Direction 0 marks the user's own messages and 1 marks everyone else's.
				int direction = 1;
				if (this.currentSession.getEmployeeId().toString().equals(historyMessage.getSenderUUID())) {
					direction = 0;
				}
								
				msg.setReceiveTime(historyMessage.getRecvTime().getTime());
				msg.setDirection(direction);
				msg.setCreateTime(historyMessage.getSendTime().getTime());
				msg.setFlagged(true); 
								
				//消息状态
				msg.setSendStatus(historyMessage.getIsDisplayTime());				
				
				// When a type-1 transfer record exists, its save path replaces the cache lookup
				// below. Each record overwrites the path, so the last record wins.
				List fileTransfers = this.togetherDao.getFileTransfers(historyMessage.getMessageID(), (short) 1);
				if ((fileTransfers != null) && (fileTransfers.size() > 0)){
					Map attachments = msg.getAttachments();
					
					UserProfile profile;
					for (Object obj : fileTransfers){
						profile = (UserProfile)obj;
						
						// Images keep the path in sessionId. Other types keep it in sender, and
						// every attachment gets that file's name and status as progress, with
						// finished set to false.
						if (historyMessage.getMsgType() == 3){
							msg.setSessionId(profile.getSavePathName());					
						}else{
							msg.setSender(profile.getSavePathName());
							
							for (Object md5 : attachments.keySet()){
								  String key = (String)md5;
								  ProgressInfo progressInfo = (ProgressInfo)attachments.get(key);
								  if (progressInfo == null){
									  progressInfo = new ProgressInfo();
								  }
								  progressInfo.setTag(key);
								  progressInfo.setLabel(profile.getFileName());
								  progressInfo.setProgress(profile.getStatus().intValue());
								  progressInfo.setFinished(false);
								  
								  attachments.put(key, progressInfo);
							}							
						}						
					}															
				}else{
					
					//设置消息属性
					Map receipts = msg.getReceipts();
					// A receipt whose cached file exists and is not empty is marked 1. A missing
					// or empty file is queued for download unless getEmojiId gives a nonzero id
					// for the key.
					if ((receipts != null) && (receipts.size() > 0)){
						for (Object obj : receipts.keySet()){
							String filemd5 = (String)obj;
							File file = new File(StoragePaths.chatFileCachePath + filemd5);
							if ((!file.exists()) || (file.length() == 0L)){
								if (EmojiManager.getEmojiId(filemd5) == 0)
								{            	           
									this.pendingDownloadMd5s.add(filemd5);
								}
							}
							else{
								receipts.put(filemd5, 1);
							}            	          
						}
					}
					
					// For types "2" and "6" every attachment key is queued, whether or not it is
					// cached.
					if (("2".equals(msg.getPlainText())) || ("6".equals(msg.getPlainText())))    						 
					{
						Map attachmentMap = msg.getAttachments();//设置附件集合 
						if ((attachmentMap != null) && (attachmentMap.size() > 0)) {
							for (Object obj : attachmentMap.keySet()){
								String filemd5 = (String)obj;
								this.pendingDownloadMd5s.add(filemd5);
							}
						}
					}
				}
				
				newMessages.add(msg);
				
				// Unread rows are marked read as soon as they are loaded into the list.
				if (historyMessage.getRead() == 0){
					//设置已读
					this.togetherDao.setTogetherReadByMessageId(historyMessage.getMessageID(), 1);
				}				
			}
		}
		
		// Downloads start only after every row is built, one request per queued key, duplicates
		// included.
		if ((this.pendingDownloadMd5s != null) && (!this.pendingDownloadMd5s.isEmpty())){
			Iterator iter = this.pendingDownloadMd5s.iterator();
			String md5;
			while (iter.hasNext()){
				md5 = (String)iter.next();				
				requestFileDownload(md5);
			}
		}
		this.pendingDownloadMd5s.clear();
		
		if ((newMessages == null) || (newMessages.isEmpty())) {
			messageList.stopRefresh();
		} else {
			// Child 1 and its top are read before the insert so the current view can be restored
			// afterwards.
			View childAt = messageList.getChildAt(1);
			int pad = childAt == null ? 0 : childAt.getTop();
			
			int visible = 0;
			long snd = 0;
			if (this.messages.size() > 0)
			{
				ChatMessage2 m1 = (ChatMessage2)this.messages.get(0);
				snd = m1.getReceiveTime();
			}
			
			ChatMessage2 m2 = (ChatMessage2)newMessages.get(newMessages.size() - 1);						
			long rcv = m2.getReceiveTime();
			
			// Checks whether the oldest shown message is within 180000 ms (three minutes) of the
			// newest loaded one. For example 1000000 minus 900000 is 100000, so the height of the
			// time label shown on child 1 is added to the offset.
			if ((snd != 0L) && 
					(snd - rcv < 180000L) && (childAt != null) && 	(childAt.getTag() != null)){
				ChatMessageAdapter2.ViewHolder viewHolder =	(ChatMessageAdapter2.ViewHolder)childAt.getTag();							
				visible = viewHolder.sendTimeView.getHeight();
			}
			
			// The new page goes at index 0, because history pages get older with each refresh.
			this.messages.addAll(0, newMessages);
			messageList.stopRefresh();
			this.messageAdapter.notifyDataSetChanged();
			// Jumps to position newMessages.size()+1, the same row that was child 1 before the
			// insert, so the view does not seem to move. With 10 new rows it selects position 11
			// at top offset visible+pad.
			this.messageList.setSelectionFromTop(newMessages.size() + 1, visible + pad);
		}
	}
	
	/**
	 * Runs only when no members are stored for the group.
	 */
	private void requestGroupSyncIfEmpty() {
		List linkedList = togetherDao.getGroupMembers(togetherInfo.getGUUID());		
		if ((linkedList == null) || (linkedList.isEmpty())) {
			try
			{
				UUID uuid = UUID.fromString(this.togetherInfo.getGUUID());
				// Protocol0x0805 is held through its Protocol0x0803 type and posted on the bus
				// with the group UUID as session id.
				Protocol0x0803 protocol0x0805 = new Protocol0x0805();
				protocol0x0805.setSessionId(uuid);
				EventBus.getInstance().postProtocol(protocol0x0805);
			} catch (Exception localException) {
			}
		}
	}
	
	/**
	 * Any exception, such as a group id that is not a UUID, is dropped, and no request is sent.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) { 
        // Every touch on the voice button first hides the keyboard.
        if (getCurrentFocus() != null) { 
          ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                getCurrentFocus().getWindowToken(), 
                InputMethodManager.HIDE_NOT_ALWAYS); 
        } 
        
        switch(v.getId()){
	        case R.id.voice:
				switch(event.getAction()){								
					case MotionEvent.ACTION_DOWN:	
						// Recording needs external storage; without it only a toast appears.
						if(DeviceUtil.isSdCardMounted())	{
							isRecording = true;						
							voiceButton.setBackgroundResource(R.drawable.frame_btn_sendrecord_on_bg);
									
							if (recordState != recordStateActive) {						
								recordStartTime = System.currentTimeMillis();						
								// The clip path is built from the personid extra, the platform
								// separator and the start time, with an .amr suffix.
								voiceRecorder = new AudioRecorder(args.getString("personid") + File.separatorChar + recordStartTime +".amr");
								recordState = recordStateActive;
								
								showRecordDialog();						
								
								// If start fails, the state returns to idle and the dialog is
								// dropped, so startRecordThread then returns without starting a
								// thread.
								try {
									voiceRecorder.start();
								}catch(IOException ex) {
									Log.e(tag, "", ex);
									recordState = recordStateIdle;
									recordDialog.dismiss();
									recordDialog = null;
								}
								
								startRecordThread();						
							}
						}else{
							Toast.makeText(this, "无SD卡无法发送文件！",	Toast.LENGTH_LONG).show();
						}
						break;				
					// A clip is sent only if the dialog is still showing. Moving the finger above
					// the button dismisses it through the position check below, so releasing there
					// cancels the send.
					case MotionEvent.ACTION_UP:
						isRecording = false;
						voiceButton.setBackgroundResource(R.drawable.frame_btn_sendrecord_un_bg);	
						
						if (recordState == recordStateActive) {
							recordState = recordStateIdle;					
							try {
								voiceRecorder.stop();		
								recordAmplitude = 0;
							} catch (IOException ex) {
								ex.printStackTrace();
							}						
							if (recordDialog != null && recordDialog.isShowing()) {
								recordDialog.dismiss();
								if (recordDuration >= minRecordLevel) {								
									sendOfflineFile(voiceRecorder.getFilePath(), recordStartTime,(long) recordDuration);
								}
							}
							// A short clip shows the toast and returns early; showShortRecordToast
							// resets the button label itself, and recordDialog is not cleared on
							// this path.
							if (recordDuration < minRecordLevel) {							
								showShortRecordToast();
								recordState = recordStateIdle;
								return false;
							}
						}					
						recordDialog = null;										
						break;
					default:						
						break;
				}
				
				// The label follows isRecording: release-to-send while held, hold-to-talk
				// otherwise.
				if (isRecording){
					voiceButton.setTextColor(getResources().getColor(R.color.white));
					voiceButton.setText("松开   发送");
				}else{
					voiceButton.setTextColor(getResources().getColor(R.color.btn_bg));
					voiceButton.setText("按住   说话");
				}

				int[] arrayOfInt = new int[2];
				voiceButton.getLocationInWindow(arrayOfInt);
				int i = arrayOfInt[1];
	
				// Compares the finger's screen Y with the button's top. If the button top is 800
				// and rawY is 750, the dialog closes; at 820 a dialog that exists is shown again.
				if (event.getRawY() < i) {
					if ((recordDialog != null) && (recordDialog.isShowing())) 
						recordDialog.dismiss(); 
				}else{
					if (recordDialog != null)
						recordDialog.show(); 
				}

				// The return value comes from Activity.onTouchEvent for this event.
				return super.onTouchEvent(event);
        }
        
		return false;
	}
	
	void showRecordDialog() {
		recordDialog = new Dialog(this, R.style.DialogStyle);
		// Feature 1 is Window.FEATURE_NO_TITLE and flag 1024 is
		// WindowManager.LayoutParams.FLAG_FULLSCREEN. recordVolumeImage must be set here before
		// updateVolumeImage is called.
		recordDialog.requestWindowFeature(1);
		recordDialog.getWindow().setFlags(1024, 1024);
		recordDialog.setContentView(R.layout.my_dialog);
		recordVolumeImage = (ImageView) recordDialog.findViewById(R.id.dialog_img);
		recordDialog.show();		
	}
	
	/**
	 * Created when the activity is constructed and reused for each new recording thread.
	 */
	private Runnable recordRunnable = new ProgressTimerRunnable(this);
	
	void startRecordThread(){
		// Starts a thread only for an active recording, so a failed recorder start never gets one.
		if (recordState != recordStateActive) {
			return;
		}
		recordThread = new Thread(recordRunnable);
		recordThread.start();
	}
	
	void showShortRecordToast(){
		voiceButton.setTextColor(getResources().getColor(R.color.btn_bg));
		voiceButton.setText("按住   说话");		
		
		// One Toast object is reused, but each call gives it a new layout.
		if(shortToast== null){
			shortToast = new Toast(this);				
		}
		
		LinearLayout recordLayout = new LinearLayout(this);
		recordLayout.setOrientation(LinearLayout.VERTICAL);
		recordLayout.setPadding(20, 20, 20, 20);
		
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.voice_to_short);
							
		TextView textView = new TextView(this);
		textView.setText("时间太短   录音失败");
		textView.setTextSize(14);
		textView.setTextColor(Color.WHITE);//设置字体颜色白色
				
		recordLayout.addView(imageView);
		recordLayout.addView(textView);
		recordLayout.setGravity(Gravity.CENTER);// 设置布局内容居中显示
				
		recordLayout.setBackgroundResource(R.drawable.record_bg);// 设置背景
				
		shortToast.setView(recordLayout);// 设置布局
		shortToast.setGravity(Gravity.CENTER, 0, 0);
				
		shortToast.setDuration(Toast.LENGTH_SHORT);
				
		shortToast.show();
	}
	
	/**
	 * The second argument is the recording start time and the third is recordDuration. The message
	 * text is "filter(TOfflineFile){md5|name}". The upload runs only if the file exists, but the
	 * message is added to the list either way.
	 */
	private void sendOfflineFile(String path,long duration,long filesize) { // send a recorded voice file
		UUID randomUUID = UUID.randomUUID();
		
		File file = new File(path);
		String fileMd5=FileUtils.computeMd5(file);	
		String filename = file.getName();		
		
		String msgText = "filter(TOfflineFile){" + fileMd5 + "|" + filename
				+ "}";
		Protocol0x0815 message = buildTextProtocol(msgText);
		
		sendFileWithProtocol(message, file, filename, fileMd5,"1", false,2,randomUUID.toString());		
		addMessage(randomUUID.toString(), message, false, file.getAbsolutePath(), "2");
	}
	
	/**
	 * Like sendFileMessage, but the tag map also carries the protocol and msgType, and
	 * ForwardMessageCallback keeps msgId. Nothing happens for a null or missing file.
	 */
	final void sendFileWithProtocol(Protocol0x0815 protocol0x0815, File file, String portName,String fileMd5, String status, boolean saveHistory,int msgType,String msgId) {
		if ((file != null) && (file.exists()))
		{
			com.web.client.http.callback.RequestCallback callBack = new ForwardMessageCallback(this,msgId);

	        Map params = new HashMap();
	        params.put("Protocol", protocol0x0815);
	        params.put("MD5", fileMd5);
	    	params.put("FileName", portName);
	    	params.put("FilePath", file.getAbsolutePath());
	    	params.put("FileSize", Long.valueOf(file.length()));
	    	params.put("isSaveHistory", Boolean.valueOf(saveHistory));
	    	params.put("msgType", msgType);
	    	      	  
	    	callBack.setUserTag(params);
	    	  
			FileService.upload(file, portName, fileMd5, status,callBack);
		}
	}
	
	/**
	 * Maps recordAmplitude to one of 14 frames with rising thresholds: 150 gives frame 01, 1000
	 * gives 04, 15000 gives 10, and 28000 or more gives 14.
	 */
	void updateVolumeImage(){
		
		if(recordAmplitude<200.0){
			recordVolumeImage.setImageResource(R.drawable.record_animate_01);				
		} else if(recordAmplitude>=200.0 && recordAmplitude<400){
		 	recordVolumeImage.setImageResource(R.drawable.record_animate_02);				
		} else if(recordAmplitude>=400.0 && recordAmplitude<800){
			recordVolumeImage.setImageResource(R.drawable.record_animate_03);				
		} else if(recordAmplitude>=800.0 && recordAmplitude<1600){
			recordVolumeImage.setImageResource(R.drawable.record_animate_04);				
		} else if(recordAmplitude>=1600.0 && recordAmplitude<3200){
			recordVolumeImage.setImageResource(R.drawable.record_animate_05);				
		} else if(recordAmplitude>=3200.0 && recordAmplitude<5000){    			
			recordVolumeImage.setImageResource(R.drawable.record_animate_06);				
		}else if(recordAmplitude>=5000.0 && recordAmplitude<7000){    			
			recordVolumeImage.setImageResource(R.drawable.record_animate_07);				
		} else if(recordAmplitude>=7000.0 && recordAmplitude<10000.0){    			
			recordVolumeImage.setImageResource(R.drawable.record_animate_08);				
		} else if(recordAmplitude>=10000.0 && recordAmplitude<14000.0){    			
			recordVolumeImage.setImageResource(R.drawable.record_animate_09);				
		} else if(recordAmplitude>=14000.0 && recordAmplitude<17000.0){    			
			recordVolumeImage.setImageResource(R.drawable.record_animate_10);			
		} else if(recordAmplitude>=17000.0 && recordAmplitude<20000.0){    			
			recordVolumeImage.setImageResource(R.drawable.record_animate_11);			
		} else if(recordAmplitude>=20000.0 && recordAmplitude<24000.0){    			
			recordVolumeImage.setImageResource(R.drawable.record_animate_12);	    		
		}else if(recordAmplitude>=24000.0 && recordAmplitude<28000.0){    			
			recordVolumeImage.setImageResource(R.drawable.record_animate_13);	    		
		} else if(recordAmplitude>=28000.0){    			
			recordVolumeImage.setImageResource(R.drawable.record_animate_14);    		
		}		
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	/////////////处理文件list

	@Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
		// At the top of the list the real group row is visible, so the sticky copy is hidden.
		if(firstVisibleItem == 0){
			stickyHeader.setVisibility(View.GONE);
		}
		
		int firstPosition = view.pointToPosition(0, 0);            //获取第一个要显示的控件的position
		
		if (firstPosition != -1)                                    //判断listview是否有数据
		{
			// The packed position gives the group and the child; a child of -1 means the top row
			// is a group header.
			long packedPositionValue = groupListView.getExpandableListPosition(firstPosition);
			
			int childPos = ExpandableListView.getPackedPositionChild(packedPositionValue);
			
			int groupPos = ExpandableListView.getPackedPositionGroup(packedPositionValue);     //组位置
				
			if (childPos == -1)                       //childPos   组中具体到那一孩子位置,如果等于-1表明该位置是组
			{
				View firstVisibleGroupView = groupListView.getChildAt(firstPosition - groupListView.getFirstVisiblePosition());
				
				// Header height is measured only when a group row sits at the top, and the last
				// measured value is kept while children scroll past.
				groupHeaderHeight = firstVisibleGroupView.getHeight(); // 获取组的头的高度
			}
			// Until a header has been measured there is no height to position the sticky copy
			// with.
			if (groupHeaderHeight == 0) {
				return;
			}
						
			if(firstVisibleGroup>0)  {
				
				currentGroupIndex = groupPos;
				
				stickyHeaderText.setText(((TaskBundle) dateGroups.get(currentGroupIndex)).getTask().getLabel());
					
				// With currentGroupIndex just set to groupPos, the header shows exactly when that
				// group is expanded.
				if ((currentGroupIndex == groupPos) && (groupListView.isGroupExpanded(groupPos))){
					stickyHeader.setVisibility(View.VISIBLE);
				}else{					
					stickyHeader.setVisibility(View.GONE);
				}	
			}	
			
			if(firstVisibleGroup==0)  {
				stickyHeader.setVisibility(View.GONE);
			}			
		}
	
		// Before any group is tracked there is nothing to position.
		if (currentGroupIndex == -1) {
			return;
		}
				
		int tmptop = getHeaderOffset(); 
		
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) stickyHeader.getLayoutParams();			
		// Pushes the sticky header up by the overlap with the next group. With a height of 60 and
		// a next-group top of 40 the margin is -20; when the next group is not at that spot the
		// offset equals the height and the margin is 0.
		layoutParams.topMargin = -(this.groupHeaderHeight - tmptop);// 隐藏一部分
		stickyHeader.setLayoutParams(layoutParams);               
	}
	
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {  

	}	
			
	/**
	 * Looks at the row just under the header's height. If it belongs to another group, that row's
	 * top is returned; otherwise the full header height is returned.
	 */
	private int getHeaderOffset() { // 设置组view的位置
            
		int offset = groupHeaderHeight;  
     
	    int pos = groupListView.pointToPosition(0, groupHeaderHeight);		
	    if(pos != ListView.INVALID_POSITION ){	       
	        long packedPos = groupListView.getExpandableListPosition(pos);
	        
	        int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);	       
	        if(groupPos != currentGroupIndex){	           
	            View view = groupListView.getChildAt(pos - groupListView.getFirstVisiblePosition());
	            offset = view.getTop();
	        }	        
	    }

	    return offset;
	} 

	@Override
	protected void onDestroy(){
		
		// Clearing the static reference stops getInstance from returning a destroyed activity.
		if (instance != null){
			instance= null;
		}
		
		// Ends the bus subscription opened in the field initializer below.
		eventSubscription.unsubscribe();
		// clearActivities runs before removing this activity from ActivityUtil.
		ActivityUtil.clearActivities();
		ActivityUtil.removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * Subscribes when the object is constructed, before onCreate, with ChatEventHandler given this
	 * activity; onDestroy unsubscribes it.
	 */
	private Subscription eventSubscription = EventBus.getInstance()
			.getEvent(ProtocolEvent.class).subscribe(new ChatEventHandler(this));
	
	/**
	 * Returns the activity set in onCreate, or null when none exists.
	 */
	public static TogetherChatActivity getInstance(){
		return instance;
	}			
}
