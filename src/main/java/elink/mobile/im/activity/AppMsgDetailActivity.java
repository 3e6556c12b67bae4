/*
 * Shows one pushed application message, with its title, content and push time, taken from the
 * serialized "msg" extra, and lets the user open the application it belongs to. onCreate reads the
 * message and opens the per-user MessageDatabase before initViews runs, because the views and the
 * open button both depend on them. The open button looks the app up by the message's app id. It
 * then launches an installed local app, sends the user to the download screen for a missing one,
 * or opens a web app's URL in NavigationWebActivity.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.entity.ChatRecord;
import elink.mobile.im.entity.FileRecord;
import elink.mobile.im.util.DateUtil;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.StoragePaths;

import java.io.File;

public class AppMsgDetailActivity extends Activity implements View.OnClickListener {

	private TextView titleView;
	private Button backButton;
	private TextView contentView;
	private TextView timeView;
	private TextView msgTitleView;
	private FileRecord message;
	private MessageDatabase appManager;
	private Button openButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_msg_detail);
		// initViews reads the title, content and push time from this object, so it must be set
		// before initViews runs.
		message = (FileRecord) getIntent().getExtras().getSerializable("msg");
		String userName = PreferenceUtils.getUserName(this);
		appManager = MessageDatabase.getInstance(BaseApplication.getInstance(),
				userName);
		initViews();
	}
	
	private void initViews() {
		backButton = (Button) findViewById(R.id.leftBtn);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("详情");
		msgTitleView = (TextView) findViewById(R.id.msg_title);
		// Only the title is converted to half-width; the content is shown as received.
		msgTitleView.setText(toHalfWidth(message.getTitle()));
		contentView = (TextView) findViewById(R.id.msg_content);
		contentView.setText(message.getContent());
		timeView = (TextView) findViewById(R.id.time);
		timeView.setText(DateUtil.formatDateTime(message.getPushtime()));
		openButton = (Button) findViewById(R.id.open_btn);
		openButton.setOnClickListener(this);
	}

	
	/**
	 *  全角字符转换为半角字符
	 * @param  input
	 * @return 转换后的字符串
	 */
	private String toHalfWidth(String input) {
		// toCharArray on a null input throws, so the title must not be null. The copy is rewritten
		// in place: the ideographic space 12288 becomes an ASCII space 32. Full-width characters
		// 65281 to 65374 are shifted down by 65248 onto ASCII 33 to 126; for example, full-width A
		// (65313) becomes 65, plain A.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288){
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375){
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.leftBtn){
			finish();
		}else if(v.getId() == R.id.open_btn){
			// A null record, meaning the app is not in the local database, makes the tap do
			// nothing. So does any app type other than 0 or 1.
			ChatRecord chatRecord = appManager.getApp(message.getAppId());
			if(chatRecord != null){
				byte appType = chatRecord.getAppType();
				// 0: 本地应用 1: 网页应用
				if (appType == 0) {
					installOrDownloadApp(chatRecord);
				} else if (appType == 1) {
					// For web apps, the record's activity field is passed as the URL that
					// NavigationWebActivity loads, with the app name as its title.
					openWebPage(chatRecord.getAppName(),
							chatRecord.getActivity());
				}
			}
		}
		
	}
	
	private void openWebPage(String title, String url) {
		Intent intent = new Intent(this, NavigationWebActivity.class);
		Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("name", title);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * 打开一个应用 如果已安装 则直接打开 如果未安装 则下载安装
	 */
	private void installOrDownloadApp(ChatRecord appRecord) {
		String userName = PreferenceUtils.getUserName(this);
		String password = PreferenceUtils.getString2(this, userName);
		// A downloaded installer is looked for at appPath plus the app id plus .apk.
		File apkFile = new File(StoragePaths.appPath + appRecord.getAppId()
				+ ".apk");
		if (isPackageInstalled(appRecord.getPackageName())) {
			// 已经安装 则删除安装包并启动应用
			if (apkFile.exists()) {
				apkFile.delete();
			}
			launchApp(appRecord.getPackageName(), appRecord.getActivity(), userName,
					password);
		} else {
			// 没有安装 则进入安装应用界面
			Intent intent = new Intent(this, DownLoadNewApkActivity.class);
			Bundle b = new Bundle();
			b.putString("appId", appRecord.getAppId());
			b.putString("appName", appRecord.getAppName());
			b.putString("packageName", appRecord.getPackageName());
			b.putString("activity", appRecord.getActivity());
			b.putString("userName", userName);
			b.putString("password", password);
			if (isPackageInstalled(appRecord.getPackageName())) {
				b.putBoolean("isAppInstalled", true);
			} else {
				b.putBoolean("isAppInstalled", false);
			}
			intent.putExtras(b);
			startActivity(intent);
		}

	}

	private boolean isPackageInstalled(String packageName) {
		boolean installed = false;
		try {
			// getPackageInfo throws NameNotFoundException when no package of that name is
			// installed, and that is the only way this method returns false.
			getPackageManager().getPackageInfo(packageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	private void launchApp(String packageName, String activity, String userName,
			String password) {
		Intent intent = new Intent();
		// The target is an explicit component built from the record's package and activity names.
		// NEW_TASK starts it in its own task, and the extras pass the current user name, password
		// and this app's package name.
		ComponentName comp = new ComponentName(packageName, activity);
		intent.setComponent(comp);
		intent.setAction("android.intent.action.MAIN");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("userName", userName);
		intent.putExtra("password", password);
		intent.putExtra("appPackageName", "elink.mobile.im");
		startActivity(intent);
	}
}
