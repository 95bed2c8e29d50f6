/*
 * Checks for a newer app version. autoUpdate posts an empty form to Const.UPGRADEURL, reads
 * VersionName and Url from the JSON reply and compares that version with the installed one. When
 * the server's version is higher, it stores the URL in Const.APKURL and posts a confirm dialog to
 * the main looper; confirming opens the URL with ACTION_VIEW.
 */
package com.hj.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.hj.dictation.data.OnDialogButtonClick;
import com.hj.dictation_cet.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 检查更新: 服务器版本较新时提示下载新的 apk
 */
public class UpdateApk {
	private static final String TAG = "UpdateApk";

	/**
	 * 在非主线程调用。有新版本时设置 Const.APKURL，在主线程弹出提示并返回 true，否则(或出错)返回 false
	 */
	public static boolean autoUpdate(final Context ctx) {
		try {
			JSONObject json = new JSONObject(HttpUtil.getStringUsePost(Const.UPGRADEURL,
					new HashMap<String, String>()));
			final String newVersion = json.getString("VersionName");
			String apkUrl = json.getString("Url");
			if (compareVersion(newVersion, Utils.getVersionName(ctx)) <= 0)
				return false;

			// Kept in shared state because the dialog's positive button reads Const.APKURL at
			// click time, not this local variable.
			Const.APKURL = apkUrl;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showUpdateDialog(ctx, newVersion);
				}
			});
			return true;
		} catch (Exception e) {
			LogUtil.e(TAG, "检查更新失败:" + e.toString());
			return false;
		}
	}

	private static void showUpdateDialog(final Context ctx, String newVersion) {
		Utils.AlertDialog(ctx.getString(R.string.check_update), "发现新版本 " + newVersion + "，是否下载？", ctx,
				new OnDialogButtonClick() {
					@Override
					public void onPositiveButtonClick() {
						ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Const.APKURL)));
					}

					@Override
					public void onNegativeButtonClick() {
					}
				});
	}

	/**
	 * 按 "." 分段逐段比较数字，缺少的段当作 0。a 较新返回正数，相同返回 0
	 */
	private static int compareVersion(String a, String b) {
		String[] partsA = a.split("\\.");
		String[] partsB = b.split("\\.");
		for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
			// Example: "2.0.10" against "2.0.9" compares 10 with 9 and returns 1, while "2.0"
			// against "2.0.0" returns 0. A non-numeric or empty segment throws
			// NumberFormatException, which autoUpdate catches, and it then returns false.
			int numA = i < partsA.length ? Integer.parseInt(partsA[i].trim()) : 0;
			int numB = i < partsB.length ? Integer.parseInt(partsB[i].trim()) : 0;
			if (numA != numB)
				return numA - numB;
		}
		return 0;
	}
}
