/*
 * Grid version of the portal page. Each resume creates a new item list, starts
 * NavigationRefreshTask on a plain thread through loadData, sets a NavigationGridAdapter over the
 * list, listens for taps and binds IMBaseService. A tap opens a built-in entry (calendar at
 * position 0, mail at position 1) or launches or downloads a server-configured app. Installed apps
 * receive the stored user name and password as launch extras, and missing ones go to the download
 * screen with the same values.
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
import android.widget.Toast;

import elink.mobile.im.activity.view.ThemedDialog;
import elink.mobile.im.adapter.NavigationGridAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseFragment;
import elink.mobile.im.entity.ChatRecord;
import elink.mobile.im.net.FileService;
import elink.mobile.im.net.MailAppFinder;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.ImageUtil;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.StoragePaths;
import elink.mobile.im.view.NavigationGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationFragment2 extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private View v;

	private NavigationGridView gridView;

	private MailAppFinder appManager;
	public IMBaseService imService;
	List items;
	NavigationGridAdapter adapter;
	MessageDatabase appStore;
	/**
	 * Static maps, so they are shared by every instance of this fragment.
	 */
	public static Map sIconMap = new HashMap();
	public static Map sAppMap = new HashMap();

	int[] iconIds = { R.drawable.cal, R.drawable.mail };
	String[] titles = { "日程", "邮件" };
	boolean isFirstLoad = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.a_navigation2, null);
		mainPage.setTitleText("微门户");
		mainPage.setLeftButtonVisible(false);
		mainPage.setRightButtonVisible(false);
		// Here the mail finder is obtained with the hosting activity as its context.
		appManager = MailAppFinder.getInstance(mainPage);
		gridView = (NavigationGridView)v.findViewById(R.id.gridView);
		String userName = PreferenceUtils.getUserName(mainPage);
		appStore = MessageDatabase.getInstance(
				BaseApplication.getInstance(), userName);

		return v;
	}

	/**
	 * 页面的Handler
	 */
	Handler handler = new Navigation2FragmentHandler(this);

	/**
	 * 在新线程中刷新数据
	 */
	final void loadData() {
		// A new Thread is started on every call, and nothing here waits for it to finish.
		Runnable task = new NavigationRefreshTask(this);

		new Thread(task).start();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The grid position is used directly as the index into items.
		ChatRecord chatItem = (ChatRecord) items.get(position);
		// State 0 marks a built-in entry chosen by position. Any other state is treated as an
		// installable app, without checking an app type.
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
					// Parallel lists from getMailApps: index 0 holds labels, 1 package names and 2
					// activity classes. No match shows a toast, one match launches directly and
					// several open the chooser.
					int num = ((List) appInfo.get(0)).size();
					if (num == 0) {
						Toast.makeText(mainPage, "未找到应用",
								Toast.LENGTH_LONG).show();
					}
					if (num == 1) {
						Intent mail = new Intent();
						mail.setComponent(new ComponentName(
								(String) ((List) appInfo.get(1)).get(0),
								(String) ((List) appInfo.get(2)).get(0)));
						mail.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
								| Intent.FLAG_ACTIVITY_NEW_TASK);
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
			// Credentials are read from preferences under the saved user name and go either to the
			// launched app or to the download screen.
			String userName = PreferenceUtils.getUserName(mainPage);
			String password = PreferenceUtils.getString2(mainPage,userName);
			//下载的apk删除
			File appFile = new File(StoragePaths.appPath + chatItem.getAppId()
					+ ".apk");

			// If the package is installed, any leftover installer at StoragePaths.appPath plus the
			// app id and .apk is deleted before launch.
			if (isPackageInstalled(chatItem.getPackageName())) {
				if (appFile.exists())
					appFile.delete();
				launchApp(chatItem.getPackageName(), chatItem.getActivity(), userName, password);
			} else {
				Intent intent = new Intent(mainPage, DownLoadNewApkActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("appId", chatItem.getAppId());
				bundle.putString("appName", chatItem.getAppName());
				bundle.putString("packageName", chatItem.getPackageName());
				bundle.putString("activity", chatItem.getActivity());
				bundle.putString("userName", userName);
				bundle.putString("password", password);
				if (isPackageInstalled(chatItem.getPackageName())) {
					bundle.putBoolean("isAppInstalled", true);
				} else {
					bundle.putBoolean("isAppInstalled", false);
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	private void showAppChooser(List appInfo, int num) {
		Dialog dlg = new ThemedDialog.AlertDialogBuilder(mainPage)
				.setItems((CharSequence[]) ((List) appInfo.get(0))
						.toArray(new String[num]),
						new Navigation2ComponentClickListener(this, appInfo))
				.create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog is widened to twice ImageUtil.defaultMaxSize after show(), through its window
		// attributes.
		lp.width = ImageUtil.defaultMaxSize * 2;

		dlg.onWindowAttributesChanged(lp);
		window.setAttributes(lp);
	}

	/**
	 *生命周期执行
	 */
	@Override
	public void onResume() {
		// A new list is created on each resume, and the adapter below is rebuilt around it with 0
		// as its third argument.
		items = new ArrayList();
		loadData();

		adapter = new NavigationGridAdapter(mainPage, items, 0);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		Intent i = new Intent(mainPage, IMBaseService.class);
		// The bind result is not stored here.
		mainPage.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		super.onResume();
	}




	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Whether to unbind depends on imService having been set, not on the result of
		// bindService.
		if (serviceConnection != null && mainPage!=null && imService!= null)
			mainPage.unbindService(serviceConnection);
		super.onPause();
	}

	private ServiceConnection serviceConnection = new Navigation2ServiceConnection(this);

	private boolean isPackageInstalled(String packagename) {
		// Flag 0 asks only for basic package info; a NameNotFoundException means the package is
		// not installed.
		boolean installed = false;
		try {
			mainPage.getPackageManager().getPackageInfo(packagename, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	private void launchApp(String packagename, String activityname,
			String userName, String password) {
		// Explicit launch in a new task with the user name, the password and this app's package
		// name as extras.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packagename, activityname));
		intent.setAction(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("userName", userName);
		intent.putExtra("password", password);
		intent.putExtra("appPackageName", "elink.mobile.im");
		startActivity(intent);
	}


	void loadAppIcon(String appID) {
		// The app id is attached as the callback's user tag before the download starts.
		com.web.client.http.callback.RequestCallback callback = new NavigationFileDownloadCallback3(this);
		callback.setUserTag((Object) appID);
		FileService.downloadIcon(appID, callback);
	}

}
