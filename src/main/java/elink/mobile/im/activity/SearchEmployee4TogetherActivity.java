/*
 * Lets the user pick an employee to add to the group named by the "groupId" intent extra. On
 * creation the list shows summaries of recent chat partners. Searches go to IMBaseService as paged
 * Protocol0x0911 requests, and handleSearchResult turns each Protocol0x0912 reply into ChatHistory
 * rows in the same employees list the adapter shows. Tapping a row stores selectedPosition and
 * opens a popup above it. The popup's add button makes onClick send a Protocol0x080B that pairs
 * the group id with that employee's id. sendSearch and onClick call through the public service
 * field, so they need it to be non-null.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import elink.mobile.im.activity.view.LoadListView;
import elink.mobile.im.adapter.OrganizationSearchAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.Contact;
import elink.mobile.im.contact.PushMessage;
import elink.mobile.im.contact.Quote;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.entity.ChatHistory;
import elink.mobile.im.protocol.request.Protocol0x080B;
import elink.mobile.im.protocol.request.Protocol0x0911;
import elink.mobile.im.protocol.response.Protocol0x0912;
import elink.mobile.im.protocol.response.Protocol0x0912.Employee0x0912;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.PreferenceUtils;

import ui.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 加入群组
 */
public class SearchEmployee4TogetherActivity extends Activity implements OnClickListener, OnItemClickListener {
	protected static final String TAG = SearchEmployee4TogetherActivity.class.getName();
	public IMBaseService service;
	EditText searchInput;
	private Button searchButton;
	private LoadListView listView;
	private TextView resultText, loadMoreText;
	private ProgressBar loadMoreProgress;
	private OrganizationSearchAdapter adapter;
	/**
	 * Raw list of ChatHistory rows. The adapter is built on this same list, so the preloaded
	 * contacts, the search pages and the row chosen in onClick all come from it.
	 */
	private List employees;
	private PopupWindow popupWindow;
	private View.OnTouchListener clearTouchListener = new ClearTouchListener();
	private ContactDatabase employeeDao;
	/**
	 * Last search term. The load-more row sends it again, and while it stays empty sendSearch
	 * returns without sending anything.
	 */
	String keyword = "";
	/**
	 * Zero until a reply arrives. After that it holds the reply's getTotal() value, and the next
	 * request asks for pageIndex + 1.
	 */
	short pageIndex = 0;
	Handler handler = new SearchTogetherHandler(this);
	private MessageDatabase recentDao = null;
	private String groupId;
	/**
	 * Written by onItemClick and read by onClick, so it must still index into employees when the
	 * popup's add button is pressed.
	 */
	private int selectedPosition;
	/**
	 * Screen height in pixels, read once in onCreate and used to place the popup above the tapped
	 * row.
	 */
	private int screenHeight;
	LoadingDialog loadingDialog;

	private ServiceConnection serviceConnection = new SearchTogetherServiceConnection(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupperson_search_dialog);
		String username = PreferenceUtils.getUserName(this.getApplicationContext());
		employeeDao = ContactDatabase.getInstance(BaseApplication.getInstance(), username);
		recentDao = MessageDatabase.getInstance(BaseApplication.getInstance(), username);
		groupId = getIntent().getStringExtra("groupId");
		screenHeight = getScreenHeight();
		initViews();
	}

	/**
	 * 控件初始化
	 */
	private void initViews() {
		searchInput = (EditText) findViewById(R.id.etxt_search);
		listView = (LoadListView) findViewById(R.id.lv_search_items);
		searchButton = (Button) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(new SearchTogetherClickListener(this));

		resultText = (TextView) findViewById(R.id.tv_result);
		resultText.setVisibility(View.GONE);
		findViewById(R.id.load_layout).setVisibility(View.GONE);
		loadMoreProgress = (ProgressBar) findViewById(R.id.loadMoreProgressBar);
		loadMoreText = (TextView) findViewById(R.id.loadMoreTxt);

		searchInput.setFocusable(true);
		searchInput.setOnTouchListener(clearTouchListener);
		employees = new ArrayList();
		adapter = new OrganizationSearchAdapter(employees);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		View view = LayoutInflater.from(this).inflate(R.layout.add_to_together_popup, null);
		popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		view.findViewById(R.id.add_to_together).setOnClickListener(this);
		loadingDialog = new LoadingDialog.Builder(this).setMessage("处理中").setSize(30).build();
		loadingDialog.setCancelable(false);
		// Preloads up to 1000 recent conversations and resolves their employee ids to summaries,
		// so recent partners are listed before any search. These rows stay until a reply with
		// total 1 clears the list.
		List<PushMessage> messages = recentDao.getRecentContacts(1000);
		List<String> ids = new ArrayList<String>();
		for (PushMessage pushMessage : messages) {
			ids.add(pushMessage.getEmployeeId());
		}
		List<ChatHistory> chatHistories = employeeDao.getEmployeeSummaries(ids);
		for (int i = 0; i < chatHistories.size(); i++) {
			employees.add(chatHistories.get(i));
		}
		adapter.setItems(employees);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		Intent intent = new Intent(this, IMBaseService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		super.onStart();
	}

	@Override
	public void onStop() {
		// Releases the binding made in onStart, whether or not the service field has been set.
		if (serviceConnection != null && this != null) {
			unbindService(serviceConnection);
		}
		super.onStop();
	}

	/**
	 * 发送搜索请求
	 * 
	 * @param keyword 关键字
	 */
	void sendSearch(String keyword) {
		if (keyword == null || "".equals(keyword))
			return;
		Protocol0x0911 protocol = new Protocol0x0911();
		protocol.setKeyword(keyword);
		// Major carries the page to fetch and minor the count 10, which matches the 10-row
		// threshold handleSearchResult uses to offer more. For example, the first search sends
		// major 1, and after a reply with total 1 the next request sends major 2.
		protocol.setMajor((short) (pageIndex + 1));
		protocol.setMinor((short) 10);
		service.sendProtocol(protocol);
		// A first-page search shows a waiting message in place of the footer. Later pages only
		// switch the footer text and progress bar to their loading state.
		if (pageIndex == 0) {
			findViewById(R.id.load_layout).setVisibility(View.GONE);
			resultText.setVisibility(View.VISIBLE);
			resultText.setText("请稍候，正在服务器检索...");
			adapter.setItems(employees);
			adapter.notifyDataSetChanged();
		} else {
			loadMoreProgress.setVisibility(View.VISIBLE);
			loadMoreText.setText("正在加载，请稍后。。。");
		}
	}

	/**
	 * 处理搜索结果
	 * 
	 * @param protocol 搜索结果返回协议
	 */
	void handleSearchResult(Protocol0x0912 protocol) {
		// The reply's total becomes the current page. A value of 1 starts a fresh result set by
		// dropping the earlier rows, including the preloaded recent contacts; any other value
		// appends to what is already listed.
		pageIndex = protocol.getTotal();
		if (pageIndex == 1) {
			employees.clear();
		}
		List<Employee0x0912> es = protocol.getEmployees();
		for (Employee0x0912 e : es) {
			ChatHistory item = new ChatHistory();
			item.setId(e.getId().toString());
			item.setName(e.getName());
			item.setCount(1);
			item.setLevel(e.getGender());
			item.setFlag((byte) 1);
			// The head picture path comes from the local contact database. An employee with no
			// stored picture gets no extra.
			Quote extra = employeeDao.getHeadPicture(e.getId().toString());
			if(extra!=null){
				item.setExtra(extra.getPicSavePath());
			}

			// The department name is looked up locally for the first key the map's iterator
			// yields. If that department is not stored, content stays unset rather than empty.
			Map<UUID, String> objs = e.getDepartments();
			if (objs == null || objs.isEmpty()) {
				item.setContent("");
			} else {
				// only the first department is looked up
				Set<UUID> uset = objs.keySet();
				Iterator<UUID> it = uset.iterator();
				if (it.hasNext()) {
					UUID uuid = it.next();
					Contact obj = employeeDao.getDepartment(uuid.toString());
					if (obj != null) {
						item.setContent(obj.getDepartName());
					}
				}
			}
			employees.add(item);
		}
		// A page of 10 or more rows means more may exist. For example, 10 rows show the
		// tap-to-load-more text, while 7 rows show the no-more text.
		boolean isLoadMore = (!es.isEmpty() && es.size() >= 10);
		if (employees == null || employees.isEmpty()) {
			resultText.setText("对不起，无搜索结果");
			resultText.setVisibility(View.VISIBLE);
			findViewById(R.id.load_layout).setVisibility(View.GONE);
		} else {
			resultText.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.GONE);
			if (isLoadMore) {
				loadMoreText.setText("点击加载更多");
			} else {
				loadMoreText.setText("没有更多了");
			}
			findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
		}
		adapter.setItems(employees);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position equal to the list size is one past the last employee row, so it is taken as
		// the load-more row and repeats the stored keyword.
		if (position == employees.size()) {
			sendSearch(keyword);
		} else {
			selectedPosition = position;
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// With bottom gravity the y offset is measured up from the screen's bottom edge, so
			// screenHeight minus the row's top puts the popup's bottom at that row's top. For
			// example, a height of 1920 and a row top of 800 give an offset of 1120.
			popupWindow.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, screenHeight - location[1]);
		}

	}

	@Override
	public void onClick(View v) {
		// Only the popup's add button is wired to this handler. UUID.fromString throws if the
		// groupId extra or the selected item's id is not a UUID string.
		Protocol0x080B protocol0x080B = new Protocol0x080B();
		protocol0x080B.setFromId(UUID.fromString(groupId));
		protocol0x080B.setToId(UUID.fromString(((ChatHistory) employees.get(selectedPosition)).getId()));
		service.sendProtocol(protocol0x080B);
		popupWindow.dismiss();
		// The dialog was built non-cancelable, so the back key does not close it.
		loadingDialog.show();
	}

	/**
	 * Clears the search box when a touch ends within 38 pixels of the field's right edge and the
	 * field is not empty.
	 */
	private class ClearTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			boolean result = false;
			// 获得事件类型
			int eventAction = e.getAction();
			switch (eventAction) {
				case MotionEvent.ACTION_UP:
					if ((int) e.getX() > v.getWidth() - 38 && !TextUtils.isEmpty(searchInput.getText())) {
						searchInput.setText("");
						int now = searchInput.getInputType();
						// The touch is forwarded while the input type is TYPE_NULL, so the field
						// handles it without opening the soft keyboard. The original input type is
						// restored right after.
						searchInput.setInputType(InputType.TYPE_NULL);
						searchInput.onTouchEvent(e);
						searchInput.setInputType(now);
						result = true;
					}
					break;
			}
			// True consumes the lifting touch. Every other touch returns false and reaches the
			// EditText as usual.
			return result;
		}
	}

	private int getScreenHeight() {
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
