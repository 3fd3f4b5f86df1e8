/*
 * Stand-in for the analytics SDK's MobclickAgent (analytics, online config, update check,
 * feedback screen), which no registry serves. It only logs what it was asked.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig " + context.getClass().getSimpleName());
	}

	public static void update(Context context) {
		Log.d(TAG, "update " + context.getClass().getSimpleName());
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		Log.d(TAG, "setUpdateOnlyWifi " + onlyWifi);
	}

	/**
	 * Starts no activity, unlike the SDK, which opens its feedback screen; tests see only this log
	 * line.
	 */
	public static void openFeedbackActivity(Context context) {
		Log.d(TAG, "openFeedbackActivity " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event, String label) {
		Log.d(TAG, "onEvent " + event + " " + label);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
