/*
 * Lets the user pick a recent chat, or an employee found by a server search, as the target of a
 * forwarded message, and sends it over the bound IMBaseService. onCreate merges recent one-to-one
 * contacts and recent groups from MessageDatabase into one list shown through
 * MessageCenterAdapter. The search dialog pages through results: it sends Protocol0x0911 and
 * receives Protocol0x0912 in handleSearchResult, with pageNo carrying the page number between the
 * two. Forwarding builds a Protocol0x0815 for targetId or a Protocol0x0847 for a given peer, and
 * in mode 3 one Protocol0x0601 per image tag in the text follows each send. The service is bound
 * in onStart and unbound in onStop.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elink.mobile.im.activity.util.TimeFormatter;
import elink.mobile.im.activity.view.LoadListView;
import elink.mobile.im.adapter.MessageCenterAdapter;
import elink.mobile.im.adapter.OrganizationSearchAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.Contact;
import elink.mobile.im.contact.GroupInfo;
import elink.mobile.im.contact.Note;
import elink.mobile.im.contact.PushMessage;
import elink.mobile.im.contact.Quote;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.dialog.SearchDialog;
import elink.mobile.im.dialog.TranspondDialog;
import elink.mobile.im.entity.ChatHistory;
import elink.mobile.im.entity.NoticeInfo;
import elink.mobile.im.protocol.request.Protocol0x0601;
import elink.mobile.im.protocol.request.Protocol0x0815;
import elink.mobile.im.protocol.request.Protocol0x0847;
import elink.mobile.im.protocol.request.Protocol0x0911;
import elink.mobile.im.protocol.response.Protocol0x0912;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.ActivityUtil;
import elink.mobile.im.util.ImageUtil;
import elink.mobile.im.util.MessageUtil;
import elink.mobile.im.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TranspondActivity extends Activity
{
    
    /**
     * 联系人数据面对接口
     */
    private ContactDatabase contactDao;
    long lastQueryTime = 0;
    List recentList = null;
    ArrayList chatItems = new ArrayList();
    private MessageCenterAdapter chatAdapter = null;
    List employees;
    
    /*
     * 消息数据面对接口
     */
    MessageDatabase messageDao;
    
    String searchKeyword;
    OrganizationSearchAdapter employeeAdapter;
    
    /**
     * 用户当前的userid
     */
    String currentUserId;
    
    int pageSize;
    
    /**
     * Used by every send path. forwardMessage and sendForward skip sending while it is null, but
     * sendSearch calls it without a check, so searching requires the service to be connected
     * first.
     */
    public IMBaseService imService;
    
    /**
     * 搜索对话框
     */
    SearchDialog searchDialog;
    
    TranspondDialog pickerDialog;
    
    RelativeLayout rootLayout;
    
    LoadListView loadListView;
    
    TextView loadMoreText;
    
    ProgressBar loadProgress;
    
    TextView statusText;
    
    /**
     * 展示联系人的ListView
     */
    ListView resultList;
    
    Button backButton;
    
    String type;
    
    int pageCount;
    
    /**
     * Session id of the chosen chat as a UUID string. buildMessageRequest parses it with
     * UUID.fromString and returns null while it is unset.
     */
    String targetId;
    
    String msgId;
    
    String extraText;
    
    String msgType;
    
    EditText searchEdit;
    
    TextView okButton;
    
    TextView cancelButton;
    
    @Override
    protected void onStart()
    {
        // Binding with BIND_AUTO_CREATE starts IMBaseService if needed. The connection object
        // passed here is the same one onStop unbinds.
        bindService(new Intent(this, IMBaseService.class), serviceConnection, BIND_AUTO_CREATE);
        super.onStart();
    }
    
    private class ClearTextTouchListener implements View.OnTouchListener
    {
        
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            boolean handled = false;
            // Only ACTION_UP is inspected. Every other action returns false, so the EditText's own
            // touch handling still runs.
            switch (event.getAction())
            {
            
                case MotionEvent.ACTION_UP:
                    // a tap on the clear icon at the right edge empties the search box
                    int right = v.getWidth() - 38;
                    if ((int)event.getX() > right && !TextUtils.isEmpty(searchEdit.getText()))
                    {
                        searchEdit.setText("");
                        int adjustedType = searchEdit.getInputType();
                        int Currenttype = adjustedType;
                        // The event is forwarded while the input type is TYPE_NULL, so the
                        // EditText can take focus and move its cursor without raising the soft
                        // keyboard. The original input type is restored right after.
                        searchEdit.setInputType(InputType.TYPE_NULL);
                        searchEdit.onTouchEvent(event);
                        searchEdit.setInputType(Currenttype);
                        handled = true;
                    }
                    break;
            }
            
            return handled;
        }
        
    }
    
    View.OnTouchListener clearTouchListener = new ClearTextTouchListener();
    
    /**
     * 搜索者的页数
     */
    short pageNo = 0;
    
    private ServiceConnection serviceConnection = new TranspondServiceConnection(this);
    
    /**
     * 消息处理器
     */
    Handler handler = new TranspondHandler(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transpond_activity);
        // getExtras() must be non-null, so the starting intent has to carry extras such as type
        // and msgID, or this line throws.
        type = getIntent().getExtras().getString("type");
        msgId = getIntent().getExtras().getString("msgID");
        
        searchDialog = new SearchDialog(this, R.layout.organization_search_dialog2);
        
        // initViews must run before the list is filled below, because it looks up resultList. The
        // DAOs opened on the next lines, keyed by the stored user name, replace the ones initViews
        // opened under currentUserId.
        initViews();
        
        String uid = PreferenceUtils.getUserName(BaseApplication.getInstance());
        contactDao = ContactDatabase.getInstance(BaseApplication.getInstance(), uid);
        messageDao = MessageDatabase.getInstance(BaseApplication.getInstance(), uid);
        
        // Both queries are capped at 1000 rows. Contacts are added to chatItems first, so groups
        // always appear after all contacts.
        recentList = messageDao.getRecentContacts(1000);
        List groupList = messageDao.getRecentTogethers(1000);
        
        if (recentList != null && recentList.size() > 0)
        {
            for (int i = 0; i < recentList.size(); i++)
            {
                PushMessage msg = (PushMessage)recentList.get(i);
                NoticeInfo chat = new NoticeInfo();
                // Chat type 0 marks a one-to-one contact whose target is the employee id. Groups
                // below use type 1 with the together id.
                chat.setChatType(0);
                chat.setTargetId(msg.getEmployeeId());
                chat.setName(msg.getEmployeeName());
                chat.setLastMessage(msg.getTxtMsg());
                chat.setUnreadCount(msg.getUnreadCount());
                if (msg.getLastTime() != null && !"".equals(msg.getLastTime()))
                {
                    
                    chat.setTime(TimeFormatter.format(msg.getLastTime().getTime()));
                }
                else
                {
                    // Entries with no last time still get a time string, formatted from 0.
                    chat.setTime(TimeFormatter.format(0));
                }
                
                Quote quote = contactDao.getHeadPicture(msg.getEmployeeId());
                // An avatar is set only when a head-picture record exists. A non-empty saved path
                // becomes the avatar URL; otherwise a drawable is used. Contacts with no record
                // get neither.
                if (quote != null)
                {
                    String avatarLink = quote.getPicSavePath();
                    if (avatarLink != null && !"".equals(avatarLink))
                    {
                        chat.setAvatarUrl(avatarLink);
                    }
                    else
                    {
                        if (chat.getGender() == 0)
                        {
                            chat.setAvatarResource(R.drawable.girl48);
                        }
                        else
                        {
                            chat.setAvatarResource(R.drawable.girl48);
                        }
                    }
                }
                chatItems.add(chat);
            }
        }
        
        if (groupList != null && groupList.size() > 0)
        {
            for (int i = 0; i < groupList.size(); i++)
            {
                Note group = (Note)groupList.get(i);
                NoticeInfo chat = new NoticeInfo();
                chat.setChatType(1);
                chat.setTargetId(group.getTogetherID());
                chat.setName(group.getGName());
                chat.setLastMessage(group.getTxtMsg());
                if (group.getLastTime() != null && !"".equals(group.getLastTime()))
                {
                    chat.setTime(TimeFormatter.format(group.getLastTime().getTime()));
                }
                else
                {
                    chat.setTime(TimeFormatter.format(0));
                }
                chat.setAvatarResource(R.drawable.im_group);
                chatItems.add(chat);
            }
        }
        // The adapter is given chatItems itself, so both loops must finish before this point.
        chatAdapter = new MessageCenterAdapter(this, chatItems);
        resultList.setAdapter(chatAdapter);
    }
    
    @Override
    public void onStop()
    {
        
        searchDialog.dismiss();
        
        // Undo the bind made in onStart, whether or not the service has connected yet.
        if (serviceConnection != null)
        {
            unbindService(serviceConnection);
        }
        super.onStop();
    }
    
    private void initViews()
    {
        
        Button backButton = (Button)findViewById(R.id.leftBtn);
        TextView titleName = (TextView)findViewById(R.id.title);
        resultList = (ListView)findViewById(R.id.transpond_meslist);
        pickerDialog = new TranspondDialog(TranspondActivity.this, R.layout.transpond_dialog);
        WindowManager.LayoutParams params = pickerDialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog width is two thirds of ImageUtil.defaultMaxSize (900 gives 600), or a fixed
        // 500 while that size is still 0.
        params.width =
            ImageUtil.defaultMaxSize == 0 ? 500 : ImageUtil.defaultMaxSize * 2 / 3;
        pickerDialog.getWindow().setAttributes(params);
        
        okButton = (TextView)pickerDialog.getContentView().findViewById(R.id.tranpon_dia_image_tv_ok);
        okButton.setOnClickListener(new TranspondConfirmClickListener(this));
        
        cancelButton = (TextView)pickerDialog.getContentView().findViewById(R.id.tranpon_dia_image_tv_cancel);
        
        cancelButton.setOnClickListener(new TranspondDismissClickListener(this));
        
        LinearLayout transpond_ll_search = (LinearLayout)findViewById(R.id.transpond_ll_search);
        
        searchDialog.setOnKeyListener(new TranspondBackKeyListener(this, transpond_ll_search));
        
        transpond_ll_search.setOnClickListener(new TranspondSearchClickListener(this, transpond_ll_search));
        
        resultList.setOnItemClickListener(new TranspondItemClickListener(this));
        currentUserId = PreferenceUtils.getCurrentUid(getApplicationContext());
        
        messageDao = MessageDatabase.getInstance(BaseApplication.getInstance(), currentUserId);
        contactDao = ContactDatabase.getInstance(getApplicationContext(), currentUserId);
        titleName.setText("转发");
        
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new TranspondFinishListener(this));
    }
    
    /**
     * Sends text to the chat in targetId. The exact filter-marker literal is stripped from the
     * text, buildMessageRequest wraps it, and it goes out with a fresh random UUID. In mode 3, for
     * every image tag in the text, one Protocol0x0601 also goes to each member of the group whose
     * id equals the session id, so 2 images in a 3-member group give 6 requests. Member ids must
     * be UUID strings, or UUID.fromString throws IllegalArgumentException.
     */
    final void forwardMessage(String searchKeyword, int mode)
    {
        
        searchKeyword = searchKeyword.replace("filter(TPlugFilterWord){}filter(TDialogueaudit){0}", "");
        String uuID = UUID.randomUUID().toString();
        Protocol0x0815 protocol0x0815 = buildMessageRequest(searchKeyword);
        if (imService != null)
        {
            imService.sendMessage0815(uuID, protocol0x0815, mode);
            if (mode == 3)
            {
                String to = protocol0x0815.getSessionId().toString();
                List<GroupInfo> groupList = messageDao.getGroupMembers(to);
                List<String> all = MessageUtil.extractImageTags(searchKeyword);
                if (groupList != null && !groupList.isEmpty())
                {
                    for (String key0x0601 : all)
                    {
                        for (GroupInfo group : groupList)
                        {
                            String username = group.getEmployeeId();
                            UUID toPeerId = UUID.fromString(username);
                            Protocol0x0601 protocol0x06012 = new Protocol0x0601();
                            protocol0x06012.setDeviceId(toPeerId);
                            protocol0x06012.setCount((short)514);
                            protocol0x06012.setChannel((byte)0);
                            // A null tag yields an empty payload instead of a failure.
                            byte[] payload = "".getBytes();
                            if (key0x0601 != null)
                            {
                                payload = key0x0601.getBytes();
                            }
                           
                            protocol0x06012.setPayload(payload);
                            imService.sendProtocol(protocol0x06012);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns null when targetId is unset. Otherwise the remark carries the message text and the
     * content carries the font name, whose encoded byte length goes into the status field (12 with
     * Android's default UTF-8 charset).
     */
    private Protocol0x0815 buildMessageRequest(String remark)
    {
        Protocol0x0815 protocol0x0815 = null;
        if (targetId != null)
        {
            protocol0x0815 = new Protocol0x0815();
            UUID to = UUID.fromString(targetId);
            protocol0x0815.setSessionId(to);
            protocol0x0815.setKind((byte)0);
            protocol0x0815.setSize(0);
            protocol0x0815.setFlag((byte)10);
            protocol0x0815.setStatus((byte)"微软雅黑".getBytes().length);
            protocol0x0815.setContent("微软雅黑");
            protocol0x0815.setRemark(remark);
            
        }
        return protocol0x0815;
    }
    
    /**
     * Asks the server for the next page of accounts matching the keyword, 10 per page. With pageNo
     * 0 it requests page 1 and shows the waiting text in place of the load-more footer. Later
     * calls request pageNo + 1 and show progress in the footer instead. A null or empty keyword
     * sends nothing.
     */
    void sendSearch(String searchKeyword)
    {
        if (searchKeyword == null || "".equals(searchKeyword))
        {
            return;
        }
        Protocol0x0911 protocol0x0911 = new Protocol0x0911();
        protocol0x0911.setAccount(searchKeyword);
        protocol0x0911.setMajor((short)(pageNo + 1));
        protocol0x0911.setMinor((short)10);
        imService.sendProtocol(protocol0x0911);
        if (pageNo == 0)
        {
            searchDialog.findViewById(R.id.load_layout).setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("请稍候，正在服务器检索...");
            employeeAdapter.setItems(employees);
            employeeAdapter.notifyDataSetChanged();
        }
        else
        {
            loadProgress.setVisibility(View.VISIBLE);
            loadMoreText.setText("正在加载，请稍后。。。");
        }
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        
    }
    
    /**
     * Merges one page of server results into employees and refreshes the dialog. pageNo takes the
     * page number the response reports, and page 1 clears earlier results first, so a new search
     * does not add to the previous one. Each employee becomes a ChatHistory whose content is the
     * name of the first department in its map, or empty when the map is null or empty.
     */
    void handleSearchResult(Protocol0x0912 protocol0x0912)
    {
        pageNo = protocol0x0912.getTotal();
        if (pageNo == 1)
        {
            employees.clear();
        }
        List ownList = protocol0x0912.getEmployees();
        Iterator it = ownList.iterator();
        Protocol0x0912.Employee0x0912 emp = null;
        while (it.hasNext())
        {
            emp = (Protocol0x0912.Employee0x0912)it.next();
            
            ChatHistory item = new ChatHistory();
            item.setId(emp.getUserId().toString());
            item.setName(emp.getFullName());
            item.setCount(1);
            item.setStatus(emp.getGender());
            item.setCategory((byte)1);
            Quote quote = contactDao.getHeadPicture(emp.getUserId().toString());
            if (quote != null)
            {
                item.setAvatarUrl(quote.getPicSavePath());
            }
            String orgId = "";
            Map orgMap = emp.getDepartments();
            // If a department map exists but its first department is not in the local database,
            // content is left unset rather than set to empty.
            if (orgMap != null && !orgMap.isEmpty())
            {
                Iterator orgIt = orgMap.keySet().iterator();
                if (orgIt.hasNext())
                {
                    UUID orgUUID = (UUID)orgIt.next();
                    Contact c = contactDao.getDepartment(orgUUID.toString());
                    if (c != null)
                    {
                        item.setContent(c.getDepartName());
                    }
                }
                
            }
            else
            {
                item.setContent(orgId);
            }
            employees.add(item);
        }
        boolean hasLoadMore = false;
        // A full page of 10 may have more behind it: 10 results offer loading more, while 7 report
        // that there is no more.
        if (!ownList.isEmpty() && ownList.size() >= 10)
        {
            hasLoadMore = true;
        }
        
        if (employees != null && !employees.isEmpty())
        {
            statusText.setVisibility(View.GONE);
            loadProgress.setVisibility(View.GONE);
            if (hasLoadMore)
            {
                loadMoreText.setText("点击加载更多");
            }
            else
            {
                loadMoreText.setText("没有更多了");
            }
            searchDialog.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
        }
        else
        {
            statusText.setText("对不起，无搜索结果");
            statusText.setVisibility(View.VISIBLE);
            searchDialog.findViewById(R.id.load_layout).setVisibility(View.GONE);
        }
        employeeAdapter.setItems(employees);
        employeeAdapter.notifyDataSetChanged();
    }
    
    /**
     * Forwards text to a single peer with Protocol0x0847. peerId must be a UUID string, or
     * UUID.fromString throws. A null text sends nothing. In mode 3, one Protocol0x0601 per image
     * tag in the text follows to the same peer, so 3 tags give 3 requests after the forward
     * itself.
     */
    void sendForward(String searchKeyword, String peerId, int mode)
    {
        UUID uuID = UUID.randomUUID();
        UUID peerIdUUID = UUID.fromString(peerId);
        Protocol0x0847 protocol0x0847 = buildForwardRequest(uuID, searchKeyword, peerIdUUID);
        if (imService != null)
        {
            if (null != searchKeyword)
            {
                imService.sendProtocol0847(protocol0x0847, mode);
                if (mode == 3)
                {
                    List<String> all = MessageUtil.extractImageTags(searchKeyword);
                    for (String key0x0601 : all)
                    {
                        Protocol0x0601 protocol0x06012 = new Protocol0x0601();
                        protocol0x06012.setDeviceId(peerIdUUID);
                        protocol0x06012.setCount((short)514);
                        protocol0x06012.setChannel((byte)0);
                        byte[] payload = "".getBytes();
                        if (key0x0601 != null)
                        {
                            payload = key0x0601.getBytes();
                        }
                        protocol0x06012.setPayload(payload);
                        imService.sendProtocol(protocol0x06012);
                    }
                }
            }
        }
    }
    
    /**
     * The fresh random id becomes the request's peer id, while the recipient goes into the user
     * id. The extras map holds a single byte entry, 0 to 0.
     */
    private Protocol0x0847 buildForwardRequest(UUID uuID, String remark, UUID touid)
    {
        Protocol0x0847 protocol0x0847 = new Protocol0x0847();
        protocol0x0847.setPeerId(uuID);
        protocol0x0847.setBody(remark);
        protocol0x0847.setSequence(0);
        
        protocol0x0847.setTitle("微软雅黑");
        // encode writes the byte count of the font name itself.
        protocol0x0847.setState((byte)10);
        protocol0x0847.setType((byte)0);
        protocol0x0847.setFlags((byte)0);
        protocol0x0847.setMode((byte)0);
        protocol0x0847.setUserId(touid);
        protocol0x0847.setMode((byte)1);
        Map exts = new HashMap();
        exts.put((byte)0, (byte)0);
        protocol0x0847.setExtras(exts);
        return protocol0x0847;
    }
    
    @Override
    protected void onDestroy()
    {
        
        // Removes this activity through ActivityUtil before the platform teardown.
        ActivityUtil.removeActivity(this);
        super.onDestroy();
    }
}
