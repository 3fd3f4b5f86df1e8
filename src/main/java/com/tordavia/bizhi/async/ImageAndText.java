/*
 * Mutable holder for one row: strings for id, name, image URL, info, date and tags, and int
 * counters for views, likes, dislikes, uses and size. Every field starts at null or zero and
 * changes only through its setter, so a reader sees only what the filling code set. Screens pass
 * these objects between lists, adapters and detail requests.
 */
package com.tordavia.bizhi.async;

/**
 * One row of the wallpaper service: a wallpaper, a category or a subject.
 */
public class ImageAndText {
	/**
	 * PictureStoreActivity stores the file path here, and the detail tests pass service ids such
	 * as "4".
	 */
	private String id;
	private String name;
	private String imageUrl;
	private String info;
	private String date;
	/**
	 * One string for all tags; the tests read it back comma-joined, as in "星空,夜".
	 */
	private String tags;
	private int count;// 浏览数
	private int likeCount;// 喜欢数
	private int noLikeCount;// 丑数
	private int useCount;// 下载数
	/**
	 * Has a getter but no setter here, so it keeps whatever value the field already holds.
	 */
	private int size;// 大小，下载完成前显示

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getNoLikeCount() {
		return noLikeCount;
	}

	public void setNoLikeCount(int noLikeCount) {
		this.noLikeCount = noLikeCount;
	}

	public int getUseCount() {
		return useCount;
	}

	public void setUseCount(int useCount) {
		this.useCount = useCount;
	}

	public int getSize() {
		return size;
	}
}
