// Stand-in for what the share library's network helpers have in common: sending a text to a network.
package com.hj.app.share2sns.utils;

import android.util.Log;

/**
 * 替身不连网：记下发出的文本和平台，运行中可读 lastNetwork / lastText
 */
public class SnsHelper {
	public static String lastNetwork;
	public static String lastText;

	private String network;

	protected SnsHelper(String network) {
		this.network = network;
	}

	protected void send(String text) {
		Log.i("share2sns", network + ": " + text);
		lastNetwork = network;
		lastText = text;
	}
}
