/*
 * Lists portal apps in sections. Each resume builds a fresh item list, runs
 * NavigationGroupCallback on a new thread and delivers its results to NavigationListSubscriber on
 * the main thread. It then attaches a NavigationAdapter over that list and binds IMBaseService,
 * which onPause unbinds. A tapped row is either a built-in entry (calendar or mail) or a
 * server-configured app, which is launched if installed, sent to the download screen if not, or
 * opened as a web page. loadAppIcon and loadAppList start downloads whose callbacks get the
 * requested id as their user tag.
 */
package elink.mobile.im.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import rx.Subscriber;

import elink.mobile.im.activity.view.ThemedDialog;
import elink.mobile.im.adapter.NavigationAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseFragment;
import elink.mobile.im.entity.ChatRecord;
import elink.mobile.im.entity.ShareInfo;
import elink.mobile.im.net.FileService;
import elink.mobile.im.net.MailAppFinder;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.ImageUtil;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationFragment1 extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private View v;

	private ListView listView;

	private MailAppFinder appManager;
	public IMBaseService imService;
	//常用本地应用
	List menuItems = new ArrayList();
	NavigationAdapter adapter;
	//本地local应用存储
	MessageDatabase appStore;
	//缓存微门户的图片和列表
	public static Map sIconMap = new HashMap();
	public static Map sAppMap = new HashMap();
	//显示列表和标题
	int[] iconIds = { R.drawable.cal, R.drawable.mail };
	String[] titles = { "日程", "邮件" };
	/**
	 * Static flag set back to true on each onCreateView.
	 */
	static boolean sFirstLoad = true; //首次加载

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.a_navigation1, null);
		mainPage.setTitleText("微门户");
		mainPage.setLeftButtonVisible(false);
		mainPage.setRightButtonVisible(false);
		appManager = MailAppFinder.getInstance(BaseApplication.getInstance());
		listView = (ListView)v.findViewById(R.id.navi_lv);
		String username = PreferenceUtils.getUserName(mainPage);
		appStore = MessageDatabase.getInstance(BaseApplication.getInstance(), username);
		sFirstLoad = true;
		return v;
	}

	/*页面列表的Handler*/
	Handler handler = new NavigationFragmentHandler(this);

	/*点击一栏的时候出现的事件*/
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Each row view carries an int pair under the navi_lv key: first the section index into
		// menuItems, then the app index within that section's app list.
		int[] tag = (int[]) view.getTag(R.id.navi_lv);
		ShareInfo section = (ShareInfo) menuItems.get(tag[0]);
		ChatRecord chatItem = (ChatRecord) section.getApps().get(tag[1]);
		//本地应用添加
		if (chatItem.getState() == 0) {
			switch (position) {
			case 0: {
				Intent dateIntent = new Intent(mainPage, DateActivity.class);
				mainPage.startActivity(dateIntent);
				break;
			}
			case 1:
				try {
					List appInfo = appManager.getMailApps();
					// getMailApps returns parallel lists: index 0 holds the labels, 1 the package
					// names and 2 the activity class names. One match is launched from element 0
					// of lists 1 and 2, and several matches open a chooser.
					int num = ((List) appInfo.get(0)).size();
					if (num == 0) {
						Toast.makeText(mainPage, "未找到应用", Toast.LENGTH_LONG).show();
					}
					if (num == 1) {
						Intent mail = new Intent();
						mail.setComponent(new ComponentName((String) ((List) appInfo.get(1)).get(0), (String) ((List) appInfo
								.get(2)).get(0)));
						mail.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mail);
					}
					if (num > 1) {
						showAppChooser(appInfo, num);
					}
				} catch (Exception e) {
					Toast.makeText(mainPage, "未找到应用", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;

			}
		} else {
			//服务端配置应用点击
			byte type = chatItem.getAppType();
			if (type == 0) {
				handleAppClick(chatItem);

			} else if (type == 1) {
				openWebPage(chatItem.getAppName(), chatItem.getActivity());
			}
		}
	}

	/**
	 * 打开一个网页.
	 */
	private void openWebPage(String appName, String url) {
		Intent intent = new Intent(mainPage, NavigationWebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("name", appName);
		intent.putExtras(bundle);
		mainPage.startActivity(intent);
	}

	private void handleAppClick(ChatRecord chatItem) {
		String userName = PreferenceUtils.getUserName(mainPage);
		String password = PreferenceUtils.getString2(mainPage,userName);
		//下载的apk删除
		File appFile = new File(StoragePaths.appPath + chatItem.getAppId()
				+ ".apk");
		//已安装则直接启动，否则进入下载页面
		if (isPackageInstalled(chatItem.getPackageName())) {
			if (appFile.exists())
				appFile.delete();
			launchApp(chatItem.getPackageName(), chatItem.getActivity(), userName, password);
		} else {
			// When the package is not installed, the download screen gets the app's ids, its
			// launch target and the stored credentials.
			Intent intent = new Intent(mainPage,DownLoadNewApkActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("appId", chatItem.getAppId());
			bundle.putString("appName", chatItem.getAppName());
			bundle.putString("packageName", chatItem.getPackageName());
			bundle.putString("activity", chatItem.getActivity());
			bundle.putString("userName", userName);
			bundle.putString("password", password);
			if(isPackageInstalled(chatItem.getPackageName())){
				bundle.putBoolean("isAppInstalled", true);
			}else{
				bundle.putBoolean("isAppInstalled", false);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	/**找到多个应用时显示选择列表*/
	private void showAppChooser(List appInfo, int num) {
		Dialog dlg = new ThemedDialog.AlertDialogBuilder(mainPage)
				.setItems((CharSequence[]) ((List) appInfo.get(0))
						.toArray(new String[num]),
						new NavigationComponentClickListener(this, appInfo))
				.create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The width is set to twice ImageUtil.defaultMaxSize after show() and applied through the
		// window, so the dialog that is already showing resizes.
		lp.width = ImageUtil.defaultMaxSize * 2;

		dlg.onWindowAttributesChanged(lp);
		window.setAttributes(lp);
	}

	
	/**
	 * 进页面 开始触发的事件
	 */
	@Override
	public void onResume() {
		// 数据
		menuItems = new ArrayList();
		// The group callback runs on a new thread. observeOn posts results to the main looper, so
		// the observer runs only after onResume has returned.
		rx.Observable.create(callback).subscribeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(observer);

		/**
		 * 初始化显示
		 */
		adapter = new NavigationAdapter(mainPage, menuItems,
				this);
		listView.setAdapter(adapter);

		
		//开启service
		Intent i = new Intent(mainPage, IMBaseService.class);
		// The bind result is kept so that onPause unbinds only a connection that was actually
		// bound, and only once.
		serviceBound = mainPage.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Hides the host page's info view when leaving this page.
		mainPage.findViewById(R.id.info).setVisibility(View.GONE);
		if (serviceConnection != null && mainPage!=null && serviceBound) {
			mainPage.unbindService(serviceConnection);
			serviceBound = false;
		}
		super.onPause();
	}

	private ServiceConnection serviceConnection = new NavigationServiceConnection(this);
	private boolean serviceBound;

	private boolean isPackageInstalled(String packagename) {
		// The GET_ACTIVITIES info serves only as an existence check; a NameNotFoundException means
		// the package is not installed.
		boolean installed = true;
		try {
			mainPage.getPackageManager().getPackageInfo(packagename,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	private void launchApp(String packagename, String activityname,
			String userName, String password) {
		// Explicit component launch in a new task, passing the user name, the password and this
		// app's package name as extras.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packagename, activityname));
		intent.setAction(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("userName", userName);
		intent.putExtra("password", password);
		intent.putExtra("appPackageName", "elink.mobile.im");
		startActivity(intent);
	}

	/*进Activity初始运行的接口*/
	rx.Observable.OnSubscribe callback = new NavigationGroupCallback(this);

	/**
	 * Observe the subscribe and display the result on the UI.
	 */
	Subscriber observer = new NavigationListSubscriber(this); 

	/*下载应用内容的图标*/
	void loadAppIcon(String appID) {
		// The app id is attached as the user tag so the callback knows which icon finished.
		com.web.client.http.callback.RequestCallback callback = new NavigationFileDownloadCallback1(this);
		callback.setUserTag((Object) appID);
		FileService.downloadIcon(appID, callback);

	}
	//下载应用内容
	void loadAppList(String appListID) {
		// The list is fetched through the same FileService.downloadIcon call, only with a
		// different callback class.
		com.web.client.http.callback.RequestCallback callback1 = new NavigationFileDownloadCallback2(this);

		callback1.setUserTag((Object) appListID);
		FileService.downloadIcon(appListID, callback1);
	}

}
