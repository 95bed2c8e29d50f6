/*
 * Finds the title, detail and logo views of a program_item row the first time each is asked for
 * and keeps them, so ProgramAdapter looks each view up once per inflated row.
 */
package com.hj.dictation.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hj.dictation_cet.R;

public class ProgramViewCache {

	private TextView pTitle;
	private TextView pDetail;
	private ImageView pImg;
	private View baseView;

	public ProgramViewCache(View baseView) {
		this.baseView = baseView;
	}
	
	public TextView getItemTitle() {
		pTitle = getTextView(pTitle, R.id.tv_program_item_title);
		return pTitle;
	}
	
	public TextView getItemDetail() {
		pDetail = getTextView(pDetail, R.id.tv_program_item_detail);
		return pDetail;
	}
	
	public ImageView getImageView() {
		if (pImg == null) {
			pImg = (ImageView) baseView
					.findViewById(R.id.iv_item_programImg);
		}
		return pImg;
	}
	/**
	 * Returns tv if it is already set; otherwise it searches baseView, and the caller stores the
	 * result.
	 */
	private TextView getTextView(TextView tv, int id) {
		return tv == null ? (TextView) baseView.findViewById(id) : tv;
	}

}
