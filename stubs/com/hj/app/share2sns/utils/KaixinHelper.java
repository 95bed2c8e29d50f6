// Stand-in for the share library's 开心网 helper (com.hj.app.share2sns.utils.KaixinHelper).
package com.hj.app.share2sns.utils;

import android.content.Context;

public class KaixinHelper extends SnsHelper {

	public KaixinHelper(Context context) {
		super("kaixin");
	}

	public void sendRecord(String text) {
		send(text);
	}
}
