package elink.mobile.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import elink.mobile.im.activity.util.TimeFormatter;
import elink.mobile.im.adapter.MessageCenterAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseFragment;
import elink.mobile.im.contact.ChatMessage;
import elink.mobile.im.contact.Note;
import elink.mobile.im.contact.PushMessage;
import elink.mobile.im.contact.Settings;
import elink.mobile.im.contact.TextPair;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.entity.FileRecord;
import elink.mobile.im.entity.NoticeInfo;
import elink.mobile.im.entity.UserProfile;
import elink.mobile.im.protocol.response.Protocol0x0700;
import elink.mobile.im.protocol.response.Protocol0x0816;
import elink.mobile.im.protocol.response.Protocol0x0848;
import elink.mobile.im.protocol.response.Protocol0x090E;
import elink.mobile.im.protocol.response.Protocol0x0925;
import elink.mobile.im.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab A 消息中心: one row per recent conversation (chatType 0 chat, 1 group, 2 system messages,
 * 3 a news account, 4 my computer, 5 an app's push messages), with its unread badge. A row opens
 * its screen; a badge dragged off marks the row read (MessageCenterAdapter.TipsClickHandler),
 * whose "Message9001" broadcast reloads the rows, as does the service's broadcast of each message
 * it stores.
 */
public class MessageCenterFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private MessageCenterAdapter adapter;
	private ArrayList items = new ArrayList();
	private MessageDatabase messageDb;

	private BroadcastReceiver readReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The service writes a chat or group message through the database's queue after its
			// broadcast: the rows are reloaded once it is saved (or when the tab is shown again).
			Object arrival = intent.getSerializableExtra("Protocol");
			if (isResumed() && (arrival instanceof Protocol0x0848 && messageDb.findChatMessage(((Protocol0x0848) arrival).getUuid().toString()) == null
					|| arrival instanceof Protocol0x0816 && !hasGroupRow(((Protocol0x0816) arrival).getId().toString()))) {
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						onReceive(context, intent);
					}
				}, 100);
				return;
			}
			initViews();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainPage.setTitleText("消息中心");
		mainPage.setBackButtonVisible(false);
		mainPage.setRightButtonVisible(false);
		messageDb = MessageDatabase.getInstance(BaseApplication.getInstance(), PreferenceUtils.getUserName(BaseApplication.getInstance()));
		listView = new ListView(mainPage);
		adapter = new MessageCenterAdapter(mainPage, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("Message9001");
		filter.addAction(Protocol0x0848.class.getSimpleName());
		filter.addAction(Protocol0x0816.class.getSimpleName());
		filter.addAction(Protocol0x0700.class.getSimpleName());
		filter.addAction(Protocol0x0925.class.getSimpleName());
		filter.addAction(Protocol0x090E.class.getSimpleName());
		mainPage.registerReceiver(readReceiver, filter);
		initViews();
	}

	@Override
	public void onPause() {
		mainPage.unregisterReceiver(readReceiver);
		super.onPause();
	}

	@Override
	public void initViews() {
		items.clear();
		String userId = PreferenceUtils.getCurrentUid(BaseApplication.getInstance());
		List chats = messageDb.getRecentContacts(1000);
		for (int i = 0; i < chats.size(); i++) {
			PushMessage chat = (PushMessage) chats.get(i);
			addRow(0, chat.getEmployeeId(), chat.getEmployeeName(), chat.getTxtMsg(), messageDb.countUnreadChatBySender(chat.getEmployeeId(), false), chat.getLastTime().getTime(), 0);
		}
		List groups = messageDb.getRecentTogethers(1000);
		for (int i = 0; i < groups.size(); i++) {
			Note group = (Note) groups.get(i);
			addRow(1, group.getTogetherID(), group.getGName(), group.getTxtMsg(), messageDb.countUnreadTogetherByGroup(group.getTogetherID(), 0), group.getLastTime().getTime(), R.drawable.im_group);
		}
		if (messageDb.countSystemMessages() > 0) {
			Settings latest = messageDb.getLatestUnreadSystemMessage();
			addRow(2, "", "系统消息", latest == null ? "" : latest.getContent(), messageDb.countUnreadSystemMessages((byte) 0), latest == null ? 0 : latest.getCreateTime().getTime(), R.drawable.todo);
		}
		List accounts = messageDb.getPublishedAccounts();
		for (int i = 0; i < accounts.size(); i++) {
			TextPair account = (TextPair) accounts.get(i);
			UserProfile headline = messageDb.getLatestHeadlineByAccount(account.getAccountId());
			if (headline != null) {
				addRow(3, account.getAccountId(), account.getAccountName(), headline.getTitle(), messageDb.countUnreadNewsByAccount((byte) 0, account.getAccountId()), headline.getCreateTime().getTime(), R.drawable.news);
			}
		}
		ChatMessage self = messageDb.getLatestSelfChat(userId);
		if (self != null) {
			addRow(4, userId, "我的电脑", self.getTxtMsg(), messageDb.countUnreadSelfChat(userId), self.getSendTime().getTime(), R.drawable.pc_icon);
		}
		List apps = messageDb.getAppPushSummaries();
		for (int i = 0; i < apps.size(); i++) {
			FileRecord app = (FileRecord) apps.get(i);
			addRow(5, app.getAppId(), app.getAppName(), messageDb.getLatestAppPushTitle(app.getAppId()), messageDb.countUnreadAppPushByApp(app.getAppId()), app.getPushtime(), 0);
		}
		adapter.notifyDataSetChanged();
	}

	/** A group's row is listed once its latest message is saved (getRecentTogethers joins the two). */
	private boolean hasGroupRow(String groupId) {
		List groups = messageDb.getRecentTogethers(1000);
		for (int i = 0; i < groups.size(); i++) {
			if (groupId.equals(((Note) groups.get(i)).getTogetherID())) {
				return true;
			}
		}
		return false;
	}

	private void addRow(int chatType, String targetId, String name, String lastMessage, int unreadCount, long time, int avatarResource) {
		NoticeInfo row = new NoticeInfo();
		row.setChatType(chatType);
		row.setTargetId(targetId);
		row.setName(name);
		row.setLastMessage(lastMessage);
		row.setUnreadCount(unreadCount);
		row.setTime(TimeFormatter.format(time));
		row.setAvatarResource(avatarResource);
		items.add(row);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		NoticeInfo row = (NoticeInfo) items.get(position);
		Class[] screens = { ChatFragment.class, TogetherChatActivity.class, SystemMessagesActicity.class,
				EnterpriseNewsActicity.class, SelfChatActivity.class, AppMsgActivity.class };
		Intent intent = new Intent(mainPage, screens[row.getChatType()]);
		String[] keys = { "personid", "togetherID", null, "accountId", "personid", "appId" };
		if (keys[row.getChatType()] != null) {
			intent.putExtra(keys[row.getChatType()], row.getTargetId());
		}
		intent.putExtra("appName", row.getName());
		startActivity(intent);
	}
}
