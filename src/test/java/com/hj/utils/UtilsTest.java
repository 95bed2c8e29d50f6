/*
 * Checks the com.hj.utils helpers under Robolectric: time and date formatting, language and level
 * codes mapped to string resources, each broadcast sender paired with its filter, an APK update
 * offered only for a newer server version, and a downloaded image cached with its file closed. The
 * broadcast test registers recording receivers through listen, sends everything, then compares
 * what they collected. The update test drives AboutActivity's button and dialog and inspects the
 * activity it starts.
 */
package com.hj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.hj.dictation.TestSupport;
import com.hj.dictation.media.download.MediaDownloadService;
import com.hj.dictation.view.AboutActivity;
import com.hj.dictation_cet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/** com.hj.utils 的规则: 时间日期格式、语种/难度、广播配对、图片缓存、版本比较 (23)。 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	/**
	 * Receivers from listen are registered on this application context, and the broadcasts are
	 * sent through it.
	 */
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void timesDatesLanguagesAndLevelsAreFormatted() {
		// Under one hour the result is zero-padded mm:ss. From 3600 an unpadded hour field is
		// added, e.g. 7384 = 2·3600 + 3·60 + 4 gives 2:03:04.
		assertEquals("00:00", StringUtil.secondToTime(0));
		assertEquals("01:47", StringUtil.secondToTime(107));
		assertEquals("59:59", StringUtil.secondToTime(3599));
		assertEquals("1:00:00", StringUtil.secondToTime(3600));
		assertEquals("2:03:04", StringUtil.secondToTime(7384));
		// 2012-03-01 12:00 UTC: 各时区都还是 3 月 1 日
		assertEquals("2012-03-01", StringUtil.progressDateUseMS("/Date(1330603200000)/"));
		// Text not in the /Date(milliseconds)/ form, and null, give an empty string.
		assertEquals("", StringUtil.progressDateUseMS("yesterday"));
		assertEquals("", StringUtil.progressDateUseMS(null));
		assertEquals("20120301", DateUtil.getFormatDateString(new Date(1330603200000L), "yyyyMMdd"));
		assertTrue(StringUtil.isBlank(null));
		assertTrue(StringUtil.isBlank("  "));
		assertFalse(StringUtil.isBlank(" a "));

		// The arrays are paired by index. Codes without their own string, here de and null, fall
		// back to OtherLang.
		String[] langs = { "en", "jp", "fr", "kr", "all", "de", null };
		int[] langIds = { R.string.English, R.string.Japanese, R.string.French, R.string.Korean, R.string.All,
				R.string.OtherLang, R.string.OtherLang };
		for (int i = 0; i < langs.length; i++)
			assertEquals(langs[i], langIds[i], StringUtil.langToText(langs[i]));
		// -1 and null both map to all_level. Each code is the assertion message, so a failure
		// names it.
		String[] levels = { "1", "2", "3", "4", "5", "-1", null };
		int[] levelIds = { R.string.level_1, R.string.level_2, R.string.level_3, R.string.level_4,
				R.string.level_5, R.string.all_level, R.string.all_level };
		for (int i = 0; i < levels.length; i++)
			assertEquals(levels[i], levelIds[i], StringUtil.levelToDiff(levels[i]));
	}

	@Test
	public void eachBroadcastReachesOnlyTheReceiversOfItsFilter() {
		List<String> got = new ArrayList<String>();
		listen("exit", Utils.getExitIntentFilter(ctx), got);
		listen("login", Utils.getLoginIntentFilter(), got);
		listen("refresh", Utils.getRefreshIntentFilter(), got);
		listen("toast", Utils.getToastIntentFilter(ctx), got);
		listen("longClick", Utils.getMyDownloadItemLongClickIntentFilter(ctx), got);
		listen("delete", Utils.getMyDownloadDeleteIntentFilter(ctx), got);
		listen("download", Utils.getDownloadCompleteIntentFilter(), got);
		listen("downloadAll", Utils.getDownloadCompleteIntentFilter("all"), got);
		listen("myPrograms", new IntentFilter(Const.ACTION_RELOAD), got);

		Utils.sendExitBroadcast(ctx);
		Utils.sendLoginBroadcast(ctx);
		Utils.sendRefreshBroadcast(ctx);
		Utils.sendToastBroadcast(ctx, R.string.no_network, 0);
		Utils.sendMyDownloadItemLongClickBroadcast(ctx, new int[] { 1, 2 });
		Utils.sendMyDownloadDeleteBroadcast(ctx, new int[] { 0, 3 });
		Utils.sendDownloadCompleteBroadcast(ctx, -1, "1001");
		// A bare DOWNLOAD_COMPLETE with no extras. The expected list has it only under
		// downloadAll, so it must not reach the filter built without an argument.
		ctx.sendBroadcast(new Intent(MediaDownloadService.DOWNLOAD_COMPLETE));
		Utils.sendRefreshMyProgramBroadcast(ctx);
		TestSupport.idle();

		// downloadAll appears twice: once for the broadcast with id 1001 and name -1, and once for
		// the bare intent. Any extra or missing delivery changes the list.
		List<String> expected = new ArrayList<String>(Arrays.asList("exit", "login", "refresh",
				"toast " + Const.DURATION + "=0 " + Const.MESSAGEID + "=" + R.string.no_network,
				"longClick " + Const.POSITON + "=[1, 2]", "delete " + Const.POSITON + "=[0, 3]",
				"download " + Const.ACTION_DOWNLOAD_EXTRA_ID + "=1001 " + Const.ACTION_DOWNLOAD_EXTRA_NAME + "=-1",
				"downloadAll " + Const.ACTION_DOWNLOAD_EXTRA_ID + "=1001 " + Const.ACTION_DOWNLOAD_EXTRA_NAME + "=-1",
				"downloadAll", "myPrograms"));
		// Both lists are sorted because only who received what is checked, not delivery order.
		Collections.sort(expected);
		Collections.sort(got);
		assertEquals(expected, got);
	}

	/**
	 * Records name plus every extra as key=value into got. Extras are walked in key order via
	 * TreeSet, so the string comes out the same on every run.
	 */
	private void listen(final String name, IntentFilter filter, final List<String> got) {
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				StringBuilder sb = new StringBuilder(name);
				Bundle extras = intent.getExtras();
				if (extras != null)
					for (String key : new TreeSet<String>(extras.keySet())) {
						Object value = extras.get(key);
						// Arrays.toString prints int[] as [1, 2]; the array's own toString shows
						// no contents.
						sb.append(' ').append(key).append('=')
								.append(value instanceof int[] ? Arrays.toString((int[]) value) : value);
					}
				got.add(sb.toString());
			}
		}, filter);
	}

	@Test
	public void aboutOffersTheApkOnlyWhenTheServerVersionIsNewer() throws Exception {
		// Cleared first, so the later check that it is still empty shows no update was offered.
		Const.APKURL = "";
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		PackageInfo info = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
		// 按数字比较: 10.0 比 2.0.1 新(按字符串比较则相反)
		info.versionName = "10.0";
		// 10.0 is newer than the server's version, so autoUpdate returns false and leaves APKURL
		// untouched.
		assertFalse(UpdateApk.autoUpdate(about));
		assertEquals("", Const.APKURL);

		// 2.0 即 2.0.0, 比服务器的 2.0.1 旧
		info.versionName = "2.0";
		// Cleared so that only a toast from this click can fail the assertNull below.
		ShadowToast.reset();
		about.findViewById(R.id.btn_checkupdate).performClick();
		TestSupport.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// An older installed version makes the check store the server's APK URL and show a dialog
		// instead of a toast.
		assertEquals("http://app.example/apk/dictation.apk", Const.APKURL);
		assertNull(ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the dialog must start ACTION_VIEW on the stored URL.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Const.APKURL, view.getDataString());
	}

	@Test
	public void loadedLogoIsCachedAndItsFileClosed() throws Exception {
		assertTrue(AsyncImageLoader.loadImageFromUrl("http://listen.example/files/logo.png") != null);
		// The cache name is the URL's file name with hj appended: logo.png becomes logo.pnghj.
		File cached = new File(FileUtil.getFilePath(Const.APP_ROOT_PATH, Const.IMAGES_DIRNAME, "logo.pnghj"));
		assertTrue(cached.length() > 0);
		// 没有文件描述符还开着缓存的图片
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(fd.getCanonicalPath().equals(cached.getCanonicalPath()));
		}
	}
}
