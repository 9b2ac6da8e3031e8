/*
 * Plays the app's raw movie resource full screen in a VideoView and, when playback completes,
 * finishes with RESULT_OK, so the activity that started it for a result receives an answer.
 */
package com.cynero.myzg.sdk360;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * 全屏播放游戏视频，播放结束后返回Card
 */
public class PlayMovieActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.movie));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				setResult(RESULT_OK);
				finish();
			}
		});
		videoView.start();
	}
}
