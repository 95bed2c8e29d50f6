/*
 * Shows the app's downloaded audio in an expandable list grouped by language, built from the files
 * in the mediaRes folder. onCreate wires the views and two broadcast receivers, then starts
 * GetLocalMediaTask. The task scans the folder on a worker thread, renames .mp3 files to .hjmp3,
 * loads the matching rows through DBManager and sorts them into five language groups.
 * onPostExecute installs that list and shows the list, loading or empty view through uiHandler.
 * The adapter, deleteItem and the click listeners all index the same itemGroupList field.
 * Receivers registered in onCreate are unregistered in onDestroy.
 */
package com.hj.dictation.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.data.GroupTitleViewCache;
import com.hj.dictation.data.ItemDetailViewCache;
import com.hj.dictation.db.DBManager;
import com.hj.dictation_cet.R;
import com.hj.utils.Const;
import com.hj.utils.FileUtil;
import com.hj.utils.LogUtil;
import com.hj.utils.StringUtil;
import com.hj.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyDownload extends BaseActivity {
	private static final String	TAG					= "MyDownload";
	/**
	 * Outer index is the group position and must follow getLangString: 0 English, 1 Japanese, 2
	 * French, 3 Korean, 4 other. A load replaces the whole list; deleteItem removes rows from it
	 * in place.
	 */
	private ArrayList<ArrayList<ItemDetail>>	itemGroupList	= new ArrayList<ArrayList<ItemDetail>>();
	private ProgressBar			pb_gettingList;
	private ExpandableListView	elv_list;
	private LinearLayout		ll_empty;
	/**
	 * Stays null until the first load that finds at least one item, which is why deleteItem checks
	 * it before notifying.
	 */
	private ExpandableListAdapter myAdapter=null;
	
	private BroadcastReceiver	downloadCompleteReceiver;
	private BroadcastReceiver   deleteReceiver;
	
	/**
	 * Message codes for uiHandler; each shows exactly one of the progress bar, the empty view and
	 * the list, and hides the other two.
	 */
	public static class UiStatus {
		public static final int	LOADING	= 1;
		public static final int	FINISH	= 2;
		public static final int	EMPTY	= 3;
	}
	
	/**
	 * Created while the activity is being constructed on the main thread, so messages sent from
	 * doInBackground are handled there and views are only touched on that thread.
	 */
	private Handler				uiHandler			= new Handler() {
															
															@Override
															public void handleMessage(
																	Message msg) {
																switch (msg.what) {
																	case UiStatus.LOADING:
																		setViewVisibleOrGone(
																				pb_gettingList,
																				true);
																		setViewVisibleOrGone(
																				ll_empty,
																				false);
																		setViewVisibleOrGone(
																				elv_list,
																				false);
																		break;
																	case UiStatus.FINISH:
																		setViewVisibleOrGone(
																				pb_gettingList,
																				false);
																		setViewVisibleOrGone(
																				ll_empty,
																				false);
																		setViewVisibleOrGone(
																				elv_list,
																				true);
																		break;
																	case UiStatus.EMPTY:
																		setViewVisibleOrGone(
																				pb_gettingList,
																				false);
																		setViewVisibleOrGone(
																				ll_empty,
																				true);
																		setViewVisibleOrGone(
																				elv_list,
																				false);
																		break;
																}
															}
														};
	/**
	 * Looks the item up by group and child position in the current list and passes it serialized
	 * to DictationDetail. Returns true even when the item is null, so the click is always
	 * consumed.
	 */
	private ExpandableListView.OnChildClickListener		itemOnChildClick	= new ExpandableListView.OnChildClickListener() {
																
																@Override
																public boolean onChildClick(
																		ExpandableListView parent,
																		View v,
																		int groupPosition,
																		int childPosition,
																		long id) {
																	ItemDetail itemDetail = itemGroupList
																			.get(groupPosition)
																			.get(childPosition);
																	if (itemDetail != null) {
																		LogUtil.d(TAG, itemDetail.toString());
																		Intent i_goDictationDetail = new Intent(
																				MyDownload.this,
																				DictationDetail.class);
																		Bundle bundle = new Bundle();
																		bundle.putSerializable(Const.BUNDLE_ITEM_DETAIL, itemDetail);
																		i_goDictationDetail
																				.putExtras(bundle);
																		startActivity(i_goDictationDetail);
																	}
																	return true;
																}
															};
	/**
	 * Reads the {group, child} array that getMyChildView stores on each row. Group header views
	 * never get that tag, so a long press on a header finds null and is left unhandled.
	 */
	private AdapterView.OnItemLongClickListener	itemOnLongClick		= new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			boolean handled = false;
			LogUtil.d("onLongClick,position="+position+",id="+id);
			int[] pos=(int[]) view.getTag(R.id.tagkey_position);
			
			LogUtil.d("长按获得tag中int[]="+(pos==null?"null":pos.toString()));
			if (pos!=null) {
				Utils.sendMyDownloadItemLongClickBroadcast(MyDownload.this, pos);
				handled=true;
			}
			return handled;
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_download_expandable_list_view);
        elv_list = (ExpandableListView) findViewById(R.id.elv_mydownload_list);
        elv_list.setCacheColorHint(0); // 解决拖动时背景时黑色的问题变成透明
        elv_list.setOnChildClickListener(itemOnChildClick);
        elv_list.setOnItemLongClickListener(itemOnLongClick);
        pb_gettingList = (ProgressBar) findViewById(R.id.pb_listpb);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);

        downloadCompleteReceiver = new DownloadCompleteReceiver();
        // Each download-complete broadcast triggers a full reload through
        // DownloadCompleteReceiver.
        registerReceiver(downloadCompleteReceiver, Utils.getDownloadCompleteIntentFilter("all"));
        deleteReceiver = new DeleteReceiver();
        registerReceiver(deleteReceiver, Utils.getMyDownloadDeleteIntentFilter(this));
        
        getMoreData();
    }

	@Override
	protected void onDestroy() {
		unregisterReceiver(downloadCompleteReceiver);
		unregisterReceiver(deleteReceiver);
		super.onDestroy();
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returning false stops the search UI from opening on this screen.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
    
	/**
	 * Each call starts a new task. If several run at once, each builds its own list and the last
	 * onPostExecute to run decides what is shown.
	 */
	private void getMoreData() {
		new GetLocalMediaTask().execute();
	}
    
    class GetLocalMediaTask extends AsyncTask<String, Void, ArrayList<ArrayList<ItemDetail>>> {
        @Override
        protected ArrayList<ArrayList<ItemDetail>> doInBackground(String... keys) {
            // Sent from the worker thread, but the handler applies it on the main thread: the list
            // hides and the progress bar shows while scanning.
            uiHandler.sendEmptyMessage(UiStatus.LOADING);
            // Each load fills a new list of its own, and onPostExecute puts it in place on the main
            // thread, so a reload from the download receiver replaces earlier contents and the
            // adapter never reads a half-built list.
            ArrayList<ArrayList<ItemDetail>> itemGroupList = new ArrayList<ArrayList<ItemDetail>>();
            // When this path is not a directory, the task returns an outer list with no groups,
            // which onPostExecute treats as empty.
            File mediaResDir = new File(Const.APP_ROOT_PATH + "mediaRes" + File.separator);

            if (mediaResDir.isDirectory()) {
                List<String> audioIds = new ArrayList<String>();
                DBManager dbm = new DBManager(MyDownload.this);

                //筛选出音频
                File[] files = mediaResDir.listFiles();
                for (File f : files) {
                    if (f.isFile()) {
                        // For an old file "123.mp3" the id is "123" and the file is renamed to
                        // "123.hjmp3", so later scans take the .hjmp3 branch. The id is added
                        // whether or not the rename works.
                        if (f.getName().endsWith(".mp3")) {
                            String audioId = f.getName().replace(".mp3", "");
                            audioIds.add(audioId);
                            //旧版本的音频文件改名保存
                            File newAudioFile = new File(f.getAbsolutePath().replace(".mp3", ".hjmp3"));
                            FileUtil.changeFileName(f, newAudioFile);
                            // The log line is written only when the renamed file is actually
                            // present.
                            if (newAudioFile.exists()) {
                                LogUtil.d("修改老文件名.mp3 为 .hjmp3,oldName:" + f.getName() + ",newName:" + newAudioFile.getName());
                            }
                        } else if (f.getName().endsWith(".hjmp3")) {
                            String audioId = f.getName().replace(".hjmp3", "");
                            audioIds.add(audioId);
                        }
                    }
                }

                // Grouping below uses only the rows returned for the collected ids, not the files
                // themselves.
                List<ItemDetail> items = dbm.getItemsByIds(audioIds);

                ArrayList<ItemDetail> enList = new ArrayList<ItemDetail>();
                ArrayList<ItemDetail> frList = new ArrayList<ItemDetail>();
                ArrayList<ItemDetail> krList = new ArrayList<ItemDetail>();
                ArrayList<ItemDetail> jpList = new ArrayList<ItemDetail>();
                ArrayList<ItemDetail> otList = new ArrayList<ItemDetail>();

                // Items with a null or empty Lang are dropped from every group; any other code not
                // listed, for example "de", goes to the other-language group.
                for (ItemDetail itemDetail : items) {
                    String lang = itemDetail.Lang;
                    if (!TextUtils.isEmpty(lang)) {
                        if (lang.equals("en")) {
                            enList.add(itemDetail);
                        } else if (lang.equals("jp")) {
                            jpList.add(itemDetail);
                        } else if (lang.equals("fr")) {
                            frList.add(itemDetail);
                        } else if (lang.equals("kr")) {
                            krList.add(itemDetail);
                        } else {
                            otList.add(itemDetail);
                        }
                    }
                }
                // This add order sets group positions 0 to 4 and has to match getLangString;
                // changing one without the other mislabels the groups.
                itemGroupList.add(enList);
                itemGroupList.add(jpList);
                itemGroupList.add(frList);
                itemGroupList.add(krList);
                itemGroupList.add(otList);

            }

            return itemGroupList;
        }

        @Override
        protected void onPostExecute(ArrayList<ArrayList<ItemDetail>> result) {
            // Runs on the main thread, so swapping the field here keeps the adapter from seeing a
            // half-built list. The loop stops at the first non-empty group: sizes [0,0,2,0,0]
            // count as not empty, while five empty groups or no groups at all show the empty view.
            if (result != null) {
                itemGroupList = result;
                boolean resultIsEmpty=true;
                for (ArrayList<ItemDetail> arrayList : result) {
					int sum=arrayList.size();
					if (sum>0) {
						resultIsEmpty=false;
						break;
					}
				}
                if (resultIsEmpty) {
                    uiHandler.sendEmptyMessage(UiStatus.EMPTY);
				}else {
					// A new adapter is built on every non-empty load instead of notifying the old
					// one.
					setAdapter();
					uiHandler.sendEmptyMessage(UiStatus.FINISH);
				}
            }
        }
    }

    private void setAdapter() {
        myAdapter = new ExpandableListAdapter(MyDownload.this);
        elv_list.setAdapter(myAdapter);

    }

    /**
     * Holds no data of its own; every method reads the activity's current itemGroupList, so after
     * a swap or a deletion it reflects the new contents.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {
        Activity activity;

        public ExpandableListAdapter(Activity a) {
            activity = a;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return itemGroupList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return itemGroupList.get(groupPosition).size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            ItemDetail d = itemGroupList.get(groupPosition).get(childPosition);
            return getMyChildView(d, convertView, groupPosition, childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The group object is its localized language label.
            return getLangString(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return itemGroupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
        		ViewGroup parent) {
        	
        	return getMyGroupView(groupPosition, convertView);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        
        /**
         * Reuses a recycled header view through the GroupTitleViewCache kept in its tag. The count
         * text is "共N项", so a group of 3 items shows "共3项".
         */
        public View getMyGroupView(int groupPosition, View converView) {
        	View v=converView;
        	GroupTitleViewCache vC=null;
            if (v == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                v = inflater.inflate(R.layout.mydownload_group_view, null);
                vC=new GroupTitleViewCache(v);
                v.setTag(vC);
            }else {
				vC=(GroupTitleViewCache) v.getTag();
			}
            TextView groupTitle=vC.getGroupTitle();
            TextView groupSize=vC.getGroupSize();
            groupTitle.setText(getLangString(groupPosition));
            groupSize.setText("共"+itemGroupList.get(groupPosition).size()+"项");
            
            return v;
        }
        
        /**
         * Reuses a recycled row through the ItemDetailViewCache in its plain tag. The keyed tags
         * set at the end are stored separately from that plain tag, so reading the cache back
         * still works.
         */
        public View getMyChildView(ItemDetail itemDetail, View convertView, int groupPosition, int childPosition) {
            View rowView = convertView;
            ItemDetailViewCache viewCache = null;
            if (rowView == null) {
                rowView = activity.getLayoutInflater().inflate(R.layout.dictation_item, null);
                viewCache = new ItemDetailViewCache(rowView);
                rowView.setTag(viewCache);
            } else {
                viewCache = (ItemDetailViewCache) rowView.getTag();
            }
            ImageView iconImageView = viewCache.getImageView();
            TextView titleTextView = viewCache.getItemTitle();
            TextView summaryTextView = viewCache.getItemDetail();
            TextView timeTextView = viewCache.getItemDuration();
            TextView listenCountTextView = viewCache.getItemListenCount();
            TextView dateTextView = viewCache.getItemDate();

            titleTextView.setText(itemDetail.getcTitle());
            summaryTextView.setText(itemDetail.getSummary());
            dateTextView.setText(ctx.getText(R.string.title_date)
                    + StringUtil.progressDateUseMS(itemDetail.getReleaseDate()));

            // The duration is parsed as whole seconds: "90" is passed to secondToTime as 90. A
            // non-numeric or null value throws NumberFormatException and is shown as 0.
            try {
                timeTextView.setText(ctx.getText(R.string.title_duration)
                        + StringUtil.secondToTime(Integer.parseInt(itemDetail.getDuration())));
            } catch (NumberFormatException e) {
                timeTextView.setText(ctx.getText(R.string.title_duration) + StringUtil.secondToTime(0));
            }
            listenCountTextView.setText(ctx.getText(R.string.title_listenCount)
                    + itemDetail.getListenCount());
            // The summary and icon are always hidden in this list.
            summaryTextView.setVisibility(View.GONE);
            iconImageView.setVisibility(View.GONE);

            rowView.setTag(R.id.tagkey_itemDetail, itemDetail);
            // Rewritten on every bind, so a recycled row reports the position it currently shows
            // when long-pressed.
            rowView.setTag(R.id.tagkey_position, new int[] { groupPosition, childPosition });
            

            return rowView;
        }
    }
    
    /**
     * Expects {group, child}, for example {1, 0} for the first Japanese item. A null or short
     * array, or an index out of range, returns without doing anything. Otherwise the item's file
     * is deleted by id, the row is removed and the adapter is notified; the group itself stays
     * even when it becomes empty.
     */
    private void deleteItem(int[] position) {
    	if (position!=null && position.length >= 2) {
    		int groupPos=position[0];
        	int childPos=position[1];
        	if (groupPos < 0 || groupPos >= itemGroupList.size()) {
        		return;
        	}
        	if (childPos < 0 || childPos >= itemGroupList.get(groupPos).size()) {
        		return;
        	}
        	
			ItemDetail itemDetail = itemGroupList.get(groupPos).get(childPos);
        	if (itemDetail != null) {
				FileUtil.delFile(itemDetail.getId());
				itemGroupList.get(groupPos).remove(childPos);
				if (myAdapter != null) {
					myAdapter.notifyDataSetChanged();
				}
			}
		}
        
    }
    
    /**
     * Any position other than 1 to 4, including 0, gets the English label.
     */
    private String getLangString(int groupPosition) {
        String langString = getText(R.string.English).toString();
        if (groupPosition == 1) {
            langString = getText(R.string.Japanese).toString();
        } else if (groupPosition == 2) {
            langString = getText(R.string.French).toString();
        } else if (groupPosition == 3) {
            langString = getText(R.string.Korean).toString();
        } else if (groupPosition == 4) {
            langString = getText(R.string.OtherLang).toString();
        }
        return langString;
    }
    
    /**
     * GONE rather than INVISIBLE, so hidden views take no layout space.
     */
    private void setViewVisibleOrGone(View v, boolean isVisibility) {
        if (isVisibility) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }
    
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	LogUtil.d("本地音频界面接收到下载广播");
        	getMoreData();
        }
    }
    
    class DeleteReceiver extends BroadcastReceiver {
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// A missing extra gives null, which deleteItem ignores.
    		int[] position = intent.getIntArrayExtra(Const.POSITON);
			deleteItem(position);
    	}
    }
}
