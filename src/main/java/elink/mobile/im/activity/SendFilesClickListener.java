/*
 * Sends each file selected in the file dialog, using the path and a size label read from each
 * selected profile, then clears the static selection list.
 */
package elink.mobile.im.activity;

import android.view.View;
import android.widget.Toast;

import elink.mobile.im.contact.UserProfile;

import java.io.File;

class SendFilesClickListener implements View.OnClickListener {
    final ChatMenuItemClickListener listener;

    SendFilesClickListener(ChatMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        for (UserProfile user : ChatFragment.historyItems) {
            String filePath = user.getSavePathName();
            String fileSize = user.getFileName();
            File file = new File(filePath);
            // A missing file stops the loop at once. Earlier files have already been sent, and
            // historyItems is not cleared, so the remaining selections stay.
            if (!file.exists()) {
                Toast.makeText(listener.chatFragment, "发送的文件已被删除！",
                        Toast.LENGTH_LONG).show();
                return;
            } else {
                // Each file gets its own start time, read just before it is sent.
                listener.chatFragment.recordStartTime = System.currentTimeMillis();
                listener.chatFragment.sendNamedFile(file,
                        listener.chatFragment.recordStartTime, fileSize);
                listener.chatFragment.fileDialog.dismiss();
            }
        }
        ChatFragment.historyItems.clear();
    }
}
