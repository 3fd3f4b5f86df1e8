/*
 * Stand-in for the microblog-sharing SDK (share a picture after sign-in), which no registry
 * serves. It only logs what it was asked to share.
 */
package com.umeng.api.sns;

import android.app.Activity;
import android.util.Log;

import com.umeng.api.exp.UMSNSException;

import java.util.Map;

public class UMSnsService {
	private static final String TAG = "UMSnsService";

	/**
	 * Never throws the declared exception; callers' error paths never run here.
	 */
	public static void share(Activity activity, byte[] picture, Map<String, String> params) throws UMSNSException {
		Log.d(TAG, "share " + params + ", " + picture.length + " bytes");
	}

	public static void share(Activity activity, byte[] picture, String text) throws UMSNSException {
		Log.d(TAG, "share " + text + ", " + picture.length + " bytes");
	}
}
