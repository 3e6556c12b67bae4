/*
 * Runs IMBaseService against an in-process IM server that Host starts on free ports, with the
 * test's Handler set as the screen so every message the service posts is kept. Helpers log in,
 * sign in as the login screens do, and wait for a message code while turning the main looper. A
 * second client opened with the program's own filters plays another user. Each test gets a fresh
 * Host and stops it afterwards.
 */
package elink.mobile.im.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.InetSocketAddress;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.ChatMessage;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.net.codec.CodecFilter;
import elink.mobile.im.net.codec.FragmentFilter;
import elink.mobile.im.net.codec.ResendFilter;
import elink.mobile.im.protocol.request.Protocol0x0208;
import elink.mobile.im.protocol.request.Protocol0x0847;
import elink.mobile.im.protocol.request.Protocol0xA002;
import elink.mobile.im.protocol.response.Protocol0x0102;
import elink.mobile.im.protocol.response.Protocol0x0848;
import elink.mobile.im.start.Host;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.PreferenceUtils;

/**
 * IMBaseService as the program starts and binds it, against the stand-in server
 * (stubs/imserver, seeded from directory.txt); the test is the screen whose Handler is set.
 */
@RunWith(RobolectricTestRunner.class)
public class IMBaseServiceTest {
	/**
	 * The id the server gives the seeded user zhangsan; the login reply carries it, and lisi's
	 * chat is addressed to it.
	 */
	private static final UUID ZHANGSAN = UUID.fromString("b0000000-0000-4000-8000-000000000002");
	private final Context app = RuntimeEnvironment.getApplication();
	private final List<Message> screen = new CopyOnWriteArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The looper recycles a Message once handleMessage returns, so a copy is kept instead.
			Message copy = Message.obtain();
			copy.copyFrom(msg);
			screen.add(copy);
		}
	};
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = Host.start(true);
		host.service.setHandler(handler);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void logsInWithSeededUser() {
		// 0xA001 → 0x0002 → 0xA002 → 0x0102
		Protocol0x0102 reply = login("zhangsan", "123456");
		// -1 is the reply's leading 0xFF read as a signed byte, meaning success; 0xFF00 is the
		// service's logged-in connection state.
		assertEquals(-1, reply.getType());
		assertEquals(ZHANGSAN, reply.getId());
		assertEquals(0xFF00, host.service.getConnectionState());
	}

	@Test
	public void wrongPasswordBringsServerText() {
		Protocol0x0102 reply = login("zhangsan", "wrong");
		// Type 0 is a refusal, and the refusal text comes from the server.
		assertEquals(0, reply.getType());
		assertEquals("密码错误", reply.getText());
	}

	@Test
	public void pushedChatMessageIsStoredAndReachesScreen() {
		signIn("zhangsan", "123456");
		// lisi, on another device, sends zhangsan a message as ChatFragment.buildProtocol builds it
		IoSession lisi = secondClient();
		Protocol0xA002 login = new Protocol0xA002();
		login.setKind((byte) 4);
		login.setName("lisi");
		login.setCode((short) 4);
		login.setPassword("123456");
		// setPort gets the password length, 6 for "123456", as in ProtocolTest's login layout.
		login.setPort((short) 6);
		login.setMode((byte) 1);
		// The write is not awaited; the chat below follows it on the same session.
		lisi.write(login);
		UUID messageId = UUID.randomUUID();
		Protocol0x0847 chat = new Protocol0x0847();
		chat.setPeerId(messageId);
		chat.setBody("你好");
		chat.setTitle("微软雅黑");
		chat.setState((byte) 10);
		chat.setUserId(ZHANGSAN);
		chat.setMode((byte) 1);
		Map<Byte, Byte> extras = new HashMap<Byte, Byte>();
		extras.put((byte) 0, (byte) 0);
		chat.setExtras(extras);
		lisi.write(chat);

		// The server relays lisi's 0x0847 to zhangsan as 0x0848, which the service hands to the
		// screen with the parsed protocol as obj.
		Protocol0x0848 pushed = (Protocol0x0848) await(0x0848).obj;
		assertEquals(messageId, pushed.getUuid());
		assertEquals("你好", pushed.getDescription());
		MessageDatabase messages = MessageDatabase.getInstance(app, "zhangsan");
		// Storing can lag behind the screen message, so the looper runs until the row keyed by the
		// message id string appears.
		assertTrue(Host.idleUntil(() -> messages.findChatMessage(messageId.toString()) != null, 10000));
		ChatMessage stored = messages.findChatMessage(messageId.toString());
		assertEquals("你好", stored.getTxtMsg());
		// Releases the second client's connector and its threads.
		lisi.getService().dispose();
	}

	@Test
	public void rawPostedRequestReachesServer() {
		signIn("zhangsan", "123456");
		// LinkmanFragment asks for its contact groups so: 0x0208 → 0x0209
		EventBus.getInstance().post(new Protocol0x0208());
		await(0x0209);
	}

	@Test
	public void lostServerIsReported() {
		login("zhangsan", "123456");
		host.server.stop();
		// With the server stopped, the service reports 0xFF03 with the timeout text as obj.
		assertEquals("网络连接超时，请检查您的网络设置", await(0xFF03).obj);
	}

	private Protocol0x0102 login(String name, String password) {
		host.service.login(name, password, (byte) 4);
		return (Protocol0x0102) await(0x0102).obj;
	}

	/** Logs in and keeps what the login screens keep on success (handleLoginResponse). */
	private void signIn(String name, String password) {
		PreferenceUtils.setUserName(app, name);
		Protocol0x0102 reply = login(name, password);
		assertEquals(-1, reply.getType());
		Conversation me = new Conversation();
		me.setEmployeeId(reply.getId());
		me.setEmployeeName(reply.getContent());
		me.setUserName(name);
		me.setLastupdate(new Timestamp(System.currentTimeMillis()));
		ContactDatabase contacts = ContactDatabase.getInstance(app, name);
		contacts.updateEmployee(me);
		BaseApplication.setUserSession(me);
		// Holds until the employee row written above can be read back by user name.
		assertTrue(Host.idleUntil(() -> contacts.getEmployeeByUserName(name) != null, 10000));
	}

	private Message await(int what) {
		BooleanSupplier arrived = () -> find(what) != null;
		// idleUntil turns the main looper so the handler can run; on timeout the error lists in
		// hex every code the screen got, for example "no 209; the screen got 102".
		if (!Host.idleUntil(arrived, 15000)) {
			StringBuilder got = new StringBuilder();
			for (Message m : screen)
				got.append(Integer.toHexString(m.what)).append(' ');
			throw new AssertionError("no " + Integer.toHexString(what) + "; the screen got " + got);
		}
		return find(what);
	}

	private Message find(int what) {
		for (Message m : screen)
			if (m.what == what)
				return m;
		return null;
	}

	/** Another user's device, framing with the client's own filters. */
	private IoSession secondClient() {
		NioSocketConnector connector = new NioSocketConnector();
		// Codec, then ResendFilter, then FragmentFilter, so incoming bytes are decoded before acks
		// and joining; the empty handler ignores whatever the server sends.
		connector.getFilterChain().addLast("bytePacket", new CodecFilter());
		connector.getFilterChain().addLast("AckPacket", new ResendFilter(connector, null));
		connector.getFilterChain().addLast("combinationPacket", new FragmentFilter());
		connector.setHandler(new IoHandlerAdapter());
		IoSession session = connector.connect(new InetSocketAddress("127.0.0.1", host.server.imPort()))
				.awaitUninterruptibly().getSession();
		assertNotNull(session);
		return session;
	}
}
