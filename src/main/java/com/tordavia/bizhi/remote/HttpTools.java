/*
 * Fetches a URL with GET and returns the body decoded as UTF-8, allowing 10 s to connect and 20 s
 * between reads.
 */
package com.tordavia.bizhi.remote;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTools {
	private static final String logTag = "HttpTools";

	/**
	 * GET请求，返回UTF-8文本；出错时记录日志，返回已读到的内容（通常为空）.
	 */
	public static StringBuffer doGet(String urlStr) {
		StringBuffer sb = new StringBuffer();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine drops line ends, so every line, the last included, ends in "\n"
					// here: "a\r\nb" comes back as "a\nb\n".
					sb.append(line).append("\n");
				}
			} finally {
				// Reader closed and connection dropped even when a read fails.
				reader.close();
				conn.disconnect();
			}
		} catch (Exception ex) {
			// A failed connect gives an empty buffer and never null; a failure mid-body keeps the
			// lines already read.
			Log.e(logTag, "HTTP请求异常. url=" + urlStr, ex);
		}
		return sb;
	}
}
