/*
 * Plays one voice file at a time through a single static MediaPlayer and marks the bubble selected
 * while it plays. All state is static and guarded by the class lock; stop releases the player and
 * deselects the bubble on toggle, on completion and on failure.
 */
package elink.mobile.im.activity.helper;

import android.media.MediaPlayer;
import android.view.View;

/**
 * 播放语音消息：点击开始播放，再次点击或点击另一条时停止；播放期间语音气泡处于选中状态
 */
public class FileOpener {
	private static MediaPlayer player;
	private static View playingView;

	/**
	 * @param path 本地语音文件
	 * @param view 语音气泡
	 * @param durationMs 语音时长
	 * @param state 收发方向
	 */
	public static synchronized void openFile(String path, View view, long durationMs, int state) {
		View last = playingView;
		stop();
		// Tapping the playing bubble again only stops it; after playback ends playingView is null,
		// so the next tap plays again.
		if (last == view) {
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			player.prepare();
			player.start();
			playingView = view;
			view.setSelected(true);
		} catch (Exception e) {
			e.printStackTrace();
			stop();
		}
	}

	private static synchronized void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (playingView != null) {
			playingView.setSelected(false);
			playingView = null;
		}
	}
}
