/*
 * Shows three remote picture lists (DJ, SY, ZA) in tabs whose strip is hidden, with radio buttons
 * choosing the tab. Each list grows page by page: its scroll listener calls requestRemote when the
 * last item is on screen, a single worker thread fetches the next page through
 * RemoteRequest.getList, stores the rows in tempList and posts the type to mHandler. On the main
 * thread the handler appends them, refreshes the adapter, drops the loading footer once the list
 * is full and toggles the empty view. Page counters and totals are written on the worker and read
 * on the main thread. Clicking a row opens DetailActivity for that picture.
 */
package com.tordavia.bizhi;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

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

public class TopActivity extends TabActivity implements TabHost.OnTabChangeListener, CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "TopActivity";
	private TabHost tabHost;
	private TabHost.TabSpec tabDJ,tabSY,tabZA;

	private ListView listViewDJ,listViewSY,listViewZA;
	
	private ImageAndTextListAdapter adapterDJ,adapterSY,adapterZA;
	
	/**
	 * The tabs are added in this order, so these values equal tabHost.getCurrentTab() for each
	 * list and also serve as the handler's message codes.
	 */
	private static final int TYPE_DJ = 0;
	private static final int TYPE_SY = 1;
	private static final int TYPE_ZA = 2;
	
	public static final int max_record_limit = 100;//远程提供的数量
	/**
	 * Start at the cap so the first scroll check passes; each fetch replaces them with the
	 * server's record count.
	 */
	private int TOTAL_SIZE_DJ = max_record_limit;
	private int TOTAL_SIZE_SY = max_record_limit;
	private int TOTAL_SIZE_ZA = max_record_limit;
	/**
	 * Next page to ask for, one per list, advanced on the worker thread before each request.
	 */
	private int pageIndex_dj = 1,pageIndex_sy = 1,pageIndex_za = 1;
	
	LinearLayout loadingLayout;
	// Each list has its own loading row: a view can be in one list only.
	LinearLayout loadingLayoutSY, loadingLayoutZA;
	private LinearLayout empty1Layout,empty2Layout,empty3Layout;

	private List<ImageAndText> dataListDJ = new ArrayList<ImageAndText>();
	private List<ImageAndText> dataListSY = new ArrayList<ImageAndText>();
	private List<ImageAndText> dataListZA = new ArrayList<ImageAndText>();
	
	/**
	 * Non-null while a fetch runs; requestRemote starts nothing then, so at most one fetch of any
	 * list runs at a time.
	 */
	private Thread mThread;
	/**
	 * Handoff from the worker to the handler: the worker replaces it with the fetched rows, and
	 * the handler appends them to the list named by msg.what.
	 */
	private List<ImageAndText> tempList = new ArrayList<ImageAndText>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		tabHost = this.getTabHost();//The activity TabHost
		LayoutInflater.from(this).inflate(R.layout.top_layout,
				tabHost.getTabContentView(), true);
		tabDJ = tabHost.newTabSpec("DJ").setIndicator("点击").setContent(R.id.tabDJ);
		tabHost.addTab(tabDJ);
		
		tabSY = tabHost.newTabSpec("SY").setIndicator("使用").setContent(R.id.tabSY);
		tabHost.addTab(tabSY);
		
		tabZA = tabHost.newTabSpec("ZA").setIndicator("最爱").setContent(R.id.tabZA);
		tabHost.addTab(tabZA);
		
		tabHost.setOnTabChangedListener(this);

		tabHost.setBackgroundResource(R.drawable.common_toolbar_bg);
		
		initAd();
		initRadios();
		// With the strip hidden, the radio buttons in onCheckedChanged are the way to switch tabs.
		tabHost.getTabWidget().setVisibility(View.GONE);
		
		initButton();
		
		// Runs before initListView, which adds these rows as footers ahead of setting each
		// adapter.
		initLoaddingLay();
		
		initListView();
	}
	
	private void initAd() {
		if(!MainActivity.isCloseAd) {
			LinearLayout container = (LinearLayout) this.findViewById(R.id.AdLinearLayout);
			DomobAdManager.setPublisherId("YOUR_DOMOB_PUBLISHER_ID");
			container.addView(new DomobAdView(this));
		}
	}
	
	private void initRadios() {
		((RadioButton)findViewById(R.id.radio_button0)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.radio_button1)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.radio_button2)).setOnCheckedChangeListener(this);
	}
	
	private void initLoaddingLay() {
		// The DJ footer is centred in a full-width wrapper; the other two use the progress row as
		// it is.
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(ViewHelper.createProgressLay(this), ViewHelper.widthFillParams);
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayoutSY = ViewHelper.createProgressLay(this);
		loadingLayoutZA = ViewHelper.createProgressLay(this);
		
		empty1Layout = (LinearLayout)findViewById(R.id.empty1_layout);
		empty2Layout = (LinearLayout)findViewById(R.id.empty2_layout);
		empty3Layout = (LinearLayout)findViewById(R.id.empty3_layout);
	}
	
	private void initListView() {
		listViewDJ = (ListView)this.findViewById(R.id.listViewDJ);
		listViewDJ.setOnItemClickListener(new ListOnItemClick());
		adapterDJ = new ImageAndTextListAdapter(this, dataListDJ, listViewDJ, R.layout.content_list_item_layout);
		listViewDJ.addFooterView(loadingLayout);
		listViewDJ.setAdapter(adapterDJ);
		listViewDJ.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Layout as well as scrolling calls onScroll, and totalItemCount includes the
				// footer: with only the footer shown, 0 + 1 == 1 starts the first page, and with
				// 20 rows the check holds once the last of 21 items is visible.
				if(firstVisibleItem + visibleItemCount == totalItemCount) {
					// More is asked for only while below both the server total and the cap of 100;
					// e.g. with a total of 35, fetching stops once the adapter holds 35 rows.
					if(adapterDJ.getCount() < TOTAL_SIZE_DJ && adapterDJ.getCount() < max_record_limit) {
						requestRemote(TYPE_DJ);
					}
				}
			}
		});
		
		listViewSY = (ListView)this.findViewById(R.id.listViewSY);
		listViewSY.setOnItemClickListener(new ListOnItemClick());
		adapterSY = new ImageAndTextListAdapter(this, dataListSY, listViewSY, R.layout.content_list_item_layout);
		listViewSY.addFooterView(loadingLayoutSY);
		listViewSY.setAdapter(adapterSY);
		listViewSY.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem + visibleItemCount == totalItemCount) {
					// Same rule as the DJ list, with the SY count and total.
					if(adapterSY.getCount() < TOTAL_SIZE_SY && adapterSY.getCount() < max_record_limit) {
						requestRemote(TYPE_SY);
					}
				}
			}
		});
		
		listViewZA = (ListView)this.findViewById(R.id.listViewZA);
		listViewZA.setOnItemClickListener(new ListOnItemClick());
		adapterZA = new ImageAndTextListAdapter(this, dataListZA, listViewZA, R.layout.content_list_item_layout);
		listViewZA.addFooterView(loadingLayoutZA);
		listViewZA.setAdapter(adapterZA);
		listViewZA.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem + visibleItemCount == totalItemCount) {
					// Same rule again, for the ZA count and total.
					if(adapterZA.getCount() < TOTAL_SIZE_ZA && adapterZA.getCount() < max_record_limit) {
						requestRemote(TYPE_ZA);
					}
				}
			}
		});
	}
	
	/**
	 * type picks the query (isnew 2, 3 or 4), the page counter and the total to update; a call
	 * while mThread is set is dropped, not queued.
	 */
	private void requestRemote(final int type) {
		if(null == mThread) {
			mThread = new Thread() {
				@Override
				public void run() {
					String param;
					RemoteList rl;
					if(type == TYPE_DJ) {
						param = "?id=0&isnew=2&page=" + pageIndex_dj;
						// Advanced before the request, so the next fetch of this list asks for the
						// following page.
						pageIndex_dj++;
						rl = RemoteRequest.getList(param);
						// Replaces the starting value of 100 with the server's count, which the
						// scroll checks and the handler then compare against.
						TOTAL_SIZE_DJ = rl.getRecordCount();
					} else if(type == TYPE_SY) {
						param = "?id=0&isnew=3&page=" + pageIndex_sy;
						pageIndex_sy++;
						rl = RemoteRequest.getList(param);
						TOTAL_SIZE_SY = rl.getRecordCount();
					} else {
						param = "?id=0&isnew=4&page=" + pageIndex_za;
						pageIndex_za++;
						rl = RemoteRequest.getList(param);
						TOTAL_SIZE_ZA = rl.getRecordCount();
					}
					Log.d(TAG, "requestRemote param=" + param);
					
					// Read by the handler on the main thread once the message below arrives.
					tempList = rl.getList();
					
					Message message = new Message();
					// what carries the type so the handler appends to the matching list.
					message.what = type;
					mHandler.sendMessage(message);
				}
			};
			mThread.start();
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The fetch counts as running until its rows are in; now another may start.
			mThread = null;
			// A list shown while this fetch ran had its own request dropped; laying it out asks again.
			listViewDJ.requestLayout();
			listViewSY.requestLayout();
			listViewZA.requestLayout();
			switch (msg.what) {
				case TYPE_DJ:
					// Appends rather than replaces, so pages pile up in the order they arrive.
					for(ImageAndText iat : tempList) 
						dataListDJ.add(iat);
		
					adapterDJ.notifyDataSetChanged();
					
					// Once the server total or the cap is reached, the footer goes and the scroll check
					// stops requesting.
					if(adapterDJ.getCount() >= TOTAL_SIZE_DJ || adapterDJ.getCount() >= max_record_limit) {
						listViewDJ.removeFooterView(loadingLayout);
					}
					
					// The empty view shows when no rows have arrived, e.g. a first page with zero
					// rows.
					if (adapterDJ.getCount() < 1) {
						empty1Layout.setVisibility(View.VISIBLE);
					} else {
						empty1Layout.setVisibility(View.GONE);
					}
					break;
				case TYPE_SY:
					for(ImageAndText iat : tempList) 
						dataListSY.add(iat);
					
					adapterSY.notifyDataSetChanged();
					
					// Same end rule as the DJ list, removing the SY list's own footer.
					if(adapterSY.getCount() >= TOTAL_SIZE_SY || adapterSY.getCount() >= max_record_limit) {
						listViewSY.removeFooterView(loadingLayoutSY);
					}
					
					if (adapterSY.getCount() < 1) {
						empty2Layout.setVisibility(View.VISIBLE);
					} else {
						empty2Layout.setVisibility(View.GONE);
					}
					break;
				case TYPE_ZA:
					for(ImageAndText iat : tempList) 
						dataListZA.add(iat);
		
					adapterZA.notifyDataSetChanged();
					
					// Same end rule, removing the ZA list's own footer.
					if(adapterZA.getCount() >= TOTAL_SIZE_ZA || adapterZA.getCount() >= max_record_limit) {
						listViewZA.removeFooterView(loadingLayoutZA);
					}
					
					if (adapterZA.getCount() < 1) {
						empty3Layout.setVisibility(View.VISIBLE);
					} else {
						empty3Layout.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}
			System.gc();
		}
	};
	
	/**
	 * btnReturn closes the activity; btnClear and btnRandom each open DetailActivity with
	 * INT_IS_RANDOM set and log the GET_RANDOM event.
	 */
	private void initButton() {
		Button btnReturn = (Button)findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button btnClear = (Button)findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INT_IS_RANDOM", true);
				intent.setClass(TopActivity.this, DetailActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(TopActivity.this, "GET_RANDOM", "TopActivity");
			}
		});
		
		Button btnRandom = (Button)findViewById(R.id.btnRandom);
		btnRandom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INT_IS_RANDOM", true);
				intent.setClass(TopActivity.this, DetailActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(TopActivity.this, "GET_RANDOM", "TopActivity");
			}
		});
	}
	
	/**
	 * Maps a row click to the list of the current tab, relying on the tab index matching the TYPE
	 * values.
	 */
	public class ListOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			List<ImageAndText> dataList;
			
			if(tabHost.getCurrentTab() == TYPE_DJ) {
				dataList = dataListDJ;
			} else if(tabHost.getCurrentTab() == TYPE_SY) {
				dataList = dataListSY;
			} else {
				dataList = dataListZA;
			}
			
			// The footer row sits at position == size, so this check ignores clicks on it.
			if(position < dataList.size()) {
				ImageAndText iat = dataList.get(position);
				Intent intent = new Intent();
				intent.putExtra("INT_ID", iat.getId());
				intent.putExtra("INT_NAME", iat.getName());
				intent.setClass(TopActivity.this, DetailActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		Log.d(TAG, "onTabChanged tabId=" + tabId);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// An unchecked event is ignored, so only the newly checked button switches tabs.
		if(isChecked) {
			switch (buttonView.getId()) {
				case R.id.radio_button1:
					// Each radio maps to the tag its tab was created with in onCreate.
					tabHost.setCurrentTabByTag("SY");
					break;
				case R.id.radio_button0:
					tabHost.setCurrentTabByTag("DJ");
					break;
				case R.id.radio_button2:
					tabHost.setCurrentTabByTag("ZA");
					break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can time the visit.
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
	}
	
}
