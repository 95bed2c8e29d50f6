// Stand-in for the feedback SDK's entry point (com.umeng.fb.UMFeedbackService).
package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.fb.util.FeedBackListener;

import java.util.Map;

/**
 * 反馈对话框：提交时先调监听器的 onSubmitFB，再"发送"——替身不连网，只记下最后发出的文本和联系方式
 */
public class UMFeedbackService {
	private static final String TAG = "UMFeedbackService";

	private static FeedBackListener feedBackListener;
	private static Map<String, String> contactMap;
	public static String lastSentText;
	public static Map<String, String> lastSentContactMap;

	public static void setFeedBackListener(FeedBackListener listener) {
		feedBackListener = listener;
	}

	public static void setContactMap(Map<String, String> map) {
		contactMap = map;
	}

	/** 替身没有回复可通知，只记日志 */
	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.i(TAG, "new reply notification: " + type);
	}

	public static void openUmengFeedbackSDK(final Activity activity) {
		final EditText et_content = new EditText(activity);
		et_content.setId(android.R.id.edit);
		et_content.setHint("请输入您的意见");
		new AlertDialog.Builder(activity).setTitle("意见反馈").setView(et_content)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (feedBackListener != null) {
							feedBackListener.onSubmitFB(activity);
						}
						// Submitting only keeps the text and contact map in static fields and
						// shows a toast, whereas the Umeng feedback SDK sends the feedback to its
						// server.
						lastSentText = et_content.getText().toString();
						lastSentContactMap = contactMap;
						Log.i(TAG, "send: " + lastSentText + " " + lastSentContactMap);
						Toast.makeText(activity, "反馈已提交", Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("取消", null).show();
	}
}
