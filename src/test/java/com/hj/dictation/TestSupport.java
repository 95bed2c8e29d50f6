/*
 * Shared setup for the Robolectric tests. reset puts the device and static app state into a known
 * start, and waitFor and idle drain the main looper while background work runs. Other helpers
 * start Dictation, reach its child activities, log in and take screenshots. The app's plain HTTP
 * goes through a proxy on the local PORT, so the tests need a server listening there.
 */
package com.hj.dictation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.hj.dictation.view.Dictation;
import com.hj.dictation_cet.R;
import com.hj.utils.Const;
import com.hj.utils.FileUtil;
import com.hujiang.widget.registration.RegConst;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;

/** 测试共用: 设备与服务器替身的准备, 等待后台任务, 找到 Dictation 的子页面。 */
public final class TestSupport {
	/**
	 * Read from the listen.port system property, or 18765 if it is unset.
	 */
	public static final int PORT = Integer.getInteger("listen.port", 18765);

	private TestSupport() {
	}

	/** 挂载 SD 卡, 清空应用目录和静态状态, 等服务器替身就绪。 */
	public static void reset() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With http.proxyHost and http.proxyPort set, HttpURLConnection sends plain HTTP requests
		// for any host to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(PORT));
		RegConst.isLogin = false;
		RegConst.userName = "";
		RegConst.userId = "";
		Const.isLoading = false;
		Const.isRefresh = false;
		Const.SEARCH_LANG = -1;
		Const.SEARCH_LEVEL = "-1";
		// Empties the app folder so that files left by an earlier test cannot affect the next one.
		FileUtil.delAllFile();
		waitFor("listening server on port " + PORT, new Callable<Boolean>() {
			public Boolean call() {
				try {
					// A successful connect shows the server is listening; a failure retries until
					// waitFor times out.
					new Socket("127.0.0.1", PORT).close();
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		});
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 反复运行主线程消息并稍等, 直到条件成立; 15 秒后失败。 */
	public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		// Example: a condition that is true on its third check returns after about 60 ms of sleep;
		// one that is never true fails after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(30);
		}
		fail("timed out waiting for " + what);
	}

	public static ActivityController<Dictation> startDictation() {
		return Robolectric.buildActivity(Dictation.class).setup();
	}

	/** Dictation 的 LocalActivityManager 以 id 启动的子 Activity("hotlist", "program", "mydictation")。 */
	public static Activity child(Activity dictation, String id) {
		// Reads Dictation's private field named manager by reflection, so renaming that field
		// breaks this helper.
		LocalActivityManager manager = ReflectionHelpers.getField(dictation, "manager");
		return manager.getActivity(id);
	}

	/** 在最新的登录对话框里填写用户名和密码并确定。 */
	public static void login(String user) {
		// The latest dialog must be the login AlertDialog with the login_userid and login_password
		// fields.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.login_userid)).setText(user);
		((EditText) dialog.findViewById(R.id.login_password)).setText("secret");
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** 把窗口按 360x640 排好并画下来, 存为 target/<name>.png(需要 @GraphicsMode(NATIVE))。 */
	public static File screenshot(View root, String name) throws Exception {
		// Measuring and laying out at exactly 360x640 pixels gives the view tree a size before it
		// is drawn into a bitmap of the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 360, 640);
		Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return png;
	}
}
