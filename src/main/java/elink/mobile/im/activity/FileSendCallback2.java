/*
 * Tracks the HTTP upload of a file attached to a chat message. The request's user tag map links
 * each callback back to its Protocol0x0847 and to the message in the static ChatFragment.messages
 * list whose remote id equals the protocol's peer id. onLoading copies byte counts into the
 * ProgressInfo for the file's MD5, and onFailure sets that entry's progress to 999. onSuccess
 * posts the protocol on the EventBus, optionally records a file-transfer row, then marks every
 * progress entry complete. Each update is followed by an adapter refresh so the chat list redraws.
 */
package elink.mobile.im.activity;

import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.entity.ChatMessage;
import elink.mobile.im.entity.ProgressInfo;
import elink.mobile.im.protocol.request.Protocol0x0847;
import elink.mobile.im.util.EventBus;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Map;

// 文件发送回调：更新消息的传输进度和状态
class FileSendCallback2 extends com.web.client.http.callback.RequestCallback {

        final ChatFragment fragment;

        FileSendCallback2(ChatFragment chatFragment) {
            super();
            this.fragment = chatFragment;
        }

        @Override
        public void onSuccess(com.web.client.http.ResponseInfo arg0) {
            // The user tag must be the map set up with the request, holding Protocol, msgType,
            // MD5, FileName, FilePath, FileSize and isSaveHistory; a missing msgType or
            // isSaveHistory throws NullPointerException when unboxed.
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) this.getUserTag();
            Protocol0x0847 protocol0x0847 = (Protocol0x0847) map
                    .get("Protocol");
            if (protocol0x0847 != null) {
                int msgType = (Integer) map.get("msgType");
                // The protocol is posted only here, after the upload has succeeded, together with
                // the msgType taken from the tag.
                EventBus.getInstance().postProtocol0x0847(
                        protocol0x0847, msgType);
                String peerId = protocol0x0847.getPeerId().toString();
                String md5 = (String) map.get("MD5");
                String name = (String) map.get("FileName");
                String url = (String) map.get("FilePath");
                Long fileSize = (Long) map.get("FileSize");
                boolean isSaveHistory = (Boolean) map.get("isSaveHistory");
                // The row uses the peer id as both file id and message id, with self as sender and
                // the friend as receiver; a null FileSize throws when it is unboxed for
                // Double.valueOf.
                if (isSaveHistory) {
                    // 保存文件信息
                    UserProfile up = new UserProfile();
                    // 添加时间
                    up.setCompleteTime(new Timestamp(System.currentTimeMillis()));
                    up.setFileID(peerId);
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
                    up.setMessageID(peerId);
                    up.setMessageType((short) 0);
                    fragment.messageDb.insertFileTransfer(up);
                }
                ChatMessage cm = null;
                // A linear search by remote id: cm is reset to null after each miss, so after the
                // loop it is non-null only when a message matched. If the message is no longer in
                // the list, the status update is skipped.
                for (Iterator i = ChatFragment.messages.iterator(); i.hasNext();) {
                    cm = (ChatMessage) i.next();
                    if (peerId.equals(cm.getRemoteId())) {
                        break;
                    }
                    cm = null;
                }
                if (cm == null) {
                    return;
                }
                // Every ProgressInfo of the message is set to 1, not only the one for this MD5,
                // and the status map records 1 for this MD5.
                Map<String, ProgressInfo> infos = cm.getMentions();
                ProgressInfo info;
                for (Iterator<String> iter = infos.keySet().iterator(); iter
                        .hasNext();) {
                    String key = (String) iter.next();
                    info = (ProgressInfo) infos.get(key);
                    if (info != null) {
                        info.setProgress(1);
                    }
                }
                cm.getStatusMap().put(md5, 1);
                fragment.chatAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onFailure(com.web.client.exception.RequestException arg0, String arg1) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) this.getUserTag();
            String md5 = (String) map.get("MD5");
            Protocol0x0847 protocol0x0847 = (Protocol0x0847) map
                    .get("Protocol");
            // Stops at the first message whose remote id equals the peer id and sets 999 on that
            // file's ProgressInfo, a value distinct from the 1 used on success; the adapter is
            // refreshed even when no entry exists for the MD5.
            for (Iterator i = ChatFragment.messages.iterator(); i.hasNext();) {
                ChatMessage cm = (ChatMessage) i.next();
                if (cm.getRemoteId().equals(
                        protocol0x0847.getPeerId().toString())) {
                    ProgressInfo info = (ProgressInfo) cm.getMentions()
                            .get(md5);
                    if (info != null) {
                        info.setProgress(999);
                    }
                    fragment.chatAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onLoading(long arg0, long arg1, boolean arg2) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) this.getUserTag();
            String md5 = (String) map.get("MD5");
            Protocol0x0847 protocol0x0847 = (Protocol0x0847) map
                    .get("Protocol");
            // Runs repeatedly while bytes are sent: arg0 is stored as total, arg1 as done and arg2
            // as finished on the MD5's ProgressInfo. Each call scans the list and then redraws it.
            for (Iterator i = ChatFragment.messages.iterator(); i.hasNext();) {
                ChatMessage cm = (ChatMessage) i.next();
                if (cm.getRemoteId().equals(
                        protocol0x0847.getPeerId().toString())) {
                    ProgressInfo info = (ProgressInfo) cm.getMentions()
                            .get(md5);
                    if (info != null) {
                        info.setTotal(arg0);
                        info.setDone(arg1);
                        info.setFinished(arg2);
                    }
                    fragment.chatAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
