// Stand-in for the ad exchange SDK's view builder (com.umeng.xp.view.ExchangeViewManager).
package com.umeng.xp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.xp.controller.ExchangeDataService;

/**
 * 替身不拉取广告：往容器里放一条写明是广告的占位文字
 */
public class ExchangeViewManager {
	public static final String PLACEHOLDER_TEXT = "广告：推荐应用（广告交换占位）";

	private Context context;

	public ExchangeViewManager(Context context, ExchangeDataService service) {
		this.context = context;
	}

	/**
	 * Ignores type, keywords and service and loads no ads, unlike the SDK, which fetches them.
	 */
	public void addView(ViewGroup container, int type, String[] keywords) {
		TextView tv_ad = new TextView(context);
		tv_ad.setText(PLACEHOLDER_TEXT);
		tv_ad.setPadding(8, 8, 8, 8);
		container.addView(tv_ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
