/*
 * Listener contract with one void, no-argument callback method.
 */
package com.hj.dictation.callback;

public interface OnDownloadCompleted {
	public void onDownloadCompleted();
}
