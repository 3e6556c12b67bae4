/*
 * Searches employees through the bound IMBaseService and starts ChoiceLinkGroupActivity for the
 * one the user taps, to add as a contact. sendSearch sends a paged Protocol0x0911 request, and
 * handleSearchResult turns each Protocol0x0912 reply into ChatHistory rows in the employees list
 * the adapter shares. The service is bound in onStart and unbound in onStop. Tapping past the last
 * row asks for the next page using the stored keyword.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import elink.mobile.im.activity.view.LoadListView;
import elink.mobile.im.adapter.OrganizationSearchAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.Contact;
import elink.mobile.im.contact.Quote;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.entity.ChatHistory;
import elink.mobile.im.protocol.request.Protocol0x0911;
import elink.mobile.im.protocol.response.Protocol0x0912;
import elink.mobile.im.protocol.response.Protocol0x0912.Employee0x0912;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 添加联系人
 */
public class SearchEmployeeActivity extends Activity implements OnItemClickListener {
	protected static final String TAG = SearchEmployeeActivity.class.getName();
	public IMBaseService service;
	EditText searchInput;
	private Button searchButton;
	private LoadListView listView;
	private TextView resultText, loadMoreText;
	private ProgressBar loadMoreProgress;
	private OrganizationSearchAdapter adapter;
	/**
	 * ChatHistory rows shared with the adapter. Search replies clear it or append to it, and
	 * onItemClick reads it by position.
	 */
	private List employees;
	private View.OnTouchListener clearTouchListener = new ClearTouchListener();
	private ContactDatabase employeeDao;
	/**
	 * Term repeated by the load-more row. While it stays empty, sendSearch sends nothing.
	 */
	String keyword = "";
	/**
	 * Zero means no reply yet. Each request asks for page pageIndex + 1.
	 */
	short pageIndex = 0;
	Handler handler = new SearchEmployeeHandler(this);
	private ServiceConnection serviceConnection = new SearchEmployeeServiceConnection(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkman_search_dialog);
		employeeDao = ContactDatabase.getInstance(getApplicationContext(), PreferenceUtils.getUserName(getApplicationContext()));
		initViews();
	}

	/**
	 * 控件初始化
	 */
	private void initViews() {
		searchInput = (EditText) findViewById(R.id.etxt_search);
		listView = (LoadListView) findViewById(R.id.lv_search_items);
		searchButton = (Button) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(new SearchEmployeeClickListener(this));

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

	}

	@Override
	public void onStart() {
		Intent intent = new Intent(this, IMBaseService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		super.onStart();
	}

	@Override
	public void onStop() {
		if (serviceConnection != null) {
			// Unbinds the connection bound in onStart, whether or not it has been delivered.
			if (this != null) {
				unbindService(serviceConnection);
			}
		}
		super.onStop();
	}

	/**
	 * 发送搜索请求
	 * 
	 * @param keyword 关键字
	 */
	void sendSearch(String keyword) {
		// A null or empty keyword returns early, with no request sent and no view change.
		if (keyword == null || "".equals(keyword))
			return;
		Protocol0x0911 protocol = new Protocol0x0911();
		protocol.setKeyword(keyword);
		protocol.setMajor((short) (pageIndex + 1));
		// Minor is 10, the same count handleSearchResult compares against to decide whether
		// another page may exist.
		protocol.setMinor((short) 10);
		service.sendProtocol(protocol);
		// The first page shows a waiting message and hides the footer. Later pages only switch the
		// footer to its loading state.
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
		// The reply's total is stored as the current page. When it is 1 the old rows are dropped
		// first, and any other value appends rows.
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

			// The picture path is set only when the local contact database has a head picture for
			// this id.
			Quote extra = employeeDao.getHeadPicture(e.getId().toString());
			if(extra!=null){
				item.setExtra(extra.getPicSavePath());
			}

			// Only the first department key from the map's iterator is resolved. An employee with
			// no departments gets empty content, and an unknown department leaves content unset.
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
		// Ten or more rows offer another page. For example, a reply of 10 rows shows
		// tap-to-load-more, and a reply of 4 shows no-more.
		boolean isLoadMore = (!es.isEmpty() && es.size() >= 10);
		// With no rows at all the no-results text replaces the footer. Otherwise the footer shows
		// whichever load-more text applies.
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
		// Positions inside the list start the contact flow. Any position at or past the size is
		// taken as the load-more row.
		if (position < employees.size()) {
			String personId = ((ChatHistory) employees.get(position)).getId();
			String personName = ((ChatHistory) employees.get(position)).getName();
			Bundle bundle = new Bundle();
			bundle.putString("personid", personId.toString());
			bundle.putString("personname", personName);
			// Compares against the logged-in user's employee id. A match only shows a toast, so
			// users cannot add themselves.
			if (personId.equals(BaseApplication.getUserSession().getEmployeeId().toString())) {
				Toast.makeText(this, "不能添加自己为联系人", Toast.LENGTH_LONG).show();
			} else {
				// The personid and personname extras pass the chosen employee to
				// ChoiceLinkGroupActivity.
				Intent intent = new Intent(this, ChoiceLinkGroupActivity.class).putExtras(bundle);
				startActivity(intent);
			}
		} else {
			sendSearch(keyword);
		}
	}

	/**
	 * Empties the search field when a touch is lifted within 38 pixels of its right edge and the
	 * field has text.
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
						// Forwarding the touch while the input type is TYPE_NULL keeps the soft
						// keyboard closed. The previous type is then put back.
						searchInput.setInputType(InputType.TYPE_NULL);
						searchInput.onTouchEvent(e);
						searchInput.setInputType(now);
						result = true;
					}
					break;
			}

			return result;
		}
	}
}
