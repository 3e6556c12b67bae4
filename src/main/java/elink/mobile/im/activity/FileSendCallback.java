/*
 * Completes an upload started from the chat screen. On success it tells each member of the open
 * group about the file with a Protocol0x0601 carrying the MD5, posted through the EventBus. It may
 * also store a transfer record, and it sets the sending message's receipt for that MD5 to 1. On
 * failure it sets that receipt to 999. Values come from the user-tag map, keyed MsgID, MD5,
 * FileName, FilePath, FileSize and isSaveHistory.
 */
package elink.mobile.im.activity;

import com.web.client.exception.RequestException;
import com.web.client.http.ResponseInfo;
import com.web.client.http.callback.RequestCallback;

import elink.mobile.im.contact.GroupInfo;
import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.entity.ChatMessage2;
import elink.mobile.im.protocol.request.Protocol0x0601;
import elink.mobile.im.util.EventBus;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class FileSendCallback extends RequestCallback {
    final TogetherChatActivity activity;

    FileSendCallback(TogetherChatActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseInfo response) {
        Map params = (Map) getUserTag();
        String msgId = (String) params.get("MsgID");
        String md5 = (String) params.get("MD5");
        String fileName = (String) params.get("FileName");
        String path = (String) params.get("FilePath");
        Long fileSize = (Long) params.get("FileSize");
        // Unboxing requires isSaveHistory to be in the tag map, and FileSize must be present when
        // history is saved.
        boolean saveHistory = (boolean) (Boolean) params.get("isSaveHistory");
        // Members are read from togetherDao for the open group's GUUID each time an upload
        // succeeds.
        List groups = activity.togetherDao.getGroupMembers(activity.togetherInfo.getGUUID());
        if (groups != null && !groups.isEmpty()) {
            Iterator iter = groups.iterator();
            while (iter.hasNext()) {
                GroupInfo groupInfo = (GroupInfo) iter.next();
                // A member GUUID that is not a valid UUID string makes fromString throw
                // IllegalArgumentException.
                UUID groupId = UUID.fromString(groupInfo.getGUUID());
                Protocol0x0601 protocol = new Protocol0x0601();
                protocol.setDeviceId(groupId);
                protocol.setCount((short) 514);
                protocol.setChannel((byte) 0);
                byte[] payload = "".getBytes();
                // A null MD5 is sent as an empty payload.
                if (md5 != null) {
                    payload = md5.getBytes();
                }
                protocol.setPayload(payload);
                EventBus.getInstance().post(protocol);
            }
        }
        if (saveHistory) {
            UserProfile record = new UserProfile();
            record.setCompleteTime(new Timestamp(System.currentTimeMillis()));
            // The record gets a random file ID, and the message ID links it to the chat entry.
            record.setFileID(UUID.randomUUID().toString());
            record.setFileName(fileName);
            record.setFileSize(Double.valueOf(fileSize.longValue()));
            record.setTransType(Integer.valueOf(1));
            record.setReceiverUUID(activity.togetherInfo.getGUUID());
            record.setSavePathName(path);
            record.setSenderUUID(activity.currentSession.getEmployeeId().toString());
            record.setStatus(Integer.valueOf(1));
            record.setOnLineType(Integer.valueOf(1));
            record.setMessageID(msgId);
            record.setMessageType((short) 1);
            activity.togetherDao.insertFileTransfer(record);
        }
        if (msgId != null) {
            Iterator iter2 = activity.messages.iterator();
            while (iter2.hasNext()) {
                ChatMessage2 msg = (ChatMessage2) iter2.next();
                if (msgId.equals(msg.getMessageId())) {
                    msg.getReceipts().put(md5, 1);
                    // The list is redrawn only when the message's status is 1, but the receipt is
                    // updated either way.
                    if (msg.getStatus() == 1) {
                        activity.messageAdapter.notifyDataSetChanged();
                    }
                    // Message IDs are taken as unique, so the scan ends at the first match.
                    return;
                }
            }
        }
    }

    @Override
    public void onFailure(RequestException error, String message) {
        Map params = (Map) getUserTag();
        String md5 = (String) params.get("MD5");
        String msgId = (String) params.get("MsgID");
        if (!("".equals(md5))) {
            Iterator iter = activity.messages.iterator();
            while (iter.hasNext()) {
                ChatMessage2 msg = (ChatMessage2) iter.next();
                // Puts 999 under this MD5 only on the message this file was sent with.
                if (msgId != null && msgId.equals(msg.getMessageId())) {
                    msg.getReceipts().put(md5, 999);
                }
            }
        }
    }

    @Override
    public void onLoading(long position, long length, boolean finals) {
        // Only defers to the base class; upload progress is not reflected in the message list.
        super.onLoading(position, length, finals);
    }
}
