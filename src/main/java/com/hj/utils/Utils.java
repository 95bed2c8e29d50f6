/*
 * Collects Android helpers used across the app: connectivity and storage checks, the installed
 * version name, toasts and dialogs, the about screen and a full-screen dialog of recommended apps.
 * It also holds pairs of methods: one sends an app broadcast, the other builds the IntentFilter a
 * receiver registers to hear it. Each action string comes from Const, so a sender and its filter
 * must name the same constant. Extras are stored under Const keys, which receivers must read back
 * under the same names.
 */
package com.hj.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.hj.dictation.data.OnDialogButtonClick;
import com.hj.dictation.media.download.MediaDownloadService;
import com.hj.dictation.view.AboutActivity;
import com.hj.dictation_cet.R;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.view.ExchangeViewManager;

/**
 * 通用工具: 网络、SD卡、版本、提示、对话框和广播
 */
public class Utils {
	private static final String TAG = "Utils";

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isNetwork(Context ctx) {
		// getActiveNetworkInfo returns null when no network is active, so that case and a
		// disconnected network both give false.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean isSDCardEnabled() {
		// Only the fully mounted state counts; read-only and all other states give false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 当前程序的版本名
	 */
	public static String getVersionName(Context ctx) {
		try {
			// Falls back to "" if the package is not found. UpdateApk's comparison then throws on
			// that empty segment, so the check reports no update.
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, e.toString());
			return "";
		}
	}

	public static void showToast(Context ctx, int resId, int duration) {
		Toast.makeText(ctx, resId, duration).show();
	}

	public static void showToastShort(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToastShort(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 创建(不显示)加载中对话框
	 */
	public static ProgressDialog createLoadingDialog(Context ctx, int msgResId) {
		// The caller must call show() and dismiss() itself; the message comes from a string
		// resource.
		ProgressDialog pd = new ProgressDialog(ctx);
		pd.setMessage(ctx.getText(msgResId));
		return pd;
	}

	/**
	 * 显示确定/取消对话框，按钮回调 listener
	 */
	public static void AlertDialog(String title, String msg, Context ctx, final OnDialogButtonClick listener) {
		// The buttons use the app's confirm and cancel labels. listener must not be null, because
		// either click calls it directly.
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositiveButtonClick();
					}
				}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onNegativeButtonClick();
					}
				}).show();
	}

	public static void enterAboutActivity(Context ctx) {
		ctx.startActivity(new Intent(ctx, AboutActivity.class));
	}

	/**
	 * 在全屏对话框中显示推荐应用列表
	 */
	public static void enterMoreActivity(Context ctx) {
		// A fullscreen Dialog with no title bar holds a FrameLayout that fills it and acts as the
		// container ExchangeViewManager adds its view to.
		Dialog dialog = new Dialog(ctx, android.R.style.Theme_NoTitleBar_Fullscreen);
		FrameLayout container = new FrameLayout(ctx);
		dialog.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ExchangeDataService service = new ExchangeDataService();
		service.autofill = 0;
		new ExchangeViewManager(ctx, service).addView(container, 6, new String[0]);
		dialog.show();
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		return ImgUtil.drawableToBitmap(drawable);
	}

	/* 广播及其过滤器 */

	public static void sendExitBroadcast(Context ctx) {
		// Sent with no extras; the filter from getExitIntentFilter matches it.
		ctx.sendBroadcast(new Intent(Const.ACTION_EXIT));
	}

	public static IntentFilter getExitIntentFilter(Context ctx) {
		return new IntentFilter(Const.ACTION_EXIT);
	}

	public static void sendLoginBroadcast(Context ctx) {
		ctx.sendBroadcast(new Intent(Const.ACTION_LOGIN));
	}

	public static IntentFilter getLoginIntentFilter() {
		return new IntentFilter(Const.ACTION_LOGIN);
	}

	public static void sendRefreshBroadcast(Context ctx) {
		ctx.sendBroadcast(new Intent(Const.ACTION_REFRESH));
	}

	public static IntentFilter getRefreshIntentFilter() {
		return new IntentFilter(Const.ACTION_REFRESH);
	}

	/**
	 * 请 Dictation 显示提示
	 */
	public static void sendToastBroadcast(Context ctx, int messageId, int duration) {
		// The receiver reads the message resource id and the toast duration under Const.MESSAGEID
		// and Const.DURATION.
		Intent intent = new Intent(Const.ACTION_TOAST);
		intent.putExtra(Const.MESSAGEID, messageId);
		intent.putExtra(Const.DURATION, duration);
		ctx.sendBroadcast(intent);
	}

	public static IntentFilter getToastIntentFilter(Context ctx) {
		return new IntentFilter(Const.ACTION_TOAST);
	}

	/**
	 * 本地音频长按，position 为 {组位置, 子位置}
	 */
	public static void sendMyDownloadItemLongClickBroadcast(Context ctx, int[] position) {
		Intent intent = new Intent(Const.ACTION_ONMYDOWNLOADITEMLONGCLICK);
		// The array is stored as an int[] extra under Const.POSITON, group position first and
		// child position second.
		intent.putExtra(Const.POSITON, position);
		ctx.sendBroadcast(intent);
	}

	public static IntentFilter getMyDownloadItemLongClickIntentFilter(Context ctx) {
		return new IntentFilter(Const.ACTION_ONMYDOWNLOADITEMLONGCLICK);
	}

	public static void sendMyDownloadDeleteBroadcast(Context ctx, int[] position) {
		Intent intent = new Intent(Const.ACTION_MYDOWNLOADDELETE);
		intent.putExtra(Const.POSITON, position);
		ctx.sendBroadcast(intent);
	}

	public static IntentFilter getMyDownloadDeleteIntentFilter(Context ctx) {
		return new IntentFilter(Const.ACTION_MYDOWNLOADDELETE);
	}

	/**
	 * 下载结束(或删除)广播，result: 0 成功，-1 失败，-2 删除
	 */
	public static void sendDownloadCompleteBroadcast(Context ctx, int result, String id) {
		// The result code goes under ACTION_DOWNLOAD_EXTRA_NAME and the item id under
		// ACTION_DOWNLOAD_EXTRA_ID. The 0 and -1 codes match what HttpUtil.downloadFile returns.
		Intent intent = new Intent(Const.ACTION_DOWNACTION);
		intent.putExtra(Const.ACTION_DOWNLOAD_EXTRA_NAME, result);
		intent.putExtra(Const.ACTION_DOWNLOAD_EXTRA_ID, id);
		ctx.sendBroadcast(intent);
	}

	public static IntentFilter getDownloadCompleteIntentFilter() {
		return new IntentFilter(Const.ACTION_DOWNACTION);
	}

	/**
	 * "all" 时也接收 MediaDownloadService 批量下载完成的广播
	 */
	public static IntentFilter getDownloadCompleteIntentFilter(String type) {
		// Starts from the single-action filter and adds MediaDownloadService.DOWNLOAD_COMPLETE
		// only for Const.ALL, so any other type hears only per-item results.
		IntentFilter filter = getDownloadCompleteIntentFilter();
		if (Const.ALL.equals(type))
			filter.addAction(MediaDownloadService.DOWNLOAD_COMPLETE);
		return filter;
	}

	/**
	 * 订阅变化后刷新"我的节目"
	 */
	public static void sendRefreshMyProgramBroadcast(Context ctx) {
		// Carries no extras; receivers match on Const.ACTION_RELOAD alone.
		ctx.sendBroadcast(new Intent(Const.ACTION_RELOAD));
	}
}
