/*
 * Dispatches protocol events for the open one-to-one chat by numeric type. Most branches keep only
 * events for the conversation whose friend is fragment.friendUser and feed them into the
 * fragment's message list, database, and download and send helpers. Two fragment flags tie the
 * login events together: needsSign lets a type 65280 event trigger an automatic login with stored
 * credentials, and the type 258 reply clears it and sends pending photos when hasPendingSign is
 * set. Most branches compare identifiers through toString(), so values of different types still
 * match when their text agrees.
 */
package elink.mobile.im.activity;

import android.os.Bundle;

import rx.functions.Action1;
import elink.mobile.im.activity.util.TimeFormatter;
import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.entity.ChatMessage;
import elink.mobile.im.entity.ProgressInfo;
import elink.mobile.im.protocol.request.Protocol0x0847;
import elink.mobile.im.protocol.response.Protocol0x0602;
import elink.mobile.im.protocol.response.Protocol0x0848;
import elink.mobile.im.protocol.response.Protocol0x0854;
import elink.mobile.im.protocol.response.Protocol0x0910;
import elink.mobile.im.protocol.response.Protocol0xE001;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.MessageUtil;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.ProtocolEvent;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面的协议事件处理器。
 *
 * @see ChatFragment 所属的Fragment
 */
class ChatEventHandler2 implements Action1 {

        final ChatFragment fragment;

        ChatEventHandler2(ChatFragment chatFragment) {
            this.fragment = chatFragment;
        }

        @Override
        public void call(Object protocolEvent) {
            handleMessage((ProtocolEvent) protocolEvent);
        }

        public void handleMessage(ProtocolEvent protocolEvent) {
            // Any exception from a branch, such as a failed cast or a null field, is printed and
            // swallowed, so call never throws to its caller.
            try {
                switch (protocolEvent.type) {
                case 258: {
                    // 登录反馈
                    fragment.needsSign = false;
                    // Pending photos are sent before the flag is cleared; if sending throws,
                    // hasPendingSign stays set and the catch below prints the error.
                    if (fragment.hasPendingSign) {
                        fragment.sendPendingPhotos();
                        fragment.hasPendingSign = false;
                    }
                    break;
                }
                case 1538: {
                    // 文本消息
                    Protocol0x0602 protocol = (Protocol0x0602) protocolEvent
                            .protocol;
                    if (protocol != null) {
                        // The sequence field selects the sub-kind of this event; only 514 and 257
                        // are acted on, and other values are dropped.
                        int type = protocol.getSequence();
                        if (type == 514) {
                            // For 514 the payload bytes, decoded with the platform charset, are a
                            // message id that also names the cached file; a download starts only
                            // when that file is missing or has zero length, so an empty file is
                            // fetched again.
                            String messageId = new String(
                                    protocol.getPayload());
                            File file = new File(StoragePaths.chatFileCachePath
                                    + messageId);
                            if (!file.exists() || file.length() == 0) {
                                fragment.downloadFileByMd5(messageId);
                            }
                            break;
                        }
                        // For 257 only messages whose group id text matches the friend's employee
                        // id are shown; the id, type, content and send time come from the event's
                        // bundle rather than from the protocol object.
                        if (type == 257
                                && protocol.getGroupId()
                                        .toString()
                                        .equals(fragment.friendUser.getEmployeeId().toString())) {
                            Bundle data = protocolEvent.bundle;
                            String id = data.getString("msgID");
                            String msgType = data.getString("msgType");
                            String msgContent = data
                                    .getString("msgContent");
                            long msgSendTime = data.getLong("msgSendTime");
                            fragment.addLocalMessage(id, msgType,
                                    msgContent, msgSendTime, 1);
                        }
                    }
                    break;
                }
                case 2119: {
                    // 图片发送
                    Protocol0x0847 protocol = (Protocol0x0847) protocolEvent
                            .protocol;
                    // Here userId is compared with equals on the raw objects, not through
                    // toString(), so unlike the other branches a match depends on those objects'
                    // own equals. A match is shown as a sent message of type "7" with an empty
                    // local path and the current time.
                    if (protocol != null
                            && protocol.getUserId()
                                    .equals(fragment.friendUser.getEmployeeId())) {
                        fragment.addSentMessage(protocol, false, "", "7",
                                System.currentTimeMillis(), 0L);
                    }
                    break;
                }
                case 2120: {
                    // 图片返回
                    Protocol0x0848 protocol = (Protocol0x0848) protocolEvent
                            .protocol;
                    // Images addressed to any other conversation are ignored here.
                    if (protocol != null
                            && protocol.getId()
                                    .toString()
                                    .equals(fragment.friendUser.getEmployeeId().toString())) {
                        fragment.addReceivedMessage(protocol);
                    }
                    break;
                }
                case 2132: {
                    // 群组系统消息返回
                    Protocol0x0854 protocol = (Protocol0x0854) protocolEvent
                            .protocol;
                    // The message id text is compared with the friend's employee id, so only
                    // system messages for the open conversation are added.
                    if (protocol != null
                            && protocol.getMsgId().toString()
                                    .equals(fragment.friendUser.getEmployeeId().toString())) {
                        fragment.addSystemMessage(protocol);
                    }
                    break;
                }
                case 2320: {
                    // 查询历史消息回复，按条数累计页数
                    Protocol0x0910 protocol = (Protocol0x0910) protocolEvent
                            .protocol;
                    // Advances currentPage by the number of pages the returned items fill,
                    // rounding up: with pageSize 10, 25 items add 2 full pages, and since 25 % 10
                    // = 5 is above zero, one more, so 3 in total. An empty reply adds nothing, and
                    // a pageSize of 0 throws ArithmeticException, which the outer catch swallows.
                    if (protocol != null) {
                        int size = protocol.getItems().size();
                        fragment.currentPage += size / fragment.pageSize;
                        if (size % fragment.pageSize > 0) {
                            fragment.currentPage = fragment.currentPage + 1;
                        }
                    }

                    break;
                }
                case 57345: {
                    // 后台服务转来的消息
                    Protocol0xE001 protocol = (Protocol0xE001) protocolEvent
                            .protocol;
                    if (protocol != null) {
                        // The wrapped Protocol0x0848 supplies the uuid, description, time value
                        // and online flag used to rebuild the message.
                        Protocol0x0848 ack0x0848 = protocol.getPacket();
                        // 只处理当前会话的消息
                        if (protocol.getSessionId().toString()
                                .equals(fragment.friendUser.getEmployeeId().toString())) {
                            // A Protocol0x0847 addressed to the friend is rebuilt from the
                            // packet's uuid and description, so the message is built the same way
                            // as one made locally; its body then decides the content type string.
                            Protocol0x0847 tp0x0847 = fragment.buildProtocol(
                                    ack0x0848.getUuid(), ack0x0848.getDescription(),
                                    fragment.friendUser.getEmployeeId());
                            String imageContent = MessageUtil.getMessageType(
                                    tp0x0847.getBody(), null);
                            Map exp = new HashMap();
                            exp.put("Sender_self", fragment.selfUser.getEmployeeId()
                                    .toString());
                            exp.put("Receiver_friend", fragment.friendUser.getEmployeeId()
                                    .toString());
                            exp.put("Sender_friend", fragment.friendUser.getEmployeeId()
                                    .toString());
                            exp.put("Receiver_self", fragment.selfUser.getEmployeeId()
                                    .toString());
                            // The query map names both sender/receiver pairs, so messages in
                            // either direction count; the first returned row's send time, or 0
                            // when there is none, is what shouldShowTime compares the new
                            // message's time against.
                            List latestChatMessages = fragment.messageDb
                                    .getChatHistory(exp, 2, 1);
                            // 消息上一条时间
                            long lastMsgTime = 0L;
                            if (latestChatMessages.size() != 0) {
                                // History rows are elink.mobile.im.contact.ChatMessage, a
                                // different class from the entity ChatMessage imported above.
                                elink.mobile.im.contact.ChatMessage lastChatMessage = (elink.mobile.im.contact.ChatMessage) latestChatMessages
                                        .get(0);
                                lastMsgTime = lastChatMessage.getSendTime()
                                        .getTime();
                            }
                            ChatMessage cm = new ChatMessage(tp0x0847,
                                    fragment.friendUser, null);
                            cm.setContent(imageContent);
                            // sendTime comes from fragment.recordStartTime, while timeMillis is
                            // getTimeout() times 1000, the same value used for the show-time
                            // decision.
                            cm.setSendTime(fragment.recordStartTime);
                            cm.setTimeMillis(ack0x0848.getTimeout() * 1000);
                            cm.setShowTime(TimeFormatter.shouldShowTime(
                                    ack0x0848.getTimeout() * 1000, lastMsgTime));
                            // When the packet is flagged online, every key of the status map is
                            // taken as a file MD5 and downloaded, whether or not a local copy
                            // exists.
                            if (ack0x0848.isOnline()) {
                                // 接收远程文件需要重新下载
                                for (Iterator it = cm.getStatusMap().keySet()
                                        .iterator(); it.hasNext();) {
                                    String md5 = (String) it.next();
                                    fragment.downloadFileByMd5(md5);
                                }

                            }
                            // 需要下载缩略图
                            if ("2".equals(imageContent)
                                    || "4".equals(imageContent)) {
                                Map statusMap = cm.getMentions();
                                if (statusMap != null && !statusMap.isEmpty()) {
                                    for (Iterator it = statusMap.keySet()
                                            .iterator(); it.hasNext();) {
                                        String md5 = (String) it.next();
                                        File file = new File(
                                                StoragePaths.chatFileCachePath
                                                        + md5);
                                        if (file.exists()) {
                                            // 文件本地缓存路径存在了ownerId中
                                            cm.setOwnerId(file.getAbsolutePath());

                                            // 缩略图已在本地，直接标记为已下载
                                            ProgressInfo info = (ProgressInfo) statusMap
                                                    .get(md5);
                                            // Progress 1 is the same completed value that the file
                                            // send callback sets on success.
                                            info.setProgress(1);
                                            // 保存图片消息
                                            UserProfile up = new UserProfile();
                                            // 添加时间
                                            up.setCompleteTime(new Timestamp(
                                                    System.currentTimeMillis()));
                                            // The row reuses the message's remote id as both file
                                            // id and message id, and records the cached file's
                                            // size and path with status, online type and transfer
                                            // type all 1.
                                            up.setFileID(cm.getRemoteId());
                                            up.setMessageID(cm.getRemoteId());
                                            up.setSenderUUID(cm.getSender().getEmployeeId()
                                                    .toString());
                                            up.setReceiverUUID(cm.getReceiver()
                                                    .getEmployeeId().toString());
                                            up.setFileName(info.getLabel());
                                            // 缩略图大小
                                            up.setFileSize(Double.valueOf(file
                                                    .length()));
                                            up.setSavePathName(file.getAbsolutePath());// 存储本地的缓存地址
                                            up.setOnLineType(Integer.valueOf(1));
                                            up.setStatus(Integer.valueOf(1));
                                            up.setTransType(Integer.valueOf(1));
                                            up.setMessageType((short) 0);
                                            fragment.messageDb.insertFileTransfer(up);
                                        } else {
                                            // 未下载缩略图
                                            fragment.downloadFileByMd5(md5);
                                        }
                                    }
                                }

                            }
                            // The message goes into the static messages list shared by every
                            // ChatFragment, its remote id is added to messageIds, and the adapter
                            // is notified so the list redraws.
                            if (!ChatFragment.messageIds
                                    .contains(tp0x0847.getPeerId().toString())) {
                                ChatFragment.messages.add(cm);
                                ChatFragment.messageIds.add(cm.getRemoteId());
                                fragment.chatAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;
                }
                case 65280: {
                    // 需要时自动登录
                    if (fragment.needsSign) {
                        // Credentials come from preferences: the stored user name, and the string
                        // saved under that name as key. Nothing happens while needsSign is false,
                        // so once a login reply has cleared it, later events of this type do not
                        // log in again.
                        String accountName = PreferenceUtils
                                .getUserName(fragment);
                        String password = PreferenceUtils.getString2(fragment,
                                accountName);

                        IMBaseService.getInstance().login(accountName, password,
                                (byte) 4);

                    }
                    break;
                }
                default: {
                    break;
                }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }
    }
