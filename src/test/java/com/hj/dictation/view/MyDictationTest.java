/*
 * Tests the personal page, the "mydictation" child inside the Dictation host. It covers the
 * history list, the program list and the local media tab. Each test starts Dictation, clicks the
 * personal tab and takes that child. Login is reached from the page's empty view and finished with
 * TestSupport.login. The local media test also destroys the host and checks that the child pages
 * go down and no receivers stay registered.
 */
package com.hj.dictation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hj.dictation.TestSupport;
import com.hj.dictation.bean.History;
import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.bean.Program;
import com.hj.dictation.db.DBManager;
import com.hj.dictation.json.JsonProvider;
import com.hj.dictation_cet.R;
import com.hj.utils.Const;
import com.hj.utils.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

/** 我的听写页 (14): 听写记录 (15)、我的节目、本地音频 (16), 都从 Dictation 的第三页进入。 */
@RunWith(RobolectricTestRunner.class)
public class MyDictationTest {
	/**
	 * The host's controller, kept so a test can destroy Dictation and check what it leaves behind.
	 */
	private ActivityController<Dictation> controller;
	private Activity dictation;
	private ListActivity mine;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		controller = TestSupport.startDictation();
		dictation = controller.get();
		// The personal tab must be clicked before TestSupport.child looks up the child by its id
		// string.
		dictation.findViewById(R.id.tv_launch_tab_personal).performClick();
		mine = (ListActivity) TestSupport.child(dictation, "mydictation");
	}

	private int count() {
		// Returns -1 while no adapter exists, so waitFor can poll before the first load.
		return mine.getListAdapter() == null ? -1 : mine.getListAdapter().getCount();
	}

	private void click(int id) {
		mine.findViewById(id).performClick();
		TestSupport.idle();
	}

	private String emptyText() {
		// Returns the empty-view text, or null while the empty view is not visible, so a wrong
		// state fails as a plain mismatch.
		return mine.findViewById(R.id.ll_empty).getVisibility() != View.VISIBLE ? null
				: ((TextView) mine.findViewById(R.id.tv_empty)).getText().toString();
	}

	/** 未登录时的登录按钮 → Dictation 弹出登录框 → 登录 */
	private void loginFromEmptyView(String user) {
		assertEquals(mine.getString(R.string.need_login), emptyText());
		// While logged out, the retry button carries the login label and serves as the way in.
		assertEquals(mine.getString(R.string.login), ((Button) mine.findViewById(R.id.btn_list_retry)).getText().toString());
		click(R.id.btn_list_retry);
		TestSupport.login(user);
	}

	private Object tap(int position) {
		ListView list = mine.getListView();
		// The row is built from the adapter, and its item is read from the R.id.tagkey_itemDetail
		// tag. The tag holds a History or a Program, depending on the tab.
		View row = mine.getListAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		TestSupport.idle();
		return row.getTag(R.id.tagkey_itemDetail);
	}

	@Test
	public void historyPagesAfterLoginAndOpensItsListen() throws Exception {
		loginFromEmptyView("alice");
		// The first history page has ten rows. The second adds one row, giving 11, and because it
		// is short of a full page the footer is removed.
		TestSupport.waitFor("alice's history", () -> count() == 10);
		((Button) ReflectionHelpers.getField(mine, "btn_getMore")).performClick();
		TestSupport.waitFor("last page", () -> count() == 11 && mine.getListView().getFooterViewsCount() == 0);

		History row = (History) tap(0);
		assertEquals("1011", row.getArticleID());
		// The detail is started from the host Dictation activity, not from the child, and after
		// the click, so the test polls for it.
		TestSupport.waitFor("listen detail", () -> shadowOf(dictation).peekNextStartedActivity() != null);
		Intent next = shadowOf(dictation).getNextStartedActivity();
		assertEquals(DictationDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("1011", ((ItemDetail) next.getSerializableExtra(Const.BUNDLE_ITEM_DETAIL)).getId());
	}

	@Test
	public void myProgramsOpenFromMyProgramAndReloadAfterUnsubscribe() throws Exception {
		// The program tab is chosen before login, and login then fills it with the user's single
		// program, 301.
		click(R.id.rbtn_mydictation_favorite);
		loginFromEmptyView("bob");
		TestSupport.waitFor("bob's programs", () -> count() == 1);
		assertEquals("301", ((Program) tap(0)).getId());
		Intent next = shadowOf(mine).getNextStartedActivity();
		assertTrue(next.getBooleanExtra(Const.BUNDLE_IS_FROM_MYPROGRAM, false));
		// ProgramDetail is built by hand from the intent the child started, with
		// BUNDLE_IS_FROM_MYPROGRAM set to true.
		final ProgramDetail detail = Robolectric.buildActivity(ProgramDetail.class, next).setup().get();
		final Button sub = detail.findViewById(R.id.btn_proDetail_subscriptions);
		final String unsubText = detail.getString(R.string.unsubscriptions);
		TestSupport.waitFor("status", () -> unsubText.equals(sub.getText().toString()));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ibtn_ab_info).getVisibility());

		// 取消订阅后"我的节目"刷新为空 (服务器回复空列表)
		sub.performClick();
		TestSupport.waitFor("empty reply", () -> mine.getString(R.string.user_no_program).equals(emptyText()));
	}

	@Test
	public void localMediaListsDownloadAndDeletesOnLongPress() throws Exception {
		// Listen 1005 is stored in the database and its audio is fetched into mediaRes before the
		// tab opens, as a finished download would leave them.
		ItemDetail item = JsonProvider.getItemData(Const.GET_LISTEN_DETAIL, Collections.singletonMap("ID", "1005")).get(0);
		new DBManager(mine).insertItem(item);
		HttpUtil.downloadFile(item.getAudioUrl(), "mediaRes", "1005.hjmp3");
		File media = new File(Const.APP_ROOT_PATH + "mediaRes", "1005.hjmp3");
		assertTrue(media.exists());

		click(R.id.rbtn_mydictation_localMedia);
		// The personal page keeps its child pages in a private LocalActivityManager, where the
		// local media page is registered as "mydownload".
		LocalActivityManager manager = ReflectionHelpers.getField(mine, "manager");
		Activity local = manager.getActivity("mydownload");
		final ExpandableListView elv = local.findViewById(R.id.elv_mydownload_list);
		TestSupport.waitFor("local media", () -> elv.getExpandableListAdapter() != null
				&& elv.getExpandableListAdapter().getChildrenCount(0) == 1);
		assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(mine, "v_localMedia")).getVisibility());
		assertEquals(View.GONE, mine.getListView().getVisibility());
		ExpandableListAdapter adapter = elv.getExpandableListAdapter();
		assertEquals("1005", ((ItemDetail) adapter.getChild(0, 0)).getId());

		View row = adapter.getChildView(0, 0, true, null, elv);
		// Flat position 1 is used because an expanded ExpandableListView puts group 0's header at
		// 0 and its first child at 1. The listener is called directly, and it must return true to
		// claim the long press.
		assertTrue(elv.getOnItemLongClickListener().onItemLongClick(elv, row, 1, 0));
		TestSupport.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's first item must be the first entry of array_progress_item. Choosing it
		// deletes the file and removes the row from the adapter.
		assertEquals(dictation.getResources().getStringArray(R.array.array_progress_item)[0],
				dialog.getListView().getAdapter().getItem(0).toString());
		shadowOf(dialog).clickOnItem(0);
		TestSupport.idle();
		assertFalse(media.exists());
		assertEquals(0, adapter.getChildrenCount(0));

		// 关掉主界面: 子页面一同销毁, 不留下注册的接收者
		controller.destroy();
		assertTrue(local.isDestroyed());
		// No receivers may stay registered on the application after the host is destroyed.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}
}
