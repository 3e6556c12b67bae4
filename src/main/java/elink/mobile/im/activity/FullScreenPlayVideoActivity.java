/*
 * Plays the video file named by the "path" intent extra full screen on a TextureView, looping, and
 * closes when the view is tapped. onCreate creates the MediaPlayer and registers the listeners,
 * but playback starts only once the TextureView reports its SurfaceTexture is available. That
 * callback wraps the texture in a Surface, keeps it in videoSurface and passes it to playVideo.
 * onStop stops and releases the player only while it is playing, and onDestroy releases it if
 * onStop did not. onSurfaceTextureDestroyed releases the kept Surface.
 */
package elink.mobile.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

@SuppressLint("NewApi")
public class FullScreenPlayVideoActivity extends Activity implements MediaPlayer.OnCompletionListener,TextureView.SurfaceTextureListener, View.OnClickListener {
	private String tag = this.getClass().getSimpleName();
	private TextureView textureView;
	private MediaPlayer mediaPlayer;
	private String path;
	private Surface videoSurface;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_play_video);
		
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		
		textureView = (TextureView) findViewById(R.id.trv_full_screen_play_video);
		
		mediaPlayer = new MediaPlayer();
		
		textureView.setSurfaceTextureListener(this);
		textureView.setOnClickListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}

	@Override
	protected void onPause() {		
		super.onPause();	
	}

	@Override
	protected void onStop() {
		super.onStop();
		//页面失去焦点时停播，并释放视频
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();			
			mediaPlayer = null;
		}	
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();		
		if(mediaPlayer != null){
			mediaPlayer.release();
		}		
	}
	
	@SuppressLint("NewApi")
	private void playVideo(Surface surface){
		try{
			// reset puts the player back in the idle state, so setDataSource is allowed again if
			// the surface becomes available a second time.
			mediaPlayer.reset();
	        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        mediaPlayer.setSurface(surface);
	        mediaPlayer.setLooping(true);
	        // The left channel is set to 0f, so it is silent, and the right channel gets 12f.
	        mediaPlayer.setVolume(0f, 12f);
	        mediaPlayer.setDataSource(path);
	        // prepare runs synchronously on the calling thread, here the UI thread, so start is
	        // reached only after the source is ready.
	        mediaPlayer.prepare();
	        mediaPlayer.seekTo(0);
	        mediaPlayer.start();
		}
		catch(Exception e){
			// Any setup failure, such as a null or unreadable path, is only printed, and the view
			// stays blank with no playback.
			System.out.println("exception:" + e);
		}		
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int arg1,
			int arg2) {
		Surface sur = new Surface(surface);
		videoSurface = sur;
		playVideo(sur);  	
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {	
		if (videoSurface != null) {
			videoSurface.release();
			videoSurface = null;
		}
		// Returning true tells TextureView to release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1,
			int arg2) {

	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture arg0) {

	}

	@Override
	public void onCompletion(MediaPlayer arg0) {

	}

	@Override
	public void onClick(View v) {
		// Only a tap on the video view is handled, and it finishes the activity.
		switch (v.getId()) {
			case R.id.trv_full_screen_play_video:
				finish();
				break;
		}
	}
}
