/*
 * Finishes a file download for the chat screen. On success it finds every loaded message that
 * references the file's MD5, records the local path and marks the message done. On failure it
 * marks the same entries with 999. The MD5 comes from a map attached as the request's user tag.
 * Attachment entries also get a file-transfer record through togetherDao, with status 1 or 999.
 */
package elink.mobile.im.activity;

import com.web.client.exception.RequestException;
import com.web.client.http.ResponseInfo;
import com.web.client.http.callback.RequestCallback;

import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.entity.ChatMessage2;
import elink.mobile.im.entity.ProgressInfo;

import java.io.File;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Map;

class FileDownloadCallback extends RequestCallback {
    final TogetherChatActivity activity;
    final String chatId;

    FileDownloadCallback(TogetherChatActivity activity, String chatId) {
        super();
        this.activity = activity;
        this.chatId = chatId;
    }

    @Override
    public void onSuccess(ResponseInfo response) {
        // The downloaded File is the response result, and a null result leaves every message
        // untouched.
        File file = (File) response.result;
        if (file != null) {
            Map params = (Map) getUserTag();
            if (params != null) {
                String md5 = (String) params.get("MD5");
                // A null or empty MD5 skips the scan.
                if (!(md5 == null || "".equals(md5))) {
                    // The loop does not stop at the first match, so every message that carries
                    // this MD5 in its receipts or attachments is updated.
                    Iterator iter = activity.messages.iterator();
                    while (iter.hasNext()) {
                        ChatMessage2 msg = (ChatMessage2) iter.next();
                        Map receipts = msg.getReceipts();
                        if (receipts.containsKey(md5)) {
                            // The receipt value 1 is the same one that FileSendCallback and
                            // ForwardMessageCallback store on success.
                            receipts.put(md5, 1);
                            msg.setFilePath(file.getAbsolutePath());
                        }
                        Map attachments = msg.getAttachments();
                        if (attachments != null && attachments.containsKey(md5)) {
                            msg.setFilePath(file.getAbsolutePath());
                            ProgressInfo progress = (ProgressInfo) attachments.get(md5);
                            // Progress 1 is the finished value also used by the other callbacks.
                            progress.setProgress(1);
                            UserProfile profile = new UserProfile();
                            profile.setCompleteTime(new Timestamp(System.currentTimeMillis()));
                            // Both the file ID and the message ID of the record take the message
                            // ID.
                            profile.setFileID(msg.getMessageId());
                            profile.setMessageID(msg.getMessageId());
                            profile.setSenderUUID(msg.getPeer().getEmployeeId().toString());
                            profile.setReceiverUUID(msg.getReceiverId());
                            profile.setFileName(progress.getLabel());
                            // The size is the length of the file on disk, in bytes.
                            profile.setFileSize(Double.valueOf(file.length()));
                            profile.setSavePathName(file.getAbsolutePath());
                            profile.setTransType(Integer.valueOf(1));
                            profile.setStatus(Integer.valueOf(1));
                            profile.setOnLineType(Integer.valueOf(1));
                            profile.setMessageType((short) 1);
                            activity.togetherDao.insertFileTransfer(profile);
                        }
                        // Runs for each message scanned, not only for the ones that match.
                        activity.messageAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(RequestException error, String message) {
        Map params = (Map) getUserTag();
        String md5 = (String) params.get("MD5");
        // A null MD5 still passes this check; only the empty string skips the scan.
        if (!("".equals(md5))) {
            Iterator iter = activity.messages.iterator();
            while (iter.hasNext()) {
                ChatMessage2 msg = (ChatMessage2) iter.next();
                Map receipts = msg.getReceipts();
                if (receipts.containsKey(md5)) {
                    // 999 marks the failed download, in the receipts and in the attachment
                    // progress.
                    receipts.put(md5, 999);
                }
                Map attachments = msg.getAttachments();
                if (attachments != null && attachments.containsKey(md5)) {
                    ProgressInfo progress = (ProgressInfo) attachments.get(md5);
                    progress.setProgress(999);
                    UserProfile profile = new UserProfile();
                    profile.setCompleteTime(new Timestamp(System.currentTimeMillis()));
                    profile.setFileID(msg.getMessageId());
                    profile.setMessageID(msg.getMessageId());
                    profile.setSenderUUID(msg.getPeer().getEmployeeId().toString());
                    profile.setReceiverUUID(msg.getReceiverId());
                    profile.setFileName(progress.getLabel());
                    // Nothing was saved, so the record has zero size and no save path.
                    profile.setFileSize(Double.valueOf(0.0));
                    profile.setTransType(Integer.valueOf(1));
                    profile.setStatus(Integer.valueOf(999));
                    profile.setOnLineType(Integer.valueOf(1));
                    profile.setMessageType((short) 1);
                    activity.togetherDao.insertFileTransfer(profile);
                }
                activity.messageAdapter.notifyDataSetChanged();
            }
        }
    }
}
