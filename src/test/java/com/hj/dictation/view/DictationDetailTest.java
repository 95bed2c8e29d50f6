/*
 * Drives the DictationDetail screen under Robolectric. A listen is loaded through JsonProvider and
 * passed in the launch intent. The test then clicks views and moves the main looper's clock to
 * check text, login-gated source, streaming playback, A-B repeat, local playback, and download and
 * delete. Shadow media players get a duration and a preparation delay for each data source, and
 * the real player is read from the activity's streamPlayer field. Helpers depend on order: load
 * sets item, launch needs item, and view, player and progress need the activity that launch
 * creates.
 */
package com.hj.dictation.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hj.dictation.TestSupport;
import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.db.DBManager;
import com.hj.dictation.json.JsonProvider;
import com.hj.dictation.media.StreamingMediaPlayer;
import com.hj.dictation_cet.R;
import com.hj.utils.Const;
import com.hj.utils.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

/** 听写详情: 内容与登录 (10)、播放 (11)、AB 复读 (12)、下载与删除 (13)。 */
@RunWith(RobolectricTestRunner.class)
public class DictationDetailTest {
	/**
	 * The listen under test. load sets it, and launch, mediaFile and playStream read it.
	 */
	private ItemDetail item;
	/**
	 * Kept so a test can destroy the activity and check what it unregisters.
	 */
	private ActivityController<DictationDetail> controller;
	private DictationDetail detail;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// 每个播放器在非法状态下的调用都直接抛异常
		ShadowMediaPlayer.setCreateListener((player, shadow) ->
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
	}

	private void load(String id) {
		// Takes the first item of the detail reply. If the reply is empty, get(0) throws
		// IndexOutOfBoundsException before any screen is built.
		item = JsonProvider.getItemData(Const.GET_LISTEN_DETAIL, Collections.singletonMap("ID", id)).get(0);
	}

	private void launch() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictationDetail.class);
		// The listen reaches the activity only through the BUNDLE_ITEM_DETAIL extra.
		intent.putExtra(Const.BUNDLE_ITEM_DETAIL, item);
		// setup moves the activity through create, start, resume and visible, so views are laid
		// out and can be clicked when this returns.
		controller = Robolectric.buildActivity(DictationDetail.class, intent).setup();
		detail = controller.get();
	}

	private <T extends View> T view(int id) {
		return detail.findViewById(id);
	}

	private void click(int id) {
		// Every click is followed by TestSupport.idle, so callers assert only after that step.
		view(id).performClick();
		TestSupport.idle();
	}

	private void advance(long ms) {
		// Runs every main-looper task due within ms of simulated time. Shadow playback position
		// and the screen's periodic refresh advance only through this call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private MediaPlayer player() {
		// Reads the private streamPlayer field by reflection. The returned MediaPlayer can be
		// null, as the error test expects after a stream failure.
		StreamingMediaPlayer p = ReflectionHelpers.getField(detail, "streamPlayer");
		return p.getMediaPlayer();
	}

	private int progress() {
		return this.<SeekBar>view(R.id.sb_dictationDetail_progress).getProgress();
	}

	/** 进度条与播放时间显示约 seconds 秒（时钟在空转中会多走几毫秒，刷新又是每半秒一次） */
	private void assertShows(int seconds) {
		assertTrue("progress " + progress(), progress() == seconds || progress() == seconds - 1);
		// The time label must show the bar's exact value formatted by StringUtil.secondToTime, so
		// the label and the bar cannot disagree.
		assertEquals(StringUtil.secondToTime(progress()),
				this.<TextView>view(R.id.tv_dictationDetail_playTime).getText().toString());
	}

	private File mediaFile() {
		// The download path for a listen is mediaRes under APP_ROOT_PATH, named by the listen ID
		// plus ".hjmp3". One test creates this file and another expects it.
		return new File(Const.APP_ROOT_PATH + "mediaRes/" + item.getId() + ".hjmp3");
	}

	/** 打开听写 1001 并按下播放；网络音频 107 秒，缓冲 1 秒 */
	private void playStream() {
		load("1001");
		launch();
		// The media info is registered before the click that starts playback, so the shadow player
		// knows this URL's 107000 ms length and 1000 ms delay when the data source is set.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getAudioUrl()), new MediaInfo(107000, 1000));
		click(R.id.ibtn_dictationDetail_control);
	}

	/**
	 * Native graphics and a fixed 360x640 dp screen make the screenshot and the on-screen checks
	 * depend on real layout sizes.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp")
	public void showsListenAndSourceAfterLogin() throws Exception {
		load("1001");
		launch();
		assertEquals(item.getcTitle(), this.<TextView>view(R.id.tv_dictationDetail_cTitle).getText().toString());
		assertEquals(item.getsTitle(), this.<TextView>view(R.id.tv_dictationDetail_sTitle).getText().toString());
		// Listen 1001's duration string is 107 seconds, and the total time shows it formatted.
		assertEquals(StringUtil.secondToTime(107),
				this.<TextView>view(R.id.tv_dictationDetail_totalTime).getText().toString());
		String summary = this.<TextView>view(R.id.tv_dictationDetail_summaryDetail).getText().toString();
		// The summary text must contain both the summary and the listen count.
		assertTrue(summary, summary.contains(item.getSummary()) && summary.contains(item.getListenCount()));

		// While logged out, opening the source tab shows the need_login text and the login button
		// in place of the source.
		click(R.id.tv_dictationDetail_source);
		TextView source = view(R.id.tv_dictationDetail_sourceDetail);
		assertEquals(View.VISIBLE, view(R.id.btn_dictationDetail_login).getVisibility());
		assertEquals(detail.getString(R.string.need_login), source.getText().toString());

		// After the login button and TestSupport.login, the same source TextView must be updated
		// in place, without the tab being reopened.
		click(R.id.btn_dictationDetail_login);
		TestSupport.login("alice");
		assertEquals(item.getSource(), source.getText().toString());
		assertEquals(View.GONE, view(R.id.btn_dictationDetail_login).getVisibility());
		// 截图: 标题、时间、播放器按钮、四个标签和原文都在屏幕上
		TestSupport.screenshot(detail.getWindow().getDecorView(), "dictation_detail");
		// getGlobalVisibleRect returns true only if part of the view is on screen, so all five
		// views must fit within the 640 dp height.
		for (int id : new int[] {R.id.tv_dictationDetail_totalTime, R.id.ibtn_dictationDetail_repeater,
				R.id.ibtn_dictationDetail_download, R.id.tv_dictationDetail_zhujie, R.id.tv_dictationDetail_sourceDetail}) {
			assertTrue(view(id).getGlobalVisibleRect(new Rect()));
		}
		// The translation tab shows the listen's translation text.
		click(R.id.tv_dictationDetail_trans);
		assertEquals(item.getTrans(), this.<TextView>view(R.id.tv_dictationDetail_transDetail).getText().toString());
	}

	@Test
	public void streamsPausesSeeksAndLoops() {
		playStream();
		// Right after play the stream is still preparing, so the static Const.isLoading is set and
		// the tips text shows.
		assertTrue(Const.isLoading);
		assertEquals(View.VISIBLE, view(R.id.tv_dictationDetail_tips).getVisibility());
		// 缓冲中再按播放被忽略（否则 ASSERT 的播放器在准备中 start 会抛异常）
		click(R.id.ibtn_dictationDetail_control);
		assertFalse(player().isPlaying());

		// After the 1000 ms delay, preparation ends, the player runs, the tips hide, and the bar
		// max becomes 107000 ms / 1000 = 107.
		advance(1000);
		assertFalse(Const.isLoading);
		assertEquals(View.INVISIBLE, view(R.id.tv_dictationDetail_tips).getVisibility());
		assertTrue(player().isPlaying());
		assertEquals(107, this.<SeekBar>view(R.id.sb_dictationDetail_progress).getMax());
		advance(3000);
		assertShows(3);

		// A second control click pauses, and the position must not move while the clock runs two
		// more seconds.
		click(R.id.ibtn_dictationDetail_control);
		assertFalse(player().isPlaying());
		int paused = player().getCurrentPosition();
		advance(2000);
		assertEquals(paused, player().getCurrentPosition());

		// 拖动进度条到 60 秒
		SeekBar bar = view(R.id.sb_dictationDetail_progress);
		// The listener is called directly in drag order: start, a change to 60 with fromUser true,
		// then stop. The seek lands at 60 * 1000 = 60000 ms.
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(bar);
		seek.onProgressChanged(bar, 60, true);
		seek.onStopTrackingTouch(bar);
		TestSupport.idle();
		assertEquals(60000, player().getCurrentPosition());
		// Resuming at 60 s and waiting 2 s gives 62 on the bar.
		click(R.id.ibtn_dictationDetail_control);
		advance(2000);
		assertTrue(player().isPlaying());
		assertShows(62);

		// The loop button turns MediaPlayer looping on with the first click and off with the
		// second.
		click(R.id.ibtn_dictationDetail_xunhuan);
		assertTrue(player().isLooping());
		click(R.id.ibtn_dictationDetail_xunhuan);
		assertFalse(player().isLooping());

		// 来电暂停, 通话结束后继续
		TelephonyManager phone = (TelephonyManager) detail.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		TestSupport.idle();
		assertFalse(player().isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		TestSupport.idle();
		assertTrue(player().isPlaying());
		// 关闭后不再监听来电
		controller.destroy();
		// getListenersForFlags is not public on the shadow, so it is called by reflection with an
		// int argument of LISTEN_CALL_STATE.
		Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(phone), "getListenersForFlags",
				ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
		assertFalse(listeners.iterator().hasNext());
	}

	@Test
	public void streamErrorEndsLoadingAndPlayRetries() {
		// The error is raised while the player is still inside its 1000 ms preparation.
		playStream();
		// 缓冲中网络出错
		shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		TestSupport.idle();
		assertFalse(Const.isLoading);
		assertEquals(View.INVISIBLE, view(R.id.tv_dictationDetail_tips).getVisibility());
		// After the error the stream player holds no MediaPlayer, so player() returns null.
		assertNull(player());

		// The next control click starts loading again, and after the same 1000 ms delay playback
		// runs.
		click(R.id.ibtn_dictationDetail_control);
		assertTrue(Const.isLoading);
		advance(1000);
		assertTrue(player().isPlaying());
	}

	/** 像手指一样按住旗, 分几帧横向拖 dx 像素再放开; 事件从窗口按旗在屏幕上的位置发出 */
	private void drag(int id, int dx) {
		View flag = view(id);
		int[] at = new int[2];
		flag.getLocationInWindow(at);
		// The touch point is the flag's centre in window coordinates, because the events go to the
		// decor view and not to the flag.
		float x = at[0] + flag.getWidth() / 2f;
		float y = at[1] + flag.getHeight() / 2f;
		View window = detail.getWindow().getDecorView();
		// All events share one down time. Each MOVE and UP uses the current clock, which advance
		// moves 20 ms between events.
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// There are four MOVE steps of dx/4 each. For dx = -30 the x offsets are -7.5, -15, -22.5
		// and -30, and UP lands at the full offset.
		for (int i = 1; i <= 4; i++) {
			advance(20);
			window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 4f, y, 0));
		}
		advance(20);
		window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
		TestSupport.idle();
	}

	@Test
	public void repeatsBetweenDraggedFlagsUntilCleared() {
		playStream();
		advance(41000);
		// A 旗放在进度条当前位置 (约 41 秒)，播放跳到 A；20 秒后放 B 旗
		click(R.id.ibtn_dictationDetail_repeater);
		// STATUS is a static field of DictationDetail. It reads only_flag_a after the first
		// repeater click, two_flag after the second and no_flag after the third.
		assertEquals("only_flag_a", DictationDetail.STATUS);
		// a is the player's position in ms, read after the first click has jumped playback to A.
		int a = player().getCurrentPosition();
		advance(20000);
		// b comes from the bar's whole seconds times 1000, so it can trail the player's real
		// position by up to a second.
		int b = progress() * 1000;
		click(R.id.ibtn_dictationDetail_repeater);
		assertEquals("two_flag", DictationDetail.STATUS);

		// A 往左拖 30 像素, B 往右拖 30 像素: 每像素是进度条宽度上的一段时长
		View flagA = view(R.id.ibtn_dictationDetail_flagA);
		View flagB = view(R.id.ibtn_dictationDetail_flagB);
		// Milliseconds per pixel spread the 107000 ms track over the bar's width. For example, a
		// 1070 px bar gives 100 ms per pixel, so a 30 px drag moves 3000 ms.
		float msPerPixel = 107000f / this.<SeekBar>view(R.id.sb_dictationDetail_progress).getWidth();
		int aLeft = flagA.getLeft() - 30;
		int bLeft = flagB.getLeft() + 30;
		drag(R.id.ibtn_dictationDetail_flagA, -30);
		// Dragging A while both flags exist seeks the player to A's new time. The 700 ms margin
		// covers pixel rounding and the 100 ms of clock that drag itself advances.
		a -= 30 * msPerPixel;
		assertEquals(a, player().getCurrentPosition(), 700);
		drag(R.id.ibtn_dictationDetail_flagB, 30);
		// B's new time is only computed here and is checked through the highest position reached
		// below.
		b += 30 * msPerPixel;

		// 60 秒内多次到达 B 后都回到 A, 旗一直停在放下的地方
		int max = 0;
		int min = Integer.MAX_VALUE;
		// 120 samples every 500 ms cover 60 s, which is longer than the A-B span. Without repeat,
		// the maximum would pass B; with repeat, the maximum stays near B and the minimum near A.
		for (int i = 0; i < 120; i++) {
			advance(500);
			max = Math.max(max, player().getCurrentPosition());
			min = Math.min(min, player().getCurrentPosition());
		}
		// Both flags must stay at the left edge they were dropped at while the loop runs.
		assertEquals(aLeft, flagA.getLeft());
		assertEquals(bLeft, flagB.getLeft());
		// b comes from whole seconds and positions are sampled only every 500 ms, so the maximum
		// is allowed 1000 ms either way.
		assertEquals(b, max, 1000);
		assertEquals(a, min, 700);

		// The third click clears both flags and hides them. Playback then runs freely past B, by
		// more than 2 s after 25 s.
		click(R.id.ibtn_dictationDetail_repeater);
		assertEquals("no_flag", DictationDetail.STATUS);
		assertEquals(View.INVISIBLE, flagA.getVisibility());
		advance(25000);
		assertTrue(player().getCurrentPosition() > b + 2000);
	}

	@Test
	public void playsDownloadedFile() throws Exception {
		// An empty file is placed at listen 1002's download path before launch, so the screen
		// opens with download hidden and delete shown.
		load("1002");
		File file = mediaFile();
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();
		// The shadow player reads no file bytes. It uses the media info registered for the
		// absolute path: 114000 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new MediaInfo(114000, 0));
		launch();
		assertEquals(View.GONE, view(R.id.ibtn_dictationDetail_download).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.ibtn_dictationDetail_delete).getVisibility());

		click(R.id.ibtn_dictationDetail_control);
		advance(5000);
		assertTrue(player().isPlaying());
		// The data source must be the local file's absolute path, not the audio URL.
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(player()).getDataSource());
		// 114000 ms / 1000 gives a bar max of 114, and the 5000 ms advance gives about 5 s of
		// play.
		assertEquals(114, this.<SeekBar>view(R.id.sb_dictationDetail_progress).getMax());
		assertShows(5);
	}

	@Test
	public void downloadsAndDeletesListen() throws Exception {
		load("1003");
		launch();
		click(R.id.ibtn_dictationDetail_download);
		// The test polls with TestSupport.waitFor until the latest toast reads download_success,
		// then checks the file.
		TestSupport.waitFor("download toast", () ->
				detail.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));
		File file = mediaFile();
		// The saved bytes must equal the sample file exactly, so a partly written body fails.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/sample.mp3").toPath()),
				Files.readAllBytes(file.toPath()));
		assertEquals(View.VISIBLE, view(R.id.ibtn_dictationDetail_delete).getVisibility());
		// A finished download also stores the listen in the database, where it can be read back by
		// its ID.
		assertEquals(1, new DBManager(detail).getItemsByIds(Collections.singletonList("1003")).size());

		// Delete removes the file, shows clear_success and brings the download button back.
		click(R.id.ibtn_dictationDetail_delete);
		assertFalse(file.exists());
		assertEquals(detail.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(R.id.ibtn_dictationDetail_download).getVisibility());
	}
}
