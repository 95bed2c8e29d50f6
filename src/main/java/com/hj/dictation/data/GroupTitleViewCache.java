/*
 * Holds a group header view and looks up its title and size TextViews the first time each is asked
 * for, then keeps them so later calls skip findViewById.
 */
package com.hj.dictation.data;

import android.view.View;
import android.widget.TextView;

import com.hj.dictation_cet.R;

public class GroupTitleViewCache {
	private TextView groupTitle;
	private TextView groupSize;
	
	private View baseView;

	public GroupTitleViewCache(View baseView) {
		this.baseView = baseView;
	}
	public TextView getGroupTitle() {
		groupTitle = getTextView(groupTitle, R.id.tv_group_title);
		return groupTitle;
	}
	public TextView getGroupSize() {
		groupSize = getTextView(groupSize, R.id.tv_group_size);
		return groupSize;
	}
	/**
	 * Returns tv if it was already found; otherwise it searches baseView, and the caller stores
	 * the result back into its own field.
	 */
	private TextView getTextView(TextView tv, int id) {
		return tv == null ? (TextView) baseView.findViewById(id) : tv;
	}
}
