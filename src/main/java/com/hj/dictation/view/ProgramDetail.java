/*
 * Activity screen for one program that shows either its item list or its summary, manages the
 * subscription button, and lets the user pick several items to download together. onCreate reads
 * the intent first, because initView and initData depend on isFromMyProgram and program, then
 * starts the first page load and the subscription status query. Pages come from GetMenuListTask,
 * which appends to itemDetailAdapter; page, isAsc and latestListLoaded are the state shared
 * between the click handlers and that task. Background tasks change the subscription views and
 * show toasts by posting codes to subHandler, which runs on the main thread. Batch download reads
 * the adapter's selectedMap, stores each chosen item through DBManager and broadcasts the audio
 * URLs to MediaDownloadService.
 */
package com.hj.dictation.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.bean.Program;
import com.hj.dictation.data.ItemDetailAdapter;
import com.hj.dictation.data.OnDialogButtonClick;
import com.hj.dictation.db.DBManager;
import com.hj.dictation.json.JsonProvider;
import com.hj.dictation.media.download.DownloadInfoList;
import com.hj.dictation.media.download.MediaDownloadService;
import com.hj.dictation_cet.R;
import com.hj.utils.AsyncImageLoader;
import com.hj.utils.Const;
import com.hj.utils.HttpUtil;
import com.hj.utils.ImgUtil;
import com.hj.utils.LogUtil;
import com.hj.utils.StringUtil;
import com.hj.utils.Utils;
import com.hujiang.widget.registration.Login;
import com.hujiang.widget.registration.RegConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for item clicks, long clicks and scrolling on the main list, and for item
 * clicks on the preview list, so handlers must tell these sources apart by state rather than by
 * which list fired.
 */
public class ProgramDetail extends BaseListActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {

	private static final String TAG = "ProgramDetail";

	private ProgressBar pb_loadList;
	private ProgressBar pb_loadLatestList;
	private ProgressBar pb_getMore_progress;
	private ProgressBar pb_loadSubStatus;

	private Button btn_subsc;
	private Button btn_retry;
	private Button btn_GotoList;
	private Button btn_getMore;

	private ImageButton ibtn_download;
	private ImageButton ibtn_enterDownloadMode;
	private ImageButton ibtn_info;
	private ImageButton ibtn_ok;
	private ImageButton ibtn_ab_up;

	private ImageView iv_logo;

	private LinearLayout ll_empty;
	private LinearLayout ll_proInfo;
	private LinearLayout ll_latestArea;
	private LinearLayout ll_line;
	private LinearLayout ll_switchTab;

	private TextView tv_name;
	private TextView tv_diff;
	private TextView tv_summary;
	private TextView tv_summaryDetail;
	private TextView tv_list;
	private TextView tv_selectCount;

	private RelativeLayout rl_listArea;
	private RelativeLayout rl_detailArea;
	private RelativeLayout rl_downloadBar;

	private ListView proListenList;
	private ListView proLatestList;

	private RadioButton rbtn_asc;
	private RadioButton rbtn_desc;
	private RadioGroup rg_order;

	private View v_getMoreDataView;

	private Program program;
	private DBManager dbManager;
	private GetMenuListTask getMenuListTask;
	private ItemDetailAdapter itemDetailAdapter;
	private ItemDetailAdapter latestListAdapter;

	/**
	 * Number of leading items from the first loaded page that are copied into the short preview
	 * list.
	 */
	private int latestItemCount = 3;
	/**
	 * Sent as the isASC request parameter as the text "true" or "false", so it is kept as a string
	 * rather than a boolean.
	 */
	private String isAsc = "false";
	/**
	 * Number of the last requested page, counted from 1; 0 only means nothing has been requested
	 * yet.
	 */
	private int page = 0;
	/**
	 * Which tab opens first: 0 is the item list, 1 is the summary; it comes from the intent.
	 */
	private int showIndex = 1;
	/**
	 * The preview list is built once, from the first page that arrives when no adapter exists yet.
	 */
	private boolean latestListLoaded = false;
	private boolean isFromMyProgram = false;


	/**
	 * The order of these calls matters: the intent must be read before the views and data are set
	 * up, and the listeners must be in place before the first page and the subscription status are
	 * requested.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_detail);
		getIntentData();
		initView();
		initData();
		setListener();
		getMoreData(true);
		initSubButton();
	}

	/**
	 * In multi-select mode a tap toggles the row's checkbox and stores the new state in
	 * selectedMap, keyed by list position; otherwise the tapped item is opened on the dictation
	 * screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 如果显示多选框，则勾选该项，并返回
		// 不进入到听写页面
		if (itemDetailAdapter != null && itemDetailAdapter.showMultipeBox) {

			CheckBox cb = (CheckBox) view.findViewById(R.id.cb_item_downloadFlag);
			if (cb == null)// 底部"更多"行没有勾选框
				return;
			cb.setChecked(!cb.isChecked());
			itemDetailAdapter.selectedMap.put(position, cb.isChecked());

			// Counts the keys from 0 up to the map's size minus one whose value is true. For
			// example, with positions 0 and 2 checked the size is 2, keys 0 and 1 are looked up,
			// and the label shows 1.
			int count = 0;
			SparseBooleanArray map = itemDetailAdapter.selectedMap;
			int size = map.size();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < size; i++) {
				if (map.get(i)) {
					count++;
					sb.append(i + " is selected. ");
				}
			}
			LogUtil.i(TAG, sb.toString());

			tv_selectCount.setText("已选择" + count + "项");

			return;
		}

		// 进入到听写页面
		ItemDetail itemDetail = (ItemDetail) view.getTag(R.id.tagkey_itemDetail);
		// The item comes from the row's tag; a row without that tag, such as the footer, leaves
		// itemDetail null and the tap does nothing.
		LogUtil.d(TAG, itemDetail == null ? "ProgramDetail line 156 : itemDetail==null" : itemDetail.toString());

		if (itemDetail != null) {
			Intent i_goDictationDetail = new Intent(this, DictationDetail.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(Const.BUNDLE_ITEM_DETAIL, itemDetail);
			i_goDictationDetail.putExtras(bundle);
			startActivity(i_goDictationDetail);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long press, so the normal click does not also fire and open
		// the item.
		openDownloadMode();
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The program info header is shown again when the first row is back at the top and hidden
		// once row 3 is the first visible row; positions in between keep whatever state was last
		// set.
		if (!isFromMyProgram) {
			if (firstVisibleItem == 0)
				ll_proInfo.setVisibility(View.VISIBLE);
			else if (firstVisibleItem == 3)
				ll_proInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_ab_up:
			finish();
			break;

		case R.id.ibtn_ab_download:
			openDownloadMode();
			break;

		case R.id.ibtn_ab_info:
			showOrHideProgramInfo();
			break;
		// 点击批量下载操作栏的 OK 按钮
		case R.id.ibtn_programDetail_downloaTooldBar_ok:
			changeMultipeMode(false);
			break;

		// 点击批量下载任务的 Download 按钮
		case R.id.ibtn_programDetail_downloaTooldBar_download:
			changeMultipeMode(false);
			// Leaving multi-select mode only hides the checkboxes; selectedMap is still intact, so
			// the download task started next can read the selection.
			new BatchDownloadTask().execute();
			break;

		case R.id.btn_proDetail_subscriptions:
			if (RegConst.isLogin) {
				// The button's current label decides the action: the "subscribe" text subscribes
				// and the "unsubscribe" text unsubscribes.
				if (btn_subsc.getText().equals(getText(R.string.subscriptions)))
					subscriptions(true);
				else if (btn_subsc.getText().equals(getText(R.string.unsubscriptions)))
					subscriptions(false);
			} else
				Utils.AlertDialog("提示", "订阅节目需要登录", this, new OnDialogButtonClick() {
					@Override
					public void onPositiveButtonClick() {
						showLoginDialog();
					}
					@Override
					public void onNegativeButtonClick() {
					}
				});
			break;

		case R.id.tv_proDetail_list:
			changeDisplayContent(0);
			break;

		case R.id.tv_proDetail_summary:
			changeDisplayContent(1);
			// 如果正在显示列表，且显示了多选框(downloadToolBar)，则隐藏掉
			if (itemDetailAdapter != null && itemDetailAdapter.showMultipeBox) {
				changeMultipeMode(false);
			}
			break;

		case R.id.rbtn_proDetail_desc:
			// Changing the sort order discards the loaded pages and reloads from page 1.
			isAsc = "false";
			setTextColor(0);
			getMoreData(true);
			break;

		case R.id.rbtn_proDetail_asc:
			isAsc = "true";
			setTextColor(1);
			getMoreData(true);
			break;

		}
	}

	/**
	 * Back first leaves multi-select mode; only when that mode is off does it fall through to the
	 * default handling, which closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听Back键
		boolean backHandled = false;

		// 如果back按键被按下,且当前显示批量下载操作栏(开启批量下载模式)
		if (keyCode == KeyEvent.KEYCODE_BACK && itemDetailAdapter != null && itemDetailAdapter.showMultipeBox) {
			changeMultipeMode(false);
			backHandled = true;
		} else {
			backHandled = super.onKeyDown(keyCode, event);
		}

		return backHandled;
	}

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		// The extras bundle must be present; showIndex falls back to 0, the list tab, when it is
		// absent.
		program = (Program) bundle.getSerializable(Const.BUNDLE_ITEM_DETAIL);
		showIndex = bundle.getInt(Const.BUNDLE_ITEM_SHOWINDEX);
		isFromMyProgram = bundle.getBoolean(Const.BUNDLE_IS_FROM_MYPROGRAM, false);
	}

	private void initView() {
		ll_line = (LinearLayout) findViewById(R.id.ll_programDetail_line);
		ll_proInfo = (LinearLayout) findViewById(R.id.ll_programDetail_proInfoAndLogo);
		ll_switchTab = (LinearLayout) findViewById(R.id.ll_programDetail_switchTab);

		rl_downloadBar = (RelativeLayout) findViewById(R.id.rl_programDetail_downloadToolBar);
		tv_selectCount = (TextView) findViewById(R.id.tv_programDetail_selectCount);
		ibtn_ok = (ImageButton) findViewById(R.id.ibtn_programDetail_downloaTooldBar_ok);
		ibtn_download = (ImageButton) findViewById(R.id.ibtn_programDetail_downloaTooldBar_download);

		ibtn_enterDownloadMode = (ImageButton) findViewById(R.id.ibtn_ab_download);
		ibtn_info = (ImageButton) findViewById(R.id.ibtn_ab_info);
		ibtn_ab_up = (ImageButton) findViewById(R.id.ibtn_ab_up);

		iv_logo = (ImageView) findViewById(R.id.iv_proDetail_logo);
		tv_name = (TextView) findViewById(R.id.tv_proDetail_proName);
		tv_diff = (TextView) findViewById(R.id.tv_proDetail_proDiff);
		btn_subsc = (Button) findViewById(R.id.btn_proDetail_subscriptions);
		pb_loadSubStatus = (ProgressBar) findViewById(R.id.pb_proDetail_loadSubStatus);
		tv_summary = (TextView) findViewById(R.id.tv_proDetail_summary);
		tv_summaryDetail = (TextView) findViewById(R.id.tv_proDetail_summaryDetail);
		tv_list = (TextView) findViewById(R.id.tv_proDetail_list);
		rl_listArea = (RelativeLayout) findViewById(R.id.rl_proDetail_listArea);
		rl_detailArea = (RelativeLayout) findViewById(R.id.rl_proDetail_detailArea);
		pb_loadList = (ProgressBar) findViewById(R.id.pb_proDetail_loadingList);
		ll_empty = (LinearLayout) findViewById(R.id.ll_proDetail_empty);
		btn_retry = (Button) findViewById(R.id.btn_proDetail_retry);

		btn_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getMoreData(true) resets page to 1 itself, so clearing it here does not change
				// which page is fetched.
				page = 0;
				getMoreData(true);
			}
		});

		rg_order = (RadioGroup) findViewById(R.id.rg_proDetail_order);
		rbtn_asc = (RadioButton) findViewById(R.id.rbtn_proDetail_asc);
		rbtn_desc = (RadioButton) findViewById(R.id.rbtn_proDetail_desc);
		rbtn_asc.setOnClickListener(this);
		rbtn_desc.setOnClickListener(this);
		rbtn_desc.setChecked(true);
		setTextColor(0);

		proListenList = getListView();
		proLatestList = (ListView) findViewById(R.id.lv_proDetail_latest);
		ll_latestArea = (LinearLayout) findViewById(R.id.ll_proDetail_latestListAre);
		pb_loadLatestList = (ProgressBar) findViewById(R.id.pb_proDetail_loadingLatestList);

		// The "more" footer is inflated once and reused; showLoadingView adds it when missing and
		// a page with fewer than 10 items removes it.
		v_getMoreDataView = LayoutInflater.from(this).inflate(R.layout.footview_more_data, null);
		pb_getMore_progress = (ProgressBar) v_getMoreDataView.findViewById(R.id.pb_footview_progress);
		btn_getMore = (Button) v_getMoreDataView.findViewById(R.id.btn_footview_getMoreData);
		btn_getMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer button is swapped for its spinner until the next page's result comes
				// back.
				pb_getMore_progress.setVisibility(View.VISIBLE);
				btn_getMore.setVisibility(View.GONE);
				getMoreData(false);
			}
		});

		// latestListView 起辅助 ListView 之作用，用相同的 ListView_footView 系列控件
		btn_GotoList = (Button) findViewById(R.id.btn_footview_getMoreData);
		btn_GotoList.setVisibility(View.VISIBLE);
		btn_GotoList.setText(getText(R.string.button_more));
		btn_GotoList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDisplayContent(0);
			}
		});

		// When opened from the user's own programs, the info area starts hidden and the Info
		// button toggles it.
		if (isFromMyProgram) {
			// 我的听写，隐藏节目信息 显示 Info 按钮
			showOrHideProgramInfo(false);
			ibtn_info.setVisibility(View.VISIBLE);
		} else
			// 非我的听写 不显示 Info 按钮
			ibtn_info.setVisibility(View.GONE);
	}

	// 显示或隐藏节目信息区
	private boolean isInfoVisible = true;

	/**
	 * Toggles the header, tab bar and divider together, based on the visibility remembered in
	 * isInfoVisible.
	 */
	private void showOrHideProgramInfo() {
		if (isInfoVisible)
			showOrHideProgramInfo(false);
		else
			showOrHideProgramInfo(true);
	}

	private void showOrHideProgramInfo(boolean isShowInfo) {
		if (isShowInfo) {
			ll_line.setVisibility(View.VISIBLE);
			ll_proInfo.setVisibility(View.VISIBLE);
			ll_switchTab.setVisibility(View.VISIBLE);
			isInfoVisible = true;
		} else {
			ll_line.setVisibility(View.GONE);
			ll_proInfo.setVisibility(View.GONE);
			ll_switchTab.setVisibility(View.GONE);
			isInfoVisible = false;
		}

	}

	private void initData() {
		dbManager = new DBManager(this);

		tv_name.setText(program.getName());
		tv_diff.setText(getText(R.string.title_level).toString() + getText(StringUtil.levelToDiff(program.getLevel())).toString());
		tv_summaryDetail.setText(program.getSummary());

		// Applies the tab chosen by the intent; any index other than 0 or 1 leaves the tab views
		// unchanged.
		changeDisplayContent(showIndex);

		// 异步加载图片
		iv_logo.setImageResource(R.drawable.logo_default);
		AsyncImageLoader loader = new AsyncImageLoader();
		loader.loadDrawable(program.getLogo(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				Bitmap bitmap = ImgUtil.drawableToBitmap(imageDrawable);
				if (bitmap != null)
					iv_logo.setImageBitmap(bitmap);
			}
		});
	}

	private void setListener() {
		ibtn_ok.setOnClickListener(this);
		ibtn_download.setOnClickListener(this);
		ibtn_enterDownloadMode.setOnClickListener(this);
		ibtn_info.setOnClickListener(this);
		btn_subsc.setOnClickListener(this);
		tv_list.setOnClickListener(this);
		tv_summary.setOnClickListener(this);
		ibtn_ab_up.setOnClickListener(this);

		proListenList.setOnItemClickListener(this);
		proListenList.setOnItemLongClickListener(this);
		proListenList.setOnScrollListener(this);
		proLatestList.setOnItemClickListener(this);
	}

	/**
	 * 获取更多数据
	 * 
	 * @param isReload
	 *            更换排序规则后，需要重新加载数据
	 */
	private void getMoreData(boolean isReload) {
		// A reload starts again from page 1 and clears the adapter but keeps it, so later results
		// are appended instead of building a new adapter. A "more" request just moves to the next
		// page, for example from 2 to 3.
		if (isReload) {
			page = 1;
			showLoadingView();
			if (itemDetailAdapter != null)
				itemDetailAdapter.clear();
		} else
			page++;

		// A running request is cancelled so that its late result cannot be appended on top of the
		// new one; onPostExecute ignores cancelled tasks.
		if (getMenuListTask != null)
			if (getMenuListTask.getStatus() == AsyncTask.Status.RUNNING)
				getMenuListTask.cancel(true);
		getMenuListTask = new GetMenuListTask();
		getMenuListTask.execute(program.getId(), Integer.toString(page), isAsc);
	}

	private void initSubButton() {
		// A logged-in user gets the real status from the server; otherwise the button just offers
		// to subscribe.
		if (RegConst.isLogin)
			new GetSubStatus().execute(RegConst.userId, program.getId());
		else {
			btn_subsc.setText(R.string.subscriptions);
			btn_subsc.setVisibility(View.VISIBLE);
		}
	}

	private void showLoginDialog() {
		Login login = new Login(this);
		login.setLoginListener(new Login.LoginCompleteListener() {
			@Override
			public void loginSuccess() {
				Utils.sendLoginBroadcast(ProgramDetail.this);
				// After a successful login the status is queried again so the button matches the
				// user's subscription.
				initSubButton();
			}

			@Override
			public void logoutSuccess() {
				Utils.sendLoginBroadcast(ProgramDetail.this);
			}
		});
		login.showLoginDialog();
	}

	private void showLoadingView() {
		pb_loadList.setVisibility(View.VISIBLE);
		proListenList.setVisibility(View.GONE);
		ll_empty.setVisibility(View.GONE);
		// The footer may have been removed by an earlier short page, so it is added back before a
		// fresh load.
		if (proListenList.getFooterViewsCount() == 0)
			proListenList.addFooterView(v_getMoreDataView);
	}

	private void setAdapter(List<ItemDetail> itemList) {
		// A page with fewer than 10 items is taken as the last one; for example, 7 items removes
		// the footer so no further page can be requested.
		itemDetailAdapter = new ItemDetailAdapter(this, itemList, proListenList);
		setListAdapter(itemDetailAdapter);
		// 不足10，移除footView
		if (itemList.size() < 10 && proListenList.getFooterViewsCount() != 0)
			proListenList.removeFooterView(v_getMoreDataView);
	}

	/**
	 * Index 0 highlights the descending button and 1 the ascending one; other values change
	 * nothing.
	 */
	private void setTextColor(int index) {
		switch (index) {
		case 0:
			rbtn_desc.setTextColor(getResources().getColor(R.color.white));
			rbtn_asc.setTextColor(getResources().getColor(R.color.black));
			break;
		case 1:
			rbtn_desc.setTextColor(getResources().getColor(R.color.black));
			rbtn_asc.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	private void setLatestListAdapter(List<ItemDetail> itemList) {
		List<ItemDetail> tempList = new ArrayList<ItemDetail>();
		try {
			// Copies up to latestItemCount items. With a shorter page the
			// IndexOutOfBoundsException ends the loop early, so 2 items give a 2-row preview.
			for (int i = 0; i < latestItemCount; i++)
				tempList.add(itemList.get(i));
		} catch (IndexOutOfBoundsException e) {
			LogUtil.e(TAG, e.toString());
		}

		latestListAdapter = new ItemDetailAdapter(this, tempList, proLatestList);
		proLatestList.setAdapter(latestListAdapter);

		pb_loadLatestList.setVisibility(View.GONE);
		ll_latestArea.setVisibility(View.VISIBLE);
		// The preview list is sized to its rows, so it does not scroll within its own area.
		setListViewHeightBasedOnChildren(proLatestList);
		latestListLoaded = true;
	}

	/**
	 * 方法功能描述：根据ListView的所有子项的高度设置其高度<br>
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter the height is left unchanged.
		if (listAdapter == null)
			return;
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// Passing 0 for both sizes measures the row with an unspecified size, so each row
			// reports the height it wants.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The total is the sum of the row heights plus one divider between each pair of rows; for
		// example, 3 rows of 60 px with a 1 px divider give 180 + 2 = 182.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Index 0 shows the list, the sort buttons and the download button; index 1 shows the summary
	 * and hides them. The Info button follows the same rule only when the screen was opened from
	 * the user's own programs.
	 */
	private void changeDisplayContent(int index) {
		if (index == 0) {
			ibtn_enterDownloadMode.setVisibility(View.VISIBLE);
			if (isFromMyProgram)
				ibtn_info.setVisibility(View.VISIBLE);

			tv_summary.setTextColor(getResources().getColor(R.color.black));
			tv_list.setTextColor(getResources().getColor(R.color.black));
			tv_summary.setBackgroundDrawable(null);
			tv_list.setBackgroundResource(R.drawable.selected_bg);
			tv_summary.setPadding(0, 8, 0, 8);
			tv_list.setPadding(0, 8, 0, 8);
			rg_order.setVisibility(View.VISIBLE);
			rl_detailArea.setVisibility(View.GONE);
			rl_listArea.setVisibility(View.VISIBLE);

		} else if (index == 1) {
			ibtn_enterDownloadMode.setVisibility(View.GONE);
			if (isFromMyProgram)
				ibtn_info.setVisibility(View.GONE);

			tv_summary.setTextColor(getResources().getColor(R.color.black));
			tv_list.setTextColor(getResources().getColor(R.color.black));
			tv_list.setBackgroundDrawable(null);
			tv_summary.setBackgroundResource(R.drawable.selected_bg);
			tv_summary.setPadding(0, 8, 0, 8);
			tv_list.setPadding(0, 8, 0, 8);
			rg_order.setVisibility(View.GONE);
			rl_listArea.setVisibility(View.GONE);
			rl_detailArea.setVisibility(View.VISIBLE);
		}
	}

	private void subscriptions(boolean isSub) {
		// 未登录，提示用户登录
		if (!RegConst.isLogin) {
			Utils.showToastShort(this, R.string.need_login_to_subscripts);
			return;
		}

		// 查看当前是否可用
		if (Utils.isNetwork(ProgramDetail.this))
			if (isSub) // 执行订阅操作
				new Subscriptions().execute(RegConst.userId, program.getId(), RegConst.userName);
			else
				// 执行取消订阅操作
				new Subscriptions().execute(RegConst.userId, program.getId());
		else
			// 无可用网络
			Utils.showToastShort(this, R.string.no_network);
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages are
	 * handled there; background tasks use it to change views. Codes: 0 hides the button and shows
	 * progress, 1 does the reverse, 2 and 3 show or hide only the progress, 4 clears the list, 5
	 * shows the download-started toast.
	 */
	private Handler subHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				btn_subsc.setVisibility(View.GONE);
				pb_loadSubStatus.setVisibility(View.VISIBLE);
				break;
			case 1:
				btn_subsc.setVisibility(View.VISIBLE);
				pb_loadSubStatus.setVisibility(View.GONE);
				break;
			case 2:
				pb_loadSubStatus.setVisibility(View.VISIBLE);
				break;
			case 3:
				pb_loadSubStatus.setVisibility(View.GONE);

				break;
			case 4:
				if (itemDetailAdapter != null)
					itemDetailAdapter.clear();
				break;

			case 5:
				Utils.showToastShort(ProgramDetail.this, getText(R.string.download_start).toString());
				break;
			}
		}
	};

	/**
	 * 切换是否显示多选框
	 * <ul>
	 * <li><b>true</b>: 显示多选框</li>
	 * <li><b>false</b>: 不显示多选框</li>
	 * </ul>
	 */
	private void changeMultipeMode(boolean openMultipeMode) {
		// Does nothing until the first page has created the adapter. notifyDataSetChanged redraws
		// the rows so their checkboxes appear or disappear.
		if (itemDetailAdapter != null) {

			if (openMultipeMode) {
				itemDetailAdapter.showMultipeBox = true;
				rl_downloadBar.setVisibility(View.VISIBLE);
			} else {
				itemDetailAdapter.showMultipeBox = false;
				rl_downloadBar.setVisibility(View.GONE);
			}

			itemDetailAdapter.notifyDataSetChanged();
		}
	}

	// 开启批量下载模式
	private void openDownloadMode() {
		// Multi-select mode is opened only when the SD card is available, because the selected
		// items are downloaded to it.
		if (!Utils.isSDCardEnabled())
			Utils.showToastShort(ctx, R.string.no_sdcard);
		else
			changeMultipeMode(true);
	}

	/**
	 * Takes the menu id, page number and order as three strings, and posts them to the list
	 * endpoint. It returns null when the argument count is wrong, and an empty list when there is
	 * no network.
	 */
	class GetMenuListTask extends AsyncTask<String, Void, List<ItemDetail>> {

		@Override
		protected List<ItemDetail> doInBackground(String... params) {
			List<ItemDetail> result = new ArrayList<ItemDetail>();

			if (params.length != 3)
				return null;

			String menuId = params[0];
			// These locals shadow the activity's page and isAsc fields within this method only;
			// onPostExecute works on the activity's page field.
			String page = params[1];
			String isAsc = params[2];

			if (Utils.isNetwork(ProgramDetail.this)) {
				Map<String, String> post_params = new HashMap<String, String>();
				post_params.put("page", page);
				post_params.put("menuid", menuId);
				post_params.put("isASC", isAsc);
				LogUtil.w(TAG, "POST参数" + post_params.toString());
				result = JsonProvider.getItemData("http://app.example/listen/api/Mobile.ashx/?op=GetMenuListenList2",
						post_params);
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			if (!isCancelled())
				super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(List<ItemDetail> result) {
			// A cancelled task leaves the views alone, because a newer request owns them.
			if (!isCancelled()) {
				pb_loadList.setVisibility(View.GONE);
				pb_getMore_progress.setVisibility(View.GONE);
				btn_getMore.setVisibility(View.VISIBLE);

				// An empty or failed result past page 1 moves the page number back, for example
				// from 3 to 2, so the next "more" request asks for 3 again. On page 1 the empty
				// view is shown instead.
				if (result == null || result.size() == 0) {
					// 下一页没有取到: 页码退回, 列表照旧显示
					if (page > 1)
						page--;
					else
						ll_empty.setVisibility(View.VISIBLE);
					pb_loadLatestList.setVisibility(View.GONE);
				} else {
					proListenList.setVisibility(View.VISIBLE);
					// Once an adapter exists, new items are appended and the footer is dropped if
					// this page has fewer than 10 items. Otherwise the first page creates the
					// adapter and, only once, the preview list.
					if (itemDetailAdapter != null) {
						for (ItemDetail item : result)
							itemDetailAdapter.add(item);
						// 不足10，移除footView
						if (result.size() < 10 && proListenList.getFooterViewsCount() != 0)
							proListenList.removeFooterView(v_getMoreDataView);
						itemDetailAdapter.notifyDataSetChanged();
					} else {
						setAdapter(result);
						if (!latestListLoaded)
							setLatestListAdapter(result);
					}
				}
			}
		}
	}

	class GetSubStatus extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Hides the button and shows progress while the query runs; the message is handled on
			// the main thread.
			subHandler.sendEmptyMessage(0);

			String result = null;

			if (params.length != 2)
				return null;

			String userId = params[0];
			String menuId = params[1];
			if (Utils.isNetwork(ProgramDetail.this)) {
				Map<String, String> parameters = new HashMap<String, String>();
				LogUtil.w(TAG, "POST参数：UserID=" + userId + ",menuId=" + menuId);
				parameters.put("userID", userId);
				parameters.put("menuID", menuId);
				try {
					result = HttpUtil.getStringUsePost("http://app.example/listen/api/Mobile.asmx/MenuIsSub",
							parameters);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// A null result from a failed request, no network or a wrong argument count falls into
			// the "subscribe" branch, the same as a "not subscribed" answer.
			subHandler.sendEmptyMessage(3);

			btn_subsc.setText(R.string.subscriptions);
			// Any response text containing "true" is read as subscribed, so the button then offers
			// to unsubscribe.
			if (!StringUtil.isBlank(result) && result.contains("true")) {
				btn_subsc.setText(R.string.unsubscriptions);
				btn_subsc.setBackgroundResource(R.drawable.btn_common_bg);
			} else {
				btn_subsc.setText(R.string.subscriptions);
				btn_subsc.setBackgroundResource(R.drawable.btn_sub_bg);
			}
			btn_subsc.setVisibility(View.VISIBLE);
		}
	}

	class Subscriptions extends AsyncTask<String, Void, String> {
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background step has finished.
		 */
		private boolean isSub = true;

		@Override
		protected String doInBackground(String... params) {
			String result = null;

			subHandler.sendEmptyMessage(0);

			// Two arguments mean unsubscribe and three mean subscribe; any other count sends no
			// request, so the result stays null and the no-network toast is shown.
			if (params.length == 2) { // 取消订阅
				isSub = false;
				String userID = params[0];
				String menuID = params[1];
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("userID", userID);
				parameter.put("menuID", menuID);

				try {
					result = HttpUtil.getStringUsePost("http://app.example/listen/api/Mobile.asmx/DisSubMenu",
							parameter);
				} catch (Exception e) {
					e.printStackTrace();
				}

				LogUtil.d(TAG, "取消订阅，参数：" + parameter.toString() + ",返回结果" + result);
			} else if (params.length == 3) { // 订阅节目
				isSub = true;
				String userID = params[0];
				String menuID = params[1];
				String userName = params[2];
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("userID", userID);
				parameter.put("menuID", menuID);
				parameter.put("UserName", userName);

				try {
					result = HttpUtil.getStringUsePost("http://app.example/listen/api/Mobile.asmx/SubMenu",
							parameter);
				} catch (Exception e) {
					e.printStackTrace();
				}

				LogUtil.d(TAG, "订阅节目，参数：" + parameter.toString() + ",返回结果" + result);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A blank result is reported as a network problem. A non-blank result without "true"
			// leaves the button's text and style unchanged.
			if (StringUtil.isBlank(result))
				Utils.showToastShort(ProgramDetail.this, R.string.no_network);
			else {
				int toastResId = R.string.subscriptions_success;
				int btnTextResId = R.string.unsubscriptions;
				int backResId = R.drawable.btn_common_bg;

				if (!isSub) {
					toastResId = R.string.unsubscriptions_success;
					btnTextResId = R.string.subscriptions;
					backResId = R.drawable.btn_sub_bg;
				}
				if (result.contains("true")) {
					Utils.showToastShort(ProgramDetail.this, toastResId);
					btn_subsc.setText(btnTextResId);
					btn_subsc.setBackgroundResource(backResId);
					// Notifies other screens that the user's program list has changed.
					Utils.sendRefreshMyProgramBroadcast(ProgramDetail.this);
				}
			}

			// The button is shown again and the spinner hidden whatever the outcome.
			subHandler.sendEmptyMessage(1);
		}
	}

	// 节目的批量下载
	class BatchDownloadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			startBatchDownload();
			return null;
		}
	}

	private void startBatchDownload() {
		Map<String, String> downloadMap = getDownloadMap();

		// With nothing selected, no broadcast is sent and the selection is left as it is.
		if (downloadMap == null || downloadMap.size() == 0)
			return;

		subHandler.sendEmptyMessage(5);

		Intent i_startDown = new Intent();
		i_startDown.setAction(MediaDownloadService.DOWNLOAD_MEDIA);

		// 封装 Map 到 DownloadInfoList, 通过Bundle 传到 MediaDownloadService
		Bundle bundle = new Bundle();
		// The selected ID to audio URL pairs are wrapped in DownloadInfoList so that they can
		// travel in the broadcast's bundle.
		bundle.putSerializable(MediaDownloadService.DOWNLOAD_LIST, new DownloadInfoList(downloadMap));

		i_startDown.putExtras(bundle);
		sendBroadcast(i_startDown);

		// 清空 SparseBooleanArray map
		itemDetailAdapter.initSelectedMap();
	}

	/**
	 * Walks selectedMap by key, which is a list position. Each checked item is stored in the
	 * database and mapped from its ID to its audio URL; items that share an ID end up as a single
	 * entry.
	 */
	private Map<String, String> getDownloadMap() {
		Map<String, String> downloadMap = new HashMap<String, String>();

		if (itemDetailAdapter != null) {
			SparseBooleanArray downloadItemIndexList = itemDetailAdapter.selectedMap;

			for (int i = 0; i < downloadItemIndexList.size(); i++)
				if (downloadItemIndexList.get(i)) {
					ItemDetail needDownloadItem = itemDetailAdapter.getItem(i);
					dbManager.insertItem(needDownloadItem);
					downloadMap.put(needDownloadItem.ID, needDownloadItem.AudioUrl);
				}
		}

		return downloadMap;
	}
}
