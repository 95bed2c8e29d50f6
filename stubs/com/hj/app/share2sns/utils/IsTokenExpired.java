// Stand-in for the share library's token check (com.hj.app.share2sns.utils.IsTokenExpired).
package com.hj.app.share2sns.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录哪些平台已授权（授权页 Share2xxx 写入），并回答某平台是否可直接分享
 */
public class IsTokenExpired {
	private static final String PREFS_NAME = "share2sns_tokens";

	private SharedPreferences prefs;

	public IsTokenExpired(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 平台名："sina"、"qq"、"qzone"、"renren"、"kaixin"；已授权返回 1，否则 0 */
	public int expiredOrNot(String network) {
		return prefs.getBoolean(network, false) ? 1 : 0;
	}

	public void authorise(String network) {
		prefs.edit().putBoolean(network, true).commit();
	}
}
