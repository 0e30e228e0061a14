/*
 * Streams a URL into a MediaPlayer drawn on a SurfaceView. The constructor starts asynchronous
 * preparation with the loading view shown. onPrepared hides that view, starts playback and begins
 * a once-per-second loop that moves the seek bar. Buffering progress goes to the seek bar's
 * secondary progress. stop ends that loop and releases the player, leaving mediaPlayer null.
 */
package com.telberio.videoplus.ipai.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * 在 SurfaceView 上播放网络视频：准备好之前显示 loadingLL，之后开始播放并每秒移动进度条
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, SurfaceHolder.Callback {
	public MediaPlayer mediaPlayer;
	private final SeekBar skbProgress;
	private final LinearLayout loadingLL;
	private final Handler handler = new Handler();

	private final Runnable updateProgress = new Runnable() {
		public void run() {
			if (mediaPlayer == null) {
				return;
			}
			int duration = mediaPlayer.getDuration();
			if (duration > 0) {
				// For example, max 100, position 30000 ms and duration 120000 ms give
				// 100*30000/120000 = 25. Multiplying first keeps integer division from truncating
				// the result to 0.
				skbProgress.setProgress(skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration);
			}
			// The runnable reschedules itself until stop removes it; the null check above also
			// ends it once mediaPlayer is cleared.
			handler.postDelayed(this, 1000);
		}
	};

	public Player(SurfaceView surfaceView, SeekBar skbProgress, String url, LinearLayout loadingLL) {
		this.skbProgress = skbProgress;
		this.loadingLL = loadingLL;
		surfaceView.getHolder().addCallback(this);
		loadingLL.setVisibility(View.VISIBLE);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		try {
			mediaPlayer.setDataSource(url);
			// prepareAsync returns at once, and playback begins in onPrepared rather than here. If
			// setting the source fails, the error is only printed and the loading view stays
			// visible.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		mediaPlayer.start();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public void stop() {
		handler.removeCallbacks(updateProgress);
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = null;
	}

	public boolean isPlay() {
		return mediaPlayer.isPlaying();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		loadingLL.setVisibility(View.GONE);
		mp.start();
		handler.post(updateProgress);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// percent runs from 0 to 100, which matches the seek bar only when its max is 100.
		skbProgress.setSecondaryProgress(percent);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface may be created after prepareAsync, so video output is attached whenever the
		// surface becomes ready.
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
