/*
 * Shows two remote lists, subjects and catalog categories, in a tab host whose tab strip is hidden
 * and switched by two radio buttons. Each list starts with a loading footer, and scrolling to its
 * end while that footer is present calls requestRemote. requestRemote fetches the whole list on
 * one background thread and posts the result to mHandler. On the main thread, the handler appends
 * the rows to a static list, drops the footer so no further fetch starts, and shows an empty
 * notice when nothing came back. Tapping a data row opens ListActivity for that entry.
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

import com.tordavia.bizhi.async.ImageAndText;
import com.tordavia.bizhi.async.ImageAndTextListAdapter;
import com.tordavia.bizhi.remote.RemoteRequest;
import com.tordavia.bizhi.util.ViewHelper;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CatalogActivity extends TabActivity implements TabHost.OnTabChangeListener, CompoundButton.OnCheckedChangeListener {
	protected static final String TAG = "CatalogActivity";
	/**
	 * PAGE_SIZE and TOTAL_SIZE only feed a page number that mHandler logs; for example, 2 rows
	 * give page 2 / 8 = 0.
	 */
	private static final int PAGE_SIZE = 8;
	private static final int TOTAL_SIZE = 3;

	private TabHost tabHost;
	private TabHost.TabSpec tabFL;// 分类标签界面
	private TabHost.TabSpec tabZT;// 专题标签界面

	private Button btnReturn;
	private Button btnClear;

	private int mType;

	private LinearLayout emptyLayout1;
	private LinearLayout emptyLayout2;

	LinearLayout loadingLayout;
	// Each list has its own loading row: a view can be in one list only.
	LinearLayout loadingLayoutFL;

	/**
	 * Static, so fetched rows outlive this activity instance and a new instance shows them again.
	 * Rows are added only in mHandler, on the main thread.
	 */
	private static List<ImageAndText> dataListZT = new ArrayList<ImageAndText>();
	private static List<ImageAndText> dataListFL = new ArrayList<ImageAndText>();

	private ImageAndTextListAdapter adapterZT;
	private ImageAndTextListAdapter adapterFL;

	private ListView listViewZT;
	private ListView listViewFL;

	/**
	 * Non-null while a fetch runs, and requestRemote starts no thread while it is set, so at most
	 * one fetch of either type runs at a time. The thread writes tempList, and mHandler reads it
	 * only after the thread's message arrives.
	 */
	private Thread mThread;
	private List<ImageAndText> tempList = new ArrayList<ImageAndText>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 初始化Tab控件
		tabHost = getTabHost();
		LayoutInflater.from(this).inflate(R.layout.catalog_layout, tabHost.getTabContentView(), true);

		// FL is added first, so it is tab index 0 and ZT is tab index 1; ListOnItemClick relies on
		// this order to pick its list.
		tabFL = tabHost.newTabSpec("Id2").setIndicator("分类").setContent(R.id.tabCatalog);
		tabHost.addTab(tabFL);

		tabZT = tabHost.newTabSpec("Id1").setIndicator("专题").setContent(R.id.tabSubject);
		tabHost.addTab(tabZT);

		tabHost.setOnTabChangedListener(this);

		tabHost.setBackgroundResource(R.drawable.common_toolbar_bg);
		// With the tab strip hidden, onCheckedChanged switches tabs from the radio buttons
		// instead.
		tabHost.getTabWidget().setVisibility(View.GONE);

		// 初始化
		this.initButton();
		this.initRadios();
		this.initLoaddingLay();
		// initLoaddingLay must run before initListView, because initListView adds the footer rows
		// that initLoaddingLay creates.
		this.initListView();

		Log.d(TAG, "onCreate type=" + mType + ", dataList.size()=" + dataListZT.size());
	}

	private void initListView() {
		// 初始化listView控件
		listViewZT = (ListView) findViewById(R.id.listViewZT);
		listViewZT.setOnItemClickListener(new ListOnItemClick());
		adapterZT = new ImageAndTextListAdapter(this, dataListZT, listViewZT, R.layout.catalog_list_item_layout);
		listViewZT.addFooterView(loadingLayout);
		listViewZT.setAdapter(adapterZT);

		listViewZT.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 新加载: the whole list comes in one fetch, so it loads only while its loading row is there.
				if ((firstVisibleItem + visibleItemCount == totalItemCount) && listViewZT.getFooterViewsCount() > 0) {
					requestRemote(0);
				}
			}
		});

		// Rows kept from an earlier instance count as the complete list, so the footer goes and
		// scrolling never triggers another fetch.
		if (dataListZT.size() > 0) {
			listViewZT.removeFooterView(loadingLayout);
		}

		listViewFL = (ListView) findViewById(R.id.listViewFL);
		listViewFL.setOnItemClickListener(new ListOnItemClick());
		adapterFL = new ImageAndTextListAdapter(this, dataListFL, listViewFL, R.layout.catalog_list_item_layout);
		listViewFL.addFooterView(loadingLayoutFL);
		listViewFL.setAdapter(adapterFL);

		listViewFL.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 新加载
				if ((firstVisibleItem + visibleItemCount == totalItemCount) && listViewFL.getFooterViewsCount() > 0) {
					// With no rows, only the footer shows: firstVisibleItem 0 + visibleItemCount 1
					// equals totalItemCount 1, so the first layout already starts the fetch.
					requestRemote(1);
				}
			}
		});

		if (dataListFL.size() > 0) {
			listViewFL.removeFooterView(loadingLayoutFL);
		}
	}

	private void initButton() {
		// 初始化Button控件
		btnReturn = (Button) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new BtnReturnOnClickListener());

		btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new BtnClearOnClickListener());
	}

	private void initLoaddingLay() {
		loadingLayout = new LinearLayout(this);
		// The subject footer wraps the progress view in a centered row, while the catalog footer
		// is the progress view itself.
		loadingLayout.addView(ViewHelper.createProgressLay(this), ViewHelper.widthFillParams);
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayoutFL = ViewHelper.createProgressLay(this);

		emptyLayout1 = (LinearLayout) findViewById(R.id.empty1_layout);
		emptyLayout2 = (LinearLayout) findViewById(R.id.empty2_layout);
	}

	private void initRadios() {
		RadioButton rdb1 = (RadioButton) findViewById(R.id.radio_button0);
		rdb1.setOnCheckedChangeListener(this);
		RadioButton rdb2 = (RadioButton) findViewById(R.id.radio_button1);
		rdb2.setOnCheckedChangeListener(this);
	}

	public void onTabChanged(String tabId) {

	}

	public class BtnReturnOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Requests a garbage collection and closes this screen; the static lists keep their
			// rows for the next visit.
			System.gc();
			CatalogActivity.this.finish();
		}
	}

	public class BtnClearOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// Opens DetailActivity in random mode and records a GET_RANDOM analytics event.
			Intent intent = new Intent();
			intent.putExtra("INT_IS_RANDOM", true);
			intent.setClass(CatalogActivity.this, DetailActivity.class);
			startActivity(intent);

			// 友盟统计
			MobclickAgent.onEvent(CatalogActivity.this, "GET_RANDOM", TAG);
		}
	}

	public class ListOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			Log.d(TAG, "ListOnItemClick position=" + position);

			Intent intent = new Intent();

			List<ImageAndText> dataList;
			// Tab index 1 is the subject tab. INT_FL_ZT is 0 for subjects and 1 for categories,
			// which is the reverse of the tab index.
			if (tabHost.getCurrentTab() == 1) {
				// 专题
				intent.putExtra("INT_FL_ZT", 0);
				dataList = dataListZT;
			} else {
				// 分类
				intent.putExtra("INT_FL_ZT", 1);
				dataList = dataListFL;
			}

			// 最后一个不可点
			if (position < dataList.size()) {
				// Reached only for data rows, because the footer sits at position dataList.size().
				ImageAndText iat = dataList.get(position);
				intent.putExtra("INT_FL_ID", iat.getId());
				intent.putExtra("INT_NAME", iat.getName());

				intent.setClass(CatalogActivity.this, ListActivity.class);
				startActivity(intent);
			}
		}
	}

	private void requestRemote(final int type) {
		// A call made while any fetch runs is dropped, whatever its type.
		if (mThread == null) {
			mThread = new Thread() {
				@Override
				public void run() {
					// Type 1 fetches categories and any other value fetches subjects. The
					// message's what carries the type, so mHandler knows which list to fill.
					if (type == 1) {
						// 1-分类
						tempList = RemoteRequest.getCatalog();
					} else {
						// 0-专题
						tempList = RemoteRequest.getSubject();
					}
					Message message = new Message();
					message.what = type;
					mHandler.sendMessage(message);
				}
			};
			mThread.start();
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * views and the static lists.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			// The fetch counts as running until its rows are in; now another may start.
			mThread = null;
			// A list shown while this fetch ran had its own request dropped; laying it out asks again.
			listViewZT.requestLayout();
			listViewFL.requestLayout();

			Log.d(TAG, "handleMessage tempList=" + tempList.size() + ", dataListZT=" + dataListZT.size() + ", what=" + m.what);

			// Both branches append the whole fetch and then remove the footer, so the scroll
			// listener stops fetching. An empty result still removes the footer, so that list is
			// not fetched again and the empty notice decides what shows.
			switch (m.what) {
			case 0:// 专题
				for (ImageAndText iat : tempList) {
					dataListZT.add(iat);
				}
				adapterZT.notifyDataSetChanged();

				// This block only logs the page number and changes nothing.
				if (adapterZT.getCount() < TOTAL_SIZE) {
					int currentPage = adapterZT.getCount() / PAGE_SIZE;
					Log.d(TAG, "点击-第" + currentPage + "页, adapter.getCount=" + adapterZT.getCount());
				}
				listViewZT.removeFooterView(loadingLayout);
				Log.d(TAG, "listViewZT...................");

				// 是否提示没有记录
				if (adapterZT.getCount() < 1) {
					emptyLayout1.setVisibility(View.VISIBLE);
				} else {
					emptyLayout1.setVisibility(View.GONE);
				}
				break;
			case 1:// 分类
				for (ImageAndText iat : tempList) {
					dataListFL.add(iat);
				}

				// Also only logs; the FL branch notifies its adapter after removing the footer
				// instead of before.
				if (adapterFL.getCount() <= TOTAL_SIZE) {
					int currentPage = adapterFL.getCount() / PAGE_SIZE;
					Log.d(TAG, "点击-第" + currentPage + "页, adapter.getCount=" + adapterFL.getCount());
				}

				listViewFL.removeFooterView(loadingLayoutFL);
				Log.d(TAG, "listViewFL...................");
				adapterFL.notifyDataSetChanged();

				// 是否提示没有记录
				if (adapterFL.getCount() < 1) {
					emptyLayout2.setVisibility(View.VISIBLE);
				} else {
					emptyLayout2.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * radio_button1 shows the catalog tab (Id2) and radio_button0 shows the subject tab (Id1).
	 * Only the button being checked acts; the one being unchecked is ignored.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button1:// 第二个按钮
				tabHost.setCurrentTabByTag("Id2");

				break;
			case R.id.radio_button0:// 第一个按钮
				tabHost.setCurrentTabByTag("Id1");

				break;
			}
		}
	}

	// 重载OnResume，记录页面
	@Override
	public void onResume() {
		// Each resume is paired with the MobclickAgent.onPause call in onPause.
		super.onResume();

		// 友盟统计
		MobclickAgent.onResume(this);
	}

	// 重载Pause，结束时记录时间
	@Override
	public void onPause() {
		super.onPause();

		// 友盟统计
		MobclickAgent.onPause(this);
	}
}
