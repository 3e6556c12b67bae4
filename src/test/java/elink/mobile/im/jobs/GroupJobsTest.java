/*
 * These Robolectric tests drive the client's group features end to end. Each test signs in as
 * zhangsan through the launcher screen and walks the UI to the work group list, the group chat or
 * the group data screen. It then checks what those screens and the user's message database show,
 * and what a second socket client receives from the server. The helpers share state: screens holds
 * every activity controller opened, so tearDown can destroy it, while peer, peers and peerGot hold
 * the second client's sessions and the frames it has received. connectPeer must run before ask,
 * members or peerGroupWithMe, because those write on peer.
 */
package elink.mobile.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

import elink.mobile.im.activity.GroupDataActivity;
import elink.mobile.im.activity.GroupPersonActivity;
import elink.mobile.im.activity.MainPage;
import elink.mobile.im.activity.R;
import elink.mobile.im.activity.SearchEmployee4TogetherActivity;
import elink.mobile.im.activity.TogetherChatActivity;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.LoginInfo;
import elink.mobile.im.contact.SystemNotice;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.entity.ChatHistory;
import elink.mobile.im.net.packet.ChunkInfo;
import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.protocol.request.Protocol0x0801;
import elink.mobile.im.protocol.request.Protocol0x0805;
import elink.mobile.im.protocol.request.Protocol0x0809;
import elink.mobile.im.protocol.request.Protocol0x080B;
import elink.mobile.im.protocol.request.Protocol0x080D;
import elink.mobile.im.protocol.request.Protocol0x0815;
import elink.mobile.im.protocol.response.Protocol0x0802;
import elink.mobile.im.protocol.response.Protocol0x0806;
import elink.mobile.im.protocol.response.Protocol0x080A;
import elink.mobile.im.protocol.response.Protocol0x080C;
import elink.mobile.im.protocol.response.Protocol0x080E;
import elink.mobile.im.protocol.response.Protocol0x0812;
import elink.mobile.im.protocol.response.Protocol0x0816;
import elink.mobile.im.splash.SplashFragment;
import elink.mobile.im.start.Host;

import ui.widget.dialog.LoadingDialog;

/** Work groups and group chat against the stand-in server, as zhangsan (owner of 项目组). */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
	/**
	 * These are fixed ids that the tests compare with server replies and database rows. GROUP is
	 * the group the assertions call 项目组, and LISI and WANGWU are looked up by id in search results
	 * and member lists.
	 */
	static final String GROUP = "c0000000-0000-4000-8000-000000000001";
	static final String ZHANGSAN = "b0000000-0000-4000-8000-000000000002";
	static final String LISI = "b0000000-0000-4000-8000-000000000003", WANGWU = "b0000000-0000-4000-8000-000000000004";
	Host host;
	/**
	 * The peer code fills peerGot while the test thread reads it. The lists are therefore
	 * copy-on-write, so iteration and removeIf can run while frames arrive.
	 */
	final List<ActivityController<?>> screens = new CopyOnWriteArrayList<ActivityController<?>>();
	final List<ChunkInfo> peerGot = new CopyOnWriteArrayList<ChunkInfo>();
	IoSession peer;
	final List<IoSession> peers = new CopyOnWriteArrayList<IoSession>();

	@Before
	public void setUp() throws Exception {
		// Each test gets its own host, which tearDown stops after closing the activities and peer
		// sessions.
		host = Host.start(true);
	}

	@After
	public void tearDown() {
		// An activity the app already finished may throw when it is driven through pause, stop and
		// destroy again. That exception is swallowed so the remaining screens, the peers and the
		// host still get shut down.
		for (ActivityController<?> c : screens)
			try { c.pause().stop().destroy(); } catch (RuntimeException e) { }
		for (IoSession p : peers) p.closeNow();
		host.stop();
		// The process ends here: its database singletons go with it.
		MessageDatabase.getInstance(RuntimeEnvironment.getApplication(), "zhangsan").close();
		ContactDatabase.getInstance(RuntimeEnvironment.getApplication(), "zhangsan").close();
	}

	<T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity to resumed and visible, so findViewById and clicks work on
		// the returned activity at once.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** Opens the next activity the program starts, which must be of the given type. */
	<T extends Activity> T next(Class<T> type) {
		// The one-element array lets the lambda keep the intent it polled. Each
		// getNextStartedActivity call consumes an intent, so intents for other classes are dropped
		// while waiting, and the first one naming the wanted class is opened.
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(type.getName()));
		return open(type, next[0]);
	}

	/** The sign-in as the launcher does it, then the main page the launcher starts. */
	MainPage login() {
		// The user name and password go in as intent extras. The main page is then taken from the
		// next activity the app starts.
		Intent splash = new Intent(RuntimeEnvironment.getApplication(), SplashFragment.class);
		splash.putExtra("userName", "zhangsan");
		splash.putExtra("passWord", "123456");
		open(SplashFragment.class, splash);
		return next(MainPage.class);
	}

	/** The 组织架构 tab, then its 工作组 row: the list once the server's group is in it. */
	ListView workGroups(MainPage main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// This waits until the organisation list has rows, then lets pending work run before its
		// 工作组 row is tapped.
		until(() -> main.findViewById(R.id.firstclass) != null && ((ListView) main.findViewById(R.id.firstclass)).getCount() > 0);
		idle();
		return groups(main, R.id.workteam);
	}

	/** The organisation page's 工作组 (workteam) or 临时讨论组 (temporaryteam) row, then its list once filled. */
	static ListView groups(MainPage main, int row) {
		main.findViewById(row).performClick();
		idle();
		ListView list = (ListView) main.findViewById(R.id.togetherlist);
		// The list must get at least one row; a row whose list stays empty makes the test time
		// out.
		until(() -> list.getAdapter().getCount() >= 1);
		return list;
	}

	/** A group the peer creates (0x0809, type 1 work group or 0 discussion group) and adds zhangsan to (0x080B). */
	String peerGroupWithMe(int type, String name) {
		// The group's code is the type passed in, its account is the name, and its nickname is
		// always 讨论.
		Protocol0x0809 create = new Protocol0x0809();
		create.setCode(type);
		create.setAccount(name);
		create.setNickname("讨论");
		// The id is taken from the 0x080A reply's group info, so the caller gets the id the server
		// assigned.
		String id = ask(create, 0x080A, new Protocol0x080A()).getGroupInfo().getGUUID();
		Protocol0x080B add = new Protocol0x080B();
		// fromId carries the group and toId the user being added. The 0x080C reply is awaited but
		// its content is not checked.
		add.setFromId(UUID.fromString(id));
		add.setToId(UUID.fromString(ZHANGSAN));
		ask(add, 0x080C, new Protocol0x080C());
		return id;
	}

	/** The group chat, opened from the work group list's row. */
	TogetherChatActivity groupChat() {
		ListView list = workGroups(login());
		// Row 0 is tapped only once the database holds GROUP, so the chat opens for a group known
		// locally.
		until(() -> db().getGroup(GROUP) != null);
		list.performItemClick(list.getChildAt(0), 0, 0);
		return next(TogetherChatActivity.class);
	}

	/** The group's data screen, from the chat's right button. */
	GroupDataActivity groupData() {
		TogetherChatActivity chat = groupChat();
		// Three members must be stored before the data screen opens; the same count later shows as
		// 3人.
		until(() -> db().getGroupMembers(GROUP).size() == 3);
		chat.findViewById(R.id.rightBtn).performClick();
		return next(GroupDataActivity.class);
	}

	/** GroupData's add tile → SearchEmployee4TogetherActivity: search the login, tap the hit, 添加 in its popup. */
	void addFromSearch(GroupDataActivity data, String login, String id) {
		AdapterView<?> grid = (AdapterView<?>) data.findViewById(R.id.gv_groupdata);
		// The add tile is the grid's last cell. With 3 members plus the tile there are 4 cells, so
		// the tap goes to position 3.
		int last = grid.getCount() - 1;
		grid.performItemClick(grid.getChildAt(last), last, last);
		SearchEmployee4TogetherActivity search = next(SearchEmployee4TogetherActivity.class);
		((EditText) search.findViewById(R.id.etxt_search)).setText(login);
		search.findViewById(R.id.btn_search).performClick();
		ListView results = (ListView) search.findViewById(R.id.lv_search_items);
		// This waits for the first result to be a ChatHistory with the searched id, not just for
		// any row, because the list may first show other entries.
		until(() -> results.getCount() >= 1 && results.getItemAtPosition(0) instanceof ChatHistory
				&& id.equals(((ChatHistory) results.getItemAtPosition(0)).getId()));
		results.performItemClick(results.getChildAt(0), 0, 0);
		popup(R.id.add_to_together);
	}

	/** Taps a view of the popup window last shown. */
	static void popup(int id) {
		// The popup must still be showing; otherwise the assertion fails before any tap.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(id).performClick();
	}

	/**
	 * This taps the positive button of the newest dialog, then lets the work it starts run.
	 */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void toast(String text) {
		// Only the latest toast is compared. A matching toast followed by a different one would
		// not count.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	MessageDatabase db() {
		return MessageDatabase.getInstance(RuntimeEnvironment.getApplication(), "zhangsan");
	}

	static void until(BooleanSupplier condition) {
		// This polls through Host.idleUntil for at most 15000 ms and fails the test with "timed
		// out" if the condition never holds.
		assertTrue("timed out", Host.idleUntil(condition, 15000));
	}

	static void idle() {
		// The condition is never true, so the full 300 ms of queued work runs; the result is
		// ignored.
		Host.idleUntil(() -> false, 300);
	}

	/** A second member on a second client with the client's own frame filters. */
	void connectPeer(String user) {
		// The sessions opened are added to peers so tearDown closes them, and incoming frames land
		// in peerGot. Returning only after a 0x0102 frame arrives keeps later requests behind it.
		peer = MessageCentreJobsTest.peer(host, peers, user, new CopyOnWriteArrayList<Integer>(), peerGot);
		until(() -> peerGot(0x0102) != null);
	}

	ChunkInfo peerGot(int command) {
		// This returns the earliest stored frame with that command, or null if none has arrived.
		for (ChunkInfo c : peerGot)
			if (c.getCommand() == command) return c;
		return null;
	}

	/** What the server answers the peer now: a request, then its reply parsed. */
	<T extends BaseProtocol> T ask(BaseProtocol request, int reply, T into) {
		// Older frames with the reply command are removed first, so a reply left over from an
		// earlier request is not taken as this one's answer. Parsing must succeed, or the test
		// fails.
		peerGot.removeIf(c -> c.getCommand() == reply);
		peer.write(request);
		until(() -> peerGot(reply) != null);
		assertTrue(into.parse(peerGot(reply).getPayload()));
		return into;
	}

	Protocol0x0806 members(String group) {
		Protocol0x0805 request = new Protocol0x0805();
		request.setSessionId(UUID.fromString(group));
		return ask(request, 0x0806, new Protocol0x0806());
	}

	@Test
	public void groupJobsListMyWorkGroups() {
		// Each list shows its type; a group kept from before that the server no longer lists is deleted.
		connectPeer("lisi");
		String talk = peerGroupWithMe(0, "讨论组");
		// This group is saved only locally, with a random id the server cannot list. It should be
		// removed once the server's list arrives.
		LoginInfo gone = new LoginInfo();
		gone.setGUUID(UUID.randomUUID().toString());
		gone.setGName("旧组");
		gone.setGType(1);
		gone.setGNote("");
		gone.setGCreater("");
		gone.setGPersVer(1);
		gone.setGInfoVer(1);
		gone.setDeleted(0);
		db().saveGroup(gone);
		MainPage main = login();
		ListView list = workGroups(main);
		until(() -> db().getGroup(talk) != null && db().getGroup(GROUP) != null);
		// Only one row appears although the database holds two server groups. The discussion group
		// was created with type 0, and the work group list shows only its own type.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("项目组", ((LoginInfo) list.getAdapter().getItem(0)).getGName());
		assertEquals("移动客户端项目", db().getGroup(GROUP).getGNote());
		assertNull(db().getGroup(gone.getGUUID()));
		// Going back leaves the group list for the organisation rows, so the 临时讨论组 row can be
		// tapped.
		main.onBackPressed();
		idle();
		ListView talks = groups(main, R.id.temporaryteam);
		idle();
		assertEquals("临时讨论组", text(main, R.id.title));
		assertEquals(1, talks.getAdapter().getCount());
		assertEquals("讨论组", ((LoginInfo) talks.getAdapter().getItem(0)).getGName());
	}

	@Test
	public void groupJobsCreateWorkGroup() {
		// The list's "+" opens the dialog; 确定 sends 0x0809 with the loading dialog up until 0x080A.
		MainPage main = login();
		ListView list = workGroups(main);
		main.findViewById(R.id.rightBtn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.groupName)).setText("项目A");
		((EditText) dialog.findViewById(R.id.groupDesc)).setText("测试");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("创建成功");
		// The latest dialog once the toast has shown is the loading dialog. By then both it and
		// the create dialog must be gone.
		Dialog loading = ShadowDialog.getLatestDialog(); // shown by 确定 until the reply
		assertTrue(loading instanceof LoadingDialog);
		assertTrue(!loading.isShowing() && !dialog.getWindow().getDecorView().isAttachedToWindow());
		// 项目组 stays at index 0 and the new group follows at index 1.
		assertEquals(2, list.getAdapter().getCount());
		LoginInfo created = (LoginInfo) list.getAdapter().getItem(1);
		assertEquals("项目A", created.getGName());
		until(() -> db().getGroup(created.getGUUID()) != null);
		// A second client signed in as zhangsan asks the server directly. Its 0x0802 reply must
		// list two groups, so the creation reached the server.
		connectPeer("zhangsan");
		assertEquals(2, ask(new Protocol0x0801(), 0x0802, new Protocol0x0802()).getTogethers().size());
	}

	@Test
	public void groupJobsChatInGroup() throws Exception {
		// Text goes out as 0x0815 and reaches lisi as 0x0816; lisi's 0x0815 comes back as a bubble.
		connectPeer("lisi");
		TogetherChatActivity chat = groupChat();
		EditText input = (EditText) chat.findViewById(R.id.et_together_chat_input);
		shadowOf(chat).setCurrentFocus(input); // the person taps into the input
		input.setText("大家好");
		chat.findViewById(R.id.tv_together_chat_send).performClick();
		until(() -> peerGot(0x0816) != null);
		Protocol0x0816 got = new Protocol0x0816();
		assertTrue(got.parse(peerGot(0x0816).getPayload()));
		assertEquals("大家好", got.getDescription());
		assertEquals(GROUP, got.getId().toString());

		Protocol0x0815 reply = new Protocol0x0815();
		reply.setSessionId(UUID.fromString(GROUP));
		reply.setKind((byte) 0);
		reply.setSize(0);
		reply.setFlag((byte) 10);
		// The status is the content's byte length in the platform's default charset; under UTF-8
		// the four characters take 3 bytes each, giving 12. The flag value is passed through
		// unchanged.
		reply.setStatus((byte) "微软雅黑".getBytes().length);
		reply.setContent("微软雅黑");
		reply.setRemark("收到");
		peer.write(reply);
		Adapter bubbles = ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.lv_together_message_list)).getAdapter()).getWrappedAdapter();
		// Two bubbles are expected, the sent text and lisi's reply. The database must also hold
		// both for the group.
		until(() -> bubbles.getCount() == 2);
		until(() -> db().getTogetherMessages(GROUP, 1, 10).size() == 2);

		// A picture from the phone's gallery: uploaded, then announced as img:{name}.
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		// Only the file's name, not its bytes, is checked in the announcement that follows.
		Files.write(new File(dcim, "p1.png").toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		// All stored frames are cleared, so the next 0x0816 is the picture's announcement and not
		// the earlier text.
		peerGot.clear();
		chat.findViewById(R.id.imgv_together_chat_add).performClick();
		GridView tools = (GridView) chat.findViewById(R.id.gridlist);
		// The first tool in the add grid opens the gallery screen.
		tools.performItemClick(tools.getChildAt(0), 0, 0);
		Activity gallery = next(PhotoSelectActivity.class);
		// The first GridView and first Button are found depth first in the gallery's views. Photo
		// 0 is taken to be the file written above.
		GridView photos = find(gallery.getWindow().getDecorView(), GridView.class);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		find(gallery.getWindow().getDecorView(), Button.class).performClick();
		until(() -> peerGot(0x0816) != null);
		assertTrue(got.parse(peerGot(0x0816).getPayload()));
		assertEquals("img:{p1.png}", got.getDescription());
	}

	@SuppressWarnings("unchecked")
	static <V extends View> V find(View v, Class<V> type) {
		// This is a pre-order, depth-first search that returns the view itself if it matches,
		// otherwise the first matching descendant, or null.
		if (type.isInstance(v)) return (V) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) return f;
			}
		return null;
	}

	@Test
	public void groupJobsGroupInfoAndMembers() {
		// Name, count, announcement; the member list asks 0x090B and sorts the online first.
		connectPeer("lisi");
		GroupDataActivity data = groupData();
		assertEquals("工作组资料", text(data, R.id.title));
		assertEquals("项目组", text(data, R.id.group_name));
		assertEquals("3人", text(data, R.id.groupPerson));
		assertEquals("移动客户端项目", text(data, R.id.announcement));
		data.findViewById(R.id.groupPerson_layout).performClick();
		GroupPersonActivity person = next(GroupPersonActivity.class);
		ListView list = (ListView) person.findViewById(R.id.groupPerson);
		// Waiting until row 1 has status 1 makes sure the member list has been re-sorted with the
		// online members first. The row with the 管理员 title then sits last with status 0.
		until(() -> list.getAdapter().getCount() == 3
				&& ((SystemNotice) list.getAdapter().getItem(1)).getStatus() == 1);
		assertEquals("管理员", ((SystemNotice) list.getAdapter().getItem(2)).getTitle());
		assertEquals(0, ((SystemNotice) list.getAdapter().getItem(2)).getStatus());
	}

	@Test
	public void groupJobsAddAndRemoveMembers() {
		// The add tile → search → 添加 sends 0x080B; a long-press → 删除 sends 0x080D. wangwu sees both.
		connectPeer("wangwu");
		GroupDataActivity data = groupData();
		addFromSearch(data, "wangwu", WANGWU);
		toast("添加成功");
		until(() -> peerGot(0x0804) != null); // the new member's list gains the group
		// The server itself, asked with 0x0805, must now count 4 members, wangwu included.
		assertEquals(4, members(GROUP).getMembers().size());

		data.findViewById(R.id.groupPerson_layout).performClick();
		GroupPersonActivity person = next(GroupPersonActivity.class);
		ListView list = (ListView) person.findViewById(R.id.groupPerson);
		// This waits for three rows before searching them for lisi.
		until(() -> list.getAdapter().getCount() == 3);
		int row = 0;
		while (!LISI.equals(((SystemNotice) list.getAdapter().getItem(row)).getMessageId().toString())) row++;
		final int lisi = row;
		// The long-click listener is called directly, with the row's view and position, to open
		// the member popup.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(lisi), lisi, lisi);
		popup(R.id.deleteLinkman);
		// Both the local member row and one list row must disappear, and the server must then
		// report 3 members.
		until(() -> db().getGroupMember(GROUP, LISI) == null && list.getCount() == 2);
		assertEquals(3, members(GROUP).getMembers().size());
	}

	@Test
	public void groupJobsLeaveAndDisband() {
		// Leave lisi's discussion group (0x080D with oneself → 0x080E); the server keeps lisi alone in it.
		connectPeer("lisi");
		String other = peerGroupWithMe(0, "讨论组");
		TogetherChatActivity chat = groupChat();
		until(() -> db().getGroup(other) != null);
		// The data screen for the discussion group is opened straight from the chat with the
		// groupId extra, instead of through the chat's button.
		GroupDataActivity leave = open(GroupDataActivity.class, new Intent(chat, GroupDataActivity.class).putExtra("groupId", other));
		leave.findViewById(R.id.exit).performClick();
		confirm();
		until(() -> leave.isFinishing());
		assertNull(db().getGroup(other));
		// After zhangsan leaves, the server reports a single member for lisi's group.
		assertEquals(1, members(other).getMembers().size());

		// Disband (owner): 0x0811 → 0x0812; the members are told, the group is gone locally.
		chat.findViewById(R.id.rightBtn).performClick();
		GroupDataActivity data = next(GroupDataActivity.class);
		data.findViewById(R.id.disband).performClick();
		confirm();
		until(() -> data.isFinishing() && chat.isFinishing());
		assertNull(db().getGroup(GROUP));
		until(() -> peerGot(0x0812) != null);
		Protocol0x0812 told = new Protocol0x0812();
		// The parse result is not asserted here; the user id field must carry the disbanded
		// group's id.
		told.parse(peerGot(0x0812).getPayload());
		assertEquals(GROUP, told.getUserId().toString());
	}

	@Test
	public void groupJobsEmptyNameOrDescriptionIsRefused() {
		// The create dialog stays open with its message; nothing reaches the server.
		MainPage main = login();
		workGroups(main);
		main.findViewById(R.id.rightBtn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.groupName);
		// The first press has an empty name and the second has a name but no description. Each is
		// refused with its own toast, and the dialog stays attached.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("请输入工作组名称", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
		name.setText("项目B");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("请输入工作组介绍", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
		connectPeer("zhangsan");
		// The server still lists one group for zhangsan, so neither refused press created
		// anything.
		assertEquals(1, ask(new Protocol0x0801(), 0x0802, new Protocol0x0802()).getTogethers().size());
	}

	@Test
	public void groupJobsAddingAMemberAgainShowsTheFailure() {
		// lisi is in 项目组 already: the server's 0x080C failure is shown.
		GroupDataActivity data = groupData();
		// lisi is one of the group's three members already, so the server answers with a failure.
		addFromSearch(data, "lisi", LISI);
		toast("添加失败或人员已在此工作组中");
	}

	@Test
	public void groupJobsFailedLeaveOrDisbandShowsItsMessage() {
		// Left from another device meanwhile: the server refuses both with a failure reply.
		GroupDataActivity data = groupData();
		// A second client signed in as zhangsan removes zhangsan from GROUP while the data screen
		// still shows the group.
		connectPeer("zhangsan");
		Protocol0x080D left = new Protocol0x080D();
		left.setGroupId(UUID.fromString(GROUP));
		// The member removed is the employee id of the app's current session.
		left.setMemberIds(Collections.singletonList(BaseApplication.getUserSession().getEmployeeId()));
		ask(left, 0x080E, new Protocol0x080E());
		data.findViewById(R.id.disband).performClick();
		confirm();
		toast("解散工作组失败");
		data.findViewById(R.id.exit).performClick();
		confirm();
		toast("退出工作组失败");
		// Both failures leave the screen open and the group still in the local database.
		assertTrue(!data.isFinishing() && db().getGroup(GROUP) != null);
	}
}
