/*
 * When external storage is mounted, it opens ExDialog as a file picker rooted at /sdcard, titled
 * with the read-from-directory string. Otherwise it shows a long toast saying files cannot be sent
 * without an SD card.
 */
package elink.mobile.im.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import elink.mobile.im.util.DeviceUtil;

import java.io.File;

class OpenFileExplorerListener2 implements View.OnClickListener {
	
	final AttachMenuClickListener host;
	
	OpenFileExplorerListener2(AttachMenuClickListener host) {
		this.host = host;
	}
	
	@Override
	public void onClick(View browseButton) {
		if (DeviceUtil.isSdCardMounted()) {
			Intent i = new Intent();
			i.putExtra("explorer_title", host.activity.getString(R.string.dialog_read_from_dir));
			i.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
			i.setClass(host.activity, ExDialog.class);
			// Request code 2 identifies this pick in the host activity's result callback.
			host.activity.startActivityForResult(i, 2);
		} else {
			Toast.makeText(host.activity, "无SD卡无法发送文件！", Toast.LENGTH_LONG).show();
		}
	}
}
