/*
 * Holds lazy lookups of one row's child views, so each findViewById runs on first use and later
 * calls return the stored view. One instance lives in a row's tag and is reused for as long as
 * that row is recycled.
 */
package com.tordavia.bizhi.async;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavia.bizhi.R;

// Cache the views within the layout for an ImageAndTextListItem 
// for better performance

public class ViewCache {
	private TextView textViewName;
	private TextView textViewInfo;
	private TextView textViewCount;//浏览数
	private TextView textViewUseCount;// 下载数
	private TextView textViewLikeCount;// 喜欢数
	private TextView textViewNoLikeCount;// 丑数
	private TextView textViewSize;//大小
	private TextView textViewDate;//新增日期
	private ImageView imageView;
	/**
	 * This is the row root, and every lookup searches under it, so a cache is valid only for the
	 * one row it was built with.
	 */
	private View baseView;

	public ViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getTextViewName() {
		// Every getter follows the same pattern: look the view up once and keep the result. If the
		// layout has no view with that id, null is returned and not stored, so the search repeats
		// on each call and callers must check for null.
		if (textViewName == null) {
			// The cast assumes the view with this id has the expected type; a different view class
			// would throw ClassCastException.
			textViewName = (TextView) baseView
					.findViewById(R.id.textViewName);
		}
		return textViewName;
	}
	
	public TextView getTextViewInfo() {
		if (textViewInfo == null) {
			textViewInfo = (TextView) baseView
					.findViewById(R.id.textViewInfo);
		}
		return textViewInfo;
	}

	public TextView getTextViewCount() {
		if (textViewCount == null) {
			textViewCount = (TextView) baseView
					.findViewById(R.id.textViewCount);
		}
		return textViewCount;
	}
	
	public TextView getTextViewUseCount() {
		if (textViewUseCount == null) {
			textViewUseCount = (TextView) baseView
					.findViewById(R.id.textViewUseCount);
		}
		return textViewUseCount;
	}
	
	public TextView getTextViewLikeCount() {
		if (textViewLikeCount == null) {
			textViewLikeCount = (TextView) baseView
					.findViewById(R.id.textViewLikeCount);
		}
		return textViewLikeCount;
	}

	public TextView getTextViewNoLikeCount() {
		if (textViewNoLikeCount == null) {
			textViewNoLikeCount = (TextView) baseView
					.findViewById(R.id.textViewNoLikeCount);
		}
		return textViewNoLikeCount;
	}
	
	public TextView getTextViewSize() {
		if (textViewSize == null) {
			textViewSize = (TextView) baseView
					.findViewById(R.id.textViewSize);
		}
		return textViewSize;
	}
	
	public TextView getTextViewDate() {
		if (textViewDate == null) {
			textViewDate = (TextView) baseView
					.findViewById(R.id.textViewDate);
		}
		return textViewDate;
	}

	public ImageView getImageView() {
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(R.id.image);
		}
		return imageView;
	}
}
