/*
 * Drives the main Dictation activity under Robolectric against the HTTP server that TestSupport
 * waits for. It checks start-up online and offline, tab switching, choosing a language, refresh,
 * clearing the cache, the about screen's update check and the exit prompt. Each test resets shared
 * state through TestSupport.reset and starts Dictation. It then alternates UI actions with
 * TestSupport.idle or waitFor, so that main-thread messages and background loads finish before it
 * asserts.
 */
package com.hj.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.hj.dictation.bean.Program;
import com.hj.dictation.media.download.MediaDownloadService;
import com.hj.dictation.view.AboutActivity;
import com.hj.dictation.view.Dictation;
import com.hj.dictation_cet.R;
import com.hj.utils.Const;
import com.hj.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** 主界面的工作: 启动、切换标签、选择语种、刷新、清除缓存、关于/检查更新、退出。 */
@RunWith(RobolectricTestRunner.class)
public class DictationTest {
	private Context app;

	@Before
	public void setUp() throws Exception {
		// reset must come first: it clears static Const and login state, empties the app folder
		// and blocks until the server port accepts connections.
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns the list of the child activity started with id "program", found through Dictation's
	 * LocalActivityManager.
	 */
	private static ListView programList(Activity dictation) {
		return (ListView) TestSupport.child(dictation, "program").findViewById(android.R.id.list);
	}

	private static void awaitPrograms(final Activity dictation, final String lang) throws Exception {
		TestSupport.waitFor("programs in " + lang, new Callable<Boolean>() {
			public Boolean call() {
				ListView list = programList(dictation);
				// Fewer than two items means not loaded yet. A null lang accepts any language;
				// otherwise the first Program's Lang must match, for example "jp" after choosing
				// index 1.
				if (list.getAdapter() == null || list.getAdapter().getCount() < 2) {
					return false;
				}
				Program first = (Program) list.getAdapter().getItem(0);
				return lang == null || lang.equals(first.Lang);
			}
		});
	}

	@Test
	public void startShowsProgramsPageAndStartsDownloadService() throws Exception {
		Activity dictation = TestSupport.startDictation().get();
		for (int id : new int[] { R.id.tv_launch_tab_featured, R.id.tv_launch_tab_program, R.id.tv_launch_tab_personal }) {
			assertTrue(((TextView) dictation.findViewById(id)).getText().length() > 0);
		}
		assertTrue(dictation.findViewById(R.id.ibtn_ab_refresh).isShown() && dictation.findViewById(R.id.ibtn_ab_search).isShown());
		ViewPager pager = (ViewPager) dictation.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		// Index 1 is the middle of the three pages, so the program tab is the start page when
		// online.
		assertEquals(1, pager.getCurrentItem());
		String[] langs = dictation.getResources().getStringArray(R.array.array_lang);
		// The default language header is the fifth entry of array_lang.
		assertEquals(langs[4], ((TextView) dictation.findViewById(R.id.tv_ab_changeLang)).getText().toString());
		awaitPrograms(dictation, null);
		// Reads the first service started since setup, which must be the download service.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MediaDownloadService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void startOfflineShowsMyDictation() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is the condition Utils.isNetwork reports as false.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity dictation = TestSupport.startDictation().get();
		assertEquals(2, ((ViewPager) dictation.findViewById(R.id.vPager)).getCurrentItem());
		// 与点到我的听写时一样: 语种标题为空, 不能选语种
		TextView lang = (TextView) dictation.findViewById(R.id.tv_ab_changeLang);
		assertEquals("", lang.getText().toString());
		assertFalse(lang.hasOnClickListeners());
	}

	@Test
	public void switchingTabsBlanksAndRestoresTheLanguageHeader() {
		Activity dictation = TestSupport.startDictation().get();
		ViewPager pager = (ViewPager) dictation.findViewById(R.id.vPager);
		TextView lang = (TextView) dictation.findViewById(R.id.tv_ab_changeLang);
		// The header text before switching, compared again after returning to page 0 to show it is
		// restored.
		String shown = lang.getText().toString();
		dictation.findViewById(R.id.tv_launch_tab_personal).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("", lang.getText().toString());
		dictation.findViewById(R.id.tv_launch_tab_featured).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(shown, lang.getText().toString());
		assertTrue(lang.hasOnClickListeners());
	}

	@Test
	public void choosingALanguageSavesItAndReloadsTheLists() throws Exception {
		Activity dictation = TestSupport.startDictation().get();
		awaitPrograms(dictation, null);
		dictation.findViewById(R.id.tv_ab_changeLang).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks item 1 of the language list and confirms. The choice is then checked in prefs, in
		// the header and in the reloaded list, and Const.isRefresh must be false again.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals(1, PrefsUtil.getLangIndex(dictation));
		assertEquals(dictation.getResources().getStringArray(R.array.array_lang)[1],
				((TextView) dictation.findViewById(R.id.tv_ab_changeLang)).getText().toString());
		awaitPrograms(dictation, "jp");
		assertFalse(Const.isRefresh);
	}

	@Test
	public void refreshButtonBroadcastsAndReloads() throws Exception {
		Activity dictation = TestSupport.startDictation().get();
		awaitPrograms(dictation, null);
		// Changing the saved index to 2 before refreshing means the reload must show "fr"
		// programs, which proves that refresh reads the preference again.
		PrefsUtil.saveLangIndex(dictation, 2);
		dictation.findViewById(R.id.ibtn_ab_refresh).performClick();
		boolean sent = false;
		// Scans every broadcast sent so far for Const.ACTION_REFRESH.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent |= Const.ACTION_REFRESH.equals(i.getAction());
		}
		assertTrue(sent);
		awaitPrograms(dictation, "fr");
	}

	@Test
	public void clearCacheEmptiesTheAppFolder() throws Exception {
		final Activity dictation = TestSupport.startDictation().get();
		// Creates a file under the app root's images folder. After confirming the clear dialog,
		// the test waits for the clear_success toast and then checks that the file is gone.
		final File cached = new File(Const.APP_ROOT_PATH + "images", "cached.txt");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		shadowOf(dictation).clickMenuItem(Const.MENU_CLEAR);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the cleared toast", new Callable<Boolean>() {
			public Boolean call() {
				return dictation.getString(R.string.clear_success).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(cached.exists());
	}

	@Test
	public void aboutShowsVersionAndNeedsNoUpdate() throws Exception {
		Activity dictation = TestSupport.startDictation().get();
		shadowOf(dictation).clickMenuItem(Const.MENU_ABOUT);
		Intent next = shadowOf(dictation).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
		final Activity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		// The version text must end with 2.0.1, and the server's reply to the update check must
		// not be newer, so the no-update toast appears.
		assertTrue(((TextView) about.findViewById(R.id.tv_about_version)).getText().toString().endsWith("2.0.1"));
		about.findViewById(R.id.btn_checkupdate).performClick();
		TestSupport.waitFor("no-update toast", new Callable<Boolean>() {
			public Boolean call() {
				return about.getString(R.string.check_update_needless).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void backKeyAsksThenFinishes() {
		Dictation dictation = (Dictation) TestSupport.startDictation().get();
		// onKeyDown must consume the back key and show a confirm dialog with the exit message
		// instead of finishing at once; confirming then finishes the activity.
		assertTrue(dictation.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		TestSupport.idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(dictation.getString(R.string.exit), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertTrue(dictation.isFinishing());
	}
}
