/*
 * Drives the download screen through one file download. onStart shows the progress bar and text,
 * onLoading fills them with a percentage, and onSuccess or onFailure records the outcome as a file
 * transfer entry through the app manager. A success swaps the download button for the open button,
 * stores the file's path and size on the activity and hides the progress views. A failure stores a
 * status 0 entry with size zero and changes no views.
 */
package elink.mobile.im.activity;

import android.view.View;

import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.attachment.FileUtils;

import java.io.File;
import java.sql.Timestamp;

class DownFileCallback extends com.web.client.http.callback.RequestCallback {

    final DownFileActivity downFileActivity;

    DownFileCallback(DownFileActivity activity) {
        downFileActivity = activity;
    }

    @Override
    public void onSuccess(com.web.client.http.ResponseInfo response) {
        // downState and the button swap are set even when the result file is missing; only the
        // path, the size display and the transfer record depend on the file existing.
        downFileActivity.downState = 1;
        downFileActivity.downloadButton.setVisibility(View.GONE);
        downFileActivity.openButton.setVisibility(View.VISIBLE);
        File file = (File) response.result;
        if (file != null && file.exists()) {
            downFileActivity.filePath = file.getAbsolutePath();
            downFileActivity.fileSizeView.setVisibility(View.VISIBLE);
            downFileActivity.fileSize = file.length();
            String fileSize = FileUtils.formatSize(downFileActivity.fileSize);
            downFileActivity.fileSizeView.setText(String.valueOf(fileSize));

            UserProfile down = new UserProfile();
            down.setCompleteTime(new Timestamp(System.currentTimeMillis()));
            // The message id is used as both the file id and the message id of the record; status
            // 1 here against 0 in onFailure is what tells the two outcomes apart in storage.
            down.setFileID(downFileActivity.messageId);
            down.setMessageID(downFileActivity.messageId);
            down.setSenderUUID(downFileActivity.senderId);
            down.setReceiverUUID(downFileActivity.receiverId);
            down.setFileName(downFileActivity.displayName);
            down.setFileSize(Double.valueOf(downFileActivity.fileSize));
            down.setSavePathName(downFileActivity.filePath);
            down.setOnLineType(1);
            down.setStatus(1);
            down.setTransType(1);
            down.setMessageType((short) 0);

            downFileActivity.appManager.insertFileTransfer(down);
        }
        downFileActivity.progressBar.setVisibility(View.GONE);
        downFileActivity.progressText.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(com.web.client.exception.RequestException e, String message) {
        UserProfile down = new UserProfile();
        down.setCompleteTime(new Timestamp(System.currentTimeMillis()));
        down.setFileID(downFileActivity.messageId);
        down.setMessageID(downFileActivity.messageId);
        down.setSenderUUID(downFileActivity.senderId);
        down.setReceiverUUID(downFileActivity.receiverId);
        down.setFileName(downFileActivity.displayName);
        down.setOnLineType(1);
        down.setFileSize(0D);
        down.setStatus(0);
        down.setTransType(1);
        down.setMessageType(((short) 0));
        downFileActivity.appManager.insertFileTransfer(down);
    }

    @Override
    public void onStart() {
        downFileActivity.progressBar.setVisibility(View.VISIBLE);
        downFileActivity.progressText.setVisibility(View.VISIBLE);
        super.onStart();
    }

    @Override
    public void onLoading(long total, long current, boolean done) {
        // A zero total becomes 1 so the division cannot fail; for example total 2048 and current
        // 512 give 512*100/2048 = 25, shown as "(25%)".
        if (total == 0) {
            total = 1;
        }
        String progress = "下载中...(" + (int) (current * 100 / total) + "%)";
        downFileActivity.progressBar.setMax((int) total);
        downFileActivity.progressBar.setProgress((int) current);
        downFileActivity.progressText.setText(progress);
        super.onLoading(total, current, done);
    }
}
