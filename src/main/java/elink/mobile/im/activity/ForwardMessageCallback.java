/*
 * Tracks an upload tied to the chat message chatId. During loading it copies byte counts into the
 * progress of that message's attachment for the MD5. On success it posts the Protocol0x0815 from
 * the tag map through the EventBus, may record the transfer, and marks the message done. On
 * failure it sets that attachment's progress to 999. Each handler redraws the message list after
 * changing the matching message.
 */
package elink.mobile.im.activity;

import com.web.client.exception.RequestException;
import com.web.client.http.ResponseInfo;
import com.web.client.http.callback.RequestCallback;

import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.entity.ChatMessage2;
import elink.mobile.im.entity.ProgressInfo;
import elink.mobile.im.protocol.request.Protocol0x0815;
import elink.mobile.im.util.EventBus;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class ForwardMessageCallback extends RequestCallback {
    final TogetherChatActivity activity;
    final String chatId;

    ForwardMessageCallback(TogetherChatActivity activity, String chatId) {
        super();
        this.activity = activity;
        this.chatId = chatId;
    }

    @Override
    public void onSuccess(ResponseInfo response) {
        Map params = (Map) getUserTag();
        Protocol0x0815 protocol = (Protocol0x0815) params.get("Protocol");
        // Without a Protocol entry, a success does nothing: there is no post, no record and no
        // message update.
        if (protocol != null) {
            // msgType must be present in the tag map, because unboxing a missing value throws.
            int msgType = (Integer) params.get("msgType");
            // The message is posted only after the upload has succeeded.
            EventBus.getInstance().postProtocol0x0815(chatId, protocol, msgType);
            String md5 = (String) params.get("MD5");
            String fileName = (String) params.get("FileName");
            String path = (String) params.get("FilePath");
            Long fileSize = (Long) params.get("FileSize");
            boolean saveHistory = (boolean) (Boolean) params.get("isSaveHistory");
            if (saveHistory) {
                UserProfile record = new UserProfile();
                record.setCompleteTime(new Timestamp(System.currentTimeMillis()));
                // The chat ID serves as both the file ID and the message ID of the history record.
                record.setFileID(chatId);
                record.setFileName(fileName);
                record.setFileSize(Double.valueOf(fileSize.longValue()));
                record.setTransType(Integer.valueOf(1));
                record.setReceiverUUID(activity.togetherInfo.getGUUID().toString());
                record.setSavePathName(path);
                record.setSenderUUID(activity.currentSession.getEmployeeId().toString());
                record.setStatus(Integer.valueOf(1));
                record.setOnLineType(Integer.valueOf(1));
                record.setMessageID(chatId);
                record.setMessageType((short) 1);
                activity.togetherDao.insertFileTransfer(record);
            }
            Iterator iter = activity.messages.iterator();
            while (iter.hasNext()) {
                ChatMessage2 msg = (ChatMessage2) iter.next();
                if (chatId.equals(msg.getMessageId())) {
                    Map attachments = msg.getAttachments();
                    // Every attachment of the message is marked finished, not only the one with
                    // this MD5.
                    Set keys = attachments.keySet();
                    Iterator keyIter = keys.iterator();
                    while (keyIter.hasNext()) {
                        String key = (String) keyIter.next();
                        ProgressInfo progress = (ProgressInfo) attachments.get(key);
                        if (progress != null) {
                            progress.setProgress(1);
                        }
                    }
                    // The receipt is keyed by MD5, and 1 is the success value shared with the
                    // other callbacks.
                    msg.getReceipts().put(md5, 1);
                    msg.setFilePath(path);
                    activity.messageAdapter.notifyDataSetChanged();
                    // Only the first message with this ID is updated.
                    break;
                }
            }
        }
    }

    @Override
    public void onFailure(RequestException error, String message) {
        Map params = (Map) getUserTag();
        String md5 = (String) params.get("MD5");
        Protocol0x0815 protocol = (Protocol0x0815) params.get("Protocol");
        Iterator iter = activity.messages.iterator();
        while (iter.hasNext()) {
            ChatMessage2 msg = (ChatMessage2) iter.next();
            // getMessageId() is called on each message, so every message in the list needs a non-null
            // id.
            if (!(msg.getMessageId().equals(chatId))) {
                continue;
            }
            Map attachments = msg.getAttachments();
            ProgressInfo progress = (ProgressInfo) attachments.get(md5);
            // An MD5 with no attachment entry leaves progress unchanged, but the list is still
            // redrawn.
            if (progress != null) {
                progress.setProgress(999);
            }
            activity.messageAdapter.notifyDataSetChanged();
            break;
        }
    }

    @Override
    public void onLoading(long position, long length, boolean finals) {
        Map params = (Map) getUserTag();
        String md5 = (String) params.get("MD5");
        Protocol0x0815 protocol = (Protocol0x0815) params.get("Protocol");
        Iterator iter = activity.messages.iterator();
        while (iter.hasNext()) {
            ChatMessage2 msg = (ChatMessage2) iter.next();
            if (!(msg.getMessageId().equals(chatId))) {
                continue;
            }
            Map attachments = msg.getAttachments();
            ProgressInfo progress = (ProgressInfo) attachments.get(md5);
            if (progress != null) {
                // For 512 of 2048 bytes, done becomes 512 and total becomes 2048, and finished
                // takes the finals flag.
                progress.setDone(position);
                progress.setTotal(length);
                progress.setFinished(finals);
            }
            activity.messageAdapter.notifyDataSetChanged();
            break;
        }
    }
}
