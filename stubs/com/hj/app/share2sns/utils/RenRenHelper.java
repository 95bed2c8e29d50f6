// Stand-in for the share library's 人人网 helper (com.hj.app.share2sns.utils.RenRenHelper).
package com.hj.app.share2sns.utils;

import android.content.Context;

public class RenRenHelper extends SnsHelper {

	public RenRenHelper(Context context) {
		super("renren");
	}

	public void updateStatus(String text) {
		send(text);
	}
}
