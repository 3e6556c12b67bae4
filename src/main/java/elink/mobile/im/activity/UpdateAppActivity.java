/*
 * Downloads an app package for the appId given in the launch extras and then offers to install it.
 * The download button deletes any old copy and calls FileService.downloadApk with an inner
 * callback. That callback shows progress, records the saved file's path and size on success, and
 * swaps the download button for the install button. Install opens the package through an
 * ACTION_VIEW intent with the Android package MIME type.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.web.client.exception.RequestException;
import com.web.client.http.callback.RequestCallback;
import com.web.client.http.ResponseInfo;

import elink.mobile.im.net.FileService;
import elink.mobile.im.attachment.FileUtils;
import elink.mobile.im.util.StoragePaths;

import java.io.File;

public class UpdateAppActivity extends Activity implements View.OnClickListener {
	private Button installButton;
	private Button downloadButton;
	private TextView fileSizeText;
	private TextView progressText;
	private ImageView iconView;
	private Context context;
	private ProgressBar progressBar;
	private long apkLength;
	/**
	 * Set only by a successful download. It stays null until then, and while it is null, install
	 * does nothing.
	 */
	private String apkPath;
	private String appId;
	private String appName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_activity);
		// Kept for the callback's failure toast and for the install intent.
		context = this;
		// The launch intent must carry extras. appId names both the icon file and the package file
		// under appPath.
		Bundle bundle = this.getIntent().getExtras();
		appId = bundle.getString("appId");
		appName = bundle.getString("appName");
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_download:
			startDownload();
			break;
		case R.id.btn_install:
			installApk();
			break;
		default:
			break;
		}
	}

	private void initViews() {
		findViewById(R.id.tv_localver).setVisibility(View.GONE);
		findViewById(R.id.tv_serverver).setVisibility(View.GONE);
		findViewById(R.id.tv_updateInstruction).setVisibility(View.GONE);
		this.fileSizeText = (TextView) findViewById(R.id.tv_filesize);
		this.downloadButton = (Button) findViewById(R.id.btn_download);
		this.installButton = (Button) findViewById(R.id.btn_install);
		this.progressText = (TextView) findViewById(R.id.tv_up_pb_progress);
		this.progressBar = (ProgressBar) findViewById(R.id.pb_up_file_download);
		iconView = (ImageView) findViewById(R.id.fileIcon);
		downloadButton.setOnClickListener(this);
		installButton.setOnClickListener(this);
		fileSizeText.setVisibility(View.GONE);
		installButton.setVisibility(View.GONE);
		progressText.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		// The icon is read from a file under appPath that is named by appId alone.
		iconView.setImageURI(Uri.fromFile(new File(StoragePaths.appPath
				+ appId)));
		downloadButton.setVisibility(View.VISIBLE);
		installButton.setVisibility(View.GONE);
	}

	/**************************************************************************************
	 * 
	 * 目的：开始下载应用程序升级包
	 * 
	 ***************************************************************************************
	 */
	private void startDownload() {
		// Removes any earlier package at appPath + appId + .apk before a new download starts.
		final File test = new File(StoragePaths.appPath + appId + ".apk");
		if (test.exists()) {
			test.delete();
		}
		DownloadCallback callback = new DownloadCallback();
		FileService.downloadApk(appId, callback);
	}

	/***************************************************************************************
	 * 
	 * 目的：安装下载成功的应用程序升级包
	 * 
	 ***************************************************************************************/
	private void installApk() {
		// Acts only after a successful download has set apkPath, and only while the saved file
		// still exists.
		if (apkPath != null) {
			File file = new File(apkPath);
			if (file.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.parse("file://" + file.toString()),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		}
	}

	private class DownloadCallback extends RequestCallback {

		@Override
		public void onSuccess(ResponseInfo responseInfo) {
			File file = (File) responseInfo.result;
			// A null or missing result skips the size display, but the install button is still
			// shown; install then checks apkPath itself.
			if (file != null && file.exists()) {
				apkPath = file.getAbsolutePath();
				apkLength = file.length();
				fileSizeText.setVisibility(View.VISIBLE);
				// formatSize turns the byte count into display text.
				String size = FileUtils.formatSize(apkLength);
				fileSizeText.setText(String.valueOf(size));
			}
			progressBar.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			installButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(RequestException error, String msg) {
			// 下载失败，删除文件
			String filePath = StoragePaths.appPath + appId + ".apk";
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			fileSizeText.setVisibility(View.GONE);
			installButton.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			Toast.makeText(context, "升级包下载失败，请重新下载", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onStart() {
			// The progress views become visible only once the request starts.
			progressBar.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.VISIBLE);
			super.onStart();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// The percentage uses integer math on longs, so 512 of 2048 bytes gives 25%. total
			// must be nonzero.
			String progressInfo = "下载中...(" + (int) ((current * 100) / total) + "%)";
			progressBar.setMax((int) total);
			progressBar.setProgress((int) current);
			progressText.setText(progressInfo);
			super.onLoading(total, current, isUploading);
		}

	}

}
