/*
 * Handles the result of a file upload request whose user tag is a map holding Protocol, MD5,
 * FileName, FilePath, FileSize, msgType and isSaveHistory. On success it sends the E002 protocol
 * through the service, optionally logs the transfer in the message database, and marks the
 * matching chat message as done. Failure and loading update only the progress entry keyed by the
 * file's MD5. A chat message matches when its remote id equals the peer id of the record inside
 * the protocol, and only the first match is changed. Each branch that finds a match notifies
 * activity.adapter so the list redraws.
 */
package elink.mobile.im.activity;

import com.web.client.exception.RequestException;
import com.web.client.http.ResponseInfo;
import com.web.client.http.callback.RequestCallback;

import elink.mobile.im.entity.ChatMessage;
import elink.mobile.im.entity.ProgressInfo;
import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.protocol.request.Protocol0x0847;
import elink.mobile.im.protocol.request.Protocol0xE002;

import java.sql.Timestamp;
import java.util.Map;

// 发送文件异步回调
class SendFileCallback extends RequestCallback {
    final SelfChatActivity activity;

    SendFileCallback(SelfChatActivity mainPage) {
        this.activity = mainPage;
    }

    @Override
    public void onSuccess(ResponseInfo arg0) {
        @SuppressWarnings("unchecked")
        Map<String, Object> resultParams = (Map<String, Object>) getUserTag();
        Protocol0xE002 protocol0xE002 = (Protocol0xE002) resultParams.get("Protocol");
        Protocol0x0847 record = protocol0xE002.getRecord();
        // With no record nothing happens: no protocol is sent, no history is written and no status
        // changes.
        if (null != record) {
            // Unboxing msgType, and isSaveHistory below, requires both keys to be present in the
            // tag; a missing one throws NullPointerException.
            int msgType = (Integer) (resultParams.get("msgType"));
            activity.service.sendProtocolE002(protocol0xE002, msgType);

            String groupGuid = record.getPeerId().toString();
            String md5 = (String) resultParams.get("MD5");
            String name = (String) resultParams.get("FileName");
            String path = (String) resultParams.get("FilePath");
            Long fileSize = (Long) resultParams.get("FileSize");
            boolean isSaveHistory = (Boolean) resultParams.get("isSaveHistory");

            // save send log in database
            if (isSaveHistory) {
                UserProfile up = new UserProfile();
                up.setCompleteTime(new Timestamp(System.currentTimeMillis()));
                // The peer id string serves as both the file id and the message id of the history
                // entry.
                up.setFileID(groupGuid);
                up.setFileName(name);
                // The Long size is unboxed and widened to a double, so 2048L is stored as 2048.0.
                up.setFileSize(Double.valueOf(fileSize));
                up.setOnLineType(Integer.valueOf(1));
                up.setReceiverUUID(activity.conversation.getEmployeeId().toString());
                up.setSavePathName(path);
                up.setSenderUUID(activity.conversation.getEmployeeId().toString());
                up.setStatus(Integer.valueOf(1));
                up.setTransType(Integer.valueOf(1));
                up.setMessageID(groupGuid);
                up.setMessageType((short) 0);
                activity.messageDatabase.insertFileTransfer(up);
            }
            // update send status
            for (ChatMessage chatMessage : activity.messages) {
                if (groupGuid.equals(chatMessage.getRemoteId())) {
                    Map<String, ProgressInfo> progressInfo = chatMessage.getMentions();
                    // Every progress entry of the message is set to 1, not only the one for this
                    // MD5. The status map then records 1 under this MD5.
                    for (String key : progressInfo.keySet()) {
                        ProgressInfo progress = progressInfo.get(key);
                        if (progress != null) {
                            progress.setProgress(1);
                        }
                    }
                    Map<String, Integer> map = chatMessage.getStatusMap();
                    map.put(md5, 1);
                    activity.adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onFailure(RequestException arg0, String arg1) {
        @SuppressWarnings("unchecked")
        Map<String, Object> resultParams = (Map<String, Object>) getUserTag();
        String md5 = (String) resultParams.get("MD5");
        Protocol0xE002 protocol0xE002 = (Protocol0xE002) resultParams.get("Protocol");
        Protocol0x0847 protocol0x0847 = protocol0xE002.getRecord();
        for (ChatMessage chat : activity.messages) {
            // Unlike onSuccess, equals is called on the chat message's remote id, so a message
            // with a null remote id throws here.
            if (chat.getRemoteId().equals(protocol0x0847.getPeerId().toString())) {
                ProgressInfo progressInfo = chat.getMentions().get(md5);
                if (progressInfo != null) {
                    // Only the progress entry for this MD5 is changed, to 999. The status map is
                    // left as it was.
                    progressInfo.setProgress(999);
                }
                activity.adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onLoading(long total, long done, boolean arg2) {
        @SuppressWarnings("unchecked")
        Map<String, Object> resultParams = (Map<String, Object>) getUserTag();
        String md5 = (String) resultParams.get("MD5");
        Protocol0xE002 protocol0xE002 = (Protocol0xE002) resultParams.get("Protocol");
        Protocol0x0847 protocol0x0847 = protocol0xE002.getRecord();
        for (ChatMessage chat : activity.messages) {
            if (chat.getRemoteId().equals(protocol0x0847.getPeerId().toString())) {
                ProgressInfo progressInfo = chat.getMentions().get(md5);
                if (progressInfo != null) {
                    // The counts are copied as the request library reports them; for example total
                    // 2048 and done 512 leave the entry a quarter through, and arg2 is stored as
                    // the finished flag.
                    progressInfo.setTotal(total);
                    progressInfo.setDone(done);
                    progressInfo.setFinished(arg2);
                }
                activity.adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
