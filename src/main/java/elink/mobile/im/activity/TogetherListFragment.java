/*
 * Shows the groups of one type and keeps that list in step with the server through IMBaseService.
 * The type is 1 by default, or the togetherType byte from the arguments bundle. requestGroupList
 * sends the 0x0801 request. handleGroupList takes a 0x0802 reply: it compares each group's two
 * version numbers with the cached LoginInfo, requests details for stale groups and deletes cached
 * groups the reply no longer lists. handleGroupUpdate takes a 0x0804 and adds, refreshes or
 * removes one entry. Both rebuild togetherList and push it to TogetherListAdapter under lock. Only
 * type 1 gets an add button with a create dialog.
 */
package elink.mobile.im.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elink.mobile.im.activity.view.ThemedDialog;
import elink.mobile.im.adapter.OrganizationSearchAdapter;
import elink.mobile.im.adapter.TogetherListAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseFragment;
import elink.mobile.im.contact.Account;
import elink.mobile.im.contact.LoginInfo;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.dialog.SearchDialog;
import elink.mobile.im.entity.ChatHistory;
import elink.mobile.im.protocol.request.Protocol0x0801;
import elink.mobile.im.protocol.request.Protocol0x0803;
import elink.mobile.im.protocol.request.Protocol0x0805;
import elink.mobile.im.protocol.response.Protocol0x0802;
import elink.mobile.im.protocol.response.Protocol0x0804;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.ActivityUtil;
import elink.mobile.im.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ValidFragment is flagged for the two-argument constructor; when the system recreates the
 * fragment it uses the no-argument one, which leaves arguments null and the type at 1.
 */
@SuppressLint("ValidFragment")
public class TogetherListFragment extends BaseFragment {
    
    private Button leftButton;
    private Button addButton ;
	List searchResults;
	OrganizationSearchAdapter searchAdapter ;
	private Drawable clearIcon;
	TextView emptyView ;
	
	private View rootView ;
	private ListView listView ;
	protected ui.widget.dialog.LoadingDialog progressDialog ;
	AlertDialog createDialog ;
	SearchDialog searchDialog = null;
	LinearLayout searchLayout;
	EditText groupNameEdit,groupDescEdit ;
	private View dialogView;
	ListView searchListView;
	Button searchCancelButton;
	IMBaseService imService ;
	 //群组类型，1:工作组
    private byte togetherType = 1 ; 
	
    /**
     * 搜索输入框
     */
	EditText searchEdit;
	  RelativeLayout searchContainer;
	
	private Bundle arguments;
	
	private MessageDatabase database = null;
	
	/**
	 * Guards only the adapter's setList/notify pair in both handlers; togetherList itself is
	 * changed outside the lock.
	 */
	private Object lock = new Object() ;
	
	public TogetherListFragment(){
		
	}
	
	/**
	 * Only the bundle is kept; it is read in onCreateView.
	 */
	public TogetherListFragment(Context context,Bundle arguments){
		this.arguments = arguments ;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if(arguments !=null){
    		// getByte returns 0 for a missing key, which selects the non-type-1 title and skips
    		// the add button and dialogs.
    		this.togetherType = arguments.getByte("togetherType") ;
    	}
    	
        rootView = inflater.inflate(R.layout.together_list, null);
        if(togetherType ==1){
        	mainPage.setTitleText("工作组");
        }else{
        	mainPage.setTitleText("临时讨论组");
        }
		mainPage.setBackButtonVisible(true);
		mainPage.setRightButtonVisible(false);
        
		String userName = PreferenceUtils.getUserName(mainPage.getApplicationContext());
		database = MessageDatabase.getInstance(BaseApplication.getInstance(), userName) ;

        initViews();
        
        return rootView;
    }
    
    public void initViews() {
          leftButton = (Button) mainPage.findViewById(R.id.leftBtn);
          leftButton.setVisibility(View.VISIBLE);
          leftButton.setBackgroundResource(R.drawable.back);
          leftButton.setText("");
          
          // The add button, loading dialog and create dialog are built only for type 1; for any
          // other type addButton, progressDialog and createDialog stay null.
          if(togetherType ==1){
          	addButton =  (Button) mainPage.findViewById(R.id.rightBtn);
        	addButton.setVisibility(View.VISIBLE);
          	addButton.setBackgroundResource(R.drawable.actionbar_add_icon);
          	addButton.setText("");
          	addButton.setOnClickListener(new ShowDialogClickListener(this));
          	
          	this.progressDialog = new ui.widget.dialog.LoadingDialog.Builder(this.mainPage)
	 		    .setMessage("处理中")
	 		    .setSize(30)
	 		    .build();
          	this.progressDialog.setCancelable(false);
          	
          	LayoutInflater factory = LayoutInflater.from(mainPage);
  			// The input view is inflated once here and reused every time createDialog is shown, so
  			// both fields are the same EditText objects each time.
  			dialogView = factory.inflate(R.layout.inputlayout, null);
  			groupNameEdit = (EditText)dialogView.findViewById(R.id.groupName);
  			groupDescEdit = (EditText)dialogView.findViewById(R.id.groupDesc);
          	
        	createDialog = new ThemedDialog.AlertDialogBuilder(
	  	  			new ContextThemeWrapper(mainPage, R.style.MyTheme))
	  	  			.setTitle("新建工作组")
	  	  			.setContentView(dialogView)
	  	  			.setNegativeButton("取消", new CreateGroupCancelListener(this))
	  	  			.setPositiveButton("确定", new CreateGroupConfirmListener(this))
	  	  			.create() ;
          }
        listView =(ListView) rootView.findViewById(R.id.togetherlist);
        // The adapter starts empty and is filled only by the two protocol handlers.
        togetherAdapter = new TogetherListAdapter(mainPage);
        listView.setAdapter(togetherAdapter);
        listView.setOnItemClickListener(new TogetherItemClickListener(this)) ;

        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
        clearIcon = mainPage.getResources().getDrawable(R.drawable.delete);
        
        searchDialog = new SearchDialog(mainPage,R.layout.organization_search_dialog);
        searchDialog.setOnKeyListener(new DialogBackKeyListener(this));
        
        searchLayout.setOnClickListener(new SearchDialogClickListener2(this));
    }
    
    @Override
    public void onResume() {
    	Intent bindIntent = new Intent(this.mainPage, IMBaseService.class);
		// Bound again on every resume and released on every pause; there is no flag recording
		// whether the bind succeeded.
		this.mainPage.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        super.onResume();
    }
    
    @Override
	public void onPause() {
		if(serviceConnection != null && mainPage != null){
			this.mainPage.unbindService(serviceConnection);
		}
		super.onPause();
	}
    
    /**
     * Treats an ACTION_UP within 38 pixels of the right edge, while the field has text, as a tap
     * on the clear icon. It clears the text, replays the event with input type TYPE_NULL, then
     * restores the original input type. It returns true only for that tap, so other touches pass
     * through.
     */
    private class SearchClearTouchListener implements View.OnTouchListener
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        boolean visible = false;
        switch (event.getAction())
        {
        case MotionEvent.ACTION_UP: 
          if (((int)event.getX() > v.getWidth() - 38) && (!TextUtils.isEmpty(searchEdit.getText())))
          {
            searchEdit.setText("");
            int inType = searchEdit.getInputType();
            searchEdit.setInputType(InputType.TYPE_NULL);
            searchEdit.onTouchEvent(event);
            searchEdit.setInputType(inType);
            visible = true;
          }
          break;
        }
        return visible;
      }
    }
    
    private class SearchTextWatcher implements TextWatcher
    {
      /**
       * Here true means the clear icon is hidden. afterTextChanged flips it only when the text
       * goes from empty to non-empty or back, so the drawable is reset only on those transitions.
       */
      private boolean clearIconVisible = true;

      public SearchTextWatcher()
      {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
    	  // Every text change runs a database search with the full current text.
    	  searchGroups(s.toString()) ;
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      public void afterTextChanged(Editable s)
      {
        if (TextUtils.isEmpty(s)) {
          if (!this.clearIconVisible) {
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            this.clearIconVisible = true;
          }
        } else if (this.clearIconVisible) {
          searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
          this.clearIconVisible = false;
        }
      }
    }
	
	/**
	 * Both are created at field initialisation, but they touch searchEdit only when called, so
	 * searchEdit must be set before either fires.
	 */
	TextWatcher searchWatcher  = new SearchTextWatcher() ;
	View.OnTouchListener clearTouchListener = new SearchClearTouchListener() ;
	//群组列表
	List togetherList;
	Handler handler = new TogetherListHandler(this);
	TogetherListAdapter togetherAdapter ;
    
    /**
     * Linear scan of togetherList by GUUID; returns null for a null or empty id, a missing or
     * empty list, or no match.
     */
    private LoginInfo findGroup(String deviceId){
    	LoginInfo group = null ;
    	if(deviceId ==null || "".equals(deviceId) || togetherList==null || togetherList.size()<1)
    		return group ;
    	
    	for(LoginInfo e : (List<LoginInfo>)togetherList){
    		if(deviceId.equals(e.getGUUID())) return e ;
    	}
    	return group ;
    }
    
    //搜索群组
    private void searchGroups(String keyword){
    	// A fresh list on every call, so an empty keyword shows no results instead of keeping the
    	// previous ones.
    	this.searchResults = new ArrayList() ;
    	if(keyword !=null && !"".equals(keyword)) {
    	// Asks for page 1 with up to 10 rows; Account fields are reused as group id (username),
    	// name (password) and kind (version).
    	List results = this.database.searchGroups(keyword, 1, 10);
    	if(results != null && !results.isEmpty()) {
    		ChatHistory history =null ;
    		for(Account group : (List<Account>)results){
    			history =new ChatHistory();
    			history.setId(group.getUsername());
    			history.setName(group.getPassword());
    			// The version picks the label and count: 1 gives the type-1 label with count 2;
    			// any other value gives the other label with count 3.
    			int count = group.getVersion() ;
    			String content = "工作组" ;
    			if(count == 1) {
    				content = "工作组" ;
    				count = 2;
    			}
    			else{
    				count = 3;
    				content = "临时讨论组";
    			}
    			history.setContent(content);
    			history.setCount(count);
    			history.setFlag((byte)1);

    			this.searchResults.add(history) ;
    		}
    	}
    	}
        searchContainer.setBackgroundColor(mainPage.getResources().getColor(R.color.white));
    	if(this.searchResults ==null || this.searchResults.isEmpty()){
    		emptyView.setVisibility(View.VISIBLE);
    	}else{
    		emptyView.setVisibility(View.GONE);
    	}
    	
    	searchAdapter.setItems(this.searchResults) ;
    	searchAdapter.notifyDataSetChanged();
    }
    
    final void requestGroupList(){
    	Protocol0x0801 request = new Protocol0x0801() ;
    	imService.sendProtocol(request) ;
    }
    /*连接OK*/
    private ServiceConnection serviceConnection = new TogetherServiceConnection(this) ;
	
	void handleGroupList(Protocol0x0802 protocol)
    {
    	// Rebuilt from scratch on every reply; groups whose details are requested below are left
    	// out of this rebuild.
    	this.togetherList = new ArrayList();
    	List groups = protocol.getTogethers();
    	
    	//用于保存最新提交过来的群组ID
    	Set<String> groupIds = new HashSet<String>() ;
    	if(groups !=null && groups.size()>0){
	    	//群组列表
	    	for(Object obj : groups){
	    		//群组提供的信息仅为：ID，登录成员总数，网络类型
	    		Protocol0x0802.Together together = (Protocol0x0802.Together)obj;
                groupIds.add(together.getId().toString()) ;
                
	    		LoginInfo group = this.database.getGroup(together.getId().toString()) ;
	    		//判断缓存的群组成员登录用户数与服务新提交的是否相同(如果相同，则不需要去获取最新群组成员列表)
	    		if(group ==null || group.getGInfoVer() !=together.getFirst()){
	            	Protocol0x0803 p0x0803 = new Protocol0x0803() ;
	        		p0x0803.setSessionId(together.getId()) ;
	        		imService.sendProtocol(p0x0803) ;
	    		}else{
	    			//判断该群组是否与当前群组类型相同
	    			int gPlatform = group.getGType() ;
	    			// Only cached groups of this fragment's type are shown, though every group in
	    			// the reply was checked.
	    			if(gPlatform == togetherType) this.togetherList.add(group) ;
	    		}
	    		//判断网络类型是否改变,如果改变则需要更新网络类型
	    		if(group ==null || group.getGPersVer() !=together.getSecond()){
	    			// The 0x0805 request is held through its parent type 0x0803, which supplies
	    			// setSessionId.
	    			Protocol0x0803 p0x0803 = new Protocol0x0805() ;
	    			p0x0803.setSessionId(together.getId()) ;
	    			imService.sendProtocol(p0x0803) ;
	    		}
	    	}
    	}
    	//遍历本地数据库，移除已经不存在的群组
    	List<LoginInfo> groupList = this.database.getGroupsByType(this.togetherType) ;
        for(LoginInfo group : groupList ){
        	//如果新提交过来的群组ID，不包含本地群组ID，则删除本地群组ID
        	if(!groupIds.contains(group.getGUUID())) this.database.deleteGroup(group.getGUUID()) ;
        }
    	synchronized (lock) {
    		togetherAdapter.setList(this.togetherList) ;
    		togetherAdapter.notifyDataSetChanged();
		}
    }
	
	void handleGroupUpdate(Protocol0x0804 protocol){
		if(protocol !=null){
			if(this.togetherList ==null) this.togetherList = new ArrayList() ;
			LoginInfo query = this.findGroup(protocol.getId().toString()) ;
			if(query ==null) query = new LoginInfo() ;
			
			// The entry is kept only when the low byte of kind is all ones and its mode equals
			// this fragment's type; otherwise it is removed. For a group not listed yet, removing
			// the new LoginInfo leaves the list unchanged.
			if((protocol.getKind() & 0xFF) ==(0xFF) && protocol.getMode() ==togetherType){
				query.setGUUID(protocol.getId().toString());
				query.setGName(protocol.getTitle());
				query.setGType(Integer.valueOf(protocol.getMode()));
				query.setGNote(protocol.getDescription());
				query.setGCreater(protocol.getExtra()) ;
				// Height is stored as GPersVer and width as GInfoVer, the two versions
				// handleGroupList compares against each reply.
				query.setGPersVer(Integer.valueOf(protocol.getHeight()));
				query.setGInfoVer(Integer.valueOf(protocol.getWidth()));
				query.setDeleted(Integer.valueOf(0));
				
				// An entry found by findGroup is updated in place and already in the list, so it
				// is not added a second time.
				if(!this.togetherList.contains(query)) this.togetherList.add(query) ;
			}else{
				this.togetherList.remove(query) ;
			}
			synchronized (lock){
				this.togetherAdapter.setList(this.togetherList) ;
				this.togetherAdapter.notifyDataSetChanged(); 
			}
		}
	}

    @Override
    public void onDestroyView() {
        // Hides any keyboard left open by the search field before the view is torn down.
        ActivityUtil.hideSoftInput(mainPage);
        super.onDestroyView();
    }
}
