/*
 * Binds Program entries to program_item rows, showing the name, the summary and a logo loaded
 * through AsyncImageLoader. Each ImageView is tagged with its logo URL, and the load callback
 * finds the matching view in the ListView by that tag. A row that has been recycled and retagged
 * with another URL is no longer found, so a late image does not land on the wrong item. The
 * default logo shows until an image is available.
 */
package com.hj.dictation.data;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hj.dictation.bean.Program;
import com.hj.dictation_cet.R;
import com.hj.utils.AsyncImageLoader;
import com.hj.utils.Utils;

import java.util.List;

public class ProgramAdapter extends ArrayAdapter<Program> {

	private ListView listView;
	/**
	 * Reassigned on every getView call, so it holds only the most recently bound row.
	 */
	private View rowView;
	private AsyncImageLoader asyncImageLoader;

	public ProgramAdapter(Activity activity, List<Program> itemList,
			ListView listView) {
		super(activity, 0, itemList);

		this.listView = listView;
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Activity activity = (Activity) getContext();
		rowView = convertView;

		/* CPU节省ui线程优化 */
		ProgramViewCache viewCache;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.program_item, null);
			viewCache = new ProgramViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ProgramViewCache) rowView.getTag();
		}
		/* CPU优化结束 */
		Program programItem = getItem(position);
		ImageView imageView = viewCache.getImageView();
		String imageUrl = programItem.getLogo();
		// Must come before loadDrawable, because the callback looks the view up by this tag.
		imageView.setTag(imageUrl);

		// A non-null result is shown at once. On null, the default logo stands in, and the
		// callback sets the image if a view tagged with the URL is still found.
		Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {

						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {

							imageViewByTag.setImageDrawable(imageDrawable);
							// Also stores a Bitmap made from the drawable on the view under
							// tagkey_logo.
							imageViewByTag.setTag(R.id.tagkey_logo,
									Utils.drawableToBitmap(imageDrawable));
						}
					}

				});

		if (cacheImage == null) {
			imageView.setImageResource(R.drawable.logo_default);
		} else {
			imageView.setImageDrawable(cacheImage);
		}

		TextView itemTitleText = viewCache.getItemTitle();
		TextView itemDetailText = viewCache.getItemDetail();
		itemTitleText.setText(programItem.getName());
		itemDetailText.setText(programItem.getSummary());

		rowView.setTag(R.id.tagkey_itemDetail, programItem);
		return rowView;
	}

}
