/*
 * Shared paging for listen lists. A subclass supplies queryListens, calls initListView after
 * setContentView, then calls loadListens. loadListens sets page (1 on reload, one more on next
 * page) and starts GetListenListTask. That task calls queryListens off the main thread, then in
 * onPostExecute builds a new adapter, appends to the current one, or rolls page back. The "more"
 * footer is removed after a page of fewer than 10 items and added back on reload.
 */
package com.hj.dictation.view;

import android.content.Intent;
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
import com.hj.dictation_cet.R;
import com.hj.utils.Const;
import com.hj.utils.Utils;

import java.util.List;

/**
 * 听力列表(精选、搜索结果)的共同部分: 分页加载、"更多"footview、加载中和无数据提示、点击进入听写详细页面
 */
public abstract class ListenListActivity extends BaseListActivity {

	private ListView listenListView;
	private ItemDetailAdapter itemAdapter;
	private Button btn_getMore;//获取更多数据按钮
	private View v_getMoreDataView;//获取更多数据footview
	private ProgressBar pb,pb_getMore_progress;//加载中提示框
	private LinearLayout ll_empty;//无数据提示
	/**
	 * Is the page last requested. It is rolled back only when a next-page task returns null, which
	 * happens when there is no network; an empty list from a failed request does not roll it back.
	 */
	private int page = 0;//获取列表的页数(每次获取10行数据)

	/**
	 * 请求第 page 页的听力(后台线程中调用)
	 */
	protected abstract List<ItemDetail> queryListens(String page);

	//初始化列表、加载中和无数据提示
	protected void initListView(int pbId, int emptyId) {
		listenListView = getListView();
		listenListView.setCacheColorHint(0);
		listenListView.setFooterDividersEnabled(false);
		pb = (ProgressBar) findViewById(pbId);
		ll_empty = (LinearLayout) findViewById(emptyId);

		v_getMoreDataView = LayoutInflater.from(this).inflate(R.layout.footview_more_data, null);
		pb_getMore_progress = (ProgressBar) v_getMoreDataView.findViewById(R.id.pb_footview_progress);
		btn_getMore = (Button) v_getMoreDataView.findViewById(R.id.btn_footview_getMoreData);
		btn_getMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 请求期间以进度条代替按钮,防止重复点击
				pb_getMore_progress.setVisibility(View.VISIBLE);
				btn_getMore.setVisibility(View.GONE);
				loadListens(Const.ACTION_NEXTPAGE);
			}
		});

		listenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// footview 没有 itemDetail
				ItemDetail itemDetail = (ItemDetail) view.getTag(R.id.tagkey_itemDetail);
				if (itemDetail != null) {
					Intent i_goDictationDetail = new Intent(ListenListActivity.this, DictationDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(Const.BUNDLE_ITEM_DETAIL, itemDetail);
					i_goDictationDetail.putExtras(bundle);
					startActivity(i_goDictationDetail);
				}
			}
		});
	}

	/**
	 * 全部重新加载(ACTION_RELOAD) 或 翻页(ACTION_NEXTPAGE)
	 */
	protected void loadListens(String action) {
		if (action.equals(Const.ACTION_RELOAD)) {
			// Clearing the adapter first makes the old rows disappear while the new first page
			// loads.
			page = 1;
			if (itemAdapter != null)
				itemAdapter.clear();
			showLoadingView();
		} else {
			page++;
		}
		// The page goes to the task as a string, while the action it was built with decides how
		// onPostExecute merges the result.
		new GetListenListTask(action).execute(Integer.toString(page));
	}

	/**
	 * 执行请求数据时显示loading
	 */
	private void showLoadingView() {
		pb.setVisibility(View.VISIBLE);
		listenListView.setVisibility(View.GONE);
		ll_empty.setVisibility(View.GONE);
		// 重新加载时加回上次最后一页去掉的footview
		if (listenListView.getFooterViewsCount() == 0) {
			listenListView.addFooterView(v_getMoreDataView);
		}
	}

	/**
	 * 获取听力列表数据
	 */
	class GetListenListTask extends AsyncTask<String, Void, List<ItemDetail>> {
		private String action;

		GetListenListTask(String action) {
			this.action = action;
		}

		@Override
		protected List<ItemDetail> doInBackground(String... params) {
			// Without network the task returns null. Only a next-page request shows a toast; a
			// reload ends in the empty view.
			if (!Utils.isNetwork(ListenListActivity.this)) {
				if (action.equals(Const.ACTION_NEXTPAGE)) {
					Utils.sendToastBroadcast(ListenListActivity.this, R.string.no_network, 0);
				}
				return null;
			}
			return queryListens(params[0]);
		}

		@Override
		protected void onPostExecute(List<ItemDetail> result) {
			// Resets the footer button and hides both spinners before branching, so every outcome
			// leaves the "more" button clickable again.
			pb_getMore_progress.setVisibility(View.GONE);
			btn_getMore.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
			if (action.equals(Const.ACTION_RELOAD)) {
				if (result != null && result.size() != 0) {
					listenListView.setVisibility(View.VISIBLE);
					// Each successful reload builds a new adapter instead of reusing the cleared
					// one.
					itemAdapter = new ItemDetailAdapter(ListenListActivity.this, result, listenListView);
					setListAdapter(itemAdapter);
				} else {
					// Returns before the footer check, so the footer added by showLoadingView
					// stays attached.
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
			if (result.size() < 10 && listenListView.getFooterViewsCount() == 1) {
				listenListView.removeFooterView(v_getMoreDataView);
			}
		}
	}
}
