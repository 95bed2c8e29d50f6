/*
 * Covers the program list, the "program" child of Dictation, and ProgramDetail opened from one of
 * its rows, with subscription and batch download through MediaDownloadService. setUp waits for the
 * first ten programs. open builds ProgramDetail from the intent the list started and waits for its
 * first listens. Download tests create the service first, then tick rows or broadcast
 * DOWNLOAD_MEDIA themselves, and wait for a DOWNLOAD_COMPLETE broadcast or the finished
 * notification.
 */
package com.hj.dictation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hj.dictation.TestSupport;
import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.bean.Program;
import com.hj.dictation.db.DBManager;
import com.hj.dictation.media.download.DownloadInfoList;
import com.hj.dictation.media.download.MediaDownloadService;
import com.hj.dictation_cet.R;
import com.hj.utils.Const;
import com.hj.utils.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 节目列表 (6)、节目详情 (7)、订阅 (8)、批量下载 (9)，都从 Dictation 的节目页进入。 */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {
	/**
	 * The program child of a new Dictation, which setUp fills with ten rows.
	 */
	private ListActivity programs;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		programs = (ListActivity) TestSupport.child(TestSupport.startDictation().get(), "program");
		awaitCount(programs, 10);
	}

	private static void awaitCount(final ListActivity screen, final int count) throws Exception {
		// Polls until an adapter exists and holds exactly count rows, using "count rows" as the
		// waitFor message.
		TestSupport.waitFor(count + " rows", () -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == count);
	}

	private static void tap(ListActivity screen, int position) {
		ListView list = screen.getListView();
		View row = screen.getListAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		// TestSupport.idle runs after the item click so callers can read the intent it started.
		TestSupport.idle();
	}

	private static void click(ListActivity screen, int id) {
		screen.findViewById(id).performClick();
		TestSupport.idle();
	}

	/** 点节目页第 position 行，打开它的详情，等第一页听写到达 */
	private ProgramDetail open(int position) throws Exception {
		tap(programs, position);
		Intent intent = shadowOf(programs).getNextStartedActivity();
		// Robolectric does not run the started intent, so the detail activity is built from it by
		// hand.
		final ProgramDetail detail = Robolectric.buildActivity(ProgramDetail.class, intent).setup().get();
		TestSupport.waitFor("listens", () -> detail.getListAdapter() != null && detail.getListAdapter().getCount() > 0);
		return detail;
	}

	/** 断网时点"更多": 等按钮回来, 再联网 */
	private static void moreOffline(ListActivity screen) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is saved so it can be restored after the offline click.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		final Button more = ReflectionHelpers.getField(screen, "btn_getMore");
		more.performClick();
		TestSupport.waitFor("more button back", () -> more.getVisibility() == View.VISIBLE);
		shadowOf(cm).setActiveNetworkInfo(online);
	}

	private static String id(ListActivity screen, int position) {
		return ((ItemDetail) screen.getListAdapter().getItem(position)).getId();
	}

	@Test
	public void programListPagesAndFiltersByLevel() throws Exception {
		ListAdapter adapter = programs.getListAdapter();
		assertEquals("101", ((Program) adapter.getItem(0)).getId());
		// 断网时的"更多"不占页码: 联网后仍取第二页
		moreOffline(programs);
		// The offline attempt added no rows.
		assertEquals(10, programs.getListAdapter().getCount());
		Button more = ReflectionHelpers.getField(programs, "btn_getMore");
		more.performClick();
		awaitCount(programs, 20);
		// With the network back, the next more loads page 2: 20 rows, the eleventh being program
		// 301.
		assertEquals("301", ((Program) programs.getListAdapter().getItem(10)).getId());

		// The level 2 filter replaces the list with four programs, all of level 2, and the footer
		// goes because fewer than ten came back.
		click(programs, R.id.rbtn_contentlist_level2);
		TestSupport.waitFor("level 2", () -> programs.getListAdapter().getCount() == 4
				&& "2".equals(((Program) programs.getListAdapter().getItem(3)).getLevel()));
		assertEquals(0, programs.getListView().getFooterViewsCount());
	}

	@Test
	public void detailListsListensNewestOrOldestFirst() throws Exception {
		ProgramDetail detail = open(0);
		// open(0) opens program 101, which starts on its detail area. The list tab switches to the
		// list area.
		assertEquals("English Daily News", ((TextView) detail.findViewById(R.id.tv_proDetail_proName)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_proDetail_detailArea).getVisibility());
		click(detail, R.id.tv_proDetail_list);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_proDetail_listArea).getVisibility());
		assertEquals(10, detail.getListAdapter().getCount());
		// Newest first, 1011 leads, and the separate latest list shows three listens.
		assertEquals("1011", id(detail, 0));
		ListView latest = detail.findViewById(R.id.lv_proDetail_latest);
		assertEquals(3, latest.getAdapter().getCount());

		// 断网时的"更多": 不显示空视图, 也不占页码
		moreOffline(detail);
		assertEquals(View.GONE, detail.findViewById(R.id.ll_proDetail_empty).getVisibility());
		Button more = ReflectionHelpers.getField(detail, "btn_getMore");
		more.performClick();
		// The second page adds one listen, 1001, at index 10, and the footer is removed because
		// the page is short.
		awaitCount(detail, 11);
		assertEquals("1001", id(detail, 10));
		assertEquals(0, detail.getListView().getFooterViewsCount());

		click(detail, R.id.rbtn_proDetail_asc);
		// The ascending order reloads from page 1: ten rows with 1001 first.
		TestSupport.waitFor("oldest first", () -> detail.getListAdapter().getCount() == 10 && "1001".equals(id(detail, 0)));
		// 多选时点到底部的"更多"行 (没有勾选框) 不出错
		click(detail, R.id.ibtn_ab_download);
		ListView list = detail.getListView();
		// After ascending reload there are ten listens plus the footer, so position 10 is the
		// "more" row. It is clicked in select mode, and the toolbar must stay visible.
		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_programDetail_downloadToolBar).getVisibility());

		// 103 没有听写: 显示空视图, 最新三条的进度条也隐藏
		tap(programs, 2);
		ProgramDetail empty = Robolectric.buildActivity(ProgramDetail.class, shadowOf(programs).getNextStartedActivity()).setup().get();
		TestSupport.waitFor("empty view", () -> empty.findViewById(R.id.ll_proDetail_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.pb_proDetail_loadingLatestList).getVisibility());
	}

	/**
	 * Asks GET_IS_SUB directly by POST and treats any reply containing "true" as subscribed. This
	 * confirms the server's state, not the button's.
	 */
	private static boolean isSubscribed(String user, String menuId) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", user);
		params.put("menuID", menuId);
		return HttpUtil.getStringUsePost(Const.GET_IS_SUB, params).contains("true");
	}

	@Test
	public void subscribeAsksForLoginThenTogglesOnServer() throws Exception {
		ProgramDetail detail = open(0);
		final Button sub = detail.findViewById(R.id.btn_proDetail_subscriptions);
		final String subText = detail.getString(R.string.subscriptions);
		final String unsubText = detail.getString(R.string.unsubscriptions);
		assertEquals(subText, sub.getText().toString());

		// A logged-out click shows a dialog asking to log in. Its positive button leads to the
		// login that TestSupport.login completes.
		click(detail, R.id.btn_proDetail_subscriptions);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("订阅节目需要登录", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		TestSupport.login("alice");
		// alice 已订阅 101：登录后取回的状态把按钮变成"取消订阅"
		TestSupport.waitFor("status", () -> unsubText.equals(sub.getText().toString()) && sub.getVisibility() == View.VISIBLE);

		// Each toggle is checked three ways: the button text once the button is visible again, the
		// latest toast, and the server state.
		click(detail, R.id.btn_proDetail_subscriptions);
		TestSupport.waitFor("unsubscribed", () -> subText.equals(sub.getText().toString()) && sub.getVisibility() == View.VISIBLE);
		assertEquals(detail.getString(R.string.unsubscriptions_success), ShadowToast.getTextOfLatestToast());
		assertFalse(isSubscribed("alice", "101"));

		click(detail, R.id.btn_proDetail_subscriptions);
		TestSupport.waitFor("subscribed", () -> unsubText.equals(sub.getText().toString()) && sub.getVisibility() == View.VISIBLE);
		assertEquals(detail.getString(R.string.subscriptions_success), ShadowToast.getTextOfLatestToast());
		assertTrue(isSubscribed("alice", "101"));
	}

	@Test
	public void batchDownloadStoresAndSavesTickedListens() throws Exception {
		// The service is created before any request, so it exists to receive the download
		// broadcast.
		Robolectric.buildService(MediaDownloadService.class).create();
		// open(1) opens the second program. The list tab and then the download button switch its
		// rows to multi-select.
		ProgramDetail detail = open(1);
		click(detail, R.id.tv_proDetail_list);
		click(detail, R.id.ibtn_ab_download);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_programDetail_downloadToolBar).getVisibility());
		tap(detail, 0);
		// One tap ticks row 0, and the count text reads one selected.
		assertEquals("已选择1项", ((TextView) detail.findViewById(R.id.tv_programDetail_selectCount)).getText().toString());
		String ticked = id(detail, 0);
		String other = id(detail, 1);

		// Earlier broadcasts are cleared, so awaitDownloadComplete matches only this batch.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		click(detail, R.id.ibtn_programDetail_downloaTooldBar_download);
		awaitDownloadComplete();
		File media = new File(Const.APP_ROOT_PATH + "mediaRes", ticked + ".hjmp3");
		// The ticked listen's file has the sample's full length. The unticked one has no file and
		// is not stored, so the database returns only the ticked ID.
		assertEquals(new File("stubs/server/files/sample.mp3").length(), media.length());
		assertFalse(new File(Const.APP_ROOT_PATH + "mediaRes", other + ".hjmp3").exists());
		List<ItemDetail> stored = new DBManager(detail).getItemsByIds(Arrays.asList(ticked, other));
		assertEquals(1, stored.size());
		assertEquals(ticked, stored.get(0).getId());
		// 整批下载完成: "下载完成"通知留着, 点击后自动删除
		NotificationManager nm = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0's flags must equal FLAG_AUTO_CANCEL exactly.
		assertEquals(Notification.FLAG_AUTO_CANCEL, shadowOf(nm).getNotification(0).flags);
	}

	private static void awaitDownloadComplete() throws Exception {
		// Matches any DOWNLOAD_COMPLETE intent among the broadcasts sent since the last clear.
		TestSupport.waitFor("download complete", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> MediaDownloadService.DOWNLOAD_COMPLETE.equals(i.getAction())));
	}

	/** 像详情页那样把下载列表广播给下载服务 */
	private static void requestDownload(Map<String, String> list) {
		Intent start = new Intent(MediaDownloadService.DOWNLOAD_MEDIA);
		// The map goes into a DownloadInfoList under DOWNLOAD_LIST. Keys are listen IDs and values
		// are audio URLs.
		start.putExtra(MediaDownloadService.DOWNLOAD_LIST, new DownloadInfoList(list));
		RuntimeEnvironment.getApplication().sendBroadcast(start);
	}

	@Test
	public void failedDownloadDoesNotBlockTheQueue() throws Exception {
		Robolectric.buildService(MediaDownloadService.class).create();
		Map<String, String> list = new HashMap<String, String>();
		// 9001 排在 1001 前面, 服务器上没有它的文件
		list.put("9001", "http://listen.example/files/missing.mp3");
		list.put("1001", "http://listen.example/files/sample.mp3");
		requestDownload(list);
		// 等 1001 的完成广播, 文件写完才算
		awaitDownloadComplete();
		// 1001's file must reach the sample's full length even though 9001 fails.
		assertEquals(new File("stubs/server/files/sample.mp3").length(), new File(Const.APP_ROOT_PATH + "mediaRes", "1001.hjmp3").length());
	}

	@Test
	public void listenRequestedAgainWhileQueuedStillEndsInDownloadFinished() throws Exception {
		Robolectric.buildService(MediaDownloadService.class).create();
		Map<String, String> list = new HashMap<String, String>();
		list.put("1001", "http://listen.example/files/sample.mp3");
		list.put("1002", "http://listen.example/files/sample.mp3");
		requestDownload(list);
		// A second request repeats 1002 while the first batch is still queued.
		requestDownload(Collections.singletonMap("1002", list.get("1002")));
		// 重复的一项只算一次: 两项下完就是"下载完成"
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The finished state is recognized by notification 0's flags being exactly
		// FLAG_AUTO_CANCEL, as in the batch download test.
		TestSupport.waitFor("download finished", () -> shadowOf(nm).getNotification(0) != null
				&& shadowOf(nm).getNotification(0).flags == Notification.FLAG_AUTO_CANCEL);
	}
}
