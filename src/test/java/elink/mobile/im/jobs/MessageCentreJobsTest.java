package elink.mobile.im.jobs;

import static elink.mobile.im.jobs.ContactsJobsTest.ADMIN;
import static elink.mobile.im.jobs.ContactsJobsTest.ZHAOLIU;
import static elink.mobile.im.jobs.StartJobsTest.ZHANGSAN;
import static elink.mobile.im.jobs.StartJobsTest.LISI;
import static elink.mobile.im.jobs.StartJobsTest.idle;
import static elink.mobile.im.jobs.StartJobsTest.nextStarted;
import static elink.mobile.im.jobs.StartJobsTest.type;
import static elink.mobile.im.jobs.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import code.qiao.com.tipsview.TipsView;
import elink.mobile.im.activity.AppMsgActivity;
import elink.mobile.im.activity.AppMsgDetailActivity;
import elink.mobile.im.activity.ChatFragment;
import elink.mobile.im.activity.DownLoadNewApkActivity;
import elink.mobile.im.activity.EnterpriseNewsActicity;
import elink.mobile.im.activity.NavigationWebActivity;
import elink.mobile.im.activity.NewsActivity;
import elink.mobile.im.activity.SelfChatActivity;
import elink.mobile.im.activity.MainPage;
import elink.mobile.im.activity.R;
import elink.mobile.im.activity.SystemMessagesActicity;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.net.codec.CodecFilter;
import elink.mobile.im.net.codec.FragmentFilter;
import elink.mobile.im.net.codec.ResendFilter;
import elink.mobile.im.net.packet.ChunkInfo;
import elink.mobile.im.protocol.request.Protocol0x0847;
import elink.mobile.im.protocol.request.Protocol0xA002;
import elink.mobile.im.protocol.request.Protocol0xE002;
import elink.mobile.im.util.StoragePaths;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import elink.mobile.im.start.Host;

/** The message centre, self chat, system, news and app messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreJobsTest {
	Host host;
	BaseApplication app;
	ActivityController<MainPage> main;
	final List<IoSession> peers = new CopyOnWriteArrayList<IoSession>();

	@Before
	public void setUp() throws Exception {
		host = Host.start(true);
		app = BaseApplication.getInstance();
	}

	@After
	public void tearDown() {
		for (IoSession peer : peers)
			peer.closeNow();
		host.stop();
	}

	/** zhangsan signs in from the launcher with saved credentials; MainPage opens on tab A. */
	MainPage signIn() {
		main = StartJobsTest.signIn();
		return main.get();
	}

	MessageDatabase messages() {
		return MessageDatabase.getInstance(app, "zhangsan");
	}

	/** Another client of the stand-in server (lisi, or zhangsan's desktop), logged in with the program's codec; ids it receives go to received. */
	IoSession peer(String login, List<Integer> received) {
		return peer(host, peers, login, received);
	}

	static IoSession peer(Host host, List<IoSession> peers, String login, List<Integer> received) {
		return peer(host, peers, login, received, new CopyOnWriteArrayList<ChunkInfo>());
	}

	/** The same, keeping what it receives (chunks) as well. */
	static IoSession peer(Host host, List<IoSession> peers, String login, List<Integer> received, List<ChunkInfo> chunks) {
		NioSocketConnector connector = new NioSocketConnector();
		connector.getFilterChain().addLast("bytePacket", new CodecFilter());
		connector.getFilterChain().addLast("AckPacket", new ResendFilter(connector, null));
		connector.getFilterChain().addLast("combinationPacket", new FragmentFilter());
		connector.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				if (message instanceof ChunkInfo) {
					chunks.add((ChunkInfo) message);
					received.add(((ChunkInfo) message).getProtocolId());
				}
			}
		});
		IoSession session = connector.connect(new InetSocketAddress("127.0.0.1", host.server.imPort())).awaitUninterruptibly().getSession();
		Protocol0xA002 login0 = new Protocol0xA002();
		login0.setKind((byte) 4);
		login0.setName(login);
		login0.setCode((short) 4);
		login0.setPassword("123456");
		login0.setPort((short) 6);
		login0.setMode((byte) 1);
		session.write(login0);
		peers.add(session);
		return session;
	}

	static Protocol0x0847 chat(String to, String text) {
		Protocol0x0847 chat = new Protocol0x0847();
		chat.setUserId(UUID.fromString(to));
		chat.setPeerId(UUID.randomUUID());
		chat.setTitle("微软雅黑");
		chat.setBody(text);
		chat.setMode((byte) 1);
		Map<Byte, Byte> extras = new HashMap<Byte, Byte>();
		extras.put((byte) 0, (byte) 0);
		chat.setExtras(extras);
		return chat;
	}

	static ListView find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ListView)
				return (ListView) child;
			if (child instanceof ViewGroup && find((ViewGroup) child) != null)
				return find((ViewGroup) child);
		}
		return null;
	}

	/** Tab A shown again (the person leaves to tab D and comes back): the rows are read anew. */
	ListView reopenInbox() {
		TabHost tabs = (TabHost) main.get().findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("tab_d_identifier");
		idle();
		tabs.setCurrentTabByTag("tab_a_identifier");
		idle();
		ListView list = find((ViewGroup) main.get().findViewById(R.id.realtabcontent));
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** Tab A's badge: the first R.id.mesnum outside the tab contents. */
	static TextView tabBadge(View view) {
		if (view.getId() == R.id.realtabcontent)
			return null;
		if (view.getId() == R.id.mesnum)
			return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = tabBadge(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((elink.mobile.im.entity.NoticeInfo) list.getAdapter().getItem(i)).getName()))
				return i;
		return -1;
	}

	/** A row's last message, as its text line reads it. */
	static String lastText(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.context)).getText().toString();
	}

	static String badge(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		TextView count = (TextView) row.findViewById(R.id.mesnum);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	@Test
	public void inboxRowsBadgesDragToClearAndOpen() throws Exception {
		MainPage page = signIn();
		waitFor(() -> messages().countSystemMessages() > 0); // the server's kept notice, 0x0700
		List<Integer> lisiGot = new CopyOnWriteArrayList<Integer>();
		IoSession lisi = peer("lisi", lisiGot);
		waitFor(() -> lisiGot.contains(0x0102));
		lisi.write(chat(ZHANGSAN, "你好"));
		waitFor(() -> messages().countUnreadChatBySender(LISI, false) == 1);
		lisi.write(chat(ZHANGSAN, "在吗{急}"));
		waitFor(() -> messages().countUnreadChatBySender(LISI, false) == 2);
		// Tab A, shown all along, takes in each message the service stores.
		ListView shown = find((ViewGroup) page.findViewById(R.id.realtabcontent));
		waitFor(() -> row(shown, "李四") >= 0 && "2".equals(badge(shown, row(shown, "李四"))));
		ListView list = reopenInbox();
		int chatRow = row(list, "李四"), systemRow = row(list, "系统消息");
		assertEquals("2", badge(list, chatRow));
		assertEquals("在吗{急}", lastText(list, chatRow)); // a closing brace alone is no file tag
		assertEquals("1", badge(list, systemRow));
		// MainPage's unread callback counts them (and the news sent after the login) on tab A's badge when the page starts again.
		main.pause().stop().start().resume();
		TextView tabBadge = tabBadge(page.getWindow().getDecorView());
		waitFor(() -> tabBadge.getVisibility() == View.VISIBLE && "4".equals(tabBadge.getText().toString()));

		// Dragging the chat's badge far off and letting go marks lisi's messages read.
		View chatBadge = list.getChildAt(chatRow).findViewById(R.id.mesnum);
		chatBadge.layout(400, 20, 430, 40);
		long t = SystemClock.uptimeMillis();
		chatBadge.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 410, 30, 0));
		chatBadge.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		TipsView tips = TipsView.getInstance(page);
		tips.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		chatBadge.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		waitFor(() -> messages().countUnreadChatBySender(LISI, false) == 0);
		list = reopenInbox();
		assertEquals("", badge(list, row(list, "李四")));

		// A row opens its screen by its type: a chat (0) with the peer, the system messages (2).
		list.performItemClick(list.getChildAt(row(list, "李四")), row(list, "李四"), 0);
		assertEquals(LISI, nextStarted(ChatFragment.class).getStringExtra("personid"));
		list.performItemClick(list.getChildAt(row(list, "系统消息")), row(list, "系统消息"), 0);
		nextStarted(SystemMessagesActicity.class);

		// lisi writes to 项目组 (0x0816). Once the group is known (the first message asks for it), the shown tab takes each one.
		lisi.write(BackgroundJobsTest.groupText("周报今天下班前交"));
		waitFor(() -> messages().getGroup(BackgroundJobsTest.GROUP) != null);
		lisi.write(BackgroundJobsTest.groupText("会议改到四点"));
		ListView inbox = list;
		waitFor(() -> row(inbox, "项目组") >= 0 && "2".equals(badge(inbox, row(inbox, "项目组"))));
		assertEquals("会议改到四点", lastText(inbox, row(inbox, "项目组")));

		// Two senders not yet stored: zhaoliu writes twice, admin once. Each message asks for its sender's
		// vCard (0x0201); the employee writer is held until the three replies wait to queue, so zhaoliu's id comes twice.
		List<Integer> zhaoliuGot = new CopyOnWriteArrayList<Integer>(), adminGot = new CopyOnWriteArrayList<Integer>();
		IoSession zhaoliu = peer("zhaoliu", zhaoliuGot), admin = peer("admin", adminGot);
		waitFor(() -> zhaoliuGot.contains(0x0102) && adminGot.contains(0x0102));
		java.lang.reflect.Field lock = ContactDatabase.class.getDeclaredField("employeeLock");
		lock.setAccessible(true);
		synchronized (lock.get(null)) {
			zhaoliu.write(chat(ZHANGSAN, "明天出差"));
			waitFor(() -> messages().countUnreadChatBySender(ZHAOLIU, false) == 1); // kept in order
			zhaoliu.write(chat(ZHANGSAN, "记得带上季度报表"));
			admin.write(chat(ZHANGSAN, "下午开会"));
			waitFor(() -> Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack)
					.anyMatch(frame -> frame.getMethodName().equals("enqueueEmployee"))).count() == 3);
		}
		// Both rows are written, and the tab shown again lists both senders with their last text and count.
		ContactDatabase contacts = ContactDatabase.getInstance(app, "zhangsan");
		waitFor(() -> contacts.getEmployeeById(ZHAOLIU) != null && contacts.getEmployeeById(ADMIN) != null);
		ListView rows = reopenInbox();
		assertEquals("2", badge(rows, row(rows, "赵六")));
		assertEquals("记得带上季度报表", lastText(rows, row(rows, "赵六")));
		assertEquals("1", badge(rows, row(rows, "管理员")));
	}

	@Test
	public void selfChatFromMyComputerRow() throws Exception {
		signIn();
		// zhangsan's desktop client sends to "my computer": the phone gets 0xE003 and stores it.
		List<Integer> desktopGot = new CopyOnWriteArrayList<Integer>();
		IoSession desktop = peer("zhangsan", desktopGot);
		waitFor(() -> desktopGot.contains(0x0102));
		Protocol0xE002 fromDesktop = new Protocol0xE002();
		fromDesktop.setRecord(chat(ZHANGSAN, "桌面发来"));
		desktop.write(fromDesktop);
		waitFor(() -> messages().countUnreadSelfChat(ZHANGSAN) == 1);
		ListView list = reopenInbox();
		int mine = row(list, "我的电脑");
		assertEquals("1", badge(list, mine));
		list.performItemClick(list.getChildAt(mine), mine, 0);
		Intent open = nextStarted(SelfChatActivity.class);
		assertEquals(ZHANGSAN, open.getStringExtra("personid"));
		SelfChatActivity self = Robolectric.buildActivity(SelfChatActivity.class, open).setup().get();
		assertEquals("我的电脑", StartJobsTest.text(self, R.id.title));
		assertEquals(0, messages().countUnreadSelfChat(ZHANGSAN));
		// Pulling down loads the history (0xE004 → 0xE005) with the desktop's message.
		self.onRefresh();
		waitFor(() -> ((ListView) self.findViewById(R.id.listview)).getAdapter().getCount() > 1);
		// A text typed on the phone goes to the desktop as 0xE003.
		type(self, R.id.team_singlechat_id_edit, "手机发出");
		self.findViewById(R.id.team_singlechat_id_send).performClick();
		waitFor(() -> desktopGot.contains(0xE003));
		assertEquals("", StartJobsTest.text(self, R.id.team_singlechat_id_edit));
	}

	@Test
	public void systemMessagesFromInbox() throws Exception {
		signIn();
		waitFor(() -> messages().countUnreadSystemMessages((byte) 0) == 1); // 0x0700 kept for everyone
		ListView list = reopenInbox();
		list.performItemClick(list.getChildAt(row(list, "系统消息")), row(list, "系统消息"), 0);
		SystemMessagesActicity screen = Robolectric.buildActivity(SystemMessagesActicity.class, nextStarted(SystemMessagesActicity.class)).setup().get();
		ListView rows = (ListView) screen.findViewById(R.id.listview);
		assertEquals("系统消息", StartJobsTest.text(screen, R.id.title));
		assertTrue(texts(rows).toString(), texts(rows).toString().contains("欢迎使用移动办公平台。"));
		assertEquals(0, messages().countUnreadSystemMessages((byte) 0));
	}

	@Test
	public void newsListImagesCopyAndArticleShare() throws Exception {
		signIn();
		// The server sends its news after the login (0x090E): they are stored with their account.
		waitFor(() -> messages().getPublishedAccounts().size() == 1);
		// The account's inbox row opens its news.
		ListView list = reopenInbox();
		// The row reads the account's headline (the first article).
		assertEquals("新版本发布", lastText(list, row(list, "公司新闻")));
		list.performItemClick(list.getChildAt(row(list, "公司新闻")), row(list, "公司新闻"), 0);
		EnterpriseNewsActicity news = Robolectric.buildActivity(EnterpriseNewsActicity.class, nextStarted(EnterpriseNewsActicity.class)).setup().get();
		ListView rows = (ListView) news.findViewById(R.id.newslist);
		assertEquals("公司新闻", StartJobsTest.text(news, R.id.title));
		waitFor(() -> texts(rows).contains("季度会议通知"));
		assertTrue(findText(rows, "新版本发布").getParent() instanceof android.widget.FrameLayout); // the headline card
		waitFor(() -> new File(StoragePaths.newsTopicImgPath + "d0000000-0000-4000-8000-000000000001").length() > 0);
		View item = findText(rows, "季度会议通知");
		while (item.getId() != R.id.news_lin_b && ((View) item.getParent()).getId() != R.id.news_item_list)
			item = (View) item.getParent(); // the single news' layout, or its row in a session's list
		item.performLongClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.copy).performClick();
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		String link = "http://127.0.0.1:" + host.server.httpPort() + "/mobile/showNewsItem.do?newsId=d0000000-0000-4000-8000-000000000002";
		assertEquals(link, ((android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());

		// The row opens the article in the WebView and shares it to WeChat.
		item.performClick();
		NewsActivity article = Robolectric.buildActivity(NewsActivity.class, nextStarted(NewsActivity.class)).setup().get();
		assertEquals(link, shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl());
		List<Object> sent = new CopyOnWriteArrayList<Object>();
		java.lang.reflect.Field api = NewsActivity.class.getDeclaredField("wxApi");
		api.setAccessible(true);
		api.set(article, java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IWXAPI.class },
				(proxy, method, args) -> { sent.add(args[0]); return true; }));
		article.findViewById(R.id.rightBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wx_friend).performClick();
		waitFor(() -> !sent.isEmpty());
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
		assertEquals(0, req.scene);
		assertEquals("季度会议通知", req.message.description);
		assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);

		// News as the server frames it: an account with one article beside one with none; the article is kept.
		UUID office = UUID.randomUUID(), notices = UUID.randomUUID(), articleId = UUID.randomUUID();
		ByteBuffer frame = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 2);
		newsAccount(frame, office, "行政部", 1).putLong(articleId.getMostSignificantBits()).putLong(articleId.getLeastSignificantBits());
		newsText(newsText(frame, "停电通知"), "").putShort((short) 1).putLong(System.currentTimeMillis());
		newsAccount(frame, notices, "通知中心", 0);
		BackgroundJobsTest.receive(0x090E, java.util.Arrays.copyOf(frame.array(), frame.position()));
		waitFor(() -> messages().getLatestHeadlineByAccount(office.toString()) != null);
		ListView inbox = reopenInbox();
		assertEquals("停电通知", lastText(inbox, row(inbox, "行政部")));
	}

	static ByteBuffer newsAccount(ByteBuffer frame, UUID account, String name, int articles) {
		frame.putLong(account.getMostSignificantBits()).putLong(account.getLeastSignificantBits());
		return newsText(frame, name).putLong(account.getMostSignificantBits()).putLong(account.getLeastSignificantBits())
				.putLong(System.currentTimeMillis()).putShort((short) articles);
	}

	static ByteBuffer newsText(ByteBuffer frame, String text) {
		byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		return frame.putShort((short) bytes.length).put(bytes);
	}

	@Test
	public void appPushFromInboxToDetailAndOpen() throws Exception {
		MainPage page = signIn();
		// The portal tab fetches the server's apps (0x0919 → 0x0920 → 0x0921 → 0x0922); the kept 0x0925 is stored.
		((TabHost) page.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab_e_identifier");
		waitFor(() -> messages().getApp("mail") != null && "邮件".equals(messages().getApp("mail").getAppName())
				&& messages().countUnreadAppPushByApp("mail") == 1);
		ListView list = reopenInbox();
		assertEquals("1", badge(list, row(list, "邮件")));
		// 打开: the native app isn't installed, so it is offered for download.
		appMessage("邮件", "mail", "您有一封新邮件").findViewById(R.id.open_btn).performClick();
		assertEquals("elink.mobile.mail", nextStarted(DownLoadNewApkActivity.class).getStringExtra("packageName"));

		// A web app's message (门户, kind 1; 0x0925 as the server frames it): 打开 loads the app's address.
		byte[] id = "portal".getBytes(), to = ZHANGSAN.getBytes(), text = "门户有新公告".getBytes("UTF-8");
		ByteBuffer push = ByteBuffer.allocate(16 + id.length + to.length + text.length).order(ByteOrder.LITTLE_ENDIAN);
		push.putShort((short) id.length).put(id).putShort((short) to.length).put(to).putInt(text.length).put(text).putLong(System.currentTimeMillis());
		BackgroundJobsTest.receive(0x0925, push.array());
		waitFor(() -> "门户".equals(messages().getApp("portal").getAppName()) && messages().countUnreadAppPushByApp("portal") == 1);
		appMessage("门户", "portal", "门户有新公告").findViewById(R.id.open_btn).performClick();
		assertEquals("http://127.0.0.1:9090/mobile/showNewsItem.do?newsId=d0000000-0000-4000-8000-000000000001",
				nextStarted(NavigationWebActivity.class).getStringExtra("url"));
	}

	/** The app's inbox row → its messages (read once shown) → the first one's detail. */
	AppMsgDetailActivity appMessage(String name, String appId, String text) {
		ListView list = reopenInbox();
		list.performItemClick(list.getChildAt(row(list, name)), row(list, name), 0);
		Intent open = nextStarted(AppMsgActivity.class);
		assertEquals(appId, open.getStringExtra("appId"));
		AppMsgActivity screen = Robolectric.buildActivity(AppMsgActivity.class, open).setup().get();
		assertEquals(0, messages().countUnreadAppPushByApp(appId));
		ListView rows = (ListView) screen.findViewById(R.id.msgListView);
		assertTrue(texts(rows).contains(text));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		AppMsgDetailActivity detail = Robolectric.buildActivity(AppMsgDetailActivity.class, nextStarted(AppMsgDetailActivity.class)).setup().get();
		assertEquals(text, StartJobsTest.text(detail, R.id.msg_content));
		return detail;
	}

	/** The texts shown in a list's rows (laid out first). */
	static List<String> texts(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		List<String> texts = new java.util.ArrayList<String>();
		collect(list, texts);
		return texts;
	}

	static void collect(View view, List<String> texts) {
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			collect(((ViewGroup) view).getChildAt(i), texts);
	}

	static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}
}
