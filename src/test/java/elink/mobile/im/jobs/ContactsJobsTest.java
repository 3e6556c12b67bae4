/*
 * Drives the messenger's contact and organisation screens end to end under Robolectric. Each test
 * starts a Host, logs in as zhangsan through the splash screen and then works MainPage's tabs,
 * dialogs and the screens they start. Assertions read what a user would see, by rebuilding list
 * rows from their adapters and collecting visible texts. They compare this with the per-user
 * ContactDatabase and MessageDatabase and with the contact groups the host's server holds for
 * zhangsan. Queued UI work runs only when a helper calls idle() or waitFor(), so every action is
 * followed by one of them before anything is read.
 */
package elink.mobile.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import elink.mobile.im.activity.AnimationActivity;
import elink.mobile.im.activity.ChatFragment;
import elink.mobile.im.activity.ChoiceLinkGroupActivity;
import elink.mobile.im.activity.GroupEcardActivity;
import elink.mobile.im.activity.GroupManageActivity;
import elink.mobile.im.activity.MainPage;
import elink.mobile.im.activity.R;
import elink.mobile.im.activity.SearchEmployeeActivity;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.splash.SplashFragment;
import elink.mobile.im.start.Host;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.ProtocolEvent;

/** The contacts and organisation jobs, from the main page after a login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
	/**
	 * Fixed ids compared with intent extras and database lookups: DEV is the department id the
	 * breadcrumb request must carry, and ZHAOLIU is the employee that addColleague adds.
	 */
	static final String ADMIN = "b0000000-0000-4000-8000-000000000001", LISI = "b0000000-0000-4000-8000-000000000003",
			WANGWU = "b0000000-0000-4000-8000-000000000004", ZHAOLIU = "b0000000-0000-4000-8000-000000000005",
			DEV = "a0000000-0000-4000-8000-000000000002"; // 研发部
	/**
	 * Started afresh in each setUp and stopped in tearDown; its server field gives the contact
	 * groups as the server keeps them.
	 */
	private Host host;
	/**
	 * Every controller built by open(), in order, so a test can drive the lifecycle of the latest
	 * screen, as manageGroups does to destroy GroupManageActivity.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	/**
	 * The main screen reached after the login; tab switches and most view lookups go through it.
	 */
	private MainPage main;

	@Before
	public void setUp() throws Exception {
		// Set before the host and any screen, so storage already reads as mounted when the first
		// screen is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the head pictures' card
		host = Host.start(true);
		Intent splash = new Intent(RuntimeEnvironment.getApplication(), SplashFragment.class);
		splash.putExtra("userName", "zhangsan");
		splash.putExtra("passWord", "123456");
		// The splash screen gets the user name and password as extras; started() then waits until
		// it launches MainPage, and that same intent builds the main screen.
		open(SplashFragment.class, splash);
		Intent next = started(MainPage.class);
		main = (MainPage) open(MainPage.class, next);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The organisation tab walks departments with presence and head pictures; back and the breadcrumb go up. */
	@Test
	public void browseOrganisation() {
		// tab() idles the looper after switching, so the organisation tab's views exist before the
		// lists are looked up.
		tab("tab_b_identifier");
		ListView departments = (ListView) main.findViewById(R.id.firstclass);
		ListView employees = (ListView) main.findViewById(R.id.firstclass1);
		// firstclass lists departments and firstclass1 employees; texts() rebuilds every adapter
		// row, so the check sees all rows the adapters hold, not only those laid out.
		waitFor(() -> texts(departments).equals(List.of("研发部", "市场部")) && texts(employees).contains("管理员"));
		// admin's head picture (0x0203 → 0x0205) is stored for the row
		waitFor(() -> contacts().getHeadPicture(ADMIN) != null);
		// A non-empty file at the stored save path shows the picture's bytes were written, not
		// only its database row.
		assertTrue(new File(contacts().getHeadPicture(ADMIN).getPicSavePath()).length() > 0);

		// click() idles after the tap, but the sub-department and the presence come from the host,
		// so the next line waits for them.
		click(departments, 0); // 研发部: sub-department and zhangsan, online (0x0909 → 0x090A)
		waitFor(() -> texts(departments).equals(List.of("移动组")) && texts(employees).contains("[在线]"));
		assertEquals("研发部", title());
		// The right button shows below the root and is GONE again once the breadcrumb has gone
		// back to it, as the last assertion checks.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rightBtn).getVisibility());
		click(departments, 0); // 移动组
		waitFor(() -> texts(employees).contains("李四"));
		assertEquals("移动组", title());

		// onBackPressed is called directly; idle() lets the list update finish before the title is
		// read.
		main.onBackPressed(); // up one level
		idle();
		assertEquals("研发部", title());
		assertTrue(texts(employees).contains("张三"));

		// the menu button's breadcrumb back to the root
		main.findViewById(R.id.rightBtn).performClick();
		// The menu button starts AnimationActivity for a result; the shadow hands back that intent
		// so the screen can be built here with the same extras.
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DEV, asked.intent.getStringExtra("currentDepartID"));
		Activity crumbs = open(AnimationActivity.class, asked.intent);
		ListView path = (ListView) crumbs.findViewById(R.id.organization);
		// While 研发部 is shown, the breadcrumb lists the root 组织架构 and then 研发部.
		assertEquals(List.of("组织架构", "研发部"), texts(path));
		click(path, 0);
		assertTrue(crumbs.isFinishing());
		// Results are not passed between built screens here, so the crumbs' result code and intent
		// are handed back to MainPage by hand.
		shadowOf(main).receiveResult(asked.intent, shadowOf(crumbs).getResultCode(), shadowOf(crumbs).getResultIntent());
		waitFor(() -> texts(departments).equals(List.of("研发部", "市场部")));
		assertEquals(View.GONE, main.findViewById(R.id.rightBtn).getVisibility());
	}

	/** The contacts tab shows my contact groups from 0x0209; the search finds a colleague locally; a tap opens the chat. */
	@Test
	public void browseAndSearchContacts() {
		// linkmen() returns only once the stored groups and the list's adapter both hold at least
		// one group.
		ExpandableListView list = linkmen();
		assertEquals("同事", groupName(list, 0));
		// A child has a flat list position only while its group is expanded, which clickChild
		// below relies on.
		list.expandGroup(0);
		idle();
		assertEquals(List.of("李四", "王五"), childNames(list, 0));
		// a tap on a contact opens the chat with them
		clickChild(list, 0, 0);
		// started() drains the queued start intents until one targets ChatFragment, dropping any
		// others on the way.
		Intent chat = started(ChatFragment.class);
		assertEquals(LISI, chat.getStringExtra("personid"));

		main.findViewById(R.id.ll_search).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		// The local search reads stored employees, so it waits until 王五 is in the ContactDatabase
		// before typing.
		waitFor(() -> contacts().getEmployeeById(WANGWU) != null); // the service fetched the members (0x0201)
		((EditText) search.findViewById(R.id.etxt_search)).setText("王");
		ListView results = (ListView) search.findViewById(R.id.lv_search_items);
		// Typing alone filters the list; no search button is pressed, unlike the server search in
		// findColleagueOnServer.
		assertEquals(List.of("王五"), names(results));
		click(results, 0);
		assertEquals(WANGWU, started(ChatFragment.class).getStringExtra("personid"));
		search.dismiss();

		// 李四's presence (0x020F) shows as he signs in elsewhere, and again once the tab was left and shown again.
		assertTrue(status(list, 0, 0).startsWith("[离线]"));
		// peer() adds one of lisi's sessions to this list per call, so the first sign-in is at
		// index 0 and the second at index 1.
		List<IoSession> lisi = new ArrayList<IoSession>();
		MessageCentreJobsTest.peer(host, lisi, "lisi", new CopyOnWriteArrayList<Integer>());
		waitFor(() -> status(list, 0, 0).startsWith("[在线]"));
		lisi.get(0).closeNow();
		// Leaving the contacts tab and coming back means the list view is looked up again
		// afterwards instead of reusing list.
		tab("tab_d_identifier");
		tab("tab_c_identifier");
		ExpandableListView again = (ExpandableListView) main.findViewById(R.id.linkman_list);
		waitFor(() -> again.getExpandableListAdapter().getGroupCount() > 0);
		MessageCentreJobsTest.peer(host, lisi, "lisi", new CopyOnWriteArrayList<Integer>());
		waitFor(() -> status(again, 0, 0).startsWith("[在线]"));
		lisi.get(1).closeNow();
	}

	/** "+" → 添加联系人 → server search → pick a group → 保存 stores the contact and sends the tree (0x0214). */
	@Test
	public void addColleague() {
		// Called only for its waits: the contacts tab must show and hold groups before its "+"
		// menu is used.
		linkmen();
		Activity search = addMenu(R.id.add_linkman, SearchEmployeeActivity.class);
		// pick() searches on the server and taps 赵六's row, which starts ChoiceLinkGroupActivity.
		pick(search, "zhao", "赵六");
		Activity choose = open(ChoiceLinkGroupActivity.class, started(ChoiceLinkGroupActivity.class));
		// The only group offered is 同事, the one group zhangsan starts with.
		assertEquals(List.of("同事"), texts((ListView) choose.findViewById(R.id.groupList)));
		click((ListView) choose.findViewById(R.id.groupList), 0);
		// 保存 is found by its text in the decor view, since it is not looked up by id.
		find(choose.getWindow().getDecorView(), "保存").performClick();
		assertEquals("成功添加联系人", ShadowToast.getTextOfLatestToast());
		// The local MessageDatabase is checked at once after the tap, while the server's copy is
		// awaited.
		assertTrue(messages().isContact(ZHAOLIU));
		waitFor(() -> serverContacts().contains(ZHAOLIU));
	}

	/** Long-press a contact → 删除 removes it here and on the server. */
	@Test
	public void deleteContact() {
		ExpandableListView list = linkmen();
		list.expandGroup(0);
		idle();
		// The delete works on stored contacts, so it waits until LISI is stored.
		waitFor(() -> messages().isContact(LISI));
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		// The listener is called directly with a freshly built child row instead of a touch;
		// position 2 is passed as it stands.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 2, 0);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The popup's delete item is clicked and idle() lets the removal and its toast run.
		menu.getContentView().findViewById(R.id.deleteLinkman).performClick();
		idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("王五"), childNames(list, 0));
		assertFalse(messages().isContact(LISI));
		// equals demands exactly one id left on the server across all groups.
		waitFor(() -> serverContacts().equals(List.of(WANGWU)));
	}

	/** 分组管理 adds, renames and deletes contact groups, each sent as 0x0214. */
	@Test
	public void manageGroups() {
		linkmen();
		Activity manage = addMenu(R.id.add_group, GroupManageActivity.class);
		// The add button opens a text dialog, which answer() fills and confirms.
		manage.findViewById(R.id.add_btn).performClick();
		answer("客户");
		ListView groups = (ListView) manage.findViewById(R.id.group_manage_list);
		// groupNames() rebuilds rows from the adapter, so the new group shows without reopening
		// the screen.
		assertEquals(List.of("同事", "客户"), groupNames(groups));
		waitFor(() -> serverGroups().equals(Set.of("同事", "客户")));
		// A tap on a group row opens the rename dialog, answered with the new name.
		click(groups, 1);
		answer("客户甲");
		// The list view is looked up again after the rename before its names are read.
		groups = (ListView) manage.findViewById(R.id.group_manage_list);
		assertEquals(List.of("同事", "客户甲"), groupNames(groups));
		waitFor(() -> serverGroups().equals(Set.of("同事", "客户甲")));
		// The delete button lives in the row built by getView; its click asks for confirmation,
		// which confirm() accepts.
		groups.getAdapter().getView(1, null, groups).findViewById(R.id.delete_btn).performClick();
		confirm();
		assertEquals(List.of("同事"), groupNames(groups));
		waitFor(() -> serverGroups().equals(Set.of("同事")));
		// Closed: the screen and each list it built release their bindings to the service.
		screens.get(screens.size() - 1).pause().stop().destroy();
		// Connections are matched only by the simple class name of each bound connection; any
		// other bound connection is ignored.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().stream()
				.noneMatch(bound -> bound.getClass().getSimpleName().matches("GroupServiceConnection|AdapterServiceConnection")));
	}

	/** A ringing call from a stored colleague's mobile shows their name and title over the call screen; idle removes it. */
	@Test
	public void callerId() {
		linkmen();
		// The overlay needs the caller's number in ContactDatabase, so it waits until a lookup by
		// phone finds the employee.
		waitFor(() -> contacts().getEmployeeIdByPhone("13800000003") != null); // lisi's vCard (0x0201 → 0x0202)
		// The shadow's call-state changes reach listeners registered with the TelephonyManager;
		// idle() runs what they post.
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000003");
		idle();
		// The overlay is taken to be the last view the window manager shadow holds after the
		// ringing state.
		View overlay = windows().get(windows().size() - 1);
		assertEquals("李四", ((TextView) overlay.findViewById(R.id.name)).getText().toString());
		assertEquals("移动开发", ((TextView) overlay.findViewById(R.id.duty)).getText().toString());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE); // hung up: IDLE carries no number
		idle();
		// The same view object must be gone from the window manager, not just hidden.
		assertFalse(windows().contains(overlay));
		// an unknown number shows nothing
		int before = windows().size();
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
		idle();
		assertEquals(before, windows().size());
	}

	/** The organisation search asks the server (0x0911 → 0x0912) and lists colleagues with their department; a tap opens the chat. */
	@Test
	public void findColleagueOnServer() {
		tab("tab_b_identifier");
		waitFor(() -> texts((ListView) main.findViewById(R.id.firstclass)).contains("研发部"));
		main.findViewById(R.id.ll_search).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.etxt_search)).setText("wang");
		// Unlike the contacts tab's search, this one sends only on the button, and the status text
		// changes at once, before any reply.
		search.findViewById(R.id.btn_search).performClick();
		TextView status = (TextView) search.findViewById(R.id.tv_result);
		assertEquals("请稍候，正在服务器检索...", status.getText().toString());
		ListView results = (ListView) search.findViewById(R.id.lv_search_items);
		// names() skips rows without tv_name, so a load-more row does not count among the results.
		waitFor(() -> names(results).equals(List.of("王五")));
		assertTrue(texts(results).contains("来自：市场部"));
		assertEquals("没有更多了", ((TextView) search.findViewById(R.id.loadMoreTxt)).getText().toString());
		click(results, 0);
		assertEquals(WANGWU, started(ChatFragment.class).getStringExtra("personid"));

		// no hit
		main.findViewById(R.id.ll_search).performClick();
		search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.etxt_search)).setText("nobody");
		search.findViewById(R.id.btn_search).performClick();
		TextView none = (TextView) search.findViewById(R.id.tv_result);
		waitFor(() -> none.getText().toString().equals("对不起，无搜索结果"));
	}

	/** An employee row opens the e-card (0x0210 → 0x0211 → 0x0201 → vCard) with call, SMS, chat and add-to-contacts. */
	@Test
	public void colleagueCard() {
		tab("tab_b_identifier");
		ListView employees = (ListView) main.findViewById(R.id.firstclass1);
		waitFor(() -> texts(employees).contains("管理员"));
		// The admin row's e-card fields are read from main, so the card shows inside MainPage.
		click(employees, 0);
		waitFor(() -> "总经理".equals(text(main, R.id.job)));
		assertEquals("管理员", text(main, R.id.username));
		assertEquals("男", text(main, R.id.sex));
		assertEquals("13800000001", text(main, R.id.phone));
		assertEquals("admin@company.example", text(main, R.id.email));
		main.findViewById(R.id.call).performClick();
		// getNextStartedActivity returns starts in order: first the call intent, then the SMS
		// intent.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
		main.findViewById(R.id.mes).performClick();
		assertEquals("smsto:13800000001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		main.findViewById(R.id.send_btn).performClick();
		assertEquals(ADMIN, started(ChatFragment.class).getStringExtra("personid"));
		main.findViewById(R.id.addlink_btn).performClick();
		assertEquals(ADMIN, started(ChoiceLinkGroupActivity.class).getStringExtra("personid"));

		// back to the organisation; 李四's card as a chat's right button opens it (GroupEcardActivity): his department
		// isn't stored, so it asks 0x0911, whose 0x0912 reaches the organisation tab's handler as well
		main.onBackPressed();
		idle();
		// A one-element array lets the lambda set the flag; |= keeps it true once any 0x0912 event
		// has passed.
		boolean[] answered = new boolean[1];
		// The cast picks RxJava's single-action subscribe overload for the lambda.
		rx.Subscription replies = EventBus.getInstance().getEvent(ProtocolEvent.class)
				.subscribe((rx.functions.Action1<ProtocolEvent>) event -> answered[0] |= event.type == 0x0912);
		Activity lisiCard = open(GroupEcardActivity.class, new Intent(main, GroupEcardActivity.class).putExtra("personid", LISI).putExtra("personname", "李四"));
		waitFor(() -> answered[0] && "移动开发".equals(text(lisiCard, R.id.job)));
		// The condition is never true, so this call lasts its whole 300 limit, letting later
		// events reach the bus before the subscription is dropped.
		Host.idleUntil(() -> false, 300);
		replies.unsubscribe();

		// into 市场部, and 王五's card
		ListView departments = (ListView) main.findViewById(R.id.firstclass);
		// The row index comes from the department names texts() yields, one per row here; 市场部 is
		// at 1.
		click(departments, texts(departments).indexOf("市场部"));
		// Waits until WANGWU's department is stored before the card is opened.
		waitFor(() -> !contacts().getDepartmentsByEmployee(WANGWU).isEmpty());
		Intent card = new Intent(main, GroupEcardActivity.class).putExtra("personid", WANGWU).putExtra("personname", "王五");
		Activity ecard = open(GroupEcardActivity.class, card);
		waitFor(() -> "市场专员".equals(text(ecard, R.id.job)));
		assertEquals("男", text(ecard, R.id.sex));
		assertEquals("市场部", text(ecard, R.id.department));
		ecard.findViewById(R.id.call).performClick();
		assertEquals("tel:13800000004", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		ecard.findViewById(R.id.send_btn).performClick();
		assertEquals(WANGWU, started(ChatFragment.class).getStringExtra("personid"));
	}

	/** Checks: oneself or someone already a contact is refused; an empty local search shows the hint. */
	@Test
	public void addingRefusedAndEmptySearchHint() {
		linkmen();
		Activity search = addMenu(R.id.add_linkman, SearchEmployeeActivity.class);
		// Picking oneself shows a toast and starts nothing, which the null from
		// getNextStartedActivity confirms.
		pick(search, "zhangsan", "张三");
		assertEquals("不能添加自己为联系人", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// LISI must already be stored as a contact for the duplicate refusal below to be reached.
		waitFor(() -> messages().isContact(LISI));
		pick(search, "lisi", "李四");
		Activity choose = open(ChoiceLinkGroupActivity.class, started(ChoiceLinkGroupActivity.class));
		find(choose.getWindow().getDecorView(), "保存").performClick();
		assertEquals("对方已在您联系人列表中，请勿重复添加", ShadowToast.getTextOfLatestToast());
		// The choose screen stays open after the refusal.
		assertFalse(choose.isFinishing());

		main.findViewById(R.id.ll_search).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText keyword = (EditText) dialog.findViewById(R.id.etxt_search);
		// With a matching keyword the result hint is GONE; clearing the text brings it back with
		// the no-result text and an empty list.
		keyword.setText("王");
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_result).getVisibility());
		keyword.setText("");
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_result).getVisibility());
		assertEquals("对不起，无搜索结果", ((TextView) dialog.findViewById(R.id.tv_result)).getText().toString());
		assertTrue(names((ListView) dialog.findViewById(R.id.lv_search_items)).isEmpty());
	}

	/** Checks: a duplicate group name is refused; the last contact group is not deleted. */
	@Test
	public void groupChecks() {
		linkmen();
		Activity manage = addMenu(R.id.add_group, GroupManageActivity.class);
		manage.findViewById(R.id.add_btn).performClick();
		// A name equal to an existing group gets an alert dialog instead, and the group list stays
		// as it was.
		answer("同事");
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("同事已存在", shadowOf(warning).getMessage().toString());
		ListView groups = (ListView) manage.findViewById(R.id.group_manage_list);
		assertEquals(List.of("同事"), groupNames(groups));
		// Deleting the only group is confirmed like any delete, yet the group stays both in the
		// list and in MessageDatabase.
		groups.getAdapter().getView(0, null, groups).findViewById(R.id.delete_btn).performClick();
		confirm();
		assertEquals(List.of("同事"), groupNames(groups));
		assertEquals(1, messages().getContactGroups().size());
	}

	/** Check: back at one's own root does not go up (the tab goes to the background). */
	@Test
	public void backAtRootStays() {
		tab("tab_b_identifier");
		ListView departments = (ListView) main.findViewById(R.id.firstclass);
		waitFor(() -> texts(departments).equals(List.of("研发部", "市场部")));
		// At the root, back leaves title and list as they are and moves the task to the back.
		main.onBackPressed();
		idle();
		assertEquals("组织架构", title());
		assertEquals(List.of("研发部", "市场部"), texts(departments));
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	// ---- helpers

	/** What a tap on a tab does (Robolectric's TabHost shadow keeps the indicators out of the TabWidget). */
	private void tab(String tag) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Idles so the newly shown tab builds its views before callers look them up.
		idle();
	}

	/** Opens the contacts tab and waits for the contact groups (0x0208 → 0x0209). */
	private ExpandableListView linkmen() {
		tab("tab_c_identifier");
		// Waits on storage first and then on the adapter, as the list can only show groups once
		// the reply is stored.
		waitFor(() -> !messages().getContactGroups().isEmpty()); // the service stored the reply
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.linkman_list);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		return list;
	}

	/**
	 * Builds each row through getView without a recycled view and reads its group_name1, so it
	 * reflects the adapter whatever is laid out.
	 */
	private static List<String> groupNames(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.group_name1)).getText().toString());
		return l;
	}

	/**
	 * The first visible non-empty text of the group's header row.
	 */
	private static String groupName(ExpandableListView list, int group) {
		return texts(list.getExpandableListAdapter().getGroupView(group, false, null, list)).get(0);
	}

	/**
	 * Child rows come from the adapter, so this reads a collapsed group as well.
	 */
	private static List<String> childNames(ExpandableListView list, int group) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++)
			l.add(((TextView) list.getExpandableListAdapter().getChildView(group, i, false, null, list).findViewById(R.id.child_text)).getText().toString());
		return l;
	}

	/**
	 * child_text2 starts with the presence, such as [在线] or [离线]; tests compare only that start.
	 */
	private static String status(ExpandableListView list, int group, int child) {
		return ((TextView) list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.child_text2)).getText().toString();
	}

	private static void clickChild(ExpandableListView list, int group, int child) {
		// Example: with group 0 expanded, its header is flat position 0 and child 0 is flat
		// position 1; a collapsed group has no flat position for its children.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getExpandableListAdapter().getChildView(group, child, false, null, list), flat, 0);
		idle();
	}

	/** Names in a search result list (its rows' tv_name). */
	private static List<String> names(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View name = row.findViewById(R.id.tv_name);
			if (name != null) l.add(((TextView) name).getText().toString());
		}
		return l;
	}

	/** The contacts tab's "+" menu, then one of its items; returns the screen it opens. */
	private Activity addMenu(int item, Class<? extends Activity> type) {
		// The right button opens a popup menu; the application shadow hands back the latest popup
		// window.
		main.findViewById(R.id.rightBtn).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(item).performClick();
		// The chosen item starts an activity; started() waits for that intent and open() builds
		// the screen.
		return open(type, started(type));
	}

	/** SearchEmployeeActivity: types keyword, presses 搜索 and taps the row named name. */
	private static void pick(Activity search, String keyword, String name) {
		((EditText) search.findViewById(R.id.etxt_search)).setText(keyword);
		search.findViewById(R.id.btn_search).performClick();
		ListView results = (ListView) search.findViewById(R.id.lv_search_items);
		// The server search replies later, so the wait comes first and the tap goes to the index
		// of the matching name.
		waitFor(() -> names(results).contains(name));
		click(results, names(results).indexOf(name));
	}

	/** Types into the latest dialog's text field and presses 确定. */
	private static void answer(String text) {
		// The latest alert dialog's custom view is taken to be the EditText itself.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Accepts the latest alert dialog and idles so its action runs.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * The per-user database for the logged-in zhangsan, where contacts and contact groups are
	 * checked.
	 */
	private static MessageDatabase messages() { return MessageDatabase.getInstance(RuntimeEnvironment.getApplication(), "zhangsan"); }

	private static String text(Activity screen, int id) { return ((TextView) screen.findViewById(id)).getText().toString(); }

	/**
	 * Every view added through the window manager, in the order the Robolectric shadow keeps them.
	 */
	private static List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/** zhangsan's contact group names as the server keeps them (0x0214). */
	private Set<String> serverGroups() { return host.server.contacts("zhangsan").keySet(); }

	/**
	 * Flattens every group's member ids into strings in the map's iteration order; an id in two
	 * groups appears twice.
	 */
	private List<String> serverContacts() {
		List<String> l = new ArrayList<String>();
		for (List<UUID> ids : host.server.contacts("zhangsan").values()) for (UUID id : ids) l.add(id.toString());
		return l;
	}

	private String title() { return ((TextView) main.findViewById(R.id.title)).getText().toString(); }

	/**
	 * The per-user store for employees, departments, head pictures and phone lookups.
	 */
	private static ContactDatabase contacts() { return ContactDatabase.getInstance(RuntimeEnvironment.getApplication(), "zhangsan"); }

	private static void click(ListView list, int position) {
		// A fresh row from the adapter is passed as the tapped view, with the adapter's item id as
		// the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	private Activity open(Class<? extends Activity> type, Intent intent) {
		// setup() takes the screen from create through resume with the given intent.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		// Idles so work posted during setup finishes before the caller reads views.
		idle();
		return c.get();
	}

	private Intent started(Class<?> type) {
		Intent[] got = new Intent[1];
		// The start may only come after the looper runs, so the queue is drained on each poll;
		// every non-matching start intent is removed and lost.
		waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) { got[0] = i; return true; }
			return false;
		});
		return got[0];
	}

	/**
	 * Runs the tasks queued on the main looper, so posted UI work finishes before the next step.
	 */
	private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	private static void waitFor(BooleanSupplier condition) {
		// Fails with "timed out" when Host.idleUntil returns false for the condition with 15000 as
		// its limit.
		assertTrue("timed out", Host.idleUntil(condition, 15000));
	}

	private static List<String> texts(View view) {
		List<String> l = new ArrayList<String>();
		collect(view, l);
		return l;
	}

	private static void collect(View view, List<String> l) {
		// An invisible view is skipped with all its children, so hidden labels never enter the
		// result.
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty texts are left out, so positions in the result need not match row positions.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) l.add(((TextView) view).getText().toString());
		// A list is read through its adapter rows, not its laid-out children, which are therefore
		// not visited again.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			if (list.getAdapter() != null)
				for (int i = 0; i < list.getAdapter().getCount(); i++) collect(list.getAdapter().getView(i, null, list), l);
			return;
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), l);
	}

	private static View find(View view, String text) {
		// Depth first; the first TextView whose whole text equals text wins, and null means none
		// matched.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) { View v = find(((ViewGroup) view).getChildAt(i), text); if (v != null) return v; }
		return null;
	}
}

