/*
 * Copies a file to a new path, making the target's folders first. It also holds the stream pump
 * that StringTools reuses.
 */
package com.tordavia.bizhi.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTools {
	private static final String logTag = "FileTools";
	/**
	 * One shared instance; the class keeps no state.
	 */
	public static final FileTools instance = new FileTools();

	/**
	 * 复制文件，目标文件夹不存在时创建.
	 */
	public boolean copy(String from, String to) {
		try {
			File target = new File(to);
			// mkdirs is happy when the folder already exists; a bare name with no folder has a
			// null parent, and that exception ends in false.
			target.getParentFile().mkdirs();
			InputStream in = new FileInputStream(from);
			try {
				// Opened inside the input's try, so the input is still closed if this open fails.
				OutputStream out = new FileOutputStream(target);
				try {
					copyStream(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (Exception ex) {
			Log.e(logTag, "复制文件异常. from=" + from + ", to=" + to, ex);
			// Every failure ends in false; bytes written before the failure stay in the target.
			return false;
		}
	}

	/**
	 * Closes neither stream; the caller owns both.
	 */
	static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			// Only the len bytes just read are written, so a short last read of 100 bytes writes
			// 100.
			out.write(buffer, 0, len);
		}
	}
}
