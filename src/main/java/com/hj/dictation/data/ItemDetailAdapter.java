/*
 * Binds ItemDetail entries to rows of R.layout.dictation_item for a ListView, reusing recycled
 * rows through an ItemDetailViewCache kept as each row's tag. A SparseBooleanArray keyed by
 * position tracks checkbox selection. It is filled with false for the starting list and grown by
 * add, so its keys must stay in step with the adapter's item positions. showMultipeBox switches
 * every row between a visible checkbox and a visible listen count.
 */
package com.hj.dictation.data;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation_cet.R;
import com.hj.utils.StringUtil;

import java.util.List;

public class ItemDetailAdapter extends ArrayAdapter<ItemDetail>{
	/**
	 * Only read in getView, so a change shows on each row the next time that row is bound.
	 */
	public boolean showMultipeBox = false;
	public SparseBooleanArray selectedMap;
	
	public ItemDetailAdapter(Activity activity, List<ItemDetail> itemList,
			ListView listView) {
		super(activity, 0, itemList);
		selectedMap = new SparseBooleanArray();
		initSelectedMap(itemList);
	}
	/**
	 * Puts one false entry per starting item, under keys 0 to size-1.
	 */
	private void initSelectedMap(List<ItemDetail> itemList){
		for (int i = 0; i < itemList.size(); i++) {
			selectedMap.put(i, false);
		}
	}
	/**
	 * Clears the selection in place. The keys are 0 to size-1 because they were added in order, so
	 * put overwrites entries rather than adding new ones.
	 */
	public void initSelectedMap(){
		for (int i = 0; i < selectedMap.size(); i++) {
			selectedMap.put(i, false);
		}
	}
	/**
	 * Only this override extends selectedMap; other ArrayAdapter mutators leave the map unchanged.
	 */
	public void add(ItemDetail object) {
		super.add(object);
		// The new item's position equals the old map size. For example, with 3 entries the new key
		// is 3, which is above every existing key, so append fits.
		selectedMap.append(selectedMap.size(), false);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		/*CPU节省ui线程优化*/
		ItemDetailViewCache viewCache;
		if(rowView == null){
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.dictation_item, null);
			viewCache = new ItemDetailViewCache(rowView);
			rowView.setTag(viewCache);
		}else{
			viewCache = (ItemDetailViewCache) rowView.getTag();
		}
		/*CPU优化结束*/
		ItemDetail itemDetail = getItem(position);
		ImageView imageView = viewCache.getImageView();
		Context ctx = getContext();
		TextView itemTitleText = viewCache.getItemTitle();
		TextView itemDetailText = viewCache.getItemDetail();
		TextView itemDurationText = viewCache.getItemDuration();
		TextView itemListenCount = viewCache.getItemListenCount();
		TextView itemDate = viewCache.getItemDate();
		itemTitleText.setText(itemDetail.getcTitle());
		itemDetailText.setText(itemDetail.getSummary());
		itemDate.setText(ctx.getText(R.string.title_date) + StringUtil.progressDateUseMS(itemDetail.getReleaseDate()));
		try{
			// A duration string that does not parse as an int, such as an empty string or null,
			// falls back to 0 seconds.
			itemDurationText.setText(ctx.getText(R.string.title_duration) + StringUtil.secondToTime(Integer.parseInt(itemDetail.getDuration())));
		}catch(NumberFormatException ex){
			itemDurationText.setText(ctx.getText(R.string.title_duration) + StringUtil.secondToTime(0));
		}
		itemListenCount.setText(ctx.getText(R.string.title_listenCount) + itemDetail.getListenCount());

		CheckBox checkBox = viewCache.getCheckBox();
		// Set on every bind because a recycled row keeps the checked state of the item it showed
		// before.
		checkBox.setChecked(selectedMap.get(position));
		if(showMultipeBox){
			checkBox.setVisibility(View.VISIBLE);
			itemListenCount.setVisibility(View.GONE);
		}else{
			checkBox.setVisibility(View.GONE);
			itemListenCount.setVisibility(View.VISIBLE);
		}
		
		/*现在没有用到*/
		itemDetailText.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		
		// Uses a keyed tag so code holding the row can get its item, while the plain tag still
		// holds the view cache.
		rowView.setTag(R.id.tagkey_itemDetail, itemDetail);
		return rowView;
	}
}
