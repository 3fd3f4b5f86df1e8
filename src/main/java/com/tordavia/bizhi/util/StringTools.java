/*
 * Picks a random loading tip, holds the words refused in tags, and reads UTF-8 text assets.
 */
package com.tordavia.bizhi.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class StringTools {
	/** 标签中不允许出现的词. */
	public static final String[] mins = { "傻逼", "他妈的", "fuck", "shit" };

	private static final String[] tips = { "高清壁纸加载中，请稍候...", "小提示：点击图片可以全屏查看.",
			"小提示：设置壁纸前会自动存入图库.", "小提示：给喜欢的壁纸加个标签吧." };
	private static final Random random = new Random();

	public static String getRandomTip() {
		// nextInt(length) gives 0 to 3, so each of the four tips is equally likely.
		return tips[random.nextInt(tips.length)];
	}

	/**
	 * 读取assets下的文本文件(UTF-8).
	 */
	public static String readAssets(String name, Context context) throws IOException {
		// A missing asset throws IOException to the caller.
		InputStream in = context.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileTools.copyStream(in, out);
			// Decoded only after all bytes are in, so a multi-byte character split across 8 KB
			// chunks stays whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
