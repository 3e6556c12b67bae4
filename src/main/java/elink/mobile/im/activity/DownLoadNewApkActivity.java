/*
 * Shows one app-market entry and moves it through download, install and open. The state lives in
 * two facts: whether the APK file exists at StoragePaths.appPath + appId + ".apk", and whether the
 * package is installed. initViews and onResume use those two facts to pick which of the three
 * buttons is visible. Clicking download deletes any old file and hands a DownloadCallback to
 * FileService, whose callbacks drive the progress bar and then swap in the install button. Install
 * hands the file to the system installer, and open starts the named activity with the account
 * extras.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import elink.mobile.im.net.FileService;
import elink.mobile.im.database.ElinkDataStore;
import elink.mobile.im.util.StoragePaths;

import java.io.File;

/**
 * 应用市场 单个应用  处理应用下载
 */
public class DownLoadNewApkActivity extends Activity  implements View.OnClickListener{

	private String tag = getClass().getSimpleName();


	/* 按钮 */
	private Button downloadButton, installButton,openButton;
	/* 显示下载的百分比 */
	private TextView progressText;
	/* 显示app的名称 */
	private TextView nameText;

	private ProgressBar progressBar;
	/* 保存最新下载的app详情 */
	private ElinkDataStore downloadHelper;
	/* 显示下载的app的图标 */
	private ImageView fileIcon;
	private Context context;
	/* 下载的apk文件路径 */
	private String apk_path;
	/* app ID */
	private String appId;
	/* app 名字 */
	private String appName;
	/* app 包路径名*/
	private String appPackageName;
	/* app 启动的Activity */
	private String appConfigName;
	/* 子供应用账户名*/
	private String appUserName;
	/* 子供应用密码*/
	private String appPassWd;
	/**
	 * Set true by onCreate so the first onResume skips its recheck, since initViews has just done
	 * it; onPause clears it so every later return, for example from the installer, rechecks the
	 * package and the file.
	 */
	private boolean isResume=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_new_apk);
		context = this;

		/* 取出待下载的app的id */
		Bundle bundle = this.getIntent().getExtras();
		// getExtras must not be null here, so the intent has to carry the app's extras; appId
		// alone fixes the APK path below.
		appId = bundle.getString("appId");
		apk_path = StoragePaths.appPath + appId + ".apk";
		appName=bundle.getString("appName");
		appPackageName = bundle.getString("packageName");
		appConfigName = bundle.getString("activity");
		appUserName=bundle.getString("userName");
		appPassWd=bundle.getString("password");
		isResume=true;
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!isResume){
			// The package name is read again from the intent on every resume; with no packageName
			// extra nothing changes.
			appPackageName = this.getIntent().getExtras().getString("packageName");
			if (appPackageName != null) {
				 if (isPackageInstalled(appPackageName)) {
					 openButton.setVisibility(View.VISIBLE);
					 openButton.setOnClickListener(this);
					 downloadButton.setVisibility(View.GONE);
					 installButton.setVisibility(View.GONE);
				 }else {
					 openButton.setVisibility(View.GONE);
					 // Not installed: install is offered only if a downloaded APK is already on
					 // disk, otherwise download.
					 boolean hasApk = new File(apk_path).exists();
					 downloadButton.setVisibility(hasApk ? View.GONE : View.VISIBLE);
					 installButton.setVisibility(hasApk ? View.VISIBLE : View.GONE);
				     installButton.setOnClickListener(this);
				 }
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isResume=false;
	}

	private boolean isPackageInstalled(String appPackageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			// getPackageInfo throws NameNotFoundException for an unknown package, which is how
			// absence is detected; flag 0 asks for no extra details.
			pm.getPackageInfo(appPackageName,0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	private void launchApp(String pkgName,String activity,String userName,String password) {
		Intent intent = new Intent();
		// An explicit component, so both the package and the activity class name from the extras
		// are used.
		ComponentName componentName=new ComponentName(pkgName, activity);
		intent.setComponent(componentName);
        intent.setAction(Intent.ACTION_MAIN);
        // NEW_TASK starts the target app in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("userName", userName);
		intent.putExtra("password", password);
		// This app's package name goes along under appPackageName, beside the account and
		// password.
		intent.putExtra("appPackageName","elink.mobile.im");
		startActivity(intent);
	}
	
	private class DownloadCallback extends com.web.client.http.callback.RequestCallback {
		@Override
		public void onSuccess(com.web.client.http.ResponseInfo result) {

			// result.result is cast to the downloaded File; a null or missing file leaves apk_path
			// at the path built in onCreate.
			File file = (File) result.result;

			// 记录下载完成的文件路径
			if (null != file && file.exists()) {
				apk_path = file.getAbsolutePath();
			}
			
			progressBar.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);

			downloadButton.setVisibility(View.GONE);// 隐藏下载图标
			installButton.setVisibility(View.VISIBLE);// 显示安装图标

		}

		@Override
		public void onFailure(com.web.client.exception.RequestException error, String errorMessage) {
			// Removes whatever file the failed download left at the expected path, so initViews
			// and onResume will offer download again rather than install.
			String appFilePagh = StoragePaths.appPath + appId; 
			File appFile = new File(appFilePagh + ".apk");
			if (appFile.exists()) {
				appFile.delete();
			}
			
			installButton.setVisibility(View.GONE);// 隐藏安装图标
			progressText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);

			Toast.makeText(context, "下载失败，请重新下载", Toast.LENGTH_LONG).show();

			// The download button keeps its visibility and is relabelled as a retry.
			downloadButton.setText("重新下载");
		
		}

		@Override
		public void onStart() {

			progressBar.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.VISIBLE);
			
			downloadHelper = ElinkDataStore.getInstance(context);
			
			super.onStart();
		}

		@Override
		public void onLoading(long total, long current, boolean forceUpdateUI) {

			// Integer percentage: total 2000 and current 500 give 100*500/2000 = 25; total 0 gives
			// 0 instead of dividing by zero.
			int progress = total > 0 ? (int) (100 * current / total) : 0;
			String str = "下载中..." + "(" + progress + "%" + ")";

			// 更新进度条
			progressBar.setMax((int) total);
			progressBar.setProgress((int) current);

			// 更新进度显示文字
			progressText.setText(str);

			super.onLoading(total, current, forceUpdateUI);
		}

	}

	private void initViews() {
		downloadButton = (Button) findViewById(R.id.btn_download);
		installButton = (Button) findViewById(R.id.btn_install);
		openButton=(Button)findViewById(R.id.btn_open);
		progressText = (TextView) findViewById(R.id.tv_up_pb_progress);
		nameText = (TextView) findViewById(R.id.tv_apk_name);
		progressBar = (ProgressBar) findViewById(R.id.pb_up_file_download);
		fileIcon = (ImageView) findViewById(R.id.fileIcon);
		
		
		downloadButton.setOnClickListener(this);
		installButton.setOnClickListener(this);
		openButton.setOnClickListener(this);
		downloadButton.setVisibility(View.VISIBLE);
		installButton.setVisibility(View.GONE);

		// Whether the APK exists decides install versus download, overriding the defaults just
		// set.
		File appFile = new File(StoragePaths.appPath + appId + ".apk");
		if (appFile.exists()) {
			installButton.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.GONE);
		} else {
			installButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
		}

		if(appPackageName==null ){
			openButton.setVisibility(View.GONE);
		}else{
			Bundle bundle = this.getIntent().getExtras();
			if(isAppInstalled(appPackageName)){
				// The isAppInstalled extra is false when absent; when it is true for an installed
				// package, open stays hidden and the download button is relabelled.
				if(bundle.getBoolean("isAppInstalled")){
					downloadButton.setText("下载应用");
					openButton.setVisibility(View.GONE);
				}else{
					openButton.setVisibility(View.VISIBLE);
				}
				
			}else{
				openButton.setVisibility(View.GONE);
			}
		}
		
		progressText.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		nameText.setText(appName);
		// The icon is read from a file in the same folder, named by appId without the .apk suffix.
		fileIcon.setImageURI(Uri.fromFile(new File(StoragePaths.appPath+ appId)));
	}

	/**
	 * 开始下载apk
	 */
	private void startDownload() {
		// Deleting first means a failed download cannot leave the old APK looking ready to
		// install.
		File appFile = new File(StoragePaths.appPath + appId + ".apk");
		if (appFile.exists()) {
			appFile.delete();
		}

		// 开始下载apk文件

		DownloadCallback downloadcallBack = new DownloadCallback();
		FileService.downloadApk(appId, downloadcallBack);
	}

	/**
	 * 安装apk应用
	 */
	private void installApk() {
		// Does nothing when the file is gone, for example after a failed download deleted it.
		if (apk_path != null) {
			final File apk_file = new File(apk_path);
			if (apk_file.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + apk_file.toString()), "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 设置点击事件Listener
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_download:
			startDownload();
			break;
		case R.id.btn_install:
			installApk();
			break;
		case R.id.btn_open:
			 // Checks again because the package may have been removed since the button was shown.
			 if (isPackageInstalled(appPackageName)) {
				 launchApp(appPackageName, appConfigName, appUserName, appPassWd);
			 }
			 break;
		default:
			break;
		}
	}

	/**
	 * 判断应用是否已安装
	 */
	private boolean isAppInstalled(String packageName) {

		// Same test as isPackageInstalled, but prints the stack trace on a miss; initViews uses
		// this one.
		PackageInfo p = null;
		try {
			p = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return p == null ? false : true;
	}


}
