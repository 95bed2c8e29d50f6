// Stand-in for the share library's 腾讯微博 helper (com.hj.app.share2sns.utils.QQHelper).
package com.hj.app.share2sns.utils;

import android.content.Context;

public class QQHelper extends SnsHelper {

	public QQHelper(Context context) {
		super("qq");
	}

	public void sendWeibo(String text) {
		send(text);
	}
}
