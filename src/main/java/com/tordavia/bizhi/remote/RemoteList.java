/*
 * One page of a list reply: current and last page numbers, total record count and the rows.
 */
package com.tordavia.bizhi.remote;

import com.tordavia.bizhi.async.ImageAndText;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list reply. The list starts empty, so a failed request gives an empty list.
 */
public class RemoteList {
	private int nowPage;
	private int maxPage;
	private int recordCount;
	/**
	 * setList swaps this reference rather than copying into it, so a caller's list becomes the
	 * page's list.
	 */
	private List<ImageAndText> list = new ArrayList<ImageAndText>();

	public void setNowPage(int nowPage) {
		this.nowPage = nowPage;
	}

	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public List<ImageAndText> getList() {
		return list;
	}

	public void setList(List<ImageAndText> list) {
		this.list = list;
	}
}
