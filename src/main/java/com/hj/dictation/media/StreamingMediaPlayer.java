package com.hj.dictation.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hj.utils.Const;
import com.hj.utils.LogUtil;
import com.hj.utils.StringUtil;

import java.io.File;
import java.io.IOException;

/**
 * Plays one listen, streamed from its url or from the downloaded file, on android.media.MediaPlayer,
 * and shows the position on the seek bar (seconds) and the play-time text about twice a second.
 */
public class StreamingMediaPlayer {

	private static final String TAG = "StreamingMediaPlayer";
	private static final int UPDATE_INTERVAL = 500; //进度刷新间隔（毫秒）

	private SeekBar progressBar; //进度条，单位为秒
	private TextView playTime; //播放时间
	private String id; //音频所属听写的id
	private MediaPlayer mediaPlayer; //还没有给出音频时为null
	private boolean isPrepared = false; //是否已准备好（只有准备好后才能跳转）
	private int durationSeconds = 0; //总时长（秒），本地文件在准备好后得到
	private int startMs = -1; //A点（毫秒），-1表示没有
	private int endMs = -1; //B点（毫秒），-1表示没有
	private ActionListener listener;
	private Handler handler = new Handler(Looper.getMainLooper()); //在主线程刷新进度

	private Runnable progressUpdater = new Runnable() {
		public void run() {
			// Stops by itself once playback is paused or finished; play() posts it again.
			if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
				int pos = mediaPlayer.getCurrentPosition();
				//到达B点时跳回A点
				if ((startMs >= 0) && (endMs >= 0) && (pos >= endMs)) {
					mediaPlayer.seekTo(startMs);
					pos = startMs;
				}
				showPosition(pos);
				handler.postDelayed(this, UPDATE_INTERVAL);
			}
		}
	};

	public StreamingMediaPlayer(Context context, SeekBar progressBar, TextView playTime, String id) {
		this.progressBar = progressBar;
		this.playTime = playTime;
		this.id = id;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void setActionListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * 播放网络音频（边下边播，异步准备）
	 */
	public void playStreamMedia(String url, int durationSeconds) throws IOException {
		LogUtil.d(TAG, "播放网络音频:" + url);
		MediaPlayer player = createPlayer();
		player.setDataSource(url);
		this.durationSeconds = durationSeconds;
		progressBar.setMax(durationSeconds);
		startPrepare(player);
	}

	/**
	 * 播放本地音频，looping为是否循环播放
	 */
	public void playLocalMedia(File file, boolean looping) {
		LogUtil.d(TAG, "播放本地音频:" + file.getAbsolutePath());
		try {
			MediaPlayer player = createPlayer();
			player.setDataSource(file.getAbsolutePath());
			player.setLooping(looping);
			// The duration comes from the file once it is prepared.
			this.durationSeconds = 0;
			startPrepare(player);
		} catch (IOException e) {
			LogUtil.e(TAG, "本地音频无法播放:" + id + "," + e);
		}
	}

	private MediaPlayer createPlayer() {
		MediaPlayer player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				Const.isLoading = false;
				listener.hiddenTips();
				isPrepared = true;
				if (durationSeconds <= 0) {
					durationSeconds = mp.getDuration() / 1000;
					progressBar.setMax(durationSeconds);
				}
				play();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogUtil.e(TAG, "播放出错:" + id + ",what=" + what + ",extra=" + extra);
				Const.isLoading = false;
				listener.hiddenTips();
				// Released, so the next press of play starts over.
				stop();
				listener.mediaPause();
				return true;
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				listener.mediaPause();
			}
		});
		return player;
	}

	private void startPrepare(MediaPlayer player) {
		// The player is kept only once its source is set, so a failed setDataSource leaves none.
		mediaPlayer = player;
		isPrepared = false;
		Const.isLoading = true;
		listener.showTips();
		mediaPlayer.prepareAsync();
	}

	/**
	 * 开始（继续）播放
	 */
	public void play() {
		mediaPlayer.start();
		listener.mediaStart();
		handler.removeCallbacks(progressUpdater);
		handler.post(progressUpdater);
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		// Also called with nothing prepared (search, phone calls); then it does nothing.
		if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			listener.mediaPause();
		}
	}

	/**
	 * 停止播放并释放播放器
	 */
	public void stop() {
		handler.removeCallbacks(progressUpdater);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPrepared = false;
	}

	/**
	 * 跳转到指定位置（秒）
	 */
	public void setCurrentPos(int seconds) {
		if (isPrepared) {
			mediaPlayer.seekTo(seconds * 1000);
			showPosition(seconds * 1000);
		}
	}

	/**
	 * 设置A点，fraction为占总时长的比例，同时跳到A点
	 */
	public void setStartMillisecond(float fraction) {
		startMs = (int) (fraction * progressBar.getMax() * 1000);
		if (isPrepared) {
			mediaPlayer.seekTo(startMs);
			showPosition(startMs);
		}
	}

	/**
	 * 设置B点，fraction为占总时长的比例
	 */
	public void setEndMillisecond(float fraction) {
		endMs = (int) (fraction * progressBar.getMax() * 1000);
	}

	/**
	 * 清除AB点
	 */
	public void clearFlag() {
		startMs = -1;
		endMs = -1;
	}

	/**
	 * 下载音频，交给监听器去下载
	 */
	public void downloadAudio(String fileName, String id) {
		LogUtil.d(TAG, "下载音频:" + id + "," + fileName);
		listener.downloadMedia();
	}

	private void showPosition(int millisecond) {
		progressBar.setProgress(millisecond / 1000);
		playTime.setText(StringUtil.secondToTime(millisecond / 1000));
	}

	public interface ActionListener {
		void mediaStart();

		void mediaPause();

		void downloadMedia();

		void showTips();

		void hiddenTips();
	}
}
