/*
 * Downloads a picture to a file while reporting a percentage through a Handler. It also decodes,
 * compresses, scales and crops bitmaps. download does blocking I/O, so it belongs off the UI
 * thread, and the Handler carries progress to whichever looper it is bound to. The bitmap helpers
 * are plain calls to Android's Bitmap and BitmapFactory with the settings shown.
 */
package com.tordavia.bizhi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageTools {
	private static final String logTag = "ImageTools";
	/** 下载进度消息，obj为"NN%"，失败时为null. */
	public static final int WHAT_PROGRESS = 1000;

	/**
	 * 下载图片到path，下载过程中发送进度；失败时发送obj为null的进度消息并返回null.
	 */
	public static File download(String url, String path, Handler handler) {
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			URLConnection conn = new URL(url).openConnection();
			// -1 when the reply gives no length; then no progress messages are sent, only the file
			// or the failure.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len, done = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (total > 0) {
						// Multiplying before dividing keeps small fractions from rounding to 0:
						// 8192 of 40960 bytes gives 819200 / 40960 = "20%".
						handler.sendMessage(handler.obtainMessage(WHAT_PROGRESS, done * 100 / total + "%"));
					}
				}
			} finally {
				// Both streams are closed even when a write fails.
				out.close();
				in.close();
			}
			return file;
		} catch (Exception ex) {
			Log.e(logTag, "下载图片异常. url=" + url, ex);
			// A null obj tells the receiver the download failed; any bytes already written stay in
			// the file.
			handler.sendMessage(handler.obtainMessage(WHAT_PROGRESS, null));
			return null;
		}
	}

	public static Bitmap readBitMap(InputStream is, int inSampleSize) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and keeps no alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// A value of 2 decodes every second pixel each way, so 1600x1200 becomes 800x600; values
		// of 1 or less decode full size.
		opt.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			// The stream is closed whether or not decoding worked, so the caller must not read it
			// again.
			is.close();
		} catch (IOException ex) {
			Log.e(logTag, "关闭图片流异常.", ex);
		}
		return bitmap;
	}

	public static byte[] bitmap2Bytes(Bitmap bm, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos.toByteArray();
	}

	/** 缩放到 w x h. */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		// Filtering is on, and the aspect is not kept: 480x800 asked for 960x800 is stretched
		// sideways.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** 从中间截取至多 w x h 的区域. */
	public static Bitmap cutImage(Bitmap bitmap, int w, int h) {
		int cw = Math.min(w, bitmap.getWidth());
		int ch = Math.min(h, bitmap.getHeight());
		// For 1000x800 cut to 960x800: cw 960, ch 800, x (1000-960)/2 = 20, y 0. A side smaller
		// than the target is kept whole, with no padding.
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cw) / 2, (bitmap.getHeight() - ch) / 2, cw, ch);
	}
}
