/*
 * Opens the ExDialog file browser rooted at /sdcard, titled from a string resource, and expects
 * the chosen file back on request code 2. Without a mounted SD card it only shows a toast.
 */
package elink.mobile.im.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import elink.mobile.im.util.DeviceUtil;

import java.io.File;

class OpenDirClickListener implements View.OnClickListener {
    final ChatMenuItemClickListener listener;

    OpenDirClickListener(ChatMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        if (DeviceUtil.isSdCardMounted()) {
            Intent intent = new Intent();
            intent.putExtra("explorer_title",
                    listener.chatFragment.getString(R.string.dialog_read_from_dir));
            intent.setDataAndType(
                    Uri.fromFile(new File("/sdcard")), "*/*");
            intent.setClass(listener.chatFragment, ExDialog.class);
            listener.chatFragment.startActivityForResult(intent, 2);
        } else {
            Toast.makeText(listener.chatFragment, "无SD卡无法发送文件！",
                    Toast.LENGTH_LONG).show();
        }
    }
}
