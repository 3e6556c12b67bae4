/*
 * Drives the calendar, portal tiles and update screens under Robolectric against a Host started
 * fresh for each test, signing in through StartJobsTest and reaching each screen by tapping as a
 * person would. The program's start requests are picked up with nextStarted and replayed into
 * built activities by open, so each step must run before the next screen is read. Results are
 * checked in MessageDatabase, in toasts and started intents, and in what a second session logged
 * in as zhangsan receives. The fields host and peers are shared with tearDown, which closes every
 * session before the host stops.
 */
package elink.mobile.im.jobs;

import static elink.mobile.im.jobs.MessageCentreJobsTest.findText;
import static elink.mobile.im.jobs.MessageCentreJobsTest.peer;
import static elink.mobile.im.jobs.MessageCentreJobsTest.texts;
import static elink.mobile.im.jobs.StartJobsTest.idle;
import static elink.mobile.im.jobs.StartJobsTest.nextStarted;
import static elink.mobile.im.jobs.StartJobsTest.text;
import static elink.mobile.im.jobs.StartJobsTest.type;
import static elink.mobile.im.jobs.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import elink.mobile.im.activity.AddEventActivity;
import elink.mobile.im.activity.DateActivity;
import elink.mobile.im.activity.DownLoadNewApkActivity;
import elink.mobile.im.activity.EventListActivity;
import elink.mobile.im.activity.MainPage;
import elink.mobile.im.activity.NavigationWebActivity;
import elink.mobile.im.activity.R;
import elink.mobile.im.activity.ShowEventActivity;
import elink.mobile.im.activity.UpdateActivity;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.entity.DownloadTask;
import elink.mobile.im.net.packet.ChunkInfo;
import elink.mobile.im.protocol.request.Protocol0x0913;
import elink.mobile.im.protocol.response.Protocol0x0915;
import elink.mobile.im.splash.SplashFragment;
import elink.mobile.im.start.Host;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.StoragePaths;

/** The calendar, portal and update jobs, reached as the program reaches them. */
@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest {
	Host host;
	BaseApplication app;
	ActivityController<MainPage> main;
	/**
	 * Every session opened through MessageCentreJobsTest.peer is added here, so tearDown can close
	 * it before host.stop().
	 */
	final List<IoSession> peers = new CopyOnWriteArrayList<IoSession>();

	@Before
	public void setUp() throws Exception {
		// Storage is marked mounted before the host starts, so the icon, download and update files
		// under StoragePaths can be written and checked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = Host.start(true);
		app = BaseApplication.getInstance();
	}

	@After
	public void tearDown() {
		for (IoSession peer : peers)
			peer.closeNow();
		host.stop();
	}

	void signIn() {
		// The controller is kept so that portal() can reach MainPage's tab host and list.
		main = StartJobsTest.signIn();
	}

	MessageDatabase messages() {
		return MessageDatabase.getInstance(app, "zhangsan");
	}

	/** Tab E (微门户, NavigationFragment1) with its tiles once the server's apps are in. */
	ListView portal() {
		((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("tab_e_identifier");
		// The tab is switched and idle() run before navi_lv is looked up.
		idle();
		ListView list = (ListView) main.get().findViewById(R.id.navi_lv);
		// texts lays the list out and reads every TextView, so this polls until the 门户 tile has
		// been drawn.
		waitFor(() -> texts(list).contains("门户"));
		return list;
	}

	/** Taps the portal tile with this name, as a person would. */
	static void tap(ListView portal, String name) {
		// If no tile has that name, cell stays null and the climb below throws a
		// NullPointerException, failing the test.
		View cell = null;
		for (View v : all(portal)) // the last tile of that name: the server's apps follow the fixed ones
			if (v instanceof TextView && name.equals(((TextView) v).getText().toString()))
				cell = v;
		// The search climbs from the label to the grid's direct child, because performItemClick
		// needs that item view and its adapter position.
		while (!(cell.getParent() instanceof GridView))
			cell = (View) cell.getParent();
		GridView grid = (GridView) cell.getParent();
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
	}

	static <T extends Activity> T open(Class<T> screen) {
		// The intent the program started for this class is replayed, so its extras reach the built
		// screen.
		return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
	}

	/** The next ACTION_VIEW the program starts (the package installer). */
	static Intent viewStarted() {
		// A one-element array holds the result, because the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			// Each poll drains every queued start and keeps the last ACTION_VIEW; other starts are
			// discarded.
			while ((next = shadowOf(BaseApplication.getInstance()).getNextStartedActivity()) != null)
				if (Intent.ACTION_VIEW.equals(next.getAction()))
					found[0] = next;
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Gives today at the hour, on the hour. Calendar is lenient, so today(24) rolls over to the
	 * next midnight and today(0)..today(24) spans the whole day; today(9) + 50 * 60000 is 9:50.
	 */
	static long today(int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** The calendar's cell for today, its GridView and position. */
	static Object[] todayCell(DateActivity calendar) {
		GridView grid = null;
		// The search keeps the last GridView whose adapter holds exactly 42 items.
		for (View v : all(calendar.findViewById(R.id.date_activity_llt)))
			if (v instanceof GridView && ((GridView) v).getAdapter().getCount() == 42)
				grid = (GridView) v;
		// The grid is laid out large enough that getChildAt(i) has a view for every one of the 42
		// positions.
		grid.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 700, 2000);
		// Each cell's Date is compared with today's midnight, giving {grid, position, cell text};
		// the result is null when today is not shown.
		for (int i = 0; i < 42; i++)
			if (((Date) grid.getAdapter().getItem(i)).getTime() == today(0))
				return new Object[] { grid, i, ((TextView) grid.getChildAt(i)).getText().toString() };
		return null;
	}

	/**
	 * The view comes first, then its descendants depth-first, in child order.
	 */
	static List<View> all(View view) {
		List<View> views = new java.util.ArrayList<View>();
		views.add(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			views.addAll(all(((ViewGroup) view).getChildAt(i)));
		return views;
	}

	/** Picks a day and time in AddEventActivity's two pickers for the field behind this icon. */
	static void pick(AddEventActivity form, int icon, int hour, int minute) {
		form.findViewById(icon).performClick();
		Calendar day = Calendar.getInstance();
		// getShownDialogs also keeps dialogs from earlier picks, so isShowing limits this to the
		// open picker; the date is set to today.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof DatePickerDialog) {
				((DatePickerDialog) d).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
				((DatePickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		// A second pass, after the date is confirmed, finds the time picker that is open by then.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof TimePickerDialog) {
				((TimePickerDialog) d).updateTime(hour, minute);
				((TimePickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
	}

	@Test
	public void addEventFromCalendar() throws Exception {
		signIn();
		List<Integer> desktopGot = new CopyOnWriteArrayList<Integer>();
		List<ChunkInfo> desktopChunks = new CopyOnWriteArrayList<ChunkInfo>();
		// The chunks are kept so the body of 0x0915 can be parsed below.
		peer(host, peers, "zhangsan", desktopGot, desktopChunks);
		// The form is used only after this session has received 0x0102.
		waitFor(() -> desktopGot.contains(0x0102));
		tap(portal(), "日程");
		DateActivity calendar = open(DateActivity.class);
		calendar.findViewById(R.id.rightBtn).performClick();
		AddEventActivity form = open(AddEventActivity.class);
		type(form, R.id.event_title, "周会");
		pick(form, R.id.start_time, 10, 0);
		pick(form, R.id.end_time, 11, 0);
		// 9:50 is stored as the reminder, checked below as today(9) + 3,000,000 ms.
		pick(form, R.id.remind_time, 9, 50);
		// Over 127 bytes, so the length byte that 0x0915 carries has its top bit set.
		String content = "三楼会议室，请各部门负责人带上本季度的工作总结和下季度计划，会后交行政部存档，不再另行通知";
		type(form, R.id.content, content);
		form.findViewById(R.id.submit).performClick();
		// A valid event finishes the form.
		assertTrue(form.isFinishing());
		List events = messages().getCalendarEventsBetween(today(0), today(24));
		assertEquals(1, events.size());
		DownloadTask event = (DownloadTask) events.get(0);
		assertEquals("周会", event.getTitle());
		assertEquals(today(10), event.getStartDate());
		assertEquals(today(11), event.getEndDate());
		assertEquals(today(9) + 50 * 60000, event.getRemind());
		// The server got 0x0913 and hands the event to the user's other sessions as 0x0915, reminder included.
		waitFor(() -> desktopGot.contains(0x0915));
		Protocol0x0915 shared = new Protocol0x0915();
		// Each 0x0915 chunk is parsed into the same object, so the last one's values are checked.
		for (ChunkInfo chunk : desktopChunks)
			if (chunk.getProtocolId() == 0x0915)
				shared.parse(chunk.getData());
		// The start time that 0x0915 carries is the 9:50 reminder, not the 10:00 start.
		assertEquals(today(9) + 50 * 60000, shared.getStartTime());
		assertEquals(content, shared.getMemo());
		// Back in the calendar the day is marked with its count.
		ActivityController<DateActivity> again = Robolectric.buildActivity(DateActivity.class).setup();
		// ".*\n" cannot cross a newline, so every line but the last is removed: "15\n(1)" becomes
		// "(1)".
		assertEquals("(1)", ((String) todayCell(again.get())[2]).replaceAll(".*\n", ""));
	}

	@Test
	public void browseViewAndDeleteEvents() throws Exception {
		signIn();
		// Two events added on the desktop client reach the phone as 0x0915.
		List<Integer> desktopGot = new CopyOnWriteArrayList<Integer>();
		IoSession desktop = peer(host, peers, "zhangsan", desktopGot);
		waitFor(() -> desktopGot.contains(0x0102));
		// Two one-hour events, 会议9 and 会议14, are sent by the other session as 0x0913.
		for (int hour : new int[] { 9, 14 }) {
			DownloadTask event = new DownloadTask();
			event.setEventId(UUID.randomUUID().toString());
			event.setTitle("会议" + hour);
			event.setStartDate(today(hour));
			event.setEndDate(today(hour + 1));
			event.setContent("内容" + hour);
			event.setType("20");
			event.setTag("个人");
			desktop.write(new Protocol0x0913(event));
		}
		waitFor(() -> messages().getCalendarEventsBetween(today(0), today(24)).size() == 2);
		tap(portal(), "日程");
		DateActivity calendar = open(DateActivity.class);
		Object[] cell = todayCell(calendar);
		assertTrue((String) cell[2], ((String) cell[2]).endsWith("(2)"));
		GridView grid = (GridView) cell[0];
		grid.performItemClick(grid.getChildAt((Integer) cell[1]), (Integer) cell[1], 0);
		EventListActivity day = open(EventListActivity.class);
		ListView rows = (ListView) day.findViewById(R.id.listview);
		assertTrue(texts(rows).contains("会议14"));
		// The second row is opened; its title is recorded at 724 rather than assumed, because the
		// row order isn't fixed here.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		ShowEventActivity shown = open(ShowEventActivity.class);
		assertEquals("日程详情", text(shown, R.id.title));
		String title = text(shown, R.id.event_title);
		shown.findViewById(R.id.delete).performClick();
		assertTrue(shown.isFinishing());
		// 0x0914 goes out; the server drops it and tells the other sessions (0x0916).
		waitFor(() -> desktopGot.contains(0x0916));
		assertEquals(1, messages().getCalendarEventsBetween(today(0), today(24)).size());
		// The event left is the one not shown in the detail screen.
		assertFalse(title.equals(((DownloadTask) messages().getCalendarEventsBetween(today(0), today(24)).get(0)).getTitle()));
		// A freshly built calendar shows today's count down to one.
		assertTrue(((String) todayCell(Robolectric.buildActivity(DateActivity.class).setup().get())[2]).endsWith("(1)"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // DownLoadNewApkActivity shows the downloaded icon file
	public void portalAppsWebAndMail() throws Exception {
		signIn();
		ListView portal = portal();
		// The apps' icons came over HTTP (0x0920 → 0x0921 → 0x0922, then /appIcon/<id>).
		waitFor(() -> new File(StoragePaths.appPath + "portal").length() > 0);
		// A web system opens in NavigationWebActivity.
		tap(portal, "门户");
		Intent web = nextStarted(NavigationWebActivity.class);
		assertTrue(web.getStringExtra("url").contains("/mobile/showNewsItem.do"));
		// The web screen is only required to set up with that intent without throwing.
		Robolectric.buildActivity(NavigationWebActivity.class, web).setup();
		// The server's native app isn't installed: it is downloaded (/appApk/<id>.apk) and handed to the installer.
		tap(portal, "邮件");
		DownLoadNewApkActivity download = open(DownLoadNewApkActivity.class);
		download.findViewById(R.id.btn_download).performClick();
		// The install button turns visible once the download is done.
		waitFor(() -> download.findViewById(R.id.btn_install).getVisibility() == View.VISIBLE);
		download.findViewById(R.id.btn_install).performClick();
		Intent install = viewStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("mail.apk"));
		// The fixed 邮件 tile looks for mail apps (MailAppFinder): none on this phone.
		View fixedMail = findText(portal, "邮件");
		while (!(fixedMail.getParent() instanceof GridView))
			fixedMail = (View) fixedMail.getParent();
		GridView grid = (GridView) fixedMail.getParent();
		// The cell is clicked directly, because tap would hit the server's tile.
		grid.performItemClick(fixedMail, grid.getPositionForView(fixedMail), 0);
		assertEquals("未找到应用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedEventsAndUpdatePackage() throws Exception {
		signIn();
		tap(portal(), "日程");
		open(DateActivity.class).findViewById(R.id.rightBtn).performClick();
		AddEventActivity form = open(AddEventActivity.class);
		// Without a title the event is incomplete.
		pick(form, R.id.start_time, 10, 0);
		pick(form, R.id.end_time, 11, 0);
		form.findViewById(R.id.submit).performClick();
		assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
		// An event that ends before it starts.
		type(form, R.id.event_title, "周会");
		// The end is moved to 9:00, before the 10:00 start kept from the first pick, now with a
		// title.
		pick(form, R.id.end_time, 9, 0);
		form.findViewById(R.id.submit).performClick();
		assertEquals("结束时间不能小于开始时间！", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		// Neither refused submit stored an event.
		assertTrue(messages().getAllCalendarEvents().isEmpty());

		// A corrupt update package left on the card (the download resumes after its bytes) is refused.
		new File(StoragePaths.updatePath).mkdirs();
		try (FileOutputStream out = new FileOutputStream(StoragePaths.updatePath + "autoupdate.zip")) {
			out.write("not a zip".getBytes());
		}
		// These extras set the local version to 0, the server version to 1 and the update type to
		// 0.
		Intent intent = new Intent(app, UpdateActivity.class).putExtra("localVer", 0).putExtra("serverVer", 1).putExtra("updateType", 0);
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
		update.findViewById(R.id.btn_download).performClick();
		waitFor(() -> "由于非法的升级包，导致升级包验证失败，请联系管理员".equals(ShadowToast.getTextOfLatestToast()));
		// 安装 then hands nothing to the installer.
		update.findViewById(R.id.btn_install).performClick();
		Intent next;
		// Every queued start is drained, and none may be an ACTION_VIEW.
		while ((next = shadowOf(app).getNextStartedActivity()) != null)
			assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
		new File(StoragePaths.updatePath + "autoupdate.zip").delete(); // the card is shared by the tests
	}

	@Test
	public void updateFromNewerServerVersion() throws Exception {
		// The client's saved version is older than the one the server reports in 0x0107.
		PreferenceUtils.setClientVersion(app, "0");
		// The saved user name, and the string saved under it, let the launcher sign in.
		PreferenceUtils.setUserName(app, "zhangsan");
		PreferenceUtils.saveString(app, "zhangsan", "123456");
		// The launcher starts UpdateActivity, which open picks up.
		Robolectric.buildActivity(SplashFragment.class).setup();
		UpdateActivity update = open(UpdateActivity.class);
		assertEquals("当前版本号:0 (0)", text(update, R.id.tv_localver));
		assertEquals("最新版本号:1 (1)", text(update, R.id.tv_serverver));
		update.findViewById(R.id.btn_download).performClick();
		waitFor(() -> update.findViewById(R.id.btn_install).getVisibility() == View.VISIBLE);
		update.findViewById(R.id.btn_install).performClick();
		Intent install = viewStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the installer gets is not empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
		// Afterwards the app reports client version code 1.
		assertEquals(1, elink.mobile.im.util.DeviceUtil.getClientVersionCode(app));
	}
}
