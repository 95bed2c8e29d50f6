/*
 * Callback pair for a dialog's positive and negative buttons.
 */
package com.hj.dictation.data;

/**
 * 对话框按钮的回调
 */
public interface OnDialogButtonClick {
	public void onPositiveButtonClick();

	public void onNegativeButtonClick();
}
