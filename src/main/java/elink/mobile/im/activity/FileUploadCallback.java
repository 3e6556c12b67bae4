/*
 * Completes an HTTP file upload for a chat message. On success it notifies the friend with a
 * Protocol0x0601 carrying the file path, optionally writes a file-transfer row, and sets status 1
 * for the file's MD5 on the message whose remote id equals the tag's MsgID. On failure that status
 * becomes 999 instead. The request's user tag map supplies MsgID, MD5, FileName, FilePath,
 * FileSize and isSaveHistory.
 */
package elink.mobile.im.activity;

import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.entity.ChatMessage;
import elink.mobile.im.protocol.request.Protocol0x0601;
import elink.mobile.im.util.EventBus;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Map;

// 文件上传回调：上传成功后发送文件通知并更新消息状态
class FileUploadCallback extends com.web.client.http.callback.RequestCallback {

        final ChatFragment fragment;
        final String filePath;

        FileUploadCallback(ChatFragment chatFragment, String filePath) {
            super();
            this.fragment = chatFragment;
            this.filePath = filePath;
        }

        @Override
        public void onSuccess(com.web.client.http.ResponseInfo arg0) {
            // The notice goes to the friend's employee id with count 514 and channel 0; the
            // payload is the constructor's filePath as platform-charset bytes, or an empty array
            // when filePath is null.
            Protocol0x0601 protocol0x0601 = new Protocol0x0601();
            protocol0x0601.setDeviceId(fragment.friendUser.getEmployeeId());
            protocol0x0601.setCount((short) 514);
            protocol0x0601.setChannel((byte) 0);
            byte[] bq = "".getBytes();
            protocol0x0601.setPayload(filePath != null ? filePath.getBytes() : bq);
            EventBus.getInstance().postProtocol(protocol0x0601);

            // 需要另外保存发送的文件信息
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) this.getUserTag();
            String msgId = (String) map.get("MsgID");
            String md5 = (String) map.get("MD5");
            String name = (String) map.get("FileName");
            String url = (String) map.get("FilePath");
            Long fileSize = (Long) map.get("FileSize");
            // isSaveHistory is unboxed, so the tag must contain it, or a NullPointerException is
            // thrown after the notice has already been posted.
            boolean isSaveHistory = (Boolean) map.get("isSaveHistory");
            if (isSaveHistory) {
                // 保存文件信息
                UserProfile up = new UserProfile();
                // 添加时间
                up.setCompleteTime(new Timestamp(System.currentTimeMillis()));
                // Unlike the send callback, this row uses the tag's MsgID as both file id and
                // message id.
                up.setFileID(msgId);
                // 文件名
                up.setFileName(name);
                // 文件大小
                up.setFileSize(Double.valueOf(fileSize));
                up.setOnLineType(Integer.valueOf(1));
                up.setReceiverUUID(fragment.friendUser.getEmployeeId().toString());
                up.setSavePathName(url);// 存储本地的缓存地址
                up.setSenderUUID(fragment.selfUser.getEmployeeId().toString());
                up.setStatus(Integer.valueOf(1));
                up.setTransType(Integer.valueOf(1));
                up.setMessageID(msgId);
                up.setMessageType((short) 0);
                fragment.messageDb.insertFileTransfer(up);
            }

            // Without a MsgID the history row may still be written, but no message status changes.
            // The loop resets cm after each miss, so a null cm afterwards means no match.
            if (msgId != null) {
                ChatMessage cm = null;
                for (Iterator i = ChatFragment.messages.iterator(); i
                        .hasNext();) {
                    cm = (ChatMessage) i.next();
                    if (msgId.equals(cm.getRemoteId())) {
                        break;
                    }
                    cm = null;
                }
                if (cm == null) {
                    return;
                }
                cm.getStatusMap().put(md5, 1);
                // A redraw happens only when the message's send state is 1; otherwise the new
                // status shows at the adapter's next refresh.
                if (cm.getSendState() == 1) {
                    fragment.chatAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailure(com.web.client.exception.RequestException arg0, String arg1) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) this.getUserTag();
            String md5 = (String) map.get("MD5");
            String msgId = (String) map.get("MsgID");
            // A null MD5 still passes this check, since only an empty one is excluded. Every
            // message with the tag's MsgID, not just the first, gets status 999, and the list is
            // not redrawn here.
            if (!"".equals(md5)) {
                for (Iterator i = ChatFragment.messages.iterator(); i
                        .hasNext();) {
                    ChatMessage cm = (ChatMessage) i.next();
                    if (msgId != null && msgId.equals(cm.getRemoteId())) {
                        cm.getStatusMap().put(md5, 999);
                    }
                }
            }
        }

        @Override
        public void onLoading(long arg0, long arg1, boolean arg2) {
            // Progress handling is left to the base class; this callback keeps no per-byte state.
            super.onLoading(arg0, arg1, arg2);
        }
    }
