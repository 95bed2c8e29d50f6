/*
 * Runs a listen search and shows the results through ListenListActivity's paging. onCreate reads
 * the query from the launching intent and fixes language and level from Const.SEARCH_LANG and
 * Const.SEARCH_LEVEL; queryListens sends them with every page. initListView must follow
 * setContentView because it looks up views in this layout.
 */
package com.hj.dictation.view;

import android.app.SearchManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.json.JsonProvider;
import com.hj.dictation_cet.R;
import com.hj.utils.Const;
import com.hj.utils.LogUtil;
import com.hj.utils.PrefsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索听力
 */
public class SearchActivity extends ListenListActivity {

	private static final String TAG = "SearchActivity";
	private String keywords;//搜索关键字
	private String lang;//搜索的语种
	private String level;//搜索的难度(-1 为全部难度)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		// 在搜索结果页可以再次发起搜索
		onSearchEnable = true;
		initListView(R.id.pb_search_getResult, R.id.ll_search_empty);
		initView();
		keywords = getIntent().getStringExtra(SearchManager.QUERY);
		// 从听力详细页搜索时使用该听力的语种和难度,否则使用所选语种
		int langIndex = Const.SEARCH_LANG == -1 ? PrefsUtil.getLangIndex(this) : Const.SEARCH_LANG;
		lang = Const.langParams[langIndex];
		level = Const.SEARCH_LEVEL;
		LogUtil.d(TAG, "搜索:" + keywords + ",lang=" + lang + ",level=" + level);
		((TextView) findViewById(R.id.tv_search_keywords)).setText(keywords);
		// keywords, lang and level are set before this call because queryListens reads them on the
		// background thread for every page.
		loadListens(Const.ACTION_RELOAD);
	}

	//初始化标题栏
	private void initView() {
		//返回
		((ImageButton) findViewById(R.id.ibtn_search_up)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//再次搜索
		((ImageButton) findViewById(R.id.ibtn_search_search)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the search box again so a new search can start from the results page.
				onSearchRequested();
			}
		});
	}

	/**
	 * 按关键字、语种和难度搜索听力
	 */
	@Override
	protected List<ItemDetail> queryListens(String page) {
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("keyword", keywords);
		queryParams.put("Lang", lang);
		// Sent unchanged, so a level of -1 asks for all levels, as the field comment states.
		queryParams.put("level", level);
		queryParams.put("page", page);
		return JsonProvider.getItemData(Const.SEARCH_JSON, queryParams);
	}
}
