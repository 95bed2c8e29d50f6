/*
 * Shows three tabs in one list screen: the user's dictation history (paged), the user's programs
 * (one request), and downloaded audio. The downloaded-audio tab is the MyDownload activity, hosted
 * in a LocalActivityManager and laid over the list area. For the two network tabs, showTab resets
 * the views, then either shows a login prompt when RegConst.isLogin is false or starts the
 * matching AsyncTask with RegConst.userId. Each task checks currTab in onPostExecute and drops
 * replies for a tab no longer shown. ReloadReceiver reruns showTab when it gets the login filter's
 * broadcasts or the reload broadcast.
 */
package com.hj.dictation.view;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hj.dictation.bean.History;
import com.hj.dictation.bean.Program;
import com.hj.dictation.data.MyHistAdapter;
import com.hj.dictation.data.ProgramAdapter;
import com.hj.dictation.json.JsonProvider;
import com.hj.dictation_cet.R;
import com.hj.utils.Const;
import com.hj.utils.LogUtil;
import com.hj.utils.Utils;
import com.hujiang.widget.registration.RegConst;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的听写: 我的听写记录 / 我的节目 / 本地音频
 */
public class MyDictation extends BaseListActivity {

	private static final String TAG = "MyDictation";
	/**
	 * Tab indices stored in currTab. The radio group listener maps its button IDs onto them.
	 */
	private static final int TAB_MINE = 0;//我的听写记录
	private static final int TAB_FAVORITE = 1;//我的节目
	private static final int TAB_LOCALMEDIA = 2;//本地音频
	private ListView myListView;
	private Button btn_getMore;//获取更多数据按钮
	private View v_getMoreDataView;//获取更多数据footview
	private ProgressBar pb,pb_getMore_progress;//加载中提示框
	private Button btn_retry;//重新加载数据按钮(未登录时为登录按钮)
	private TextView tv_empty;
	private LinearLayout ll_empty;//无数据提示
	private RelativeLayout rl_content;//列表区域,本地音频页面也放在这里
	private View v_localMedia;//本地音频(MyDownload)页面
	private MyHistAdapter histAdapter;
	private LocalActivityManager manager;
	private BroadcastReceiver loginReceiver;
	private BroadcastReceiver reloadReceiver;
	private int currTab = TAB_MINE;
	/**
	 * showTab resets it to 1. The footer button raises it before each request, and GetHistoryTask
	 * lowers it again when a next page returns null.
	 */
	private int page = 0;//听写记录的页数(每次获取10行数据)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_dictation);
		// Hosts MyDownload inside this activity. Its lifecycle is driven by dispatchCreate here
		// and dispatchDestroy in onDestroy.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		initView();
		setListener();
		// Uses two instances of the same receiver class, one per filter, so each registration can
		// be undone separately in onDestroy.
		loginReceiver = new ReloadReceiver();
		registerReceiver(loginReceiver, Utils.getLoginIntentFilter());
		reloadReceiver = new ReloadReceiver();
		registerReceiver(reloadReceiver, getIntentFilter());
		// Needed because the radio check in initView happens before the listener is attached and
		// so starts no load.
		showTab(TAB_MINE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginReceiver);
		unregisterReceiver(reloadReceiver);
		// Tells the hosted activity whether this activity is finishing or only being destroyed.
		manager.dispatchDestroy(isFinishing());
	}

	//初始化视图
	private void initView() {
		myListView = getListView();
		myListView.setCacheColorHint(0);
		myListView.setFooterDividersEnabled(false);
		pb = (ProgressBar) findViewById(R.id.pb_listpb);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		rl_content = (RelativeLayout) findViewById(R.id.rl_contentlist);

		btn_retry = (Button) findViewById(R.id.btn_list_retry);
		btn_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same button retries when logged in and asks for login otherwise;
				// showEmptyView sets its label to match.
				if (RegConst.isLogin) {
					showTab(currTab);
				} else {
					// Dictation 的 StartLoginReceiver 弹出登录框
					sendBroadcast(new Intent(Const.ACTION_START_LOGIN));
				}
			}
		});

		v_getMoreDataView = LayoutInflater.from(this).inflate(R.layout.footview_more_data, null);
		pb_getMore_progress = (ProgressBar) v_getMoreDataView.findViewById(R.id.pb_footview_progress);
		btn_getMore = (Button) v_getMoreDataView.findViewById(R.id.btn_footview_getMoreData);
		btn_getMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pb_getMore_progress.setVisibility(View.VISIBLE);
				btn_getMore.setVisibility(View.GONE);
				// Raised before the request starts; GetHistoryTask lowers it again if the result
				// is null.
				page++;
				// ACTION_NEXTPAGE makes onPostExecute append to histAdapter instead of replacing
				// it.
				new GetHistoryTask(Const.ACTION_NEXTPAGE).execute(RegConst.userId, Integer.toString(page));
			}
		});

		RadioGroup rg_tab = (RadioGroup) findViewById(R.id.rg_my_dictation);
		// Checked before the listener is set below, so it fires no onCheckedChanged and no load.
		rg_tab.check(R.id.rbtn_mydictation_mine);
		rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtn_mydictation_mine:
					showTab(TAB_MINE);
					break;
				case R.id.rbtn_mydictation_favorite:
					showTab(TAB_FAVORITE);
					break;
				case R.id.rbtn_mydictation_localMedia:
					showTab(TAB_LOCALMEDIA);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 监听事件
	 */
	private void setListener() {
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows hold History or Program depending on the tab. A view with no tag, such as
				// the footer, matches neither branch and is ignored.
				Object item = view.getTag(R.id.tagkey_itemDetail);
				if (item instanceof History) {
					// Dictation 的 GetItemReceiver 获取听力内容后打开 DictationDetail
					Intent i_getListenDetail = new Intent(Const.ACTION_GET_LISTEN_DETAIL);
					i_getListenDetail.putExtra("ArticleID", ((History) item).getArticleID());
					sendBroadcast(i_getListenDetail);
				} else if (item instanceof Program) {
					Intent i_goProgramDetail = new Intent(MyDictation.this, ProgramDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(Const.BUNDLE_ITEM_DETAIL, (Program) item);
					bundle.putBoolean(Const.BUNDLE_IS_FROM_MYPROGRAM, true);
					// 我的节目直接显示听力列表
					bundle.putInt(Const.BUNDLE_ITEM_SHOWINDEX, 0);
					i_goProgramDetail.putExtras(bundle);
					startActivity(i_goProgramDetail);
				}
			}
		});
	}

	/**
	 * 切换子标签并加载其内容
	 */
	private void showTab(int tab) {
		currTab = tab;
		LogUtil.d(TAG, "showTab " + tab);
		// Hides the list and empty view first so nothing from the previous tab stays visible while
		// the new tab loads.
		ll_empty.setVisibility(View.GONE);
		myListView.setVisibility(View.GONE);
		if (tab == TAB_LOCALMEDIA) {
			pb.setVisibility(View.GONE);
			// 本地音频由 MyDownload 显示,只启动一次,之后它自己接收下载完成广播刷新
			if (v_localMedia == null) {
				// startActivity returns the hosted window; its decor view is added once and
				// afterwards only shown or hidden.
				v_localMedia = manager.startActivity("mydownload", new Intent(this, MyDownload.class)).getDecorView();
				rl_content.addView(v_localMedia, new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			v_localMedia.setVisibility(View.VISIBLE);
			return;
		}
		if (v_localMedia != null) {
			v_localMedia.setVisibility(View.GONE);
		}
		// Clears the previous tab's rows before the new request replaces them.
		setListAdapter(null);
		if (!RegConst.isLogin) {
			pb.setVisibility(View.GONE);
			// When logged out, the empty view asks for login, and its button sends the login
			// broadcast instead of retrying.
			showEmptyView(R.string.need_login, R.string.login);
			return;
		}
		pb.setVisibility(View.VISIBLE);
		if (tab == TAB_MINE) {
			// History needs the footer, which a short last page or the programs tab may have
			// removed.
			if (myListView.getFooterViewsCount() == 0) {
				myListView.addFooterView(v_getMoreDataView);
			}
			page = 1;
			// Switching to the history tab always restarts from page 1 and replaces the adapter.
			new GetHistoryTask(Const.ACTION_RELOAD).execute(RegConst.userId, Integer.toString(page));
		} else {
			// 我的节目不分页
			if (myListView.getFooterViewsCount() == 1) {
				myListView.removeFooterView(v_getMoreDataView);
			}
			new GetMyProgramTask().execute(RegConst.userId);
		}
	}

	private void showEmptyView(int textId, int buttonTextId) {
		tv_empty.setText(textId);
		btn_retry.setText(buttonTextId);
		ll_empty.setVisibility(View.VISIBLE);
	}

	private IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Const.ACTION_RELOAD);
		return intentFilter;
	}

	/**
	 * 获取我的听写记录
	 */
	class GetHistoryTask extends AsyncTask<String, Void, List<History>> {
		private String action;

		GetHistoryTask(String action) {
			this.action = action;
		}

		@Override
		protected List<History> doInBackground(String... params) {
			// Returns null without network. onPostExecute shows the empty view for a reload and
			// rolls page back for a next page.
			if (!Utils.isNetwork(MyDictation.this)) {
				return null;
			}
			Map<String, String> queryParams = new HashMap<String, String>();
			queryParams.put("userID", params[0]);
			queryParams.put("page", params[1]);
			return JsonProvider.getHistoryData(Const.GET_USER_LISTEN_LIST, queryParams);
		}

		@Override
		protected void onPostExecute(List<History> result) {
			// Resets the footer controls even when the reply is dropped below, so the button works
			// again later.
			pb_getMore_progress.setVisibility(View.GONE);
			btn_getMore.setVisibility(View.VISIBLE);
			// 请求期间已切换到其他标签
			if (currTab != TAB_MINE) {
				return;
			}
			pb.setVisibility(View.GONE);
			if (action.equals(Const.ACTION_RELOAD)) {
				if (result != null && result.size() != 0) {
					myListView.setVisibility(View.VISIBLE);
					// The adapter is kept so next pages can append to it.
					histAdapter = new MyHistAdapter(MyDictation.this, result, myListView);
					setListAdapter(histAdapter);
				} else {
					showEmptyView(R.string.my_hist_no_data, R.string.retry);
					return;
				}
			} else if (result != null) {
				for (History item : result) {
					histAdapter.add(item);
				}
				histAdapter.notifyDataSetChanged();
			} else {
				// 翻页失败,下次仍请求这一页
				page--;
				return;
			}
			// 不满10条说明是最后一页
			if (result.size() < 10 && myListView.getFooterViewsCount() == 1) {
				myListView.removeFooterView(v_getMoreDataView);
			}
		}
	}

	/**
	 * 获取我订阅的节目
	 */
	class GetMyProgramTask extends AsyncTask<String, Void, List<Program>> {

		@Override
		protected List<Program> doInBackground(String... params) {
			if (!Utils.isNetwork(MyDictation.this)) {
				return null;
			}
			Map<String, String> queryParams = new HashMap<String, String>();
			queryParams.put("userID", params[0]);
			return JsonProvider.getProgramData(Const.GET_MY_PRO_LIST, queryParams);
		}

		@Override
		protected void onPostExecute(List<Program> result) {
			// Ignores replies that arrive after the user has left the programs tab, so they cannot
			// overwrite another tab's views.
			if (currTab != TAB_FAVORITE) {
				return;
			}
			pb.setVisibility(View.GONE);
			if (result != null && result.size() != 0) {
				myListView.setVisibility(View.VISIBLE);
				// This adapter is not stored, because the programs tab never appends and the next
				// showTab replaces it.
				setListAdapter(new ProgramAdapter(MyDictation.this, result, myListView));
			} else {
				showEmptyView(R.string.user_no_program, R.string.retry);
			}
		}
	}

	/**
	 * 登录/退出 以及订阅变化(ACTION_RELOAD)后重新加载
	 */
	class ReloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 订阅变化只影响我的节目
			if (currTab == TAB_FAVORITE
					|| (currTab == TAB_MINE && !Const.ACTION_RELOAD.equals(intent.getAction()))) {
				showTab(currTab);
			}
		}
	}
}
