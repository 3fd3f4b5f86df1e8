/*
 * Builds layout pieces in code: one shared full-width, wrap-content params object, and the centred
 * spinner-with-label row used while a list loads more.
 */
package com.tordavia.bizhi.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHelper {
	/**
	 * One shared object, so changing it changes every view laid out with it.
	 */
	public static final LinearLayout.LayoutParams widthFillParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * 列表底部的"加载中"行.
	 */
	public static LinearLayout createProgressLay(Context context) {
		// A new layout on every call, since one view can sit in only one list.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView textView = new TextView(context);
		textView.setText("正在加载...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView);
		return layout;
	}
}
