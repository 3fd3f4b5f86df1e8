/*
 * Stand-in for the ad SDK's banner view, which no registry serves: an empty View.
 */
package cn.domob.android.ads;

import android.content.Context;
import android.view.View;

public class DomobAdView extends View {
	public DomobAdView(Context context) {
		super(context);
	}
}
