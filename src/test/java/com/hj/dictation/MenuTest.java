/*
 * Exercises Dictation's menu items for login and logout, sharing, more apps and feedback, each
 * starting from TestSupport.reset and a new Dictation. Every menu click idles the main looper so
 * that the resulting dialog exists before the next step. Assertions read static fields on
 * RegConst, SnsHelper and UMFeedbackService that record what happened.
 */
package com.hj.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.hj.app.share2sns.share.Share2Sina;
import com.hj.app.share2sns.utils.SnsHelper;
import com.hj.dictation.view.Dictation;
import com.hj.dictation_cet.R;
import com.hj.utils.Const;
import com.hujiang.widget.registration.RegConst;
import com.umeng.fb.UMFeedbackService;
import com.umeng.xp.view.ExchangeViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Dictation 菜单里经过替身的工作: 登录/注销 (18)、分享 (19)、更多应用 (21)、反馈 (22)。 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private Dictation dictation;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		dictation = TestSupport.startDictation().get();
	}

	private void menu(int itemId) {
		shadowOf(dictation).clickMenuItem(itemId);
		TestSupport.idle();
	}

	/**
	 * Reruns onPrepareOptionsMenu on the same menu before reading the login item's title, so each
	 * read reflects the current login state.
	 */
	private String loginTitle(Menu menu) {
		dictation.onPrepareOptionsMenu(menu);
		return menu.findItem(Const.MENU_LOGIN).getTitle().toString();
	}

	@Test
	public void loginAndLogoutFlipMenuTitle() {
		Menu menu = new RoboMenu(dictation);
		dictation.onCreateOptionsMenu(menu);
		assertEquals(dictation.getString(R.string.menu_login), loginTitle(menu));

		menu(Const.MENU_LOGIN);
		TestSupport.login("bob");
		assertTrue(RegConst.isLogin);
		assertEquals("bob", RegConst.userId);
		assertEquals(dictation.getString(R.string.menu_logout), loginTitle(menu));
		// At least one broadcast with Const.ACTION_LOGIN must have been sent by logging in.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> Const.ACTION_LOGIN.equals(i.getAction())));

		// A second click on the same item while logged in logs out, shows logout_success and
		// restores the login title.
		menu(Const.MENU_LOGIN);
		assertFalse(RegConst.isLogin);
		assertEquals(dictation.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
		assertEquals(dictation.getString(R.string.menu_login), loginTitle(menu));
	}

	@Test
	public void shareAsksToAuthoriseThenSendsEditedText() {
		menu(Const.MENU_SHARE);
		// First round: choose item 0 and confirm. That must start the Share2Sina activity, which
		// finishes during its own setup when built alone.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		Intent authorise = shadowOf(dictation).getNextStartedActivity();
		assertEquals(Share2Sina.class.getName(), authorise.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(Share2Sina.class, authorise).setup().get().isFinishing());

		// Second round: the same choice now opens an edit dialog prefilled with share_content, and
		// the edited text and the network name are then read from SnsHelper.
		menu(Const.MENU_SHARE);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.idle();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		EditText content = edit.findViewById(R.id.et_share_content);
		assertEquals(dictation.getString(R.string.share_content), content.getText().toString());
		content.setText("edited share text");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals("sina", SnsHelper.lastNetwork);
		assertEquals("edited share text", SnsHelper.lastText);
	}

	@Test
	public void moreAppsShowsExchangeList() {
		menu(Const.MENU_MORE);
		ArrayList<View> found = new ArrayList<View>();
		// Searches the latest dialog's view tree for ExchangeViewManager's placeholder text;
		// exactly one match means a single exchange view was added.
		ShadowDialog.getLatestDialog().getWindow().getDecorView()
				.findViewsWithText(found, ExchangeViewManager.PLACEHOLDER_TEXT, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
	}

	private void submitFeedback(String text) {
		menu(Const.MENU_FEEDBACK);
		// The latest dialog must be an AlertDialog whose EditText has id android.R.id.edit.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	@Test
	public void feedbackCarriesLoggedInName() {
		submitFeedback("slow start");
		// Before login, the user-name entry of the contact map is the fixed "not logged in" text;
		// after logging in as alice it carries that user id.
		assertEquals("未登录", UMFeedbackService.lastSentContactMap.get("用户名"));

		menu(Const.MENU_LOGIN);
		TestSupport.login("alice");
		submitFeedback("more French please");
		assertEquals("more French please", UMFeedbackService.lastSentText);
		assertEquals("alice", UMFeedbackService.lastSentContactMap.get("用户名"));
	}
}
