/*
 * Binds History records to the same dictation_item row layout as article items, reusing recycled
 * rows through ItemDetailViewCache. Each row shows the article title, the language in the
 * difficulty slot and the score in the listen-count slot. The detail, image and duration views are
 * hidden on every bind.
 */
package com.hj.dictation.data;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hj.dictation.bean.History;
import com.hj.dictation_cet.R;
import com.hj.utils.StringUtil;

import java.util.List;

public class MyHistAdapter extends ArrayAdapter<History>{

	public MyHistAdapter(Activity activity, List<History> itemList,ListView listView) {
		super(activity, 0, itemList);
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
		History histItem = getItem(position);
		ImageView imageView = viewCache.getImageView();
		Context ctx = getContext();
		TextView itemTitleText = viewCache.getItemTitle();
		TextView itemDetailText = viewCache.getItemDetail();
		TextView itemDurationText = viewCache.getItemDuration();
		// The difficulty TextView is reused here to show the language.
		TextView itemLangText = viewCache.getItemDifficulty();
		TextView itemListenCount = viewCache.getItemListenCount();
		itemTitleText.setText(histItem.getArticleTitle());
		// langToText yields a string resource id, which getText resolves to the language name
		// appended after the label.
		itemLangText.setText(((String)ctx.getText(R.string.title_lang)) + ctx.getText(StringUtil.langToText(histItem.getLang())));
		itemListenCount.setText(ctx.getText(R.string.title_score) + histItem.getScore());
		
		/*现在没有用到*/
		itemDetailText.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		itemDurationText.setVisibility(View.GONE);
		
		// Stores a History under the same key ItemDetailAdapter uses for an ItemDetail, so code
		// reading this key must expect the type of the list in use.
		rowView.setTag(R.id.tagkey_itemDetail, histItem);
		return rowView;
	}
}
