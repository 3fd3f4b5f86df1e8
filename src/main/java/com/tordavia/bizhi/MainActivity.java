/*
 * Shows two wallpaper lists, featured and newest, as tabs whose built-in tab bar is hidden and
 * which are switched by two radio buttons; both lists grow page by page as the user scrolls.
 * Reaching the bottom row of a list calls requestRemote, which runs one background thread at a
 * time to fetch the next page. The thread leaves the rows in tempList and the server's record
 * count in the list's total field, then messages mHandler. On the main thread, mHandler appends
 * the rows and updates the loading footer and the empty view. Toolbar buttons and menu items open
 * other screens, and returning from preferences turns a timed wallpaper-change task on or off.
 */
package com.tordavia.bizhi;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import android.widget.Toast;

import com.tordavia.bizhi.async.ImageAndText;
import com.tordavia.bizhi.async.ImageAndTextListAdapter;
import com.tordavia.bizhi.remote.RemoteList;
import com.tordavia.bizhi.remote.RemoteRequest;
import com.tordavia.bizhi.service.TaskService;
import com.tordavia.bizhi.util.Constants;
import com.tordavia.bizhi.util.ViewHelper;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "MainActivity";

	private TabHost tabHost;
	private TabHost.TabSpec tabJX;
	private TabHost.TabSpec tabZX;
	private Button btnRecommend;  
	private Button btnCatalog;
	private Button btnBitmap;
	private Button btnPreferences;
	private Button btnTop;
	
	/**
	 * Read from the P_IS_CLOSE_AD preference, default false, as the last step of onCreate.
	 */
	public static boolean isCloseAd = false;
	
	private ListView listViewJX;
	private ImageAndTextListAdapter adapterJX;
	private ListView listViewZX;
	private ImageAndTextListAdapter adapterZX;
	LinearLayout loadingLayout;
	// Each list has its own loading row: a view can be in one list only.
	LinearLayout loadingLayoutZX;
	
	private LinearLayout empty1Layout;
	private LinearLayout empty2Layout;

	private final static int TYPE_JX = 0;
	private final static int TYPE_ZX = 1;
	
	/**
	 * Both totals start at 100 so the scroll check lets the first fetch through before any server
	 * count is known; each fetch then overwrites the total with the count it got back.
	 */
	public int TOTAL_SIZE_JX=100;
	public int TOTAL_SIZE_ZX=100;
	private final static int max_record_limit=100;		//每个类最多显示100个
	/**
	 * Each list keeps its own page number, starting at 1 and advanced by one on the worker thread
	 * for each fetch.
	 */
	private int jx_pageIndex=1;
	private int zx_pageIndex=1;

	private List<ImageAndText> dataListJX = new ArrayList<ImageAndText>();
	private List<ImageAndText> dataListZX = new ArrayList<ImageAndText>();
	
	/**
	 * Hand-off between the worker thread and mHandler: the worker swaps in the fetched page's
	 * list, and the handler copies it into the list named by the message.
	 */
	private List<ImageAndText> tempList = new ArrayList<ImageAndText>();

	/**
	 * Non-null while a fetch is in flight; requestRemote starts nothing while it is set, so at
	 * most one fetch runs across both lists.
	 */
	private Thread mThread;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The fetch counts as running until its rows are in; now another may start.
			mThread = null;
			// A list shown while this fetch ran had its own request dropped; laying it out asks again.
			listViewJX.requestLayout();
			listViewZX.requestLayout();
			// The message's what is the fetch type, TYPE_JX or TYPE_ZX, chosen by the caller of
			// requestRemote, so rows go to the list that asked for them.
			switch (msg.what) {
			case TYPE_JX:
				for (ImageAndText iat : tempList) {
					dataListJX.add(iat);
				}
				adapterJX.notifyDataSetChanged();
				// The footer comes off once the list reaches the server total or the 100 cap. For
				// example, a total of 40 stops at 40 items, and a total of 250 stops at 100.
				if(adapterJX.getCount() >= TOTAL_SIZE_JX  || adapterJX.getCount() >= max_record_limit){
					listViewJX.removeFooterView(loadingLayout);
				}
				if(adapterJX.getCount() > 0){
					empty1Layout.setVisibility(View.GONE);
				}else{
					empty1Layout.setVisibility(View.VISIBLE);
				}
				break;
			case TYPE_ZX:
				for (ImageAndText iat : tempList) {
					dataListZX.add(iat);
				}
				adapterZX.notifyDataSetChanged();
				if(adapterZX.getCount() >= TOTAL_SIZE_ZX || adapterZX.getCount() >= max_record_limit){
					listViewZX.removeFooterView(loadingLayoutZX);
				}				
				if(adapterZX.getCount() > 0){
					empty2Layout.setVisibility(View.GONE);
				}else{
					empty2Layout.setVisibility(View.VISIBLE);
				}
				break;
			}
			System.gc();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(this);
		// A window feature must be requested before any content is added to the window, so this
		// comes before the layout is inflated into the tab host.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent1 = new Intent(this, TaskService.class);
		this.startService(intent1);
		
		tabHost = getTabHost();		
		LayoutInflater.from(this).inflate(R.layout.main,
				tabHost.getTabContentView(), true);

		//精选
		tabJX = tabHost.newTabSpec("JX").setIndicator("精选")
				.setContent(R.id.tabJX);
		tabHost.addTab(tabJX);
		//最新
		tabZX = tabHost.newTabSpec("ZX").setIndicator("最新")
				.setContent(R.id.tabZX);
		tabHost.addTab(tabZX);
		tabHost.setOnTabChangedListener(this);		
		tabHost.setBackgroundResource(R.drawable.common_toolbar_bg);
		// The tab bar stays hidden; onCheckedChanged switches tabs from the radio buttons instead.
		tabHost.getTabWidget().setVisibility(View.GONE);		
		this.initRadios();
		this.initButton();
		// The footer rows must exist before initListView attaches them to the lists.
		this.initLoaddingLay();
		this.initListView();
		this.firstRunDialog();
		MobclickAgent.update(this);
		MobclickAgent.setUpdateOnlyWifi(false);
		
		isCloseAd = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("P_IS_CLOSE_AD", false);
	}
	
	private void firstRunDialog(){
		// Defaults to true, so the notice shows on first launch.
		boolean isAlert =  PreferenceManager.getDefaultSharedPreferences(this).getBoolean("P_IS_FIRST_ALERT", true);
		if(isAlert){
			new AlertDialog.Builder(this) 
		    .setTitle("提示信息") 
		    .setMessage( "流量提示:\n" +
		    		"您所浏览的壁纸存在云端服务中，建议使用Wi-Fi网络连接。由于壁纸为全高清，所需流量稍大，如果您使用2G/3G网络会产生一定的网络流量，请您知晓！\n\n"+
		    		"免责声明：\n"+
		    		"按照共享软件惯例，对于本软件安装、复制、使用中导致的任何损害，本软件及著作权人不负责任。"
		    		) 
		    .setPositiveButton("我知道了！",  	
				new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Only the positive button clears the flag; cancelling leaves it true, so
						// the notice shows again next launch.
						PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("P_IS_FIRST_ALERT", false).commit();
					}
				  }
				) 
			  .setNegativeButton("取消", null) 
			  .show(); 
		}
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.radio_button0)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button1)).setOnCheckedChangeListener(this);
	}

	private void initLoaddingLay() {
		loadingLayout = new LinearLayout(this);
		// The featured footer wraps the progress view in a centered row, while the newest list
		// uses the progress view itself as its footer.
		loadingLayout.addView(ViewHelper.createProgressLay(this),ViewHelper.widthFillParams);
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayoutZX = ViewHelper.createProgressLay(this);
		empty1Layout = (LinearLayout) findViewById(R.id.empty1_layout);
		empty2Layout = (LinearLayout) findViewById(R.id.empty2_layout);
	}
 

	private void initListView() {
		listViewJX = (ListView) findViewById(R.id.listViewJX);
		listViewJX.setOnItemClickListener(new ListOnItemClick());
		adapterJX = new ImageAndTextListAdapter(this, dataListJX, listViewJX,R.layout.content_list_item_layout);
 
		// The footer is added before setAdapter because older ListView versions reject footers
		// added after an adapter is set.
		listViewJX.addFooterView(loadingLayout);
		listViewJX.setAdapter(adapterJX);
		listViewJX.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer, so this holds once the footer is on screen.
				// For example, with 10 rows plus the footer there are 11 items, and first 5 with 6
				// visible gives 11. With only the footer showing, 0 + 1 equals 1, so an empty list
				// asks for its first page as soon as it is laid out.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// The same limits that remove the footer in mHandler keep further fetches from
					// starting.
					if(adapterJX.getCount() < TOTAL_SIZE_JX  
							&& adapterJX.getCount() < max_record_limit){
						requestRemote(TYPE_JX);
					}
				}
			}
		});

		listViewZX = (ListView) findViewById(R.id.listViewZX);
		listViewZX.setOnItemClickListener(new ListOnItemClick());
		adapterZX = new ImageAndTextListAdapter(this, dataListZX, listViewZX,R.layout.content_list_item_layout);
		listViewZX.addFooterView(loadingLayoutZX);
		listViewZX.setAdapter(adapterZX);
		listViewZX.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if(adapterZX.getCount() < TOTAL_SIZE_ZX 
							&& adapterZX.getCount() < max_record_limit){
						requestRemote(TYPE_ZX);
					}					
				}
			}
		});

	}

	private void requestRemote(final int type) {
		// A call made while another fetch runs is dropped, not queued.
		if (mThread == null) {
			mThread = new Thread() {
				@Override
				public void run() {
					RemoteList rl;
					String param;
					int index;		
					if(type==TYPE_JX){
						// Post-increment: the first featured fetch uses page 1 and leaves the
						// counter at 2.
						index=jx_pageIndex++;
						// For page 1 this builds ?id=0&istj=1&page=1; the newest branch sends
						// isnew=1 in place of istj=1.
						param= "?id="+ 0 +"&istj=1&page="+index;
						rl = RemoteRequest.getList(param);
						Log.d(TAG, "requestRemote jx rl.getRecordCount()="+rl.getRecordCount()+", index="+index);
						TOTAL_SIZE_JX = rl.getRecordCount();
					}else{
						index=zx_pageIndex++;
						param= "?id="+ 0 +"&isnew=1&page="+index;
						rl = RemoteRequest.getList(param);
						Log.d(TAG, "requestRemote zx rl.getRecordCount()="+rl.getRecordCount()+", index="+index);
						TOTAL_SIZE_ZX = rl.getRecordCount();
					}
					// The page is handed over only by reference; mHandler reads it after the
					// message arrives.
					tempList = rl.getList();
					
					Message message = new Message();
					message.what =  type;
					mHandler.sendMessage(message);
				}
			};
			mThread.start();
		}
	}
	

	private void initButton() {
		//推荐壁纸
		btnRecommend = (Button) findViewById(R.id.btnRecommend);
		btnRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//壁纸分类
		btnCatalog = (Button) findViewById(R.id.btnCatalog);
		btnCatalog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  Intent intent = new Intent();
				  intent.setClass(MainActivity.this, CatalogActivity.class);
				  startActivity(intent);
			}
		});
		//壁纸排行
		btnTop = (Button) findViewById(R.id.btnTop);
		btnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  Intent intent = new Intent();
				  intent.setClass(MainActivity.this, TopActivity.class);
				  startActivity(intent);
			}
		});
		
		//壁纸图库
		btnBitmap = (Button) findViewById(R.id.btnBitmap);
		btnBitmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  Intent intent = new Intent();
				  intent.setClass(MainActivity.this, PictureStoreActivity.class);
				  intent.putExtra("origin", 1);
				  startActivity( intent);
			}
		});
		//高级选项+设置
		btnPreferences = (Button) findViewById(R.id.btnPreferences);
		btnPreferences.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  Intent intent = new Intent();
				  intent.setClass(MainActivity.this, PreferencesActivity.class);
				  // Waits for a result so onActivityResult can apply the auto-change setting when
				  // the preferences screen closes.
				  MainActivity.this.startActivityForResult( intent, 0);
			}
		});		
	}
	

	/** 创建菜单. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 2, 1, "反馈").setIcon(android.R.drawable.ic_menu_edit);
		menu.add(0, 3, 2, "分享").setIcon(android.R.drawable.ic_menu_share);
		return true;
	}

	/** 处理选项菜单的点击事件. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1: { 
				Intent intent = new Intent();
				startActivity(intent);
				break;
			}
			case 2: {
				MobclickAgent.openFeedbackActivity(this);
				break;
			}
			case 3: {
				Intent intent = new Intent(Intent.ACTION_SEND); 
				intent.setType("text/plain"); 
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject_me)); 
				intent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.share_extra_me));
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_choose_type))); 
				break;
			}
			case 4:{
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, AboutActivity.class);
				startActivity(intent);
				break;
			}
			case 5:{
				MobclickAgent.onEvent(this, "AD_LIST_CLICK","main");
				break;
			}
		}
		return false;
	}

	@Override
	public void onTabChanged(String arg0) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking a radio button also unchecks the other one, which fires this listener too; only
		// the newly checked button switches the tab.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button1:
				this.tabHost.setCurrentTabByTag("ZX");
				break;
			case R.id.radio_button0:
				this.tabHost.setCurrentTabByTag("JX");
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs on every returned result, whatever the request code, and re-reads the auto-change
		// switch that the preferences screen may have changed.
		boolean isAuto = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("P_IS_AUTO", false);
		if(isAuto){//打开自动定时换壁纸功能.
			//确认壁纸本地有两张或以上否
			String rootPath = Environment.getExternalStorageDirectory().getPath();
		    String fpath = new StringBuilder(rootPath).append("/itoo/pic").toString();
		    File file = new File(fpath);
		    //文件夹不存在，则创建.
		    if(!file.exists()) {
		    	file.mkdirs();
		    }
		    //小于两张，提示用户下载后使用该功能.
		    String[] fileNames = file.list();
		    // The folder is created first so that list() has a directory to read; fewer than two
		    // files leaves nothing to rotate between, and no task is scheduled.
		    if(fileNames == null || fileNames.length < 2){
		    	Toast.makeText(this, "无法自动更换壁纸，壁纸库中的壁纸数量少于2张，请下载壁纸。", Toast.LENGTH_LONG).show();
		    }else{
		    	Calendar calNow = Calendar.getInstance();
		    	// The interval is stored as a string of hours, default 1. With the default, the
		    	// next change is set one hour from now, formatted by Constants.sdf_ymd_hm.
		    	int autoTime = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("P_IS_AUTO_TIME", "1"));
		    	calNow.add(Calendar.HOUR, autoTime);
		    	String nextTime = Constants.sdf_ymd_hm.format(calNow.getTime());
		    	TaskService.getInstance().addTask(0, nextTime);
		    	//初始化
		    	PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("P_NOW_FILE_IDNEX", 0).commit();
		    	Toast.makeText(this, "下次更换壁纸时间：" + nextTime+"分", Toast.LENGTH_LONG).show();
		    }
		}else{
			// Task id 0 is the same id that addTask uses above, so turning the switch off removes
			// that scheduled change.
			TaskService.getInstance().delTask(0);
			Toast.makeText(this, "自动更换壁纸任务已关闭.", Toast.LENGTH_LONG).show();
		}
	}
	
	public class ListOnItemClick implements AdapterView.OnItemClickListener {
 
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,long id) {
			List<ImageAndText> dataList = null;
			// The featured tab was added first, so index 0 means the featured list.
			if(tabHost.getCurrentTab()==0){
				dataList = dataListJX;
			}else{
				dataList = dataListZX;
			}
			// The footer sits at position size(), so a tap on the loading row fails this check and
			// opens nothing.
			if (position < dataList.size()) {
				ImageAndText iat= dataList.get(position);
				Intent intent = new Intent();
				intent.putExtra("INT_ID", iat.getId());
				intent.putExtra("INT_NAME", iat.getName());
				intent.setClass(MainActivity.this, DetailActivity.class);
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
		// A failure while stopping the service is logged instead of thrown out of onDestroy.
		try{
			TaskService.getInstance().stopSelf();
		}catch(Exception ex){
			Log.e(TAG, "关闭TaskService服务异常。", ex);
		}
	}
}
