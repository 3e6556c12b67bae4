/*
 * Runs a chat screen in which the signed-in user writes to their own account: text, gallery photos
 * and picked files are sent, incoming records are shown, and local history is loaded a page at a
 * time. onCreate resolves the session Conversation, builds the views and binds a
 * ChatMessageAdapter to the shared messages list. onStart binds IMBaseService through
 * serviceConnection and onStop unbinds it. Every outgoing item is built by buildProtocol as a
 * Protocol0x0847 record, wrapped in Protocol0xE002 and shown through addMessage. Attachments go
 * through FileService with a callback whose user tag map carries the details, and messageIds keeps
 * each message id once across all insert paths.
 */
package elink.mobile.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import elink.mobile.im.activity.view.MsgListView;
import elink.mobile.im.activity.view.MsgListView.IXListViewListener;
import elink.mobile.im.adapter.ChatMessageAdapter;
import elink.mobile.im.adapter.ChatMessageAdapter.ChatViewHolder;
import elink.mobile.im.adapter.FileListAdapter;
import elink.mobile.im.adapter.IconTextAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.entity.ChatMessage;
import elink.mobile.im.entity.MessageExtra;
import elink.mobile.im.entity.ProgressInfo;
import elink.mobile.im.entity.TaskBundle;
import elink.mobile.im.entity.TimeRange;
import elink.mobile.im.net.FileService;
import elink.mobile.im.net.SocketClient;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.attachment.FileUtils;
import elink.mobile.im.dialog.GravityDialog;
import elink.mobile.im.contact.Attachment;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.protocol.request.Protocol0x0847;
import elink.mobile.im.protocol.request.Protocol0xE002;
import elink.mobile.im.protocol.request.Protocol0xE004;
import elink.mobile.im.protocol.response.Protocol0x020F;
import elink.mobile.im.protocol.response.Protocol0x0848;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.ActivityUtil;
import elink.mobile.im.util.EmojiManager;
import elink.mobile.im.util.MessageUtil;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@SuppressLint({ "UseSparseArrays", "HandlerLeak" })
public class SelfChatActivity extends Activity implements OnClickListener,
		OnScrollListener, IXListViewListener{

	protected static final String TAG = SelfChatActivity.class.getName();
	static List<UserProfile> cachedList = new ArrayList();
	public static boolean forceRefresh = false;
	LinearLayout attachPanel;
	private GridView toolGrid;
	// Per-user store obtained in onCreate; it supplies self-chat history, file-transfer rows and
	// read flags.
	MessageDatabase messageDatabase;
	// Session user; its employee id addresses every outgoing record, and loaded history uses it as
	// both sender and receiver.
	Conversation conversation;
	private Context appContext;
	boolean imageResultPending;
	private ArrayList menuItems;
	public MsgListView listView;
	public ChatMessageAdapter adapter;
	public SelfChatActivity activityRef;
	private Bundle arguments;
	private Button leftButton, rightButton;
	private TextView titleView;
	private TextView sendView;
	private EditText inputEdit;
	private ImageView attachButton;
	IMBaseService service;
	GravityDialog fileDialog;
	ExpandableListView expandableListView;
	private int groupHeaderHeight;
	// Photo name handed to PreviewPictureActivity after a camera result; it is saved and restored
	// with the instance state so the round trip survives recreation.
	String imageName = "";
	// Photos returned from the preview, held until sendQueuedPhotos sends them and empties the
	// list.
	ArrayList selectedPhotos = new ArrayList();
	FileListAdapter fileListAdapter = null;
	LinearLayout topGroupLayout = null;
	private TextView topGroupLabel = null;
	// Group whose label the sticky header shows; -1 equals AdapterView.INVALID_POSITION, so
	// onScroll leaves the header margin alone until a group is picked.
	int selectedGroup = -1;
	int groupCount = 0;
	SparseIntArray groupStates = new SparseIntArray();
	// One TaskBundle per time range from loadGroups, in range order, so a group position in the
	// dialog list indexes straight into this list.
	List<TaskBundle> fileGroups = new ArrayList();
	// Backing list of the adapter; initViews replaces it before the adapter is built, so the
	// adapter holds the instance assigned there.
	public List<ChatMessage> messages = new ArrayList();
	// Remote ids already present in messages; addMessage, addReceivedMessage and loadMessages all
	// check it so a record is never listed twice.
	public Set messageIds = new HashSet();
	Map<String, Boolean> itemMap = new HashMap();
	// Index of the last local history page read; onRefresh compares it with serverPage before
	// asking the server for more.
	private int loadedPage = 0;
	// Set at the end of onCreate so the first loadMessages call reads page loadedPage (0) without
	// a pull gesture.
	private boolean firstLoad = false;
	int serverPage = 0;
	// Rows per page for both the database query and the Protocol0xE004 request.
	int pageSize = 10;
	// Set when a photo comes back while the socket has no session, leaving the photo queued in
	// selectedPhotos.
	boolean photoSendPending = false;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
	// Parallel to menuIcons: buildMenuItems pairs them by index and iterates over the labels, so
	// menuIcons needs at least as many entries.
	private String[] menuLabels = new String[]{"图片", "拍照", "文件"};
	private int[] menuIcons = new int[] {R.drawable.chat_tool_photo, R.drawable.chat_tool_camera, R.drawable.chat_tool_send_file};
	private ContactDatabase contactDatabase = null;

	// File ids gathered by loadMessages for download; it is cleared before and after each load so
	// ids never carry over.
	private List pendingDownloads = new ArrayList();

	Handler handler = new SelfChatHandler(this);

	private ServiceConnection serviceConnection = new SelfChatServiceConnection(this);

	// Time of the last send or activity result; it becomes the message time of files and photos
	// sent from onActivityResult.
	long lastActionTime = 0l;

    cn.finalteam.galleryfinal.GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryCallback(this);

	// Static forwarders to three instance methods, callable with an explicit activity.
	static void access$2100(SelfChatActivity activity, Protocol0x0848 protocol) {
		activity.addReceivedMessage(protocol);
	}

	static void access$2200(SelfChatActivity activity, File file, long msgTime, String fileName) {
		activity.sendFileNamed(file, msgTime, fileName);
	}

	static void access$2300(SelfChatActivity activity, String fileId) {
		activity.downloadFile(fileId);
	}

	// Builds one MessageExtra per menu label, storing the drawable id as its type, and replaces
	// menuItems on each call.
	private ArrayList buildMenuItems() {
		menuItems = new ArrayList();
		for (int i = 0; i < menuLabels.length; i++)  {
			MessageExtra item = new MessageExtra();
			item.setType(menuIcons[i]);
			item.setText(menuLabels[i]);
			menuItems.add(item);
		}


		return menuItems;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity takes its arguments from the "bundle" entry written by
		// onSaveInstanceState; a fresh one uses the intent extras.
		if (savedInstanceState != null) {
			arguments = savedInstanceState.getBundle("bundle");
		} else {
			arguments = getIntent().getExtras();
		}

		setContentView(R.layout.chat_fragment);
		activityRef = this;

 		appContext = getApplicationContext();
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		String userName = PreferenceUtils.getUserName(this);
		contactDatabase = ContactDatabase.getInstance(BaseApplication.getInstance(), userName);
		messageDatabase = MessageDatabase.getInstance(BaseApplication.getInstance(), userName);
		// Without a cached session, the user is looked up by name, given the first stored domain
		// if any, and cached for later screens.
		conversation = BaseApplication.getUserSession();
		if (conversation == null) {
			conversation = contactDatabase.getEmployeeByUserName(userName);
			if (conversation != null) {
                List domains = contactDatabase.getAllDomains();
                if( domains != null && domains.size() > 0 ) {
                    conversation.setDomain((Attachment) domains.get(0));
                }
				BaseApplication.setUserSession(conversation);
			}
		}
		// initViews must run first: it replaces messages, and the adapter below captures whatever
		// list is current, relying on conversation having been resolved above.
		initViews();
		adapter = new ChatMessageAdapter(SelfChatActivity.this, messages, conversation.getHeadico().getPicSavePath());
		listView.setAdapter(adapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Protocol0x0848.class.getSimpleName());
		filter.addAction(Protocol0x020F.class.getSimpleName());

		// Makes the first loadMessages read the newest local page.
		firstLoad = true;

		// File selection dialog; bindTopGroup later looks up its sticky header views by id.
		fileDialog = new GravityDialog(SelfChatActivity.this, R.layout.file_select_dialog);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys here must match the ones read in onCreate and onRestoreInstanceState.
		outState.putString("imageName", imageName);
		outState.putBundle("bundle", arguments);
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		arguments = savedInstanceState.getBundle("bundle");
		imageName = savedInstanceState.getString("imageName");
	}

	@Override
	protected void onDestroy() {
		// Clears the tracked activity list before removing this one from it.
		ActivityUtil.clearActivities();
		ActivityUtil.removeActivity(SelfChatActivity.this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not running;
		// onStop makes the matching unbind.
		bindService(new Intent(this,
				IMBaseService.class),
				serviceConnection, 1);
		// Opening the screen marks the self chat as read for this user.
		messageDatabase.setSelfChatReadBySender(conversation.getEmployeeId().toString(), true);
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 视图初始化
	 */
	private void initViews() {
		leftButton = (Button) findViewById(R.id.leftBtn);
		rightButton = (Button) findViewById(R.id.rightBtn);

		listView = (MsgListView) findViewById(R.id.listview);
		// Only pull-to-refresh is used; onLoadMore stays empty because loading more at the bottom
		// is switched off here.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(SelfChatActivity.this);

		titleView = (TextView) findViewById(R.id.title);

		sendView = (TextView) findViewById(R.id.team_singlechat_id_send);
		sendView.setVisibility(View.VISIBLE);
		inputEdit = (EditText) findViewById(R.id.team_singlechat_id_edit);
		// Expression, typing-state and voice controls of the shared layout are hidden on this
		// screen.
		findViewById(R.id.team_singlechat_id_expression).setVisibility(View.GONE);
		attachButton = (ImageView) findViewById(R.id.add);

		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		findViewById(R.id.input_state).setVisibility(View.GONE);
		attachButton.setOnClickListener(SelfChatActivity.this);
		leftButton.setOnClickListener(SelfChatActivity.this);
		sendView.setOnClickListener(SelfChatActivity.this);
		titleView.setText("我的电脑");
		findViewById(R.id.voice).setVisibility(View.GONE);
		attachPanel = (LinearLayout) findViewById(R.id.aa_expression);
		inputEdit.setOnClickListener(SelfChatActivity.this);
		// Fresh collections, so the adapter created in onCreate starts from an empty list.
		messages = new ArrayList();
		messageIds = new HashSet();
		inputEdit.setOnFocusChangeListener(new SelfChatFocusListener(this));
		initGrid();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftBtn:
				// The activity finishes first; the keyboard is then hidden for whatever view still
				// has focus.
				finish();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
			// The right button is hidden in initViews, but a click would open GroupEcardActivity
			// for the session user's id and name.
			case R.id.rightBtn:
				String peerId = conversation.getEmployeeId().toString();
				String employeeName = conversation.getEmployeeName();
				Bundle bundle = new Bundle();
				bundle.putString("personid", peerId);
				bundle.putString("personname", employeeName);
				startActivity(new Intent(this, GroupEcardActivity.class).putExtras(bundle));
				break;
			case R.id.add:
				// Toggles the attachment panel, hiding the keyboard only when the panel opens.
				if (attachPanel.getVisibility() == View.GONE) {
					InputMethodManager imm1 = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					if (getCurrentFocus() != null) {
						imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					attachPanel.setVisibility(View.VISIBLE);
				} else {
					attachPanel.setVisibility(View.GONE);
				}
				break;

			case R.id.team_singlechat_id_send:
				sendText();
				break;

			case R.id.team_singlechat_id_edit:
				// Tapping the input field closes the attachment panel so it does not overlap the
				// keyboard.
				attachPanel.setVisibility(View.GONE);
				break;

			default:
		}
	}

	private void initGrid() {
		toolGrid = (GridView) findViewById(R.id.gridlist);
        toolGrid.setAdapter(new IconTextAdapter(this, buildMenuItems()));
        toolGrid.setOnItemClickListener(new AttachMenuItemClickListener(this));
	}

	// Builds four file-transfer groups for the file dialog, each range stored as start = newer
	// bound and end = older bound. Example with now = 10 March: week = 3 March, month = 3
	// February, month2 = 10 January, giving [now, 3 Mar], [3 Mar, 3 Feb], [3 Feb, 10 Jan], [10
	// Jan, 0].
	final void loadGroups() {
		Calendar cal = Calendar.getInstance();
		Date now = new Date();
		cal.setTime(now);
		cal.add(Calendar.DATE, -7);
		long week = cal.getTime().getTime();
		long now2 = System.currentTimeMillis();
		cal.add(Calendar.MONTH, -1);
		long month = cal.getTime().getTime();
		// The first bounds are chained on one Calendar: seven days back, then one more month back
		// from that point. The two-month bound is taken from now.
		cal.setTime(now);
		cal.add(Calendar.MONTH, -2);
		long month2 = cal.getTime().getTime();

		fileGroups = new ArrayList();
		List periods = new ArrayList();

		TimeRange period = new TimeRange();
		period.setLabel("一周内");
		period.setStart(now2);
		period.setEnd(week);
		periods.add(period);

		period = new TimeRange();
		period.setLabel("一周前");
		period.setStart(week);
		period.setEnd(month);
		periods.add(period);

		period = new TimeRange();
		period.setLabel("一个月前");
		period.setStart(month);
		period.setEnd(month2);
		periods.add(period);

		period = new TimeRange();
		period.setLabel("两个月前");
		period.setStart(month2);
		// An end of 0 is the epoch, so the last group reaches back over every older transfer.
		period.setEnd(0);
		periods.add(period);

		TaskBundle bundle = null;
		List log;

		// One database query per range; bundles are added in range order, which is the group order
		// onScroll relies on.
		for (TimeRange prior : (List<TimeRange>) periods) {
			bundle = new TaskBundle();
			bundle.setTask(prior);
			log = messageDatabase.getFileTransfersCompletedBetween(prior.getStart(), prior.getEnd());
			bundle.setItems(log);
			fileGroups.add(bundle);
		}

	}

	// Wires the sticky group header of the file dialog; expandableListView must already be set,
	// and this activity becomes its scroll listener so onScroll drives the header.
	final void bindTopGroup() {
		expandableListView.setOnGroupExpandListener(new GroupExpandListener2(this));
		expandableListView.setOnGroupCollapseListener(new GroupCollapseListener2(this));
		topGroupLayout = (LinearLayout) fileDialog.findViewById(R.id.topGroup);
		topGroupLayout.setOnClickListener(new CollapseClickListener(this));
		topGroupLabel = (TextView) fileDialog.findViewById(R.id.content_001);
		expandableListView.setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// At the very top, the real first group header is visible, so the sticky copy is hidden.
		if (firstVisibleItem == 0) {
			topGroupLayout.setVisibility(View.GONE);
		}
		// Finds the flat row at the list's top-left corner and converts it to a packed group/child
		// position.
		int pointToPosition = view.pointToPosition(0, 0);
		if (pointToPosition != AdapterView.INVALID_POSITION) {
			long adapterPosition = expandableListView.getExpandableListPosition(pointToPosition);
			int child = ExpandableListView.getPackedPositionChild(adapterPosition);
			int group = ExpandableListView.getPackedPositionGroup(adapterPosition);
			// A child of -1 means the top row is a group header, whose height is measured once for
			// use in the margin arithmetic.
			if(child == AdapterView.INVALID_POSITION){
				View groupView = expandableListView.getChildAt(pointToPosition - expandableListView.getFirstVisiblePosition());
				groupHeaderHeight = groupView.getHeight();
			}

			// Until a group header has been measured, no label or offset can be worked out.
			if(groupHeaderHeight == 0)
				return;

			if (groupCount > 0) {
				this.selectedGroup = group;
				TextView label = topGroupLabel;
				// The header shows the label of the group under the top edge, and stays visible
				// only while that group is expanded.
				label.setText(((TaskBundle) fileGroups.get(this.selectedGroup)).getTask().getLabel());

				if (this.selectedGroup == group && expandableListView.isGroupExpanded(group)) {
					topGroupLayout.setVisibility(View.VISIBLE);
				} else {
					topGroupLayout.setVisibility(View.GONE);
				}
			}

			// Hide the sticky header when the group count is zero.
			if (groupCount == 0) {
				topGroupLayout.setVisibility(View.GONE);
			}
		}

		// Slides the header with the scroll: topMargin = -(groupHeaderHeight - offset). Example:
		// header height 60, next group's header top at 20 gives topMargin -40, pushing the copy up
		// 40px; an offset of 60 gives margin 0.
		if (selectedGroup != AdapterView.INVALID_POSITION)  {

			// Update sticky header position on scroll
			int offset = getStickyOffset();
			MarginLayoutParams layoutParams = (MarginLayoutParams) topGroupLayout.getLayoutParams();
			layoutParams.topMargin = -(groupHeaderHeight - offset);
			topGroupLayout.setLayoutParams(layoutParams);
		}
	}

	// Probes the row just below the sticky header; if it belongs to another group, that row's top
	// is returned so the header is pushed up by the incoming group, otherwise the full header
	// height keeps the margin at 0.
	private int getStickyOffset() {

		int pxFromTop = groupHeaderHeight;
		int pointToPosition = expandableListView.pointToPosition(0, groupHeaderHeight);
		if (pointToPosition != AdapterView.INVALID_POSITION) {
			long pos = expandableListView.getExpandableListPosition(pointToPosition);
			int group = ExpandableListView.getPackedPositionGroup(pos);
			if (group != selectedGroup) {
				pxFromTop = expandableListView.getChildAt(pointToPosition - expandableListView.getFirstVisiblePosition()).getTop();
			}
		}

		return pxFromTop;
	}

	// Required by OnScrollListener; scroll state changes need no handling here.
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@SuppressLint("SdCardPath")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Recorded for every result, including cancelled ones, before the result code is checked.
		lastActionTime = System.currentTimeMillis();
		if (resultCode == Activity.RESULT_OK) {
			// Request 1: a camera result is passed to PreviewPictureActivity, only with external
			// storage mounted; its answer comes back as request 99.
			if (requestCode == 1) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					startActivityForResult(new Intent(SelfChatActivity.this, PreviewPictureActivity.class)
					.putExtra("imageName", imageName), 99);
				}
			} else if (requestCode == 2) {
				Uri filePath = data.getData();

				String realPath = filePath.toString();
				String fileNameFromPath = Uri.decode(realPath);
				int startIndex =  filePath.toString().lastIndexOf("file://");
				if (startIndex != -1) {
					fileNameFromPath = fileNameFromPath.substring(startIndex+"file://".length());
				}

				File file = new File(fileNameFromPath);
				// A missing file ends handling with a toast and leaves the dialog open.
				if (!file.exists()) {
					Toast.makeText(this, "发送的文件不存在", Toast.LENGTH_LONG).show();
					return;
				}
				sendFile(file, lastActionTime);
				fileDialog.dismiss();
			} else if (requestCode == 3) {
				// Request 3: a download result. The message with the matching remote id gets its
				// progress entry for the file id updated and the saved path stored as its owner
				// id.
				Bundle downloadedFile = data.getExtras();
				String chatMessageId = (String) downloadedFile.get("MsgID");
				String fileId = (String) downloadedFile.get("Md5");
				int downloadProgress = (Integer) downloadedFile.get("downstate");
				boolean isReceiveMsg = (Boolean) downloadedFile.get("isReceiveMsg");
				String fileName = (String) downloadedFile.get("filePath");
				if (isReceiveMsg) {
					for (Iterator iterator = messages.iterator(); iterator.hasNext();) {
						ChatMessage chatMessage = (ChatMessage) iterator.next();
						if (chatMessage.getRemoteId().equals(chatMessageId)) {
							ProgressInfo progressInfo = (ProgressInfo) chatMessage.getMentions().get(fileId);
							if (progressInfo != null) {
								progressInfo.setProgress(downloadProgress);
							}
							chatMessage.setOwnerId(fileName);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			} else if (requestCode == 99) {
                // Request 99: the previewed photo is queued and sent at once if the socket has a
                // session, otherwise it is flagged as pending.
                cn.finalteam.galleryfinal.model.PhotoInfo photoInfo = (cn.finalteam.galleryfinal.model.PhotoInfo) data.getExtras().getSerializable("photoInfo");
                selectedPhotos.add(photoInfo);
				if (SocketClient.getInstance().getSession() == null) {
					photoSendPending = true;
				} else {
					sendQueuedPhotos();
				}
			} else if (requestCode == 1 || requestCode ==	99) {
				if (SocketClient.getInstance().getSession() == null) {
					imageResultPending = true;
				}
			}
		}
	}

	// Sends a picked file: the body carries "filter(TOfflineFile){md5|name}", the message is shown
	// locally as type "4", and the upload goes out with action "1". The wrapped record is placed
	// only in the upload callback's tag under "Protocol"; it is not handed to the service here.
	private void sendFile(File file, long msgTime) {
		String fileMD5 = FileUtils.computeMd5(file);
		String extContent = "filter(TOfflineFile){" + fileMD5 + "|" + file.getName() + "}";
		Protocol0x0847 protocol0x0847 = buildProtocol(UUID.randomUUID(), extContent, conversation.getEmployeeId());
		addMessage(protocol0x0847, false, file.getAbsolutePath(),  "4",  msgTime, 0);
		Protocol0xE002 protocol0xe002 = new Protocol0xE002();
		protocol0xe002.setRecord(protocol0x0847);
		uploadFile(protocol0xe002, file, file.getName(), fileMD5, "1",true,4);
	}

	// Same as sendFile, but the given name goes into the body and the upload instead of the file's
	// own name.
	void sendFileNamed(File file, long msgTime, String fileName) {
		String fileMD5 = FileUtils.computeMd5(file);
		String extContent = "filter(TOfflineFile){" + fileMD5 + "|" + fileName + "}";
		Protocol0x0847 protocol0x0847 = buildProtocol(UUID.randomUUID(), extContent, conversation.getEmployeeId());
		addMessage(protocol0x0847, false, file.getAbsolutePath(),  "4",  msgTime, 0);
		Protocol0xE002 protocol0xe002 = new Protocol0xE002();
		protocol0xe002.setRecord(protocol0x0847);
		uploadFile(protocol0xe002, file, fileName, fileMD5, "1",true,4);
	}

	// Sends every queued photo to the UUID in the "personid" argument, which must hold a valid
	// UUID or fromString throws; service must be non-null as well.
	final void sendQueuedPhotos() {

		Protocol0x0847 protocol0x0847;
		Protocol0xE002 protocol0xE002;
		cn.finalteam.galleryfinal.model.PhotoInfo photoInfo;
		UUID currentPeerId = UUID.fromString(arguments.getString("personid"));
		for (Iterator iterator = selectedPhotos.iterator(); iterator.hasNext();) {
			photoInfo = (cn.finalteam.galleryfinal.model.PhotoInfo) iterator.next();
			File file = new File(photoInfo.getPhotoPath());
			// Missing photos are skipped with a toast but still removed when the queue is cleared
			// below.
			if (!file.exists()) {
				Toast.makeText(this, "发送的文件不存在", Toast.LENGTH_LONG).show();
				continue;
			}
			UUID currentMessageId = UUID.randomUUID();
			String photoUrl = photoInfo.getFileName();
			String extContent = "img:{" + photoUrl + "}";
			// The photo's file name is used as both upload name and file key, and the record's
			// message id is shared with the upload so the callback can match them.
			uploadMessageFile(currentMessageId.toString(), file, photoUrl, photoUrl, "1", false);
			protocol0x0847 = buildProtocol(currentMessageId, extContent, currentPeerId);
			protocol0xE002 = new Protocol0xE002();
			protocol0xE002.setRecord(protocol0x0847);
			service.sendProtocolE002(protocol0xE002, 3);
			addMessage(protocol0x0847, false, file.getAbsolutePath(), "3", lastActionTime, 0);
		}
		selectedPhotos.clear();
	}

	// Shows an outgoing record once, keyed by the peer id that buildProtocol set from the message
	// id.
	private void addMessage(Protocol0x0847 protocol0x0847, boolean sendMessage,
							String filePath, String messageType, long msgTime, long fileSize) {
		String protocol0x0847Id = protocol0x0847.getPeerId().toString();
		if (!messageIds.contains(protocol0x0847Id)) {
			ChatMessage chatMessage = new ChatMessage(protocol0x0847, conversation, filePath);
			// Type "3" keeps the path as audio path; other types keep it as owner id.
			if ("3".equals(messageType)) {
				chatMessage.setAudioPath(filePath);
			}else{
				chatMessage.setOwnerId(filePath);
			}
			chatMessage.setFileSize(0);
			chatMessage.setContent(messageType);
			// Clearing the input only for text ("1") leaves a half-typed message in place while
			// files or photos are sent.
			if ("1".equals(chatMessage.getContent())) {
				inputEdit.setText("");
			}
			messages.add(chatMessage);
			messageIds.add(chatMessage.getRemoteId());
			adapter.notifyDataSetChanged();
			listView.smoothScrollToPosition(listView.getCount());
			// For sent text, each key of the message's status map is treated as an emoji id: its
			// resource is copied to a temp png and uploaded with action "0", and keys without a
			// resource are skipped.
			if (sendMessage) {
				Set set = chatMessage.getStatusMap().keySet();
				for (Iterator iterator = (Iterator) set.iterator(); iterator.hasNext(); ) {
					String emojiId = (String) iterator.next();
					File localFile = EmojiManager.copyNamedResourceToTempFile(appContext, emojiId, emojiId, "png");
					if (localFile == null) {
						continue;
					}
					uploadMessageFile(chatMessage.getRemoteId(), localFile, localFile.getName(), emojiId, "0", false);
				}
			}
		}
	}

	// Shows an incoming record once, keyed by its uuid, and marks it read in the database.
	void addReceivedMessage(Protocol0x0848 protocol) {
		String messageId = protocol.getUuid().toString();
		if (!messageIds.contains(messageId)) {
			ChatMessage chatMessage = new ChatMessage(protocol ,conversation);
			// Get the message type.
			String content = MessageUtil.getMessageType(protocol.getDescription(), (String)null);
			chatMessage.setContent(content);
			chatMessage.setFileSize(0);
			// Start download task.
			if (protocol.isOnline()) {
				Set set = chatMessage.getStatusMap().keySet();
				for (Iterator z=(Iterator) set.iterator(); z.hasNext(); downloadFile((String)z.next()));
			}

			messages.add(chatMessage);
			messageIds.add(chatMessage.getRemoteId());

			adapter.notifyDataSetChanged();
			listView.setSelection(listView.getCount() - 1);
			messageDatabase.setSelfChatReadById(chatMessage.getRemoteId(), true);
		}
	}

	// Rejects blank or whitespace-only input with a toast. The record is sent only when the
	// service is bound, but it is shown locally either way; addMessage then clears the input and
	// uploads any emoji the text refers to.
	private void sendText() {
		String contents = inputEdit.getText().toString();
		if (contents != null && !"".equals(contents.trim())) {
			Protocol0x0847 protocol0x0847 = buildProtocol(UUID.randomUUID(), contents, conversation.getEmployeeId());
			Protocol0xE002 protocol0xe002 = new Protocol0xE002();
			protocol0xe002.setRecord(protocol0x0847);
			if(service != null && contents != null){
				service.sendProtocolE002(protocol0xe002, 1);
			}
			lastActionTime = System.currentTimeMillis();
			addMessage(protocol0x0847, true, null, "1", lastActionTime, 0);
		} else {
			Toast.makeText(this, "不能发送空消息", Toast.LENGTH_LONG).show();
		}
	}

	// Builds an outgoing record: the filter suffix is appended to every body, messageId becomes
	// the peer id (the local dedup key), and receiverId becomes the user id.
	private Protocol0x0847 buildProtocol(UUID messageId, String contents, UUID receiverId) {
        contents += "filter(TPlugFilterWord){}filter(TDialogueaudit){0}";
		Protocol0x0847 protocol0x0847 = new Protocol0x0847();
		protocol0x0847.setPeerId(messageId);
		protocol0x0847.setBody(contents);
		protocol0x0847.setSequence(0);
		String fontName = "微软雅黑";
		protocol0x0847.setTitle(fontName);
		// encode writes the name's byte length itself.
		protocol0x0847.setState((byte)10);
		protocol0x0847.setType((byte)0);
		protocol0x0847.setFlags((byte)0);
		protocol0x0847.setMode((byte)0);

		protocol0x0847.setUserId(receiverId);
		// Mode is written twice; the value 1 set here is the one the record carries.
		protocol0x0847.setMode((byte)1);
		Map extras = new HashMap();
		extras.put((byte)0, (byte)0);
		protocol0x0847.setExtras(extras);
		return protocol0x0847;
	}

	// Uploads a file with a SendFileCallback whose tag map carries the wrapped record, checksum,
	// name, path, size, history flag and message type; a null or missing file makes this a silent
	// no-op.
	private void uploadFile(Protocol0xE002 protocol0xe002, File file, String fileName, String fileMD5, String actionId,boolean isSaveMessage,int msgType) {
		if (file != null && file.exists()) {
            com.web.client.http.callback.RequestCallback sendFileCallback = new SendFileCallback(this);
			Map sendFileCallbackMap = new HashMap();
			sendFileCallbackMap.put("Protocol", protocol0xe002);
			sendFileCallbackMap.put("MD5", fileMD5);
			sendFileCallbackMap.put("FileName", fileName);
			sendFileCallbackMap.put("FilePath", file.getAbsolutePath());
			sendFileCallbackMap.put("FileSize", file.length());
			sendFileCallbackMap.put("isSaveHistory", isSaveMessage);
			sendFileCallbackMap.put("msgType",msgType);
			sendFileCallback.setUserTag(sendFileCallbackMap);
			FileService.upload(file, fileName, fileMD5, actionId, sendFileCallback);
		}
	}

	// Like uploadFile, but the tag carries the message id instead of a record, and the callback
	// also receives the file key.
	private void uploadMessageFile(String messageId, File file, String fileName, String fileMD5, String actionId,boolean isSaveMessage) {
		if (file != null && file.exists()) {
            com.web.client.http.callback.RequestCallback sendMessageFileCallback = new SelfChatSendCallback(this, fileMD5);
			Map sendMessageFileCallbackMap = new HashMap();
			sendMessageFileCallbackMap.put("MsgID", messageId);
			sendMessageFileCallbackMap.put("MD5", fileMD5);
			sendMessageFileCallbackMap.put("FileName", fileName);
			sendMessageFileCallbackMap.put("FilePath", file.getAbsolutePath());
			sendMessageFileCallbackMap.put("FileSize", file.length());
			sendMessageFileCallbackMap.put("isSaveHistory", isSaveMessage);
			sendMessageFileCallback.setUserTag(sendMessageFileCallbackMap);
			FileService.upload(file, fileName, fileMD5, actionId, sendMessageFileCallback);
		}
	}

	// Starts a download keyed by the file id; null or empty ids are ignored, so callers may pass
	// keys unchecked.
	void downloadFile(String fileId) {
		if (fileId == null || "".equals(fileId))
			return;

        com.web.client.http.callback.RequestCallback downloadFileCallback = new SelfChatDownloadCallback(this, fileId);
		Map downloadFileCallbackMap = new HashMap();
		downloadFileCallbackMap.put("MD5", fileId);
		downloadFileCallback.setUserTag(downloadFileCallbackMap);
		FileService.download(fileId, downloadFileCallback);
	}

	@Override
	public void onStop() {
		if (serviceConnection != null) {
			// Unbinds the connection bound in onStart, keeping bind and unbind paired across
			// start/stop cycles.
			unbindService(serviceConnection);
		}
		super.onStop();
	}

	// Asks the server for a page only while serverPage is at most one page ahead of loadedPage;
	// the start offset is serverPage × pageSize, e.g. 0 × 10 = 0 with count 10. The local page is
	// loaded in every case.
	@Override
	public void onRefresh() {
		if ((this.serverPage - this.loadedPage) <= 1) {
			Protocol0xE004 protocol0xe004 = new Protocol0xE004();
			protocol0xe004.setStart(this.serverPage * this.pageSize);
			protocol0xe004.setCount(this.pageSize);
			service.sendProtocol(protocol0xe004);
		}
		loadMessages();
	}

	// Empty because loading more at the bottom is disabled in initViews.
	@Override
	public void onLoadMore() {
	}

	/**
	 * 加载消息
	 */
	@SuppressLint("NewApi")
	private void loadMessages() {
		// Reads the initial page once, and on a pull (action flag 1) advances loadedPage and reads
		// that page instead, then resets the flag. Each record becomes a ChatMessage with the
		// session user as both ends, and the results are prepended to the list.
		pendingDownloads.clear();
		List records = null;
		if(firstLoad){
			records = messageDatabase.getSelfChatHistory(conversation.getEmployeeId().toString(),loadedPage, pageSize);
			firstLoad = false;
		}
		if(listView.getIsACTION_DOWN() == 1){
			loadedPage += 1;
			pageSize = 10;
			records = messageDatabase.getSelfChatHistory(conversation.getEmployeeId().toString(),loadedPage, pageSize);
			listView.setIsACTION_DOWN(0);
		} 
		
		List chatMessages = new ArrayList();
		if (records != null && records.size() > 0) {
			ChatMessage chatMessage;
			UserProfile fileTransfer;
			for (Iterator iterator = records.iterator(); iterator.hasNext(); ) {
				chatMessage = new ChatMessage();
				elink.mobile.im.contact.ChatMessage message = (elink.mobile.im.contact.ChatMessage) iterator.next();
				String messageId = message.getMsgID();
				chatMessage.setRemoteId(messageId);
				chatMessage.setFilteredContent(message.getTxtMsg());
				chatMessage.setChatType(message.getSourceType());
				chatMessage.setSelected(true);
				chatMessage.setTimeMillis(message.getSendTime().getTime());
				chatMessage.setSendTime(message.getSendTime().getTime());
				chatMessage.setFileSize((int) message.getIsDisplayTime());
				chatMessage.setGroupId(conversation.getHeadico().getPicSavePath());
				chatMessage.setSender(conversation);
				chatMessage.setReceiver(conversation);
				// The numeric message type is stored as text, e.g. 3 becomes "3", matching the
				// strings used when sending.
				chatMessage.setContent("" + message.getMsgType());
				// With transfer rows, type 3 takes the saved path as audio path; other types take
				// it as owner id and refresh the progress entries already present in mentions,
				// adding no new keys.
				List fileTransfers = messageDatabase.getFileTransfers(messageId,  (short) 0);
				if ((fileTransfers != null) && (fileTransfers.size() > 0)) {
					Map mentions = chatMessage.getMentions();
					for (Iterator iterator1 = fileTransfers.iterator(); iterator1.hasNext(); ) {
						fileTransfer = (UserProfile) iterator1.next();
						if (message.getMsgType() == 3) {
							chatMessage.setAudioPath(fileTransfer.getSavePathName());
						}else {
							chatMessage.setOwnerId(fileTransfer.getSavePathName());
							for (Iterator iterator2 = mentions.keySet().iterator(); iterator2.hasNext(); ) {
								String fileMd5 = (String) iterator2.next();
								ProgressInfo existingProgressInfo = (ProgressInfo) mentions.get(fileMd5);
								if (existingProgressInfo == null)
									existingProgressInfo = new ProgressInfo();
								existingProgressInfo.setTag(fileMd5);
								existingProgressInfo.setLabel(fileTransfer.getFileName());
								existingProgressInfo.setProgress(fileTransfer.getStatus());
								existingProgressInfo.setFinished(false);
								mentions.put(fileMd5, existingProgressInfo);
							}
						}
					}
				} else {
					// Without transfer rows, each status-map key whose cache file is missing or
					// empty and which is not an emoji id (getEmojiId returns 0) is queued for
					// download.
					Map statusMap = chatMessage.getStatusMap();
					if ((statusMap != null) && (statusMap.size() > 0)) {
						for (Iterator iterator2 = statusMap.keySet().iterator(); iterator2.hasNext(); ) {
							String fileMd5 = (String) iterator2.next();
							File file = new File(StoragePaths.chatFileCachePath + fileMd5);
							if ((!file.exists() || (file.length() == 0)) && EmojiManager.getEmojiId(fileMd5) == 0) {
								pendingDownloads.add(fileMd5);
							}
						}
					}
				}
				// Records already listed are dropped, so a page overlapping what is shown adds
				// only new rows.
				if (!messageIds.contains(chatMessage.getRemoteId())) {
					chatMessages.add(chatMessage);
					messageIds.add(chatMessage.getRemoteId());
				}
			}
		}
		
		if (pendingDownloads != null && !pendingDownloads.isEmpty()) {
			for (Iterator iterator = pendingDownloads.iterator(); iterator.hasNext(); downloadFile((String)iterator.next()));
		}

		pendingDownloads.clear();
		
		if (chatMessages != null && !chatMessages.isEmpty()) {
			// The top of child 1 is read before the prepend so the same row can be kept in place
			// afterwards.
			View v = listView.getChildAt(1);
			int top = (v == null) ? 0 : v.getTop();
			// Compare the oldest shown message with the newest of the loaded ones.
			long dbEnd = 0l;
			if (this.messages.size() > 0) {
				dbEnd = ((ChatMessage) messages.get(0)).getSendTime();
			}
			long localStart = ((ChatMessage)chatMessages.get(chatMessages.size() - 1)).getSendTime();
			int height = 0;
			if (dbEnd != 0l) {
				long changes = dbEnd - localStart;
				// Check whether new loaded messages are continuous.
				if (changes < (1000 * 60 * 3)) {
					if(v != null && v.getTag() != null){
						ChatViewHolder holder = (ChatViewHolder) v.getTag();
						TextView timeView = holder.time;
						height = timeView.getHeight();
					}

				}
			}

			messages.addAll(0, chatMessages);
			listView.stopRefresh();
			adapter.notifyDataSetChanged();
			// After prepending n rows, the previously visible row moves to index n + 1 and is
			// placed at its old top plus any time label height.
			listView.setSelectionFromTop(chatMessages.size() + 1, top + height);
		} else {
			listView.stopRefresh();
		}
		
		// Marks the self chat read again once the page has been shown.
		messageDatabase.setSelfChatReadBySender(conversation.getEmployeeId().toString(), true);
	}

}
