/*
 * Shows a paged list of listening programs, filtered by language and difficulty level and fetched
 * from a web service. getMoreData records the chosen language and level, resets or advances the
 * page counter, and starts GetProgramListTask. That task queries the service in the background,
 * then either replaces the adapter or appends rows and manages the "more" footer. The level
 * buttons, retry button, footer button and both broadcast receivers all go through getMoreData,
 * and the shared field action tells the task whether it is serving a reload or a next-page
 * request. A promotional view appears unless it was closed earlier the same day, and it is toggled
 * as the list scrolls.
 */
package com.hj.dictation.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.hj.dictation.bean.Program;
import com.hj.dictation.data.ProgramAdapter;
import com.hj.dictation.json.JsonProvider;
import com.hj.dictation_cet.R;
import com.hj.utils.Const;
import com.hj.utils.DateUtil;
import com.hj.utils.LogUtil;
import com.hj.utils.PrefsUtil;
import com.hj.utils.Utils;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.view.ExchangeViewManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 听力节目列表
 */
public class ProgramActivity extends BaseListActivity {

	private static final String TAG = "ProgramActivity";
	private ListView programListView;
	private ProgramAdapter programAdapter;
	private Button btn_getMore;//获取更多数据按钮
	private View v_getMoreDataView;//获取更多数据footview
	private ProgressBar pb,pb_getMore_progress;//加载中提示框
	private Button btn_retry;//重新加载数据按钮
	private LinearLayout ll_empty;//无数据提示
	private BroadcastReceiver changeLangReceiver;
	/**
	 * Reset to 1 on a reload, incremented for a next page, and decremented again when a next page
	 * returns null.
	 */
	private int page = 0;//获取列表的页数(每次获取10行数据)
	private int previousLang = -1;//记录当前所选择的语言 
	private int previousLevel = -1;//记录当前所选择的难度
	/**
	 * The task reads this field both in the background and in onPostExecute, so it always reflects
	 * the most recent getMoreData call.
	 */
	private String action = Const.ACTION_RELOAD;//异步任务所做的事情(全部重新加载 or 翻页)
	/**
	 * Set to 0 only when the first reload finds no network, and set to 1 once any reload returns
	 * rows. In onPostExecute, a next page is appended only when this is 1; otherwise the result
	 * replaces the list.
	 */
	private int isUseNet = -1;//是否使用网络请求(-1 没判断 0 不可用 1 可用)
	private List<RadioButton> rbtnArray = new ArrayList<RadioButton>();
	private RadioButton rbtn_level1,rbtn_level2,rbtn_level3,rbtn_level4,rbtn_level5;
	private Resources res;
	private ViewGroup adContentView;
	/**
	 * Gates the scroll listener's ad toggling, because adContentView is only looked up when this
	 * is true.
	 */
	private boolean isShowAd = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_list);
		initView();
		showAd();
		setListener();
		changeLangReceiver = new ChangeLangReceiver();
		// Both receivers registered here are unregistered in onDestroy.
		registerReceiver(changeLangReceiver, getIntentFilter());
		refreshReceiver = new RefreshReceiver();
		registerReceiver(refreshReceiver, Utils.getRefreshIntentFilter());
		// Uses the saved language index. previousLevel is still -1 at this point, so this first
		// request sends level "-1".
		getMoreData(PrefsUtil.getLangIndex(this), previousLevel, Const.ACTION_RELOAD);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(changeLangReceiver);
		unregisterReceiver(refreshReceiver);
	}

	//初始化视图
	private void initView() {
		programListView = getListView();
		programListView.setCacheColorHint(0);
		programListView.setFooterDividersEnabled(false);
		pb = (ProgressBar) findViewById(R.id.pb_listpb);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);

		btn_retry = (Button) findViewById(R.id.btn_list_retry);
		btn_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMoreData(PrefsUtil.getLangIndex(ProgramActivity.this), previousLevel, Const.ACTION_RELOAD);
			}
		});

		// Inflated once and reused. showLoadingView attaches it, and onPostExecute detaches it
		// when a page holds fewer than 10 rows.
		v_getMoreDataView = LayoutInflater.from(this).inflate(R.layout.footview_more_data, null);
		pb_getMore_progress = (ProgressBar) v_getMoreDataView.findViewById(R.id.pb_footview_progress);
		btn_getMore = (Button) v_getMoreDataView.findViewById(R.id.btn_footview_getMoreData);
		btn_getMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the button for a spinner; onPostExecute restores both whatever the
				// outcome.
				pb_getMore_progress.setVisibility(View.VISIBLE);
				btn_getMore.setVisibility(View.GONE);
				getMoreData(previousLang, previousLevel, Const.ACTION_NEXTPAGE);
			}
		});
		res = getResources();
		ll_difftab = (LinearLayout)findViewById(R.id.ll_difftab);
		ll_difftab.setVisibility(View.VISIBLE);
		rbtn_level1 = (RadioButton)findViewById(R.id.rbtn_contentlist_level1);
		rbtn_level2 = (RadioButton)findViewById(R.id.rbtn_contentlist_level2);
		rbtn_level3 = (RadioButton)findViewById(R.id.rbtn_contentlist_level3);
		rbtn_level4 = (RadioButton)findViewById(R.id.rbtn_contentlist_level4);
		rbtn_level5 = (RadioButton)findViewById(R.id.rbtn_contentlist_level5);
		rbtn_level1.setOnClickListener(rbtn_listener);
		rbtn_level2.setOnClickListener(rbtn_listener);
		rbtn_level3.setOnClickListener(rbtn_listener);
		rbtn_level4.setOnClickListener(rbtn_listener);
		rbtn_level5.setOnClickListener(rbtn_listener);
		
		rbtnArray.add(rbtn_level1);
		rbtnArray.add(rbtn_level2);
		rbtnArray.add(rbtn_level3);
		rbtnArray.add(rbtn_level4);
		rbtnArray.add(rbtn_level5);
		
		// setRbtnTextColor takes zero-based indexes, so the button for level n uses index n-1.
		rbtn_level1.setChecked(true);
		setRbtnTextColor(0);
	}
	
	private LinearLayout ll_difftab;
	
	private void showAd(){
		// checkIsShowAd compares today's yyyyMMdd string with the date stored by onCloseAd.
		isShowAd = checkIsShowAd();
		if(isShowAd){
			adContentView = (ViewGroup)findViewById(R.id.ll_adContent);
			ExchangeDataService service = new ExchangeDataService();
			service.autofill = 0;
			ExchangeViewManager viewMgr = new ExchangeViewManager(this, service);
			viewMgr.addView(adContentView, 6, new String[0]);
		}
	}
	
	private boolean checkIsShowAd(){
		String dateNow = DateUtil.getFormatDateString(new Date(), "yyyyMMdd");
		String dateClose = PrefsUtil.getAdDate(this);
		// Once the ad is closed, the stored date matches for the rest of the day, so the ad stays
		// hidden until the date string changes.
		if(dateNow.equals(dateClose)){
			return false;
		}
		return true;
	}
	
	@Override
	public void onCloseAd(View view){
		super.onCloseAd(view);
		LogUtil.e(TAG, "close ad");
		String dateStr = DateUtil.getFormatDateString(new Date(), "yyyyMMdd");
		// Persisting today's date makes checkIsShowAd return false on later launches during the
		// same day.
		PrefsUtil.setAdDate(this, dateStr);
		adContentView.setVisibility(View.GONE);
		isShowAd = false;
	}
	
	private View.OnClickListener rbtn_listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rbtn_contentlist_level1:
				setRbtnTextColor(0);
				// Reloads only when the level actually changes; tapping the selected level again
				// just recolors the text.
				if(previousLevel != 1){
					getMoreData(previousLang, 1, Const.ACTION_RELOAD);
				}
				break;
			case R.id.rbtn_contentlist_level2:
				setRbtnTextColor(1);
				if(previousLevel != 2){
					getMoreData(previousLang, 2, Const.ACTION_RELOAD);
				}
				break;
			case R.id.rbtn_contentlist_level3:
				setRbtnTextColor(2);
				if(previousLevel != 3){
					getMoreData(previousLang, 3, Const.ACTION_RELOAD);
				}
				break;
			case R.id.rbtn_contentlist_level4:
				setRbtnTextColor(3);
				if(previousLevel != 4){
					getMoreData(previousLang, 4, Const.ACTION_RELOAD);
				}
				break;
			case R.id.rbtn_contentlist_level5:
				setRbtnTextColor(4);
				if(previousLevel != 5){
					getMoreData(previousLang, 5, Const.ACTION_RELOAD);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 监听事件
	 */
	private void setListener() {
		programListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The Program and the logo bitmap come from tags on the row view. The bitmap
				// lookup sits in a try block so that a missing or mistyped tag leaves it null and
				// the detail screen still opens.
				Program program = (Program) view.getTag(R.id.tagkey_itemDetail);
				Bitmap logoBitmap = null;
				try {
					logoBitmap = (Bitmap) ((ImageView) view.findViewById(R.id.iv_item_programImg))
							.getTag(R.id.tagkey_logo);
				} catch (Exception e) {
					LogUtil.e(TAG, e.toString());
				}
				Intent i_goProgramDetail = new Intent(ProgramActivity.this, ProgramDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(Const.BUNDLE_ITEM_DETAIL, program);
				bundle.putParcelable(Const.BUNDLE_ITEM_BITMAP, logoBitmap);
				bundle.putInt(Const.BUNDLE_ITEM_SHOWINDEX, 1);
				i_goProgramDetail.putExtras(bundle);
				startActivity(i_goProgramDetail);
			}
		});
		
		programListView.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(isShowAd){
					// The ad shows while the first row is at the top and hides once the first
					// visible index is 2. At index 1 it keeps whatever state it already had.
					if(firstVisibleItem == 0){
						adContentView.setVisibility(View.VISIBLE);
					} else if(firstVisibleItem == 2){
						adContentView.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * 设置listview的adapter
	 * 
	 * @param proList
	 *            节目数据
	 */
	private void setAdapter(List<Program> proList) {
		// Builds a fresh adapter, so the given list replaces the current contents instead of being
		// appended.
		programAdapter = new ProgramAdapter(this, proList, programListView);
		setListAdapter(programAdapter);
	}

	/**
	 * 根据语言和难度请求节目列表
	 * 
	 * @param langIndex
	 * @param level
	 * @param _action
	 */
	private void getMoreData(int langIndex, int level, String _action) {
		// 全部重新加载
		action = _action;
		// A reload restarts at page 1 and clears old rows before showing the spinner. A next page
		// increments first, so a current page of 1 requests page 2.
		if (action.equals(Const.ACTION_RELOAD)) {
			page = 1;
			if (programAdapter != null)
				programAdapter.clear();
			showLoadingView();
		} else if (action.equals(Const.ACTION_NEXTPAGE)) {
			page++;
		}
		
		// Remembered so that the level buttons, the footer and the retry button reuse the current
		// language and level.
		previousLang = langIndex;
		previousLevel = level;

		// The language index selects an entry of Const.langParams, and all three task parameters
		// are passed as strings.
		new GetProgramListTask().execute(Const.langParams[langIndex], Integer.toString(level),
				Integer.toString(page));
	}

	/**
	 * 执行请求数据时显示loading
	 */
	private void showLoadingView() {
		pb.setVisibility(View.VISIBLE);
		programListView.setVisibility(View.GONE);
		ll_empty.setVisibility(View.GONE);
		// The footer is added only when absent, so repeated reloads never stack footers, and a
		// footer removed after a short page comes back.
		if (programListView.getFooterViewsCount() == 0) {
			programListView.addFooterView(v_getMoreDataView);
		}
	}

	private IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Const.ACTION_LANGS_CHANGE);
		return intentFilter;
	}

	/**
	 * 获取节目列表数据
	 */
	class GetProgramListTask extends AsyncTask<String, Void, List<Program>> {

		@Override
		protected List<Program> doInBackground(String... params) {
			List<Program> result = null;
			// With other than three params the result stays null. A reload without network returns
			// null, which leads to the empty view. A next page without network shows a toast and
			// returns null.
			if (params.length == 3) {
				String lang = params[0];
				String level = params[1];
				String page = params[2];
				result = new ArrayList<Program>();
				if (action.equals(Const.ACTION_RELOAD)) {
					if (isUseNet == -1) {// 第一次加载时
						if (Utils.isNetwork(ProgramActivity.this)) {
							result = queryNetData(lang, level, page);
							// isUseNet becomes 1 only when rows come back; an empty or null result
							// leaves its previous value.
							if (result != null && result.size() != 0) {
								isUseNet = 1;
							}
						} else {
							isUseNet = 0;
							return null;
						}
					} else {
						if (Utils.isNetwork(ProgramActivity.this)) {
							result = queryNetData(lang, level, page);
							if (result != null && result.size() != 0) {
								isUseNet = 1;
							}
						} else {
							return null;
						}
					}
				} else if (action.equals(Const.ACTION_NEXTPAGE)) {
					if (Utils.isNetwork(ProgramActivity.this)) {
						result = queryNetData(lang, level, page);
					} else {
						Utils.sendToastBroadcast(ProgramActivity.this, R.string.no_network, 0);
						return null;
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<Program> result) {
			// Both spinners are hidden and the footer button is restored before the result is
			// examined.
			pb_getMore_progress.setVisibility(View.GONE);
			btn_getMore.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
			if (action.equals(Const.ACTION_RELOAD)) {
				if (result != null && result.size() != 0) {
					programListView.setVisibility(View.VISIBLE);
					if (programAdapter != null)
						programAdapter.clear();
					setAdapter(result);
					// Fewer than 10 rows means there are no more pages, so the footer goes. The
					// count check avoids removing a footer that is not attached.
					if (result.size() < 10 && programListView.getFooterViewsCount() == 1) {
						programListView.removeFooterView(v_getMoreDataView);
					}
				} else {
					// The empty view appears only when nothing is already listed, so a failed
					// reload over existing rows leaves them visible.
					if (programAdapter == null || programAdapter.getCount() == 0)
						ll_empty.setVisibility(View.VISIBLE);
				}
			} else if (action.equals(Const.ACTION_NEXTPAGE)) {
				if (result != null) {
					programListView.setVisibility(View.VISIBLE);
					// With no adapter, or with isUseNet not equal to 1, the next-page result
					// replaces the list instead of extending it.
					if (programAdapter == null || isUseNet != 1) {
						setAdapter(result);
					} else {
						for (Program item : result) {
							programAdapter.add(item);
						}
						if (result.size() < 10) {
							programListView.removeFooterView(v_getMoreDataView);
						}
						programAdapter.notifyDataSetChanged();

					}
				} else {
					// Rolling back lets the next footer tap request the same page: a failed page 3
					// sets page back to 2, and the retry asks for 3 again.
					page--;// 没有取到这一页, 下次仍取它
				}
			}
			// Cleared after every completed load, whether it succeeded or failed.
			Const.isRefresh = false;
		}

		private List<Program> queryNetData(String lang, String level, String page) {
			List<Program> result;
			Map<String, String> queryParams = new HashMap<String, String>();
			// Query keys sent to the service; the values are the strings built in getMoreData.
			queryParams.put("Lang", lang);// 语言
			queryParams.put("level", level);// 听力难度级别
			queryParams.put("page", page);// 获取第几页
			result = JsonProvider.getProgramData("http://listen.example/listen/api/Mobile.ashx/?op=GetMenuList", queryParams);
			return result;
		}
	}

	class ChangeLangReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Falls back to language 1 if the extra is missing, and keeps the current level.
			int langs = intent.getIntExtra(Const.LANGS_CHANGE_EXTRA_LANGS, 1);
			getMoreData(langs, previousLevel, Const.ACTION_RELOAD);
		}
	}

	public interface ReloadDrawable {
		public void setDrawable(Drawable d);
	}
	
	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			// Reloads with the saved language index instead of previousLang, keeping the current
			// level.
			getMoreData(PrefsUtil.getLangIndex(ProgramActivity.this), previousLevel, Const.ACTION_RELOAD);
		}
	}
	
	private void setRbtnTextColor(int index){
		// The selected index gets white text and every other button gets black.
		for(int i = 0;i < rbtnArray.size();i++){
			if(i == index){
				rbtnArray.get(i).setTextColor(res.getColor(R.color.white));
			}else{
				rbtnArray.get(i).setTextColor(res.getColor(R.color.black));
			}
		}
	}
	
	private BroadcastReceiver refreshReceiver;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
