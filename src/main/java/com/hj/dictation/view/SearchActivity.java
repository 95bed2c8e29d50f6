package com.hj.dictation.view;

import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.data.ItemDetailAdapter;
import com.hj.dictation.json.JsonProvider;
import com.hj.dictation_cet.R;
import com.hj.utils.Const;
import com.hj.utils.LogUtil;
import com.hj.utils.PrefsUtil;
import com.hj.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索听力
 */
public class SearchActivity extends BaseListActivity {

	private static final String TAG = "SearchActivity";
	private ListView resultListView;
	private ItemDetailAdapter itemAdapter;
	private Button btn_getMore;//获取更多数据按钮
	private View v_getMoreDataView;//获取更多数据footview
	private ProgressBar pb,pb_getMore_progress;//加载中提示框
	private LinearLayout ll_empty;//无搜索结果提示
	private String keywords;//搜索关键字
	private String lang;//搜索的语种
	private String level;//搜索的难度(-1 为全部难度)
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		// 在搜索结果页可以再次发起搜索
		onSearchEnable = true;
		initView();
		keywords = getIntent().getStringExtra(SearchManager.QUERY);
		// 从听力详细页搜索时使用该听力的语种和难度,否则使用所选语种
		int langIndex = Const.SEARCH_LANG == -1 ? PrefsUtil.getLangIndex(this) : Const.SEARCH_LANG;
		lang = Const.langParams[langIndex];
		level = Const.SEARCH_LEVEL;
		LogUtil.d(TAG, "搜索:" + keywords + ",lang=" + lang + ",level=" + level);
		((TextView) findViewById(R.id.tv_search_keywords)).setText(keywords);
		page = 1;
		new SearchTask(Const.ACTION_RELOAD).execute(Integer.toString(page));
	}

	//初始化视图
	private void initView() {
		resultListView = getListView();
		resultListView.setCacheColorHint(0);
		resultListView.setFooterDividersEnabled(false);
		pb = (ProgressBar) findViewById(R.id.pb_search_getResult);
		ll_empty = (LinearLayout) findViewById(R.id.ll_search_empty);

		v_getMoreDataView = LayoutInflater.from(this).inflate(R.layout.footview_more_data, null);
		pb_getMore_progress = (ProgressBar) v_getMoreDataView.findViewById(R.id.pb_footview_progress);
		btn_getMore = (Button) v_getMoreDataView.findViewById(R.id.btn_footview_getMoreData);
		btn_getMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pb_getMore_progress.setVisibility(View.VISIBLE);
				btn_getMore.setVisibility(View.GONE);
				page++;
				new SearchTask(Const.ACTION_NEXTPAGE).execute(Integer.toString(page));
			}
		});
		resultListView.addFooterView(v_getMoreDataView);

		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ItemDetail itemDetail = (ItemDetail) view.getTag(R.id.tagkey_itemDetail);
				if (itemDetail != null) {
					Intent i_goDictationDetail = new Intent(SearchActivity.this, DictationDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(Const.BUNDLE_ITEM_DETAIL, itemDetail);
					i_goDictationDetail.putExtras(bundle);
					startActivity(i_goDictationDetail);
				}
			}
		});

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
				onSearchRequested();
			}
		});
	}

	/**
	 * 按关键字、语种和难度搜索听力
	 */
	class SearchTask extends AsyncTask<String, Void, List<ItemDetail>> {
		private String action;

		SearchTask(String action) {
			this.action = action;
		}

		@Override
		protected List<ItemDetail> doInBackground(String... params) {
			if (!Utils.isNetwork(SearchActivity.this)) {
				return null;
			}
			Map<String, String> queryParams = new HashMap<String, String>();
			queryParams.put("keyword", keywords);
			queryParams.put("Lang", lang);
			queryParams.put("level", level);
			queryParams.put("page", params[0]);
			return JsonProvider.getItemData(Const.SEARCH_JSON, queryParams);
		}

		@Override
		protected void onPostExecute(List<ItemDetail> result) {
			pb_getMore_progress.setVisibility(View.GONE);
			btn_getMore.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
			if (action.equals(Const.ACTION_RELOAD)) {
				if (result != null && result.size() != 0) {
					resultListView.setVisibility(View.VISIBLE);
					itemAdapter = new ItemDetailAdapter(SearchActivity.this, result, resultListView);
					setListAdapter(itemAdapter);
				} else {
					ll_empty.setVisibility(View.VISIBLE);
					return;
				}
			} else if (result != null) {
				for (ItemDetail item : result) {
					itemAdapter.add(item);
				}
				itemAdapter.notifyDataSetChanged();
			} else {
				// 翻页失败,下次仍请求这一页
				page--;
				return;
			}
			// 不满10条说明是最后一页
			if (result.size() < 10) {
				resultListView.removeFooterView(v_getMoreDataView);
			}
		}
	}
}
