// Stand-in for the share library's 新浪微博 helper (com.hj.app.share2sns.utils.SinaHelper).
package com.hj.app.share2sns.utils;

import android.content.Context;

public class SinaHelper extends SnsHelper {

	public SinaHelper(Context context) {
		super("sina");
	}

	public void sendWeibo(String text) {
		send(text);
	}
}
