/*
 * Adapts a list of ImageAndText items to Android list rows, one row per item. getView reuses a
 * recycled row when it gets one and finds the row's child views through a ViewCache kept in the
 * row's tag. It then paints alternating backgrounds and fills the text fields. Images come from an
 * AsyncImageLoader owned by this adapter. A drawable returned at once is shown directly; otherwise
 * a default image is shown, and the callback later sets the drawable on whichever view in listView
 * is still tagged with that URL.
 */
package com.tordavia.bizhi.async;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavia.bizhi.R;

import java.util.List;

public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {
	protected static final String logTag = "ImageAndTextListAdapter";
	private int itemLayoutResId;
	/**
	 * These are color resource ids, not color values, and rows cycle through them by position.
	 */
	private int[] colors = new int[] { R.color.list_alternate_1,
			R.color.list_alternate_2 };
	/**
	 * The image callback searches this view by tag, so it must be the view that contains the rows.
	 */
	private View listView;
	private AsyncImageLoader asyncImageLoader;

	public ImageAndTextListAdapter(Activity activity,
			List<ImageAndText> imageAndTexts,
			View listView,
			int itemLayoutResId) {
		// Passing 0 as the resource id works because getView inflates its own layout and never
		// lets ArrayAdapter build rows.
		super(activity, 0, imageAndTexts);
		this.listView = listView;
		this.asyncImageLoader = new AsyncImageLoader();
		this.itemLayoutResId = itemLayoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();

		// Inflate the views from XML
		View rowView = convertView;
		ViewCache viewCache;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			// The row is inflated without a parent, and its ViewCache goes into the tag so a
			// recycled row skips the id lookups.
			rowView = inflater.inflate(itemLayoutResId, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		// With two colors, position 4 gives index 0 and position 5 gives index 1, so neighbouring
		// rows alternate.
		int colorPos = position % colors.length;
		rowView.setBackgroundResource(colors[colorPos]);

		ImageAndText imageAndText = getItem(position);

		// Load the image and set it on the ImageView
		String imageUrl = imageAndText.getImageUrl();
		ImageView imageView = viewCache.getImageView();
		// The tag must be set before loadDrawable so a later callback can find this view by its
		// URL. A recycled row has its tag overwritten here, so a stale load for its old item no
		// longer matches it.
		imageView.setTag(imageUrl);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// The row may have been recycled; only update the view still tagged with this URL
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// Null means no drawable is ready yet. The placeholder also replaces any image left over
		// from the row's previous item.
		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.default_image01);
		} else {
			imageView.setImageDrawable(cachedImage);			
		}
		
		// Set the text on the TextView
		TextView textViewName = viewCache.getTextViewName();
		// Each text view is optional. A layout without a given id gets null from ViewCache and
		// that field is skipped, so one adapter can serve several row layouts.
		if (textViewName != null)
			textViewName.setText(String.valueOf(imageAndText.getName()));
		
		TextView textViewInfo = viewCache.getTextViewInfo();
		if (textViewInfo != null)
			textViewInfo.setText(String.valueOf(imageAndText.getInfo()));
		
		TextView textViewCount = viewCache.getTextViewCount();
		if (textViewCount != null)
			textViewCount.setText(String.valueOf(imageAndText.getCount()));
		
		TextView textViewLikeCount = viewCache.getTextViewLikeCount();
		if (textViewLikeCount != null)
			textViewLikeCount.setText(String.valueOf(imageAndText.getLikeCount()));
		
		TextView textViewNoLikeCount = viewCache.getTextViewNoLikeCount();
		if (textViewNoLikeCount != null)
			textViewNoLikeCount.setText(String.valueOf(imageAndText.getNoLikeCount()));
		
		TextView textViewUseCount = viewCache.getTextViewUseCount();
		if (textViewUseCount != null)
			textViewUseCount.setText(String.valueOf(imageAndText.getUseCount()));
		
		TextView textViewSize = viewCache.getTextViewSize();
		if (textViewSize != null)
			textViewSize.setText(String.valueOf(imageAndText.getSize()));
		
		TextView textViewDate = viewCache.getTextViewDate();
		if (textViewDate != null)
			textViewDate.setText(String.valueOf(imageAndText.getDate()));

		return rowView;
	}

}
