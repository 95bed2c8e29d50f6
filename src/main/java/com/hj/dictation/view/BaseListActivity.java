/*
 * Base for list screens, mirroring BaseActivity: it removes the title bar, stores ctx and reports
 * resume and pause to MobclickAgent. It also blocks the search request unless a subclass sets
 * onSearchEnable.
 */
package com.hj.dictation.view;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.hj.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseListActivity extends ListActivity {
	protected Context ctx;
	/**
	 * Search stays off unless a subclass sets this to true.
	 */
	protected boolean onSearchEnable = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		ctx = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onSearchRequested() {
		// When disabled, it returns false without calling super, so no search UI opens and the
		// call is only logged.
		if (onSearchEnable) {
			return super.onSearchRequested();
		} else {
			LogUtil.d("BaseListActivity", "onSearchRequested()被调用");
			return false;
		}
	}
	
	public void onCloseAd(View view){
		
	}
}
