/*
 * Hosts the app's main screen. Three child activities run through a LocalActivityManager and are
 * embedded as pages of a ViewPager, with a sliding cursor image under three tab labels that tracks
 * the selected page. onCreate builds everything in a fixed order: initData creates the manager,
 * the login helper, the receivers and the loading dialog, and picks the start page from network
 * state; then the views, cursor, tabs and pager are built, the download service is started and an
 * update check runs. Other screens drive it through broadcasts asking for exit, login, a toast, a
 * download long-click menu or an article's details. A Handler moves dialog and login work onto the
 * main thread, and the options menu covers login, cache clearing, sharing and feedback.
 */
package com.hj.dictation.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hj.app.share2sns.share.Share2Kaixin;
import com.hj.app.share2sns.share.Share2QQWeibo;
import com.hj.app.share2sns.share.Share2Qzone;
import com.hj.app.share2sns.share.Share2RenRen;
import com.hj.app.share2sns.share.Share2Sina;
import com.hj.app.share2sns.utils.IsTokenExpired;
import com.hj.app.share2sns.utils.KaixinHelper;
import com.hj.app.share2sns.utils.QQHelper;
import com.hj.app.share2sns.utils.QzoneHelper;
import com.hj.app.share2sns.utils.RenRenHelper;
import com.hj.app.share2sns.utils.SinaHelper;
import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.json.JsonProvider;
import com.hj.dictation.media.download.MediaDownloadService;
import com.hj.dictation_cet.R;
import com.hj.utils.Const;
import com.hj.utils.FileUtil;
import com.hj.utils.ImgUtil;
import com.hj.utils.LogUtil;
import com.hj.utils.PrefsUtil;
import com.hj.utils.StringUtil;
import com.hj.utils.UpdateApk;
import com.hj.utils.Utils;
import com.hujiang.widget.registration.Login;
import com.hujiang.widget.registration.RegConst;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 程序总入口Activity
 */
public class Dictation extends Activity {
	
	/**
	 * TAG
	 */
	private static final String TAG = "Dictation";
	
	/**
	 * 显示新闻视图列表
	 */
	private ViewPager mPager;
	/**
	 * ViewPager页面列表
	 */
	private List<View> viewsList;
	/**
	 * 动画图片
	 */
	private ImageView cursor;
	/**
	 * TabHost标签
	 */
	private TextView t1, t2, t3;
	
	/**
	 * 顶部标题栏控件
	 */
	private ImageButton ibtn_ab_up, ibtn_ab_refresh, ibtn_ab_search;
	/**
	 * Shows the selected language name in the title bar. changeLangsTextView blanks it and removes
	 * its listener and background while page 2 is shown.
	 */
	private TextView tv_changelang;
	/**
	 * 动画图片偏移量
	 */
	private int offset = 0;
	/**
	 * 动画图片宽度
	 */
	private int bmpW;
	/**
	 * 页卡索引
	 */
	private int currIndex;
	
	/**
	 * 当前的语种
	 */
	private int langIndex = 4;
	
	/**
	 * ActivityGroup
	 */
	private LocalActivityManager manager = null;
	/**
	 * Each receiver is registered in initData and unregistered in onDestroy, so adding one means
	 * doing both; unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	private BroadcastReceiver exitReceiver;	
	private BroadcastReceiver loginReceiver;
	private BroadcastReceiver getItemReceiver;
	private BroadcastReceiver showToastReceiver;
	private BroadcastReceiver myDownloadLongClickReceiver;

	/**
	 * Loading dialog created in initData. The handler shows it on code 0 and dismisses it on codes
	 * 1 and 3, so worker threads never touch it directly.
	 */
	private ProgressDialog pd;
	/**
	 * Network state is read once in initData. It picks the start page, 1 when online and 2 when
	 * offline, for currIndex, the cursor and the pager.
	 */
	private boolean isNet;
	/**
	 * Set to this activity in initData; showShareEditDialog builds its dialog and inflates its
	 * layout with it.
	 */
	private Context ctx;
	
	
	/**
	 * 分享平台图标
	 */
	private int[] iconsId = {
			R.drawable.share_sinaweibo_logo,
			R.drawable.share_qqweibo_logo,
			R.drawable.share_qzone_logo,
			R.drawable.share_renren_logo,
			R.drawable.share_kaixin_logo};
	
	/**
	 * Created during construction on the main thread, so messages are handled there. Code 0 shows
	 * the dialog, 1 dismisses it with a success toast, 2 opens the login dialog and 3 dismisses
	 * the dialog silently.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:// show pd
				pd.show();
				break;
			case 1:// dismiss pd
				pd.dismiss();
				// Only clearCache sends code 1, so this toast always reports a cleared cache.
				Utils.showToastShort(Dictation.this, R.string.clear_success);
				break;
			case 2://login
				login.showLoginDialog();
				break;
			case 3:
				pd.dismiss();
				break;
			}
		}
	};

	/**
	 * Starts this screen from any context with an explicit Intent.
	 */
	public static void show(Context context) {
		Intent intent = new Intent(context, Dictation.class);
		context.startActivity(intent);
	}

	/** 语种选择监听器 */
	private View.OnClickListener tv_changeLangListener = new View.OnClickListener() {
		// Re-seeded from the label on each click, so confirming without picking a row keeps the
		// same text and skips refresh.
		private String langs = "";

		@Override
		public void onClick(View v) {
			langs = tv_changelang.getText().toString();
			AlertDialog.Builder ad = new AlertDialog.Builder(Dictation.this);
			ad.setTitle(R.string.dialog_choose_lang);
			// langIndex marks the checked row. Choosing a row writes langIndex at once, before the
			// user confirms.
			ad.setSingleChoiceItems(R.array.array_lang, langIndex,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							langIndex = which;
							langs = getResources().getStringArray(
									R.array.array_lang)[langIndex];
						}
					});
			ad.setPositiveButton(R.string.button_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LogUtil.w("所选语种", langs);
							// refresh runs only when the chosen name differs from the label;
							// picking the name already shown sends no broadcast. The label is set
							// afterwards in either case.
							if (!tv_changelang.getText().toString()
									.equals(langs)) {
								refresh(langIndex);
							}
							tv_changelang.setText(langs);
						}
					});
			ad.setNegativeButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ignore
						}
					});
			ad.show();
		}
	};
	/**
	 * Before feedback is submitted, attaches a contact map under one key holding the logged-in
	 * user name, or a fixed placeholder when RegConst reports no login.
	 */
	private FeedBackListener feedbackListener = new FeedBackListener() {
		
		@Override
		public void onSubmitFB(Activity activity) {
			Map<String, String> contactMap = new HashMap<String, String>();
			String username = "未登录";

			if (RegConst.isLogin) {
				username = RegConst.userName;
			}
			contactMap.put("用户名", username);
			UMFeedbackService.setContactMap(contactMap);
		}
		
		@Override
		public void onResetFB(Activity arg0, Map<String, String> arg1,
				Map<String, String> arg2) {
		}
	};
	
	// 初始化
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.launch_page);
		// initData must run first. It creates manager, which getView needs; it sets isNet, which
		// initImageView reads; and it sets currIndex, which initViewPager passes to
		// changeLangsTextView.
		initData(savedInstanceState);
		findView();
		// Sets bmpW, which MyOnPageChangeListener reads once when initViewPager constructs it, so
		// this call has to precede initViewPager.
		initImageView(getScreenWidth());
		initTextView();
		initViewPager();
		startService();
		
		// Runs UpdateApk.autoUpdate off the main thread; the task returns null and has no
		// onPostExecute.
		new UpdateCheckTask().execute();
		UMFeedbackService.setFeedBackListener(feedbackListener);
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		createNoMediaFile();
	}
	
	/** 在媒体和图片目录下创建.nomedia文件 */
	private void createNoMediaFile(){
		try {
			// .nomedia marker files make the Android media scanner skip these folders.
			// createNewFile returns false if the file exists and throws IOException if the folder
			// is missing; that exception is swallowed, and the second file is then not attempted.
			new File(Const.APP_ROOT_PATH + "mediaRes", ".nomedia").createNewFile();
			new File(Const.APP_ROOT_PATH + "images", ".nomedia").createNewFile();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Background wrapper around UpdateApk.autoUpdate; its parameters and result are unused.
	 */
	class UpdateCheckTask extends AsyncTask<String , Void , String>
	{
		@Override
		protected String doInBackground(String... params) {
			
			UpdateApk.autoUpdate(Dictation.this);

			return null;
		}
		
	}
	
	// Activity销毁处理
	protected void onDestroy() {
		super.onDestroy();
		// Passes destruction on to the child activities held by manager; isFinishing tells them
		// whether this is a final finish.
		manager.dispatchDestroy(isFinishing());
		unregisterReceiver(exitReceiver);
		unregisterReceiver(loginReceiver);
		unregisterReceiver(getItemReceiver);
		unregisterReceiver(showToastReceiver);
		unregisterReceiver(myDownloadLongClickReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item MENU_LOGIN toggles between login and logout. The ids must match the cases in
		// onOptionsItemSelected, and the fourth argument sets the display order.
		if (RegConst.getIsLogin()) {
			menu.addSubMenu(0, Const.MENU_LOGIN, 1, getString(R.string.menu_logout)).setIcon(
					R.drawable.ic_menu_myplaces);
		} else {
			menu.addSubMenu(0, Const.MENU_LOGIN, 1, getString(R.string.menu_login)).setIcon(
					R.drawable.ic_menu_myplaces);
		}
		menu.addSubMenu(0, Const.MENU_SHARE, 2, getString(R.string.menu_share)).setIcon(
				R.drawable.ic_menu_share);
		menu.addSubMenu(0, Const.MENU_CLEAR, 3, getString(R.string.menu_clear)).setIcon(
				R.drawable.ic_menu_delete);// 清除缓存
		menu.addSubMenu(0, Const.MENU_MORE, 4, getString(R.string.menu_moreapp)).setIcon(
				R.drawable.ic_menu_more);
		menu.addSubMenu(0, Const.MENU_FEEDBACK, 5, getString(R.string.menu_feedback)).setIcon(
				R.drawable.ic_menu_message);
		menu.addSubMenu(0, Const.MENU_ABOUT, 6, getString(R.string.menu_about)).setIcon(
				R.drawable.ic_menu_info_details);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Const.MENU_LOGIN:// login or logout
			// When logged in, logs out at once. Otherwise it posts code 2, so the handler shows
			// the login dialog from the message queue.
			if (RegConst.isLogin) {
				login.logout();
				Utils.showToastShort(this, getString(R.string.logout_success));
			} else {
				// login is the field built in initData, which the handler uses for code 2.
				handler.sendEmptyMessage(2);
			}
			break;

		case Const.MENU_CLEAR:
			clearDialog();
			break;

		case Const.MENU_EXIT:// exit
			Utils.sendExitBroadcast(this);
			break;
		case Const.MENU_SHARE:
			showShareDialog();
			break;

		case Const.MENU_MORE:
			Utils.enterMoreActivity(this);
			break;

		case Const.MENU_ABOUT:
			Utils.enterAboutActivity(this);
			break;

		case Const.MENU_FEEDBACK:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		default:
			break;
		}
		// The superclass result is returned for every id, so selections are never reported as
		// consumed here.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onCreateOptionsMenu runs once, so item MENU_LOGIN is re-titled here each time the menu
		// opens, in case the login state has changed.
		if (RegConst.getIsLogin()) {
			menu.findItem(Const.MENU_LOGIN).setTitle(getString(R.string.menu_logout));
		} else {
			menu.findItem(Const.MENU_LOGIN).setTitle(getString(R.string.menu_login));
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/** 初始化数据数据 */
	private void initData(Bundle savedInstanceState) {
		ctx = Dictation.this;
		// The second argument puts the manager in single mode, which keeps at most one child
		// activity resumed.
		manager = new LocalActivityManager(this, true);
		// Passes saved state to the child activities. It has to run before manager.startActivity
		// is called in getView.
		manager.dispatchCreate(savedInstanceState);

		// login must exist before handler code 2 or menu item MENU_LOGIN can use it.
		login = new Login(this);
		login.setLoginListener(new Login.LoginCompleteListener() {

			@Override
			public void loginSuccess() {
				// Login and logout send the same broadcast, so listeners have to check the state
				// themselves.
				Utils.sendLoginBroadcast(Dictation.this);
			}

			@Override
			public void logoutSuccess() {
				Utils.sendLoginBroadcast(Dictation.this);
			}
		});

		// The saved index replaces the field default of 4 and becomes the checked row in the
		// language dialog.
		langIndex = PrefsUtil.getLangIndex(this);

		exitReceiver = new ExitReceiver();
		registerReceiver(exitReceiver, Utils.getExitIntentFilter(this));

		loginReceiver = new StartLoginReceiver();
		registerReceiver(loginReceiver, getIntentFilter());

		getItemReceiver = new GetItemReceiver();
		registerReceiver(getItemReceiver, getGetItemIntentFilter());

		showToastReceiver = new ShowToastReceiver();
		registerReceiver(showToastReceiver, Utils.getToastIntentFilter(this));
		
		myDownloadLongClickReceiver = new MyDownloadLongClickReceiver();
		registerReceiver(myDownloadLongClickReceiver, Utils.getMyDownloadItemLongClickIntentFilter(this));
		
		// Created once here and reused by clearCache and by the article fetch.
		pd = Utils.createLoadingDialog(this, R.string.processing);

		/* 判断网络类型,以便给currIndex赋值 */
		isNet = Utils.isNetwork(this);
		// With network, the app opens on the middle page (1); without it, on the personal page
		// (2). initImageView and initViewPager repeat the same choice from isNet.
		if (isNet) {
			currIndex = 1;
		} else {
			currIndex = 2;
		}

	}

	/** 查找控件 */
	private void findView() {
		ibtn_ab_up = (ImageButton)findViewById(R.id.ibtn_ab_up);
		ibtn_ab_up.setBackgroundDrawable(null);
		//设置为当前语种
		tv_changelang = (TextView) findViewById(R.id.tv_ab_changeLang);
		// The index is read from PrefsUtil again rather than from langIndex. A saved index outside
		// array_lang throws ArrayIndexOutOfBoundsException.
		tv_changelang.setText(getResources().getStringArray(
				R.array.array_lang)[PrefsUtil.getLangIndex(this)]);
		tv_changelang.setOnClickListener(tv_changeLangListener);

		ibtn_ab_refresh = (ImageButton) findViewById(R.id.ibtn_ab_refresh);
		ibtn_ab_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only broadcasts a refresh request; this activity loads nothing itself.
				Utils.sendRefreshBroadcast(Dictation.this);
			}
		});

		ibtn_ab_search = (ImageButton) findViewById(R.id.ibtn_ab_search);
		ibtn_ab_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.d(TAG, "搜索按钮被点击");
				// onSearchRequested reports whether a search was started; the result is only
				// logged.
				boolean b = onSearchRequested();
				LogUtil.d(TAG, "搜索是否成功调用:" + b);
			}
		});
	}

	/** 初始化动画图片 */
	private void initImageView(int screenW) {
		cursor = (ImageView) findViewById(R.id.cursor);
		Bitmap bmpCursor = BitmapFactory.decodeResource(getResources(),
				R.drawable.cursor);

		// Scales the cursor to one tab's width, a third of the screen, and keeps its height. For
		// example, a 720-pixel screen gives bmpW 240.
		bmpCursor = ImgUtil.zoomBitmap(bmpCursor, screenW / 3,
				bmpCursor.getHeight());
		cursor.setImageBitmap(bmpCursor);

		bmpW = bmpCursor.getWidth();

		// offset is fixed at 0, so every cursor position is a whole multiple of bmpW.
		offset = 0;

		LogUtil.d(TAG, "图片宽度=" + bmpW + ",屏幕宽度=" + screenW + ",offset=" + offset);

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);

		if (isNet) {
			// The cursor starts on the same page as currIndex and the pager.
			setCursorToIndex(1);
		} else {
			setCursorToIndex(2);
		}
	}

	/**
	 * Jumps the cursor to a tab with a zero-length animation. one is a tab width, so index 2 on a
	 * 720-pixel screen moves it from 0 to 480, and setFillAfter keeps it there.
	 */
	private void setCursorToIndex(int index) {
		int one = offset * 2 + bmpW;
		Animation animation = new TranslateAnimation(offset, one * index, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(0);
		cursor.startAnimation(animation);
	}

	/** 获取屏幕宽度,即动画划屏的距离 */
	private int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;

		return screenW;
	}

	/** 初始化文本 */
	private void initTextView() {
		t1 = (TextView) findViewById(R.id.tv_launch_tab_featured);
		t2 = (TextView) findViewById(R.id.tv_launch_tab_program);
		t3 = (TextView) findViewById(R.id.tv_launch_tab_personal);

		// Tabs only move the pager. The cursor, currIndex and the title label change in
		// onPageSelected.
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
	}

	/** 重写onTouchEvent */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogUtil.d(TAG, "");
		return super.onTouchEvent(event);
	}

	/** 初始化ViewPager */
	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		// Page order is fixed at 0 hot list, 1 program and 2 personal. Tab indexes, currIndex and
		// the cases in onPageSelected all rely on this order.
		viewsList = new ArrayList<View>();
		Intent i_goHotList = new Intent(this, HotList.class);
		viewsList.add(getView("hotlist", i_goHotList));
		Intent i_goProgram = new Intent(this, ProgramActivity.class);
		viewsList.add(getView("program", i_goProgram));
		Intent i_goMyDictation = new Intent(this, MyDictation.class);
		viewsList.add(getView("mydictation", i_goMyDictation));

		// Both branches attach the same adapter and listener and differ only in the start page.
		if (isNet) {
			mPager.setAdapter(new MyPagerAdapter(viewsList));
			mPager.setCurrentItem(1);
			// setCurrentItem runs before the listener is attached, so the start page raises no
			// onPageSelected; initImageView has already placed the cursor.
			mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		} else {
			mPager.setAdapter(new MyPagerAdapter(viewsList));
			mPager.setCurrentItem(2);
			mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		}
		// Applies the start page to the title label. Offline, this hides the language selector
		// straight away.
		changeLangsTextView(currIndex);
		LogUtil.e("是否登录", RegConst.isLogin + "");
	}

	/** 开启下载服务 */
	private void startService() {
		Intent intent = new Intent();
		intent.setClass(this, MediaDownloadService.class);
		// Starts the download service; it keeps running after this activity finishes unless it
		// stops itself.
		startService(intent);
	}

	/** 加载子Activity到ViewPager */
	private View getView(String id, Intent intent) {
		// Creates the child activity registered under id and returns its Window; that window's
		// decor view becomes the page.
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * 语种发生切换,发起全局刷新
	 */
	private void refresh(int langIndex) {
		// Const.isRefresh is a shared static flag. While it is true, further language changes are
		// dropped, and this method never clears it. The index is saved before the broadcast, and
		// the level extra is always 0.
		if (!Const.isRefresh) {
			Const.isRefresh = true;
			PrefsUtil.saveLangIndex(this, langIndex);
			Intent i_refresh = new Intent();
			i_refresh.setAction(Const.ACTION_LANGS_CHANGE);
			i_refresh.putExtra(Const.LANGS_CHANGE_EXTRA_LANGS, langIndex);
			i_refresh.putExtra(Const.LANGS_CHANGE_EXTRA_LEVEL, 0);
			sendBroadcast(i_refresh);
		}
	}

	// 自定义广播接收类
	class ExitReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Every exit request goes through the confirmation dialog, not a direct finish.
			exitDialog();
		}
	}

	/**
	 * Remember that page 2 hid the label and what text it showed, so leaving that page can restore
	 * it. This langs is separate from the one in tv_changeLangListener.
	 */
	private boolean isFromPersonal = false;
	private String langs = "";
	/**
	 * 根据动画位置改变头部标题文件
	 * 
	 * @param index
	 *            动画现在的位置
	 */
	private void changeLangsTextView(int index) {
		// On page 2, saves the label text, then clears it and removes its background and click
		// listener.
		if (index == 2) {// 动画到了我的听写
			isFromPersonal = true;
			langs = tv_changelang.getText().toString();
			tv_changelang.setText("");
			tv_changelang.setBackgroundDrawable(null);
			tv_changelang.setOnClickListener(null);
		} else if (isFromPersonal) {
			isFromPersonal = false;
			if (!StringUtil.isBlank(langs)) {
				tv_changelang.setText(langs);
				langs = "";
			}
			tv_changelang
					.setBackgroundResource(R.drawable.tv_ab_lang_selector);
			tv_changelang.setOnClickListener(tv_changeLangListener);
		}
	}

	/**
	 * one and two are computed once, when the listener is constructed, so bmpW must already be
	 * set. With offset 0 they are one and two tab widths, for example 240 and 480 on a 720-pixel
	 * screen.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int one = offset * 2 + bmpW;
		int two = one * 2;

		public void onPageSelected(int arg0) {
			Animation animation = null;
			// Each case slides from the old tab's position, chosen by currIndex, to the new one.
			// For example, going from page 2 to page 0 slides from two to 0.
			switch (arg0) {
			case 0:// 精听精讲
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:// 新闻精听
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:// 我的听写
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			// currIndex is updated before changeLangsTextView so that it sees the new page.
			currIndex = arg0;
			animation.setFillAfter(true);
			// A 300 ms slide; setFillAfter leaves the cursor at the target.
			animation.setDuration(300);
			cursor.startAnimation(animation);
			changeLangsTextView(currIndex);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/** 定义ViewPager适配器 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Holds the prebuilt page views. Pages are never recreated, only attached to and detached
		 * from the pager.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Removes the view from the pager but keeps it in the list, so instantiateItem can add the
		 * same view back later.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		public void finishUpdate(View arg0) {
		}

		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Adds the prebuilt view as the pager's first child and returns the view itself as the
		 * key. isViewFromObject then matches it by identity.
		 */
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Saves no state, so restoreState has nothing to restore.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}
	}

	/** 定义标签事件类 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 1;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			// setCurrentItem triggers onPageSelected whenever the page actually changes.
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * Reached through ExitReceiver. Confirming finishes the activity, and onDestroy then
	 * unregisters the receivers and destroys the child activities.
	 */
	private void exitDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				Dictation.this);
		alertDialog.setMessage(R.string.exit)
				.setPositiveButton(R.string.button_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Dictation.this.finish();
							}
						})
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
		alertDialog.show();
	}

	private void clearDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(Dictation.this);
		
		alertDialog.setMessage(R.string.clear_verify)
		.setPositiveButton(R.string.button_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cache clearing starts only after this confirmation.
						clearCache();
					}
				})
		.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}

	private void clearCache() {
		// File deletion runs on a worker thread, and the dialog is shown and hidden through
		// handler codes 0 and 1. After deletion it calls Utils.sendDownloadCompleteBroadcast with
		// -2 and an empty string.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				FileUtil.delAllFile();
				handler.sendEmptyMessage(1);
				Utils.sendDownloadCompleteBroadcast(Dictation.this, -2, "");
			}
		});

		t.start();
	}
	
	/**
	 * position is the int array taken from the long-click broadcast and passed on unchanged; only
	 * row 0 of array_progress_item acts.
	 */
	private void showMyDownloadLongClickDialog(final int[] position){
		AlertDialog.Builder ad = new AlertDialog.Builder(Dictation.this);
		ad.setTitle(R.string.dialog_progress);
		ad.setItems(R.array.array_progress_item, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
                switch(which){
                case 0://删除选中项目
                	Utils.sendMyDownloadDeleteBroadcast(Dictation.this, position);
                	break;
                default:
                	break;
                }
        }
		});
		ad.show();
	}
	
	/**
	 * Rows 0 to 4 map to five social platforms. When IsTokenExpired.expiredOrNot returns 1 for the
	 * platform's key, an editable post dialog opens; any other value opens showLicenseDialog for
	 * authorization. Row 5 hands the text to the system share chooser.
	 */
	private void showShareDialog(){
		AlertDialog.Builder ad = new AlertDialog.Builder(Dictation.this);
		ad.setTitle(R.string.menu_share);
		ad.setItems(R.array.array_share_list,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String shareContent = getResources().getString(
								R.string.share_content);
						IsTokenExpired isTokenExpired = new IsTokenExpired(
								Dictation.this);
						Intent intent;
						switch (which) {
						case 0:
							LogUtil.w(TAG, "新浪微博");
							// Only a return of 1 counts as a usable token. The success toast
							// follows the helper's send call directly.
							if (isTokenExpired.expiredOrNot("sina") == 1) {
								showShareEditDialog(shareContent,
										new ConfirmListener() {
											public void confirm(String content) {
												SinaHelper sinaHelper = new SinaHelper(Dictation.this);
												sinaHelper.sendWeibo(content);
												Toast.makeText(Dictation.this, "分享成功！", Toast.LENGTH_SHORT).show();
											}
										});
							} else {
								showLicenseDialog("新浪微博", which);
							}
							break;

						case 1:
							LogUtil.w(TAG, "腾讯微博");
							if (isTokenExpired.expiredOrNot("qq") == 1) {
								showShareEditDialog(shareContent,
										new ConfirmListener() {
											public void confirm(String content) {
												QQHelper qqHelper = new QQHelper(Dictation.this);
												qqHelper.sendWeibo(content);
												Toast.makeText(Dictation.this, "分享成功！", Toast.LENGTH_SHORT).show();
											}
										});
							} else {
								showLicenseDialog("腾讯微博", which);
							}
							break;

						case 2:
							LogUtil.w(TAG, "Qzone");
							if (isTokenExpired.expiredOrNot("qzone") == 1) {
								showShareEditDialog(shareContent,
										new ConfirmListener() {
											public void confirm(String content) {
												QzoneHelper qzone = new QzoneHelper(Dictation.this);
												qzone.sendZone(content);
												Toast.makeText(Dictation.this, "分享成功！", Toast.LENGTH_SHORT).show();
											}
										});
							} else {
								showLicenseDialog("QQ空间", which);
							}
							break;
						case 3:
							LogUtil.w(TAG, "人人网");
							if (isTokenExpired.expiredOrNot("renren") == 1) {
								showShareEditDialog(shareContent,
										new ConfirmListener() {
											public void confirm(String content) {
												RenRenHelper renRenHelper = new RenRenHelper(Dictation.this);
												renRenHelper.updateStatus(content);
												Toast.makeText(Dictation.this, "分享成功！", Toast.LENGTH_SHORT).show();
											}
										});
							} else {
								showLicenseDialog("人人网", which);
							}
							break;

						case 4:
							LogUtil.w(TAG, "开心网");
							if (isTokenExpired.expiredOrNot("kaixin") == 1) {
								showShareEditDialog(shareContent,
										new ConfirmListener() {
											public void confirm(String content) {
												KaixinHelper kaixinHelper = new KaixinHelper(Dictation.this);
												kaixinHelper.sendRecord(content);
												Toast.makeText(Dictation.this, "分享成功！", Toast.LENGTH_SHORT).show();
											}
										});
							} else {
								showLicenseDialog("开心网", which);
							}
							break;
						case 5:
							LogUtil.w(TAG, "系统分享");
							// A plain-text ACTION_SEND wrapped in a chooser, so no platform token
							// is needed.
							intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_TEXT, shareContent);
							intent.setType("text/plain");
							startActivity(Intent.createChooser(intent,
									"分享到哪里？"));
							break;
						default:
							break;
						}
					}
				});
		ad.show();
	}
	
	/**
	 * Prefills an EditText with content. On confirm, the edited text, not the original, goes to
	 * confirmListener; cancel only closes the dialog.
	 */
	private void showShareEditDialog(final String content, final ConfirmListener confirmListener){
		AlertDialog shareEditDialog = new AlertDialog.Builder(ctx).create();
		final View shareEditView = View.inflate(ctx, R.layout.widget_share_edit_dialog, null);
		final EditText et_content = (EditText) shareEditView.findViewById(R.id.et_share_content);
		et_content.setText(content);
		shareEditDialog.setView(shareEditView);
		shareEditDialog.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getText(R.string.button_confirm), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmListener.confirm(et_content.getText().toString());
					}
				});
		shareEditDialog.setButton(AlertDialog.BUTTON_NEGATIVE, ctx.getText(R.string.button_cancel), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//ignore
					}
				});
		shareEditDialog.show();
	}
	
	/**
	 * Callback that receives the text confirmed in showShareEditDialog.
	 */
	private interface ConfirmListener{
		public void confirm(String content);
	}

	/**
	 * Built in initData and used by handler code 2 and by the MENU_LOGIN branch of
	 * onOptionsItemSelected.
	 */
	private Login login;

	/**
	 * shareId indexes iconsId and selects the authorization activity, in the same 0 to 4 order as
	 * showShareDialog. Changing the share list order means changing both.
	 */
	private void showLicenseDialog(String sns, final int shareId) {
		final StringBuffer nName = new StringBuffer();
		nName.append("确定前往").append(sns).append("认证?");

		new AlertDialog.Builder(this)
				.setTitle("应用未授权或已经过期，请重新授权.")
				.setIcon(iconsId[shareId])
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								switch (shareId) {
								case 0: {
									intent.setClass(Dictation.this,
											Share2Sina.class);
									break;
								}
								case 1: {
									intent.setClass(Dictation.this,
											Share2QQWeibo.class);
									break;
								}
								case 2: {
									intent.setClass(Dictation.this,
											Share2Qzone.class);
									break;
								}
								case 3: {
									intent.setClass(Dictation.this,
											Share2RenRen.class);
									break;
								}
								case 4: {
									intent.setClass(Dictation.this,
											Share2Kaixin.class);
									break;
								}
								default:
									break;
								}
								startActivity(intent);
							}
						}).show();
	}

	/** 接受启动登录广播,并启动登录界面 */
	private class StartLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds a fresh Login for each request instead of using the login field. Its listener
			// sends the same login broadcast as the one in initData.
			Login login = new Login(Dictation.this);
			login.setLoginListener(new Login.LoginCompleteListener() {

				@Override
				public void loginSuccess() {
					Utils.sendLoginBroadcast(Dictation.this);
				}

				@Override
				public void logoutSuccess() {
					Utils.sendLoginBroadcast(Dictation.this);
				}
			});
			login.showLoginDialog();
		}
	}

	private class GetItemReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//获取articleID
			String articleId = intent.getStringExtra("ArticleID");
			//获取听写详细内容
			handler.sendEmptyMessage(0);
			// Shows the dialog with code 0 before the fetch; onPostExecute dismisses it with code
			// 3 whatever the result.
			GetListenDetail get = new GetListenDetail();
			get.execute(articleId);
		}
	}
	
	class ShowToastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Both extras default to -1, so the toast appears only when both are present.
			int messageId = intent.getIntExtra(Const.MESSAGEID, -1);
			int duration = intent.getIntExtra(Const.DURATION, -1);
			if((messageId != -1) && (duration != -1)){
				Utils.showToast(Dictation.this, messageId, duration);
			}
		}
	}
	
	private class MyDownloadLongClickReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Passes the positions along without checking them.
			final int[] position = intent.getIntArrayExtra(Const.POSITON);
			showMyDownloadLongClickDialog(position);
		}
	}

	/**
	 * 获取精听详细内容的进程
	 */
	class GetListenDetail extends AsyncTask<String, Void, List<ItemDetail>> {
		@Override
		protected List<ItemDetail> doInBackground(String... params) {
			// The result stays an empty list when there is no network and becomes null when params
			// does not hold exactly one id; onPostExecute treats both cases as no data.
			List<ItemDetail> result = new ArrayList<ItemDetail>();
			if (params.length != 1) {
				result = null;
			} else {
				String articleId = params[0];
				LogUtil.d(TAG, "获取到的articleId=" + articleId);

				if (Utils.isNetwork(Dictation.this)) {
					Map<String, String> postParams = new HashMap<String, String>();
					postParams.put("ID", articleId);
					// Posts the article id as form field ID and parses the JSON reply into
					// ItemDetail objects.
					result = JsonProvider
							.getItemData("http://app.dictation.example/listen/api/Mobile.ashx/?op=GetListen", postParams);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<ItemDetail> result) {
			// Code 3 closes the dialog that GetItemReceiver opened with code 0, before either
			// branch runs.
			handler.sendEmptyMessage(3);
			if (result == null || result.size() == 0) {
				Toast.makeText(Dictation.this, R.string.no_data,
						Toast.LENGTH_SHORT).show();
			} else {
				// Only the first item is used. It travels as a Serializable in the Bundle, so
				// ItemDetail has to stay Serializable.
				ItemDetail item = result.get(0);
				/* 获取完成后启动精听详细页面 */
				Intent i_goDictationDetail = new Intent(Dictation.this,
						DictationDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(Const.BUNDLE_ITEM_DETAIL, item);
				i_goDictationDetail.putExtras(bundle);
				startActivity(i_goDictationDetail);

			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not finish the activity. It sends the exit broadcast, which ExitReceiver turns
		// into the confirmation dialog, and returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.sendExitBroadcast(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		// Matches only ACTION_START_LOGIN, which StartLoginReceiver answers with a login dialog.
		intentFilter.addAction(Const.ACTION_START_LOGIN);
		return intentFilter;
	}

	private IntentFilter getGetItemIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		// Matches only ACTION_GET_LISTEN_DETAIL. The sender supplies the id in the ArticleID
		// string extra.
		intentFilter.addAction(Const.ACTION_GET_LISTEN_DETAIL);
		return intentFilter;
	}
}
