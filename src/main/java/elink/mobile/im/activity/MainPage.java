package elink.mobile.im.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import rx.Subscriber;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseFragment;
import elink.mobile.im.dialog.GravityDialog;
import elink.mobile.im.file.SharedPrefs;
import elink.mobile.im.util.ActivityUtil;
import elink.mobile.im.util.AppConfig;
import elink.mobile.im.util.DeviceUtil;

import java.util.HashMap;
import java.util.Stack;

/**
 * 主窗体
 */
public class MainPage extends FragmentActivity {


	private FragmentManager fragmentManager;

	private FragmentTransaction fragmentTransaction;

	HashMap tabStacks;

	/** stores the current id of the active tab **/
	String currentTabId;

	/** the department OrganizationFragment shows **/
	String currentDepartId;

	protected TextView tabEBadge;

	protected TextView messageBadge;

	GravityDialog noSdDialog;
	
	protected String defaultTab = "";

	private TextView titleView;

	private Button leftButton;

	private Button rightButton;

	/**
	 * {@link TextView} to be used for menu
	 */
	private TextView menuTextView;

	/**
	 * tab host variable for maintaining all tabs
	 */
	private TabHost tabHost;

	private Bundle extras;

	private int defaultTabIndex = 0;

	private String enableTabE = "0";

	/**
	 * Tabs A and E each have a callback and subscriber pair that are joined in onStart.
	 */
	private rx.Observable.OnSubscribe tabAListener = new UnreadTotalCallback(this);

	private rx.Observable.OnSubscribe tabEListener = new UnreadCountCallback(this);

	private Subscriber tabAObserver = new BadgeCountSubscriber(this);

	private Subscriber tabEObserver = new BadgeVisibilitySubscriber(this);
	
	TabHost.OnTabChangeListener tabChangeListener = new MainTabChangeListener(this);

	boolean exiting = false;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_main);

		final TelephonyManager telephony = (TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);

		CallStateFloatingWindow callStateListener = new CallStateFloatingWindow();
		// Call state changes are delivered to CallStateFloatingWindow for as long as it stays
		// registered.
		telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		extras = getIntent().getExtras();
		// Extras must be present. A missing or non-numeric "index" leaves tab 0 selected, while
		// "2" selects the third tab added.
		String index = extras.getString("index");
		if (index != null && !"".equals(index)) {
			try {
				defaultTabIndex = Integer.parseInt(index);
			} catch (Exception e) {

			}
		}

		// Each tab tag gets its own fragment stack. The tab E stack exists only when
		// "tab.tabe.display" is "1", matching setupTabs.
		this.tabStacks = new HashMap();

		// register a Stack instance for each identifier tag
		tabStacks.put("tab_a_identifier", new Stack());
		tabStacks.put("tab_b_identifier", new Stack());
		enableTabE  = AppConfig.getValue("tab.tabe.display");
		if("1".equals(enableTabE)){
			tabStacks.put("tab_e_identifier", new Stack());
		}
		tabStacks.put("tab_c_identifier", new Stack());
		tabStacks.put("tab_d_identifier", new Stack());

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		leftButton = (Button) findViewById(R.id.leftBtn);
		rightButton = (Button) findViewById(R.id.rightBtn);
		titleView = (TextView) findViewById(R.id.title);

		// Set before tabs are added, so the first tab selection during setupTabs also reaches the
		// listener.
		tabHost.setOnTabChangedListener(tabChangeListener);

		// 初始化tab
		tabHost.setup();
		setupTabs();
		
		if (!DeviceUtil.isSdCardMounted()) {
			noSdDialog = new GravityDialog(this, R.layout.nosdcard_dialog);
			noSdDialog.show();
			TextView sureBtn = (TextView) noSdDialog.findViewById(R.id.sure);
			sureBtn.setOnClickListener(new MainPageDismissClickListener(this));
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		if (noSdDialog != null) {
			noSdDialog.dismiss();
		}
		ActivityUtil.removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStart() {
		super.onStart();
		rx.Observable.create(tabAListener)
		.subscribeOn(rx.schedulers.Schedulers.newThread())
		.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
		.subscribe(tabAObserver);

		if("1".equals(enableTabE)){
			rx.Observable.create(tabEListener)
			.subscribeOn(rx.schedulers.Schedulers.newThread())
			.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
			.subscribe(tabEObserver);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// onRestoreInstanceState runs after onCreate and onStart, so tabs built in onCreate always
		// use the configured value.
		outState.putString("tabEDisplay", enableTabE);
		super.onSaveInstanceState(outState);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		enableTabE = savedState.getString("tabEDisplay");
		super.onRestoreInstanceState(savedState);
	}

	/**
	 * Initialise the Tab Host for main page
	 */
	public void setupTabs() { // tab按钮

		// tab1:消息中心
		TabHost.TabSpec typeSpecA = tabHost.newTabSpec("tab_a_identifier");
		typeSpecA.setContent(new MainTabContentFactory(this));
		typeSpecA.setIndicator(createTabView(R.drawable.tab_a_state_btn, "消息中心", R.drawable.tab_bg_light_btn));
		tabHost.addTab(typeSpecA);

		// tab2:组织架构
		TabHost.TabSpec typeSpecB = tabHost.newTabSpec("tab_b_identifier");
		typeSpecB.setContent(new MainTabContentFactory(this));
		typeSpecB.setIndicator(createTabView(R.drawable.tab_b_state_btn, "组织架构", R.drawable.tab_bg_light_btn));
		tabHost.addTab(typeSpecB);

		// tab5:微门户
		if("1".equals(enableTabE)){
			TabHost.TabSpec typeSpecE = tabHost.newTabSpec("tab_e_identifier");
			typeSpecE.setContent(new MainTabContentFactory(this));
			typeSpecE.setIndicator(createTabView(R.drawable.tab_e_state_btn, "微门户", R.drawable.tab_bg_light_btn));
			tabHost.addTab(typeSpecE);
		}

		// tab3: 联系人
		TabHost.TabSpec typeSpecC = tabHost.newTabSpec("tab_c_identifier");
		typeSpecC.setContent(new MainTabContentFactory(this));
		typeSpecC.setIndicator(createTabView(R.drawable.tab_c_state_btn, "联系人", R.drawable.tab_bg_light_btn));
		tabHost.addTab(typeSpecC);

		// tab4:设置
		TabHost.TabSpec typeSpecD = tabHost.newTabSpec("tab_d_identifier");
		typeSpecD.setContent(new MainTabContentFactory(this));
		typeSpecD.setIndicator(createTabView(R.drawable.tab_d_state_btn, "设置", R.drawable.tab_bg_light_btn));
		tabHost.addTab(typeSpecD);

		tabHost.setCurrentTab(defaultTabIndex);
	}

	/**
	 * 创建tab注册信息
	 * @param imgId
	 * @param tabName
	 * @return
	 */
	private View createTabView(int imgId, String tabName, int bgId) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_menu, null);
		ImageView image = (ImageView) view.findViewById(R.id.tab_menu_icon);
		image.setImageDrawable(getResources().getDrawable(imgId));
		
		// Badges are found by icon id. Only tabs A and E get one, and both start hidden.
		if (imgId == R.drawable.tab_a_state_btn) {
			messageBadge = (TextView) view.findViewById(R.id.mesnum);
			messageBadge.setBackgroundResource(R.drawable.txt_random);
			messageBadge.setVisibility(View.GONE);
		}


		if (imgId == R.drawable.tab_e_state_btn) {
			tabEBadge = (TextView) view.findViewById(R.id.mesnum);
			tabEBadge.setBackgroundResource(R.drawable.txt_random);
			tabEBadge.setVisibility(View.GONE);
			// TextView sizes here are in pixels, not dp.
			tabEBadge.setWidth(17);
			tabEBadge.setHeight(17);
		}
		

		RelativeLayout tabLayout = (RelativeLayout) view.findViewById(R.id.tabsLayout);
		tabLayout.setBackgroundResource(bgId);

		menuTextView = (TextView) view.findViewById(R.id.menutxt);
		menuTextView.setText(tabName);

		final ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.tab_tapeface_btn);

		if (csl != null) {
			menuTextView.setTextColor(csl);

		}

		return view;
	}

	// ***************************************************************************************
	// / Start Code for tab Manager
	// ***************************************************************************************

	/**
	 * Pop all fragments
	 */
	public void popAllFragments() {
		// Keeps the root fragment of the current tab. currentTabId must already be set.
		while (((Stack) tabStacks.get(currentTabId)).size() > 1) {
			popFragment();
		}
	}

	/****
	 * Method to set title text
	 *
	 * @param title
	 */
	public void setTitleText(String title) {
		titleView.setText(title);
	}

	/***
	 * User Defined Function to update the current of tab Host use from Fragment
	 * to select tab
	 *
	 * @param index
	 *            : int selects tab index
	 */
	public void selectTab(int index) {
		tabHost.setCurrentTab(index);
	}

	/*
	 * Function to set visible of left button
	 */
	public void setLeftButtonVisible(boolean isVisible) {
		if (isVisible) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(new MainPageClearPushClickListener(this));
		} else {
			leftButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInput() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/* The fragments call the header setters above under these names too. */
	public void setHeaderTitle(String title) {
		setTitleText(title);
	}

	public void showLeftButton(boolean isVisible) {
		setLeftButtonVisible(isVisible);
	}

	public void setBackButtonVisible(boolean isVisible) {
		setLeftButtonVisible(isVisible);
	}

	public View showRightButton(boolean isVisible) {
		return setRightButtonVisible(isVisible);
	}

	/*
	 * Function to set visible of the title bar holding the title and both buttons
	 */
	public void setTitleBarVisible(boolean isVisible) {
		((View) titleView.getParent()).setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/*
	 * Function to set visible of right button
	 */
	public View setRightButtonVisible(boolean isVisible) {
		if (isVisible) {
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
		}
		return rightButton;
	}

	/**
	 * Function to push the selected fragment to the stack while moving to next
	 * fragment.
	 *
	 * @param tabId
	 *            id of the tab which is to be serviced
	 * @param fragment
	 *            , BaseFragments implements a BaseFragments Class is main Fragment
	 *            that will be invoked
	 * @param animated
	 *            , boolean true mean animation required, false means no animation.
	 * @param pushed
	 *            , boolean true mean adding required, false means no add.
	 */

	public void switchFragment(String tabId, Fragment fragment, Bundle args, boolean animated, boolean pushed) {

		// With pushed false the fragment is shown but not recorded, so Back skips it and returns
		// to the stack's current top's predecessor.
		if (pushed) {
			((Stack) tabStacks.get(tabId)).push(fragment);

		}

		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		if (animated) {
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}

		fragmentTransaction.replace(R.id.realtabcontent, fragment);
		fragmentTransaction.commitAllowingStateLoss();

	}

	/* switchFragment under the name the settings screens use */
	public void pushFragment(String tabId, Fragment fragment, Bundle args, boolean animated, boolean pushed) {
		switchFragment(tabId, fragment, args, animated, pushed);
	}

	/**
	 * To pop existing fragment from the stack
	 */
	public void popFragment() {
		SharedPrefs.saveInt(BaseApplication.getInstance(), "pushId", -1);
		/* the fragment below the top one */
		Fragment fragment = (Fragment) ((Stack) tabStacks.get(currentTabId)).elementAt((((Stack) tabStacks.get(currentTabId)).size() - 2));

		// Pop current fragment from stack.
		((Stack) tabStacks.get(currentTabId)).pop();

		/*
		 * We have the target fragment in hand. Just get fragmentManager, Call the
		 * required
		 */
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		fragmentTransaction.replace(R.id.realtabcontent, fragment);

		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Detect user's pressing of back key
	 */
	@Override
	public void onBackPressed() {
		SharedPrefs.saveInt(getBaseContext(), "PushId", -1); // 清除选择
		BaseFragment fragment = (BaseFragment) ((Stack) tabStacks.get(currentTabId)).lastElement();

		// The top fragment may handle Back itself. A tab at its root fragment sends the task to
		// the background instead of finishing.
		if (!fragment.isBackInterceptable()) {
			if (((Stack) tabStacks.get(currentTabId)).size() == 1) {
				moveTaskToBack(true);
			} else {
				popFragment();
			}
		}

	}

	/**
	 * 将结果交给当前标签页顶部的Fragment
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

		// Only the top fragment of the current tab receives the result. An empty stack drops it.
		if (((Stack) tabStacks.get(currentTabId)).size() != 0) {
			((Fragment) ((Stack) tabStacks.get(currentTabId)).lastElement()).onActivityResult(requestCode, resultCode, intent);
		}
	}

}
