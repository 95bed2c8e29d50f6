/*
 * Runs media downloads one at a time in the background and shows their progress in a single
 * status-bar notification. A receiver takes id-to-URL maps from DOWNLOAD_MEDIA broadcasts and
 * keeps only ids that form a plain file name. It then either starts a new batch or adds the new
 * ids to the running one. startDownload hands one entry of downloadList to an AsyncTask. When that
 * task finishes, it removes the entry, counts a success, broadcasts DOWNLOAD_COMPLETE and calls
 * startDownload again, so the chain runs until the list is empty. Notification updates are posted
 * through the handler.
 */
package com.hj.dictation.media.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.hj.dictation.view.Dictation;
import com.hj.dictation_cet.R;
import com.hj.utils.HttpUtil;
import com.hj.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class MediaDownloadService extends Service {

	public static String DOWNLOAD_LIST = "com.hj.dictation.downloadList";
	public static String DOWNLOAD_MEDIA = "com.hj.dictation.downloadMedia";
	public static String DOWNLOAD_COMPLETE = "com.hj.dictation.downloadComplete";
	private static String TAG = "tag";

	private DownloadReceiver receiver = null;
	private NotificationManager downloadNotificationManager = null;
	private Notification downloadNotification = null;

	/**
	 * completeCount counts successful downloads in the current batch, and totalCount is the batch
	 * size; the notification shows them as "completeCount/totalCount".
	 */
	private int completeCount = 0;
	private int totalCount = 1;

	/**
	 * Pending downloads keyed by id. The entry being downloaded stays here until its task
	 * finishes, so a non-zero size means a batch is in progress.
	 */
	private Map<String, String> downloadList = new HashMap<String, String>();

	private static final int NOTIFY_ID = 0; // 通知的id，随意取
	private static final int NOTIFY_REFRESH_UI = 1;
	private static final int NOTIFY_CANCEL = 2;

	/**
	 * Handler() binds to the Looper of the thread that builds the service, so notification changes
	 * are queued there and run in the order they were sent.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_REFRESH_UI:
				refreshUI();
				break;
			case NOTIFY_CANCEL:
				downloadNotificationManager.cancel(NOTIFY_ID);
				break;

			}
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The null check keeps the receiver registered only once; onDestroy unregisters it.
		if (receiver == null) {
			receiver = new DownloadReceiver();
			registerReceiver(receiver, getIntentFilter(DOWNLOAD_MEDIA));
		}

		createNotication();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		downloadNotificationManager.cancelAll();
	}

	private void createNotication() {

		downloadNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		downloadNotification = new Notification();
		downloadNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.notification);
		// 点击通知跳转到主界面
		Intent targetIntent = new Intent();
		targetIntent.setClass(this, Dictation.class);
		targetIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent downPendingIntent = PendingIntent.getActivity(this, 0,
				targetIntent, 0);
		downloadNotification.contentIntent = downPendingIntent;
		downloadNotification.icon = R.drawable.icon;
	}

	/**
	 * Reads the first entry without removing it, because onPostExecute removes it and then calls
	 * back here. When the list is empty and some downloads failed (for example 2 of 3 succeeded,
	 * so 2 < 3), the notification is cancelled. When all succeeded, the success view posted by
	 * refreshUI is left in place.
	 */
	public void startDownload() {
		if (downloadNotification == null) {
			createNotication();
		}
		Iterator<Entry<String, String>> iter = downloadList.entrySet()
				.iterator();
		if (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			String id = entry.getKey();
			String url = entry.getValue();

			// 新开下载线程，负责下载任务
			new DownloadMediaTask().execute(url, id);
			handler.sendEmptyMessage(NOTIFY_REFRESH_UI);
		} else if (completeCount < totalCount) {
			handler.sendEmptyMessage(NOTIFY_CANCEL);
		}
	}

	/**
	 * Ids are checked again here. A duplicate id overwrites the stored URL rather than adding an
	 * entry.
	 */
	public void addTask(Map<String, String> newDownloadList) {
		Iterator<Entry<String, String>> iter = newDownloadList.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			String id = entry.getKey();
			String url = entry.getValue();
			if (isPlainFileName(id)) {
				downloadList.put(id, url);
			}
		}
	}

	/**
	 * Rejects null and backslashes, then requires File.getName to return the whole "id.hjmp3"
	 * name. For example, "a/b" becomes "a/b.hjmp3", whose name is "b.hjmp3", so it fails, while
	 * "unit1" passes.
	 */
	private static boolean isPlainFileName(String id) {
		if (id == null || id.indexOf('\\') >= 0) {
			return false;
		}
		String name = id + ".hjmp3";
		return name.equals(new File(name).getName());
	}

	/**
	 * If the list is empty and the batch is not fully successful, neither branch runs and the
	 * previous view is reposted. The NOTIFY_CANCEL that startDownload queues afterwards then
	 * removes it.
	 */
	private void refreshUI() {
		if (downloadNotification != null) {
			RemoteViews contentView = downloadNotification.contentView;
			if (contentView == null)
				return;

			if (downloadList.size() != 0) {
				// 正在下载，显示进度条
				downloadNotification.flags = Notification.FLAG_NO_CLEAR; // 不允许滑动删除
				contentView.setTextViewText(R.id.tv_notification_title,
						getText(R.string.download_notification));
				contentView.setViewVisibility(R.id.ll_notification_progress,
						View.VISIBLE);
				contentView.setTextViewText(R.id.tv_notification_progress,
						getProgressText());
				// Bar maximum is totalCount and progress is completeCount; for example, 2 done of
				// 5 fills two fifths.
				contentView.setProgressBar(R.id.pb_notification_progressbar,
						totalCount, completeCount, false);
			} else if (completeCount == totalCount) {
				// 下载完成
				downloadNotification.flags = Notification.FLAG_AUTO_CANCEL; // 用户点击后自动删除
				contentView.setTextViewText(R.id.tv_notification_title,
						getText(R.string.download_success));
				contentView.setViewVisibility(R.id.ll_notification_progress,
						View.GONE);
			}

			downloadNotificationManager.notify(NOTIFY_ID, downloadNotification);
		}

	}

	private String getProgressText() {
		String text = Integer.toString(completeCount) + "/" + totalCount;
		return text;
	}

	public IntentFilter getIntentFilter(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		return filter;
	}

	class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			// Intents without extras are ignored.
			if (bundle != null) {
				if (action.equals(DOWNLOAD_MEDIA)) {
					DownloadInfoList downloadInfoList = (DownloadInfoList) bundle
							.getSerializable(DOWNLOAD_LIST);
					Map<String, String> newDownloadList = new HashMap<String, String>();
					for (Entry<String, String> entry : downloadInfoList.downloadList
							.entrySet()) {
						if (isPlainFileName(entry.getKey())) {
							newDownloadList.put(entry.getKey(), entry.getValue());
						}
					}
					LogUtil.d(TAG, "开始下载，本身列表数量:" + downloadList.size() + ",添加任务:"
							+ newDownloadList.size());

					// 若当前任务列表不为0，说明已进入下载流程，只增加任务数量并刷新UI
					// 若为0，则重新计数并开始下载
					if (downloadList.size() != 0) {
						// Removing already-queued ids from the keySet view also removes them from
						// newDownloadList. For example, running {a,b} plus new {b,c} adds only c
						// and raises totalCount by 1.
						newDownloadList.keySet().removeAll(downloadList.keySet());// 已在列表中的不再计数
						totalCount += newDownloadList.size();
						addTask(newDownloadList);
						handler.sendEmptyMessage(NOTIFY_REFRESH_UI);
					} else {
						// No batch is running, so the counters restart for this one.
						completeCount = 0;
						totalCount = newDownloadList.size();
						// 增加下载任务
						addTask(newDownloadList);
						startDownload();
					}

				}
			}
		}
	}

	/**
	 * params are (url, id). The id is kept in a field so onPostExecute, which runs on the main
	 * thread, can remove that entry.
	 */
	class DownloadMediaTask extends AsyncTask<String, Void, Integer> {

		private String id = "";

		@Override
		protected Integer doInBackground(String... params) {
			String mediaUrl = params[0];
			id = params[1];
			// A result of 0 is treated as success by onPostExecute.
			int result = HttpUtil.downloadFile(mediaUrl, "mediaRes", id
					+ ".hjmp3");
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// 删除列表中下载任务
			downloadList.remove(id);
			if (result == 0) {// 下载成功
				completeCount++;

				Intent i_complete = new Intent();
				i_complete.setAction(DOWNLOAD_COMPLETE);
				sendBroadcast(i_complete);

			}
			// 无论成功与否都刷新UI
			handler.sendEmptyMessage(NOTIFY_REFRESH_UI);
			// 开始下载列表中下一个url
			startDownload();
		}
	};

}
