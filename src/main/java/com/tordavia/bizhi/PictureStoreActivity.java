/*
 * Lists the picture files saved under itoo/pic on external storage as rows, sorted by path. Each
 * row's id is the file path and its image URL is a file URI for the adapter to load. Tapping a row
 * opens PictureViewActivity for that path and waits for a result. Only RESULT_DELETED makes the
 * screen reread the folder. dataList is shared with the adapter, so it is emptied and refilled in
 * place, and the adapter is told after each refill.
 */
package com.tordavia.bizhi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.tordavia.bizhi.async.ImageAndText;
import com.tordavia.bizhi.async.ImageAndTextListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 壁纸图库: itoo/pic 下已保存的壁纸.
 */
public class PictureStoreActivity extends Activity {
	/** PictureViewActivity 删除文件后返回的结果码. */
	static final int RESULT_DELETED = 100;

	/**
	 * The adapter holds this same list object, so it must be changed in place and never replaced.
	 */
	private List<ImageAndText> dataList = new ArrayList<ImageAndText>();
	private ImageAndTextListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picturestore_layout);

		Button btnReturn = (Button) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ListView listView = (ListView) findViewById(R.id.listView);
		// With no files, the empty layout shows instead of rows.
		listView.setEmptyView(findViewById(R.id.empty_layout));
		adapter = new ImageAndTextListAdapter(this, dataList, listView, R.layout.picturestore_list_item_layout);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The id holds the full file path, which PictureViewActivity receives as
				// "fileName".
				intent.putExtra("fileName", dataList.get(position).getId());
				intent.setClass(PictureStoreActivity.this, PictureViewActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		// Runs only after the adapter exists, because loadFiles ends by notifying it.
		loadFiles();
	}

	/** 读取图库中的文件，按名称排序. */
	private void loadFiles() {
		dataList.clear();
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/itoo/pic");
		// listFiles gives null when the folder is missing or unreadable, and then the list stays
		// empty.
		File[] files = dir.listFiles();
		if (files != null) {
			// Files sort by abstract path, and all share one folder, so this is name order; names
			// built from digits such as sdf_ymdhms's come out oldest first.
			Arrays.sort(files);
			for (File file : files) {
				ImageAndText iat = new ImageAndText();
				iat.setId(file.getPath());
				iat.setName(file.getName());
				iat.setImageUrl(Uri.fromFile(file).toString());
				dataList.add(iat);
			}
		}
		// Notified even when nothing was found, so deleting the last file clears the rows.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as going back without deleting, leaves the list as it is.
		if (resultCode == RESULT_DELETED) {
			loadFiles();
		}
	}
}
