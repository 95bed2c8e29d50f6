/*
 * Starts the app under Robolectric with native graphics on a 360x640 dp screen and waits until the
 * program child's list holds more than one item. It then saves a screenshot of the window through
 * TestSupport.screenshot and prints the visible on-screen texts.
 */
package com.hj.dictation;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * 应用的启动: Robolectric 是这里的宿主。挂载 SD 卡, 启动 Dictation(听力服务器替身已由 Maven 启动),
 * 等节目列表加载完, 打印屏幕上的文字, 截图存到 target/dictation.png。
 * 运行: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		TestSupport.reset();
		final Activity dictation = TestSupport.startDictation().get();
		final Activity program = TestSupport.child(dictation, "program");
		TestSupport.waitFor("the program list", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) program.findViewById(android.R.id.list);
				// More than one item counts as loaded, the same rule as awaitPrograms in
				// DictationTest.
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		});
		View root = dictation.getWindow().getDecorView();
		File png = TestSupport.screenshot(root, "dictation");
		printTexts(root);
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View v) {
		// An invisible or gone view hides its whole subtree, so recursion stops there.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// 只打印屏幕上看得见的文字(翻页器中其他页在屏幕外)
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
