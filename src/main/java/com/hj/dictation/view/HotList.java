package com.hj.dictation.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.data.ItemDetailAdapter;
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
public class HotList extends BaseListActivity {

	private ListView hotListView;
	private ItemDetailAdapter itemAdapter;
	private Button btn_getMore;//获取更多数据按钮
	private View v_getMoreDataView;//获取更多数据footview
	private ProgressBar pb,pb_getMore_progress;//加载中提示框
	private Button btn_retry;//重新加载数据按钮
	private LinearLayout ll_empty;//无数据提示
	private BroadcastReceiver changeLangReceiver;
	private BroadcastReceiver refreshReceiver;
	private int page = 0;//获取列表的页数(每次获取10行数据)
	private int previousLang = -1;//记录当前所选择的语言

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_list);
		initView();
		setListener();
		changeLangReceiver = new ChangeLangReceiver();
		registerReceiver(changeLangReceiver, getIntentFilter());
		refreshReceiver = new RefreshReceiver();
		registerReceiver(refreshReceiver, Utils.getRefreshIntentFilter());
		getMoreData(PrefsUtil.getLangIndex(this), Const.ACTION_RELOAD);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(changeLangReceiver);
		unregisterReceiver(refreshReceiver);
	}

	//初始化视图
	private void initView() {
		hotListView = getListView();
		hotListView.setCacheColorHint(0);
		hotListView.setFooterDividersEnabled(false);
		pb = (ProgressBar) findViewById(R.id.pb_listpb);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);

		btn_retry = (Button) findViewById(R.id.btn_list_retry);
		btn_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMoreData(PrefsUtil.getLangIndex(HotList.this), Const.ACTION_RELOAD);
			}
		});

		v_getMoreDataView = LayoutInflater.from(this).inflate(R.layout.footview_more_data, null);
		pb_getMore_progress = (ProgressBar) v_getMoreDataView.findViewById(R.id.pb_footview_progress);
		btn_getMore = (Button) v_getMoreDataView.findViewById(R.id.btn_footview_getMoreData);
		btn_getMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 请求期间以进度条代替按钮,防止重复点击
				pb_getMore_progress.setVisibility(View.VISIBLE);
				btn_getMore.setVisibility(View.GONE);
				getMoreData(previousLang, Const.ACTION_NEXTPAGE);
			}
		});
		// 精选列表没有难度选项,ll_difftab 保持布局中的隐藏状态
	}

	/**
	 * 监听事件
	 */
	private void setListener() {
		hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// footview 没有 itemDetail
				ItemDetail itemDetail = (ItemDetail) view.getTag(R.id.tagkey_itemDetail);
				if (itemDetail != null) {
					Intent i_goDictationDetail = new Intent(HotList.this, DictationDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(Const.BUNDLE_ITEM_DETAIL, itemDetail);
					i_goDictationDetail.putExtras(bundle);
					startActivity(i_goDictationDetail);
				}
			}
		});
	}

	/**
	 * 根据语言请求最新听力列表
	 * 
	 * @param langIndex
	 * @param action
	 */
	private void getMoreData(int langIndex, String action) {
		if (action.equals(Const.ACTION_RELOAD)) {
			page = 1;
			if (itemAdapter != null)
				itemAdapter.clear();
			showLoadingView();
		} else {
			page++;
		}
		previousLang = langIndex;
		new GetHotListTask(action).execute(Const.langParams[langIndex], Integer.toString(page));
	}

	/**
	 * 执行请求数据时显示loading
	 */
	private void showLoadingView() {
		pb.setVisibility(View.VISIBLE);
		hotListView.setVisibility(View.GONE);
		ll_empty.setVisibility(View.GONE);
		// 重新加载时加回上次最后一页去掉的footview
		if (hotListView.getFooterViewsCount() == 0) {
			hotListView.addFooterView(v_getMoreDataView);
		}
	}

	private IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Const.ACTION_LANGS_CHANGE);
		return intentFilter;
	}

	/**
	 * 获取最新听力列表数据
	 */
	class GetHotListTask extends AsyncTask<String, Void, List<ItemDetail>> {
		private String action;

		GetHotListTask(String action) {
			this.action = action;
		}

		@Override
		protected List<ItemDetail> doInBackground(String... params) {
			if (!Utils.isNetwork(HotList.this)) {
				if (action.equals(Const.ACTION_NEXTPAGE)) {
					Utils.sendToastBroadcast(HotList.this, R.string.no_network, 0);
				}
				return null;
			}
			Map<String, String> queryParams = new HashMap<String, String>();
			queryParams.put("Lang", params[0]);// 语言
			queryParams.put("page", params[1]);// 获取第几页
			return JsonProvider.getItemData(Const.GET_LATEST_LISTEN_LIST, queryParams);
		}

		@Override
		protected void onPostExecute(List<ItemDetail> result) {
			pb_getMore_progress.setVisibility(View.GONE);
			btn_getMore.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
			if (action.equals(Const.ACTION_RELOAD)) {
				if (result != null && result.size() != 0) {
					hotListView.setVisibility(View.VISIBLE);
					itemAdapter = new ItemDetailAdapter(HotList.this, result, hotListView);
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
			// 每页10条,不满10条说明是最后一页,去掉footview
			if (result.size() < 10 && hotListView.getFooterViewsCount() == 1) {
				hotListView.removeFooterView(v_getMoreDataView);
			}
		}
	}

	class ChangeLangReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int langs = intent.getIntExtra(Const.LANGS_CHANGE_EXTRA_LANGS, PrefsUtil.getLangIndex(context));
			getMoreData(langs, Const.ACTION_RELOAD);
		}
	}

	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			getMoreData(PrefsUtil.getLangIndex(HotList.this), Const.ACTION_RELOAD);
		}
	}
}
