/*
 * Turns protocol packets and app entities into rows of the current user's MessageDatabase and
 * ContactDatabase. Every public method is a standalone entry point: it resolves the user name,
 * from preferences or from the BaseApplication session, then opens that user's database. It builds
 * an entity such as ChatMessage, HistoryMessage, Settings, Contact, Conversation or LoginInfo from
 * packet fields and saves or enqueues it, often with a callback built around this handler.
 * Chat-style methods then write a recent entry (PushMessage or Note). They also record a per-peer
 * time in IMBaseService, which saveLocalMessage reads back to decide whether a message shows its
 * time.
 */
package elink.mobile.im.service;

import android.content.Context;

import elink.mobile.im.activity.util.TimeFormatter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.Badge;
import elink.mobile.im.contact.ChatMessage;
import elink.mobile.im.contact.Contact;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.contact.FriendRelation;
import elink.mobile.im.contact.GroupInfo;
import elink.mobile.im.contact.HistoryMessage;
import elink.mobile.im.contact.LoginInfo;
import elink.mobile.im.contact.Member;
import elink.mobile.im.contact.Note;
import elink.mobile.im.contact.PushMessage;
import elink.mobile.im.contact.Settings;
import elink.mobile.im.contact.TextPair;
import elink.mobile.im.attachment.VCard;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.entity.ChatRecord;
import elink.mobile.im.entity.ChatSession;
import elink.mobile.im.entity.DownloadTask;
import elink.mobile.im.entity.UserProfile;
import elink.mobile.im.protocol.request.Protocol0x0815;
import elink.mobile.im.protocol.request.Protocol0x0847;
import elink.mobile.im.protocol.response.Protocol0x0202;
import elink.mobile.im.protocol.response.Protocol0x0207;
import elink.mobile.im.protocol.response.Protocol0x0209;
import elink.mobile.im.protocol.response.Protocol0x0700;
import elink.mobile.im.protocol.response.Protocol0x0804;
import elink.mobile.im.protocol.response.Protocol0x0806;
import elink.mobile.im.protocol.response.Protocol0x0816;
import elink.mobile.im.protocol.response.Protocol0x0848;
import elink.mobile.im.protocol.response.Protocol0x0854;
import elink.mobile.im.protocol.response.Protocol0x0908;
import elink.mobile.im.protocol.response.Protocol0x090E;
import elink.mobile.im.protocol.response.Protocol0x0912;
import elink.mobile.im.protocol.response.Protocol0x0925;
import elink.mobile.im.protocol.response.Protocol0xE001;
import elink.mobile.im.protocol.response.Protocol0xE003;
import elink.mobile.im.util.MessageUtil;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.PreferencesHelper;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 将协议包携带的数据保存到本地数据库
 */
public class ImProtocolHandler {

	/**
	 * The fully qualified class name doubles as the log4j logger name.
	 */
	private static final String TAG = ImProtocolHandler.class.getName();
	
	private static final Logger logger = Logger.getLogger(TAG);
	
	/**
	 * Used to resolve the user name and to open the per-user databases; several methods use
	 * BaseApplication.getInstance() instead.
	 */
	Context context;
	
	PreferencesHelper storage;
	
	/**
	 * Only the context is kept; every method fetches its database instance anew, so no database
	 * handle is cached here.
	 */
	public ImProtocolHandler(Context context) {
		this.context = context;
	}
	


	/**
	 * Stores a received one-to-one Protocol0x0848 message as unread, addressed to the current
	 * user, and then refreshes the sender's recent-contact entry.
	 */
	public void saveMessage(Protocol0x0848 body){
		ChatMessage msg = new ChatMessage(body);
		// The type comes from the description via MessageUtil.getMessageType and is parsed as an
		// int, so a non-numeric result throws before anything is saved.
		msg.setMsgType(Integer.parseInt(MessageUtil.getMessageType(body.getDescription(), null)));
		msg.setRead(false);
		String userName = PreferenceUtils.getUserName(context);
		ContactDatabase cdb = ContactDatabase.getInstance(context, userName);
		// The current user's own record must already exist in ContactDatabase, because its
		// employee id becomes the receiver on the next line.
		Conversation dm = cdb.getEmployeeByUserName(userName);
		msg.setReceiver(dm.getEmployeeId().toString());
		String propableSenderId = body.getId().toString();
		// The time-display flag is fixed at 0 here, whereas saveLocalMessage computes it from the
		// stored peer timestamp.
		msg.setIsDisplayTime((byte)0);
		// Records this arrival for the sender id; a later saveLocalMessage for the same peer reads
		// it as the previous activity time.
		IMBaseService.getInstance().putTimestamp(propableSenderId,System.currentTimeMillis());
		MessageDatabase mdb = MessageDatabase.getInstance(context, userName);
		mdb.enqueueChatMessage(msg ,new NewMessageSyncCallback(this));
		
		//保存最近消息到消息记录
		PushMessage pmsg = new PushMessage();
		pmsg.setMessageID(body.getUuid().toString());
		pmsg.setEmployeeId(body.getId().toString());
		pmsg.setTxtMsg(body.getDescription());
		// Looks up the sender only to add avatar path and name; an unknown sender still gets a
		// recent entry, just without them.
		Conversation recentContact = cdb.getEmployeeById(body.getId().toString());
		
		pmsg.setLastTime(new Timestamp(System.currentTimeMillis()));
		if(null != recentContact){
			// Assumes a known contact always has a non-null head icon object.
			pmsg.setPicSavePath(recentContact.getHeadico().getPicSavePath());
			pmsg.setEmployeeName(recentContact.getEmployeeName());
		}
		
		mdb.saveRecentContact(pmsg);
	}
	
	/**
	 * Stores a received group message from Protocol0x0854 under a freshly generated local id,
	 * merges in the text of the message it refers to, and refreshes the recent entry.
	 */
	public void saveGroupMessage(Protocol0x0854 body){
		UUID uuid = UUID.randomUUID();
		ChatMessage msg = new ChatMessage(body, uuid.toString());
	
		// As in saveMessage, a non-numeric type string from MessageUtil throws
		// NumberFormatException here.
		msg.setMsgType(Integer.parseInt(MessageUtil.getMessageType(body.getContent(), null)));
		msg.setRead(false);
		String userName = PreferenceUtils.getUserName(context);
		ContactDatabase cdb = ContactDatabase.getInstance(context, userName);
		Conversation dm = cdb.getEmployeeByUserName(userName);
		msg.setReceiver(dm.getEmployeeId().toString());
		String propableSenderId = body.getMsgId().toString();
		msg.setIsDisplayTime((byte)0);
		IMBaseService.getInstance().putTimestamp(propableSenderId,System.currentTimeMillis());
		MessageDatabase mdb = MessageDatabase.getInstance(context, userName);
		
		// The packet's toId is read as the id of an earlier chat message; if found, its text is
		// appended, e.g. "好的" plus found "明天开会" gives "好的\n内容:明天开会".
		ChatMessage chatMsg = mdb.findChatMessage(body.getToId().toString());
		if(chatMsg != null){
			msg.setTxtMsg(msg.getTxtMsg()+"\n内容:"+chatMsg.getTxtMsg());
		}
		// The caller's packet is changed: its text becomes the merged text and its toId the local
		// uuid; the lookup above has to run before toId is overwritten.
		body.setText(msg.getTxtMsg());
		body.setToId(uuid);
		mdb.enqueueChatMessage(msg ,new NewMessageCheckCallback(this));
		
		//保存最近消息到消息记录
		PushMessage pmsg = new PushMessage();
		// As in saveMessage: sender holds the message id (the local one), title the peer id.
		pmsg.setMessageID(body.getToId().toString());
		// The recent entry is keyed by the packet's msgId, which is also the key used for the
		// timestamp and the contact lookup.
		pmsg.setEmployeeId(body.getMsgId().toString());
		pmsg.setTxtMsg(body.getContent());
		Conversation recentContact = cdb.getEmployeeById(body.getMsgId().toString());
		pmsg.setLastTime(new Timestamp(System.currentTimeMillis()));
		if(null != recentContact){
			pmsg.setPicSavePath(recentContact.getHeadico().getPicSavePath());
			pmsg.setEmployeeName(recentContact.getEmployeeName());
		}
		mdb.saveRecentContact(pmsg);
	}
	
	/**
	 * Saves a message created locally (title, url, mime, period). A from value of 1 means the peer
	 * sent it to the current user; any other value means the current user sent it to the peer.
	 */
	public void saveLocalMessage(String propableSenderId,String title,String url,String mime,long period,int from){
		String senderId, receiverId;
		long current = System.currentTimeMillis();
		long last = 0; 
		
		if(from == 1){
			receiverId = BaseApplication.getUserSession().getEmployeeId().toString();
			senderId = propableSenderId;
			// The previous timestamp is read before it is overwritten, so shouldShowTime compares
			// this message with the last activity for the peer. With no earlier activity, last is
			// 0.
			Long t = IMBaseService.getInstance().getTimestamp(senderId);
			last = (t == null ? 0 : t.longValue());
			IMBaseService.getInstance().putTimestamp(propableSenderId,current);	
		}else{
			// Outgoing case: roles swap, but the timestamp is keyed by the same peer id and is
			// again read before it is overwritten.
			senderId = BaseApplication.getUserSession().getEmployeeId().toString();
			receiverId = propableSenderId;
			Long t = IMBaseService.getInstance().getTimestamp(propableSenderId);
			last = (t == null ? 0 : t.longValue());
			IMBaseService.getInstance().putTimestamp(propableSenderId,current);
		}
		// The title argument is also used as the recent entry's message id further down.
		ChatMessage msg = new ChatMessage(senderId, title, url, mime, period);
		// Incoming local messages start unread; outgoing ones are stored as already read.
		if(from == 1){
			msg.setRead(false);
		}else{
			msg.setRead(true);
		}
		// The user name comes from preferences, while sender and receiver ids come from the
		// BaseApplication session.
		String userName = PreferenceUtils.getUserName(context);
		msg.setReceiver(receiverId);
		// Example: if shouldShowTime returns true for current and last, the flag is 1; a first
		// message for a peer is compared with last = 0.
		msg.setIsDisplayTime((byte)(TimeFormatter.shouldShowTime(current, last) ? 1 : 0));
		MessageDatabase mdb = MessageDatabase.getInstance(context, userName);
		mdb.enqueueChatMessage(msg, null);
		
		//保存最近消息到消息记录
		PushMessage pmsg = new PushMessage();
		pmsg.setMessageID(title);
		// Both branches store propableSenderId, because that id is the sender when incoming and
		// the receiver when outgoing, so the entry is always keyed by the peer.
		if(from == 1){
			pmsg.setEmployeeId(senderId);
		}else{
			pmsg.setEmployeeId(receiverId);
		}
		pmsg.setLastTime(new Timestamp(System.currentTimeMillis()));
		mdb.saveRecentContact(pmsg);
	}
	/**
	 * 保存接收回去的消息
	 * @param p
	 */
	public void saveMessageE003(Protocol0xE003 p) {
		// Protocol0xE003 wraps a Protocol0x0848 packet, which is unpacked and stored much like
		// saveMessage.
		Protocol0x0848 body = p.getPacket();
		
		ChatMessage msg = new ChatMessage(body);
		
		msg.setMsgType(Integer.parseInt(MessageUtil.getMessageType(body.getDescription(), null)));
		msg.setRead(false);
		String userName = PreferenceUtils.getUserName(context);
		String propableSenderId = body.getId().toString();
		// Unlike saveMessage, the receiver is the packet's own id, the same id used as the
		// timestamp key below, and the current user is not looked up.
		msg.setReceiver(body.getId().toString());
		// Source type 1 is set only here; saveOutgoingMessageQuiet sets 0 and the other chat paths
		// leave it unset.
		msg.setSourceType(1);
		msg.setIsDisplayTime((byte)0);
		
		IMBaseService.getInstance().putTimestamp(propableSenderId,System.currentTimeMillis());
		MessageDatabase db= MessageDatabase.getInstance(context, userName);
		// Goes through insertSelfChatMessage with a ChatNotifyCallback rather than
		// enqueueChatMessage.
		db.insertSelfChatMessage(msg,new ChatNotifyCallback(this));
	}
	
	/**
	 * Turns a Protocol0x0700 notice into an unread Settings row; a null packet is ignored.
	 */
	public void saveNotice(Protocol0x0700 p){
		if(p != null){
			// A random id per call means the same notice received twice becomes two rows.
			String uuid = java.util.UUID.randomUUID().toString();
			
			Settings settings = new Settings();
			
			settings.setTitle(p.getName());
			
			// The packet value is read as seconds; the L suffix keeps the product long, so
			// 1700000000 becomes 1700000000000 ms without int overflow.
			settings.setCreateTime(new Timestamp(p.getValue() * 1000L));
			settings.setTypeID(p.getKind());
			
			settings.setContent(p.getDescription());
			
			// Content and summary both hold the full description.
			settings.setSummary(p.getDescription());
			
			settings.setLevelID(p.getLevel());
			
			settings.setMessageID(uuid);
			
			settings.setRead((byte)0);
			
			String userName = PreferenceUtils.getUserName(context);
			MessageDatabase db = MessageDatabase.getInstance(context, userName);
			if(db != null) {
				db.enqueueSystemMessage(settings,new NewMessageNotifierTwo(this));
			}
		}
		
	}
	/**
	 * 保存联系人分组
	 * @param body
	 */
	public void saveGroups(Protocol0x0209 body){
		// Replaces the whole contact-group tree with the groups and members in the packet; a null
		// packet leaves the stored data untouched.
		if(body != null){
			String userName = PreferenceUtils.getUserName(context);
			final MessageDatabase db = MessageDatabase.getInstance(context, userName);
			
			try{
				// Both tables are cleared before any row is built, and the catch below swallows
				// every exception, so the caller learns nothing if a later step fails.
				db.clearContactEmployees();
				db.clearContactGroups();
				
				List<Member> list = new ArrayList<Member>();
				List<FriendRelation> fr = new ArrayList<FriendRelation>();
				List<Protocol0x0209.GroupNode> groups = body.getGroups();
				
				for(int i = 0; i < groups.size(); i++){
					Protocol0x0209.GroupNode g = groups.get(i);
					// Group ids are generated anew on each sync; member relations link to their
					// group only through this uuid, not through any server id.
					UUID uuid = UUID.randomUUID();
					Member member = new Member();
					member.setGroupID(uuid);
					member.setGroupName(g.getName());
					member.setStatus((short)0);
					member.setPGroupID(null);
					// Sort order is the group's position in the packet, and the member sort order
					// is its position within its group.
					member.setSort(i);
					list.add(member);
					
					for(int j = 0; j < g.getMembers().size(); j++) {
						Protocol0x0209.GroupEmployeeNode gen = (Protocol0x0209.GroupEmployeeNode) g.getMembers().get(j);
						
						FriendRelation relation = new FriendRelation();
						relation.setGroupID(uuid);
						
						relation.setEmployeeId(gen.getId());
						relation.setGroupEmployeeName(gen.getName());
						relation.setSort(j);
						fr.add(relation);
						
					}
				}
				
				// With no groups in the packet, one default group "我的联系人" is stored so the tree is
				// never empty; the relation list is then empty too.
				if(list.size() == 0){
					UUID uuid = UUID.randomUUID();
					Member member = new Member();
					member.setGroupID(uuid);
					member.setGroupName("我的联系人");
					member.setStatus((short)0);
					member.setPGroupID(null);
					member.setSort(0);
					list.add(member);
				}
				
				// Groups are saved before the relations that refer to them.
				db.saveContactGroups(list);
				db.saveContactEmployees(fr);
			}catch(Exception e){
				//执行异常不做处理
			}

		}
		
	}
	
	/**
	 * 保存群组信息
	 * @param body
	 */
	public void updateSession(Protocol0x0804 body){
		// Upserts a group record keyed by the packet id: an existing record is loaded first, so
		// fields not set here keep their stored values.
		if(body != null){
			String userName = PreferenceUtils.getUserName(context);
			
			MessageDatabase db = MessageDatabase.getInstance(context, userName);
			
			LoginInfo ginfo = db.getGroup(body.getId().toString());
			
			if(ginfo == null){
				ginfo = new LoginInfo();
			}
			
			ginfo.setGUUID(body.getId().toString());
			
			ginfo.setGName(body.getTitle());
			
			ginfo.setGType((int) body.getMode());
			
			ginfo.setGNote(body.getDescription());
			
			ginfo.setGCreater(body.getExtra());
			
			ginfo.setMemberCount(body.getWidth());
			
			// The group's unread count is reset to 0 on every update.
			ginfo.setUnreadCount(0);
			
			db.saveGroup(ginfo);
		}
	}
	
	/**
	 * Saves an already built LoginInfo group record as is; null is ignored.
	 */
	public void saveSession(LoginInfo logined){
		if(logined != null){
			String userName = PreferenceUtils.getUserName(context);
			MessageDatabase db = MessageDatabase.getInstance(context, userName);
			
			db.saveGroup(logined);
		}
	}
	
	

	/**
	 * 保存群成员
	 * @param body
	 */
	public void updateGroupMembers(Protocol0x0806 body){
		// Replaces the member list of one group from a Protocol0x0806 packet.
		if(body != null){
			// Only the low byte of kind is checked: 0xFF and 0x1FF pass, 0xFE is ignored and
			// nothing is changed.
			if((body.getKind() & 0xFF) == 0xFF){
				
				String userName = PreferenceUtils.getUserName(context);
				
				MessageDatabase db = MessageDatabase.getInstance(context, userName);
				
				String gid = body.getId().toString();
				
				//先清理数据
				db.deleteGroupMembers(gid);
				
				LoginInfo logined = db.getGroup(gid);
				
				if(logined == null){
					return;
				}
				
				List<Protocol0x0806.TogetherMember> members = body.getMembers();
				
				List<GroupInfo> groups = new ArrayList<GroupInfo>();
				
				for (Protocol0x0806.TogetherMember member : members) {
					GroupInfo ginfo = new GroupInfo();
					ginfo.setGUUID(gid);
					ginfo.setEmployeeId(member.getId().toString());
					ginfo.setPType((int)member.getKind());
					ginfo.setState(member.getMode());
					ginfo.setPName(member.getName());
					ginfo.setUnreadCount(0);
					// Every member row carries the group's creator as owner, so the group record
					// (see updateSession) must be saved before this call.
					ginfo.setOwnerId(logined.getGCreater());
					groups.add(ginfo);
				}
				
				db.saveGroupMembers(groups);
			}
		}
		
	}
	
	
	/**
	 * 
	 * 保存发送的消息记录
	 * @param body
	 */
	public void saveOutgoingMessage(Protocol0x0847 body, int kind) {
		// Stores a message the current user sent (Protocol0x0847) as read and refreshes the
		// receiver's recent entry. One timestamp serves as both send and receive time.
		Timestamp time = new Timestamp(System.currentTimeMillis());
		ChatMessage cm = new ChatMessage();
		// The packet's peerId becomes the message id and its userId the receiver; the sender is
		// always the session's own employee id.
		cm.setMsgID(body.getPeerId().toString());
		cm.setMsgType(kind);
		cm.setSender(BaseApplication.getUserSession().getEmployeeId().toString());
		cm.setReceiver(body.getUserId().toString());
		cm.setSendTime(time);
		cm.setRecvTime(time);
		// Font name, color, size and style are fixed defaults, not read from the packet.
		cm.setFontName("微软雅黑");
		cm.setFontColo(0);
		cm.setFontSize(10);
		cm.setFontStyle(0);
		cm.setTxtMsg(body.getBody());
		
		// 消息将保存为已读
		cm.setIsDisplayTime((byte)0);
		cm.setRead(true);
		
		// The timestamp is keyed by the receiver, the same key saveLocalMessage reads for this
		// peer.
		IMBaseService.getInstance().putTimestamp(body.getUserId().toString(), System.currentTimeMillis());
		
		// The user name is taken from the session here rather than from preferences.
		String userName = BaseApplication.getUserSession().getUserName();
		
		MessageDatabase db = MessageDatabase.getInstance(context, userName);
		
		db.enqueueChatMessage(cm, null);
		
		ContactDatabase cdb = ContactDatabase.getInstance(context, userName);
		Conversation dm = cdb.getEmployeeById(body.getUserId().toString());
		
		// Unlike saveMessage, the recent entry is written only when the receiver is a known
		// contact.
		if(null != dm){
			PushMessage pmsg = new PushMessage();
			pmsg.setMessageID(body.getPeerId().toString());
			// 获取消息接收者
			pmsg.setEmployeeId(body.getUserId().toString());
			pmsg.setTxtMsg(body.getBody());
			pmsg.setPicSavePath(dm.getHeadico().getPicSavePath());
			pmsg.setEmployeeName(dm.getEmployeeName());
			pmsg.setLastTime(new Timestamp(System.currentTimeMillis()));
			db.saveRecentContact(pmsg);
		}

	}
	
	/**
	 * Variant of saveOutgoingMessage: the packet's userId is the sender, no receiver is set,
	 * source type is 0, and no recent entry is written.
	 */
	public void saveOutgoingMessageQuiet(Protocol0x0847 body, int kind) {
		Timestamp time = new Timestamp(System.currentTimeMillis());
		ChatMessage cm = new ChatMessage();
		cm.setMsgID(body.getPeerId().toString());
		cm.setMsgType(kind);
		cm.setSender(body.getUserId().toString());
		cm.setSendTime(time);
		cm.setRecvTime(time);
		cm.setFontName("微软雅黑");
		cm.setFontColo(0);
		cm.setFontSize(10);
		cm.setFontStyle(0);
		cm.setTxtMsg(body.getBody());
		
		cm.setSourceType(0);
		
		// 消息将保存为已读
		cm.setIsDisplayTime((byte)0);
		cm.setRead(true);
		
		IMBaseService.getInstance().putTimestamp(body.getUserId().toString(), System.currentTimeMillis());
		
		String userName = BaseApplication.getUserSession().getUserName();
		
		MessageDatabase db = MessageDatabase.getInstance(context, userName);
		
		db.enqueueChatMessage(cm, null);

	}

	/**
	 * 保存接收到的离线消息记录
	 * 
	 * @param offlineMsgs
	 */
	public void saveOfflineMessages(List<Protocol0xE001> offlineMsgs) {
		// Stores offline messages, skipping any whose packet uuid is already saved as a chat
		// message.
		String userName = PreferenceUtils.getUserName(context);
		
		MessageDatabase mdb = MessageDatabase.getInstance(context, userName);
		
		for (Protocol0xE001 tmp : offlineMsgs) {
			

			ChatMessage tempOff = mdb.findChatMessage(tmp.getPacket().getUuid().toString());
			
			if(tempOff == null){
			
			Protocol0x0848 d = tmp.getPacket();
			ChatMessage msg = new ChatMessage(tmp.getPacket());
			
			msg.setMsgType(Integer.parseInt(MessageUtil.getMessageType(d.getDescription(), null)));
			// Offline messages are stored as read, with the time shown.
			msg.setRead(true);
			msg.setIsDisplayTime((byte)1);
			// The receiver is the wrapper's session id, not the current user's employee id.
			msg.setReceiver(tmp.getSessionId().toString());
			// The packet's timeout field is read as seconds and used for both send and receive
			// time, e.g. 1700000000 becomes 1700000000000 ms.
			msg.setRecvTime(new Timestamp(d.getTimeout() * 1000L));
			msg.setSendTime(new Timestamp(d.getTimeout() * 1000L));
			
			mdb.enqueueChatMessage(msg, null);
			
			}
		}
		
	}
	
	
	
	/**
	 * Stores a message the current user sent to a group session (Protocol0x0815) as a read
	 * HistoryMessage; the employeeId argument becomes its message id.
	 */
	public void saveMeetingMessage(String employeeId, Protocol0x0815 body, int kind) {
		Timestamp time = new Timestamp(System.currentTimeMillis());
		
		String receiverId = body.getSessionId().toString();
		
		HistoryMessage hm = new HistoryMessage();
		
		hm.setMessageID(employeeId);
		hm.setTogetherID(receiverId);
		hm.setSenderUUID(BaseApplication.getUserSession().getEmployeeId().toString());
		hm.setMsgType(kind);
		hm.setSendTime(time);
		hm.setRecvTime(time);
		hm.setFontName("微软雅黑");
		hm.setFontColo(0);
		hm.setFontSize(10);
		hm.setFontStyle(0);
		hm.setTxtMsg(body.getRemark());
		
		hm.setRead((byte)1);
		hm.setIsDisplayTime((byte)0);
		
		// Group activity goes to the pending-time map, keyed by session id, not to the per-peer
		// timestamp map used for one-to-one chats.
		IMBaseService.getInstance().putPendingTime(body.getSessionId().toString(), System.currentTimeMillis());
		
		String userName = BaseApplication.getUserSession().getUserName();
		
		MessageDatabase db = MessageDatabase.getInstance(context, userName);
		
		db.enqueueTogetherMessage(hm, null);
		
		LoginInfo dm = db.getGroup(receiverId);
		
		// The recent group entry is written only when the group record exists locally.
		if(null != dm){
			Note note = new Note();
			note.setMessageID(employeeId);
			note.setTogetherID(receiverId);
			note.setGName(dm.getGName());
			note.setGName(body.getRemark());
			
			note.setLastTime(time);
			db.saveRecentTogether(note);
		}
	
	}
	
	
	
	/**
	 * 保存部门与联系人信息
	 * @param body
	 */
	public void saveDepartmentsAndEmployees(Protocol0x0908 body){
		// Stores one level of the department tree: the batch id names the parent department, whose
		// sub-departments and employees are written.
		if(null != body){
			String requestId = body.getBatchId().toString();
			
			String userName = BaseApplication.getUserSession().getUserName();
			
			ContactDatabase cdb = ContactDatabase.getInstance(context, userName);
			
			UUID comId = BaseApplication.getUserSession().getDomain().getDomainID();
			
			// 检索对应的公司部门信息
			Contact cparent = cdb.getDepartment(requestId);
			
			String departmentId = comId.toString();
			
			String departmentName = "";
			
			// A parent with an empty or null path is treated like no parent: the prefix is the
			// domain id and the name prefix is empty.
			if(null != cparent){
				String id = cparent.getDeptPath();
				if(!(id == null || "".equals(id))){
					departmentId = id;
				}
				departmentName = cparent.getDeptPathName();
				
				if(id == null || "".equals(id)){
					departmentName = "";
				}
			}
			
			Timestamp time = new Timestamp(System.currentTimeMillis());
			
			// Employee mappings of the parent are deleted first so the list below replaces them;
			// departments are upserted, not cleared.
			cdb.deleteDepartmentEmployees(requestId);
			
			
			List<Protocol0x0908.Department0x0908> departments = body.getDepartments();
			
			if(departments != null && departments.size() > 0){
				
				int rank = 0;
				
				for(Protocol0x0908.Department0x0908 dre : departments){
					
					Contact cp = new Contact();
					
					UUID departmentUUID =  dre.getDeptId();
					
					cp.setDepartId(departmentUUID);
					
					cp.setPDepartId(body.getBatchId());
					
					cp.setDomainID(comId);
					
					// Example: parent path "D,A" with name "总部->研发" and child B "前端" gives path
					// "D,A,B" and name "总部->研发->前端"; with no parent it gives "<domainId>,B" and
					// "前端".
					String did = departmentId + "," + departmentUUID.toString();
					
					cp.setDeptPath(did);
					
					cp.setDepartName(dre.getName());
					
					String dn = departmentName + "->" + dre.getName();
					
					cp.setDeptPathName("".equals(departmentName) ? dre.getName() : dn);
					
					// Sub-departments and employees each keep their packet order through a
					// separate rank starting at 0.
					cp.setSort(rank++);
					
					cp.setStatus((short)0);
					
					cp.setLastupdate(time);
					
					// 更新数据库
					cdb.updateDepartment(cp);
				}
			}
			
			List<Protocol0x0908.Employee0x0908> employees = body.getEmployees();
			
			if(employees != null && employees.size() > 0) {
				
				int rank = 0;
				
				for (Protocol0x0908.Employee0x0908 ree: employees) {
					
					// Employees are upserted: an existing record is loaded so fields not set here
					// keep their values.
					Conversation ce = cdb.getEmployeeById(
							ree.getUserId().toString());
					
					if(ce == null){
						ce = new Conversation();
					}
					
					ce.setEmployeeId(ree.getUserId());

					ce.setEmployeeName(ree.getName());
					// Gender is taken from the packet's state field, cast to int.
					ce.setGender((int)ree.getState());
					ce.setVcard(ree.getExtra());
					
					ce.setLastupdate(time);
					
					// 更新数据库
					cdb.updateEmployee(ce);
					
					// The stored vcard is replaced: the old one is deleted before the new text is
					// enqueued.
					cdb.deleteEmployeeVcard(ree.getUserId().toString());
					cdb.enqueueVcard(ree.getUserId().toString(), ree.getExtra());
					
					Badge map = new Badge();
					
					map.setDepartId(requestId);
					map.setEmployeeId(ree.getUserId().toString());
					map.setSort(rank++);
					cdb.enqueueMapDepEmp(map);
				}
			}
			
		}
		
	}
	
	

	/**
	 * 保存部门与联系人信息 protocol 0x0207
	 * @param body
	 */
	public void saveDepartmentsAndEmployees207(Protocol0x0207 body){
		// Same steps as the Protocol0x0908 version but for Protocol0x0207: gender comes from
		// getGender and no vcard is written.
		if(null != body){
			
			String requestId = body.getGroupId().toString();
			
			String userName = BaseApplication.getUserSession().getUserName();
			
			ContactDatabase cdb = ContactDatabase.getInstance(context, userName);
			
			UUID comId = BaseApplication.getUserSession().getDomain().getDomainID();
			
			// 检索对应的公司部门信息
			Contact cparent = cdb.getDepartment(requestId);
			
			String departmentId = comId.toString();
			
			String departmentName = "";
			
			if(null != cparent){
				String id = cparent.getDeptPath();
				if(!(id == null || "".equals(id))){
					departmentId = id;
				}
				departmentName = cparent.getDeptPathName();
				
				if(id == null || "".equals(id)){
					departmentName = "";
				}
			}
			
			Timestamp time = new Timestamp(System.currentTimeMillis());
			
			// Clears the parent's employee mappings before the packet's list re-adds them.
			cdb.deleteDepartmentEmployees(requestId);
			
			
			List<Protocol0x0207.Department> departments = body.getDepartments();
			
			if(departments != null && departments.size() > 0){
				
				int rank = 0;
				
				for(Protocol0x0207.Department dre : departments){
					
					Contact cp = new Contact();
					
					UUID departmentUUID =  dre.getId();
					
					cp.setDepartId(departmentUUID);
					
					cp.setPDepartId(body.getGroupId());
					
					cp.setDomainID(comId);
					
					// The path is built just like the 0x0908 version, e.g. prefix "D,A" and child
					// id B give "D,A,B".
					String did = departmentId + "," + departmentUUID.toString();
					
					cp.setDeptPath(did);
					
					cp.setDepartName(dre.getName());
					
					String dn = departmentName + "->" + dre.getName();
					
					cp.setDeptPathName("".equals(departmentName) ? dre.getName() : dn);
					
					cp.setSort(rank++);
					
					cp.setStatus((short)0);
					
					cp.setLastupdate(time);
					
					// 更新数据库
					cdb.updateDepartment(cp);
				}
			}
			
			List<Protocol0x0207.Employee> employees = body.getEmployees();
			
			if(employees != null && employees.size() > 0) {
				
				int rank = 0;
				
				for (Protocol0x0207.Employee ree: employees) {
					
					Conversation ce = cdb.getEmployeeById(
							ree.getId().toString());
					
					if(ce == null){
						ce = new Conversation();
					}
					
					ce.setEmployeeId(ree.getId());

					ce.setEmployeeName(ree.getName());
					ce.setGender((int)ree.getGender());
					
					ce.setLastupdate(time);
					
					// 更新数据库
					cdb.updateEmployee(ce);
					
					Badge map = new Badge();
					
					map.setDepartId(requestId);
					map.setEmployeeId(ree.getId().toString());
					map.setSort(rank++);
					cdb.enqueueMapDepEmp(map);
				}
			}
			
		}
		
	}
	
	
	/**
	 * 更新联系人的vcard信息
	 * @param p
	 */
	public void updateEmployeeVCard(Protocol0x0202 p){
		// Creates a contact from the vcard text only when the employee is not stored yet; existing
		// contacts are left unchanged.
		if(p != null){
			String propableSenderId = p.getId().toString();
			//更新员工的vcard到数据库
			String vcard = p.getMessage();
			if(vcard != null){
				// The user name is resolved through the application instance, but the database is
				// opened with this handler's context.
				String userName = PreferenceUtils.getUserName(BaseApplication.getInstance());
				ContactDatabase cdb = ContactDatabase.getInstance(context, userName);
				
				Conversation contact =cdb.getEmployeeById(propableSenderId);
				
				if(contact == null){
					VCard v = null;

					try {
						
						v = VCard.parse(vcard);
						
						if(v != null){
							String name = v.getProperty(VCard.Property.FN);
							String title = v.getProperty(VCard.Property.TITLE);
							String xgender = v.getProperty(VCard.Property.XGENDER);
							// Gender defaults to 2 when XGENDER is missing or not a number,
							// because the parse error is swallowed.
							int gender = 2;
							
							try{
								gender = Integer.parseInt(xgender);
							}catch(Exception e){
								
							}
							
							Conversation employee = new Conversation();
							employee.setEmployeeId(p.getId());
							employee.setEmployeeName(name);
							employee.setDuty(title);
							employee.setGender(gender);
							employee.setVcard(p.getMessage());
							employee.setStatus(0);
							employee.setLastupdate(new Timestamp(System.currentTimeMillis()));
							cdb.enqueueEmployee(employee);
							
							cdb.enqueueVcard(propableSenderId, vcard);
							
						}
					} catch (VCard.VCardParseException e) {
						logger.log(Level.WARN, "更新人员VCard信息失败，原因：vcard格式不合法，vcard转换异常", e);
					}
					
				}
				
			}
		}
		
		
	}
	
	/**
	 * Stores a group message from Protocol0x0816 as an unread HistoryMessage and refreshes the
	 * group's recent entry.
	 */
	public void saveSystemMessage(Protocol0x0816 body) {
		if(body != null) {
			String uuid = java.util.UUID.randomUUID().toString();
			String messageType = MessageUtil.getMessageType(body.getDescription(),null);
			Timestamp time = new Timestamp(System.currentTimeMillis());
			
			String propableSenderId = body.getId().toString();
			
			//保存最近消息到消息表
			HistoryMessage rm = new HistoryMessage();
			
			rm.setMessageID(uuid);
			rm.setTogetherID(propableSenderId);
			rm.setSenderUUID(body.getOwnerId().toString());
			// As in the chat methods, a non-numeric type string throws NumberFormatException here.
			rm.setMsgType(Integer.parseInt(messageType));
			// Send time comes from the packet's timeout in seconds, while receive time is local
			// now.
			rm.setSendTime(new Timestamp(body.getTimeout() * 1000l));
			rm.setRecvTime(time);
			rm.setFontName("微软雅黑");
			rm.setFontColo(0);
			rm.setFontSize(10);
			rm.setFontStyle(0);
			rm.setTxtMsg(body.getDescription());
			
			rm.setRead((byte)0);
			rm.setIsDisplayTime((byte)0);
			
			// The pending time gets the same local time as the receive time, keyed by the group
			// id.
			IMBaseService.getInstance().putPendingTime(body.getId().toString(), time.getTime());
			
			String userName = BaseApplication.getUserSession().getUserName();
			
			MessageDatabase mdb = MessageDatabase.getInstance(context, userName);
			
			mdb.enqueueTogetherMessage(rm,new NewMessageNotifierOne(this));
			
			LoginInfo csf = mdb.getGroup(propableSenderId);
			
			Note note = new Note();
			note.setMessageID(uuid);
			note.setTogetherID(propableSenderId);
			note.setGName(csf != null ? csf.getGName() : "");
			note.setGName(body.getDescription());
			
			note.setLastTime(time);
			mdb.saveRecentTogether(note);

		}
	}
	
	
	
	/**
	 * 保存同步的新闻记录
	 * 
	 * @param body
	 */
	public void syncFileRecords(Protocol0x090E body) {
		// Replaces stored news items. For each incoming item the old topic images, detail rows and
		// news row are removed, then the account names are saved, then all items are saved.
		if(body != null) {
			
			String userName = PreferenceUtils.getUserName(context);
			MessageDatabase db = MessageDatabase.getInstance(context, userName);
			
			if(db != null){
				
				List<ChatSession> sessions = body.getItems();
				
				if(sessions != null && !sessions.isEmpty()) {
					// Keyed by account id, so two items with the same account store one account,
					// named by the later item's nickname.
					Map<String,String> iidMapping = new HashMap<String, String>();
					for (ChatSession cs : sessions) {
						iidMapping.put(cs.getAccountID(), cs.getNickname());
						
						List<UserProfile> details = db.getNewsDetails(cs.getMessageID());
						
						if(details != null && !details.isEmpty()) {
							for (UserProfile up : details) {
								// The file path is the fixed news image directory plus the stored
								// relative path; missing files are skipped.
								File f = new File(
										StoragePaths.newsTopicImgPath +
										up.getTopicImgPath()
										);
								if(f.exists()) {
									f.delete();
								}
							}
						}
						
						
						// Files are deleted before the detail rows, because their paths are read
						// from those rows.
						db.deleteNewsDetails(cs.getMessageID());
						db.deleteNews(cs.getMessageID());
					}
					
					if(!iidMapping.isEmpty()) {
						Iterator<Entry<String, String>> iit = 
								iidMapping.entrySet().iterator();
						
						while(iit.hasNext()) {
							Entry<String, String> it = iit.next();
							
							TextPair id = new TextPair();
							id.setAccountId(it.getKey());
							id.setAccountName(it.getValue());
							db.saveAccount(id);
						}
					}
				}
				
				// 消息入库
				db.saveNews(body.getItems(), new NewMessageNotifierThree(this));
			}
			
		}
		
	}
	
	/**
	 * Upserts employees from Protocol0x0912 with their vcard and department links, creating any
	 * department not stored yet.
	 */
	public void saveEmployeeGroups(Protocol0x0912 body) {
		if(body != null){
			List<Protocol0x0912.Employee0x0912> empTs = body.getEmployees();
			
			if(empTs != null && !empTs.isEmpty()) {
				UUID comId = BaseApplication.getUserSession().getDomain().getDomainID();
				
				String userName = BaseApplication.getUserSession().getUserName();
				
				ContactDatabase cdb = ContactDatabase.getInstance(context, userName);
				
				Timestamp time = new Timestamp(System.currentTimeMillis());
				
				for (Protocol0x0912.Employee0x0912 empT : empTs) {
					Conversation ce = cdb.getEmployeeById(empT.getUserId().toString());
					
					if(ce == null){
						ce = new Conversation();
					}
					
					ce.setEmployeeId(empT.getUserId());

					ce.setEmployeeName(empT.getFullName());
					ce.setGender((int)empT.getGender());
					ce.setVcard(empT.getAccount());
					
					ce.setLastupdate(time);
					
					// 更新数据库
					cdb.updateEmployee(ce);
					
					// The old vcard is removed for every employee; a new one is stored only when
					// the account text is non-null.
					cdb.deleteEmployeeVcard(empT.getUserId().toString());
					
					if(empT.getAccount() != null) {
						cdb.enqueueVcard(empT.getUserId().toString(), empT.getAccount());
					}
					
					// Each key is the department the employee is linked to; its list holds the
					// departments whose missing entries are created below.
					Map<UUID, List<Protocol0x0207.Department>> relations = empT.getDepartments();
					
					if(relations != null && !relations.isEmpty()) {
						Iterator<Entry<UUID, List<Protocol0x0207.Department>>> rit = relations.entrySet().iterator();
						
						while(rit.hasNext()) {
							Entry<UUID, List<Protocol0x0207.Department>> it = rit.next();
							UUID uuid = it.getKey();
							// The name prefix restarts for each key and grows only with
							// departments created in this loop. Example: new "总部" then new "研发"
							// gives "总部" and "总部->研发"; paths always start from the domain id.
							String departmentName = "";
							
							String parentId = comId.toString();
							List<Protocol0x0207.Department> tmits = it.getValue();
							
							if(tmits != null && !tmits.isEmpty()) {
								for (Protocol0x0207.Department tmit : tmits) {
									Contact cparent = cdb.getDepartment(tmit.getId().toString());
									
									// Existing departments are neither updated nor added to the
									// name prefix.
									if(cparent == null) {
										cparent = new Contact();
										
										cparent.setDepartId(tmit.getId());
										cparent.setPDepartId(tmit.getParentId());
										cparent.setDomainID(comId);
										
										String did = parentId + "," + tmit.getId().toString();
										
										cparent.setDeptPath(did);
										
										cparent.setDepartName(tmit.getName());

										String dn = departmentName + "->" + tmit.getName();
										
										departmentName =
												"".equals(departmentName) ?
														tmit.getName() :
															dn;
										
										cparent.setDeptPathName(departmentName);
										
										cparent.setSort(tmit.getSortOrder());
										
										cparent.setStatus((short)0);
										
										cparent.setLastupdate(time);
										
										cdb.updateDepartment(cparent);
									}
								}
								
							}
							
							// Each employee-department link is stored with sort 0.
							Badge map = new Badge();
							map.setDepartId(uuid.toString());
							map.setEmployeeId(empT.getUserId().toString());
							map.setSort(0l);
							cdb.enqueueMapDepEmp(map);
							
						}
					}
					
					if(empT.getAccount() != null) {
						cdb.enqueueVcard(empT.getUserId().toString(), empT.getAccount().toString());
					}
				}
			}
			
		}
		
	}
	
	
	/**
	 * Passes the record to the database's saveApp.
	 */
	public void saveSessionConfig(ChatRecord cr) {
		String userName = PreferenceUtils.getUserName(context);
		MessageDatabase db = MessageDatabase.getInstance(context, userName);
		db.saveApp(cr);
	}
	
	/**
	 * Passes the id list to the database's saveCategories.
	 */
	public void deleteSessions(List<String> topicIds) {
		String userName = PreferenceUtils.getUserName(context);
		MessageDatabase db = MessageDatabase.getInstance(context, userName);
		db.saveCategories(topicIds);
	}
	
	/**
	 * The raw list goes to saveCalendarEventsNoCallback; this and the following helpers open the
	 * database through the application instance.
	 */
	public void saveEmployeeList(ArrayList list) {
		String userName = PreferenceUtils.getUserName(BaseApplication.getInstance());
		MessageDatabase db = MessageDatabase.getInstance(BaseApplication.getInstance(), userName);
		db.saveCalendarEventsNoCallback(list);
	}
	
	/**
	 * Passes the task to updateCalendarEvent.
	 */
	public void saveContact(DownloadTask taskHistory) {
		String userName = PreferenceUtils.getUserName(BaseApplication.getInstance());
		MessageDatabase db = MessageDatabase.getInstance(BaseApplication.getInstance(), userName);
		db.updateCalendarEvent(taskHistory);
	}
	
	
	/**
	 * Passes the id to deleteCalendarEvent.
	 */
	public void deleteSessionById(String id) {
		String userName = PreferenceUtils.getUserName(BaseApplication.getInstance());
		MessageDatabase db = MessageDatabase.getInstance(BaseApplication.getInstance(), userName);
		db.deleteCalendarEvent(id);
	}
	
	/**
	 * Passes the read-receipt packet to saveAppPush with a NewMessageNotifierZero callback built
	 * around this handler.
	 */
	public void saveReadReceipts(Protocol0x0925 p925) {
		String userName = PreferenceUtils.getUserName(BaseApplication.getInstance());
		MessageDatabase db = MessageDatabase.getInstance(BaseApplication.getInstance(), userName);
		db.saveAppPush(p925, new NewMessageNotifierZero(this));
	}
}
