// Stand-in for the share library's QQ空间 helper (com.hj.app.share2sns.utils.QzoneHelper).
package com.hj.app.share2sns.utils;

import android.content.Context;

public class QzoneHelper extends SnsHelper {

	public QzoneHelper(Context context) {
		super("qzone");
	}

	public void sendZone(String text) {
		send(text);
	}
}
