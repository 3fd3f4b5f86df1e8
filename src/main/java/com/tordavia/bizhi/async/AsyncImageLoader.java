/*
 * Returns a cached picture at once while its soft reference still holds one. Otherwise it returns
 * null and starts a thread that opens the URL and decodes the stream. A success is posted through
 * a Handler bound to the caller's looper, where the cache is filled and the callback runs, so the
 * map is read and written on that one thread. Asking again for a URL that is still loading starts
 * another thread.
 */
package com.tordavia.bizhi.async;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads pictures by URL on worker threads and keeps them in a soft cache. The callback runs on
 * the thread that called loadDrawable, the UI thread.
 */
public class AsyncImageLoader {
	private static final String logTag = "AsyncImageLoader";
	/**
	 * Soft references let the system reclaim pictures under memory pressure; a reclaimed entry
	 * stays in the map and is loaded again when next asked for.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			// get() is null once reclaimed, and then the method falls through to a fresh load.
			Drawable drawable = imageCache.get(imageUrl).get();
			if (drawable != null) {
				return drawable;
			}
		}
		// Made on the calling thread so that posts come back to it; that thread must have a
		// Looper.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed load keeps the placeholder and is tried again next time.
				if (drawable == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		// Null means not ready yet: the caller keeps its placeholder and waits for imageLoaded.
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				return Drawable.createFromStream(is, "src");
			} finally {
				// Closed in finally, so the stream is released even when decoding throws.
				is.close();
			}
		} catch (Exception ex) {
			// Any failure, whether a bad URL, the network or decoding, is logged and turned into
			// null, so the worker posts nothing.
			Log.e(logTag, "加载图片异常. url=" + url, ex);
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
