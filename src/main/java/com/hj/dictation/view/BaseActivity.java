/*
 * Common base for plain activities: it hides the title bar, stores the activity as ctx, and
 * reports resume and pause to MobclickAgent analytics.
 */
package com.hj.dictation.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	protected Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature must run before content is set, so subclasses call super.onCreate
        // before setContentView, as AboutActivity does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		ctx = this;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(ctx);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(ctx);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 关闭广告
	 */
	protected void onCloseAd(){
		
	}

}
