/*
 * Exercises forwarding, pictures, files and short video in the one-to-one chat by reusing a
 * ChatJobsTest instance, whose setUp and tearDown run around every test and whose fields give the
 * chat screen, the database and lisi's session. Outgoing actions are checked on what lisi's
 * session receives in c.lisiGot, which tests clear before an action so the next lookup finds the
 * new message. Screens the chat starts are pulled from Robolectric's start queues with next() or
 * forResult(), built by hand, and their results handed back to the chat with receiveResult. Views
 * without ids are found by type or by text.
 */
package elink.mobile.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.finalteam.galleryfinal.PhotoSelectActivity;
import com.qd.recorder.FFmpegRecorderActivity;
import elink.mobile.im.activity.DownFileActivity;
import elink.mobile.im.activity.ExDialog;
import elink.mobile.im.activity.FullScreenPlayVideoActivity;
import elink.mobile.im.activity.PictureActivity;
import elink.mobile.im.activity.PreviewPictureActivity;
import elink.mobile.im.activity.R;
import elink.mobile.im.activity.TranspondActivity;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.protocol.response.Protocol0x0848;
import elink.mobile.im.util.StoragePaths;

/** Forward, pictures, files and video from the one-to-one chat; the chat and lisi's device as in ChatJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
	/**
	 * Session id of the group lisi writes into, which then shows among the recent chats offered
	 * for forwarding.
	 */
	static final UUID GROUP = UUID.fromString("c0000000-0000-4000-8000-000000000001");
	/**
	 * Helper test object whose lifecycle methods this class calls itself.
	 */
	final ChatJobsTest c = new ChatJobsTest();

	@Before
	public void setUp() throws Exception {
		c.setUp();
	}

	@After
	public void tearDown() {
		c.tearDown();
	}

	/**
	 * Forwards lisi's text three ways: to the first recent chat, to a group listed once lisi
	 * writes there, and to 王五 found through the search.
	 */
	@Test
	public void forwardToARecentChatAndThroughTheSearch() throws Exception {
		c.lisiSends("转发这条", false);
		// Waits for the bubble and for the message stored under its remote id before the long
		// press.
		ChatJobsTest.waitFor(() -> c.chat.chatAdapter.getCount() == 1 && c.db().findChatMessage(c.item(0).getRemoteId()) != null);
		// The long press opens the popup whose tranpon_dia_tv_3 item starts TranspondActivity with
		// type "emp".
		c.bubble(0).findViewById(R.id.chatmsgcontent_tv).performLongClick();
		View popup = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.tranpon_dia_tv_3).performClick();
		Intent forward = next(TranspondActivity.class);
		assertEquals("emp", forward.getStringExtra("type"));

		TranspondActivity screen = Robolectric.buildActivity(TranspondActivity.class, forward).setup().get();
		ListView rows = screen.findViewById(R.id.transpond_meslist);
		assertTrue(rows.getAdapter().getCount() >= 1);
		// Cleared so parse848 below can only find the forwarded copy.
		c.lisiGot.clear();
		// A null view is passed; the position picks the row.
		rows.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tranpon_dia_image_tv_ok).performClick();
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// parse848 parses anew on each call; the description must start with the forwarded text.
		ChatJobsTest.waitFor(() -> parse848() != null && parse848().getDescription().startsWith("转发这条"));

		// To a group: lisi's message in 项目组 puts the group among the recent chats.
		elink.mobile.im.protocol.request.Protocol0x0815 g = new elink.mobile.im.protocol.request.Protocol0x0815();
		g.setSessionId(GROUP);
		g.setFlag((byte) 10);
		// The status byte is the content's byte length in the platform default charset.
		g.setStatus((byte) "微软雅黑".getBytes().length);
		g.setContent("微软雅黑");
		g.setRemark("大家好");
		c.lisi.write(g);
		ChatJobsTest.waitFor(() -> c.db().getRecentTogethers(10) != null && c.db().getRecentTogethers(10).size() > 0);
		screen = Robolectric.buildActivity(TranspondActivity.class, forward).setup().get();
		rows = screen.findViewById(R.id.transpond_meslist);
		// Takes the last row, counting on the group being listed after the single chats.
		int groupRow = rows.getAdapter().getCount() - 1;
		c.lisiGot.clear();
		rows.performItemClick(null, groupRow, groupRow);
		ShadowDialog.getLatestDialog().findViewById(R.id.tranpon_dia_image_tv_ok).performClick();
		// waitForLisi returns the raw chunk, whose UTF-8 data must hold the forwarded text.
		elink.mobile.im.net.packet.ChunkInfo inGroup = c.waitForLisi(0x0816);
		assertTrue(new String(inGroup.getData(), "UTF-8").contains("转发这条"));

		// The search: an empty keyword sends nothing; 王五 is found on the server and picked.
		screen = Robolectric.buildActivity(TranspondActivity.class, forward).setup().get();
		screen.findViewById(R.id.transpond_ll_search).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		search.findViewById(R.id.btn_search).performClick();
		// With the keyword empty the press sends nothing and the result text stays GONE.
		assertEquals(View.GONE, search.findViewById(R.id.tv_result).getVisibility());
		((EditText) search.findViewById(R.id.etxt_search)).setText("王五");
		search.findViewById(R.id.btn_search).performClick();
		ListView found = search.findViewById(R.id.lv_search_items);
		// Footers count in getCount, so one hit with one footer gives 2.
		ChatJobsTest.waitFor(() -> found.getAdapter().getCount() == 1 + found.getFooterViewsCount());
		found.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tranpon_dia_image_tv_ok).performClick();
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the first 0x0848 chunk in lisiGot, parsed, or null if none has arrived; later chunks
	 * are ignored.
	 */
	Protocol0x0848 parse848() {
		for (elink.mobile.im.net.packet.ChunkInfo ci : c.lisiGot)
			if (ci.getProtocolId() == 0x0848) {
				Protocol0x0848 p = new Protocol0x0848();
				p.parse(ci.getData());
				return p;
			}
		return null;
	}

	/**
	 * Sends a gallery picture and then a camera picture, each checked on lisi's side and in the
	 * chat list.
	 */
	@Test
	public void picturesFromTheGalleryAndTheCamera() throws Exception {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		// The single picture written to DCIM is expected as grid item 0 in the picker.
		Files.write(new File(dcim, "a.jpg").toPath(), jpeg());
		c.tool(0);
		PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, next(PhotoSelectActivity.class)).setup().get();
		GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
		grid.performItemClick(null, 0, 0);
		((Button) findText(picker.getWindow().getDecorView(), "确定")).performClick();
		Protocol0x0848 out = c.lisiGets(0x0848);
		assertTrue(out.getDescription(), out.getDescription().startsWith("img:{a.jpg}"));
		// The notice reaching lisi and the file reaching the server are awaited separately.
		ChatJobsTest.waitFor(() -> c.serverHas("a.jpg"));
		assertEquals("3", c.item(0).getContent());

		// The camera writes its picture where it was asked; the preview sends it.
		c.lisiGot.clear();
		// Registers MediaScanner under the authority "media" before the camera is started.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		c.tool(1);
		Intent camera = forResult(MediaStore.ACTION_IMAGE_CAPTURE);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The chat names the output file in EXTRA_OUTPUT; writing a JPEG there does the camera's
		// part before its result is delivered.
		Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(target.getPath()).toPath(), jpeg());
		shadowOf(c.chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent preview = next(PreviewPictureActivity.class);
		PreviewPictureActivity p = Robolectric.buildActivity(PreviewPictureActivity.class, preview).setup().get();
		p.findViewById(R.id.sendBtn).performClick();
		ChatJobsTest.waitFor(() -> p.isFinishing());
		// The preview's own result intent is passed on by hand, like every result in this class.
		shadowOf(c.chat).receiveResult(preview, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		Protocol0x0848 shot = c.lisiGets(0x0848);
		assertTrue(shot.getDescription(), shot.getDescription().startsWith("img:{"));
		// The gallery picture and the camera shot make two rows.
		assertEquals(2, c.chat.chatAdapter.getCount());
	}

	/**
	 * Shows a received picture full screen, saves it into saveImgPath, and reports a save whose
	 * file is gone.
	 */
	@Test
	public void viewAndSaveAPicture() throws Exception {
		c.upload("pic1.jpg", jpeg());
		c.lisiSends("img:{pic1.jpg}", false);
		ChatJobsTest.send0601(c.lisi, ChatJobsTest.ZHANGSAN, 0, 514, "pic1.jpg");
		// Waits for both the bubble and the fetched file in chatFileCachePath.
		ChatJobsTest.waitFor(() -> c.chat.chatAdapter.getCount() == 1 && new File(StoragePaths.chatFileCachePath + "pic1.jpg").exists());
		View image = c.bubble(0).findViewById(R.id.chatmsgcontent);
		image.performClick();
		Intent view = next(PictureActivity.class);
		assertEquals("pic1.jpg", view.getStringExtra("localPath"));
		Robolectric.buildActivity(PictureActivity.class, view).setup();

		// count() gives 0 for a missing folder, so the first save is counted too.
		int before = count(StoragePaths.saveImgPath);
		image.performLongClick();
		shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.tranpon_dia_tv_1).performClick();
		assertEquals(before + 1, count(StoragePaths.saveImgPath));

		// The picture's file is gone: saving reports it.
		new File(StoragePaths.chatFileCachePath + "pic1.jpg").delete();
		// The bubble is fetched again before the second long press.
		image = c.bubble(0).findViewById(R.id.chatmsgcontent);
		image.performLongClick();
		shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.tranpon_dia_tv_1).performClick();
		assertEquals("保存失败，图片文件不存在", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Downloads a received file through DownFileActivity, opens it with a viewer and hands the
	 * download path back to the chat.
	 */
	@Test
	public void receiveDownloadAndOpenAFile() throws Exception {
		receiveFile("f00d", "report.pdf");
		c.bubble(0).findViewById(R.id.chatmsgcontent).performClick();
		// null matches any action, giving the first screen the chat started for a result with a
		// nonnegative request code.
		Intent down = forResult(null);
		assertEquals(DownFileActivity.class.getName(), down.getComponent().getClassName());
		DownFileActivity screen = Robolectric.buildActivity(DownFileActivity.class, down).setup().get();
		assertEquals("report.pdf", ((TextView) screen.findViewById(R.id.filename)).getText().toString());
		screen.findViewById(R.id.downbtn).performClick();
		ChatJobsTest.waitFor(() -> screen.findViewById(R.id.openbtn).getVisibility() == View.VISIBLE);
		File got = new File(StoragePaths.chatFileCachePath + "f00d");
		// The file is stored under its key, not its name, and holds the bytes receiveFile
		// uploaded.
		assertEquals("%PDF-1.4", new String(Files.readAllBytes(got.toPath())));
		screen.findViewById(R.id.openbtn).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		// Back is pressed with a null event, then the result goes to the chat by hand.
		screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(c.chat).receiveResult(down, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		// After the result the item's owner id holds the downloaded file's absolute path.
		assertEquals(got.getAbsolutePath(), c.item(0).getOwnerId());
	}

	/**
	 * Sends a file from the list of earlier transfers, then one picked by browsing external
	 * storage.
	 */
	@Test
	public void sendAFileFromEarlierTransfers() throws Exception {
		// A file fetched before is listed among the transfers of this week.
		receiveFile("f00d", "report.pdf");
		c.bubble(0).findViewById(R.id.chatmsgcontent).performClick();
		DownFileActivity screen = Robolectric.buildActivity(DownFileActivity.class, forResult(null)).setup().get();
		screen.findViewById(R.id.downbtn).performClick();
		ChatJobsTest.waitFor(() -> screen.findViewById(R.id.openbtn).getVisibility() == View.VISIBLE);

		c.lisiGot.clear();
		c.tool(2);
		Dialog files = ShadowDialog.getLatestDialog();
		android.widget.ExpandableListView list = files.findViewById(R.id.linkman_list);
		list.expandGroup(0);
		// With group 0 expanded, its child 0 sits at flat position 1, right after the group
		// header.
		list.performItemClick(null, list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		files.findViewById(R.id.sure).performClick();
		Protocol0x0848 out = c.lisiGets(0x0848);
		assertTrue(out.getDescription(), out.getDescription().startsWith("filter(TOfflineFile){"));
		assertTrue(out.getDescription(), out.getDescription().contains("|report.pdf}"));
		// The received file is row 0, so the sent one is row 1.
		assertEquals("4", c.item(1).getContent());

		// 打开 browses the phone's files (ExDialog, from /sdcard): a file in the external storage's Download, reached with "..", is sent.
		File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		download.mkdirs();
		Files.write(new File(download, "plan.txt").toPath(), "计划".getBytes("UTF-8"));
		c.lisiGot.clear();
		c.tool(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.open).performClick();
		Intent browse = forResult(null);
		assertEquals(ExDialog.class.getName(), browse.getComponent().getClassName());
		ExDialog explorer = Robolectric.buildActivity(ExDialog.class, browse).setup().get();
		ListView entries = find(explorer.getWindow().getDecorView(), ListView.class);
		entries.performItemClick(null, 0, 0);
		// Walks the file's absolute path one segment at a time, without the leading slash: for
		// "/a/b/plan.txt" the taps go to "a", "b" and "plan.txt", each row matched by its name or
		// by its name with a trailing slash.
		for (String name : (download.getAbsolutePath() + "/plan.txt").substring(1).split("/")) {
			int at = 0;
			while (!entries.getAdapter().getItem(at).equals(name) && !entries.getAdapter().getItem(at).equals(name + "/"))
				at++;
			entries.performItemClick(null, at, at);
		}
		// ExDialog's result, taken from its shadow, carries the chosen file back to the chat.
		shadowOf(c.chat).receiveResult(browse, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());
		Protocol0x0848 picked = c.lisiGets(0x0848);
		assertTrue(picked.getDescription(), picked.getDescription().contains("|plan.txt}"));
	}

	/**
	 * Three sends whose files are missing each show a toast, and none adds a row.
	 */
	@Test
	public void refusedMissingPictureFileAndVideo() throws Exception {
		// A picked photo whose file is gone.
		c.chat.onHanlderSuccess(0, java.util.Arrays.asList(photo(new File(StoragePaths.cameraPath, "gone.jpg"))));
		assertEquals("发送的文件不存在", ShadowToast.getTextOfLatestToast());
		// Reset so the next check cannot match this toast.
		ShadowToast.reset();
		// A browsed file that is not there.
		c.tool(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.open).performClick();
		shadowOf(c.chat).receiveResult(forResult(null), Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/gone.pdf")));
		assertEquals("发送的文件不存在", ShadowToast.getTextOfLatestToast());
		// A recorded video that is gone.
		c.tool(3);
		// sendVideo "1" with a path that does not exist.
		shadowOf(c.chat).receiveResult(forResult(null), Activity.RESULT_OK, new Intent().putExtra("sendVideo", "1").putExtra("path", "/nowhere/v.mp4"));
		assertEquals("发送的视频不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(0, c.chat.chatAdapter.getCount());
	}

	/**
	 * Only path and file name are set; other PhotoInfo fields keep their defaults.
	 */
	static cn.finalteam.galleryfinal.model.PhotoInfo photo(File f) {
		cn.finalteam.galleryfinal.model.PhotoInfo p = new cn.finalteam.galleryfinal.model.PhotoInfo();
		p.setPhotoPath(f.getAbsolutePath());
		p.setFileName(f.getName());
		return p;
	}

	/** lisi's device uploads a file and sends its notice. */
	void receiveFile(String key, String name) throws Exception {
		// The key names the uploaded bytes; the notice then refers to them as
		// filter(TOfflineFile){key|name}.
		c.upload(key, "%PDF-1.4".getBytes());
		c.lisiSends("filter(TOfflineFile){" + key + "|" + name + "}", false);
		ChatJobsTest.waitFor(() -> c.chat.chatAdapter.getCount() == 1);
		// File notices in this class show content "4" in their chat item.
		assertEquals("4", c.item(0).getContent());
	}

	static int count(String dir) {
		// list() returns null for a missing folder, counted as 0.
		String[] l = new File(dir).list();
		return l == null ? 0 : l.length;
	}

	/**
	 * Records a short video, checks the notice and the upload, then opens the clip full screen.
	 */
	@Test
	public void shortVideoRecordedSentAndPlayed() throws Exception {
		c.tool(3);
		Intent rec = forResult(null);
		FFmpegRecorderActivity recorder = Robolectric.buildActivity(FFmpegRecorderActivity.class, rec).setup().get();
		((Button) findText(recorder.getWindow().getDecorView(), "发送")).performClick();
		shadowOf(c.chat).receiveResult(rec, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
		Protocol0x0848 out = c.lisiGets(0x0848);
		// The chat item's owner id holds the local clip path.
		String path = c.item(0).getOwnerId();
		assertTrue(out.getDescription(), out.getDescription().contains("|" + new File(path).getName() + "}"));
		assertEquals("6", c.item(0).getContent());
		// 21 is the length of "filter(TOfflineFile){", so for a description starting that way the
		// substring is the key before the first "|": "filter(TOfflineFile){k|v.mp4}" gives "k".
		ChatJobsTest.waitFor(() -> c.serverHas(out.getDescription().substring(21, out.getDescription().indexOf('|'))));

		// A tap on the clip plays it full screen (the phone's decoder gives its first frame).
		Bitmap frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		// Values and a frame are registered under the clip's path with Robolectric's
		// MediaMetadataRetriever shadow, so reads of this file find them.
		org.robolectric.shadows.util.DataSource clip = org.robolectric.shadows.util.DataSource.toDataSource(path);
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip, 18, "16");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip, 19, "16");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip, 9, "2000");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(clip, 1000000, frame);
		c.bubble(0).findViewById(R.id.iv_play).performClick();
		Intent play = next(FullScreenPlayVideoActivity.class);
		assertEquals(path, play.getStringExtra("path"));
		Robolectric.buildActivity(FullScreenPlayVideoActivity.class, play).setup();
	}

	/** The phone's media scanner, which Android asks when a file:// address is handed to another app. */
	public static class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			// Answers every call alike, whatever the method: a bundle whose EXTRA_STREAM is a file
			// Uri built from arg.
			android.os.Bundle b = new android.os.Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		/**
		 * The remaining provider methods do nothing; only call returns data.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** The next screen the chat started for a result (by action, or by component when null). */
	Intent forResult(String action) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r;
		// Does not wait: it drains the for-result queue at once and throws if nothing matches;
		// skipped entries are lost.
		while ((r = shadowOf(c.chat).getNextStartedActivityForResult()) != null)
			if (r.requestCode >= 0 && (action == null || action.equals(r.intent.getAction())))
				return r.intent;
		throw new AssertionError("nothing started for a result");
	}

	static byte[] jpeg() {
		// An 8 by 8 bitmap compressed at quality 90 gives small JPEG bytes.
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	Intent next(Class<?> screen) {
		Intent[] got = new Intent[1];
		// Each poll takes one start intent; a non-matching one is consumed and the wait goes on
		// with the next.
		ChatJobsTest.waitFor(() -> (got[0] = shadowOf(BaseApplication.getInstance()).getNextStartedActivity()) != null
				&& got[0].getComponent() != null && got[0].getComponent().getClassName().equals(screen.getName()));
		return got[0];
	}

	/**
	 * Depth first, checking v itself first; returns the first view of the type, or null.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	/**
	 * Same walk, matching a TextView whose whole text equals text.
	 */
	static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}
}
