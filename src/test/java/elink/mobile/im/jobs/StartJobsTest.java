/*
 * Robolectric tests for the launcher's auto sign-in and hand-over, the typed login, and the server
 * settings screen, each against a fresh Host. The class also holds the static helpers the other
 * job tests import. idle runs queued main-looper work; waitFor polls through Host.idleUntil;
 * nextStarted drains the application's started-activity queue until it finds the given screen;
 * type and text read and write fields directly. signIn bundles the launcher sign-in for zhangsan
 * and returns the started main page.
 */
package elink.mobile.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import elink.mobile.im.activity.ChatFragment;
import elink.mobile.im.activity.LoginActivity;
import elink.mobile.im.activity.MainPage;
import elink.mobile.im.activity.R;
import elink.mobile.im.activity.SetNetActivity;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.splash.SplashFragment;
import elink.mobile.im.start.Host;
import elink.mobile.im.util.PreferenceUtils;
import imserver.ImServer;

/** The start, sign-in and server jobs, from the launcher as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	/**
	 * The uid that signing in as zhangsan must store as the current one; other tests also use it
	 * as a contact-store key.
	 */
	static final String ZHANGSAN = "b0000000-0000-4000-8000-000000000002";
	/**
	 * The person id that the hand-over's toPerson "lisi" must resolve to in the chat intent.
	 */
	static final String LISI = "b0000000-0000-4000-8000-000000000003";
	Host host;
	ImServer server;
	BaseApplication app;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the head pictures' folder
		host = Host.start(true);
		server = host.server;
		app = BaseApplication.getInstance();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void autoSignInAfterCountdownOpensMainPage() throws Exception {
		PreferenceUtils.setUserName(app, "zhangsan");
		PreferenceUtils.saveString(app, "zhangsan", "123456");
		Robolectric.buildActivity(SplashFragment.class).setup();
		Intent main = nextStarted(MainPage.class);
		// Only reading the stored uid after MainPage has started checks that sign-in saved it.
		assertEquals(ZHANGSAN, PreferenceUtils.getCurrentUid(app));
		assertEquals("0", main.getStringExtra("index"));
		MainPage page = Robolectric.buildActivity(MainPage.class, main).setup().get();
		TabHost tabs = (TabHost) page.findViewById(android.R.id.tabhost);
		assertEquals("tab_a_identifier", tabs.getCurrentTabTag());
		// The page opens on tab A but must also have the tab D spec that the settings tests switch
		// to.
		assertNotNull(shadowOf(tabs).getSpecByTag("tab_d_identifier"));
		// Launched again while still connected, it opens the main page once.
		Robolectric.buildActivity(SplashFragment.class).setup();
		int[] opened = {0};
		// Each poll drains every started intent and counts the MainPage ones; polling stops at the
		// first poll that finds one, so the assert below fails if that poll saw two.
		waitFor(() -> {
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null)
				if (MainPage.class.getName().equals(next.getComponent().getClassName()))
					opened[0]++;
			return opened[0] > 0;
		});
		assertEquals(1, opened[0]);
	}

	@Test
	public void handOverExtrasSaveServerAndOpenChat() throws Exception {
		// The extras carry credentials, host, both ports (as strings) and a chat partner, all read
		// by the launcher.
		Intent intent = new Intent(app, SplashFragment.class);
		intent.putExtra("userName", "zhangsan");
		intent.putExtra("passWord", "123456");
		intent.putExtra("ip", "127.0.0.1");
		intent.putExtra("port", String.valueOf(server.imPort()));
		intent.putExtra("httpPort", String.valueOf(server.httpPort()));
		intent.putExtra("toPerson", "lisi");
		// A server entry already exists in slot 1 before the hand-over; the asserts below read
		// slot 1 back and expect the server's real ports there.
		PreferenceUtils.saveServerInfo(app, 1, "127.0.0.1", 1, 1);
		Robolectric.buildActivity(SplashFragment.class, intent).setup();
		Intent chat = nextStarted(ChatFragment.class);
		assertEquals(LISI, chat.getStringExtra("personid"));
		assertEquals(server.imPort(), (int) PreferenceUtils.getServerPort(app, 1));
		assertEquals(server.httpPort(), (int) PreferenceUtils.getServerHttpPort(app, 1));
		// The package manager must resolve the launcher's nested receiver class, so that receiver
		// is declared for the app.
		assertTrue(app.getPackageManager().queryBroadcastReceivers(
				new Intent().setClassName(app, SplashFragment.startImBroadCast.class.getName()), 0).size() > 0);
	}

	@Test
	public void typedLoginStoresAccountAndHistoryRowFillsFields() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle();
		type(login, R.id.username, "zhangsan");
		type(login, R.id.password_input, "123456");
		login.findViewById(R.id.login_btn).performClick();
		Intent main = nextStarted(MainPage.class);
		// The typed password is stored under the user name, and the logged-in flag is the string
		// "1".
		assertEquals("123456", PreferenceUtils.getString2(app, "zhangsan"));
		assertEquals("1", PreferenceUtils.isLoggedIn(app));
		ContactDatabase contacts = ContactDatabase.getInstance(app, "zhangsan");
		assertEquals("zhangsan", contacts.getEmployeeById(ZHANGSAN).getUserName());
		waitFor(() -> "专注".equals(contacts.getVcardMap(ZHANGSAN).get("SIGNATURE")));
		waitFor(() -> contacts.getHeadPicture(ZHANGSAN) != null);
		// The head picture record must point to a file that holds data.
		assertTrue(new java.io.File(contacts.getHeadPicture(ZHANGSAN).getPicSavePath()).length() > 0);
		Robolectric.buildActivity(MainPage.class, main).setup();

		// A new login screen: the remembered account fills the cleared fields.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle();
		// Empties both prefilled fields, so the values checked below can only come from the
		// history row.
		again.findViewById(R.id.username_delete).performClick();
		again.findViewById(R.id.pwd_delete).performClick();
		again.findViewById(R.id.rl_user_select).performClick();
		LinearLayout rows = (LinearLayout) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layoutCustom);
		// Exactly one remembered account is listed after one sign-in.
		assertEquals(1, rows.getChildCount());
		rows.getChildAt(0).findViewById(R.id.rl_recent_login_user).performClick();
		assertEquals("zhangsan", text(again, R.id.username));
		assertEquals("123456", text(again, R.id.password_input));
	}

	@Test
	public void setServerSavesHostPortsAndProtocol() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.setnet).performClick();
		Intent setNet = nextStarted(SetNetActivity.class);
		ActivityController<SetNetActivity> c = Robolectric.buildActivity(SetNetActivity.class, setNet).setup();
		SetNetActivity screen = c.get();
		type(screen, R.id.address, "im.example.com");
		// duankou is the IM port field; httpPort holds the HTTP port.
		type(screen, R.id.duankou, "8080");
		type(screen, R.id.httpPort, "9091");
		// Choosing UDP must be stored as the protocol string "UDP".
		screen.findViewById(R.id.udp).performClick();
		screen.findViewById(R.id.addto_btn).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("im.example.com", PreferenceUtils.getServerIp(app, 1));
		assertEquals(8080, (int) PreferenceUtils.getServerPort(app, 1));
		assertEquals(9091, (int) PreferenceUtils.getServerHttpPort(app, 1));
		assertEquals("UDP", PreferenceUtils.getProtocol(app));
	}

	@Test
	public void refusedSignInsAndServers() throws Exception {
		// No saved credentials: the countdown ends on the login screen.
		Robolectric.buildActivity(SplashFragment.class).setup();
		nextStarted(LoginActivity.class);

		// A wrong password shows the server's text.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle();
		type(login, R.id.username, "zhangsan");
		type(login, R.id.password_input, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		// The refusal comes back from the server, so the test polls for the toast rather than
		// reading it at once.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!login.isFinishing());

		// SetNetActivity refuses a bad host or port and keeps the saved server.
		SetNetActivity screen = Robolectric.buildActivity(SetNetActivity.class).setup().get();
		// Each pair must be refused: a host name rather than an IP address, port 0, port 65536, an
		// address with a leading space, and an empty port.
		String[][] bad = { { "localhost", "8080" }, { "127.0.0.1", "0" }, { "127.0.0.1", "65536" }, { " 127.0.0.1", "8080" }, { "127.0.0.1", "" } };
		for (String[] b : bad) {
			// Clearing the toasts first means a toast left by the previous pair can't satisfy this
			// pair's check.
			ShadowToast.reset();
			type(screen, R.id.address, b[0]);
			type(screen, R.id.duankou, b[1]);
			screen.findViewById(R.id.addto_btn).performClick();
			assertEquals(b[0] + ":" + b[1], "IP地址端口号设置有误！", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(!screen.isFinishing());
		// After all refusals the saved IM port is still the test server's.
		assertEquals(server.imPort(), (int) PreferenceUtils.getServerPort(app, 1));
	}

	static void idle() {
		// Runs the tasks queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** zhangsan signs in from the launcher with saved credentials; the main page it starts, set up (on tab A). */
	static ActivityController<MainPage> signIn() {
		BaseApplication app = BaseApplication.getInstance();
		PreferenceUtils.setUserName(app, "zhangsan");
		PreferenceUtils.saveString(app, "zhangsan", "123456");
		Robolectric.buildActivity(SplashFragment.class).setup();
		ActivityController<MainPage> main = Robolectric.buildActivity(MainPage.class, nextStarted(MainPage.class)).setup();
		idle();
		return main;
	}

	static void waitFor(BooleanSupplier condition) {
		// Fails with "timed out" when Host.idleUntil returns false, its limit being 15000.
		assertTrue("timed out", Host.idleUntil(condition, 15000));
	}

	/** Runs the looper (and its clock, past the launcher's countdown) until the program starts the given screen. */
	static Intent nextStarted(Class<? extends Activity> screen) {
		// A one-slot array so the lambda can record the match. Intents for other screens or
		// without a component are dropped while draining, and if the screen was started several
		// times in one drain the last intent is kept.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			while ((next = shadowOf(BaseApplication.getInstance()).getNextStartedActivity()) != null)
				if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
					found[0] = next;
			return found[0] != null;
		});
		return found[0];
	}

	static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}
}
