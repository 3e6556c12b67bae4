/*
 * Opens ExDialog as a file picker when storage is mounted, and otherwise shows a toast. The picker
 * gets a title taken from string resources and a starting location.
 */
package elink.mobile.im.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import elink.mobile.im.util.DeviceUtil;

import java.io.File;

class OpenFileExplorerListener implements View.OnClickListener {
    final AttachMenuItemClickListener parent;

    OpenFileExplorerListener(AttachMenuItemClickListener mainPage) {
        this.parent = mainPage;
    }

    @Override
    public void onClick(View view) {
        // 从文件浏览器选择文件
        if (DeviceUtil.isSdCardMounted()) {
            Intent intent = new Intent();
            intent.putExtra("explorer_title", this.parent.activity.getString(R.string.dialog_read_from_dir));
            intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
            intent.setClass(this.parent.activity, ExDialog.class);
            // Request code 2 separates this result from the camera capture, which uses 1.
            this.parent.activity.startActivityForResult(intent, 2);
        } else {
            Toast.makeText(this.parent.activity, "无SD卡无法发送文件！", Toast.LENGTH_LONG).show();
        }
    }
}
