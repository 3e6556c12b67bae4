/*
 * Shows the contacts as an expandable list of departments and their employees, keeps that list
 * current from protocol responses, and offers search, delete and add actions. onCreateView opens
 * the databases for the current user and wires the views. onResume reloads the saved list and
 * posts a 0x0208 department-tree request once per fragment instance. The handle methods turn
 * 0x0205, 0x020F, 0x0209 and 0x0211 responses into database and in-memory updates, then post to
 * LinkmanHandler, which swaps or redraws the adapter's data on the thread that created it. The
 * groups list is shared by the adapter, the id lookup and the handler, and the static LOCK guards
 * the lookup and the handler's swap.
 */
package elink.mobile.im.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import rx.Observable;
import rx.Subscription;

import elink.mobile.im.activity.view.AddPopupWindow;
import elink.mobile.im.adapter.LinkmanListAdapter;
import elink.mobile.im.adapter.OrganizationSearchAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseFragment;
import elink.mobile.im.contact.Account;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.contact.LoginInfo;
import elink.mobile.im.contact.Quote;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.dialog.SearchDialog;
import elink.mobile.im.entity.ChatHistory;
import elink.mobile.im.entity.ContactBundle;
import elink.mobile.im.protocol.request.Protocol0x0201;
import elink.mobile.im.protocol.request.Protocol0x0203;
import elink.mobile.im.protocol.request.Protocol0x0208;
import elink.mobile.im.protocol.request.Protocol0x0214;
import elink.mobile.im.protocol.response.Protocol0x0205;
import elink.mobile.im.protocol.response.Protocol0x0209;
import elink.mobile.im.protocol.response.Protocol0x020F;
import elink.mobile.im.protocol.response.Protocol0x0211;
import elink.mobile.im.util.ActivityUtil;
import elink.mobile.im.util.DeviceUtil;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.ProtocolEvent;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 联系人列表，按部门分组显示员工
 * <p/>
 * 内部状态的：<br>
 * 1、0x0208 查询部门树(组织树)<br>
 * 2、0x0209 部门树(组织树) 返回<br>
 */
@SuppressLint("NewApi")
public class LinkmanFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    protected static final String TAG = LinkmanFragment.class.getName();

    /**
     * Static, so one lock serves every instance; findEmployeeById holds it while walking groups
     * and LinkmanHandler holds it while clearing and refilling groups, so a lookup never sees a
     * half-replaced list.
     */
    private static final Object LOCK = new Object();

    MessageDatabase linkmanDb;          // 消息数据库

    ContactDatabase employeeDb;         // 联系人数据库

    PopupWindow popupWindow;

    AddPopupWindow addPopup;

    /**
     * Group and child position of the long-pressed row; the deleteLinkman click reads both, so
     * they must point at an existing department and member when that click arrives.
     */
    int selectedGroupPos, selectedChildPos;

    private ListView searchListView;    // 展示搜索结果

    private View rootView;

    SearchDialog searchDialog;

    ExpandableListView expandableList;

    Button rightButton;

    private OrganizationSearchAdapter searchAdapter;

    private RelativeLayout searchRoot;

    LinearLayout searchEntry;           // 搜索入口

    EditText searchEditText;            // 对话框中，带清空图标的文本输入框

    private Button cancelButton;        // 取消按钮

    private TextView resultHint;        // 无匹配员工的提示

    /**
     * Height in pixels of the first visible department row, measured in onScroll; while it is
     * still 0 onScroll returns before placing the pinned header.
     */
    private int headerHeight;           // 长列的头部高度

    // 部门树、头像更新之后，通过这个handler通知更新界面
    LinkmanHandler handler;

    /**
     * Built over the same groups list object, so LinkmanHandler refills that list in place rather
     * than assigning a new one.
     */
    private LinkmanListAdapter linkmanAdapter = null;

    LinearLayout topGroupView = null;

    private TextView topGroupNameView = null;

    private TextWatcher textWatcher = new SearchTextWatcher();

    private View.OnTouchListener touchListener = new SearchTouchListener();

    /**
     * Department shown in the pinned header; -1 means none yet, and onScroll skips the margin
     * update until it is set.
     */
    int topGroupPosition = -1;                      // 顶部显示的部门位置

    private Drawable clearIcon;                     // 清空图标

    /**
     * onScroll names and shows the pinned department only when this is above 0, and hides the
     * header when it is 0.
     */
    int groupCount = 0;

    int screenHeight;

    /**
     * Kept on the instance rather than reset in onResume, so returning to the fragment does not
     * send the department-tree request again.
     */
    private int protocolRequested = 0;              // 是否发送过0x0208; 0-未发送; 1-已发送

    /**
     * 部门列表，每项包含部门及其下的员工列表<br>
     *
     * @see #loadLinkmanList()
     * @see ContactBundle
     */
    List groups = new ArrayList<>();

    SparseIntArray groupIndexMap = new SparseIntArray();

    /**
     * Rebuilt as a new list on each text change and handed to searchAdapter.
     */
    List searchResults;

    /**
     * The subscription is made when the fragment is constructed, before onCreateView, and is kept
     * so onDestroy can end it. onCreateView makes it again when the tab shows this fragment again.
     */
    private Subscription busSubscription = EventBus.getInstance()
            .getEvent(ProtocolEvent.class).subscribe(new LinkmanMessageCallback(this));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onDestroy ends the subscription; a shown-again fragment subscribes anew here so protocol
        // events reach it once more.
        if (busSubscription.isUnsubscribed()) {
            busSubscription = EventBus.getInstance()
                    .getEvent(ProtocolEvent.class).subscribe(new LinkmanMessageCallback(this));
        }
        // Both databases are opened per user name, so contact and message data are kept apart
        // between accounts.
        String username = PreferenceUtils.getUserName(mainPage
                .getApplicationContext());
        linkmanDb = MessageDatabase.getInstance(
                BaseApplication.getInstance(), username);
        employeeDb = ContactDatabase.getInstance(
                mainPage.getApplicationContext(), username);

        // Inflated with no parent; the returned view is attached by the fragment machinery.
        rootView = inflater.inflate(R.layout.linkman_fragment, null);
        mainPage.setTitleText("联系人");
        mainPage.setLeftButtonVisible(false);
        mainPage.setRightButtonVisible(false);

        screenHeight = getScreenHeight();

        setupViews();

        // Created after the views exist because handleMessage touches linkmanAdapter; it binds to
        // the looper of the thread running onCreateView.
        handler = new LinkmanHandler(this);
        return rootView;
    }

    /**
     * Builds the list, its long-press popup, the add button and popup, and the search entry and
     * dialog; must run after rootView is inflated and before handler is used.
     */
    private void setupViews() {
        expandableList = (ExpandableListView) rootView
                .findViewById(R.id.linkman_list);
        linkmanAdapter = new LinkmanListAdapter(
                BaseApplication.getInstance(), groups);
        // Android requires header views to be added before setAdapter; this empty header takes
        // flat position 0, which is why onScroll hides the pinned department when the first
        // visible item is 0.
        View headerV = new View(BaseApplication.getInstance());
        expandableList.addHeaderView(headerV);
        expandableList.setAdapter(linkmanAdapter);
        // Removes the default expand arrow from department rows.
        expandableList.setGroupIndicator(null);

        expandableList.setOnItemLongClickListener(new LinkmanItemLongClickListener(this));

        // 长按列表项时显示的弹窗
        LayoutInflater layoutInflater = (LayoutInflater) mainPage
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popLayot = layoutInflater
                .inflate(R.layout.popupwindow, null);
        popupWindow = new PopupWindow(popLayot, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is needed for the outside-touch setting to dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        View delete = popLayot.findViewById(R.id.deleteLinkman);
        delete.setOnClickListener(this);

        initGroupListeners();

        // The add button belongs to the host activity's title bar and is restyled here as an
        // icon-only add button.
        rightButton = (Button) mainPage.findViewById(R.id.rightBtn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton
                .setBackgroundResource(R.drawable.actionbar_add_icon);
        rightButton.setText("");
        rightButton.setOnClickListener(new LinkmanAddClickListener(this));

        // 初始化弹窗
        addPopup = new AddPopupWindow(mainPage,
                R.layout.add_popup_dialog);
        addPopup.getContentView().findViewById(R.id.add_linkman)
                .setOnClickListener(this);

        addPopup.getContentView().findViewById(R.id.add_group)
                .setOnClickListener(this);

        searchEntry = (LinearLayout) rootView.findViewById(R.id.ll_search);
        // Drawn at the right end of the search box while it holds text; SearchTextWatcher toggles
        // it.
        clearIcon = mainPage.getResources()
                .getDrawable(R.drawable.delete);

        // 初始化搜索对话框
        searchDialog = new SearchDialog(mainPage,
                R.layout.organization_search_dialog);
        searchDialog.setOnKeyListener(new LinkmanKeyListener(this));

        searchEntry.setOnClickListener(this);

        // Child clicks open an employee; the long-press listener set above handles deletion.
        expandableList.setOnChildClickListener(new LinkmanChildClickListener2(this));
    }

    @Override
    public void onResume() {
        // Runs on every resume so the list reflects the saved data before any server reply
        // arrives.
        loadLinkmanList();

        // The 0x0209 reply comes back through handleGroupList, which replaces the list loaded
        // above.
        if (protocolRequested == 0) {
            Protocol0x0208 protocol0x0208 = new Protocol0x0208();
            EventBus.getInstance().post(protocol0x0208);
            protocolRequested = 1;
        }

        // Shown again because opening the search dialog hides it.
        searchEntry.setVisibility(View.VISIBLE);

        super.onResume();
    }

    /**
     * 根据联系人的id，在内存中找到指定的联系人
     *
     * @param id 联系人id
     */
    private Conversation findEmployeeById(String id) {
        // Walks every department and member in order and returns the first match by the id's
        // string form, so an employee listed under two departments is found only in the first;
        // null or empty id, or no groups, gives null. Holding LOCK keeps the handler from clearing
        // groups mid-walk.
        synchronized (LOCK) {
            if (id == null || "".equals(id) || groups == null || groups.isEmpty()) {
                return null;
            }
            Iterator<ContactBundle> lmkIt = groups.iterator();
            while (lmkIt.hasNext()) {
                ContactBundle group = lmkIt.next();
                List members = group.getMembers();
                if (members == null || members.isEmpty()) {
                    continue;
                }
                Iterator lkmIt = members.iterator();
                while (lkmIt.hasNext()) {
                    Conversation lkm = (Conversation) lkmIt.next();
                    if (lkm.getEmployeeId().toString().equals(id)) {
                        return lkm;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 初始化部门的打开、关闭监听器
     */
    private void initGroupListeners() {
        // 处理部门打开事件的监听器
        expandableList.setOnGroupExpandListener(new LinkmanGroupExpandListener(this));


        // 处理部门关闭事件的监听器
        expandableList.setOnGroupCollapseListener(new LinkmanGroupCollapseListener(this));


        topGroupView = (LinearLayout) rootView.findViewById(R.id.topGroup);
        topGroupView.setOnClickListener(new LinkmanCloseClickListener(this));

        topGroupNameView = (TextView) rootView.findViewById(R.id.content_001);
        expandableList.setOnScrollListener(this);
    }

    /**
     * Keeps a pinned copy of the top department's name above the list and slides it up as the next
     * department row arrives, so the header appears to be pushed off screen.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0) {
            topGroupView.setVisibility(View.GONE);
        }
        // Flat position of the row under the top-left pixel; -1 when no row is there, in which
        // case only the margin update below runs.
        int firstVisiblePos = view.pointToPosition(0, 0);
        if (firstVisiblePos != -1) {
            long packedPos = expandableList
                    .getExpandableListPosition(firstVisiblePos);
            int childPosition = ExpandableListView
                    .getPackedPositionChild(packedPos);
            int groupPosition = ExpandableListView
                    .getPackedPositionGroup(packedPos);

            // Child -1 means a department row is at the top, so its height becomes the header
            // height used for the push-up offset.
            if (childPosition == -1) {
                View firstVisibleView = expandableList
                        .getChildAt(firstVisiblePos
                                - expandableList.getFirstVisiblePosition());
                headerHeight = firstVisibleView.getHeight();
            }
            if (headerHeight == 0) {
                return;
            }
            // The pinned header is shown only when the top row's department is expanded; a
            // collapsed department has no members scrolling under it.
            if (groupCount > 0) {
                topGroupPosition = groupPosition;
                topGroupNameView.setText(((ContactBundle) groups
                        .get(topGroupPosition)).getContact().getGName());
                if (topGroupPosition == groupPosition
                        && expandableList.isGroupExpanded(groupPosition)) {
                    topGroupView.setVisibility(View.VISIBLE);
                } else {
                    topGroupView.setVisibility(View.GONE);
                }
            }

            if (groupCount == 0) {
                topGroupView.setVisibility(View.GONE);
            }

        }
        // Example: with headerHeight 60 and the next department row's top at 40 pixels, topMargin
        // is -(60 - 40) = -20, moving the header up 20 pixels; with no other department within the
        // header area the offset is 60 and the margin is 0.
        if (topGroupPosition != -1) {
            int pos = computeTopOffset();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topGroupView
                    .getLayoutParams();
            layoutParams.topMargin = -(headerHeight - pos);
            topGroupView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Looks at the row just below the pinned header's height; if it belongs to a different
     * department, returns that row's top so the header can be pushed up by the overlap, otherwise
     * returns headerHeight for no shift.
     */
    private int computeTopOffset() {
        int result = headerHeight;
        int nextFirstVisiblePos = expandableList.pointToPosition(0,
                headerHeight);
        if (nextFirstVisiblePos != -1) {
            long nextPackedPos = expandableList
                    .getExpandableListPosition(nextFirstVisiblePos);
            int nextGroupPosition = ExpandableListView
                    .getPackedPositionGroup(nextPackedPos);
            if (nextGroupPosition != topGroupPosition) {
                View nextFirstVisibleView = expandableList
                        .getChildAt(nextFirstVisiblePos
                                - expandableList.getFirstVisiblePosition());
                result = nextFirstVisibleView.getTop();
            }
        }
        return result;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 刷新搜索结果
     */
    private void refreshSearchResults(String keyword) {
        searchResults = new ArrayList<ChatHistory>();

        if (keyword != null && !"".equals(keyword)) {
            List accounts = employeeDb.searchContacts(keyword);
            if (accounts != null && !accounts.isEmpty()) {
                Iterator accIt = accounts.iterator();
                while (accIt.hasNext()) {
                    // Each hit is copied into a ChatHistory with count 1 and flag 1, the form
                    // OrganizationSearchAdapter displays.
                    Account acc = (Account) accIt.next();
                    ChatHistory chatHistory = new ChatHistory();
                    chatHistory.setId(acc.getUsername());
                    chatHistory.setName(acc.getPassword());
                    chatHistory.setCount(1);
                    chatHistory.setLevel(acc.getLoginType());
                    chatHistory.setFlag((byte) 1);
                    chatHistory.setContent(acc.getToken());
                    chatHistory.setExtra(acc.getNick());
                    searchResults.add(chatHistory);
                }
            }
        }
        // Turns the dialog background white once results are shown, replacing the colour set when
        // the dialog opened.
        searchRoot
                .setBackgroundColor(mainPage.getResources().getColor(
                        R.color.white));
        if (searchResults == null || searchResults.isEmpty()) {
            resultHint.setVisibility(View.VISIBLE);
        } else {
            resultHint.setVisibility(View.GONE);
        }
        searchAdapter.setItems(searchResults);
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_linkman:
                Intent intent = new Intent(mainPage, SearchEmployeeActivity.class);
                startActivity(intent);
                addPopup.dismiss();

                break;
            case R.id.add_group:
                Intent intent1 = new Intent(mainPage, GroupManageActivity.class);
                startActivity(intent1);
                addPopup.dismiss();
                break;
            // The dialog's views are looked up after show(), when its content exists; each opening
            // reattaches the listeners and starts with a fresh empty adapter.
            case R.id.ll_search:
                searchEntry.setVisibility(View.GONE);
                searchDialog.show();

                searchRoot = (RelativeLayout) searchDialog
                        .findViewById(R.id.rl_dialog);
                searchEditText = (EditText) searchDialog
                        .findViewById(R.id.etxt_search);
                searchListView = (ListView) searchDialog
                        .findViewById(R.id.lv_search_items);
                cancelButton = (Button) searchDialog
                        .findViewById(R.id.btn_cancel);
                resultHint = (TextView) searchDialog.findViewById(R.id.tv_result);
                resultHint.setVisibility(View.GONE);
                cancelButton.setOnClickListener(this);
                searchEditText.setFocusable(true);
                searchEditText
                        .setOnFocusChangeListener(new LinkmanFocusListener(this));
                searchEditText.addTextChangedListener(textWatcher);
                searchEditText.setOnTouchListener(touchListener);
                searchRoot.setBackgroundColor(mainPage.getResources().getColor(
                        R.color.bg_gl));

                // Starts each search session empty so results from a previous opening are not
                // shown.
                searchResults = new ArrayList<ChatHistory>();
                searchAdapter = new OrganizationSearchAdapter(searchResults);
                searchListView.setAdapter(searchAdapter);

                searchListView
                        .setOnItemClickListener(new LinkmanItemClickListener(this));
                break;
            // Clearing the text fires the watcher, which refreshes the results with an empty
            // keyword before the next opening.
            case R.id.btn_cancel:
                searchDialog.dismiss();
                searchEditText.setText("");
                searchEntry.setVisibility(View.VISIBLE);
                break;
            // Removes the member at the long-pressed positions, first from the message database,
            // then from memory.
            case R.id.deleteLinkman:
                popupWindow.dismiss();
                ContactBundle gr = (ContactBundle) groups
                        .get(selectedGroupPos);
                Conversation message = (Conversation) gr.getMembers().get(selectedChildPos);

                long count = linkmanDb.deleteContactEmployee(message.getEmployeeId());
                // The member leaves the in-memory list only when deleteContactEmployee returns a
                // positive count. The contact tree from linkmanDb is then posted as 0x0214.
                if (count > 0) {
                    Toast.makeText(mainPage, "删除成功", Toast.LENGTH_LONG).show();
                    gr.getMembers().remove(message);
                    linkmanAdapter.notifyDataSetChanged();
                    Protocol0x0214 msg14 = linkmanDb
                            .getContactTree();
                    EventBus.getInstance().post(msg14);
                } else {
                    Toast.makeText(mainPage, "删除失败", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    /**
     * 加载联系人列表
     */
    private void loadLinkmanList() {
        // No scheduler is set here, so in RxJava the build and the list callback both start
        // synchronously on the calling thread inside subscribe.
        Observable.create(new LinkmanBuildDataCallback(this)).subscribe(new LinkmanListCallback(this));
    }

    /**
     * 0x0205 文件下载返回
     */
    void handleFileDownload(Protocol0x0205 event) {
        // The stored head-picture record is deleted before anything else, so even a reply that is
        // not kind 1 or arrives without a mounted SD card leaves no record for this id.
        String fileId = event.getId().toString();
        employeeDb.deleteHeadPicture(fileId);
        // Only kind 1 carries picture bytes to save.
        if (event.getKind() == 1) {
            byte[] payload = event.getPayload();
            if (DeviceUtil.isSdCardMounted()) {
                String path = StoragePaths.picPath;
                File picDir = new File(path);
                if (!picDir.exists()) {
                    picDir.mkdirs();
                }
                // One file per employee id; an existing file is deleted first so the new download
                // replaces it completely.
                String picPath = picDir.getAbsolutePath() + "/" + fileId;
                File pic = new File(picPath);
                if (pic.exists()) {
                    pic.delete();
                }
                OutputStream os = null;
                try {
                    pic.createNewFile();
                    os = new FileOutputStream(pic);
                    os.write(payload);
                    // The database record gets the new path, the current time and the reply's
                    // sequence as version; the version is what handleEmployeeInfo later compares
                    // with the server's minor version.
                    Conversation em = employeeDb
                            .getEmployeeById(fileId);
                    if (em != null) {
                        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                        Quote quote = em.getHeadico();
                        quote.setEmployeeId(fileId);
                        quote.setPicSavePath(picPath);
                        quote.setLastupdate(timestamp);
                        quote.setVer(event.getSequence());
                        employeeDb.insertHeadPicture(quote);
                    }
                    // The in-memory member is updated separately because the list holds its own
                    // Conversation objects; a missing head-picture Quote is created so the path
                    // can be set.
                    Conversation m = findEmployeeById(fileId);
                    if (m != null) {
                        Quote quote = m.getHeadico();
                        if (quote == null) {
                            quote = new Quote();
                            quote.setEmployeeId(fileId);
                            m.setHeadico(quote);
                        }
                        quote.setPicSavePath(picPath);
                        // 员工信息变化，刷新列表
                        handler.sendEmptyMessage(-36866);
                    }
                } catch (IOException e) {
                    // A failed write is only logged; the list is not redrawn.
                    Log.w(TAG, "", e);
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            Log.w(TAG, "", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * 0x020F 用户状态订阅通知
     */
    void handleStatusUpdate(Protocol0x020F event) {
        // Looks the member up by the id's string form, the same comparison findEmployeeById uses.
        Conversation em = findEmployeeById(event.getId().toString());
        // The status kind is kept where the row reads it (setOnlineStatus); only members already loaded
        // are updated and redrawn.
        if (em != null) {
            em.setOnlineStatus(event.getKind());
            handler.sendEmptyMessage(-36866);
        }
    }

    /**
     * 0x0209 部门层级目录结构返回<br>
     */
    void handleGroupList(Protocol0x0209 msg) {
        // Builds a whole new department list apart from the shared groups and hands it to the
        // handler, so the live list is swapped in one step under LOCK; an empty or null reply
        // still sends an empty list, which clears the displayed contacts.
        List result = new ArrayList();
        // Shadows the groups field; this is the reply's department nodes, not the displayed list.
        List groups = msg.getGroups();
        if (groups != null && !groups.isEmpty()) {
            Iterator nodeIt = groups.iterator();
            while (nodeIt.hasNext()) {
                Protocol0x0209.GroupNode node = (Protocol0x0209.GroupNode) nodeIt
                        .next();
                ContactBundle gr = new ContactBundle();
                // Each department is wrapped as a ContactBundle whose contact carries only the
                // department name, which onScroll reads for the pinned header.
                LoginInfo department = new LoginInfo();
                department.setGName(node.getName());
                gr.setContact(department);

                List employees = node.getMembers();
                List<Conversation> emps = new ArrayList<Conversation>();
                Iterator empIt = employees.iterator();
                while (empIt.hasNext()) {
                    Protocol0x0209.GroupEmployeeNode empNde = (Protocol0x0209.GroupEmployeeNode) empIt
                            .next();
                    String employeeId = empNde.getId().toString();
                    // A stored employee record is preferred; a new one is built from the node only
                    // when the database has none, with an empty head-picture Quote so later
                    // picture updates have an object to fill.
                    Conversation employee = employeeDb
                            .getEmployeeById(employeeId);
                    if (employee == null) {
                        employee = new Conversation();
                        employee.setEmployeeId(empNde.getId());
                        employee.setEmployeeName(empNde.getName());
                        employee.setGender((int) empNde.getStatus());
                        Quote quote = new Quote();
                        quote.setEmployeeId(employeeId);
                        employee.setHeadico(quote);
                    }
                    // Online status is always taken from the reply, even for stored employees.
                    employee.setOnlineStatus(empNde.getLevel());
                    emps.add(employee);
                }
                gr.setMembers(emps);
                result.add(gr);
            }
        }
        Message m = new Message();
        // 部门树更新
        m.what = -36865;
        m.obj = result;
        handler.sendMessage(m);

    }

    /**
     * Read from the default display; used to fill screenHeight.
     */
    private int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        mainPage.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 0x0211 已订阅员工信息返回
     */
    void handleEmployeeInfo(Protocol0x0211 event) {
        // Compares the server's versions with stored ones: a differing major version requests the
        // employee's details (0x0201), a differing minor version requests the head picture
        // (0x0203). An unknown employee keeps both at 0, so any non-zero version triggers the
        // request. Example: stored version 3 and reply major 4 posts 0x0201.
        UUID employeeId = event.getId();
        int majorVersion = 0, minorVersion = 0;
        String hpPath = "";
        Conversation em = employeeDb.getEmployeeById(employeeId
                .toString());
        if (em != null) {
            majorVersion = em.getVer();
            Quote quote = employeeDb.getHeadPicture(employeeId
                    .toString());
            if (quote != null) {
                minorVersion = quote.getVer();
                hpPath = quote.getPicSavePath();
            }
        }
        if (event.getMajor() != majorVersion) {
            Protocol0x0201 msg1 = new Protocol0x0201();
            msg1.setUuid(employeeId);
            EventBus.getInstance().post(msg1);
        }
        // The picture is requested only when external storage is mounted, since handleFileDownload
        // writes it there.
        if (Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())
                && event.getMinor() != minorVersion) {
            Protocol0x0203 msg3 = new Protocol0x0203();
            msg3.setUuid(employeeId);
            EventBus.getInstance().post(msg3);
        } else {
            // hpPath is non-empty only when em was found and had a stored picture, so em is set on
            // this branch.
            if (!"".equals(hpPath)) {
                em.getHeadico().setPicSavePath(hpPath);
            }
        }
        // The displayed member gets the reply's status and the stored path; with no stored picture
        // the path becomes empty.
        Conversation m = findEmployeeById(employeeId
                .toString());
        if (m != null) {
            Quote quote = m.getHeadico();
            if (quote == null) {
                quote = new Quote();
                quote.setEmployeeId(employeeId.toString());
                m.setHeadico(quote);
            }
            m.setOnlineStatus(event.getFlagA());
            quote.setPicSavePath(hpPath);
            handler.sendEmptyMessage(-36866);
        }
    }

    /**
     * Refreshes search results on every change and shows the clear icon only while the box has
     * text.
     */
    private class SearchTextWatcher implements TextWatcher {

        /**
         * True while no icon is drawn, matching the empty box at start; the check avoids resetting
         * the drawables on every keystroke.
         */
        private boolean clearIconShown = true;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            refreshSearchResults(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                if (!clearIconShown) {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, null, null);
                    clearIconShown = true;
                }
            } else {
                if (clearIconShown) {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, clearIcon, null);
                    clearIconShown = false;
                }
            }
        }
    }

    /**
     * Treats a tap ending near the right edge of a non-empty search box as a press on the clear
     * icon.
     */
    private class SearchTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // 点击右侧清空图标区域时清空输入
                    if ((int) event.getX() > v.getWidth() - 38) {
                        if (!TextUtils.isEmpty(searchEditText.getText())) {
                            searchEditText.setText("");
                            int inputType = searchEditText.getInputType();
                            // The touch is passed to the EditText with input type 0 and the type
                            // restored afterwards, so the field handles the touch without the soft
                            // keyboard appearing for it; returning true consumes the event.
                            searchEditText.setInputType(0);
                            searchEditText.onTouchEvent(event);
                            searchEditText.setInputType(inputType);
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

    }

    /**
     * Static with a weak reference, so a queued message does not keep a destroyed fragment in
     * memory.
     */
    static class LinkmanHandler extends Handler {

        WeakReference fragmentRef;

        LinkmanHandler(LinkmanFragment mine) {
            fragmentRef = new WeakReference(mine);
        }


        @Override
        public void handleMessage(Message msg) {
            LinkmanFragment parent = (LinkmanFragment) fragmentRef.get();
            switch (msg.what) {
                // Replaces the displayed departments with the list built by handleGroupList,
                // refilling the existing list object so the adapter's reference stays the same; a
                // null list leaves the display unchanged.
                case -36865:
                    synchronized (LOCK) {
                        List result = (List) msg.obj;
                        if (result != null) {
                            if (parent.groups == null) {
                                parent.groups = new ArrayList();
                            } else {
                                parent.groups.clear();
                            }
                            parent.groups.addAll(result);
                            parent.linkmanAdapter.setGroups(parent.groups);
                            parent.linkmanAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                // Only redraws; the data was already changed on the members themselves.
                case -36866:
                    synchronized (LOCK) {
                        parent.linkmanAdapter.notifyDataSetChanged();
                        break;
                    }
                default:
                    break;
            }
        }

    }

    @Override
    public void onDestroy() {
        // Drops queued list updates so none run after the fragment is gone, then ends the event
        // subscription so no more responses reach this instance.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        busSubscription.unsubscribe();
        ActivityUtil.hideSoftInput(mainPage);
        super.onDestroy();
    }
}
