package elink.mobile.im.activity;

import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.entity.ChatMessage;
import elink.mobile.im.entity.ProgressInfo;

import java.io.File;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Map;

// 文件下载回调：更新单聊消息中图片/附件的接收状态，并保存下载记录
class FileDownloadCallback2 extends com.web.client.http.callback.RequestCallback {
        final ChatFragment fragment;
        final String md5Key;

        FileDownloadCallback2(ChatFragment chatFragment, String md5) {
            super();
            this.fragment = chatFragment;
            this.md5Key = md5;
        }

        @Override
        public void onSuccess(com.web.client.http.ResponseInfo response) {
            File file = (File) response.result;
            if (file == null) {
                return;
            }
            Map map = (Map) this.getUserTag();
            if (map == null) {
                return;
            }
            String md5 = (String) map.get("MD5");
            if (md5 == null || "".equals(md5)) {
                return;
            }
            for (Iterator i = ChatFragment.messages.iterator(); i.hasNext();) {
                ChatMessage cm = (ChatMessage) i.next();
                // 图片：标记为已接收，本地路径存在audioPath中
                Map statusMap = cm.getStatusMap();
                if (statusMap.containsKey(md5)) {
                    cm.setAudioPath(file.getAbsolutePath());
                    statusMap.put(md5, 1);
                }
                // 附件：本地路径存在ownerId中，并保存下载记录
                Map mentions = cm.getMentions();
                if (mentions != null && mentions.containsKey(md5)) {
                    cm.setOwnerId(file.getAbsolutePath());
                    ProgressInfo info = (ProgressInfo) mentions.get(md5Key);
                    info.setProgress(1);
                    UserProfile up = new UserProfile();
                    up.setCompleteTime(new Timestamp(System.currentTimeMillis()));
                    up.setFileID(cm.getRemoteId());
                    up.setMessageID(cm.getRemoteId());
                    up.setSenderUUID(cm.getSender().getEmployeeId().toString());
                    up.setReceiverUUID(cm.getReceiver().getEmployeeId().toString());
                    up.setFileName(info.getLabel());
                    up.setFileSize(Double.valueOf(file.length()));
                    up.setSavePathName(file.getAbsolutePath());// 存储本地的缓存地址
                    up.setOnLineType(Integer.valueOf(1));
                    up.setStatus(Integer.valueOf(1));
                    up.setTransType(Integer.valueOf(1));
                    up.setMessageType((short) 0);
                    fragment.messageDb.insertFileTransfer(up);
                }
            }
            fragment.chatAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(com.web.client.exception.RequestException arg0, String arg1) {
            Map map = (Map) this.getUserTag();
            String md5 = (String) map.get("MD5");
            if ("".equals(md5)) {
                return;
            }
            for (Iterator i = ChatFragment.messages.iterator(); i.hasNext();) {
                ChatMessage cm = (ChatMessage) i.next();
                Map statusMap = cm.getStatusMap();
                if (statusMap.containsKey(md5)) {
                    statusMap.put(md5, 999);
                }
                Map mentions = cm.getMentions();
                if (mentions != null && mentions.containsKey(md5)) {
                    ProgressInfo info = (ProgressInfo) mentions.get(md5);
                    info.setProgress(999);
                    UserProfile up = new UserProfile();
                    up.setCompleteTime(new Timestamp(System.currentTimeMillis()));
                    up.setFileID(cm.getRemoteId());
                    up.setMessageID(cm.getRemoteId());
                    up.setSenderUUID(cm.getSender().getEmployeeId().toString());
                    up.setReceiverUUID(cm.getReceiver().getEmployeeId().toString());
                    up.setFileName(info.getLabel());
                    up.setFileSize(Double.valueOf(0.0D));
                    up.setOnLineType(Integer.valueOf(1));
                    up.setStatus(Integer.valueOf(999));
                    up.setTransType(Integer.valueOf(1));
                    up.setMessageType((short) 0);
                    fragment.messageDb.insertFileTransfer(up);
                }
            }
            fragment.chatAdapter.notifyDataSetChanged();
        }
    }
