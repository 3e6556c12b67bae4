/*
 * Shows one file attached to a chat message and lets the user download or open it. All file
 * details arrive as intent extras read in initViews. initViews derives the display name and
 * extension and picks an icon. It then shows either the download button, or the open button
 * together with the file's size on disk. Downloading passes the file's md5 to FileService with a
 * DownFileCallback bound to this activity. The back key returns the current file details to the
 * caller as the result before closing.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.net.FileService;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.attachment.FileTypes;
import elink.mobile.im.attachment.FileUtils;
import elink.mobile.im.util.PreferenceUtils;

import java.io.File;

/**
 * 接收文件的界面
 */
public class DownFileActivity extends Activity implements View.OnClickListener {

	// 文件图标
	private ImageView fileIcon;
	// 文件名的显示
	private TextView fileNameView;
	// 显示文件大小
	TextView fileSizeView;
	// 下载文件按钮
	Button downloadButton;
	// 打开文件按钮
	Button openButton;
	// 显示下载进度
	ProgressBar progressBar;
	// 显示下载进度数值
	TextView progressText;
	// 包裹组件
	private Bundle extras;
	// 消息的id
	String messageId;
	// 待接收文件的md5
	private String md5;
	// 待接收文件的文件名
	private String fileName;
	// 待接收文件的状态
	int downState;
	// 标志是否为接收的文件
	private boolean isReceiveMsg;
	// 消息发送者的id
	String senderId;
	// 消息接收者的id
	String receiverId;
	// 文件的显示名字
	String displayName;
	// 文件的存放路径
	String filePath;
	// 文件扩展名
	private String fileExtension;
	// 数据库管理类
	MessageDatabase appManager;
	//文件大小
	long fileSize;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downfile_fragment);
		initViews();
	}

	private void initViews() {
		fileIcon = (ImageView) findViewById(R.id.fileIcon);
		fileNameView = (TextView) findViewById(R.id.filename);
		fileSizeView = (TextView) findViewById(R.id.filesize);
		downloadButton = (Button) findViewById(R.id.downbtn);
		openButton = (Button) findViewById(R.id.openbtn);
		progressBar = (ProgressBar) findViewById(R.id.pb_file_download);
		progressText = (TextView) findViewById(R.id.tv_pb_progress);
		downloadButton.setOnClickListener(this);
		openButton.setOnClickListener(this);
		progressBar.setVisibility(View.GONE);
		progressText.setVisibility(View.GONE);
		// getExtras is used without a null check, so the caller must always supply extras.
		extras = this.getIntent().getExtras();
		messageId = extras.getString("messageID");
		md5 = extras.getString("md5");
		fileName = extras.getString("fileName");
		downState = extras.getInt("state");
		isReceiveMsg = extras.getBoolean("isReceiveMsg");
		senderId = extras.getString("senderID");
		receiverId = extras.getString("receiverID");
		filePath = extras.getString("filePath");
		// For example, fileName docs/report.pdf gives display name report.pdf and extension pdf. A
		// name with no separator is shown whole, and a name with no dot keeps the whole name as
		// its extension.
		if (fileName != null && !"".equals(fileName)) {
			int index = fileName.lastIndexOf(File.separatorChar);
			displayName = fileName;
			if (index != -1)
				displayName = fileName.substring(index + 1);
			fileExtension = displayName;
			if (fileExtension != null) {
				int pos = fileExtension.lastIndexOf(".");
				if (pos != -1)
					fileExtension = fileExtension.substring(pos + 1);
			}

			fileNameView.setText(displayName);
			// Extensions that FileTypes has no icon for fall back to the unknown-file icon.
			Integer im = FileTypes.getIcon(fileExtension);
			if (im != null) {
				fileIcon.setImageResource(im);
			} else {
				fileIcon.setImageResource(R.drawable.file_unknow);
			}
		}
		// A file already downloaded (state 1), or one this user sent, is opened rather than
		// downloaded. Its size is read from filePath on disk; if the file is missing, fileSize
		// stays 0 and the size text is left as laid out.
		if (downState == 1 || !isReceiveMsg) {
			downloadButton.setVisibility(View.GONE);
			openButton.setVisibility(View.VISIBLE);
			// filePath must be non-null in this branch, because the File constructor throws on
			// null.
			File fileObject=new File(filePath);
			if(fileObject.exists()){
				fileSizeView.setVisibility(View.VISIBLE);
				fileSize=fileObject.length();
				String fileSizeStr=FileUtils.formatSize(fileSize);
				fileSizeView.setText(String.valueOf(fileSizeStr));
			}
		}else {
			downloadButton.setVisibility(View.VISIBLE);
			openButton.setVisibility(View.GONE);
			fileSizeView.setVisibility(View.GONE);
		}
		String currentUsername = PreferenceUtils.getUserName(this);
		appManager = MessageDatabase
				.getInstance(BaseApplication.getInstance(),
						currentUsername);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.downbtn:
			DownFileCallback downFileCallback = new DownFileCallback(this);
			// The download is identified only by md5, and the callback is given this activity.
			FileService.download(md5, downFileCallback);
			break;
		case R.id.openbtn:
			// Opening needs a name, an extension and a path; if any of them is missing or empty,
			// the tap is ignored.
			if (displayName == null || "".equals(displayName)
					|| fileExtension == null || "".equals(fileExtension)
					|| filePath == null || "".equals(filePath)) {
				break;
			}
			String mimetype = FileTypes.getMimeType(fileExtension);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			File file = new File(filePath);
			if (mimetype != null) {
				intent.setDataAndType(Uri.fromFile(file), mimetype);
			} else {
				intent.setDataAndType(Uri.fromFile(file), "*/*");
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	//重写返回键 当按下返回键 返回文件信息并关闭界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_OK with the message id, md5, display name, state, received flag, size
		// and path. It then finishes and reports the key as handled; other keys get the default
		// handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("MsgID", messageId);
			data.putExtra("Md5", md5);
			data.putExtra("fileName", displayName);
			data.putExtra("downstate", downState);
			data.putExtra("isReceiveMsg", isReceiveMsg);
			data.putExtra("fileSize", fileSize);
			data.putExtra("filePath", filePath);
			setResult(Activity.RESULT_OK, data);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

}
