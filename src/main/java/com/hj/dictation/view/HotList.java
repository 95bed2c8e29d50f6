/*
 * Shows the latest listens for one language, with paging done by ListenListActivity. onCreate
 * loads the saved language. The retry button, the language-change broadcast and the refresh
 * broadcast each reload from page 1 through getMoreData. previousLang holds the language index
 * that queryListens reads on the background thread.
 */
package com.hj.dictation.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.json.JsonProvider;
import com.hj.dictation_cet.R;
import com.hj.utils.Const;
import com.hj.utils.PrefsUtil;
import com.hj.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 精选听力列表(最新听力)
 */
public class HotList extends ListenListActivity {

	private Button btn_retry;//重新加载数据按钮
	private BroadcastReceiver changeLangReceiver;
	private BroadcastReceiver refreshReceiver;
	private int previousLang = -1;//记录当前所选择的语言

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_list);
		// 精选列表没有难度选项,ll_difftab 保持布局中的隐藏状态
		initListView(R.id.pb_listpb, R.id.ll_empty);
		btn_retry = (Button) findViewById(R.id.btn_list_retry);
		btn_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMoreData(PrefsUtil.getLangIndex(HotList.this));
			}
		});
		changeLangReceiver = new ChangeLangReceiver();
		// Both receivers are registered here and unregistered in onDestroy, so they live exactly
		// as long as the activity.
		registerReceiver(changeLangReceiver, getIntentFilter());
		refreshReceiver = new RefreshReceiver();
		registerReceiver(refreshReceiver, Utils.getRefreshIntentFilter());
		getMoreData(PrefsUtil.getLangIndex(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(changeLangReceiver);
		unregisterReceiver(refreshReceiver);
	}

	/**
	 * 按语言重新加载最新听力列表
	 */
	private void getMoreData(int langIndex) {
		// Must be set before loadListens starts the task. Later next-page requests reuse it, so
		// every page stays in the same language until the next reload.
		previousLang = langIndex;
		loadListens(Const.ACTION_RELOAD);
	}

	@Override
	protected List<ItemDetail> queryListens(String page) {
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("Lang", Const.langParams[previousLang]);// 语言
		queryParams.put("page", page);// 获取第几页
		return JsonProvider.getItemData(Const.GET_LATEST_LISTEN_LIST, queryParams);
	}

	private IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Const.ACTION_LANGS_CHANGE);
		return intentFilter;
	}

	class ChangeLangReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Takes the new index from the broadcast extra and falls back to the saved language
			// when the extra is absent.
			getMoreData(intent.getIntExtra(Const.LANGS_CHANGE_EXTRA_LANGS, PrefsUtil.getLangIndex(context)));
		}
	}

	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			getMoreData(PrefsUtil.getLangIndex(HotList.this));
		}
	}
}
