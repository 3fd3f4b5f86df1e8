/*
 * Shows an endlessly scrolling list of image-and-text items for one catalog or subject, whose id,
 * kind and title come from the launching intent. When the list is scrolled to its end, a
 * background thread fetches the next page and records the server's total count and that page's
 * rows. It then posts message 0 to the handler, which on the UI thread appends the rows, refreshes
 * the adapter and drops the loading footer once the total or the 200-row cap is reached. mThread
 * stays non-null from the start of a fetch until its rows are in, so only one fetch runs at a
 * time.
 */
package com.tordavia.bizhi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.tordavia.bizhi.async.ImageAndText;
import com.tordavia.bizhi.async.ImageAndTextListAdapter;
import com.tordavia.bizhi.remote.RemoteList;
import com.tordavia.bizhi.remote.RemoteRequest;
import com.tordavia.bizhi.util.ViewHelper;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends Activity {

	/**
	 * Hard cap on rows: once the adapter holds 200 items, no more pages are fetched and the footer
	 * is removed, even if the server reports more.
	 */
	public static final int max_record_limit = 200;
	private static final String TAG = "ListActivity";
	private ImageAndTextListAdapter adapter;
	private ListView listView;
	private Button btnReturn;
	private Button btnClear;
	private String catalogId; //专题或栏目的id
	private LinearLayout empty1Layout;
	private int type; //1表示栏目；2表示专题
	private Thread mThread;
	private TextView txtTitle;
	/**
	 * Server-reported record count, overwritten by each fetch; it starts at 50 so that the first
	 * scroll-triggered fetch passes the check in onScroll.
	 */
	private int TOTAL_SIZE = 50;
	/**
	 * Page sent with the next request; the fetch thread increments it right after building the
	 * query, so pages go 1, 2, 3 and so on.
	 */
	private int pageIndex = 1;  //当前页数
	private List<ImageAndText> dataList = new ArrayList<ImageAndText>();
	/**
	 * Holds only the latest page and is replaced by each fetch, not appended to; the handler
	 * copies it into dataList.
	 */
	private List<ImageAndText> tempList = new ArrayList<ImageAndText>();
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			{
				if(mThread != null){
					mThread.interrupt();
				}
				// The fetch counts as running until its rows are in; now another may start.
				mThread = null;
				// dataList is the adapter's backing list, so rows added here appear after
				// notifyDataSetChanged.
				for (ImageAndText iat : tempList) {
					dataList.add(iat);
				}
				adapter.notifyDataSetChanged();
				/**
				 * 加载更多后,checkout is the listview has reach out the total record numbers
				 */
				if(adapter.getCount() >= TOTAL_SIZE || adapter.getCount() >= max_record_limit){
					listView.removeFooterView(loadingLayout);
				}
				if(adapter.getCount() > 0){
					empty1Layout.setVisibility(View.GONE);
				}else{
					empty1Layout.setVisibility(View.VISIBLE);
				}
				System.gc();
				break;
			}
			
			}
		}
		
	};
	/**
	 * Footer holding a progress indicator, shown while more pages can still load.
	 */
	LinearLayout loadingLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_layout);
		txtTitle = (TextView)findViewById(R.id.txtTitle);		
		catalogId = getIntent().getStringExtra("INT_FL_ID");
		type = getIntent().getIntExtra("INT_FL_ZT", 1);
		txtTitle.setText(getIntent().getStringExtra("INT_NAME"));
		initButton();
		initLoaddingLay();
		initListView();
		initAd();
	}
	private void initAd(){
		if(!MainActivity.isCloseAd){
			LinearLayout container = (LinearLayout)this.findViewById(R.id.AdLinearLayout);
			DomobAdManager.setPublisherId("YOUR_DOMOB_PUBLISHER_ID");
			DomobAdView adView = new DomobAdView(this);
			container.addView(adView);
		}
	}
	private void initLoaddingLay(){
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(ViewHelper.createProgressLay(this), ViewHelper.widthFillParams);
		loadingLayout.setGravity(Gravity.CENTER);
		empty1Layout = (LinearLayout)findViewById(R.id.empty1_layout);
	}
	private void initListView(){
		listView = (ListView)this.findViewById(R.id.listView);
		listView.setOnItemClickListener(new ListOnItemClick());
		adapter = new ImageAndTextListAdapter(this, dataList, listView, R.layout.content_list_item_layout);		
		// On older Android releases, a footer must be added before setAdapter.
		listView.addFooterView(loadingLayout);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new OnScrollListener(){

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last visible item is the last item, footer included, so it also
				// starts the first load once the empty list is laid out.
				if (firstVisibleItem + visibleItemCount == totalItemCount && adapter.getCount() < max_record_limit){
					if(adapter.getCount() < TOTAL_SIZE){
						requestRemote();
					}
				}
			}
			
		});
	}
	private void requestRemote(){
		// Repeated scroll events are ignored while a fetch is pending, because the handler clears
		// mThread only after the rows are added.
		if (mThread == null) {
			mThread = new Thread(){
				@Override
				public void run() {	
					// Example query: "?id=<catalogId>&page=1".
					String param = "?id=" + catalogId + "&page=" + pageIndex;
					pageIndex++;
					// Type 1 reads the catalog endpoint; any other value reads the subject
					// endpoint.
					if(type == 1){
						Log.d(TAG, "read catalog requestRemote param=" + param);
						RemoteList rl = RemoteRequest.getList(param);
						TOTAL_SIZE = rl.getRecordCount();
						tempList = rl.getList();
					}else{
						Log.d(TAG, "read subject requestRemote param=" + param);
						RemoteList rl = RemoteRequest.getListSubject(param);
						TOTAL_SIZE = rl.getRecordCount();
						tempList = rl.getList();
					}
					// Posting to the handler keeps all view and adapter changes on the main
					// thread.
					Message message=new Message();
	                message.what=0;
	                mHandler.sendMessage(message);
					 
				}
			};
			mThread.start();
		}
	}
	private void initButton(){
		btnReturn = (Button)this.findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		btnClear = (Button)this.findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens the detail screen in random mode, without an item id.
				intent.putExtra("INT_IS_RANDOM", true);
				intent.setClass(ListActivity.this, DetailActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(ListActivity.this, "GET_RANDOM", TAG);
			}
		});
	}	
	public class ListOnItemClick implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			
			// Positions at or past the data size belong to the loading footer and are ignored.
			if(position < dataList.size()){
				ImageAndText iat = dataList.get(position);
				Intent intent = new Intent();
				intent.putExtra("INT_ID", iat.getId());
				intent.putExtra("INT_NAME", iat.getName());
				intent.setClass(ListActivity.this, DetailActivity.class);
				startActivity(intent);
			}
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts a fetch that may still be running when the screen goes away.
		if(mThread != null){
			mThread.interrupt();
		}
		
	}
}
