package elink.mobile.im.jobs;

import static elink.mobile.im.jobs.MessageCentreJobsTest.peer;
import static elink.mobile.im.jobs.StartJobsTest.nextStarted;
import static elink.mobile.im.jobs.StartJobsTest.signIn;
import static elink.mobile.im.jobs.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import elink.mobile.im.activity.LoginActivity;
import elink.mobile.im.activity.MainPage;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.control.TransferController;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.net.SocketClient;
import elink.mobile.im.protocol.request.Protocol0x0815;
import elink.mobile.im.start.Host;
import elink.mobile.im.util.PreferencesHelper;

/** Background messages and alerts, the forced-offline notice, staying connected. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	static final String GROUP = "c0000000-0000-4000-8000-000000000001";
	Host host;
	BaseApplication app;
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

	/** Another app is in front (the phone's home screen): the program runs in the background. */
	void toBackground() {
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
	}

	/** lisi writes to the work group 项目组 from his own client; zhangsan gets 0x0816. */
	void lisiWritesToGroup(String text) {
		List<Integer> got = new CopyOnWriteArrayList<Integer>();
		IoSession lisi = peer(host, peers, "lisi", got);
		waitFor(() -> got.contains(0x0102));
		lisi.write(groupText(text));
	}

	/** A text to 项目组, as TogetherChatActivity.buildTextProtocol builds it. */
	static Protocol0x0815 groupText(String text) {
		Protocol0x0815 message = new Protocol0x0815();
		message.setSessionId(UUID.fromString(GROUP));
		message.setKind((byte) 0);
		message.setFlag((byte) 10);
		message.setStatus((byte) "微软雅黑".getBytes().length);
		message.setContent("微软雅黑");
		message.setRemark(text);
		return message;
	}

	NotificationManager notices() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static void alerts(Context context, boolean on) {
		PreferencesHelper settings = new PreferencesHelper(context);
		for (String key : new String[] { "shake", "voice", "groupshake", "groupvoice" })
			settings.putBoolean(key, on);
	}

	@Test
	public void backgroundGroupMessageStoredAndAnnounced() throws Exception {
		signIn();
		toBackground();
		lisiWritesToGroup("下午开会");
		MessageDatabase messages = MessageDatabase.getInstance(app, "zhangsan");
		waitFor(() -> messages.countUnreadTogetherByGroup(GROUP, 0) == 1);
		waitFor(() -> shadowOf(notices()).size() == 1);
		Notification notice = shadowOf(notices()).getAllNotifications().get(0);
		// Three conversations are unread (the group, the system notice and the news kept for the login): one notice for all.
		assertEquals("消息中心 (3条新消息)", shadowOf(notice).getContentTitle().toString());
		assertEquals("您有3条未读消息", shadowOf(notice).getContentText().toString());
		assertTrue(notice.sound != null && (notice.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertEquals(MainPage.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		// With the program in front, a new message only vibrates (and rings) per the group settings.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		ShadowVibrator.reset(); // the login's kept notice already vibrated
		lisiWritesToGroup("在吗");
		waitFor(() -> shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern() != null);
		assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern()[1]);
		assertEquals(1, shadowOf(notices()).size());
	}

	@Test
	public void forcedOfflineNoticeLeadsToLogin() throws Exception {
		signIn();
		receive(0x0105, "您的帐号已在其他地方登录".getBytes("UTF-8")); // the stand-in never sends one
		waitFor(() -> shadowOf(notices()).size() == 1);
		Notification notice = shadowOf(notices()).getAllNotifications().get(0);
		assertEquals("强制离线通知", shadowOf(notice).getContentTitle().toString());
		assertEquals("您的帐号已在其他地方登录", shadowOf(notice).getContentText().toString());
		assertEquals(LoginActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** A packet as the server frames it (little-endian header, the payload), received on the client's connection. */
	static void receive(int protocolId, byte[] payload) {
		ByteBuffer frame = ByteBuffer.allocate(17 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		frame.put((byte) 0).putShort((short) protocolId).putInt(0x7000_0000 | protocolId).put((byte) 0).putShort((short) 1)
				.putShort((short) 1).putShort((short) 0).putShort((short) payload.length).put(payload).put((byte) 0xFF);
		frame.flip();
		SocketClient.getInstance().getSession().getFilterChain().fireMessageReceived(IoBuffer.wrap(frame));
	}

	@Test
	public void heartbeatAnsweredLostServerReported() throws Exception {
		signIn();
		IoSession client = SocketClient.getInstance().getSession();
		// The heartbeat every second instead of every 20 (the pong must come within 2).
		KeepAliveFilter heartbeat = (KeepAliveFilter) client.getFilterChain().get("heartbeat");
		heartbeat.setRequestInterval(1);
		heartbeat.setRequestTimeout(2);
		client.getConfig().setIdleTime(IdleStatus.WRITER_IDLE, 1);
		// The connect thread of the login ends after its ~10 s wait; pings went out and were answered meanwhile.
		waitFor(() -> !TransferController.isRunning());
		assertTrue(client.isConnected());
		assertNull(ShadowToast.getTextOfLatestToast());
		// The service listens for connectivity changes.
		assertFalse(shadowOf(app).getReceiversForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")).isEmpty());
		// The server goes away: the loss is reported and the login screen follows.
		int imPort = host.server.imPort(), httpPort = host.server.httpPort();
		host.server.stop();
		waitFor(() -> "网络连接超时，请检查您的网络设置".equals(ShadowToast.getTextOfLatestToast()));
		nextStarted(LoginActivity.class);
		// It comes back on the same ports; a connectivity change comes while the client tries again: it signs in anew.
		host.server.start(imPort, httpPort);
		List<Integer> lisiGot = new CopyOnWriteArrayList<Integer>();
		peer(host, peers, "lisi", lisiGot);
		waitFor(() -> lisiGot.contains(0x0102));
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		waitFor(() -> lisiGot.contains(0x020F)); // zhangsan's presence: online again
		assertTrue(SocketClient.getInstance().getSession() != client && SocketClient.getInstance().isConnected());
	}

	/** A chat screen's reconnect (start2) right after a stop, before the login's connect thread has seen it: that thread goes on alone and the link stays. */
	@Test
	public void startRightAfterStopKeepsOneConnectThread() throws Exception {
		signIn();
		SocketClient client = SocketClient.getInstance();
		assertTrue(TransferController.isRunning());
		TransferController.requestStop();
		TransferController.start2(client);
		Thread.sleep(300);
		long connectThreads = Thread.getAllStackTraces().values().stream()
				.filter(stack -> java.util.Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith(".TransferRunner"))).count();
		assertEquals(1, connectThreads);
		assertTrue(client.isConnected());
	}

	@Test
	public void alertsSwitchedOffGiveNoNoticeSoundOrVibration() throws Exception {
		ShadowVibrator.reset();
		alerts(app, false);
		signIn();
		toBackground();
		lisiWritesToGroup("下午开会");
		waitFor(() -> MessageDatabase.getInstance(app, "zhangsan").countUnreadTogetherByGroup(GROUP, 0) == 1);
		Host.idleUntil(() -> false, 1500);
		assertEquals(0, shadowOf(notices()).size());
		// In front, the alert stays silent too.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		lisiWritesToGroup("在吗");
		waitFor(() -> MessageDatabase.getInstance(app, "zhangsan").countUnreadTogetherByGroup(GROUP, 0) == 2);
		Host.idleUntil(() -> false, 1500);
		assertNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		assertEquals(0, shadowOf(notices()).size());
	}
}
