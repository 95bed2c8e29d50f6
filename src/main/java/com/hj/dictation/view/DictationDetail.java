/*
 * Shows one dictation item: its titles, summary, source text, translation and annotations, plus an
 * audio player with a seek bar and two draggable A/B flags that mark a stretch to repeat. onCreate
 * reads the ItemDetail from the intent extras, builds the views, creates the StreamingMediaPlayer,
 * registers two broadcast receivers and then wires the listeners; onDestroy stops the player and
 * undoes each registration. Audio plays from a local ".hjmp3" file when one exists and no download
 * is running, and otherwise streams from the item's URL. Flag pixel positions are turned into
 * fractions of the seek bar width, which the player takes as its start and end points. Download
 * results and login changes arrive as broadcasts that the inner receivers apply to the buttons and
 * text.
 */
package com.hj.dictation.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.db.DBManager;
import com.hj.dictation.media.StreamingMediaPlayer;
import com.hj.dictation_cet.R;
import com.hj.utils.Const;
import com.hj.utils.FileUtil;
import com.hj.utils.HttpUtil;
import com.hj.utils.LogUtil;
import com.hj.utils.StringUtil;
import com.hj.utils.Utils;
import com.hujiang.widget.registration.Login;
import com.hujiang.widget.registration.RegConst;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DictationDetail extends BaseActivity {

	private static final String TAG = "DictationDetail";
	/**
	 * Static, so its value is shared by every instance of this screen. initView resets it from
	 * whether a local file exists. The control button moves it from disabled to none, and the
	 * repeater button cycles it through none, one and two, then back to none.
	 */
	public static String STATUS = Const.FLAG_DISENABLED; // no_flag,only_flag_a,two_flag,disabled
	//LayoutView
	private TextView tv_ab_title; //标题
	private ImageButton ibtn_up,ibtn_search,ibtn_ctrl,ibtn_repeater,ibtn_download,ibtn_delete,ibtn_flagA,ibtn_flagB,ibtn_xunhuan;
	private SeekBar sb_progress; //进度条
	private TextView tv_totalTime,tv_currTime,tv_tips; //播放时间
	private TextView tv_cTitle,tv_sTitle;
	private ImageView iv_banner; //顶部图片
	private TextView tv_summary,tv_source,tv_trans,tv_zhujie,tv_summaryDetail,tv_sourceDetail,tv_transDetail,tv_zhujieDetail; //内容
	private TextView tv_flagATime,tv_flagBTime; //拖动A\B旗时显示的时间
	private ProgressBar pb_download; //显示下载进度条
	private LinearLayout line_source,line_trans,line_zhujie,ll_playerArea;
	private Button btn_login;
	private ImageView iv_hidePlayer;
	
	//功能类
	private StreamingMediaPlayer streamPlayer; //多媒体播放类
	/**
	 * Set in getItemDetail before any view is built. initView, setSearchInfo, the download code
	 * and the receivers all read it, so it must be filled first.
	 */
	private ItemDetail itemDetail;

	
	//自定义属性
	private int leftLimit,rightLimit; //控制播放区域左右限制值
	/**
	 * Measured in pixels and compared against the flags' left edges, both while dragging and when
	 * setFlag places flag B.
	 */
	private int minimumDistance = 10; //两面旗之间的最小距离（因为旗有宽度,防止重叠）	
	/**
	 * Set by the download button and cleared by DownloadReceiver. While it is true, startPlayer
	 * streams from the URL even if a local file exists.
	 */
	private boolean isDownloading = false; //是否正在下载中 
	/**
	 * Set only when the phone listener itself paused a playing player. Because of this, an idle
	 * call state resumes only playback that the listener stopped.
	 */
	private boolean waitingOnCall = false; //是否因为打电话而暂停（播放）
	
	//广播接收者类
	private BroadcastReceiver downloadReceiver; //广播接收者
	private BroadcastReceiver loginCompleteReceiver; //登陆成功后广播的Receiver
	/**
	 * Kept as a field so onDestroy can pass this same object with LISTEN_NONE.
	 */
	private Mp3ListenPhoneStateListener phoneListener; //来电监听, onDestroy 时注销
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dictation_detail);
		
		//得到电话的状态
		phoneListener = new Mp3ListenPhoneStateListener();  
		TelephonyManager telephonyManager = (TelephonyManager)  
		getSystemService(Context.TELEPHONY_SERVICE);  
		// This registration happens before initData creates streamPlayer, so the listener checks
		// streamPlayer for null.
		telephonyManager.listen(phoneListener,  
		PhoneStateListener.LISTEN_CALL_STATE);  

		// The order matters. initView reads itemDetail. setListener dereferences streamPlayer,
		// which initData creates, so initData must run before setListener.
		getItemDetail();
		initView();
		initData();
		setListener();
	}

	@Override
	protected void onDestroy() {
		streamPlayer.stop();
		// Resets the static loading flag that gates the play button, so that a new detail screen
		// does not start out blocked.
		Const.isLoading = false;
		// Both receivers were registered in initData and are unregistered here with the same
		// objects.
		unregisterReceiver(downloadReceiver);
		unregisterReceiver(loginCompleteReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		// Undoes the static search settings that getItemDetail set through setSearchInfo.
		clearSearchInfo();
		super.onDestroy();
	}
	
	private void getItemDetail() {
		Bundle bundle = getIntent().getExtras();
		// Expects a Serializable ItemDetail under Const.BUNDLE_ITEM_DETAIL. If the intent has no
		// extras, bundle is null and this line throws.
		itemDetail = (ItemDetail) bundle.getSerializable(Const.BUNDLE_ITEM_DETAIL);
		setSearchInfo();
	}

	private void initView() {
		//得到内容区域中的控件
		/* ActionBar区域 */
		this.tv_ab_title = (TextView)findViewById(R.id.tv_ab_title);
		this.tv_ab_title.setText(R.string.ab_details);
		this.ibtn_up = (ImageButton)findViewById(R.id.ibtn_ab_up);
		this.ibtn_search = (ImageButton)findViewById(R.id.ibtn_ab_search);
		
		/*听写内容区域*/
		this.sb_progress = (SeekBar)findViewById(R.id.sb_dictationDetail_progress);
		this.tv_totalTime = (TextView)findViewById(R.id.tv_dictationDetail_totalTime);
		// The duration is stored as text and parsed with Integer.parseInt, so non-numeric text
		// throws here during onCreate.
		this.tv_totalTime.setText(StringUtil.secondToTime(Integer.parseInt(itemDetail.getDuration())));
		this.tv_currTime = (TextView)findViewById(R.id.tv_dictationDetail_playTime);
		this.ibtn_flagA = (ImageButton)findViewById(R.id.ibtn_dictationDetail_flagA);
		this.ibtn_flagB = (ImageButton)findViewById(R.id.ibtn_dictationDetail_flagB);
		this.tv_tips = (TextView)findViewById(R.id.tv_dictationDetail_tips);
		
		this.iv_hidePlayer = (ImageView)findViewById(R.id.iv_dictationDetail_hidePlayer);
		this.iv_hidePlayer.setImageDrawable(null);
		this.iv_hidePlayer.setImageResource(R.drawable.btn_hide_player);
		this.ll_playerArea = (LinearLayout)findViewById(R.id.ll_dictationDetail_playerArea);
		
		this.tv_flagATime = (TextView)findViewById(R.id.tv_dictationDetail_flagATime);
		this.tv_flagBTime = (TextView)findViewById(R.id.tv_dictationDetail_flagBTime);
		this.ibtn_ctrl = (ImageButton)findViewById(R.id.ibtn_dictationDetail_control);
		this.ibtn_repeater = (ImageButton)findViewById(R.id.ibtn_dictationDetail_repeater);
		this.ibtn_download = (ImageButton)findViewById(R.id.ibtn_dictationDetail_download);
		this.ibtn_delete = (ImageButton)findViewById(R.id.ibtn_dictationDetail_delete);
		this.ibtn_xunhuan = (ImageButton)findViewById(R.id.ibtn_dictationDetail_xunhuan);
		// Whether a local file exists decides the starting state. If it does, the delete button is
		// shown and flags are usable (STATUS none). If not, the download button is shown and flags
		// stay disabled until playback is requested. getMediaFile may also rename an old ".mp3"
		// file here as a side effect.
		if(getMediaFile() != null){
			this.ibtn_download.setVisibility(View.GONE);
			this.ibtn_delete.setVisibility(View.VISIBLE);
			STATUS = Const.FLAG_NONE;
		}else{
			this.ibtn_download.setVisibility(View.VISIBLE);
			this.ibtn_delete.setVisibility(View.GONE);
			STATUS = Const.FLAG_DISENABLED;
		}
		this.pb_download = (ProgressBar)findViewById(R.id.pb_dictationDetail_download);
		
		this.tv_cTitle = (TextView)findViewById(R.id.tv_dictationDetail_cTitle);
		this.tv_cTitle.setText(itemDetail.getcTitle());
		this.tv_sTitle = (TextView)findViewById(R.id.tv_dictationDetail_sTitle);
		if(StringUtil.isBlank(itemDetail.getsTitle())){
			this.tv_sTitle.setVisibility(View.GONE);
		}else{
			this.tv_sTitle.setText(itemDetail.getsTitle());
		}
		
		this.iv_banner = (ImageView)findViewById(R.id.iv_dictationDetail_banner);
		
		this.iv_banner.setVisibility(View.GONE);
		this.tv_summary = (TextView)findViewById(R.id.tv_dictationDetail_summary);
		this.tv_summaryDetail = (TextView)findViewById(R.id.tv_dictationDetail_summaryDetail);
		// The listen count goes on its own line, above the trimmed summary.
		this.tv_summaryDetail.setText("听写人数："+itemDetail.getListenCount()+"\n"+itemDetail.getSummary().trim());
		this.tv_source = (TextView)findViewById(R.id.tv_dictationDetail_source);
		this.tv_sourceDetail = (TextView)findViewById(R.id.tv_dictationDetail_sourceDetail);
		this.tv_trans = (TextView)findViewById(R.id.tv_dictationDetail_trans);
		this.tv_transDetail = (TextView)findViewById(R.id.tv_dictationDetail_transDetail);
		this.tv_zhujie = (TextView)findViewById(R.id.tv_dictationDetail_zhujie);
		this.tv_zhujieDetail = (TextView)findViewById(R.id.tv_dictationDetail_zhujieDetail);
		this.line_source = (LinearLayout)findViewById(R.id.line_dictationDetail_source);
		this.line_trans = (LinearLayout)findViewById(R.id.line_dictationDetail_trans);
		this.line_zhujie = (LinearLayout)findViewById(R.id.line_dictationDetail_zhujie);
		
		this.btn_login = (Button)findViewById(R.id.btn_dictationDetail_login);
		this.btn_login.setOnClickListener(getLoginOnClickListener());
		
		// The same call also hides the tab, detail view and divider line of any section whose text
		// is blank.
		reloadTextViewContent(); //如果已经登陆了，那么需要再次设置内容
		
		changeDisplayContent(0); //显示摘要内容区域（默认）
	}
	
	private void initData() {
		//初始化播放流类
		streamPlayer = new StreamingMediaPlayer(this,this.sb_progress,this.tv_currTime,itemDetail.getId());
		//初始化广播
		downloadReceiver = new DownloadReceiver();
		// Both receivers use app-wide filters from Utils, so they also receive events for other
		// items. DownloadReceiver therefore filters by item id.
		registerReceiver(downloadReceiver, Utils.getDownloadCompleteIntentFilter());
		//注册登陆成功后广播Receiver
		loginCompleteReceiver = new LoginCompleteReceiver();
		registerReceiver(loginCompleteReceiver, Utils.getLoginIntentFilter());
	}

	private void setListener() {
		//隐藏播放器
		this.iv_hidePlayer.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(ll_playerArea.getVisibility() == View.VISIBLE){
					ll_playerArea.setVisibility(View.GONE);
					iv_hidePlayer.setImageResource(R.drawable.btn_show_player);
				}else{
					ll_playerArea.setVisibility(View.VISIBLE);
					iv_hidePlayer.setImageResource(R.drawable.btn_hide_player);
				}
			}
		});
		
		//向上跳转
		this.ibtn_up.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		this.ibtn_search.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				onSearchRequested();
			}
		});
		//播放位置监听
		this.sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			// Only user-driven changes are stored, so progress updates made by the player never
			// cause a seek. The seek is issued once, when the finger is released.
			private int tempProgress = 0;
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){
					tempProgress = progress;
				}
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {
				setCurrentPos(tempProgress);
			}	
		});
		//控制播放
		this.ibtn_ctrl.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Presses are ignored while Const.isLoading is set. The first accepted press moves
				// STATUS from disabled to none, so the flags become usable once playback is asked
				// for, even without a local file.
				if(!Const.isLoading){
					if(STATUS.equals(Const.FLAG_DISENABLED)){
						STATUS = Const.FLAG_NONE;
					}
					
					// If there is no MediaPlayer yet, or it is not playing, startPlayer either
					// creates it or resumes it. Otherwise the press pauses playback.
					if((streamPlayer.getMediaPlayer() == null) || (!streamPlayer.getMediaPlayer().isPlaying())){
						startPlayer();
					}else{
						pausePlayer();
					}
				}
			}
		});
		
		//旗帜控制
		this.ibtn_repeater.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(STATUS.equals(Const.FLAG_DISENABLED)){
					return;
				}
				// The first press drops A at the current progress. The second drops B, and setFlag
				// swaps the two if B lands left of A. The third press hides both flags and clears
				// the player's range.
				if(STATUS.equals(Const.FLAG_NONE)){
					//设置A旗
					setFlag(ibtn_flagA);
					ibtn_repeater.setBackgroundResource(R.drawable.player_repeater_a);
					STATUS = Const.FLAG_ONE;
				}else if(STATUS.equals(Const.FLAG_ONE)){
					//设置B旗
					setFlag(ibtn_flagB);
					ibtn_repeater.setBackgroundResource(R.drawable.player_repeater_a_b);
					STATUS = Const.FLAG_TWO;
				}else if(STATUS.equals(Const.FLAG_TWO)){
					//取消AB旗
					clearFlag();
					ibtn_repeater.setBackgroundResource(R.drawable.player_repeater_none);
					STATUS = Const.FLAG_NONE;
				}
			}
		});
		this.ibtn_flagA.setOnTouchListener(new View.OnTouchListener(){
			// lastX is the raw screen X of the last accepted event, so dx is the finger's movement
			// since then.
			int lastX;
			public boolean onTouch(View v, MotionEvent event) {
				// The limits are recomputed on every event from the seek bar's current bounds and
				// this flag's width.
				setLeftRightLimit(v);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						tv_flagATime.setVisibility(View.VISIBLE);
						lastX = (int) event.getRawX();
						break;
					case MotionEvent.ACTION_UP:
						tv_flagATime.setVisibility(View.INVISIBLE);
						break;
					case MotionEvent.ACTION_MOVE:
						int dx = (int) event.getRawX() - lastX;
						int left = v.getLeft() + dx;
						
						if(isVisible(ibtn_flagB)){
							// A must stay at least minimumDistance left of B. A move that comes
							// closer is dropped without clamping, and lastX is not updated. For
							// example, with B.left at 300 and a distance of 10, left 291 is
							// rejected (291 - 300 = -9 > -10), but 290 is accepted.
							if((left - ibtn_flagB.getLeft()) > ((minimumDistance * -1))){
								break;
							}
						}
						
						int top = v.getTop();
						int right = left + v.getWidth();
						int bottom = v.getBottom();
						//限制旗的移动位移
						if(left < leftLimit){
							left = leftLimit;
							right = left + v.getWidth();
						}
						if(right > rightLimit){
							right = rightLimit;
							left = right - v.getWidth();
						}
						// Moves the flag by calling layout directly; its layout params stay
						// unchanged.
						v.layout(left, top, right, bottom);
						//显示或拖动时间变化
						DictationDetail.this.setFlagTimePos(tv_flagATime, left, top, right, bottom);
						//设置播放开始位置
						changeStartPos(left);
						//记录最后移动位置
						lastX = (int) event.getRawX();
						break;
					}
				return false;
			}
		});
		this.ibtn_flagB.setOnTouchListener(new View.OnTouchListener(){
			int lastX;
			public boolean onTouch(View v, MotionEvent event) {
				setLeftRightLimit(v);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						tv_flagBTime.setVisibility(View.VISIBLE);
						lastX = (int) event.getRawX();
						break;
					case MotionEvent.ACTION_UP:
						tv_flagBTime.setVisibility(View.INVISIBLE);
						break;
					case MotionEvent.ACTION_MOVE:
						int dx = (int) event.getRawX() - lastX;
						int left = v.getLeft() + dx;
						
						// B must stay at least minimumDistance right of A, otherwise the move is
						// ignored. For example, with A.left at 100 and a distance of 10, B's left
						// must be 110 or more.
						if(((left - ibtn_flagA.getLeft()) >= minimumDistance) ){
							int top = v.getTop();
							int right = left + v.getWidth();
							int bottom = v.getBottom();
							//限制移动位移
							if(left < leftLimit){
								left = leftLimit;
								right = left + v.getWidth();
							}
							if(right > rightLimit){
								right = rightLimit;
								left = right - v.getWidth();
							}
							v.layout(left, top, right, bottom);
							//显示或拖动时间变化
							DictationDetail.this.setFlagTimePos(tv_flagBTime, left, top, right, bottom);
							//设置播放结束位置
							changeEndPos(left);
							//记录最后移动位置
							lastX = (int) event.getRawX();
						}
						break;
					}
					return false;
			}
		});
		//下载
		this.ibtn_download.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Network and SD card checks run before anything is written or started.
				if(!Utils.isNetwork(DictationDetail.this)){
					Utils.showToastShort(DictationDetail.this, R.string.no_network);
					return;
				}
				if(!Utils.isSDCardEnabled()){
					Utils.showToastShort(DictationDetail.this, R.string.no_sdcard);
					return;
				}
				
				DBManager dbManager = new DBManager(DictationDetail.this);
				
				List<ItemDetail> tempList = new ArrayList<ItemDetail>();
				tempList.add(itemDetail);
				// The item is recorded in the database before its audio download begins.
				dbManager.insertItems(tempList);
				
				// Set before the download starts, so that a play press during the download streams
				// rather than reading the local file.
				isDownloading = true;
				
				if(streamPlayer != null){
					// The file name "id.hjmp3" matches the name that getMediaFile looks for.
					streamPlayer.downloadAudio(itemDetail.getId() + ".hjmp3",itemDetail.getId());
				}
			}
		});
		//删除播放
		this.ibtn_delete.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(!Utils.isSDCardEnabled()){
					Utils.showToastShort(DictationDetail.this, R.string.no_sdcard);
					return;
				}
				// On success the buttons are swapped back and a -2 broadcast marks the file as
				// deleted. This screen's own DownloadReceiver ignores -2.
				if(FileUtil.delFile(itemDetail.getId())){
					Utils.showToastShort(DictationDetail.this, R.string.clear_success);
					ibtn_delete.setVisibility(View.GONE);
					ibtn_download.setVisibility(View.VISIBLE);
					//发送删除广播
					Utils.sendDownloadCompleteBroadcast(DictationDetail.this, -2, itemDetail.getId());
				}
			}
		});
		//循环播放监听
		this.ibtn_xunhuan.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Looping can only be toggled once a MediaPlayer exists, so before the first play
				// this button does nothing.
				if(streamPlayer.getMediaPlayer() != null){
					if(streamPlayer.getMediaPlayer().isLooping()){
						streamPlayer.getMediaPlayer().setLooping(false);
						ibtn_xunhuan.setBackgroundResource(R.drawable.player_xunhuan);
					}else{
						streamPlayer.getMediaPlayer().setLooping(true);
						ibtn_xunhuan.setBackgroundResource(R.drawable.player_xunhuan_on);
					}
				}
			}
		});
		//设置播放器Action的监听器
		this.streamPlayer.setActionListener(new StreamingMediaPlayer.ActionListener() {
			
			@Override
			public void mediaStart() {
				mediaPlayUpdater();
			}
			
			@Override
			public void mediaPause() {
				mediaPauseUpdater();
			}
			
			@Override
			public void downloadMedia() {
				//下载音频文件
				DownloadMediaTask downloadMediaTask = new DownloadMediaTask();  
				// The URL and the id are passed in that order and read back by index in
				// doInBackground. The result reaches this screen through the download broadcast.
				String[] argStr = {itemDetail.getAudioUrl(),itemDetail.getId()};
				downloadMediaTask.execute(argStr);
			}
			
			@Override
			public void showTips() {
				// INVISIBLE, used when hiding, keeps the tip's space in the layout, so showing it
				// again does not shift other views.
				tv_tips.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void hiddenTips() {
				tv_tips.setVisibility(View.INVISIBLE);
			}
		});
		//简介
		this.tv_summary.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The indexes are 0 summary, 1 source, 2 translation and 3 annotation, the same as
				// in changeDisplayContent.
				changeDisplayContent(0);
			}
		});
		//原文
		this.tv_source.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				changeDisplayContent(1);
			}
		});
		//译文
		this.tv_trans.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				changeDisplayContent(2);
			}
		});
		//注解
		this.tv_zhujie.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				changeDisplayContent(3);
			}
		});
	}

	/*****************************************************/
	//Region
	/*****************************************************/
	/**
	 * 设置拖动的左右限制
	 */
	private void setLeftRightLimit(View v){
		// Each flag may move until its centre reaches an end of the padded track. For example,
		// with a bar left of 20, left padding of 10 and a flag width of 30, leftLimit is 20 + 10 -
		// 15 = 15, which puts the flag's centre at 30.
		this.leftLimit = sb_progress.getLeft() + sb_progress.getPaddingLeft() - (int)(v.getWidth() * 0.5);
		this.rightLimit = sb_progress.getRight() - sb_progress.getPaddingRight() + (int)(v.getWidth() * 0.5);
	}
	
	/**
	 * 暂停播放
	 */
	private void pausePlayer(){
		streamPlayer.pause();
	}
	/**
	 * 启动播放声音
	 */
	private void startPlayer(){
		// A new player is prepared only when none exists yet. Otherwise play() resumes the
		// existing one.
		if(streamPlayer.getMediaPlayer() == null){
			File mediaFile = getMediaFile();
			// Streams when a download is running or no local file exists. Parse and IO exceptions
			// are printed and not rethrown.
			if((isDownloading) || (mediaFile == null)){
				//使用网络播放音乐
				LogUtil.v("开始播放","使用网络音频，STATUS改变");
				try {
					streamPlayer.playStreamMedia(itemDetail.getAudioUrl(), Integer.parseInt(itemDetail.getDuration()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				//使用本地播放音乐
				LogUtil.v("开始播放","使用本地音频，STATUS改变");
				streamPlayer.playLocalMedia(mediaFile,false);
			}
		}else{
			streamPlayer.play();
		}
	}
	
	/**
	 * 得到MediaFile,同时在内部判断是否有老名字的文件，存在则转成新的，否则不做任何处理
	 * @return 若能找到则返回File对象，否则返回null
	 */
	private File getMediaFile(){
		// If a file with the old ".mp3" name exists, it is renamed to the ".hjmp3" name on every
		// call. The method returns null when the ".hjmp3" file is still missing after that.
		File mediaFileOld = new File(FileUtil.getFilePath(Const.APP_ROOT_PATH,"mediaRes",itemDetail.getId() + ".mp3"));
		File mediaFile = new File(FileUtil.getFilePath(Const.APP_ROOT_PATH,"mediaRes",itemDetail.getId() + ".hjmp3"));
		if(mediaFileOld.exists()){
			FileUtil.changeFileName(mediaFileOld, mediaFile);
		}
		if(!mediaFile.exists()){
			mediaFile = null;
		}
		return mediaFile;
	}
	
	/***********************************
	 * 操作控制旗帜区域
	 **********************************/
	/**
	 * 设置旗帜(暂不考虑左右限制)，同时根据两旗帜的位置执行一些必要的判断
	 */
	private void setFlag(ImageButton ibtn_flag){
		// Places the flag's centre over the current progress. The float cast avoids integer
		// division. For example, progress 30 of max 120 on a bar 400 wide with left 20, and a flag
		// width of 30, gives 0.25 * 400 + 20 - 15 = 105.
		int left = (int)((float)sb_progress.getProgress()/sb_progress.getMax() * sb_progress.getWidth()  + sb_progress.getLeft() - 0.5 * ibtn_flag.getWidth()); //设置左位置
		
		//如果设置的是A旗
		if(ibtn_flag.getId() == R.id.ibtn_dictationDetail_flagA){
			// Flag A sets the start point at once, even before flag B exists.
			changeStartPos(left); //设置开始播放的位置
		}
		
		//判断是否需要移动B旗
		if((ibtn_flag.getId() == R.id.ibtn_dictationDetail_flagB) && isVisible(ibtn_flagA)){
			// Nudges B away from a nearby A. For example, with A.left at 100 and a distance of 10,
			// B computed at 105 moves to 115, and B computed at 95 moves to 85 and is then swapped
			// below.
			int distance = (left - ibtn_flagA.getLeft());
			if((distance >= 0) && (distance < minimumDistance)){
				left += minimumDistance;
			}else if((distance < 0) && (distance > minimumDistance * -1) ){
				left -= minimumDistance;
			}
		}
		
		int right = left + ibtn_flag.getWidth();
		int top = ibtn_flag.getTop();
		int bottom = ibtn_flag.getBottom();
		// The flag is made visible before it is laid out, so the isVisible checks below already
		// count it.
		ibtn_flag.setVisibility(View.VISIBLE);
		ibtn_flag.layout(left, top, right, bottom);
		//如果AB两旗都已显示
		if(isVisible(ibtn_flagA) && isVisible(ibtn_flagB)){
			//判断两面旗的位置
			if(ibtn_flagA.getLeft() > ibtn_flagB.getLeft()){
				exchangeFlag();
			}
			// Both ends are reset from the final flag positions, after any swap.
			changeStartPos(ibtn_flagA.getLeft()); //设置播放开始位置			
			changeEndPos(ibtn_flagB.getLeft()); //设置播放结束位置
		}
	}
	
	/**
	 * 交换两面旗帜的值
	 */
	private void exchangeFlag(){
		// Swaps the two flags' layout boxes, so the one on the left becomes A.
		int tempLeft = ibtn_flagA.getLeft();
		int tempRight = ibtn_flagA.getRight();
		int tempTop = ibtn_flagA.getTop();
		int tempBottom = ibtn_flagB.getBottom();
		ibtn_flagA.layout(ibtn_flagB.getLeft(), ibtn_flagB.getTop(), ibtn_flagB.getRight(), ibtn_flagB.getBottom());
		ibtn_flagB.layout(tempLeft, tempTop, tempRight, tempBottom);
	}
	
	/**
	 * 设置播放开始位置
	 */
	private void changeStartPos(int left){
		// The inverse of setFlag's formula: the flag's centre, measured from the bar's left edge,
		// divided by the bar's width. Using the numbers from setFlag, left 105 gives (105 + 15 -
		// 20) / 400 = 0.25, which is passed to the player as a fraction.
		float percent = (left + 0.5f * ibtn_flagA.getWidth() - sb_progress.getLeft()) / sb_progress.getWidth();
		streamPlayer.setStartMillisecond(percent);
	}
	/**
	 * 设置播放结束位置
	 */
	private void changeEndPos(int left){
		// Same as changeStartPos, but uses B's width and sets the end point.
		float percent = (left + 0.5f * ibtn_flagB.getWidth() - sb_progress.getLeft()) / sb_progress.getWidth();
		streamPlayer.setEndMillisecond(percent);
	}
	
	/**
	 * 清理AB旗帜
	 */
	private void clearFlag(){
		// INVISIBLE keeps the flags' layout space. The player's start and end range is cleared as
		// well.
		ibtn_flagA.setVisibility(View.INVISIBLE);
		ibtn_flagB.setVisibility(View.INVISIBLE);
		streamPlayer.clearFlag();
	}
	/******************End 操作控制旗帜区域*********************/
	
	/**
	 * 设置当前播放位置
	 */
	private void setCurrentPos(int progress){
		// The value is in seek bar units, taken from the user's last drag.
		streamPlayer.setCurrentPos(progress);
	}
	
	/**
	 * 判断控件是否可视
	 * @param v
	 * @return
	 */
	private boolean isVisible(View v){
		return (v.getVisibility() == View.VISIBLE);
	}
	/*****************End Region*****************/
	
	/**
	 * 重置除总结摘要外的其他内容显示
	 */
	private void reloadTextViewContent(){
		//设置原文、译文和注解
		if(StringUtil.isBlank(itemDetail.getSource())){
			// A blank section removes its tab, its detail view and its divider line together.
			this.tv_sourceDetail.setVisibility(View.GONE); //如果原文为空
			this.tv_source.setVisibility(View.GONE);
			this.line_source.setVisibility(View.GONE);
		}else{
			// RegConst.isLogin is read each time this runs. When logged out, the text is replaced
			// with need_login, centred and with 40 px of top padding. The translation and
			// annotation blocks below follow the same pattern.
			if(RegConst.isLogin){
				this.tv_sourceDetail.setPadding(0, 0, 0, 0); //重置padding
				this.tv_sourceDetail.setText(itemDetail.getSource());
				this.tv_sourceDetail.setGravity(Gravity.LEFT);
				this.tv_sourceDetail.setTextColor(getResources().getColor(R.color.black));
			}else{
				this.tv_sourceDetail.setPadding(0, 40, 0,  0); //重置padding
				this.tv_sourceDetail.setGravity(Gravity.CENTER);
				this.tv_sourceDetail.setText(R.string.need_login);
				this.tv_sourceDetail.setTextColor(getResources().getColor(R.color.black));
			}
		}
		if(StringUtil.isBlank(itemDetail.getTrans())){
			this.tv_transDetail.setVisibility(View.GONE);
			this.tv_trans.setVisibility(View.GONE);
			this.line_trans.setVisibility(View.GONE);
		}else{
			if(RegConst.isLogin){
				this.tv_transDetail.setPadding(0, 0, 0, 0); //重置padding
				this.tv_transDetail.setText(itemDetail.getTrans());
				this.tv_transDetail.setGravity(Gravity.LEFT);
				this.tv_transDetail.setTextColor(getResources().getColor(R.color.black));
			}else{
				this.tv_transDetail.setPadding(0, 40, 0, 0); //重置padding
				this.tv_transDetail.setGravity(Gravity.CENTER);
				this.tv_transDetail.setText(R.string.need_login);
				this.tv_transDetail.setTextColor(getResources().getColor(R.color.black));
			}
		}
		if(StringUtil.isBlank(itemDetail.getAnnotation())){
			this.tv_zhujieDetail.setVisibility(View.GONE);
			this.tv_zhujie.setVisibility(View.GONE);
			this.line_zhujie.setVisibility(View.GONE);
		}else{
			if(RegConst.isLogin){
				this.tv_zhujieDetail.setPadding(0, 0, 0, 0); //重置padding
				this.tv_zhujieDetail.setText(itemDetail.getAnnotation());
				this.tv_zhujieDetail.setGravity(Gravity.LEFT);
				this.tv_zhujieDetail.setTextColor(getResources().getColor(R.color.black));
			}else{
				this.tv_zhujieDetail.setPadding(0, 40, 0, 0);
				this.tv_zhujieDetail.setGravity(Gravity.CENTER);
				this.tv_zhujieDetail.setText(R.string.need_login);
				this.tv_zhujieDetail.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}
	
	/**
	 * 改变下面显示的内容（0摘要、1原文、2译文、3注解）
	 */
	private void changeDisplayContent(int index){
		// Each branch highlights one tab, shows its detail view and hides the other three. The
		// summary always hides the login button, while the other tabs show it only when logged
		// out. An index outside 0 to 3 only resets padding.
		setTextViewPadding(); //设置内容padding
		if(index == 0){
			this.tv_summary.setBackgroundResource(R.drawable.selected_bg);
			this.tv_source.setBackgroundDrawable(null);
			this.tv_trans.setBackgroundDrawable(null);
			this.tv_zhujie.setBackgroundDrawable(null);
			this.tv_summaryDetail.setVisibility(View.VISIBLE);
			this.tv_sourceDetail.setVisibility(View.GONE);
			this.tv_transDetail.setVisibility(View.GONE);
			this.tv_zhujieDetail.setVisibility(View.GONE);
			
			//是否显示登陆按钮
			this.btn_login.setVisibility(View.GONE);
		}else if(index == 1){
			this.tv_summary.setBackgroundDrawable(null);
			this.tv_source.setBackgroundResource(R.drawable.selected_bg);
			this.tv_trans.setBackgroundDrawable(null);
			this.tv_zhujie.setBackgroundDrawable(null);
			this.tv_summaryDetail.setVisibility(View.GONE);
			this.tv_sourceDetail.setVisibility(View.VISIBLE);
			this.tv_transDetail.setVisibility(View.GONE);
			this.tv_zhujieDetail.setVisibility(View.GONE);
			
			//是否显示登陆按钮
			isNeedShowLoginButton();
		}else if(index == 2){
			this.tv_summary.setBackgroundDrawable(null);
			this.tv_source.setBackgroundDrawable(null);
			this.tv_trans.setBackgroundResource(R.drawable.selected_bg);
			this.tv_zhujie.setBackgroundDrawable(null);
			this.tv_summaryDetail.setVisibility(View.GONE);
			this.tv_sourceDetail.setVisibility(View.GONE);
			this.tv_transDetail.setVisibility(View.VISIBLE);
			this.tv_zhujieDetail.setVisibility(View.GONE);

			//是否显示登陆按钮
			isNeedShowLoginButton();
		}else if(index == 3){
			this.tv_summary.setBackgroundDrawable(null);
			this.tv_source.setBackgroundDrawable(null);
			this.tv_trans.setBackgroundDrawable(null);
			this.tv_zhujie.setBackgroundResource(R.drawable.selected_bg);
			this.tv_summaryDetail.setVisibility(View.GONE);
			this.tv_sourceDetail.setVisibility(View.GONE);
			this.tv_transDetail.setVisibility(View.GONE);
			this.tv_zhujieDetail.setVisibility(View.VISIBLE);
			
			//是否显示登陆按钮
			isNeedShowLoginButton();
		}
	}
	
	/**
	 * 设置Textview的padding
	 */
	private void setTextViewPadding(){
		this.tv_summary.setPadding(0, 5, 0, 5);
		this.tv_source.setPadding(0, 5, 0, 5);
		this.tv_trans.setPadding(0, 5, 0, 5);
	}
	
	/**
	 * 当为选中原文、译文或注解时，是否显示登陆按钮
	 */
	private void isNeedShowLoginButton(){
		if(RegConst.isLogin){
			this.btn_login.setVisibility(View.GONE);
		}else{
			this.btn_login.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 得到登陆按钮的点击事件
	 * @return
	 */
	private View.OnClickListener getLoginOnClickListener(){
		View.OnClickListener onClick = new View.OnClickListener(){
			public void onClick(View v) {
				// A new Login is built on each click. Login and logout both send the same login
				// broadcast, which LoginCompleteReceiver handles.
				Login login = new Login(DictationDetail.this);
				login.setLoginListener(new Login.LoginCompleteListener() {

					@Override
					public void loginSuccess() {
						Utils.sendLoginBroadcast(DictationDetail.this);
					}

					@Override
					public void logoutSuccess() {
						Utils.sendLoginBroadcast(DictationDetail.this);
					}
				}); 
				login.showLoginDialog();
			}
		};
		return onClick;
	}
	
	/******************************************************************/
	//设置TextView显示时间时的位置
	/******************************************************************/
	/**
	 * 设置TextView显示时间时的位置
	 * 
	 * @param tv
	 *            需要设置的控件
	 * @param left
	 *            控件的left位置
	 * @param top
	 *            控件的top位置
	 * @param right
	 *            控件的right位置
	 * @param bottom
	 *            控件的bottom位置
	 */
	private void setFlagTimePos(TextView tv, int left, int top, int right,
			int bottom) {
		// Centres the label over the flag: l = left - (labelWidth - flagWidth) / 2. For example, a
		// flag at 105 that is 30 wide with a label 60 wide gives 90. The result is then clamped so
		// the label stays on screen.
		int l = left - (tv.getWidth() - right + left) / 2;

		if (l < 0) {
			l = 0;
		}

		if (l > getScreenWidth() - tv.getWidth()) {
			l = getScreenWidth() - tv.getWidth();
		}

		float percent = 0;
		// The percent is computed from the flag's centre, as in changeStartPos. The seek bar's max
		// times that percent is the value passed to secondToTime.
		if (tv.getId() == R.id.tv_dictationDetail_flagATime) {
			percent = (left + ibtn_flagA.getWidth() * 0.5f - sb_progress.getLeft())
					/ sb_progress.getWidth();
		} else if (tv.getId() == R.id.tv_dictationDetail_flagBTime) {
			percent = (left + ibtn_flagB.getWidth() * 0.5f - sb_progress.getLeft())
					/ sb_progress.getWidth();
		}

		tv.setText(StringUtil.secondToTime((int) (sb_progress.getMax() * percent)));
		// New RelativeLayout params replace the old ones, so the label's parent must be a
		// RelativeLayout. The label sits at the bottom, shifted right by l.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.setMargins(l, 0, 0, 0);
		tv.setLayoutParams(lp);
	}

	/**
	 * 获得屏幕宽度
	 * 
	 * @return
	 */
	private int getScreenWidth() {
		// The display width in pixels is read again on each call.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		return screenW;
	}

	/**
	 * 设置搜索条件
	 */
	private void setSearchInfo(){
		String lang = itemDetail.getLang();
		// Only these five codes change SEARCH_LANG; any other value leaves the previous setting in
		// place. A null lang would throw here.
		if(lang.equals("en")){
			Const.SEARCH_LANG = 0;
		}else if(lang.equals("jp")){
			Const.SEARCH_LANG = 1;
		}else if(lang.equals("fr")){
			Const.SEARCH_LANG = 2;
		}else if(lang.equals("kr")){
			Const.SEARCH_LANG = 3;
		}else if(lang.equals("all")){
			Const.SEARCH_LANG = 4;
		}
		Const.SEARCH_LEVEL = itemDetail.getListenLevel();
	}
	
	/**
	 * 清理搜索条件
	 */
	private void clearSearchInfo(){
		// Resets both static search fields, so the values set by this screen do not outlive it.
		Const.SEARCH_LANG = -1;
		Const.SEARCH_LEVEL = "-1";
	}
	
	@Override
	public boolean onSearchRequested() {
		//如果在搜索时有正在播放的音频，那么就停掉，然后再搜索。
		pausePlayer();
		// Playback is paused before the search UI opens.
		return super.onSearchRequested();
	}

	class DownloadMediaTask extends AsyncTask<String, Void, Integer>{
		
		@Override
		protected Integer doInBackground(String... params) {
			String mediaUrl = params[0];
			String fileName = params[1];
			// Saves the file into "mediaRes" as "id.hjmp3", the same path getMediaFile checks. The
			// returned int is the result code that gets broadcast.
			int result = HttpUtil.downloadFile(mediaUrl,"mediaRes",fileName + ".hjmp3");
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			LogUtil.d(TAG, "下载动作结束，结果是:"+result+"，发送广播");
			// The result is broadcast with the item id instead of updating the views directly.
			// DownloadReceiver handles the UI changes.
			Utils.sendDownloadCompleteBroadcast(DictationDetail.this,result,itemDetail.getId());
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download and shows only the progress bar while it
			// runs.
			pb_download.setVisibility(View.VISIBLE);
			ibtn_download.setVisibility(View.INVISIBLE);
			ibtn_delete.setVisibility(View.GONE);
		}
	}
	
	class DownloadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The progress bar is hidden before the id check, so a broadcast for any item hides
			// it.
			pb_download.setVisibility(View.GONE);
			int result = intent.getIntExtra(Const.ACTION_DOWNLOAD_EXTRA_NAME, -3);
			String id = intent.getStringExtra(Const.ACTION_DOWNLOAD_EXTRA_ID);
			
			// Broadcasts without an id, or for another item, are ignored.
			if(StringUtil.isBlank(id) || (!id.equals(itemDetail.getId()))){
				return;
			}
			LogUtil.d(TAG, "接收到下载结束广播，得到的值是："+result);
			//-2 表示文件被删除，-1 表示下载失败
			if(result != -2){
				if(result == -1){
					ibtn_download.setVisibility(View.VISIBLE);
					ibtn_delete.setVisibility(View.GONE);
					Utils.showToastShort(DictationDetail.this, R.string.download_failed);
					isDownloading = false;
				}else{
					ibtn_download.setVisibility(View.GONE);
					ibtn_delete.setVisibility(View.VISIBLE);
					Utils.showToastShort(DictationDetail.this, R.string.download_success);
					isDownloading = false;
				}
			}
		}
	}
	
	class LoginCompleteReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.w(TAG, "login success");
			// Reloads the section text for the current login state and hides the login button,
			// whichever tab is selected.
			reloadTextViewContent();
			btn_login.setVisibility(View.GONE);
		}
	}
	/****************************************
	 * 来电时暂停播放，通话结束后继续播放   监听器和相关方法
	 ***************************************/
	public class Mp3ListenPhoneStateListener extends PhoneStateListener {  
		@Override  
		public void onCallStateChanged(int state, String incomingNumber) {  
			super.onCallStateChanged(state, incomingNumber);  
			try {
				// streamPlayer can still be null, because this listener is registered before
				// initData runs.
				MediaPlayer mediaPlayer = null;
				if(streamPlayer != null){
					mediaPlayer = streamPlayer.getMediaPlayer();
				}
				
				if (state == TelephonyManager.CALL_STATE_IDLE) { //通话后判断重新启动播放
					// Resumes only if this listener did the pausing. waitingOnCall is cleared
					// first, so a second idle event does nothing.
					if ((waitingOnCall) && (mediaPlayer != null) && (mediaPlayer.getCurrentPosition() != -1)) {  
						waitingOnCall = false;
						startPlayer();
					}
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {  //播放时判断暂停播放 
					// Off-hook and ringing are handled the same way: playback is paused only if it
					// is actually playing.
					if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {  
						waitingOnCall = true;  
						pausePlayer();
					}  
				} else if (state == TelephonyManager.CALL_STATE_RINGING) { //来电时如果有正在播放的音乐，就暂停播放
					if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {  
						waitingOnCall = true;  
						pausePlayer();
					}
				}  
			} catch (Exception e) { 
				// Exceptions from the player's calls are printed and not passed on.
				e.printStackTrace();
			}
		}  
	}
	
	public void mediaPauseUpdater(){
		// Called from the player's mediaPause callback.
		ibtn_ctrl.setBackgroundResource(R.drawable.pause_button_bg);
	}
	
	public void mediaPlayUpdater(){
		// Called from the player's mediaStart callback.
		ibtn_ctrl.setBackgroundResource(R.drawable.play_button_bg);
	}
}
