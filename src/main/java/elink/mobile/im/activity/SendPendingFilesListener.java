/*
 * Sends each file in TogetherChatActivity's shared pending list through sendVideo, stamping each
 * with the current time as its record start. It closes the file dialog and then empties the list.
 */
package elink.mobile.im.activity;

import android.view.View;
import android.widget.Toast;

import elink.mobile.im.contact.UserProfile;

import java.io.File;

class SendPendingFilesListener implements View.OnClickListener {
	
	final AttachMenuClickListener host;
	
	SendPendingFilesListener(AttachMenuClickListener host) {
		this.host = host;
	}
	
	@Override
	public void onClick(View sendButton) {
		for (UserProfile item : TogetherChatActivity.pendingItems) {
			// Here getSavePathName holds the local file path and getFileName the name shown for it.
			String fileURL = item.getSavePathName();
			String fileName = item.getFileName();
			File file = new File(fileURL);
			// A missing file stops the loop at once. Earlier files are already sent, and the list
			// is not cleared, so the missing file and the rest stay queued.
			if (!file.exists()) {
				Toast.makeText(host.activity, "发送的文件已被删除！", Toast.LENGTH_LONG).show();
				return;
			}
			host.activity.recordStartTime = System.currentTimeMillis();
			host.activity.sendVideo(file, host.activity.recordStartTime, fileName);
			host.activity.fileSelectDialog.dismiss();
		}
		TogetherChatActivity.pendingItems.clear();
	}
}
