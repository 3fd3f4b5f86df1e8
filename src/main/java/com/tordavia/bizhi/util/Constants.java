/*
 * Holds the service's endpoint addresses, all built on one base so moving the base moves every
 * endpoint. It also holds the two date formats: one for task times and one for saved file names.
 */
package com.tordavia.bizhi.util;

import java.text.SimpleDateFormat;

public class Constants {
	private static final String url_base = "http://wallpaper.example/app/";

	public static final String url_get_catalog = url_base + "catalog.php";// 分类
	public static final String url_get_subject = url_base + "subject.php";// 专题
	public static final String url_get_list = url_base + "list.php";// 壁纸列表
	public static final String url_get_list_subject = url_base + "list_subject.php";// 专题下的壁纸
	public static final String url_get_list_random = url_base + "list_random.php";// 随机壁纸
	public static final String url_get_content = url_base + "content.php";// 壁纸详情
	public static final String url_submit_voit = url_base + "voit.php";// 投票
	public static final String url_add_tags = url_base + "add_tags.php";// 增加标签

	/** 定时任务的时间格式. */
	public static final SimpleDateFormat sdf_ymd_hm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/** 保存图片的文件名. */
	public static final SimpleDateFormat sdf_ymdhms = new SimpleDateFormat("yyyyMMddHHmmss");
}
