/*
 * Runs the one-to-one chat screen end to end against a server started through Host. setUp hands
 * sign-in data and a target user to the splash screen, waits for it to start the chat activity,
 * connects a second client as lisi, and builds the chat screen from that same intent. Tests act on
 * real views: the input box, the tool grid, the voice button and the message list. They check the
 * adapter rows on screen and the packets the second client collects in lisiGot, decoded by the
 * protocol classes. The signed-in user's message database and the server's HTTP file endpoints are
 * also read to confirm storage and uploads. Every wait goes through waitFor, which idles via
 * Host.idleUntil for up to 15 s and otherwise fails with "timed out".
 */
package elink.mobile.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import elink.mobile.im.activity.ChatFragment;
import elink.mobile.im.activity.R;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.entity.ChatMessage;
import elink.mobile.im.net.packet.ChunkInfo;
import elink.mobile.im.protocol.request.Protocol0x0601;
import elink.mobile.im.protocol.request.Protocol0x0847;
import elink.mobile.im.protocol.request.Protocol0x0853;
import elink.mobile.im.protocol.response.Protocol0x0602;
import elink.mobile.im.protocol.response.Protocol0x0854;
import elink.mobile.im.protocol.response.Protocol0x0848;
import elink.mobile.im.splash.SplashFragment;
import elink.mobile.im.start.Host;
import elink.mobile.im.util.AudioRecorder;

/** The one-to-one chat jobs, zhangsan on the app's screens, lisi as a second client. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	static final UUID LISI = UUID.fromString("b0000000-0000-4000-8000-000000000003");
	Host host;
	IoSession lisi;
	/**
	 * Receives the packets of every client made through connect, including the signed-in user's
	 * second device, so tests clear it before waiting for a fresh packet.
	 */
	final List<ChunkInfo> lisiGot = new CopyOnWriteArrayList<ChunkInfo>();
	/**
	 * The signed-in user's id, which packets written by lisi address and which comes back in shake
	 * and sign-off replies.
	 */
	static final UUID ZHANGSAN = UUID.fromString("b0000000-0000-4000-8000-000000000002");
	ActivityController<ChatFragment> controller;
	/**
	 * Kept so that reopen can rebuild the same chat screen.
	 */
	Intent chatIntent;
	ChatFragment chat;

	/** zhangsan signs in as the launcher is handed over with toPerson, which opens the chat with lisi; lisi's device connects. */
	@Before
	public void setUp() throws Exception {
		// Set before anything starts, so the sign-in and the chat screen see storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = Host.start(true);
		Intent splash = new Intent(BaseApplication.getInstance(), SplashFragment.class);
		splash.putExtra("userName", "zhangsan");
		splash.putExtra("passWord", "123456");
		splash.putExtra("ip", "127.0.0.1");
		splash.putExtra("port", String.valueOf(host.server.imPort()));
		splash.putExtra("httpPort", String.valueOf(host.server.httpPort()));
		splash.putExtra("toPerson", "lisi");
		Robolectric.buildActivity(SplashFragment.class, splash).setup();
		// getNextStartedActivity takes each started intent off the queue, so polling passes over
		// other screens until the chat activity appears; the array carries the matching intent out
		// of the lambda.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(BaseApplication.getInstance()).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(ChatFragment.class.getName()));
		lisi = connect("lisi");
		chatIntent = next[0];
		controller = Robolectric.buildActivity(ChatFragment.class, chatIntent).setup();
		chat = controller.get();
		focusInput();
	}

	@After
	public void tearDown() {
		// Null checks let teardown run even if setUp failed before these were assigned.
		if (controller != null)
			controller.destroy();
		if (lisi != null)
			lisi.closeNow();
		host.stop();
	}

	@Test
	public void textWithEmojiGoesOutComesBackAndPagesHistory() throws Exception {
		EditText input = chat.findViewById(R.id.team_singlechat_id_edit);
		input.setText("hi");
		// The cursor is put after "hi", so the emoji is inserted after it and substring(2) below
		// yields only the emoji token.
		input.setSelection(2);
		chat.findViewById(R.id.team_singlechat_id_expression).performClick();
		ViewPager pager = chat.findViewById(R.id.vp_id);
		GridView page = (GridView) pager.getAdapter().instantiateItem(pager, 0);
		page.performItemClick(null, 0, 0);
		String token = input.getText().toString().substring(2);
		// Strips the five-character "img:{" prefix and the closing brace; for example "img:{abc}"
		// gives "abc", which is the key the image is stored under on the server.
		String md5 = token.substring(5, token.length() - 1);
		assertEquals("img:{" + md5 + "}", token);
		chat.findViewById(R.id.team_singlechat_id_send).performClick();
		Protocol0x0848 out = lisiGets(0x0848);
		assertTrue(out.getDescription(), out.getDescription().startsWith("hi" + token));
		// A successful send empties the input box.
		assertEquals("", input.getText().toString());
		waitFor(() -> serverHas(md5));
		waitFor(() -> db().findChatMessage(out.getUuid().toString()) != null);

		String hello = "你好，抄送 李四 <lisi@company.example>"; // shown as typed, not read as markup
		UUID reply = lisiSends(hello, false);
		// Two rows: the sent text and lisi's reply.
		waitFor(() -> chat.chatAdapter.getCount() == 2);
		assertEquals(1, item(1).getChatType());
		assertEquals(hello, bubbleText(1));
		assertNotNull(db().findChatMessage(reply.toString()));

		// Older pages: a pull-down on the list shows the messages before the latest ten.
		UUID last = null;
		// Ten more messages make twelve rows in total.
		for (int i = 3; i <= 12; i++)
			last = lisiSends("第" + i + "条", false);
		UUID latest = last;
		waitFor(() -> chat.chatAdapter.getCount() == 12 && db().findChatMessage(latest.toString()) != null);
		// A fresh screen loads only the latest ten rows, so the two oldest ones (the sent text and
		// the first reply) are not shown: 12 − 10 = 2.
		reopen();
		waitFor(() -> chat.chatAdapter.getCount() == 10);
		assertTrue(!texts().contains(hello));
		// The pull-down loads the older page, bringing the count back to 12.
		pullDown(chat.msgListView);
		waitFor(() -> chat.chatAdapter.getCount() == 12);
		assertTrue(texts().contains(hello));

		// The server keeps the history: after the local rows are gone, opening the chat (0x090F → 0x0910) brings them back.
		db().clearChatHistory();
		assertNull(db().findChatMessage(latest.toString()));
		// With the local rows gone, only the server's history can bring the message back.
		reopen();
		waitFor(() -> db().findChatMessage(latest.toString()) != null);
	}

	/**
	 * Destroys the screen before rebuilding it from the kept intent, then restores focus as setUp
	 * does.
	 */
	void reopen() {
		controller.destroy();
		controller = Robolectric.buildActivity(ChatFragment.class, chatIntent).setup();
		chat = controller.get();
		focusInput();
	}

	@Test
	public void voiceClipIsRecordedUploadedAndNoticed() throws Exception {
		shadowOf(chat).setCurrentFocus(null); // the switch to voice works with nothing focused
		chat.findViewById(R.id.input_state).performClick();
		View voice = chat.findViewById(R.id.voice);
		assertEquals(View.VISIBLE, voice.getVisibility());
		press(voice, MotionEvent.ACTION_DOWN);
		// Reads the private field by reflection, so renaming it in ChatFragment breaks this test.
		java.lang.reflect.Field mic = ChatFragment.class.getDeclaredField("recorder");
		mic.setAccessible(true);
		String path = ((AudioRecorder) mic.get(chat)).getFilePath();
		assertTrue(path, path.endsWith(".amr") && path.contains(LISI.toString()));
		// Fills the recording file before release, so the clip that is sent has content.
		Files.write(new File(path).toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 }); // the microphone's part
		Thread.sleep(1300);
		press(voice, MotionEvent.ACTION_UP);
		Protocol0x0848 out = lisiGets(0x0848);
		assertTrue(out.getDescription(), out.getDescription().contains(new File(path).getName() + "}"));
		assertEquals("2", item(0).getContent());
		// The receive time is at least 1 after the 1.3 s hold.
		assertTrue(item(0).getReceiveTime() >= 1);

		// A clip from lisi is fetched from the HTTP side and played on a tap.
		upload("a1b2c3d4", new byte[] { '#', '!', 'A', 'M', 'R', '\n', 9, 9 });
		// The body refers to the key uploaded just before, so the client fetches the clip from the
		// HTTP side.
		lisiSends("filter(TOfflineFile){a1b2c3d4|3.amr}", false);
		// The owner id is filled once the clip is fetched; it is then used as the media data
		// source.
		waitFor(() -> chat.chatAdapter.getCount() == 2 && item(1).getOwnerId() != null);
		assertEquals("2", item(1).getContent());
		// Gives ShadowMediaPlayer a 2000 ms clip for that source, so a tap can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item(1).getOwnerId()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		View clip = bubble(1).findViewById(R.id.chatmsgcontent);
		clip.performClick();
		assertTrue(clip.isSelected());
	}

	@Test
	public void shakeShowsALineOnBothSidesAndVibrates() throws Exception {
		// Tool position 4 is the shake, which vibrates for 1000 ms and sends 0x0602.
		tool(4);
		assertEquals("发送了一个抖动窗口!", item(0).getFilteredContent());
		assertEquals(1000, shadowOf((Vibrator) chat.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		Protocol0x0602 shake = new Protocol0x0602();
		shake.parse(waitForLisi(0x0602).getData());
		assertEquals(ZHANGSAN, shake.getGroupId());
		// 257 matches the type that send0601 uses for a shake.
		assertEquals(257, shake.getSequence());

		lisiShakes(ZHANGSAN);
		waitFor(() -> chat.chatAdapter.getCount() == 2);
		assertEquals("发送了一个抖动窗口！", item(1).getFilteredContent());
	}

	@Test
	public void signOffAskedRepliedAndReceived() throws Exception {
		// lisi asks zhangsan for a sign-off; zhangsan taps 回复, types 收到 and confirms.
		UUID asked = lisiSends("请签收", true);
		waitFor(() -> chat.chatAdapter.getCount() == 1);
		TextView prompt = bubble(0).findViewById(R.id.chatmsgcontent_tv);
		assertTrue(prompt.getText().toString().startsWith("此消息需要您进行签收"));
		ClickableSpan[] spans = ((Spanned) prompt.getText()).getSpans(0, prompt.getText().length(), ClickableSpan.class);
		// The second clickable span of the prompt opens the reply dialog.
		spans[1].onClick(prompt);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.reply)).setText("收到");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ChunkInfo receipt = waitForLisi(0x0854);
		Protocol0x0854 r = new Protocol0x0854();
		r.parse(receipt.getData());
		assertEquals("收到", r.getContent());
		// The receipt names the asking message by the id that lisiSends returned.
		assertEquals(asked, r.getToId());

		// 回复 then 取消 (ReplyCancelClickListener) signs off without a reply.
		lisiSends("再签收", true);
		waitFor(() -> chat.chatAdapter.getCount() == 2);
		prompt = bubble(1).findViewById(R.id.chatmsgcontent_tv);
		((Spanned) prompt.getText()).getSpans(0, prompt.getText().length(), ClickableSpan.class)[1].onClick(prompt);
		// waitForLisi returns the first match, so the earlier receipt is cleared before waiting
		// for the second one.
		lisiGot.clear();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		r.parse(waitForLisi(0x0854).getData());
		assertEquals("", r.getContent());

		// zhangsan asks in sign mode; lisi replies; zhangsan sees the reply quoting the message.
		tool(5);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.cancel_sign).getVisibility());
		((EditText) chat.findViewById(R.id.team_singlechat_id_edit)).setText("请确认");
		chat.findViewById(R.id.team_singlechat_id_send).performClick();
		Protocol0x0848 out = lisiGets(0x0848);
		// Key 0 carries the sign flag, the same entry lisiSends sets.
		assertEquals(Byte.valueOf((byte) 1), out.getMap().get((byte) 0));
		assertEquals(View.GONE, chat.findViewById(R.id.cancel_sign).getVisibility());
		Protocol0x0853 ack = new Protocol0x0853();
		ack.setDeviceName(out.getUuid().toString());
		ack.setPlatform((byte) 0);
		ack.setChannel((byte) 1);
		ack.setGroupId(ZHANGSAN);
		ack.setExtra("好的");
		// The reply is written only after the message is stored, so the quoted text can be found.
		waitFor(() -> db().findChatMessage(out.getUuid().toString()) != null); // the quoted message is stored
		lisi.write(ack);
		// Four rows: the two incoming requests, the user's own request and lisi's reply, which
		// quotes it.
		waitFor(() -> chat.chatAdapter.getCount() == 4);
		assertTrue(bubbleText(3), bubbleText(3).startsWith("好的\n内容:请确认"));
	}

	@Test
	public void refusedMessagesClipsAndShakes() throws Exception {
		// An empty or blank message is not sent.
		EditText input = chat.findViewById(R.id.team_singlechat_id_edit);
		input.setText("   ");
		chat.findViewById(R.id.team_singlechat_id_send).performClick();
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		// The blank text adds no row.
		assertEquals(0, chat.chatAdapter.getCount());

		// A voice clip under a second is refused.
		chat.findViewById(R.id.input_state).performClick();
		View voice = chat.findViewById(R.id.voice);
		press(voice, MotionEvent.ACTION_DOWN);
		press(voice, MotionEvent.ACTION_UP);
		// The toast uses a custom view whose second child holds the text.
		TextView shortText = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1);
		assertEquals("时间太短   录音失败", shortText.getText().toString());
		assertEquals(0, chat.chatAdapter.getCount());

		// A shake from oneself (zhangsan's other device) is ignored; lisi's that follows is shown.
		IoSession other = connect("zhangsan");
		Thread.sleep(300);
		lisiGot.clear();
		shake(other, ZHANGSAN);
		lisiShakes(ZHANGSAN);
		waitFor(() -> chat.chatAdapter.getCount() == 1);
		// Idles another 500 ms so that a late second row would still be caught.
		Host.idleUntil(() -> false, 500);
		assertEquals(1, chat.chatAdapter.getCount());
		other.closeNow();
	}

	/** The person taps into the input box; the window reports it as its focus. */
	void focusInput() {
		View box = chat.findViewById(R.id.team_singlechat_id_edit);
		box.requestFocus();
		shadowOf(chat).setCurrentFocus(box);
	}

	/**
	 * Opens the add panel, clicks the grid item at the position, then runs the main looper so
	 * posted work finishes.
	 */
	void tool(int position) {
		chat.findViewById(R.id.add).performClick();
		GridView tools = chat.findViewById(R.id.gridlist);
		tools.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on the button (not slid above it). */
	static void press(View v, int action) {
		// Touches 5 px inside the view's top-left corner, in window coordinates, so the point lies
		// on the button.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses at y = 10 and moves in 90 px steps to 1000 (12 moves) before releasing.
	 */
	static void pullDown(View list) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 10; y <= 1000; y += 90)
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	ChatMessage item(int i) {
		return (ChatMessage) chat.chatAdapter.getItem(i);
	}

	/**
	 * Builds a new view each call, with no view to reuse.
	 */
	View bubble(int i) {
		return chat.chatAdapter.getView(i, null, chat.msgListView);
	}

	String bubbleText(int i) {
		return ((TextView) bubble(i).findViewById(R.id.chatmsgcontent_tv)).getText().toString();
	}

	List<String> texts() {
		List<String> l = new java.util.ArrayList<String>();
		for (int i = 0; i < chat.chatAdapter.getCount(); i++)
			l.add(bubbleText(i));
		return l;
	}

	MessageDatabase db() {
		return MessageDatabase.getInstance(BaseApplication.getInstance(), "zhangsan");
	}

	/**
	 * A random id is set and returned, so callers can look the message up or match a receipt; the
	 * sign flag goes under key 0.
	 */
	UUID lisiSends(String text, boolean sign) {
		UUID id = UUID.randomUUID();
		Protocol0x0847 p = new Protocol0x0847();
		p.setUserId(ZHANGSAN);
		p.setPeerId(id);
		p.setTitle("微软雅黑");
		p.setBody(text);
		p.setMode((byte) 1);
		Map<Byte, Byte> extras = new HashMap<Byte, Byte>();
		extras.put((byte) 0, (byte) (sign ? 1 : 0));
		p.setExtras(extras);
		lisi.write(p);
		return id;
	}

	void lisiShakes(UUID to) {
		shake(lisi, to);
	}

	static void shake(IoSession from, UUID to) {
		send0601(from, to, 1, 257, "");
	}

	/** 0x0601: a shake (257) or, after an upload, "file ready" (514) with its key. */
	static void send0601(IoSession from, UUID to, int channel, int type, String key) {
		// The count field carries the type (257 for a shake, 514 for file ready) and the payload
		// carries the key.
		Protocol0x0601 p = new Protocol0x0601();
		p.setDeviceId(to);
		p.setChannel((byte) channel);
		p.setCount((short) type);
		p.setPayload(key.getBytes());
		from.write(p);
	}

	Protocol0x0848 lisiGets(int id) throws Exception {
		Protocol0x0848 p = new Protocol0x0848();
		p.parse(waitForLisi(id).getData());
		return p;
	}

	/** What the stand-in's HTTP side keeps under the key (its download address), or null. */
	byte[] serverFile(String key) {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.server.httpPort()
					+ "/fileservice/filedownload.do?md5=" + key).openConnection();
			c.setRequestProperty("Connection", "close");
			c.setReadTimeout(2000);
			return c.getResponseCode() == 200 ? c.getInputStream().readAllBytes() : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null)
				c.disconnect();
		}
	}

	/** lisi's device puts a file on the HTTP side under its key. */
	void upload(String key, byte[] data) throws Exception {
		// POSTs the bytes and requires a 200 reply.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.server.httpPort()
				+ "/fileservice/fileupload.do?md5=" + key).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.getOutputStream().write(data);
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	boolean serverHas(String key) {
		byte[] b = serverFile(key);
		return b != null && b.length > 0;
	}


	/**
	 * Scans the received packets in order and returns the first one with the id.
	 */
	ChunkInfo waitForLisi(int id) throws Exception {
		ChunkInfo[] found = new ChunkInfo[1];
		waitFor(() -> {
			for (ChunkInfo c : lisiGot)
				if (c.getProtocolId() == id) { found[0] = c; return true; }
			return false;
		});
		return found[0];
	}

	static void waitFor(BooleanSupplier condition) {
		assertTrue("timed out", Host.idleUntil(condition, 15000));
	}

	/** The other user's device (MessageCentreJobsTest.peer); what it receives goes to lisiGot. */
	IoSession connect(String user) {
		// The session list and id list passed here are new and dropped, so only lisiGot keeps what
		// arrives; tearDown closes only lisi, and tests close other devices themselves.
		return MessageCentreJobsTest.peer(host, new CopyOnWriteArrayList<IoSession>(), user, new CopyOnWriteArrayList<Integer>(), lisiGot);
	}
}
