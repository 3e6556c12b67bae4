package elink.mobile.im.activity;

import android.view.View;
import android.widget.Toast;

import elink.mobile.im.contact.UserProfile;

import java.io.File;

// 确定
class SendSelectedFilesListener implements View.OnClickListener{
    final AttachMenuItemClickListener parent;

    SendSelectedFilesListener(AttachMenuItemClickListener mainPage) {
        this.parent = mainPage;
    }

    @Override
    public void onClick(View view) {
        // For these entries getSavePathName holds the file path and getFileName the name sent with it.
        for (UserProfile up : SelfChatActivity.cachedList) {
            String path = up.getSavePathName();
            String fileName = up.getFileName();
            File file = new File(path);

            if (!file.exists()) {
                Toast.makeText(this.parent.activity, "发送的文件已被删除！", Toast.LENGTH_LONG).show();
                // Stops at the first missing file: files before it are already sent and
                // cachedList is not cleared.
                return;
            }
            this.parent.activity.lastActionTime = System.currentTimeMillis();
            this.parent.activity.sendFileNamed(file, this.parent.activity.lastActionTime, fileName);
            this.parent.activity.fileDialog.dismiss();
        }
        // Cleared only after every selected file was sent.
        SelfChatActivity.cachedList.clear();
    }
}
