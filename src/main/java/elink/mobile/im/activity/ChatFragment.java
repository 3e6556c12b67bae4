package elink.mobile.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import rx.Subscriber;
import rx.Subscription;

import elink.mobile.im.activity.view.MsgListView;
import elink.mobile.im.activity.view.ThemedDialog;
import elink.mobile.im.adapter.ChatMessageAdapter3;
import elink.mobile.im.adapter.ExpressionAdapter;
import elink.mobile.im.adapter.FileListAdapter;
import elink.mobile.im.adapter.IconTextAdapter;
import elink.mobile.im.adapter.ImagePagerAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.Attachment;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.dialog.GravityDialog;
import elink.mobile.im.entity.ChatMessage;
import elink.mobile.im.entity.MessageExtra;
import elink.mobile.im.entity.ProgressInfo;
import elink.mobile.im.entity.TaskBundle;
import elink.mobile.im.entity.TimeRange;
import elink.mobile.im.net.FileService;
import elink.mobile.im.net.SocketClient;
import elink.mobile.im.attachment.FileUtils;
import elink.mobile.im.control.TransferController;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.protocol.request.Protocol0x0847;
import elink.mobile.im.protocol.request.Protocol0x0853;
import elink.mobile.im.protocol.request.Protocol0x0897;
import elink.mobile.im.protocol.request.Protocol0x090F;
import elink.mobile.im.protocol.response.Protocol0x020F;
import elink.mobile.im.protocol.response.Protocol0x0602;
import elink.mobile.im.protocol.response.Protocol0x0848;
import elink.mobile.im.protocol.response.Protocol0x0854;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.ActivityUtil;
import elink.mobile.im.util.AudioRecorder;
import elink.mobile.im.util.DeviceUtil;
import elink.mobile.im.util.EmojiManager;
import elink.mobile.im.util.ImageUtil;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.MessageUtil;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.ProtocolEvent;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves as its own click, touch, list-scroll, gallery-result and pull-to-refresh listener, so
 * onClick and onTouch dispatch on the view id rather than using separate listener objects.
 */
public class ChatFragment extends Activity
		implements
			View.OnClickListener,
			View.OnTouchListener,
			AbsListView.OnScrollListener,
			cn.finalteam.galleryfinal.GalleryFinal.OnHanlderResultCallback,
			MsgListView.IXListViewListener {

	protected static final String TAG = ChatFragment.class.getName();
	static List<UserProfile> historyItems = new ArrayList();
	/**
	 * Messages currently rendered by chatAdapter; it is static and public, and initViews swaps in
	 * a fresh list on each creation, so the adapter must be built after that swap to share the
	 * same instance.
	 */
	public static List messages = new ArrayList();
	/**
	 * Remote ids already present in messages, used by every add path as the duplicate check;
	 * loadMessages relies on add returning false for an id it has already seen.
	 */
	public static Set messageIds = new HashSet();
	public static boolean isActive = false;
	/**
	 * One GridView per emoji page, filled once by initExpressionPager and handed to pagerAdapter.
	 */
	private ArrayList pageViews;// 一个页面list
	private ImagePagerAdapter pagerAdapter;
	private ImageView pageDot;
	private Button leftButton, rightButton;
	public MsgListView msgListView;
	public ChatMessageAdapter3 chatAdapter;
	/**
	 * Holds one indicator dot per emoji page, in the same order as pageViews.
	 */
	public LinearLayout dotContainer;
	private TextView titleView;
	// 通话，表情，添加，发送按钮和输入框
	TextView sendButton;
	EditText inputEdit;
	ImageView addButton;
	ImageView cancelSignButton;
	TextView expressionButton;
	private Button voiceButton;
	LinearLayout addPanel, expressionLayout;
	ImageView inputStateButton;
	/**
	 * True from a press on the voice button (when an SD card is mounted) until its release;
	 * onTouch uses it to pick the button's colour and label.
	 */
	boolean recording;
	/**
	 * The recording overlay; null when no recording is in progress, and only dismissed, not
	 * cleared, when the finger slides above the button, which also stops the clip from being sent.
	 */
	Dialog recordDialog;
	/**
	 * Created once and reused; its content view is rebuilt on every call to showShortRecordToast.
	 */
	private Toast shortToast;
	AudioRecorder recorder;
	private Thread amplitudeThread;
	private ImageView recordImage;
	/**
	 * Launch arguments, taken from the intent on a fresh start or from saved state after
	 * recreation; its "personid" entry names the chat partner and is also used in voice file paths
	 * and as the photo receiver.
	 */
	private Bundle argsBundle;
	/**
	 * True while the text field is shown, false while the hold-to-talk button replaces it; opening
	 * either panel sets it back to true.
	 */
	private boolean isTextMode = true;
	/**
	 * Name of the camera image, kept across recreation so the camera result can still be passed to
	 * PreviewPictureActivity.
	 */
	String imageName = "";
	/**
	 * Photos waiting to be sent; filled by the preview result or the gallery callback and emptied
	 * at the end of every sendPendingPhotos call, whether or not each file existed.
	 */
	private ArrayList pendingPhotos = new ArrayList();
	Context appContext;
	View chatView;
	static Map<String, Boolean> recordMap = new HashMap();
	static int maxRecordSeconds = 60;
	/**
	 * Recordings shorter than this many seconds are not sent; recordDuration is compared against
	 * it when the button is released.
	 */
	private static int minRecordSeconds = 1;
	/**
	 * Static recording state, so it is shared by every instance of the screen; a press only starts
	 * a recorder while the state is stateIdle.
	 */
	static int stateIdle = 0;
	static int stateRecording = 1;
	static int recordState = stateIdle;
	/**
	 * Length of the current recording, compared with minRecordSeconds on release and passed as the
	 * fileSize argument of sendFile.
	 */
	static float recordDuration = 0;
	/**
	 * Latest recorder amplitude, which updateRecordImage maps to one of fourteen frames; reset to
	 * 0 after the recorder stops.
	 */
	static double recordAmplitude = 0.0;

	// 发送文件对话框，群组列表
	GravityDialog fileDialog;
	/**
	 * List inside fileDialog whose groups are the time ranges built by buildTimeGroups; it must be
	 * assigned before initExpandableList runs.
	 */
	ExpandableListView expandableList;
	FileListAdapter groupAdapter = null;
	LinearLayout topGroupLayout = null;
	private TextView topGroupTitle = null;
	/**
	 * Index of the group whose header is pinned; -1 equals AbsListView.INVALID_POSITION and means
	 * none, which skips the margin update in onScroll.
	 */
	int currentGroup = -1;
	/**
	 * Number of groups; while it is 0 onScroll keeps the pinned header hidden.
	 */
	int groupCount = 0;
	SparseIntArray groupPositions = new SparseIntArray();
	/**
	 * One TaskBundle per time range, in the order of buildTimeGroups; onScroll reads the pinned
	 * header's label from the entry at currentGroup.
	 */
	List<TaskBundle> groupItems = new ArrayList();
	/**
	 * Columns in each emoji grid page.
	 */
	private int columnCount = 6;
	/**
	 * History page read from messageDb; it starts at 1 and grows by one on each pull-down handled
	 * in loadMessages.
	 */
	private int pageIndex = 1;
	/**
	 * Set in onCreate so the first loadMessages call reads page pageIndex exactly once.
	 */
	private boolean needsInitialLoad = false;
	/**
	 * currentPage and pageSize give the offset that onRefresh sends to the server: page 0 with
	 * size 10 asks for messages from offset 0, ten at a time.
	 */
	int currentPage = 0;
	int pageSize = 10;
	/**
	 * Sign-receipt mode: when true, add opens the photo dialog, outgoing text and photos set
	 * extras key 0 to 1, and one send ends the mode through cancelSignButton; it survives
	 * recreation under the key "siginFlag".
	 */
	boolean signMode = false;
	/**
	 * Tool labels, matched by index to toolIcons; buildToolItems loops over toolNames.length and
	 * indexes toolIcons with the same counter, so both arrays need the same length.
	 */
	private String[] toolNames = {"图片", "拍照", "文件", "小视频", "抖动", "签收"};
	private int[] toolIcons = {R.drawable.chat_tool_photo,
			R.drawable.chat_tool_camera, R.drawable.chat_tool_send_file,
			R.drawable.chat_tool_camera, R.drawable.chat_tool_shake,
			R.drawable.chat_tool_sign};

	/**
	 * Builds a fresh tool list on every call, storing each drawable id in the type field and the
	 * label in the text field, the pair IconTextAdapter is given; the result is also kept in
	 * toolItems.
	 */
	private ArrayList buildToolItems() {
		toolItems = new ArrayList();
		for (int i = 0; i < toolNames.length; i++) {
			MessageExtra tool = new MessageExtra();
			tool.setType(toolIcons[i]); // image id
			tool.setText(toolNames[i]); // tool item description
			toolItems.add(tool);
		}
		return toolItems;
	}

	private GridView toolGrid;
	private ArrayList toolItems;
	private String regionJson = "[{\"region\":["
			+ "{\"id\":\"1\",\"left\":0,\"top\":0,\"relativesize\":1}"
			+ "]},{" + "\"region\":["
			+ "{\"id\":\"1\",\"left\":0,\"top\":0.25,\"relativesize\":0.5},"
			+ "{\"id\":\"2\",\"left\":0.5,\"top\":0.25,\"relativesize\":0.5}"
			+ "]},{" + "\"region\":["
			+ "{\"id\":\"1\",\"left\":0,\"top\":0,\"relativesize\":0.5},"
			+ "{\"id\":\"2\",\"left\":0.5,\"top\":0,\"relativesize\":0.5},"
			+ "{\"id\":\"3\",\"left\":0,\"top\":0.5,\"relativesize\":0.5}"
			+ "]},{" + "\"region\":["
			+ "{\"id\":\"1\",\"left\":0,\"top\":0,\"relativesize\":0.5},"
			+ "{\"id\":\"2\",\"left\":0.5,\"top\":0,\"relativesize\":0.5},"
			+ "{\"id\":\"3\",\"left\":0,\"top\":0.5,\"relativesize\":0.5},"
			+ "{\"id\":\"4\",\"left\":0.5,\"top\":0.5,\"relativesize\":0.5}"
			+ "]}]";
	/**
	 * Contact store opened per user in onCreate; source of both selfUser and friendUser.
	 */
	private ContactDatabase contactDb = null;
	MessageDatabase messageDb;
	Conversation selfUser;
	Conversation friendUser;
	/**
	 * Attachment keys found missing while loadMessages walks the history; downloaded and cleared
	 * before that method returns.
	 */
	private List unreadIds = new ArrayList();
	/**
	 * Set when a previewed photo came back while the socket had no session.
	 */
	boolean hasPendingSign = false;
	/**
	 * Tells onStart to reconnect the socket if no session exists; set when a camera or preview
	 * result arrives while offline.
	 */
	boolean needsSign = false;
	SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddhhmmss");
	/**
	 * This handle is created with the activity and passed to unsubscribe() in onDestroy.
	 */
	private Subscription subscription = EventBus.getInstance().getEvent(
			ProtocolEvent.class).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ChatEventHandler2(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the intent, so the partner id survives recreation;
		// onRestoreInstanceState later reads the same "bundle" key.
		if (savedInstanceState != null) { // system saved state
			argsBundle = savedInstanceState.getBundle("bundle");
		} else { // fresh
			argsBundle = getIntent().getExtras();
		}
		setContentView(R.layout.chat_fragment);
		appContext = this.getApplicationContext();
		// Keeps the keyboard closed when the chat opens; the panels and the text field decide
		// later whether it shows.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The stored user name serves as the database id, so both databases below are the per-user
		// stores of the signed-in account.
		String databaseId = PreferenceUtils.getUserName(this);
		contactDb = ContactDatabase.getInstance(BaseApplication.getInstance(), databaseId);
		messageDb = MessageDatabase.getInstance(BaseApplication.getInstance(), databaseId);
		selfUser = BaseApplication.getUserSession();
		// Without an application session, the own profile is read from the database and given the
		// first domain, if any, before being cached in BaseApplication. Without either the chat has
		// no sender to show, and the screen closes.
		if (selfUser == null) {
			selfUser = contactDb.getEmployeeByUserName(databaseId);
			if (selfUser != null) {
				List _domains = contactDb.getAllDomains();
				if (_domains != null && _domains.size() > 0) {
					selfUser.setDomain((Attachment) _domains.get(0));
				}
				BaseApplication.setUserSession(selfUser);
			} else {
				finish();
				return;
			}
		}

		String personId = argsBundle.getString("personid");
		// friendUser must be loaded before initViews, which writes the partner name into the title
		// bar, and before the adapter and onStart, which read its head icon and id.
		friendUser = contactDb.getEmployeeById(personId);
		// Marks everything from this sender as read as soon as the chat opens.
		messageDb.setChatReadBySender(personId, true);
		// initViews replaces the static messages list and id set, so the adapter created next
		// receives the new list rather than one left from a previous chat.
		initViews();

		// init my adapter
		chatAdapter = new ChatMessageAdapter3(this, messages, selfUser
				.getHeadico().getPicSavePath());
		msgListView.setAdapter(chatAdapter);

		IntentFilter messageFilter = new IntentFilter();
		messageFilter.addAction(Protocol0x0848.class.getSimpleName());
		messageFilter.addAction(Protocol0x0602.class.getSimpleName());
		messageFilter.addAction(Protocol0x020F.class.getSimpleName());
		// Lets the first loadMessages call read the newest history page.
		needsInitialLoad = true;
		// The file-picking dialog is built here and dismissed after a picked file is sent.
		fileDialog = new GravityDialog(this, R.layout.file_select_dialog);
	}

	/*
	 * 保存Activity 的状态
	 * 
	 * @param saveState
	 */
	protected void onSaveInstanceState(Bundle saveState) {
		// These keys must match onCreate ("bundle") and onRestoreInstanceState ("imageName",
		// "siginFlag"), or the partner id, camera file name or sign mode is lost on recreation.
		saveState.putString("imageName", imageName);
		saveState.putBundle("bundle", argsBundle);
		saveState.putBoolean("siginFlag", signMode);
		super.onSaveInstanceState(saveState);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		argsBundle = savedInstanceState.getBundle("bundle");
		imageName = savedInstanceState.getString("imageName");
		signMode = savedInstanceState.getBoolean("siginFlag", false);
	}

	@Override
	protected void onDestroy() {
		// Ends event delivery before teardown, so ChatEventHandler2 receives no further protocol
		// events for this screen.
		subscription.unsubscribe();
		ActivityUtil.clearActivities();
		ActivityUtil.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// Each time the screen becomes visible, a Protocol0x0897 carrying the partner id is posted
		// before the history refresh.
		Protocol0x0897 p = new Protocol0x0897();
		p.setUserId(friendUser.getEmployeeId());
		EventBus.getInstance().postProtocol(p);
		// Asks the server for the current page and starts the local history load.
		onRefresh();
		if (needsSign) {
			// needsSign marks an earlier attempt made without a socket session; if there is still
			// no session, the connection is reopened with the server entry stored at index 1 and
			// the transfer controller is started on the same client.
			SocketClient client = SocketClient.getInstance();
			if (client.getSession() == null) {
				// begin connecting to the tcp server
				String ip = PreferenceUtils.getServerIp(BaseApplication
						.getInstance(), 1);
				Integer port = PreferenceUtils.getServerPort(BaseApplication
						.getInstance(), 1);
				String protocol = PreferenceUtils
						.getProtocol(BaseApplication.getInstance());
				client.setConnected(false);
				IMBaseService.getInstance().connect(ip, port.intValue(), protocol);
				TransferController.start2(client);
			}
		}

		// Emojis are loaded before the pager is built; initExpressionPager returns early once
		// pagerAdapter exists, so later starts only reload the emoji data.
		EmojiManager.loadEmojis(appContext);
		initExpressionPager();
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("NewApi")
	private void initViews() {

		leftButton = (Button) findViewById(R.id.leftBtn);
		rightButton = (Button) findViewById(R.id.rightBtn);
		msgListView = (MsgListView) findViewById(R.id.listview);
		// Only pull-down refresh is used; onLoadMore is empty.
		msgListView.setPullLoadEnable(false);
		msgListView.setXListViewListener(this);
		titleView = (TextView) findViewById(R.id.title);
		cancelSignButton = (ImageView) findViewById(R.id.cancel_sign);
		sendButton = (TextView) findViewById(R.id.team_singlechat_id_send);
		inputEdit = (EditText) findViewById(R.id.team_singlechat_id_edit);
		expressionButton = (TextView) findViewById(R.id.team_singlechat_id_expression);
		addButton = (ImageView) findViewById(R.id.add);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.person);
		addButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		expressionButton.setOnClickListener(this);
		cancelSignButton.setOnClickListener(this);

		titleView.setText(friendUser.getEmployeeName());

		// 表情 选择
		expressionLayout = (LinearLayout) findViewById(R.id.ll_expression);
		dotContainer = (LinearLayout) findViewById(R.id.ll_vp_selected_index);
		emojiPager = (ViewPager) findViewById(R.id.vp_id);
		emojiPager.setOnPageChangeListener(new EmojiPageChangeListener(this));
		addPanel = (LinearLayout) findViewById(R.id.aa_expression);

		// 切换 button，在输入文字跟说话之间切换
		inputStateButton = (ImageView) findViewById(R.id.input_state);
		voiceButton = (Button) findViewById(R.id.voice);

		// The voice button reports raw touches to onTouch for press-and-hold recording.
		voiceButton.setOnTouchListener(this);
		inputStateButton.setOnClickListener(this);
		inputEdit.setOnClickListener(this);
		inputEdit.addTextChangedListener(new ChatInputWatcher(this));
		// Resets both static collections for this chat; the set is wrapped by
		// Collections.synchronizedSet so each single add or contains call is locked, as the
		// history load runs on an io scheduler.
		messages = new ArrayList();
		messageIds = Collections.synchronizedSet(new HashSet());
		inputEdit.setOnFocusChangeListener(new ChatFocusChangeListener(this));
		chatView = findViewById(R.id.chatView);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private ViewPager emojiPager;

	@Override
	public void onClick(View v) {
		Intent newIntent;
		switch (v.getId()) {
		case R.id.add:
			// In sign mode the add button offers camera or album instead of the tool grid.
			if (signMode) {
				showPhotoDialog();
			} else {
				// Toggles the tool panel: opening hides the keyboard and the emoji panel and
				// rebuilds the grid, closing hides both panels.
				if (addPanel.getVisibility() == View.GONE) {
					InputMethodManager inputMethodManager = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (this.getCurrentFocus() != null) {
						inputMethodManager.hideSoftInputFromWindow(this
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					addPanel.setVisibility(View.VISIBLE);
					expressionLayout.setVisibility(View.GONE);
					showToolGrid();
				} else {
					addPanel.setVisibility(View.GONE);
					expressionLayout.setVisibility(View.GONE);
				}

				// Opening or closing the panel always returns the input row to text mode.
				if (!isTextMode) {
					voiceButton.setVisibility(View.GONE);
					inputEdit.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
					inputStateButton
							.setBackgroundResource(R.drawable.voice);
					isTextMode = true;
				}
			}
			break;
		case R.id.leftBtn:
			// The keyboard is hidden after finish() is requested; finish only schedules the close,
			// so the focused view is still there.
			finish();
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (this.getCurrentFocus() != null) {
				inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.rightBtn:
			// getEmployeeId() holds the user UUID used as receiver id, and getEmployeeName() the text shown
			// as the chat title.
			String personId = friendUser.getEmployeeId().toString();
			String personName = friendUser.getEmployeeName();
			Bundle bundle = new Bundle();
			bundle.putString("personid", personId);
			bundle.putString("personname", personName);
			newIntent = new Intent(ChatFragment.this, GroupEcardActivity.class)
					.putExtras(bundle);
			startActivity(newIntent);
			break;
		case R.id.team_singlechat_id_send:
			sendTextMessage();
			break;
		// Tapping the text field closes both panels.
		case R.id.team_singlechat_id_edit:
			expressionLayout.setVisibility(View.GONE);
			addPanel.setVisibility(View.GONE);
			break;
		case R.id.team_singlechat_id_expression:
			// Toggles the emoji panel the same way add toggles the tool panel, and likewise
			// returns the row to text mode.
			if (expressionLayout.getVisibility() == View.GONE) {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (this.getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				expressionLayout.setVisibility(View.VISIBLE);
				addPanel.setVisibility(View.GONE);
				showToolGrid();
			} else {
				expressionLayout.setVisibility(View.GONE);
				addPanel.setVisibility(View.GONE);
			}
			if (!isTextMode) {
				voiceButton.setVisibility(View.GONE);
				inputEdit.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
				inputStateButton.setBackgroundResource(R.drawable.voice);
				isTextMode = true;
			}
			break;
		case R.id.input_state:
			// Switches to voice mode: any open panel is closed, the keyboard is hidden, and the
			// hold-to-talk button replaces the text field and send button.
			if (isTextMode) {
				if (addPanel.getVisibility() == View.VISIBLE) {
					inputMethodManager = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (this.getCurrentFocus() != null) {
						inputMethodManager.hideSoftInputFromWindow(this
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					addPanel.setVisibility(View.GONE);
					expressionLayout.setVisibility(View.GONE);
					showToolGrid();
				}
				if (expressionLayout.getVisibility() == View.VISIBLE) {
					inputMethodManager = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (this.getCurrentFocus() != null) {
						inputMethodManager.hideSoftInputFromWindow(this
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					addPanel.setVisibility(View.GONE);
					expressionLayout.setVisibility(View.GONE);
				}
				inputMethodManager = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (this.getCurrentFocus() != null) {
					inputMethodManager.hideSoftInputFromWindow(this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				voiceButton.setVisibility(View.VISIBLE);
				inputEdit.setVisibility(View.GONE);
				sendButton.setVisibility(View.GONE);
				inputStateButton
						.setBackgroundResource(R.drawable.keyboard);
				isTextMode = false;
			} else {
				// Switches back to text mode after closing any open panel; the send button stays
				// hidden here.
				if (addPanel.getVisibility() == View.VISIBLE) {
					inputMethodManager = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (this.getCurrentFocus() != null) {
						inputMethodManager.hideSoftInputFromWindow(this
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					addPanel.setVisibility(View.GONE);
					expressionLayout.setVisibility(View.GONE);
					showToolGrid();
				}
				if (expressionLayout.getVisibility() == View.VISIBLE) {
					inputMethodManager = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (this.getCurrentFocus() != null) {
						inputMethodManager.hideSoftInputFromWindow(this
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					addPanel.setVisibility(View.GONE);
					expressionLayout.setVisibility(View.GONE);
				}
				voiceButton.setVisibility(View.GONE);
				inputEdit.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
				inputStateButton.setBackgroundResource(R.drawable.voice);
				isTextMode = true;
			}
			break;
		case R.id.cancel_sign:
			// Leaves sign mode and restores the normal input look; the send button is hidden only
			// when the field is empty, so typed text can still be sent.
			signMode = false;
			cancelSignButton.setVisibility(View.GONE);
			expressionButton.setVisibility(View.VISIBLE);
			inputEdit.setBackgroundResource(R.drawable.input_keyboard_shapes);
			addButton.setImageResource(R.drawable.add);
			if (inputEdit.getText().toString().length() == 0) {
				sendButton.setVisibility(View.GONE);
				inputStateButton.setVisibility(View.VISIBLE);
			}
			break;
		}

	}

	/**
	 * Offers camera or album in a dialog twice ImageUtil.defaultMaxSize wide; PhotoChoiceListener
	 * acts on the chosen row, and a tap outside closes it.
	 */
	private void showPhotoDialog() {
		String[] items = { "拍照", "相册" };
		Dialog avatarDialog = new ThemedDialog.AlertDialogBuilder(this).setItems(items,
				new PhotoChoiceListener(this)).create();
		WindowManager.LayoutParams lp = avatarDialog.getWindow().getAttributes();
		lp.width = ImageUtil.defaultMaxSize * 2;
		avatarDialog.onWindowAttributesChanged(lp);
		avatarDialog.setCanceledOnTouchOutside(true);
		avatarDialog.show();
	}

	/**
	 * Sends a voice recording: the body is the offline-file marker with the file's MD5 and name,
	 * e.g. MD5 abc and name 1700000000000.amr give filter(TOfflineFile){abc|1700000000000.amr}, to
	 * which buildProtocol appends its filter suffix. The upload starts first, with file type "1",
	 * history off and message type 2, then the bubble of kind "2" is added with the duration as
	 * its last argument.
	 */
	private void sendFile(String path, long sendTime, long fileSize) {
		String msgId = UUID.randomUUID().toString();
		File f = new File(path);
		String md5 = FileUtils.computeMd5(f);
		String fileName = f.getName();
		Protocol0x0847 protocol = buildProtocol(
				UUID.fromString(msgId),
				new StringBuffer().append("filter(TOfflineFile){").append(md5)
						.append("|").append(fileName).append("}").toString(),
				friendUser.getEmployeeId());
		sendFileMessage(protocol, f, fileName, md5, "1", false, 2);

		addSentMessage(protocol, false, path, "2", sendTime, fileSize);
	}

	/**
	 * Any touch hides the keyboard first; only the voice button is handled further, and other
	 * views return false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (this.getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		switch (v.getId()) {
		case R.id.voice:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Recording needs mounted external storage; without it a toast is shown and
				// nothing is recorded.
				if (DeviceUtil.isSdCardMounted()) {
					recording = true;
					voiceButton
							.setBackgroundResource(R.drawable.frame_btn_sendrecord_on_bg);

					// recordState is static, so a second ACTION_DOWN while a recording runs does
					// not start another recorder. The state is set before start(), and a start()
					// that throws resets it to stateIdle and closes the dialog.
					if (recordState != stateRecording) {
						// recordStartTime names the file personid/<millis>.amr and later becomes
						// the message send time.
						recordStartTime = System.currentTimeMillis();
						recorder = new AudioRecorder(argsBundle
								.getString("personid")
								+ File.separatorChar + recordStartTime + ".amr");
						recordState = stateRecording;
						showRecordDialog();
						try {
							recorder.start();
							startAmplitudeThread();
						} catch (IOException e) {
							Log.e(TAG, "", e);
							recordState = stateIdle;
							recordDialog.dismiss();
							recordDialog = null;
						}
					}
				} else {
					Toast.makeText(ChatFragment.this, "无SD卡无法发送文件！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case MotionEvent.ACTION_UP:
				recording = false;
				voiceButton
						.setBackgroundResource(R.drawable.frame_btn_sendrecord_un_bg);
				// Only a recording that actually started is stopped; a release after a failed
				// start falls through to clearing recordDialog.
				if (recordState == stateRecording) {
					recordState = stateIdle;
					try {
						recorder.stop();
						recordAmplitude = 0;
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The clip is sent only while the overlay is still showing; sliding the finger
					// above the button dismissed it, so releasing there drops the clip. Example:
					// with minRecordSeconds 1, a 0.6-second clip is never sent and shows the
					// short-recording toast instead.
					if (recordDialog != null && recordDialog.isShowing()) {
						recordDialog.dismiss();
						if (recordDuration >= minRecordSeconds) {
							sendFile(recorder.getFilePath(), recordStartTime,
									(long) recordDuration);
						}
					}
					// A too-short clip returns early, before recordDialog is cleared and before
					// the button label and finger-position handling below.
					if (recordDuration < minRecordSeconds) {
						showShortRecordToast();
						recordState = stateIdle;
						return false;
					}
				}
				recordDialog = null;
				break;
			}

			if (recording) {
				voiceButton.setTextColor(getResources().getColor(
						R.color.white));
				voiceButton.setText("松开   发送");
			} else {
				voiceButton.setTextColor(getResources().getColor(
						R.color.btn_bg));
				voiceButton.setText("按住   说话");
			}

			// Compares the finger's raw screen Y with the button's top in the window: above it the
			// overlay hides, and back on or below it the overlay shows again.
			int[] locationVoice = new int[2];
			voiceButton.getLocationInWindow(locationVoice);
			int startY = locationVoice[1];
			if (event.getRawY() < startY) {
				// 手指移出按钮上方时隐藏录音对话框
				if (recordDialog != null && recordDialog.isShowing()) {
					recordDialog.dismiss();
				}
			} else {
				if (recordDialog != null) {
					recordDialog.show();
				}
			}
			return super.onTouchEvent(event);
		}
		return false;
	}

	/**
	 * Builds a full-screen, untitled overlay and keeps its image view in recordImage for
	 * updateRecordImage; a new dialog is created for each recording.
	 */
	void showRecordDialog() {
		recordDialog = new Dialog(ChatFragment.this,
				R.style.DialogStyle);
		recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recordDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		recordDialog.setContentView(R.layout.my_dialog);
		recordImage = (ImageView) recordDialog.findViewById(R.id.dialog_img);
		recordDialog.show();
	}

	/**
	 * Resets the voice button label and shows a centred toast whose image and text views are
	 * rebuilt on every call.
	 */
	void showShortRecordToast() {
		voiceButton.setTextColor(getResources().getColor(R.color.btn_bg));
		voiceButton.setText("按住   说话");
		if (shortToast == null) {
			shortToast = new Toast(ChatFragment.this);
		}
		LinearLayout contentLayout = new LinearLayout(ChatFragment.this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(20, 20, 20, 20);
		ImageView image = new ImageView(ChatFragment.this);
		image.setImageResource(R.drawable.voice_to_short);
		TextView text = new TextView(ChatFragment.this);
		text.setText("时间太短   录音失败");
		text.setTextSize(14);
		text.setTextColor(Color.WHITE);
		contentLayout.addView(image);
		contentLayout.addView(text);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setBackgroundResource(R.drawable.record_bg);
		shortToast.setView(contentLayout);
		shortToast.setGravity(Gravity.CENTER, 0, 0);
		shortToast.setDuration(Toast.LENGTH_SHORT);
		shortToast.show();
	}

	/**
	 * Starts a new thread running amplitudeTask for each recording; the previous thread reference
	 * is simply replaced.
	 */
	void startAmplitudeThread() {
		amplitudeThread = new Thread(amplitudeTask);
		amplitudeThread.start();
	}

	/**
	 * Maps recordAmplitude to a frame using bands that roughly double: 500 falls between 400 and
	 * 800 and picks frame 03. The bounds use strict comparisons, so a value exactly on a boundary
	 * such as 200.0 or 28000.0 matches no branch and leaves the current frame. recordImage must
	 * already be set by showRecordDialog.
	 */
	void updateRecordImage() {
		if (recordAmplitude < 200.0) {
			recordImage
					.setImageResource(R.drawable.record_animate_01);
		} else if (recordAmplitude > 200.0 && recordAmplitude < 400) {
			recordImage
					.setImageResource(R.drawable.record_animate_02);
		} else if (recordAmplitude > 400.0 && recordAmplitude < 800) {
			recordImage
					.setImageResource(R.drawable.record_animate_03);
		} else if (recordAmplitude > 800.0 && recordAmplitude < 1600) {
			recordImage
					.setImageResource(R.drawable.record_animate_04);
		} else if (recordAmplitude > 1600.0 && recordAmplitude < 3200) {
			recordImage
					.setImageResource(R.drawable.record_animate_05);
		} else if (recordAmplitude > 3200.0 && recordAmplitude < 5000) {
			recordImage
					.setImageResource(R.drawable.record_animate_06);
		} else if (recordAmplitude > 5000.0 && recordAmplitude < 7000) {
			recordImage
					.setImageResource(R.drawable.record_animate_07);
		} else if (recordAmplitude > 7000.0 && recordAmplitude < 10000.0) {
			recordImage
					.setImageResource(R.drawable.record_animate_08);
		} else if (recordAmplitude > 10000.0 && recordAmplitude < 14000.0) {
			recordImage
					.setImageResource(R.drawable.record_animate_09);
		} else if (recordAmplitude > 14000.0 && recordAmplitude < 17000.0) {
			recordImage
					.setImageResource(R.drawable.record_animate_10);
		} else if (recordAmplitude > 17000.0 && recordAmplitude < 20000.0) {
			recordImage
					.setImageResource(R.drawable.record_animate_11);
		} else if (recordAmplitude > 20000.0 && recordAmplitude < 24000.0) {
			recordImage
					.setImageResource(R.drawable.record_animate_12);
		} else if (recordAmplitude > 24000.0 && recordAmplitude < 28000.0) {
			recordImage
					.setImageResource(R.drawable.record_animate_13);
		} else if (recordAmplitude > 28000.0) {
			recordImage
					.setImageResource(R.drawable.record_animate_14);
		}
	}

	/**
	 * 显示菜单选项
	 */
	private void showToolGrid() {
		// Looks up the grid and gives it a fresh adapter and click listener on every call, so each
		// panel opening rebuilds the tool items.
		toolGrid = (GridView) findViewById(R.id.gridlist);
		toolGrid.setAdapter(new IconTextAdapter(this, buildToolItems()));
		toolGrid.setOnItemClickListener(new ChatMenuItemClickListener(this));
	}

	/**
	 * Runs on amplitudeThread; created once per activity and reused by every recording.
	 */
	private Runnable amplitudeTask = new ChatTimerRunnable(this);

	/**
	 * Time in milliseconds of the last recording start or send; onActivityResult and
	 * sendTextMessage also overwrite it and pass it on as the send time.
	 */
	long recordStartTime = 0;

	/**
	 * The month offset stacks on the week offset: the third boundary is one week plus one month
	 * back. The fourth is two months back from now.
	 */
	final void buildTimeGroups() {
		// Ranges run newest to oldest, each with its start later than its end, and the last one
		// ends at 0. Example: if today is 31 March, the bounds are 24 March, 24 February and 31
		// January. now is read after date, so the first range starts a few milliseconds after the
		// moment the offsets were taken from.
		Calendar c_Calendar = Calendar.getInstance();
		Date date = new Date();
		c_Calendar.setTime(date);
		c_Calendar.add(Calendar.DAY_OF_MONTH, -7); // a week also 7 days
		long aWeekAgo = c_Calendar.getTime().getTime();
		long now = System.currentTimeMillis();
		c_Calendar.add(Calendar.MONTH, -1);
		long aMonthAgo = c_Calendar.getTime().getTime();
		c_Calendar.setTime(date);
		c_Calendar.add(Calendar.MONTH, -2);
		long twoMonthsAgo = c_Calendar.getTime().getTime();

		// groupItems is replaced, and each group holds the transfers the database returns for its
		// start and end bounds.
		groupItems = new ArrayList();
		List times = new ArrayList();
		TimeRange t = new TimeRange();
		t.setLabel("一周内");
		t.setStart(now);
		t.setEnd(aWeekAgo);
		times.add(t);
		t = new TimeRange();
		t.setLabel("一周前");
		t.setStart(aWeekAgo);
		t.setEnd(aMonthAgo);
		times.add(t);
		t = new TimeRange();
		t.setLabel("一个月前");
		t.setStart(aMonthAgo);
		t.setEnd(twoMonthsAgo);
		times.add(t);
		t = new TimeRange();
		t.setLabel("两个月前");
		t.setStart(twoMonthsAgo);
		t.setEnd(0);
		times.add(t);

		TaskBundle tb;
		for (TimeRange time : (List<TimeRange>) times) {
			tb = new TaskBundle();
			tb.setTask(time);
			tb.setItems(messageDb.getFileTransfersCompletedBetween(time
					.getStart(), time.getEnd()));
			groupItems.add(tb);
		}
	}

	/**
	 * Measured height of a group header row; it stays 0 until such a row reaches the top, and
	 * onScroll stops early while it is 0.
	 */
	private int groupHeaderHeight;

	/**
	 * Wires expand and collapse listeners, the pinned header copy inside fileDialog with its click
	 * listener, and this activity as scroll listener; expandableList must be non-null first.
	 */
	final void initExpandableList() {
		expandableList.setOnGroupExpandListener(new GroupExpandListener(this));
		expandableList
				.setOnGroupCollapseListener(new GroupCollapseListener(this));
		// first header
		topGroupLayout = (LinearLayout) fileDialog.findViewById(R.id.topGroup);
		topGroupLayout.setOnClickListener(new HideGroupClickListener(this));

		topGroupTitle = (TextView) fileDialog.findViewById(R.id.content_001);
		expandableList.setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// At the very top of the list no header is pinned.
		if (firstVisibleItem == 0) {
			topGroupLayout.setVisibility(View.GONE);
		}
		// Finds the row under the list's top-left pixel; when it is a group row (no child index)
		// its height is recorded as groupHeaderHeight.
		int position = view.pointToPosition(0, 0);
		if (position != AbsListView.INVALID_POSITION) {
			long pos = expandableList.getExpandableListPosition(position);
			int childPos = ExpandableListView.getPackedPositionChild(pos);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			if (childPos == AbsListView.INVALID_POSITION) {
				// get the header's height
				View groupView = expandableList.getChildAt(position
						- expandableList.getFirstVisiblePosition());
				groupHeaderHeight = groupView.getHeight();
			}
			if (groupHeaderHeight == 0) {
				return;
			}
			if (groupCount > 0) {
				// currentGroup is set to groupPos just before the test, so the pinned header's
				// visibility depends only on whether that group is expanded.
				currentGroup = groupPos;
				topGroupTitle.setText(((TaskBundle) groupItems
						.get(currentGroup)).getTask().getLabel());
				if (currentGroup != groupPos
						|| !expandableList.isGroupExpanded(groupPos)) {
					topGroupLayout.setVisibility(View.GONE);
				} else {
					topGroupLayout.setVisibility(View.VISIBLE);
				}
			}
			if (groupCount == 0) {
				topGroupLayout.setVisibility(View.GONE);
			}
		}
		// Pushes the pinned header up as the next group header arrives: with a header height of 60
		// and the next header's top at 40, topMargin becomes -20; when no other group's header is
		// within that height the offset is 60 and the margin is 0.
		if (currentGroup != AbsListView.INVALID_POSITION) {
			int headerTopOffset = getHeaderTopOffset();
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) topGroupLayout
					.getLayoutParams();
			mlp.topMargin = -(groupHeaderHeight - headerTopOffset);
			topGroupLayout.setLayoutParams(mlp);
		}
	}

	/**
	 * Looks at the row one header height below the top; if it belongs to a group other than
	 * currentGroup, returns that row's top, otherwise returns the full header height.
	 */
	private int getHeaderTopOffset() {
		int top = groupHeaderHeight;
		int groupHeaderPosition = expandableList.pointToPosition(0,
				groupHeaderHeight);
		if (groupHeaderPosition != AbsListView.INVALID_POSITION) {
			long pos = expandableList
					.getExpandableListPosition(groupHeaderPosition);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			if (groupPos != currentGroup) {
				View v = expandableList.getChildAt(groupHeaderPosition
						- expandableList.getFirstVisiblePosition());
				top = v.getTop();
			}
		}
		return top;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 初始化表情面板内容
	 */
	private void initExpressionPager() {
		// Built once per activity; later onStart calls skip this block, so the dots are not added
		// twice.
		if (pagerAdapter == null) {
			List emojis = EmojiManager.getEmojiPages();
			pageViews = new ArrayList();

			int lrPadding = (int) getResources().getDimension(
					R.dimen.chat_gv_padding_lr);
			int btPadding = (int) getResources().getDimension(
					R.dimen.chat_gv_padding_bt);
			int spacing = (int) getResources().getDimension(
					R.dimen.chat_gv_spacing);
			int dotLr = (int) getResources().getDimension(
					R.dimen.chat_dot_margin_lr);
			int dotWH = (int) getResources().getDimension(
					R.dimen.chat_dot_wh);
			// A null page is skipped, so it gets neither a grid nor a dot; the first dot is marked
			// focused only when page 0 itself is present.
			for (int i = 0; i < emojis.size(); i++) {
				List images = (List) emojis.get(i);
				if (null == images) {
					continue;
				}

				GridView gv = new GridView(this);
				gv.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				gv.setNumColumns(columnCount);
				gv.setGravity(Gravity.CENTER);
				gv.setPadding(lrPadding, btPadding, lrPadding, 0);
				gv.setHorizontalSpacing(spacing);
				gv.setVerticalSpacing(spacing);
				gv.setAdapter(new ExpressionAdapter(this, images));
				gv.setOnItemClickListener(new EmojiItemClickListener2(this, gv));
				pageViews.add(gv);
				pageDot = new ImageView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotWH, dotWH);
				layoutParams.leftMargin = dotLr;
				layoutParams.rightMargin = dotLr;
				pageDot.setLayoutParams(layoutParams);
				if (i == 0) {
					pageDot.setBackgroundResource(R.drawable.page_focused);
				} else {
					pageDot.setBackgroundResource(R.drawable.page_unfocused);
				}
				dotContainer.addView(pageDot);
			}
			pagerAdapter = new ImagePagerAdapter(pageViews);
			emojiPager.setAdapter(pagerAdapter);
		}
	}

	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// recordStartTime is reset here so a file or video sent below carries the time its result
		// arrived.
		super.onActivityResult(requestCode, resultCode, data);
		recordStartTime = System.currentTimeMillis();
		if (resultCode == RESULT_OK) {
			// Request 1 is the camera: the image named by imageName goes to
			// PreviewPictureActivity, whose answer comes back as request 99.
			if (requestCode == 1) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					startActivityForResult(new Intent(this,
							PreviewPictureActivity.class).putExtra("imageName",
							imageName), 99);
				}
			} else if (requestCode == 2) {
				Uri fileUri = data.getData();
				String path = Uri.decode(fileUri.toString());
				int index = fileUri.toString().lastIndexOf("file://");
				if (index != -1) {
					index += 7;
					path = path.substring(index);
				}

				File file = new File(path);
				if (!file.exists()) {
					Toast.makeText(ChatFragment.this, "发送的文件不存在", Toast.LENGTH_LONG)
							.show();
				} else {
					sendOfflineFile(file, recordStartTime);
					fileDialog.dismiss();
				}
			} else if (requestCode == 3) {
				// Request 3 carries a download result: the matching received message gets the new
				// progress for that MD5 and the saved file path, and the list redraws; sent
				// messages are not updated.
				Bundle bundle = data.getExtras();
				String msgID = (String) bundle.get("MsgID");
				String Md5 = (String) bundle.get("Md5");
				int downState = (Integer) bundle.get("downstate");
				boolean isReceiveMsg = (Boolean) bundle.get("isReceiveMsg");
				String filepath = (String) bundle.get("filePath");
				if (isReceiveMsg) {
					for (Iterator it = messages.iterator(); it.hasNext();) {
						ChatMessage iMsg = (ChatMessage) it.next();
						if (iMsg.getRemoteId().equals(msgID)) {
							ProgressInfo pi = (ProgressInfo) iMsg.getMentions()
									.get(Md5);
							if (pi != null) {
								pi.setProgress(downState);
							}
							iMsg.setOwnerId(filepath);
							chatAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			} else if (requestCode == 5) {
				// Request 5 returns a recorded video: "1" sends it, "0" deletes the file, and any
				// other value leaves it in place.
				String sendVideo = data.getStringExtra("sendVideo");
				String videoPath = data.getStringExtra("path");
				if ("1".equals(sendVideo)) {
					File f = new File(videoPath);
					if (!f.exists()) {
						Toast.makeText(ChatFragment.this, "发送的视频不存在",
								Toast.LENGTH_LONG).show();
					} else {
						sendVideo(f, recordStartTime);
					}
				} else if ("0".equals(sendVideo)) {
					File f = new File(videoPath);
					f.delete();
				}
			} else if (requestCode == 99) {
				// Request 99 returns the previewed photo; without a socket session it stays queued
				// and onStart reconnects, otherwise the queue is sent now.
				cn.finalteam.galleryfinal.model.PhotoInfo p = (cn.finalteam.galleryfinal.model.PhotoInfo) data
						.getExtras().getSerializable("photoInfo");
				pendingPhotos.add(p);
				if (SocketClient.getInstance().getSession() == null) {
					needsSign = true;
					hasPendingSign = true;
				} else {
					sendPendingPhotos();
				}
			}
		} else {
			// A cancelled camera or preview still flags a reconnect when the socket has no
			// session.
			if (requestCode == 1 || requestCode == 99) {
				SocketClient client = SocketClient.getInstance();
				if (client.getSession() == null) {
					needsSign = true;
				}
			}
		}
	}

	/**
	 * Gallery picks are appended to the queue and sent at once; a null list does nothing.
	 */
	@Override
	public void onHanlderSuccess(int requestCode, List photoList) {
		if (photoList != null) {
			pendingPhotos.addAll(photoList);
			sendPendingPhotos();
		}
	}

	@Override
	public void onHanlderFailure(int requestCode, String errorMsg) {
		Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Hands the video to OfflineFileSendTask2, which runs as an async task with the file as its
	 * argument.
	 */
	private void sendVideo(File f, long sendTime) {
		new OfflineFileSendTask2(this, f, sendTime).execute(f);
	}

	/**
	 * Unlike sendFile, the bubble of kind "4" appears before the upload starts, and the upload
	 * asks for history saving with message type 4.
	 */
	private void sendOfflineFile(File f, long sendTime) {
		String md5 = FileUtils.computeMd5(f);
		UUID receiver = friendUser.getEmployeeId();
		String fileName = f.getName();
		String contents = new StringBuffer().append("filter(TOfflineFile){")
				.append(md5).append("|").append(fileName).append("}")
				.toString();
		Protocol0x0847 protocol = buildProtocol(UUID.randomUUID(), contents, receiver);

		addSentMessage(protocol, false, f.getAbsolutePath(), "4", sendTime, 0);
		sendFileMessage(protocol, f, fileName, md5, "1", true, 4);
	}

	/**
	 * Same as sendOfflineFile, except the caller supplies the name used in the body and the upload
	 * instead of the file's own name.
	 */
	void sendNamedFile(File f, long sendTime, String fileName) {
		String md5 = FileUtils.computeMd5(f);
		UUID receiver = friendUser.getEmployeeId();
		String contents = new StringBuffer().append("filter(TOfflineFile){")
				.append(md5).append("|").append(fileName).append("}")
				.toString();
		Protocol0x0847 protocol = buildProtocol(UUID.randomUUID(), contents, receiver);
		addSentMessage(protocol, false, f.getAbsolutePath(), "4", sendTime, 0);
		sendFileMessage(protocol, f, fileName, md5, "1", true, 4);
	}

	/**
	 * Sends each queued photo: the upload is keyed by the file name (passed where the MD5 goes),
	 * the body is img:{name}, and the protocol is posted with type 3 before the bubble of kind "3"
	 * is added. A missing file only shows a toast. Sign mode is ended once after the loop, and the
	 * queue is always emptied.
	 */
	final void sendPendingPhotos() {
		UUID receiver = UUID.fromString(argsBundle.getString("personid"));
		File f;
		for (cn.finalteam.galleryfinal.model.PhotoInfo p : (ArrayList<cn.finalteam.galleryfinal.model.PhotoInfo>) pendingPhotos) {
			f = new File(p.getPhotoPath());
			if (!f.exists()) {
				Toast.makeText(ChatFragment.this, "发送的文件不存在", Toast.LENGTH_LONG)
						.show();
			} else {
				String uuid = UUID.randomUUID().toString();
				String fileName = p.getFileName();
				String contents = new StringBuffer().append("img:{")
						.append(fileName).append("}").toString();
				sendFileMessageWithId(uuid, f, fileName, fileName, "1", false);
				Protocol0x0847 protocol = buildProtocol(
						UUID.fromString(uuid), contents, receiver);
				if (signMode) {
					protocol.getExtras().put((byte) 0, (byte) 1);
				}
				EventBus.getInstance().postProtocol0x0847(protocol, 3);
				addSentMessage(protocol, false, f.getAbsolutePath(), "3", System
						.currentTimeMillis(), 0);
			}
		}
		if (signMode) {
			cancelSignButton.performClick();
		}
		pendingPhotos.clear();
	}

	/**
	 * Adds an outgoing bubble unless its peer id is already known. Kind "3" stores oid as the
	 * audio path and other kinds as the owner id; the fileSize argument goes into receiveTime
	 * while fileSize itself is set to 0. Kind "1" clears the input.
	 */
	void addSentMessage(Protocol0x0847 protocol, boolean resetInput,
			String oid, String kind, long sendTime, long fileSize) {
		if (!messageIds.contains(protocol.getPeerId().toString())) {
			ChatMessage msg = new ChatMessage(protocol, friendUser, oid);
			if ("3".equals(kind)) {
				msg.setAudioPath(oid);
			} else {
				msg.setOwnerId(oid);
			}

			msg.setTimeMillis(sendTime);
			msg.setFileSize(0);
			msg.setSendTime(sendTime);
			msg.setContent(kind);
			msg.setReceiveTime(fileSize);
			if ("1".equals(msg.getContent())) {
				inputEdit.setText("");
				sendButton.setVisibility(View.GONE);
				inputStateButton.setVisibility(View.VISIBLE);
			}
			messages.add(msg);
			messageIds.add(msg.getRemoteId());
			chatAdapter.notifyDataSetChanged();
			msgListView.smoothScrollToPosition(msgListView.getCount());
			// Only text sends pass resetInput; each status-map key is copied from the emoji
			// resources to a temporary png and uploaded under the message id, and keys with no
			// resource are skipped.
			if (resetInput) {
				for (String resourceId : (Set<String>) msg.getStatusMap()
						.keySet()) {
					File nf = EmojiManager.copyNamedResourceToTempFile(
							appContext, resourceId, resourceId, "png");
					if (nf == null) {
						continue;
					}
					sendFileMessageWithId(msg.getRemoteId(), nf, nf.getName(),
							resourceId, "0", false);
				}
			}
		}
	}

	/**
	 * Adds a bubble built from local data, with the path as content and the time as both
	 * timestamps, marks it read, and refreshes on the UI thread.
	 */
	final void addLocalMessage(String remoteId, String path, String subject,
			long time, int type) {
		if (!messageIds.contains(remoteId)) {
			ChatMessage message = new ChatMessage(friendUser, remoteId,
					subject, type);
			message.setContent(path);
			message.setSendTime(time);
			message.setTimeMillis(time);
			message.setFileSize(0);
			messages.add(message);
			messageIds.add(message.getRemoteId());
			messageDb.setChatReadById(remoteId, true);
			runOnUiThread(new ShakeRefreshRunnable(this));
		}
	}

	/**
	 * Adds an incoming bubble once per uuid. The type comes from MessageUtil applied to the
	 * description, and the timeout field, in seconds, is scaled to milliseconds: 1700000000
	 * becomes 1700000000000. Online messages fetch every status-map key, and types "2" and "6"
	 * also fetch every mention key.
	 */
	void addReceivedMessage(Protocol0x0848 protocol) {
		if (!messageIds.contains(protocol.getUuid().toString())) {
			ChatMessage message = new ChatMessage(protocol, friendUser);
			String type = MessageUtil.getMessageType(protocol.getDescription(), null);
			message.setContent(type);
			message.setSendTime((long) (protocol.getTimeout() * 1000));
			message.setTimeMillis((long) (protocol.getTimeout() * 1000));
			message.setFileSize(0);
			if (protocol.isOnline()) {
				for (String md5 : (Set<String>) message.getStatusMap().keySet()) {
					downloadFileByMd5(md5);
				}
			}
			if ("2".equals(type) || "6".equals(type)) {
				Map actions = message.getMentions();
				if (actions != null && !actions.isEmpty()) {
					for (String md5 : (Set<String>) actions.keySet()) {
						downloadFileByMd5(md5);
					}
				}
			}
			messages.add(message);
			messageIds.add(message.getRemoteId());
			runOnUiThread(new ScrollToLatestRunnable(this));
			messageDb.setChatReadById(message.getRemoteId(), true);
		}
	}

	/**
	 * Adds a system notice as a text bubble keyed by its toId with send status 1; the long literal
	 * 1000L keeps the seconds-to-milliseconds product a long. A status of 0 fetches its status-map
	 * entries.
	 */
	void addSystemMessage(Protocol0x0854 p) {
		if (!messageIds.contains(p.getToId().toString())) {
			ChatMessage message = new ChatMessage(friendUser, p.getToId().toString(),
					p.getText(), 1);
			message.setSendStatus((byte) 1);
			message.setContent("1");
			message.setSendTime(p.getTimestamp() * 1000L);
			message.setTimeMillis(p.getTimestamp() * 1000L);
			message.setFileSize(0);
			if (p.getStatus() == 0) {
				for (String md5 : (Set<String>) message.getStatusMap().keySet()) {
					downloadFileByMd5(md5);
				}
			}
			messages.add(message);
			messageIds.add(message.getRemoteId());
			messageDb.setChatReadById(message.getRemoteId(), true);
			runOnUiThread(new ScrollToLatestRunnable(this));
		}
	}

	/**
	 * Refuses empty or whitespace-only input with a toast.
	 */
	private void sendTextMessage() {
		String contents = inputEdit.getText().toString();
		if (contents == null || "".equals(contents.trim())) {
			Toast.makeText(this, "不能发送空消息", Toast.LENGTH_LONG).show();
			return;
		}
		// Posts the text as type 1, then adds the bubble with resetInput true, which clears the
		// field and uploads referenced emoji images; sign mode sets extras key 0 to 1 and ends
		// after this send.
		Protocol0x0847 protocol = buildProtocol(UUID.randomUUID(), contents,
				friendUser.getEmployeeId());
		if (signMode) {
			protocol.getExtras().put((byte) 0, (byte) 1);
		}
		EventBus.getInstance().postProtocol0x0847(protocol, 1);
		recordStartTime = System.currentTimeMillis();
		addSentMessage(protocol, true, null, "1", recordStartTime, 0);
		if (signMode) {
			cancelSignButton.performClick();
		}
	}

	/**
	 * Appends the word-filter and audit markers to every body, e.g. hi becomes
	 * hifilter(TPlugFilterWord){}filter(TDialogueaudit){0}, and puts a font name in the title.
	 * Extras start with key 0 set to 0, which callers change to 1 in sign mode.
	 */
	Protocol0x0847 buildProtocol(UUID remoteId, String text,
			UUID receiver) {
		String filter = "filter(TPlugFilterWord){}filter(TDialogueaudit){0}";
		String darkFont = "微软雅黑";
		text += filter;
		Protocol0x0847 protocol = new Protocol0x0847();
		protocol.setPeerId(remoteId);
		protocol.setBody(text);

		protocol.setSequence(0);
		protocol.setTitle(darkFont);
		// encode writes the name's byte length itself.
		protocol.setState((byte) 10);
		protocol.setType((byte) 0);
		protocol.setFlags((byte) 0);
		protocol.setMode((byte) 0);
		protocol.setUserId(receiver);
		// This second call wins, so the mode sent is always 1.
		protocol.setMode((byte) 1);
		Map extra = new HashMap();
		extra.put((byte) 0, (byte) 0);
		protocol.setExtras(extra);
		return protocol;
	}

	/**
	 * Uploads the file with FileService when it exists and does nothing otherwise; the protocol,
	 * MD5, name, path, length, history flag and type travel with FileSendCallback2 as its user
	 * tag.
	 */
	final void sendFileMessage(Protocol0x0847 protocol, File f,
			String fileName, String md5, String fileType,
			boolean isSystemMessage, int type) {
		if (f != null && f.exists()) {
			com.web.client.http.callback.RequestCallback callback = new FileSendCallback2(this);
			HashMap map = new HashMap();
			map.put("Protocol", protocol);
			map.put("MD5", md5);
			map.put("FileName", fileName);
			map.put("FilePath", f.getAbsolutePath());
			map.put("FileSize", f.length());
			map.put("isSaveHistory", isSystemMessage);
			map.put("msgType", type);
			callback.setUserTag(map);
			FileService.upload(f, fileName, md5, fileType, callback);
		}
	}

	/**
	 * Variant keyed by a message id rather than a protocol, with FileUploadCallback given the MD5;
	 * it also does nothing for a missing file.
	 */
	private void sendFileMessageWithId(String msgId, File f, String fileName,
			String md5, String fileType, boolean isSystemMsg) {
		if (f != null && f.exists()) {
			com.web.client.http.callback.RequestCallback callback = new FileUploadCallback(this, md5);
			HashMap map = new HashMap();
			map.put("MsgID", msgId);
			map.put("MD5", md5);
			map.put("FileName", fileName);
			map.put("FilePath", f.getAbsolutePath());
			map.put("FileSize", f.length());
			map.put("isSaveHistory", isSystemMsg);
			callback.setUserTag(map);
			FileService.upload(f, fileName, md5, fileType, callback);
		}
	}

	/**
	 * Null or empty keys are ignored; every other call starts one download with
	 * FileDownloadCallback2 and does not check whether a download of the same key is already
	 * running.
	 */
	final void downloadFileByMd5(String md5) {
		if (md5 == null || "".equals(md5)) {
			return;
		}
		com.web.client.http.callback.RequestCallback callback = new FileDownloadCallback2(this, md5);
		Map map = new HashMap();
		map.put("MD5", md5);
		callback.setUserTag(map);
		FileService.download(md5, callback);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Source for the history load; onRefresh subscribes it on the io scheduler.
	 */
	private rx.Observable.OnSubscribe messageListener = new LoadResultCallback(
			this);

	@Override
	public void onRefresh() {
		// With the starting values currentPage 0 and pageIndex 1 the difference is -1, so the
		// server request is made; it asks for pageSize items from offset currentPage*pageSize.
		if ((currentPage - pageIndex) <= 1) {
			Protocol0x090F protocol = new Protocol0x090F();
			protocol.setSessionId(friendUser.getEmployeeId());
			protocol.setStart(currentPage * pageSize);
			protocol.setCount(pageSize);
			EventBus.getInstance().postProtocol(protocol);
		}
		// load the history on an io thread and deliver it on the main thread
		rx.Observable.create(messageListener).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(
				rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(historyObserver);
	}

	/**
	 * Receives the loaded history on the main thread; the same instance is passed to every
	 * refresh.
	 */
	private Subscriber historyObserver = new LoadResultSubscriber(this);

	@Override
	public void onLoadMore() {
	}

	/**
	 * Builds bubbles from stored history for both directions between the two users. The first call
	 * reads page pageIndex; a pending pull-down advances the page, resets its size to 10 and
	 * clears the flag; with neither, no rows are read and an empty list is returned. Only ids new
	 * to messageIds are returned, and missing attachments are downloaded before returning.
	 */
	@SuppressLint("NewApi")
	final List loadMessages() {
		unreadIds.clear();
		Map filters = new HashMap();
		filters.put("Sender_self", selfUser.getEmployeeId().toString());
		filters.put("Receiver_friend", friendUser.getEmployeeId().toString());
		filters.put("Sender_friend", friendUser.getEmployeeId().toString());
		filters.put("Receiver_self", selfUser.getEmployeeId().toString());
		List items = null;
		if (needsInitialLoad) {
			items = messageDb.getChatHistory(filters, pageIndex, pageSize);
			needsInitialLoad = false;
		}
		if (msgListView.getIsACTION_DOWN() == 1) {
			pageIndex++;
			pageSize = 10;
			items = messageDb.getChatHistory(filters, pageIndex, pageSize);
			msgListView.setIsACTION_DOWN(0);
		}

		// load messages from history
		List tempItems = new ArrayList();
		List transfers;
		if (items != null && items.size() > 0) {
			for (elink.mobile.im.contact.ChatMessage message : (List<elink.mobile.im.contact.ChatMessage>) items) {
				ChatMessage msg = new ChatMessage();
				msg.setRemoteId(message.getMsgID());
				msg.setFilteredContent(message.getTxtMsg());
				// A row is incoming when self is the receiver: with self id A and receiver A the
				// type is 1 and the friend is the sender, otherwise it is 0 and self is the
				// sender.
				int chatType = selfUser.getEmployeeId().toString().equals(
						message.getReceiver()) ? 1 : 0;
				msg.setChatType(chatType);
				msg.setSelected(true);
				// The stored send time fills timeMillis and the receive time fills sendTime.
				msg.setTimeMillis(message.getSendTime().getTime());
				msg.setSendTime(message.getRecvTime().getTime());
				msg.setFileSize((int) message.getIsDisplayTime());
				msg.setGroupId(friendUser.getHeadico().getPicSavePath());
				if (chatType == 0) {
					msg.setSender(selfUser);
					msg.setReceiver(friendUser);
				} else {
					msg.setSender(friendUser);
					msg.setReceiver(selfUser);
				}
				msg.setMessageType(message.getSigninFlag());
				msg.setSendStatus(message.getIsSignin());
				msg.setContent(String.valueOf(message.getMsgType()));
				// With transfer rows, voice messages (type 3) take the saved path as their audio
				// path; others take it as owner path and refresh each mention's ProgressInfo with
				// the file name and transfer status, creating one when absent.
				transfers = messageDb.getFileTransfers(message.getMsgID(),
						(short) 0);
				if (transfers != null && transfers.size() > 0) {
					Map mentions = msg.getMentions();
					for (UserProfile f : (List<UserProfile>) transfers) {
						if (message.getMsgType() == 3) {
							msg.setAudioPath(f.getSavePathName());
							continue;
						}
						msg.setOwnerId(f.getSavePathName());
						for (String mn : (Set<String>) mentions.keySet()) {
							ProgressInfo mKey = (ProgressInfo) mentions.get(mn);
							if (mKey == null) {
								mKey = new ProgressInfo();
							}
							mKey.setTag(mn);
							mKey.setLabel(f.getFileName());
							mKey.setProgress(f.getStatus().intValue());
							mKey.setFinished(false);
							mentions.put(mn, mKey);
						}
					}
				} else {
					// Without transfer rows, status-map keys whose cached file is missing or empty
					// and that are not built-in emojis (id 0) are queued, as are mentions of types
					// 2 and 6 whose progress is not 1.
					Map statusMap = msg.getStatusMap();
					if (statusMap != null && statusMap.size() > 0) {
						for (String mid : (Set<String>) statusMap.keySet()) {
							File g = new File(StoragePaths.chatFileCachePath + mid);
							if (!g.exists() || g.length() == 0) {
								if (EmojiManager.getEmojiId(mid) == 0) {
									unreadIds.add(mid);
								}
							}
						}
					}
					if ("2".equals(msg.getContent())
							|| "6".equals(msg.getContent())) {
						Map actions2 = msg.getMentions();
						if (actions2 != null && !actions2.isEmpty()) {
							for (String key : (Set<String>) actions2.keySet()) {
								ProgressInfo py = (ProgressInfo) actions2
										.get(key);
								if (py == null || py.getProgress() != 1) {
									unreadIds.add(key);
								}
							}
						}
					}
				}
				// add returns false for an id already present, so duplicates from earlier loads or
				// live messages are dropped.
				if (messageIds.add(msg.getRemoteId())) {
					tempItems.add(msg);
				}
			}
		}

		if (unreadIds != null && !unreadIds.isEmpty()) {
			for (String mid : (List<String>) unreadIds) {
				downloadFileByMd5(mid);
			}
		}
		unreadIds.clear();
		return tempItems;
	}

	/**
	 * Sends a sign-receipt action for one message: channel 1 with the reply text when action is
	 * non-null, channel 0 without it. The local sign flag is cleared right after posting, without
	 * waiting for a reply.
	 */
	public void sendMessageAction(String messageId, String action) {
		Protocol0x0853 protocol = new Protocol0x0853();
		protocol.setDeviceName(messageId);
		protocol.setPlatform((byte) 0);
		protocol.setGroupId(friendUser.getEmployeeId());
		if (action != null) {
			protocol.setChannel((byte) 1);
			protocol.setExtra(action);
		} else {
			protocol.setChannel((byte) 0);
		}
		EventBus.getInstance().postProtocol(protocol);
		messageDb.clearChatSigninFlag(messageId);
	}

	/**
	 * Shows a themed reply dialog; both buttons get the message id, and confirm also gets the edit
	 * field to read the reply from.
	 */
	public void showReplyDialog(final String messageID) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.replylayout, null);
		final EditText replyEdit = (EditText) v.findViewById(R.id.reply);
		Context themedContext = new ContextThemeWrapper(this, R.style.MyTheme);
		ThemedDialog.AlertDialogBuilder dialog = new ThemedDialog.AlertDialogBuilder(
				themedContext).setTitle("签收回复").setContentView(v).setNegativeButton(
				"取消", new ReplyCancelClickListener(this, messageID)).setPositiveButton(
				"确定", new ReplyConfirmClickListener(this, replyEdit, messageID));
		Dialog builder = dialog.create();
		builder.show();

	}
}
