/*
 * Robolectric tests that drive the settings screens as a user would and check what they change in
 * preferences, databases, toasts and the shown fragment. Each test gets a fresh Host started in
 * setUp and stopped in tearDown, and most sign in as zhangsan through openSettings. The path is
 * openSettings, then settingsTab, which stores the main page in the main field, then shown and
 * open, which read that field, so settingsTab must run before either of them. Waiting, looper and
 * typing helpers come from StartJobsTest, so their timing rules apply here too.
 */
package elink.mobile.im.jobs;

import static elink.mobile.im.jobs.ContactsJobsTest.WANGWU;
import static elink.mobile.im.jobs.StartJobsTest.ZHANGSAN;
import static elink.mobile.im.jobs.StartJobsTest.idle;
import static elink.mobile.im.jobs.StartJobsTest.nextStarted;
import static elink.mobile.im.jobs.StartJobsTest.type;
import static elink.mobile.im.jobs.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elink.mobile.im.activity.AboutFragment;
import elink.mobile.im.activity.AssistFragment;
import elink.mobile.im.activity.ChangePwdActivity;
import elink.mobile.im.activity.LoginActivity;
import elink.mobile.im.activity.MainPage;
import elink.mobile.im.activity.MessageInformFragment;
import elink.mobile.im.activity.MyProfileFragment;
import elink.mobile.im.activity.R;
import elink.mobile.im.activity.RingtoneActivity;
import elink.mobile.im.activity.SettingFragment;
import elink.mobile.im.activity.SignatureFragment;
import elink.mobile.im.activity.VoiceFragment;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.TextPair;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.ElinkDataStore;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.net.NotificationHelper;
import elink.mobile.im.net.SocketClient;
import elink.mobile.im.splash.SplashFragment;
import elink.mobile.im.start.Host;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.PreferencesHelper;

/** The settings jobs, reached through MainPage's tab D as the program reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	/**
	 * Started before every test and stopped after it, so no server state carries from one test to
	 * the next.
	 */
	Host host;
	BaseApplication app;
	/**
	 * Set by settingsTab, and set again whenever a test signs in a second time; shown and open
	 * dereference it, so they fail if settingsTab has not run yet.
	 */
	ActivityController<MainPage> main;

	@Before
	public void setUp() throws Exception {
		host = Host.start(true);
		app = BaseApplication.getInstance();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Signs in from the launcher with saved credentials and opens tab D (SettingFragment). */
	SettingFragment openSettings() throws Exception {
		// The saved user name and password let the launcher sign in by itself; settingsTab's
		// nextStarted then runs the looper past the countdown until MainPage is started.
		PreferenceUtils.setUserName(app, "zhangsan");
		PreferenceUtils.saveString(app, "zhangsan", "123456");
		Robolectric.buildActivity(SplashFragment.class).setup();
		return settingsTab();
	}

	/** The main page the sign-in started, on tab D. */
	SettingFragment settingsTab() {
		// Builds the page from the very intent the program started, so the page sees the extras
		// that the sign-in put on it.
		main = Robolectric.buildActivity(MainPage.class, nextStarted(MainPage.class)).setup();
		((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab_d_identifier");
		// Runs the work the tab switch queued before the fragment is looked up.
		idle();
		return (SettingFragment) shown();
	}

	Fragment shown() {
		idle();
		// Returns whatever fragment fills the tab content area without checking its type, so
		// callers assert the class they expect.
		return main.get().getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/** Taps a settings row and returns the fragment MainPage switched to. */
	Fragment open(Fragment from, int row) {
		// The click lets MainPage swap the fragment, and shown idles the looper before it reads
		// the new one.
		from.getView().findViewById(row).performClick();
		return shown();
	}

	static void tap(View v) {
		// Sends a down and an up event at point (1, 1) of the view, 50 ms apart. The slip buttons
		// are driven this way rather than with performClick.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void logOutClosesSessionAndShowsLogin() throws Exception {
		SettingFragment settings = openSettings();
		// The exit click runs only once the fragment's imService field is set.
		waitFor(() -> settings.imService != null);
		settings.getView().findViewById(R.id.exit_item).performClick();
		nextStarted(LoginActivity.class);
		// Logging out must both finish the main page and leave the shared socket client
		// disconnected.
		assertTrue(main.get().isFinishing());
		assertFalse(SocketClient.getInstance().isConnected());
	}

	@Test
	public void changePasswordSavesItAndSignsInWithIt() throws Exception {
		SettingFragment settings = openSettings();
		settings.getView().findViewById(R.id.changePwd_item).performClick();
		ChangePwdActivity screen = Robolectric.buildActivity(ChangePwdActivity.class,
				nextStarted(ChangePwdActivity.class)).setup().get();
		type(screen, R.id.username, "zhangsan");
		type(screen, R.id.password_input, "654321");
		type(screen, R.id.password_conform, "654321");
		screen.findViewById(R.id.changePwd).performClick();
		// The change goes to the server, so the test waits until the screen finishes before
		// reading the toast and the stored password.
		waitFor(screen::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", PreferenceUtils.getString2(app, "zhangsan"));

		// The login screen is prefilled with the saved password, which the server now takes.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle();
		login.findViewById(R.id.login_btn).performClick();
		// Reaching MainPage proves the server accepted the new password that was filled in from
		// the preferences.
		nextStarted(MainPage.class);
	}

	@Test
	public void alertSwitchesAndRingtone() throws Exception {
		Fragment inform = open(openSettings(), R.id.mes_inform_item);
		assertTrue(inform instanceof MessageInformFragment);
		// One tap on each switch; both stored flags read false afterwards.
		tap(inform.getView().findViewById(R.id.slipButton));
		tap(inform.getView().findViewById(R.id.isopen));
		PreferencesHelper prefs = new PreferencesHelper(app);
		assertFalse(prefs.getBoolean("mesContext"));
		assertFalse(prefs.getBoolean("newMes"));

		Fragment voice = open(inform, R.id.voice_layout);
		assertTrue(voice instanceof VoiceFragment);
		tap(voice.getView().findViewById(R.id.slipButton3));
		tap(voice.getView().findViewById(R.id.slipButton2));
		// Two of the three voice switches are tapped; shake was not touched and must still read
		// true.
		assertFalse(prefs.getBoolean("voice"));
		assertFalse(prefs.getBoolean("groupshake"));
		assertTrue(prefs.getBoolean("shake"));

		voice.getView().findViewById(R.id.checkBox2_layout).performClick();
		RingtoneActivity ringtones = Robolectric.buildActivity(RingtoneActivity.class,
				nextStarted(RingtoneActivity.class)).setup().get();
		ListView list = (ListView) ringtones.findViewById(R.id.lv_ringtone);
		// Picks the first ringtone, which the asserts below expect to be stored as type 0 in
		// NotificationHelper and as "0" in zhangsan's profile.
		shadowOf(list).performItemClick(0);
		ringtones.findViewById(R.id.saveBtn).performClick();
		assertTrue(ringtones.isFinishing());
		assertEquals(0, NotificationHelper.ringtoneType);
		assertEquals("0", ElinkDataStore.getInstance(app).getProfile(ZHANGSAN));
		// Pausing and resuming the main page gives the shown fragment its resume callbacks before
		// the sound-name label is read.
		main.pause().resume();
		assertEquals("经典", text(shown().getView(), R.id.soundName));
	}

	@Test
	public void textSizeAndClearingHistory() throws Exception {
		// Opened for zhangsan before signing in, so the same store can be polled while the sign-in
		// fills it.
		MessageDatabase messages = MessageDatabase.getInstance(app, "zhangsan");
		Fragment assist = open(openSettings(), R.id.assist_item);
		assertTrue(assist instanceof AssistFragment);
		assist.getView().findViewById(R.id.textsize_layout).performClick();
		// The latest dialog is the text-size chooser that the row click just opened; choosing
		// large must show "大" and store 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.large).performClick();
		assertEquals("大", text(assist.getView(), R.id.textsize));
		assertEquals(2, new PreferencesHelper(app).getInt("textSize"));

		// The welcome notice and the news kept for this login are stored, then cleared with the list.
		waitFor(() -> messages.countSystemMessages() > 0 && !messages.getPublishedAccounts().isEmpty()
				&& messages.getLatestHeadlineByAccount(((TextPair) messages.getPublishedAccounts().get(0)).getAccountId()) != null);
		// Clearing the list runs only after the welcome notice, an account and that account's
		// latest headline have all arrived, so the clear has data to remove.
		assist.getView().findViewById(R.id.deleteList).performClick();
		assertEquals("清空消息列表成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, messages.countSystemMessages());
		// Tab A then lists no news account (their news are cleared); back on tab D, the history is cleared.
		TabHost tabs = (TabHost) main.get().findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("tab_a_identifier");
		idle();
		ListView inbox = MessageCentreJobsTest.find((ViewGroup) main.get().findViewById(R.id.realtabcontent));
		// The news title must give -1 from row, meaning the cleared account no longer appears in
		// tab A's list.
		assertEquals(-1, MessageCentreJobsTest.row(inbox, "公司新闻"));
		tabs.setCurrentTabByTag("tab_d_identifier");
		idle();
		assist.getView().findViewById(R.id.deleteAll).performClick();
		assertEquals("清空所有聊天记录成功！", ShadowToast.getTextOfLatestToast());
		// Reads at most 10 recent contacts; none may be left after all chat history is cleared.
		assertEquals(0, messages.getRecentContacts(10).size());
	}

	@Test
	public void aboutAndMyProfile() throws Exception {
		// wangwu types his login (LoginActivity keeps the reply's gender on his own row).
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle();
		type(login, R.id.username, "wangwu");
		type(login, R.id.password_input, "123456");
		login.findViewById(R.id.login_btn).performClick();
		// The typed login starts MainPage, and settingsTab waits for that start instead of going
		// through the launcher.
		SettingFragment settings = settingsTab();
		Fragment about = open(settings, R.id.about_item);
		assertTrue(about instanceof AboutFragment);
		assertEquals("V 1.0", text(about.getView(), R.id.version));

		// Returns from the about page to the settings list that shown() then holds.
		main.get().popFragment();
		ContactDatabase contacts = ContactDatabase.getInstance(app, "wangwu");
		// The profile fields are only checked once wangwu's card has reached the local contact
		// store.
		waitFor(() -> contacts.getVcardMap(WANGWU).size() > 0);
		Fragment profile = open(shown(), R.id.information_item);
		assertTrue(profile instanceof MyProfileFragment);
		assertEquals("13800000004", text(profile.getView(), R.id.phone));
		assertEquals("wangwu@company.example", text(profile.getView(), R.id.email));
		assertEquals("男", text(profile.getView(), R.id.sex));
		// A birthday picker closed without a date leaves the row to be tapped again.
		View birthday = profile.getView().findViewById(R.id.birthday_layout);
		birthday.performClick();
		// Cancels the date picker without picking a date; the birthday row must stay clickable.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertTrue(birthday.isClickable());
	}

	@Test
	public void signatureReachesServerAndShowsAfterNewLogin() throws Exception {
		SettingFragment settings = openSettings();
		ContactDatabase contacts = ContactDatabase.getInstance(app, "zhangsan");
		// Waits until the signature first comes from the server, so the edit field has a known
		// starting value.
		waitFor(() -> "专注".equals(contacts.getVcardMap(ZHANGSAN).get("SIGNATURE")));
		Fragment signature = open(settings, R.id.signature_item);
		assertTrue(signature instanceof SignatureFragment);
		assertEquals("专注", text(signature.getView(), R.id.edit));
		((EditText) signature.getView().findViewById(R.id.edit)).setText("加油");
		// The save button belongs to the main page's title bar, not to the fragment; saving must
		// return to the settings list.
		main.get().findViewById(R.id.rightBtn).performClick();
		assertTrue(shown() instanceof SettingFragment);
		waitFor(() -> "加油".equals(contacts.getVcardMap(ZHANGSAN).get("SIGNATURE")));
		Thread.sleep(300); // the person's pause before logging out: the send runs on a worker thread

		// A new login on a phone without the card: log out, then the launcher signs in again.
		waitFor(() -> settings.imService != null);
		settings.getView().findViewById(R.id.exit_item).performClick();
		nextStarted(LoginActivity.class);
		// Deletes the local card after logging out, so the signature that appears after the new
		// sign-in can only have come from the server.
		ContactDatabase.getInstance(app, "zhangsan").deleteEmployeeVcard(ZHANGSAN);
		// Signs in through the launcher again; this replaces main and returns a fresh settings
		// fragment.
		SettingFragment again = openSettings();
		waitFor(() -> "加油".equals(ContactDatabase.getInstance(app, "zhangsan").getVcardMap(ZHANGSAN).get("SIGNATURE")));
		assertEquals("加油", text(open(again, R.id.signature_item).getView(), R.id.edit));
	}

	static String text(View v, int id) {
		// The cast to TextView also covers EditText fields such as the signature editor.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void changePasswordRefusesEmptyOrMismatched() throws Exception {
		SettingFragment settings = openSettings();
		settings.getView().findViewById(R.id.changePwd_item).performClick();
		ChangePwdActivity screen = Robolectric.buildActivity(ChangePwdActivity.class,
				nextStarted(ChangePwdActivity.class)).setup().get();
		type(screen, R.id.username, "zhangsan");
		type(screen, R.id.password_input, "654321");
		// Confirmation is left empty, which gives the incomplete-input toast.
		screen.findViewById(R.id.changePwd).performClick();
		assertEquals("请完善输入", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.password_conform, "654320");
		screen.findViewById(R.id.changePwd).performClick();
		assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// Neither refusal may finish the screen or overwrite the saved password.
		assertEquals("123456", PreferenceUtils.getString2(app, "zhangsan"));
	}
}
