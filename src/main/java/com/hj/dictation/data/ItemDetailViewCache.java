/*
 * Holds one row view and resolves each child view by id the first time it is requested, keeping
 * the result so later binds of a recycled row skip findViewById. Both ItemDetailAdapter and
 * MyHistAdapter inflate R.layout.dictation_item and store one instance of this cache per row as
 * the row's tag.
 */
package com.hj.dictation.data;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.hj.dictation_cet.R;

public class ItemDetailViewCache {
	
	private TextView itemTitle;
	private TextView itemDetail;
	/**
	 * MyHistAdapter fills this slot with language text.
	 */
	private TextView itemDifficulty;
	private TextView itemDuration;
	private TextView itemListenCount;
	private TextView itemDate;
	private ImageView itemDictationImg;
	private CheckBox itemCheckBox;
	
	private View baseView;

	public ItemDetailViewCache(View baseView) {
		this.baseView = baseView;
	}
	public TextView getItemTitle() {
		itemTitle = getTextView(itemTitle, R.id.tv_item_title);
		return itemTitle;
	}
	public TextView getItemDetail() {
		itemDetail = getTextView(itemDetail, R.id.tv_item_detail);
		return itemDetail;
	}
	public TextView getItemDifficulty() {
		itemDifficulty = getTextView(itemDifficulty, R.id.tv_item_difficulty);
		return itemDifficulty;
	}
	public TextView getItemDuration() {
		itemDuration = getTextView(itemDuration, R.id.tv_item_duration);
		return itemDuration;
	}
	public TextView getItemListenCount() {
		itemListenCount = getTextView(itemListenCount, R.id.tv_item_listenCount);
		return itemListenCount;
	}
	public TextView getItemDate(){
		itemDate = getTextView(itemDate, R.id.tv_item_date);
		return itemDate;
	}
	
	public ImageView getImageView() {
		if(itemDictationImg==null){
			itemDictationImg = (ImageView) baseView.findViewById(R.id.iv_item_dictationImg);
		}
		return itemDictationImg;
	}
	public CheckBox getCheckBox(){
		if(itemCheckBox==null){
			// ItemDetailAdapter uses this checkbox for multi-select.
			itemCheckBox = (CheckBox)baseView.findViewById(R.id.cb_item_downloadFlag);
		}
		return itemCheckBox;
	}
	/**
	 * Returns tv unchanged when it is set; otherwise it looks the view up in baseView. The caller
	 * assigns the result to its field, so a failed lookup is retried on the next call.
	 */
	private TextView getTextView(TextView tv, int id) {
		return tv == null ? (TextView) baseView.findViewById(id) : tv;
	}
	
}
