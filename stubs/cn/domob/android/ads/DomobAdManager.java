/*
 * Stand-in for the ad SDK's DomobAdManager, which no registry serves. It only logs what it was asked.
 */
package cn.domob.android.ads;

import android.util.Log;

public class DomobAdManager {
	public static void setPublisherId(String publisherId) {
		Log.d("DomobAdManager", "setPublisherId " + publisherId);
	}
}
