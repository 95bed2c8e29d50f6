// Stand-in for the feedback SDK's listener (com.umeng.fb.util.FeedBackListener).
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

public interface FeedBackListener {
	/** 提交前调用，应用在这里交出联系方式（setContactMap） */
	public void onSubmitFB(Activity activity);

	public void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap);
}
