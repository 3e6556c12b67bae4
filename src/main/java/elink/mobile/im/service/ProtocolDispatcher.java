/*
 * Routes incoming server packets to storage, notifications and broadcasts, choosing the action by
 * the header code. The dispatcher keeps the IMBaseService it was built with and works on that
 * service's shared state: the connected flag, the static session and serviceHelper, and the
 * handler. Several message cases look up the sender in the per-user ContactDatabase and, if the
 * sender is not found, request the sender's details with a 0x0201 and a 0x0203 packet. After the
 * switch, each packet goes on to the registered callbacks, the EventBus and the service handler.
 * The shake-window branch is the one exception, because it returns early.
 */
package elink.mobile.im.service;

import android.os.Message;

import elink.mobile.im.activity.ChatFragment;
import elink.mobile.im.activity.TogetherChatActivity;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.ChatMessage;
import elink.mobile.im.contact.FriendRelation;
import elink.mobile.im.contact.LoginInfo;
import elink.mobile.im.contact.Member;
import elink.mobile.im.entity.ContactBundle;
import elink.mobile.im.entity.DownloadTask;
import elink.mobile.im.net.NotificationHelper;
import elink.mobile.im.net.PacketHandler;
import elink.mobile.im.control.TransferController;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.protocol.request.Protocol0x0201;
import elink.mobile.im.protocol.request.Protocol0x0203;
import elink.mobile.im.protocol.request.Protocol0x0803;
import elink.mobile.im.protocol.request.Protocol0x0847;
import elink.mobile.im.protocol.response.Protocol0x0105;
import elink.mobile.im.protocol.response.Protocol0x0107;
import elink.mobile.im.protocol.response.Protocol0x0202;
import elink.mobile.im.protocol.response.Protocol0x0207;
import elink.mobile.im.protocol.response.Protocol0x0209;
import elink.mobile.im.protocol.response.Protocol0x0602;
import elink.mobile.im.protocol.response.Protocol0x0700;
import elink.mobile.im.protocol.response.Protocol0x0804;
import elink.mobile.im.protocol.response.Protocol0x0806;
import elink.mobile.im.protocol.response.Protocol0x080A;
import elink.mobile.im.protocol.response.Protocol0x0816;
import elink.mobile.im.protocol.response.Protocol0x0848;
import elink.mobile.im.protocol.response.Protocol0x0854;
import elink.mobile.im.protocol.response.Protocol0x0908;
import elink.mobile.im.protocol.response.Protocol0x090E;
import elink.mobile.im.protocol.response.Protocol0x0910;
import elink.mobile.im.protocol.response.Protocol0x0912;
import elink.mobile.im.protocol.response.Protocol0x0915;
import elink.mobile.im.protocol.response.Protocol0x0916;
import elink.mobile.im.protocol.response.Protocol0x0922;
import elink.mobile.im.protocol.response.Protocol0x0924;
import elink.mobile.im.protocol.response.Protocol0x0925;
import elink.mobile.im.protocol.response.Protocol0xE001;
import elink.mobile.im.protocol.response.Protocol0xE003;
import elink.mobile.im.protocol.response.Protocol0xE005;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.MessageUtil;
import elink.mobile.im.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stateless apart from the service reference, so any per-connection state it changes lives on
 * IMBaseService.
 */
class ProtocolDispatcher implements PacketHandler {
    final IMBaseService service;

    ProtocolDispatcher(IMBaseService service) {
        this.service = service;
    }

    /**
     * The switch only adds side effects; the shared delivery after it runs for every code,
     * including codes with no case.
     */
    @Override
    public void handlePacket(BaseProtocol protocol) {
        // Each decimal label equals the hex code in the name of the class it casts to. For
        // example, 2120 is 0x0848 and 57345 is 0xE001.
        switch (protocol.getHeader().getCode()) {
            case 2:
                // The old flag has to be read before it is set to true below. A code 2 that
                // arrives while already connected therefore requests a transfer stop, but the
                // first one after a disconnect does not.
                if (service.connected) {
                    TransferController.requestStop();
                }
                // Both the static session and the service field are set, so readers of either see
                // the connection as up.
                IMBaseService.session.setConnected(true);
                service.connected = true;
                // Only one notification is cancelled here; code 258 cancels all of them.
                NotificationHelper.getInstance(service).cancelNotification();
                break;
            case 258:
                NotificationHelper.getInstance(service).cancelAllNotifications();
                break;
            case 261:
                Protocol0x0105 protocol0x0105 = (Protocol0x0105) protocol;
                // The server-supplied text is shown before the broadcast, so the notice appears
                // even if no receiver is registered.
                NotificationHelper.getInstance(service).showForceOfflineNotification(protocol0x0105.getText());
                // The action name is the simple class name, "Protocol0x0105". Receivers must
                // listen for that exact string.
                service.sendBroadcastProtocol(Protocol0x0105.class.getSimpleName(),
                        protocol0x0105);
                break;
            case 263:
                Protocol0x0107 protocol0x0107 = (Protocol0x0107) protocol;
                service.sendBroadcastProtocol(Protocol0x0107.class.getSimpleName(),
                        protocol0x0107);
                break;
            case 514:
                Protocol0x0202 protocol0x0202 = (Protocol0x0202) protocol;
                if (protocol0x0202 != null) {
                    IMBaseService.serviceHelper.updateEmployeeVCard(protocol0x0202);
                }
                break;
            case 519:
                Protocol0x0207 protocol0x0207 = (Protocol0x0207) protocol;
                if (protocol0x0207 != null) {
                    IMBaseService.serviceHelper.saveDepartmentsAndEmployees207(protocol0x0207);
                }
                break;
            case 521:
                Protocol0x0209 protocol0x0209 = (Protocol0x0209) protocol;
                if (protocol0x0209 != null) {
                    // Groups are saved before the loop reads them back from MessageDatabase, so
                    // the groups in this packet are already visible to the lookup below.
                    IMBaseService.serviceHelper.saveGroups(protocol0x0209);
                    String userName = PreferenceUtils.getUserName(service);
                    MessageDatabase messageDatabase = MessageDatabase.getInstance(service, userName);
                    ContactDatabase contactDatabase = ContactDatabase.getInstance(service, userName);
                    // Either database can be null for the current user name. In that case the case
                    // stops after saving the groups, and the shared delivery still runs.
                    if (messageDatabase == null || contactDatabase == null) {
                        break;
                    }
                    // Groups are fetched with a null parent. An empty or null result requests no
                    // contact details.
                    List<Member> groups = messageDatabase.getContactGroupsByParent(null);
                    if (groups == null || groups.isEmpty()) {
                        break;
                    }

                    for (Member group : groups) {
                        ContactBundle contactBundle = new ContactBundle();
                        LoginInfo loginInfo = new LoginInfo();
                        loginInfo.setGName(group.getGroupName());
                        contactBundle.setContact(loginInfo);
                        // Members of each group are listed by the group ID's string form. A group
                        // with no members is skipped.
                        List<FriendRelation> contacts = messageDatabase.getContactEmployees(group.getGroupID().toString());
                        if (contacts == null || contacts.isEmpty()) {
                            continue;
                        }

                        // request details of contacts that are not cached locally yet
                        for (FriendRelation contact : contacts) {
                            // The employee ID string is used both for the local lookup and,
                            // through UUID.fromString, for the request. An ID that is not in UUID
                            // form would throw there.
                            String userId = contact.getEmployeeId().toString();
                            // Only members missing from ContactDatabase cause requests. For each
                            // one, 0x0201 goes out through its dedicated sender and 0x0203 through
                            // the generic sendProtocol.
                            if (contactDatabase.getEmployeeById(userId) == null) {
                                Protocol0x0201 protocol0x0201 = new Protocol0x0201();
                                protocol0x0201.setUuid(UUID.fromString(userId));
                                service.sendProtocol0201(protocol0x0201);

                                Protocol0x0203 protocol0x0203 = new Protocol0x0203();
                                protocol0x0203.setUuid(UUID.fromString(userId));
                                service.sendProtocol(protocol0x0203);
                            }
                        }
                    }
                }
                break;
            case 527:
                // 0x020F presence, for the chat screens' "Protocol0x020F" receivers.
                service.sendBroadcastProtocol("Protocol0x020F", protocol);
                break;
            case 1538:
                Protocol0x0602 protocol0x0602 = (Protocol0x0602) protocol;
                // Handles only sequence 257 from someone other than the logged-in user. Here
                // getGroupId is compared with the session's employee ID, so a copy of the user's
                // own shake falls to the plain break and normal delivery.
                if (protocol0x0602 != null && protocol0x0602.getSequence() == 257 && !protocol0x0602.getGroupId().equals(BaseApplication.getUserSession().getEmployeeId())) {
                    // A random UUID and the current time identify the locally saved notice. The
                    // same ID, type "1", text and time are passed to dispatchMessageWithData
                    // below, so the dispatched message matches the stored row.
                    String messageId = UUID.randomUUID().toString();
                    long time = System.currentTimeMillis();
                    String msg = "发送了一个抖动窗口！";
                    IMBaseService.serviceHelper.saveLocalMessage(protocol0x0602.getGroupId().toString(), messageId, "1", msg, time, 1);
                    // The empty action name is the one that cases 2120, 2132, 2341 and 57347 also
                    // use for chat traffic.
                    service.sendBroadcastProtocol("", protocol0x0602);
                    // Missing sender details are requested only when ChatFragment is not the top
                    // activity.
                    if (!service.isTopActivity(ChatFragment.class.getName())) {
                        String userId = protocol0x0602.getGroupId().toString();
                        String userName = PreferenceUtils.getUserName(service);
                        ContactDatabase contactDatabase = ContactDatabase.getInstance(service, userName);
                        if (contactDatabase.getEmployeeById(userId) == null) {
                            Protocol0x0201 protocol0x0201 = new Protocol0x0201();
                            protocol0x0201.setUuid(protocol0x0602.getGroupId());
                            service.sendProtocol0201(protocol0x0201);

                            Protocol0x0203 protocol0x0203 = new Protocol0x0203();
                            protocol0x0203.setUuid(protocol0x0602.getGroupId());
                            service.sendProtocol(protocol0x0203);
                        }
                    }
                    service.dispatchMessageWithData(protocol, messageId, "1", msg, time);
                    // Returning here skips dispatchToCallbacks, the EventBus post and
                    // dispatchProtocol. The shake reaches listeners only through the broadcast and
                    // dispatchMessageWithData.
                    return;
                }
                break;
            case 1792:
                Protocol0x0700 protocol0x0700 = (Protocol0x0700) protocol;
                if (protocol0x0700 != null) {
                    // The notice is stored before it is broadcast, so receivers that read the
                    // database find it.
                    IMBaseService.serviceHelper.saveNotice(protocol0x0700);
                    service.sendBroadcastProtocol(Protocol0x0700.class.getSimpleName(),
                            protocol0x0700);
                }
                break;
            case 2052:
                Protocol0x0804 protocol0x0804 = (Protocol0x0804) protocol;
                IMBaseService.serviceHelper.updateSession(protocol0x0804);
                break;
            case 2054:
                Protocol0x0806 protocol0x0806 = (Protocol0x0806) protocol;
                if (protocol0x0806 != null) {
                    IMBaseService.serviceHelper.updateGroupMembers(protocol0x0806);
                }
                break;
            case 2058:
                Protocol0x080A protocol0x080A = (Protocol0x080A) protocol;
                // Only a result of 1 stores the group info; any other result is just passed on by
                // the shared delivery.
                if (protocol0x080A != null && protocol0x080A.getResult() == 1) {
                    IMBaseService.serviceHelper.saveSession(protocol0x080A.getGroupInfo());
                }
                break;
            case 2070:
                Protocol0x0816 protocol0x0816 = (Protocol0x0816) protocol;
                if (protocol0x0816 != null) {
                    // The system message is saved first. The following checks only decide what to
                    // request or broadcast.
                    IMBaseService.serviceHelper.saveSystemMessage(protocol0x0816);
                    String userName = PreferenceUtils.getUserName(service);
                    String userId = protocol0x0816.getOwnerId().toString();
                    // While TogetherChatActivity is on top, neither the group request nor the
                    // broadcast happens. The owner lookup after this block runs either way.
                    if (!service.isTopActivity(TogetherChatActivity.class.getName())) {
                        MessageDatabase messageDatabase = MessageDatabase.getInstance(service, userName);
                        // For an unknown group, a 0x0803 request is sent with this packet's ID as
                        // the session ID. Only a group already stored locally gets the broadcast
                        // under the name "Protocol0x0816".
                        if (messageDatabase.getGroup(protocol0x0816.getId().toString()) == null) {
                            Protocol0x0803 protocol0x0803 = new Protocol0x0803();
                            protocol0x0803.setSessionId(protocol0x0816.getId());
                            service.sendProtocol0803(protocol0x0803);
                        } else {
                            service.sendBroadcastProtocol(Protocol0x0816.class.getSimpleName(), protocol0x0816);
                        }
                    }
                    // The owner ID, not the group ID, decides whether contact details are
                    // requested.
                    ContactDatabase contactDatabase = ContactDatabase.getInstance(service, userName);
                    if (contactDatabase.getEmployeeById(userId) == null) {
                        Protocol0x0201 protocol0x0201 = new Protocol0x0201();
                        protocol0x0201.setUuid(protocol0x0816.getOwnerId());
                        service.sendProtocol0201(protocol0x0201);

                        Protocol0x0203 protocol0x0203 = new Protocol0x0203();
                        protocol0x0203.setUuid(protocol0x0816.getOwnerId());
                        service.sendProtocol(protocol0x0203);
                    }
                }
                break;
            case 2120:
                Protocol0x0848 protocol0x0848 = (Protocol0x0848) protocol;
                if (protocol0x0848 != null) {
                    // Saved before broadcasting, like the group message case below.
                    IMBaseService.serviceHelper.saveMessage(protocol0x0848);
                    service.sendBroadcastProtocol("", protocol0x0848);
                    if (!service.isTopActivity(ChatFragment.class.getName())) {
                        // In this case the packet's getId value is used as the user ID to check
                        // and request.
                        String userId = protocol0x0848.getId().toString();
                        String userName = PreferenceUtils.getUserName(service);
                        ContactDatabase contactDatabase = ContactDatabase.getInstance(service, userName);
                        if (contactDatabase.getEmployeeById(userId) == null) {
                            Protocol0x0201 protocol0x0201 = new Protocol0x0201();
                            protocol0x0201.setUuid(protocol0x0848.getId());
                            service.sendProtocol0201(protocol0x0201);

                            Protocol0x0203 protocol0x0203 = new Protocol0x0203();
                            protocol0x0203.setUuid(protocol0x0848.getId());
                            service.sendProtocol(protocol0x0203);
                        }
                    }
                }
                break;
            case 2132:
                Protocol0x0854 protocol0x0854 = (Protocol0x0854) protocol;
                if (protocol0x0854 != null) {
                    IMBaseService.serviceHelper.saveGroupMessage(protocol0x0854);
                    service.sendBroadcastProtocol("", protocol0x0854);
                    if (!service.isTopActivity(ChatFragment.class.getName())) {
                        // For group messages the getMsgId value is used as the ID to check and
                        // request.
                        String userId = protocol0x0854.getMsgId().toString();
                        String userName = PreferenceUtils.getUserName(service);
                        ContactDatabase contactDatabase = ContactDatabase.getInstance(service, userName);
                        if (contactDatabase.getEmployeeById(userId) == null) {
                            Protocol0x0201 protocol0x0201 = new Protocol0x0201();
                            protocol0x0201.setUuid(protocol0x0854.getMsgId());
                            service.sendProtocol0201(protocol0x0201);

                            Protocol0x0203 protocol0x0203 = new Protocol0x0203();
                            protocol0x0203.setUuid(protocol0x0854.getMsgId());
                            service.sendProtocol(protocol0x0203);
                        }
                    }
                }
                break;
            case 2312:
                Protocol0x0908 protocol0x0908 = (Protocol0x0908) protocol;
                if (protocol0x0908 != null) {
                    IMBaseService.serviceHelper.saveDepartmentsAndEmployees(protocol0x0908);
                }
                break;
            case 2318:
                Protocol0x090E protocol0x090E = (Protocol0x090E) protocol;
                if (protocol0x090E != null) {
                    // File records are synced into storage before receivers are told under
                    // "Protocol0x090E".
                    IMBaseService.serviceHelper.syncFileRecords(protocol0x090E);
                    service.sendBroadcastProtocol(Protocol0x090E.class.getSimpleName(),
                            protocol0x090E);
                }
                break;
            case 2320:
                Protocol0x0910 protocol0x0910 = (Protocol0x0910) protocol;
                if (protocol0x0910 != null) {
                    List list = protocol0x0910.getItems();
                    // The item list is passed to saveOfflineMessages as a raw List, without a
                    // check for empty.
                    IMBaseService.serviceHelper.saveOfflineMessages(list);
                }
                break;
            case 2322:
                Protocol0x0912 protocol0x0912 = (Protocol0x0912) protocol;
                if (protocol0x0912 != null) {
                    List list = protocol0x0912.getEmployees();
                    // An empty employee list skips saveEmployeeGroups, so the stored groups are
                    // left as they are.
                    if (list.size() > 0) {
                        IMBaseService.serviceHelper.saveEmployeeGroups(protocol0x0912);
                    }
                }
                break;
            case 2325:
                Protocol0x0915 protocol0x0915 = (Protocol0x0915) protocol;
                // The task is always built from the packet. Which store receives it depends on
                // getType.
                ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.setEventId(protocol0x0915.getUserId());
                downloadTask.setTitle(protocol0x0915.getName());
                downloadTask.setContent(protocol0x0915.getMemo());
                downloadTask.setStartDate(protocol0x0915.getCreateTime());
                downloadTask.setEndDate(protocol0x0915.getUpdateTime());
                downloadTask.setRemind(protocol0x0915.getStartTime());
                // The tag text and the type "20" are fixed for every task built here.
                downloadTask.setTag("个人");
                downloadTask.setType(String.valueOf(20));
                // Type 0 saves the task inside a one-element list, and type 1 saves it on its own.
                // Any other type saves nothing.
                switch (protocol0x0915.getType()) {
                    case 0:
                        taskList.add(downloadTask);
                        IMBaseService.serviceHelper.saveEmployeeList(taskList);
                        break;
                    case 1:
                        IMBaseService.serviceHelper.saveContact(downloadTask);
                        break;
                }

                break;
            case 2326:
                Protocol0x0916 protocol0x0916 = (Protocol0x0916) protocol;
                if (protocol0x0916 != null) {
                    // Each user ID deletes the stored session whose ID has that string form. An
                    // empty list deletes nothing.
                    ArrayList<UUID> ids = protocol0x0916.getUserIds();
                    for (int i = 0; i < ids.size(); i++) {
                        String id = ids.get(i).toString();
                        IMBaseService.serviceHelper.deleteSessionById(id);
                    }
                }
                break;
            case 2338:
                Protocol0x0922 protocol0x0922 = (Protocol0x0922) protocol;
                if (protocol0x0922 != null) {
                    IMBaseService.serviceHelper.saveSessionConfig(protocol0x0922.getInfo());
                }
                break;
            case 2340:
                Protocol0x0924 protocol0x0924 = (Protocol0x0924) protocol;
                if (protocol0x0924 != null) {
                    IMBaseService.serviceHelper.deleteSessions(protocol0x0924.getItems());
                }
                break;
            case 2341:
                Protocol0x0925 protocol0x0925 = (Protocol0x0925) protocol;
                IMBaseService.serviceHelper.saveReadReceipts(protocol0x0925);
                service.sendBroadcastProtocol("", protocol0x0925);
                break;
            case 57345:
                Protocol0xE001 protocol0xE001 = (Protocol0xE001) protocol;
                if (protocol0xE001 != null) {
                    // A reply is built only when the 0xE001 wraps a 0x0848 packet. Otherwise the
                    // case just falls through to the shared delivery.
                    Protocol0x0848 requestProtocol = protocol0xE001.getPacket();
                    if (requestProtocol != null) {
                        // build a reply message for the wrapped packet with default font settings
                        String commandId = requestProtocol.getDescription();
                        Protocol0x0847 protocol0x0847 = new Protocol0x0847();
                        // The peer is the wrapped packet's UUID, and the body is its description.
                        // That description also serves as the command ID for the message type
                        // below.
                        protocol0x0847.setPeerId(requestProtocol.getUuid());
                        protocol0x0847.setBody(commandId);
                        // The fixed name string is stored in the title field. The flag values that
                        // follow are constants, not taken from the wrapped packet.
                        String name = "微软雅黑";
                        protocol0x0847.setSequence(0);
                        protocol0x0847.setTitle(name);
                        // encode writes the name's byte length itself.
                        protocol0x0847.setFlags((byte) 10);
                        protocol0x0847.setType((byte) 0);
                        protocol0x0847.setState((byte) 0);
                        protocol0x0847.setMode((byte) 0);
                        // The user ID comes from the outer 0xE001 session ID, not from the wrapped
                        // packet.
                        protocol0x0847.setUserId(protocol0xE001.getSessionId());
                        protocol0x0847.setMode((byte) 1);
                        // The extras map holds one entry, key 0 mapped to value 0.
                        Map<Byte, Byte> map = new HashMap<Byte, Byte>();
                        byte key = (byte) 0;
                        byte value = (byte) 0;
                        map.put(key, value);
                        protocol0x0847.setExtras(map);
                        // The message type comes from the command ID alone, with null as the
                        // second argument.
                        String messageType = MessageUtil.getMessageType(commandId, null);
                        // The type string must be a decimal integer. If it is not, parseInt throws
                        // NumberFormatException, which leaves handlePacket before the shared
                        // delivery.
                        int tag = Integer.parseInt(messageType);
                        // Saved as an outgoing message tagged with the parsed type. The reply is
                        // stored here, not sent.
                        IMBaseService.serviceHelper.saveOutgoingMessage(protocol0x0847, tag);
                    }
                }
                break;
            case 57347:
                Protocol0xE003 protocol0xE003 = (Protocol0xE003) protocol;
                // The packet is stored and broadcast only when it wraps an inner packet. It is
                // cast without a null check.
                if (protocol0xE003.getPacket() != null) {
                    IMBaseService.serviceHelper.saveMessageE003(protocol0xE003);
                    service.sendBroadcastProtocol("", protocol0xE003);
                }
                break;
            case 57349:
                Protocol0xE005 protocol0xE005 = (Protocol0xE005) protocol;
                if (protocol0xE005 != null) {
                    List<ChatMessage> chatMessages = protocol0xE005.getItems();
                    // Both the user name and the database are looked up through the application
                    // context.
                    String userName = PreferenceUtils.getUserName(service.getApplicationContext());
                    MessageDatabase messageDatabase = MessageDatabase.getInstance(service.getApplicationContext(),
                            userName);
                    for (ChatMessage chatMessage : chatMessages) {
                        String commandId = chatMessage.getMsgID();
                        // Each item is checked by its message ID, so a repeated 0xE005 list adds
                        // no duplicate rows.
                        Object object = messageDatabase.getSelfChatMessage(commandId);
                        if (object == null) {
                            messageDatabase.insertSelfChatMessage(chatMessage, null);
                        }
                    }
                }
                break;
        }
        // Registered callbacks run first and receive every packet that reached this point,
        // whatever its code.
        service.dispatchToCallbacks(protocol);
        Message msg = new Message();
        // Subscribers tell packets apart by what, which holds the raw header code, and read the
        // protocol from obj.
        msg.what = protocol.getHeader().getCode();
        msg.obj = protocol;
        EventBus.getInstance().post(msg);
        // dispatchProtocol is called only when the service handler exists, so packets handled
        // before it is set miss this step.
        if (service.handler != null)
            service.dispatchProtocol(protocol);
    }
}
