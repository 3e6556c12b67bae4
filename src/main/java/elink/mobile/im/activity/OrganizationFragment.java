/*
 * Shows one department of the organization tree at a time, with its sub-departments and its
 * employees in two lists, from the local ContactDatabase, and keeps that view current through
 * requests sent over IMBaseService. loadDepartment first shows cached rows through
 * refreshDepartment, then, at most once per three minutes per department, sends Protocol0x0212.
 * Protocol responses reach the private handlers through the static bridge methods:
 * handleVersionUpdate picks between the cached view and a Protocol0x0907 refetch, and
 * handleOrganizationStructure rebuilds both lists from Protocol0x0908. All paths share the
 * departments and employees fields, mainPage.currentDepartId and lastParentId, and each finishes
 * through setupAdapters. currentUserId must be set in onStart, and imService must be non-null,
 * before any of these paths runs.
 */
package elink.mobile.im.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elink.mobile.im.adapter.OrganizationItemAdapter;
import elink.mobile.im.adapter.OrganizationSearchAdapter;
import elink.mobile.im.adapter.UserListAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseFragment;
import elink.mobile.im.contact.Contact;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.contact.Attachment;
import elink.mobile.im.contact.Quote;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.dialog.GravityDialog;
import elink.mobile.im.dialog.SearchDialog;
import elink.mobile.im.entity.ChatHistory;
import elink.mobile.im.protocol.request.Protocol0x0203;
import elink.mobile.im.protocol.request.Protocol0x0210;
import elink.mobile.im.protocol.request.Protocol0x0212;
import elink.mobile.im.protocol.request.Protocol0x0907;
import elink.mobile.im.protocol.request.Protocol0x0909;
import elink.mobile.im.protocol.request.Protocol0x0911;
import elink.mobile.im.protocol.response.Protocol0x0205;
import elink.mobile.im.protocol.response.Protocol0x0207;
import elink.mobile.im.protocol.response.Protocol0x020F;
import elink.mobile.im.protocol.response.Protocol0x0211;
import elink.mobile.im.protocol.response.Protocol0x0213;
import elink.mobile.im.protocol.response.Protocol0x0908;
import elink.mobile.im.protocol.response.Protocol0x090A;
import elink.mobile.im.protocol.response.Protocol0x0912;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.ActivityUtil;
import elink.mobile.im.util.AppConfig;
import elink.mobile.im.util.DeviceUtil;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 组织结构
 *
 */
public class OrganizationFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Tag for the warnings that AvatarDownloadTask logs when writing an avatar file fails.
	 */
	protected static final String logTag = OrganizationFragment.class.getName();
	private RelativeLayout workTeamLayout;
	private RelativeLayout temporaryTeamLayout;
	private ListView departmentList;
	private ListView employeeList;
	
	private Button rightButton;
	private GravityDialog itemDialog;
	private OrganizationItemAdapter departmentAdapter = null;
	private UserListAdapter employeeAdapter = null;
	private View rootView;
	/**
	 * The list behind the department ListView. refreshDepartment, handleOrganizationStructure and
	 * DepartmentListTask replace it whole, and setupAdapters turns null into an empty list.
	 */
	List departments = null;
	/**
	 * The list behind the employee ListView. findEmployee searches it, and every status and avatar
	 * update changes entries in this list.
	 */
	List employees = null;
	private List pendingItems = null;
	
	/**
	 * Every outgoing request goes through this service; any method that sends a protocol fails
	 * while it is still null.
	 */
	public IMBaseService imService;
	/**
	 * Per-user ContactDatabase holding departments, employees, head pictures and domains; opened
	 * in onCreateView under the logged-in user name.
	 */
	private ContactDatabase organizationDao = null;
	private MessageDatabase contactDao = null;
	/**
	 * Id of the department one level up, taken from the current department's path.
	 * isBackInterceptable climbs to it, and an empty value lets back go to the base class.
	 */
	private String lastParentId = "";
	/**
	 * Parsed from the stored domain id in onStart and used as the id of the tree's root. Many
	 * methods call toString on it, so it must be set first.
	 */
	UUID currentUserId;
	LinearLayout searchLayout;

	 RelativeLayout searchResultLayout;
	 EditText searchEdit;
	 ListView searchListView;
	 Button searchButton;
	 SearchDialog searchDialog;
	 OrganizationSearchAdapter searchAdapter;
 
	/**
	 * 60 * 3 * 1000 = 180000 ms, the minimum gap between two Protocol0x0212 requests for the same
	 * department in loadDepartment.
	 */
	private long refreshInterval = 60 * 3 * 1000;	
	/**
	 * Department id to the time of its last Protocol0x0212 request in milliseconds. A missing
	 * entry counts as time 0, so the first request for an id always goes out.
	 */
	private Map lastFetchTimes = new HashMap();
	private Drawable deleteIcon;
	TextView searchStatusText;
	List searchResults;
	TextView loadMoreText;
	ProgressBar loadMoreProgress;
	/**
	 * Search page counter. searchEmployees asks for page pageIndex + 1, and handleSearchResult
	 * overwrites it with the response's getTotal(); 0 means a new search.
	 */
	short pageIndex = 0;

	/**
	 * Clears searchEdit when the user lifts a finger over its right-hand delete area.
	 */
	View.OnTouchListener clearTextTouchListener = new ClearTextTouchListener();

	// 排序顺序
	int[] sortOrder = new int[] { 1, 5, 0, 4, 3, 2 };

	/**
	 * Lock taken by AvatarDownloadTask around its adapter notification.
	 */
	private Object notifyLock = new Object();
	String pendingDepartId = "";

	Handler handler = new OrganizationHandler(this);

	/**
	 * Bound in each onStart and unbound in the matching onStop.
	 */
	private ServiceConnection serviceConnection = new OrganizationServiceConnection(this);
	

	/**
	 * Both databases are opened before inflating and before initViews, so the DAO fields exist
	 * before any click or load can use them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		String userId = PreferenceUtils.getUserName(mainPage
				.getApplicationContext());
		organizationDao = ContactDatabase.getInstance(mainPage
				.getApplicationContext(), userId);
		contactDao = MessageDatabase.getInstance(BaseApplication.getInstance(), userId);
		rootView = inflater
				.inflate(R.layout.organization_structure_fragment, null);

		// 初始化头部
		mainPage.setHeaderTitle("组织架构");
		mainPage.setLeftButtonVisible(false);
		mainPage.setRightButtonVisible(true);

		// initViews looks views up in rootView, so it must run after the inflate above.
		initViews();

		return rootView;
	}

	/**
	 * 初始化组件
	 */
	public void initViews() {
		workTeamLayout = (RelativeLayout) rootView.findViewById(R.id.workteam);
		temporaryTeamLayout = (RelativeLayout) rootView
				.findViewById(R.id.temporaryteam);
		departmentList = (ListView) rootView.findViewById(R.id.firstclass);
		employeeList = (ListView) rootView.findViewById(R.id.firstclass1);

		// The menu button belongs to the host activity rather than rootView. It starts hidden, and
		// loadDepartment and refreshDepartment show it only for a department other than the root.
		rightButton = (Button) mainPage.findViewById(R.id.rightBtn);
		rightButton.setVisibility(View.GONE);
		rightButton.setBackgroundResource(R.drawable.menu);
		rightButton.setOnClickListener(this);
		rightButton.setText("");

		workTeamLayout.setOnClickListener(this);
		temporaryTeamLayout.setOnClickListener(this);
		itemDialog = new GravityDialog(mainPage, R.layout.item_organization_dialog);
		searchLayout = (LinearLayout)rootView.findViewById(R.id.ll_search);

		deleteIcon = mainPage.getResources().getDrawable(R.drawable.delete);
		// The back key on the search dialog goes to OrganizationBackKeyListener, and tapping the
		// search bar goes to SearchDialogClickListener; both get this fragment.
		searchDialog = new SearchDialog(mainPage, R.layout.organization_search_dialog2);  
        searchDialog.setOnKeyListener(new OrganizationBackKeyListener(this));

		searchLayout.setOnClickListener(new SearchDialogClickListener(this));
	}

	@Override
	public void onClick(View v) {

		Bundle bundle = null;
		// Both group rows open TogetherListFragment in the same tab with togetherType 1 (work
		// teams) or 0 (temporary teams). The menu button opens AnimationActivity with the current
		// department id.
		switch (v.getId()) {
		case R.id.workteam:
			// 进入工作群组
			bundle = new Bundle();
			bundle.putByte("togetherType", (byte) 1);
			mainPage.switchFragment(
					"tab_b_identifier",
					new TogetherListFragment(
							mainPage, bundle), bundle, true, true);
			break;
		case R.id.temporaryteam:
			// 进入临时群组
			bundle = new Bundle();
			bundle.putByte("togetherType", (byte) 0);
			mainPage.switchFragment(
					"tab_b_identifier",
					new TogetherListFragment(
							mainPage, bundle), bundle, true, true);
			break;
		case R.id.rightBtn:
			Intent intent = new Intent();
			intent.setClass(mainPage, AnimationActivity.class);
			intent.putExtra("currentDepartID", mainPage.currentDepartId);
			// Request code 1. onActivityResult ignores the request code and acts only on result
			// code 2.
			this.startActivityForResult(intent, 1);
			break;
		default:
			break;
		}

	}

	@Override
	public void onStart() {
		searchLayout.setVisibility(View.VISIBLE);
		// Binding happens on every start and pairs with the unbind in onStop, so the service is
		// held only while the fragment is visible.
		Intent intent = new Intent(mainPage, IMBaseService.class);
		mainPage.bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);

		// With no stored domain id, currentUserId keeps its previous value. A malformed id makes
		// UUID.fromString throw IllegalArgumentException.
		String domainId = PreferenceUtils.getDomainId(mainPage);
		if (domainId != null) {
			currentUserId = UUID.fromString(domainId);
		}

		super.onStart();
	}


	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// 切换到组织中的某一个结构
		if (arg1 == 2) {
			// A result code of 2 must come with data, because arg2 is dereferenced without a
			// check. The returned id is loaded like any other department, including the
			// three-minute request throttle.
			String departmentId = arg2.getStringExtra("currentDepartID");
			loadDepartment(departmentId);
		}
	}

	/**
	 * 监听切换上一级部门
	 */
	@Override
	public boolean isBackInterceptable() {
		// Back is taken over only while lastParentId is set and the shown department is not the
		// root. refreshDepartment then recomputes lastParentId from the parent's own path, so each
		// press climbs one level. Example: path "root,A,B" shows B with lastParentId A. Back shows
		// A, whose path "root,A" gives root. The next back shows root, currentDepartId equals
		// currentUserId, and the press goes to the base class.
		boolean b = false;
		// 不是当前登录用户
		if (lastParentId != null && !"".equals(lastParentId) && !mainPage.currentDepartId.equals(currentUserId.toString())) {
			// 打开上一级目录 lastParentId
			refreshDepartment(lastParentId);
			// 后退时刷新组织架构，而不退出此Fragment
			b = super.normalizeFlag(true);

		} else {
			b = super.isBackInterceptable();
		}
		return b;
	}

	/**
	 * 设置员工Adapter和组织结构Adapter
	 */
	private void setupAdapters() {
		// Employees are sorted only when the list already existed and the organization.sort
		// property is "0". Each call creates new adapters and re-attaches both click listeners.
		if (departments == null) departments = new ArrayList();
		if (employees == null) {
			employees = new ArrayList();
		}
		else {
			String sort = AppConfig.getProperty("organization.sort");
			if ("0".equals(sort)) {
				sortEmployees();
			}
		}
		employeeAdapter = new UserListAdapter(employees);
		departmentAdapter = new OrganizationItemAdapter(departments);
		departmentList.setAdapter(departmentAdapter);
		employeeList.setAdapter(employeeAdapter);
		departmentList.setOnItemClickListener(new OrganizationItemClickListener(this));
		employeeList.setOnItemClickListener(new OrganizationEcardClickListener(this));
		// Each list is given the full height of its rows, so every row is laid out without the
		// ListView scrolling itself.
		fixListViewHeight(departmentList);
		fixListViewHeight(employeeList);
		departmentAdapter.notifyDataSetChanged();
		employeeAdapter.notifyDataSetChanged();
	}


	@Override
	public void onStop() {
		// Undoes the bind made in onStart; both null checks guard against the fragment being
		// detached.
		if (serviceConnection != null && mainPage != null) {
			mainPage.unbindService(serviceConnection);
		}
		
		super.onStop();
	}

	/**
	 * 处理组织结构
	 * 
	 * @param departId
	 */
	void loadDepartment(String departId) {
		// Cached rows are shown immediately, before any request. The fetch time is recorded before
		// sending, so a request that gets no reply still blocks the next one for three minutes.
		// Example: calls at t = 0 and t = 100000 ms send one request; a call at t = 180000 ms
		// sends again.
		refreshDepartment(departId);
		Long temp = (Long)lastFetchTimes.get(departId);

		long previousFetchTime = temp == null ? 0 : temp.longValue();
		long currentFetchTime = System.currentTimeMillis();
		// 每三分钟最多请求一次
		if (currentFetchTime - previousFetchTime >= refreshInterval) {
			lastFetchTimes.put(departId, currentFetchTime);
			Protocol0x0212 req = null;
			String groupname = "组织架构";
			if (departId != null) {
				Contact department = organizationDao.getDepartment(departId);
				if (department != null) {
					mainPage.currentDepartId = departId;
					// The parent defaults to the root. For a path "root,A,B", split gives three
					// elements and index 1 (A) becomes lastParentId; a path of one element leaves
					// the root.
					lastParentId = currentUserId.toString();
					groupname = department.getDepartName();
					String remark = department.getDeptPath();
					if (remark != null) {
						String[] folders = remark.split(",");
						if (folders != null && folders.length >= 2) {
							lastParentId = folders[folders.length - 2];
						}
					}
	
				} else if (departId.equals(currentUserId.toString())) {
					// 当前用户
					// 设为顶级目录
					mainPage.currentDepartId = departId;
					lastParentId = currentUserId.toString();
				}
	
				// 请求获取组织架构
				UUID groupId = UUID.fromString(departId);
				req = new Protocol0x0212();
				req.setUuid(groupId);
				imService.sendProtocol(req);
			}
	
			// When departId is null, nothing is sent and the header falls back to the generic
			// title.
			mainPage.setHeaderTitle(groupname);
	
			// 当前组织为空或者是当前用户，不显示右侧按钮
			if (mainPage.currentDepartId == null || "".equals(mainPage.currentDepartId)
					|| (mainPage.currentDepartId.equals(currentUserId.toString()))) {
				rightButton.setVisibility(View.GONE);
			} else if (mainPage.currentDepartId != null && !mainPage.currentDepartId.equals(currentUserId.toString())) {
				rightButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Works only from the local database. The one exception is a Protocol0x0909 request for the
	 * department, sent when it has cached employees.
	 */
	private void refreshDepartment(String departId) {
		String groupname = "组织架构";
		if (departId != null) {
			Contact department = organizationDao.getDepartment(departId);
			if (department != null) {
				mainPage.currentDepartId = departId;
				lastParentId = currentUserId.toString();
				groupname = department.getDepartName();
				String remark = department.getDeptPath();
				if (remark != null) {
					String[] folders = remark.split(",");
					if (folders != null && folders.length >= 2) {
						lastParentId = folders[folders.length - 2];
					}
				}

			} else if (departId.equals(currentUserId.toString())) {
				// 当前用户
				// 设为顶级目录
				mainPage.currentDepartId = departId;
				lastParentId = currentUserId.toString();
			}
			
			// Both lists are replaced by what the DAO returns; setupAdapters below turns a null
			// result into an empty list.
			departments = organizationDao.getSubDepartments(departId);
			employees = organizationDao.getEmployeesByDepartment(departId);
			
			if (employees != null && !employees.isEmpty()) {
				Protocol0x0909 req = new Protocol0x0909();
				req.setRoomId(UUID.fromString(departId));
				imService.sendProtocol(req);
			}
		}

		// setupAdapters runs even for a null departId, and then shows whatever lists the fields
		// already hold.
		setupAdapters();

		mainPage.setHeaderTitle(groupname);

		// 当前组织为空或者是当前用户，不显示右侧按钮
		if (mainPage.currentDepartId == null || "".equals(mainPage.currentDepartId)
				|| (mainPage.currentDepartId.equals(currentUserId.toString()))) {
			rightButton.setVisibility(View.GONE);
		} else if (mainPage.currentDepartId != null && !mainPage.currentDepartId.equals(currentUserId.toString())) {
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// 不显示输入法
		ActivityUtil.hideSoftInput(mainPage);
		super.onDestroy();
	}

	/**
	 * 设置 ListView 高度
	 * 
	 * @param listView
	 */
	public void fixListViewHeight(ListView listView) {
		// 如果没有设置数据适配器，则ListView没有子项，返回。
		ListAdapter listAdapter = listView.getAdapter();
		// Every row is inflated fresh through getView(index, null, ...) and measured with
		// measure(0, 0), which is UNSPECIFIED in both dimensions. The row heights are summed, and
		// one divider is added for each gap. Example: 3 rows of 60 px with a 2 px divider give 180
		// + 2 × 2 = 184 px.
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int index = 0, len = listAdapter.getCount(); index < len; index++) {// listAdapter.getCount()返回数据项的数目
				View listViewItem = listAdapter.getView(index, null, listView);
				if (listViewItem != null) {
					listViewItem.measure(0, 0); // 计算子项View的宽高
					totalHeight += listViewItem.getMeasuredHeight(); // 统计所有子项的总高度
				}
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * Math.max(0, listView.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度 listView.getCount() -
																				// 1是因为最后一列不需要
			listView.setLayoutParams(params);
		}
	}

	/**
	 * Takes one Protocol0x0211 at params[0]. The background step decides whether to ask the server
	 * for the employee's head picture. onPostExecute then copies the online and terminal flags
	 * onto the shown row on the UI thread.
	 */
	class EmployeeInfoTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return loadEmployeeInfo((Protocol0x0211) params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			showEmployeeInfo((Protocol0x0211) result);
		}
		
		/**
		 * 更新员工信息
		 * 
		 * @param infoProtocols
		 */
		protected Protocol0x0211 loadEmployeeInfo(Protocol0x0211... infoProtocols) {
			Protocol0x0211 infoProtocol = null;
			if (infoProtocols != null && infoProtocols.length > 0) {
				infoProtocol = infoProtocols[0];
				UUID employeeId = infoProtocol.getId();
	
				// An employee that is not stored, or has no head record, keeps version 0 and an
				// empty path, so any nonzero getMinor() triggers a Protocol0x0203 request.
				int headVersion = 0;
				String filePath = "";
				Conversation employee = organizationDao.getEmployeeById(employeeId.toString());
				if (employee != null) {
					Quote head = employee.getHeadico();
					if (head != null) {
						headVersion = head.getVer();
						filePath = head.getPicSavePath();
					}
				}
	
				// 请求获取服务器员工数据
				if (DeviceUtil.isSdCardMounted() && infoProtocol.getMinor() != headVersion) {
					// sd卡存在，请求图像信息
					Protocol0x0203 employeeReq = new Protocol0x0203();
					employeeReq.setUserId(employeeId);
					imService.sendProtocol(employeeReq);
				} else if (!"".equals(filePath)) {// 更新本地对象的图像路径
					// Reached only with a non-empty filePath, which is set only after both
					// employee and head were found, so neither is null here.
					employee.getHeadico().setPicSavePath(filePath);
				}
			}

			return infoProtocol;
			
		}
		
		/**
		 * 显示数据
		 * 
		 * @param infoProtocol
		 */
		protected void showEmployeeInfo(Protocol0x0211 infoProtocol) {
			// Matches by id against the list currently shown; an employee who has since left the
			// list is ignored.
			if (infoProtocol != null) {
				UUID employeeId = infoProtocol.getId();
				Conversation employee = findEmployee(employeeId.toString());
				if (employee != null) {
					employee.setTerminal(infoProtocol.getFlagB());
					employee.setOnlineStatus(infoProtocol.getFlagA());
					employeeAdapter.notifyDataSetChanged();
				}
			}
		}
		
	}

	/**
	 * Scans the shown employees linearly by getEmployeeId() and returns the first match. Returns null
	 * for a null or empty id, or for an empty list.
	 */
	private Conversation findEmployee(String uuid) {
		Conversation employee = null;
		if (uuid == null || "".equals(uuid)) {
			return null;
		}
		if (employees == null || employees.size() <= 0) {
			return null;
		}

		Iterator iterator = employees.iterator();
		while (iterator.hasNext()) {
			employee = (Conversation) iterator.next();
			if (uuid.equals(employee.getEmployeeId().toString())) {
				break;
			} else {
				employee = null;
			}
		}
		return employee;
	}


	void searchEmployees(String keyword) {
		// A null or empty keyword returns before anything is sent.
		if (keyword == null || "".equals(keyword)) return;
		Protocol0x0911 req = new Protocol0x0911();
		req.setKeyword(keyword);
		// Page size 10 here matches the ">= 10" test in handleSearchResult. Example: on a new
		// search, pageIndex 0 asks for page 1 and shows the waiting text; later pages show the
		// load-more progress instead.
		req.setMajor((short) (pageIndex + 1));
		req.setMinor((short)10);
		imService.sendProtocol(req);
		if (pageIndex == 0) {
			// searchDialog views, searchStatusText, searchAdapter, loadMoreProgress and
			// loadMoreText are not assigned in initViews, so they must be set before this runs.
			searchDialog.findViewById(R.id.load_layout).setVisibility(View.GONE);
			searchStatusText.setVisibility(View.VISIBLE);
			searchStatusText.setText("请稍候，正在服务器检索...");
			searchAdapter.setItems(searchResults);
			searchAdapter.notifyDataSetChanged();
		} else {
			loadMoreProgress.setVisibility(View.VISIBLE);
			loadMoreText.setText("正在加载，请稍后。。。");
		}
		searchResultLayout.setBackgroundColor(mainPage.getResources().getColor(R.color.white));
	}
	
	private void handleSearchResult(Protocol0x0912 respProtocol) {
		// Another screen's 0x0911 (the e-card's department lookup) can answer here before this
		// tab's search dialog has made its list.
		if (searchResults == null) {
			return;
		}
		boolean hasNext = false;
		// getTotal() is treated as the page number of this response. Page 1 drops earlier results
		// and later pages append to them.
		pageIndex = respProtocol.getTotal();
		if (pageIndex == 1) {
			// 清空列表
			searchResults.clear();
		}
		List<Protocol0x0912.Employee0x0912> employees = respProtocol.getEmployees();
		Map depart = null;
		//数据填充
		for (Protocol0x0912.Employee0x0912 employee : employees) {
			// Each hit becomes a ChatHistory with flag 1 and count 1. The head path is filled only
			// when a local head picture exists.
			ChatHistory chatHistory = new ChatHistory();
			chatHistory.setId(employee.getUserId().toString());
			chatHistory.setName(employee.getFullName());
			chatHistory.setCount(1);
			chatHistory.setLevel(employee.getGender());		
			chatHistory.setFlag((byte) 1);
			Quote head = organizationDao.getHeadPicture(employee.getUserId().toString());
			if (head != null) {
				chatHistory.setExtra(head.getPicSavePath());
			}
			depart = employee.getDepartments();
			if (depart == null || depart.isEmpty()) {
				chatHistory.setContent("");
			}
			else {
				// Only the first key in the map's iteration order is looked up. If that department
				// is not stored locally, the content stays unset rather than empty.
				Iterator it = depart.keySet().iterator();
				Contact contact = null;
				while (it.hasNext()) {
					UUID uuid = (UUID) it.next();
					contact = organizationDao.getDepartment(uuid.toString());
					if (contact != null) {
						chatHistory.setContent(contact.getDepartName());
					}
					// 只取一个部门
					break;
				}
			}
			searchResults.add(chatHistory);
		}
		// A full page of 10 or more means another page may exist. Example: 10 hits show "点击加载更多",
		// and 7 show "没有更多了".
		if (!employees.isEmpty() && employees.size() >= 10) {
			hasNext = true;
		}
		if (searchResults != null && !searchResults.isEmpty()) {
			searchStatusText.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.GONE);
			if (hasNext) {
				loadMoreText.setText("点击加载更多");
			}
			else {
				loadMoreText.setText("没有更多了");
			}
		
			searchDialog.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
		}
		else {
			// Shown when the accumulated list is empty, which happens only when page 1 returned no
			// employees.
			searchStatusText.setText("对不起，无搜索结果");
			searchStatusText.setVisibility(View.VISIBLE);
			searchDialog.findViewById(R.id.load_layout).setVisibility(View.GONE);
		}
		
		searchAdapter.setItems(searchResults);
		searchAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Background version of handleOrganizationStructure for a Protocol0x0207 response. It returns
	 * new List[] {departments, employees}, and onPostExecute swaps both fields on the UI thread. A
	 * null result leaves the old lists but still rebuilds the adapters.
	 */
	class DepartmentListTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return loadDepartmentList((Protocol0x0207) params[0]);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				departments = ((List[]) result)[0];
				employees = ((List[]) result)[1];
			}
			setupAdapters();
		}

		protected Object loadDepartmentList(Protocol0x0207... respProtocols) {
			
			Protocol0x0207 respProtocol;
			if (respProtocols != null && respProtocols.length > 0) {
				respProtocol = respProtocols[0];
			} else {
				return null;
			}
			String parentId = respProtocol.getGroupId().toString();
			Contact parent = organizationDao.getDepartment(parentId);
			// Path prefix for the new children: the parent's stored path, or the root id when the
			// parent is unknown or its path is empty. Example: parent path "root,A" and child C
			// give "root,A,C"; an unknown parent gives "root,C".
			String remark = currentUserId.toString();
			if (parent != null) {
				remark = parent.getDeptPath();
				if (remark == null || "".equals(remark)) {
					remark = currentUserId.toString();
				}
			}

			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			List<Protocol0x0207.Department> subOrganizationList = respProtocol.getDepartments();
			List newDepartments = new ArrayList();
			if (subOrganizationList != null && subOrganizationList.size() > 0) {
				Contact department;
				int i = 0;
				Iterator<Protocol0x0207.Department> it = subOrganizationList.iterator();
				while (it.hasNext()) {
					Protocol0x0207.Department subOrganization = (Protocol0x0207.Department) it.next();
					// 保存调度分组
					department = new Contact();
					department.setDepartId(subOrganization.getId());
					department.setPDepartId(respProtocol.getGroupId());
					department.setDomainID(currentUserId);
					department.setDeptPath(remark + "," + subOrganization.getId().toString());
					department.setDepartName(subOrganization.getName());
					// Sort order is the child's position in the response, starting at 0.
					department.setSort(i++);
					department.setVer((short) 0);
					department.setLastupdate(timestamp);
					newDepartments.add(department);
				}
			}

			List<Protocol0x0207.Employee> employeeList = respProtocol.getEmployees();
			List newEmployees = new ArrayList();
			
			if (employeeList != null && employeeList.size() > 0) {
				Iterator<Protocol0x0207.Employee> it = employeeList.iterator();
				Conversation contact = null;
				Quote profile = null;
				Protocol0x0207.Employee employee;
				// Stored head version of the employee, or 0 for a new one. The comparison below
				// decides whether a Protocol0x0203 is sent.
				int uiDepat = 0;
				while (it.hasNext()) {
					employee = it.next();
					contact = organizationDao.getEmployeeById(employee.getId().toString());
					if (contact == null) {
						contact = new Conversation();
						profile = new Quote();
						profile.setEmployeeId(employee.getId().toString());
						contact.setHeadico(profile);
						uiDepat = 0;
					} else {
						// Assumes every stored employee has a head record, because getHeadico() is
						// dereferenced without a check.
						uiDepat = contact.getHeadico().getVer();
					}

					// 请求获取服务器员工数据
					if (DeviceUtil.isSdCardMounted() && employee.getPositionId() != uiDepat) {
						// sd卡存在，请求图像信息
						Protocol0x0203 employeeReq = new Protocol0x0203();
						employeeReq.setUserId(employee.getId());
						imService.sendProtocol(employeeReq);
					}
					
					// 请求信息详情
					Protocol0x0210 infoReq = new Protocol0x0210();
					// A Protocol0x0210 goes out for every listed employee, whatever the head
					// version.
					infoReq.setUuid(employee.getId());
					imService.sendProtocol(infoReq);
					
					contact.setEmployeeId(employee.getId());
					contact.setEmployeeName(employee.getName());
					contact.setGender((int) employee.getStatus());
					contact.setVer(employee.getDepartmentId());
					contact.setLastupdate(timestamp);
					newEmployees.add(contact);
						
                }
			}
			return new List[] { newDepartments, newEmployees };
		}
	};
	
	/**
	 * 排序员工
	 */
	private void sortEmployees() {
		// Sorts the shared employees list in place with OrganizationMemberComparator; callers
		// notify the adapter afterwards.
		Collections.sort(employees, new OrganizationMemberComparator(this));
	}
	
	/**
	 * 处理员工信息更新协议
	 * 
	 * @param infoProtocol
	 */
	private void handleEmployeeUpdate(Protocol0x020F infoProtocol) {
		Conversation employee = findEmployee(infoProtocol.getId().toString());
		if (employee != null) {
			employee.setTerminal(infoProtocol.getResult());
			employee.setOnlineStatus(infoProtocol.getKind());
			// A null or empty detail keeps the previous status tag; the terminal and online flags
			// are always overwritten.
			if (infoProtocol.getDetail() != null && !"".equals(infoProtocol.getDetail())) {		
				employee.setStatusTag(infoProtocol.getDetail());
			}
			String sort = AppConfig.getProperty("organization.sort");
			if ("0".equals(sort)) {
				sortEmployees();
			}
			employeeAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 处理组织架构版本更新协议
	 * 
	 * @param protocol
	 */
	private void handleVersionUpdate(Protocol0x0213 protocol) {
		// 刷新组织或企业的时候，检测版本号是否符合
		String id = protocol.getId().toString();
		// The local version comes from the department record, else from the domain record, else
		// stays 0. Example: local 3 and received 3 show the cached tree. Received 4 stores 4 and
		// sends Protocol0x0907. Received 0 or less always refetches.
		short vesion = protocol.getVersion();
		short version = 0;
		Attachment domain = null;
		Contact department = organizationDao.getDepartment(id);
		if (department != null) {
			version = department.getVer();
		}
		else if ((domain = organizationDao.getDomain(id)) != null) {
			version = (short)domain.getDomainVer();
		}
		if (version != vesion ||
				vesion <= 0) {
			// 版本不一致，获取组织架构，更新数据库(包括员工信息)
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			// 更新组织
			Contact organization = organizationDao.getDepartment(protocol.getId().toString());
			if (organization != null) {
				// The new version is stored before the request goes out, so a later Protocol0x0213
				// with the same version takes the cached path.
				organization.setVer(protocol.getVersion());
				organization.setLastupdate(timestamp);
				organizationDao.updateDepartment(organization);
			}
			// 更新企业或用户
			else if ((domain = organizationDao.getDomain(protocol.getId().toString())) != null) {
				// A domain version is held as int here but compared as a short above.
				domain.setDomainVer(protocol.getVersion());
				organizationDao.updateDomain(domain);				
			}
			Protocol0x0907 req =new Protocol0x0907();
			req.setUuid(protocol.getId());
			imService.sendProtocol(req);
		}
		// 版本一致，显示本地组织架构
		else {
			this.refreshDepartment(id);
		}
	}

	/**
	 * 处理服务器返回的组织架构（部门和员工）
	 * 
	 * @param respProtocol
	 */
	private void handleOrganizationStructure(Protocol0x0908 respProtocol) {
		// Rebuilds both lists on the calling thread from a Protocol0x0908, like
		// DepartmentListTask, but also takes the online and terminal flags from the response.
		// Nothing here writes the built lists back to organizationDao.
		String parentId = respProtocol.getGroupId().toString();
		Contact parent = organizationDao.getDepartment(parentId);
		String remark = currentUserId.toString();
		if (parent != null) {
			String parentRemark = parent.getDeptPath();
			// A parent with no path falls back to the root id, the same prefix rule as
			// DepartmentListTask.
			if (parentRemark != null && !"".equals(parentRemark)) {
				remark = parentRemark;
			}
		}

		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		List<Protocol0x0908.Department0x0908> subOrganizationList = respProtocol.getDepartments();
		// New list objects replace the fields, and setupAdapters builds new adapters over them, so
		// the old adapters stop being used.
		departments = new ArrayList();
		if (subOrganizationList != null && subOrganizationList.size() > 0) {
			int i = 0;
			for (Protocol0x0908.Department0x0908 subOrganization : subOrganizationList) {
				Contact department = new Contact();
				department.setDepartId(subOrganization.getId());
				department.setPDepartId(respProtocol.getGroupId());
				department.setDomainID(currentUserId);
				department.setDeptPath(remark + "," + subOrganization.getId().toString());
				department.setDepartName(subOrganization.getName());
				department.setSort(i);
				department.setVer((short) 0);
				department.setLastupdate(timestamp);
				departments.add(department);
				i++;
			}
		}

		List<Protocol0x0908.Employee0x0908> employeeList = respProtocol.getEmployees();
		employees = new ArrayList();
		if (employeeList != null && employeeList.size() > 0) {
			for (Protocol0x0908.Employee0x0908 employee : employeeList) {
				Conversation contact = organizationDao.getEmployeeById(employee.getId().toString());
				int headVersion;
				if (contact == null) {
					contact = new Conversation();
					Quote profile = new Quote();
					profile.setEmployeeId(employee.getId().toString());
					contact.setHeadico(profile);
					headVersion = 0;
				} else {
					// Assumes stored employees always carry a head record, as in
					// DepartmentListTask.
					headVersion = contact.getHeadico().getVer();
				}

				// 请求获取服务器员工数据
				if (DeviceUtil.isSdCardMounted() && employee.getSortNo() != headVersion) {
					// sd卡存在，请求图像信息
					Protocol0x0203 employeeReq = new Protocol0x0203();
					employeeReq.setUserId(employee.getId());
					imService.sendProtocol(employeeReq);
				}

				contact.setEmployeeId(employee.getId());
				contact.setEmployeeName(employee.getName());
				contact.setGender((int) employee.getRole());
				contact.setVer(employee.getDeptId());
				contact.setLastupdate(timestamp);
				contact.setOnlineStatus(employee.getFlag());
				contact.setTerminal(employee.getLevel());
				employees.add(contact);
			}
		}
		setupAdapters();
	}
	
	/***************************************** 组织协议处理 ***************************************/
	
	class AvatarDownloadTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return downloadAvatar((Protocol0x0205) params[0]);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			refreshAfterDownload((Integer) result);
		}

		protected Integer downloadAvatar(Protocol0x0205... avatarProtocols) {
			Protocol0x0205 avatarProtocol;
			if (avatarProtocols != null && avatarProtocols.length > 0) {
				avatarProtocol = avatarProtocols[0];
			} else {
				return 0;
			}
			String userId = avatarProtocol.getId().toString();
			// The old head record is deleted first. When any later step is skipped, the employee
			// is left with no stored head record.
			organizationDao.deleteHeadPicture(userId);

			// Only kind 1 carries image bytes to write; any other kind only clears the record.
			if (avatarProtocol.getKind() == 1) {
				byte[] data = avatarProtocol.getPayload();

				if (DeviceUtil.isSdCardMounted()) {

					File path = new File(StoragePaths.picPath);
					// 目录不存在则创建
					if (!path.exists()) {
						path.mkdirs();
					}
					// The file is named after the user id inside picPath and replaces any earlier
					// file of that name.
					File imgFile = new File(path.getAbsolutePath() + "/"
							+ userId);
					
					String filePath = path.getAbsolutePath() + "/" + userId;// 保存路径
					
					// Any earlier file of this name is removed before createNewFile, so the write
					// starts from an empty file.
					if (imgFile.exists()) {
						// 删除
						imgFile.delete();
					}
					FileOutputStream fops = null;
					try {
						imgFile.createNewFile();
						// 输出流
						fops = new FileOutputStream(imgFile);
						fops.write(data);
						
						Conversation employee = findEmployee(userId);
						if (employee != null) {

							Timestamp timestamp = new Timestamp(System.currentTimeMillis());
							Quote head = employee.getHeadico();
							head.setEmployeeId(userId);
							head.setPicSavePath(filePath);
							head.setLastupdate(timestamp);
							head.setVer(avatarProtocol.getSequence());
							organizationDao.insertHeadPicture(head);
							// Returning from inside the try still runs the finally block, which
							// closes the stream.
							return 1;
						}
						
						
					} catch (IOException e) {
						Log.w(logTag, "", e);
					} finally {
						if (fops != null) {
							try {
								fops.close();
							} catch (IOException e) {
								Log.w(logTag, "", e);
							}
						}
					}
				}
			}
			return 0;
		}
		
		protected void refreshAfterDownload(Integer downloadResult) {
			// Only a result of 1 triggers a redraw.
			if (downloadResult == 1) {
				synchronized (notifyLock) {
					employeeAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void handleEmployeeStatus(Protocol0x090A employeeStatus) {
		Map statusMap = employeeStatus.getStatusMap();
		Map levelMap = employeeStatus.getLevelMap();
		// Expects levelMap to hold an entry for every key in statusMap, since its value is unboxed
		// without a null check. Both values are narrowed to byte, and ids not in the shown list
		// are skipped.
		Iterator iterator = statusMap.keySet().iterator();
		UUID key = null;
		int value = 0;
		Conversation employee = null;
		while (iterator.hasNext()) {
			key =  (UUID) iterator.next();
			value = (Integer) statusMap.get(key);
			employee = findEmployee(key.toString());
			if (employee != null) {
				employee.setOnlineStatus((byte)value);
				employee.setTerminal((byte)((Integer) levelMap.get(key)).intValue());
			}
		}
		// Statuses are applied first and the list is re-sorted once, so the order reflects every
		// update in the message.
		String sort = AppConfig.getProperty("organization.sort");
		if ("0".equals(sort)) {
			sortEmployees();
		}
		employeeAdapter.notifyDataSetChanged();
	}
	
	/* OrganizationHandler and SearchButtonClickListener reach the private handlers through these. */
	static void handleVersionUpdate(OrganizationFragment fragment, Protocol0x0213 protocol) {
		fragment.handleVersionUpdate(protocol);
	}

	static void handleEmployeeUpdate(OrganizationFragment fragment, Protocol0x020F protocol) {
		fragment.handleEmployeeUpdate(protocol);
	}

	static void handleDepartmentList(OrganizationFragment fragment, Protocol0x0908 protocol) {
		fragment.handleOrganizationStructure(protocol);
	}

	static void handleSearchResult(OrganizationFragment fragment, Protocol0x0912 protocol) {
		fragment.handleSearchResult(protocol);
	}

	static void handleEmployeeStatus(OrganizationFragment fragment, Protocol0x090A protocol) {
		fragment.handleEmployeeStatus(protocol);
	}

	static void loadDepartment(OrganizationFragment fragment, String departId) {
		fragment.loadDepartment(departId);
	}

	static void searchEmployees(OrganizationFragment fragment, String keyword) {
		fragment.searchEmployees(keyword);
	}

	private class ClearTextTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View dialog, MotionEvent event) {
			// A touch counts as the delete icon when it is lifted within 38 px of the view's right
			// edge and the field holds text. Example: in a 400 px wide view, x > 362 clears the
			// field. The event is then passed to searchEdit while its input type is TYPE_NULL, and
			// the saved type is restored afterwards. Every other touch returns false and is
			// handled normally.
			boolean consume = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// 点击右侧删除图标区域时清空输入
				if ((int) event.getX() > (dialog.getWidth() - 38) && 
						!TextUtils.isEmpty(searchEdit.getText())) {
					searchEdit.setText("");
					int inputType = searchEdit.getInputType();
					searchEdit.setInputType(InputType.TYPE_NULL);
					searchEdit.onTouchEvent(event);
					searchEdit.setInputType(inputType);
					consume = true;
				}
				break;
			}
			return consume;
		}
		
	}
}
