/*
 * Shows one wallpaper's details and image, loaded either by the "INT_ID" extra or picked at random
 * from a remote list, and lets the user share it, save it, set it as wallpaper, vote on it and tag
 * it. A worker thread fetches the metadata into iat, posts WHAT_SHOW_DATA to mHandler, then
 * downloads the image to a temp file while ImageTools posts progress, and finally posts message 1.
 * That message sets isDownloadFinish only when a bitmap was decoded, and every image action checks
 * that flag first. iat, contentId, imgFile and mBitmap are written on the worker and read on the
 * UI thread after the handler message. The points callbacks post messages 11 and 12, which unlock
 * random mode at TOTAL_POINT.
 */
package com.tordavia.bizhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.tordavia.bizhi.async.ImageAndText;
import com.tordavia.bizhi.remote.RemoteList;
import com.tordavia.bizhi.remote.RemoteRequest;
import com.tordavia.bizhi.util.Constants;
import com.tordavia.bizhi.util.FileTools;
import com.tordavia.bizhi.util.ImageTools;
import com.tordavia.bizhi.util.StringTools;
import com.mobclick.android.MobclickAgent;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * detail_layout
 */
public class DetailActivity extends Activity {

	/**
	 * Threshold used by checkCloseAd: with 30 points the dialog asks for 50 - 30 = 20 more; at 50
	 * or above random mode is unlocked.
	 */
	private static final int TOTAL_POINT = 50;
	private static final String logTag = "DetailActivity";
	/**
	 * Handler code that replaces progressText with msg.obj. The other codes this handler uses are
	 * 0, 1, 11, 12, 100 and ImageTools.WHAT_PROGRESS.
	 */
	protected static final int WHAT_CHANGE_TIPS = 2;
	private static final int WHAT_SHOW_DATA = 0;
	/**
	 * Empty means the image has not been copied to the gallery yet. saveImage sets it and resets
	 * it to empty if the copy fails, so a second save is refused only after a real success.
	 */
	protected String filePath = "";

	private TextView progressText, textPercent, textViewCount, textViewUseCount, textViewLikeCount,
		textViewNoLikeCount,textViewSize, textViewDate, textTags, txtTitle;
	private EditText editTag;
	private ImageView image;
	private Button btnDownload,btnSet;
	private Bitmap mBitmap;
	private File imgFile;

	private LinearLayout layProgress;
	private Thread mThread;
	private ImageAndText iat;
	private String contentId;
	
	private String[] tagss;
	/**
	 * Set only by handler case 1 when a bitmap was decoded. The image click, share, save, set and
	 * tag actions all refuse to run until it is true.
	 */
	private boolean isDownloadFinish=false;
	/**
	 * Stores the inverse of the "don't remind next time" checkbox, so ticking it turns
	 * P_IS_WEIBO_TIPS off and the tag handler stops asking.
	 */
	DialogInterface.OnMultiChoiceClickListener multiClick =new DialogInterface.OnMultiChoiceClickListener(){

		public void onClick(DialogInterface dialog, int which,
				boolean isChecked) {
			PreferenceManager.getDefaultSharedPreferences(DetailActivity.this).edit()
				.putBoolean("P_IS_WEIBO_TIPS",!isChecked).commit();
		}
	};
	/**
	 * Created during field initialisation on the main thread, so its messages run on the UI
	 * thread. Worker threads send it every view update.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case WHAT_CHANGE_TIPS:
				progressText.setText(msg.obj.toString());
				break;
			case ImageTools.WHAT_PROGRESS:
				// A null obj is shown as a network error message instead of a percentage.
				String tstr=msg.obj!=null?msg.obj.toString():"抱歉，似乎是网络故障，请稍后重试.";
				String str = "加载进度：" + tstr ;
				textPercent.setText(str);
				break;
			case 1:
				layProgress.setVisibility(View.GONE);
				if (mBitmap != null) {
					image.setImageBitmap(mBitmap);
					// Shows the file size in whole KB by integer division, e.g. 250000 bytes gives
					// 244KB. This overwrites the size that WHAT_SHOW_DATA took from the metadata.
					textViewSize.setText(imgFile.length()/1024+"KB");
					isDownloadFinish=true;
				} else {
					Toast.makeText(DetailActivity.this, "失败,图片加载错误.请重新进入.", Toast.LENGTH_LONG).show();
				}
				break;
			case 11:
				// pointTotal travels in the Bundle built by getUpdatePoints.
				int pointTotal=msg.getData().getInt("pointTotal");
				checkCloseAd(pointTotal);
				break;
			case 12:
				new AlertDialog.Builder(DetailActivity.this)
				.setTitle("提示信息").setMessage("对不起，查询积分失败，请确认您已经连接网络.或稍后重试！")
				.setNegativeButton("取消",null).show();
				break;
			case 100:
				// The null check lets this case run even when btnSet has not created a dialog. The
				// handler is passed to PictureViewActivity.setWallpaper, which is how this case
				// can be reached.
				if(myProgressDialog!=null)
		    	{
					myProgressDialog.dismiss();
		    	}
				Toast.makeText(DetailActivity.this, "设置成功，查看效果请按Home建.", Toast.LENGTH_SHORT).show();
				break;
			case WHAT_SHOW_DATA:
				// iat was assigned on the worker before this message was sent, so the fields are
				// ready here.
				txtTitle.setText(iat.getName());
				textViewCount.setText(iat.getCount()+"");
				textViewUseCount.setText(iat.getUseCount()+"");
				textViewLikeCount.setText(iat.getLikeCount()+"");
				textViewNoLikeCount.setText(iat.getNoLikeCount()+"");
				textViewSize.setText(iat.getSize()+"");
				textViewDate.setText(iat.getDate()+"");
				
				// Tags are appended to textTags, not replacing text already there.
				fillTags(iat.getTags());				
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_layout);
		// Runs after setContentView because both ad and button setup look views up in that layout.
		initAd();
		initButton();
		txtTitle=(TextView) findViewById(R.id.txtTitle);
		textViewCount=(TextView) findViewById(R.id.textViewCount);
		textViewUseCount =(TextView) findViewById(R.id.textViewUseCount);
		textViewLikeCount=(TextView) findViewById(R.id.textViewLikeCount);
		textViewNoLikeCount=(TextView) findViewById(R.id.textViewNoLikeCount);
		textViewSize=(TextView) findViewById(R.id.textViewSize);
		textViewDate=(TextView) findViewById(R.id.textViewDate);
		layProgress=(LinearLayout) findViewById(R.id.layProgress);
		progressText = (TextView) findViewById(R.id.progressText);
		// The random tip stays until a WHAT_CHANGE_TIPS message replaces it.
		progressText.setText(StringTools.getRandomTip());
		
		textPercent= (TextView) findViewById(R.id.textPercent);
		editTag= (EditText) findViewById(R.id.editTag);
		textTags= (TextView) findViewById(R.id.textTags);
		image = (ImageView) findViewById(R.id.image);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!isDownloadFinish)
				{
					Toast.makeText(DetailActivity.this,"稍后再试，图片正在加载.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent=new Intent();
					// Passes the temp download file, not the gallery copy, so viewing works before
					// or without saving.
					intent.putExtra("fileName", imgFile.getPath());
					intent.putExtra("gone", true);
					intent.setClass(DetailActivity.this, PictureViewActivity.class);
					startActivity(intent);					
				}
			}
		});
				
		// Must come after every view is assigned, because the worker's handler messages write to
		// those views.
		readContent();
		
		Display dis= getWindow().getWindowManager().getDefaultDisplay();
		// On displays under 600 pixels high the top layout is hidden to leave room for the image.
		if(dis.getHeight()<600)
		{
			RelativeLayout layoutTop=(RelativeLayout) findViewById(R.id.rlayoutTop);
			layoutTop.setVisibility(View.GONE);
		}

	}
	protected void fillTags(String tags) {
		// Null or empty input returns early and leaves tagss as it was.
		if(tags==null||tags.equals(""))
		{
			return;
		}
		// Splits on commas and trims each piece, e.g. " sky, sea " becomes "sky.  sea.  " in
		// textTags. tagss keeps the untrimmed pieces for TagsAdapter.
		tagss=tags.trim().split(",");
		String t;
		for(String tag:tagss)
		{
			t=tag.trim();
			textTags.append(t+".  ");
		}
	}
	private void readContent() {
		contentId = getIntent().getStringExtra("INT_ID");
		// A missing flag defaults to false, so the load goes by INT_ID. In random mode contentId
		// is replaced once an item is picked.
		boolean isRandom=getIntent().getBooleanExtra("INT_IS_RANDOM", false);
		if(isRandom)
		{
		    requestRemoteRandom();
		}
		else
		{
		    requestRemote(contentId);
		}
	}

	private ProgressDialog mProgressDialogAd;
	protected ProgressDialog myProgressDialog;
	/**
	 * Kept in a field so both points callbacks can dismiss it. The cancel button only closes the
	 * dialog.
	 */
	private void showProgressDialog() {
		mProgressDialogAd = new ProgressDialog(this);
		mProgressDialogAd.setTitle("请稍候");
		mProgressDialogAd.setMessage("正在查询，请稍候...免费下载应用赚积分.");
		mProgressDialogAd.setButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
		});
		mProgressDialogAd.show();
	}

	private void initAd() {
		// Static flag: the ad view is added only when it is false.
		if(MainActivity.isCloseAd)
		{
		}
		else
		{
			LinearLayout container=(LinearLayout)this.findViewById(R.id.AdLinearLayout);
			DomobAdManager.setPublisherId("YOUR_PUBLISHER_ID");
			DomobAdView mAdview768x60=new DomobAdView(this);
			container.addView(mAdview768x60);
		}
	}

	private void addUseCount() {
		try
		{
			new Thread() {
				public void run() {
					// Vote type "3" records a use. It runs on its own thread so the network call
					// stays off the UI thread.
					RemoteRequest.voitLike(contentId,"3");
				}
			}.start();
		}
		catch(Exception ex)
		{
			Toast.makeText(this, "网络连接故障.", Toast.LENGTH_SHORT).show();
		}
	}

	private void requestRemoteRandom() {
		// Only one fetch runs at a time; a second call while the thread is alive returns without
		// doing anything.
		if (mThread != null && mThread.isAlive()) {
			return;
		}		
		progressText.setText("管家正在为您挑选,稍等...");
		mThread = new Thread() {
			public void run() {
				// Fetches 30 items and picks one uniformly, e.g. count 30 gives an index from 0 to
				// 29. With an empty list it shows an error tip and returns before message 1, so
				// the progress layout stays up and the actions stay locked.
				RemoteList rl = RemoteRequest.getListByRandom(30);
				List<ImageAndText> tempList=rl.getList();
				int count=tempList.size();
				if(count<1)
				{
					Message msg = mHandler.obtainMessage(WHAT_CHANGE_TIPS,"加载网络数据出错，请稍候重试。");
					mHandler.sendMessage(msg);
					return;
				}
				Random random = new Random();
				int ir=random.nextInt(count);
				iat=tempList.get(ir);
				// Votes, uses and tags are then sent for the picked item.
				contentId=iat.getId();
				mHandler.sendEmptyMessage(WHAT_SHOW_DATA);
				
				Message msg = mHandler.obtainMessage(WHAT_CHANGE_TIPS,"已经为您选到一张，正在加载...");
				mHandler.sendMessage(msg);
				
				// Runs on this same worker after WHAT_SHOW_DATA has been queued.
				downloadImage();
			}
		};
		mThread.start();

	}
	private void requestRemote(final String id) {
		if (mThread != null && mThread.isAlive()) {
			return;
		}
		
		mThread = new Thread() {
			public void run() {
				// Fetches by the given id and then runs the same display and download steps as
				// random mode.
				iat = RemoteRequest.getContent(id);
				mHandler.sendEmptyMessage(WHAT_SHOW_DATA);
				downloadImage();
			}
		};
		mThread.start();
	}

	private void downloadImage() {
		try {
			System.gc();
			String rootPath = Environment.getExternalStorageDirectory().getPath();
			// Every download overwrites the same tmp.jpg. imgFile keeps pointing at it for
			// viewing, saving and setting the wallpaper.
			String tempName=rootPath + "/itoo/tmp" + "/tmp.jpg";
			// mHandler is passed so the download can post WHAT_PROGRESS updates.
			imgFile = ImageTools.download(iat.getImageUrl(),tempName, mHandler);
			// A failure in download or decode is logged and message 1 still goes with no bitmap,
			// so the progress layout goes, the failure is shown and the buttons stay locked.
			mBitmap = ImageTools.readBitMap(new FileInputStream(imgFile),4);
		} catch (Exception ex) {
			Log.e(logTag, "loadImageFromUrl error.", ex);
		}
		// Sent whether or not the steps above succeeded.
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Returns true only when the copy succeeds on this call, and only then counts a use. It
	 * returns false when the image is still loading, when it was already saved (still showing the
	 * success toast), or when the copy fails. btnSet relies on this result to avoid counting
	 * twice.
	 */
	private boolean saveImage() {
		if(!isDownloadFinish)
		{
			Toast.makeText(this,"图片正在加载，稍后再试.", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!filePath.equals(""))
		{
			Toast.makeText(this,"成功，图片已经存入图库.", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		String rootPath = Environment.getExternalStorageDirectory().getPath();
		// The gallery file is named from the current time using Constants.sdf_ymdhms, under
		// /itoo/pic.
		filePath=rootPath + "/itoo/pic"+"/"+Constants.sdf_ymdhms.format(new Date())+".jpg";
		boolean b=FileTools.instance.copy(imgFile.getPath(), filePath);
		if(b)
		{
			Toast.makeText(this,"成功，图片已经存入图库.", Toast.LENGTH_SHORT).show();
			addUseCount();
			return true;
		}
		else
		{
			Toast.makeText(this,"失败，图片正在加载，稍后再试.", Toast.LENGTH_SHORT).show();
			// Reset so a later tap can try the copy again.
			filePath="";
		}
		return false;
		
	
	}

	private void initButton() {
		Button btnReturn, btnLike, btnNoLike, btnTag,btnSoft;
				
		btnReturn = (Button) findViewById(R.id.btnReturn);
		// Shares the item name and the bitmap bytes (argument 60) through UMSnsService. A share
		// failure is only logged.
		btnReturn.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if(!isDownloadFinish)
						{
							Toast.makeText(DetailActivity.this,"图片正在加载，稍后再试.", Toast.LENGTH_SHORT).show();
						}
						else
						{
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", iat.getName());
							try {
								UMSnsService.share(DetailActivity.this, ImageTools.bitmap2Bytes(mBitmap, 60), map);
							} catch (UMSNSException e) {
								Log.e(logTag, "微博分享图片异常.", e);
							}
						}
					}

		});

		btnDownload = (Button) findViewById(R.id.btnDownload);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveImage();
				System.gc();
			}

		});

		btnSet = (Button) findViewById(R.id.btnSet);
		btnSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!isDownloadFinish)
				{
					Toast.makeText(DetailActivity.this,"稍后再试，图片正在加载.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Dismissed by handler case 100.
					myProgressDialog = ProgressDialog.show(DetailActivity.this,"Please wait...", "正在设置壁纸...", true);
					boolean isAutoSave=PreferenceManager.getDefaultSharedPreferences(DetailActivity.this)
						.getBoolean("P_IS_AUTO_SAVE", true);
					Log.d(logTag, "filePath="+filePath+", isAutoSave="+isAutoSave);
					
					// Auto-save defaults to on and only runs if the image has not been saved yet.
					// The wallpaper is set either way; a save that counted a use counts this one.
					boolean isCounted=false;
					if(filePath.equals("") && isAutoSave)
					{
						isCounted=saveImage();
					}
					
					try {
						// Reads the temp file again with argument 1 instead of reusing mBitmap,
						// which was read with 4. A missing file shows the loading toast.
						Bitmap wallpaperBitmap = ImageTools.readBitMap(new FileInputStream(imgFile),1);
						PictureViewActivity.setWallpaper(wallpaperBitmap, mHandler,DetailActivity.this);
						if(!isCounted)
						{
							addUseCount();
						}
					} catch (FileNotFoundException e) {
						Log.e(logTag, "", e);
						Toast.makeText(DetailActivity.this,"稍后再试，图片正在加载.", Toast.LENGTH_SHORT).show();
					}
					// The analytics event is sent only for items opened in random mode.
					boolean isRandom=getIntent().getBooleanExtra("INT_IS_RANDOM", false);
					if(isRandom){
						MobclickAgent.onEvent(DetailActivity.this, "GET_RANDOM", "UseCount");
					}
				}

			}
		});

		btnLike = (Button) findViewById(R.id.btnLike);
		btnLike.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread() {
					public void run() {
						RemoteRequest.voitLike(contentId,"1");
					}
				}.start();
				// Disabling the button allows one vote per visit.
				v.setEnabled(false);
				
				// Updates the count locally instead of fetching it again, e.g. "12" becomes "13".
				// This parse needs the numeric text written by WHAT_SHOW_DATA.
				textViewLikeCount.setText((Integer.parseInt(textViewLikeCount.getText().toString()) + 1)+"");
				
			}

		});

		btnNoLike = (Button) findViewById(R.id.btnNoLike);
		btnNoLike.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread() {
					public void run() {
						RemoteRequest.voitLike(contentId,"2");
					}
				}.start();
				v.setEnabled(false);
				
				textViewNoLikeCount.setText((Integer.parseInt(textViewNoLikeCount.getText().toString()) + 1)+"");
				
			}

		});

		btnSoft=(Button)findViewById(R.id.btnSoft);
		btnSoft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(DetailActivity.this, "AD_LIST_CLICK", "detail");
			}
		});
				
		btnTag = (Button) findViewById(R.id.btnTag);
		btnTag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!isDownloadFinish)
				{
					Toast.makeText(DetailActivity.this,"图片正在加载，稍后再试.", Toast.LENGTH_SHORT).show();
				}
				else
				{
				
					final String tag = editTag.getText().toString().trim();
					// Accepts 1 to 30 characters after trimming, so blank input or 31 characters
					// is rejected.
					if (tag.length()>30||tag.length()<1) {
						Toast.makeText(DetailActivity.this,"抱歉，请输入30个字以内的标签.", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// 判断是非法字符
					boolean isok = true;
					// Rejects the tag if any entry of StringTools.mins appears anywhere in it.
					for (String s : StringTools.mins) {
						if (tag.indexOf(s) != -1) {
							isok = false;
							break;
						}
					}
					if (!isok) {
						Toast.makeText(DetailActivity.this, "请文明发言，谢谢您的理解！",	Toast.LENGTH_SHORT).show();
						return;
					}
					
					// 提示是否同步发送到微博.
					boolean istips=PreferenceManager.getDefaultSharedPreferences(
								DetailActivity.this).getBoolean("P_IS_WEIBO_TIPS",true);
					// The first time, the user is asked and the answer is stored in P_IS_WEIBO;
					// once asking is turned off, that stored choice decides. show() does not
					// block, so the steps below run before the user answers; tag is final so the
					// dialog can still use it.
					if(istips)
					{
						new AlertDialog.Builder(DetailActivity.this)
							.setTitle("同步发送到微博么？")
							.setMultiChoiceItems(new CharSequence[]{"下次不再提示"}, new boolean[1], multiClick)
							.setPositiveButton("同步发微博",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								PreferenceManager.getDefaultSharedPreferences(
										DetailActivity.this).edit()
									.putBoolean("P_IS_WEIBO", true).commit();
								try {
									UMSnsService.share(DetailActivity.this, ImageTools.bitmap2Bytes(mBitmap, 60), tag);
								} catch (UMSNSException e) {
									Log.e(logTag, "微博分享图片异常.", e);
								}
							}
						}).setNegativeButton("不同步",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								PreferenceManager.getDefaultSharedPreferences(
									DetailActivity.this).edit()
									.putBoolean("P_IS_WEIBO", false).commit();
							}
						}).show();
														
					}
					else
					{
						boolean isWb=PreferenceManager.getDefaultSharedPreferences(
								DetailActivity.this).getBoolean("P_IS_WEIBO", true);
						if(isWb)
						{
							try {
								UMSnsService.share(DetailActivity.this, ImageTools.bitmap2Bytes(mBitmap, 60), tag);
							} catch (UMSNSException e) {
								Log.e(logTag, "微博分享图片异常.", e);
							}
						}
					}
				
					new Thread() {
						public void run() {
							try {
								// Encoded as gb2312 before sending, on a background thread.
								RemoteRequest.addTags(contentId,URLEncoder.encode(tag, "gb2312"));
							} catch (UnsupportedEncodingException e) {
								Log.e(logTag, "URLEncoder 增加标签异常.", e);
							}
						}
					}.start();

					// Shown locally at once; the list is not fetched again.
					textTags.append(tag+".  ");
					
					editTag.setText("");
					editTag.clearFocus();
					InputMethodManager imm = (InputMethodManager) 
						getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editTag.getWindowToken(), 0);
					Toast.makeText(DetailActivity.this, "好的，标签已经收到，谢谢~", Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	/**
	 * Backs a list with tagss, so fillTags must already have run with non-empty tags.
	 */
	public class TagsAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String text=tagss[position].trim();
			Button btn;
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.tag_button, null);
				btn=(Button) layout.findViewById(R.id.btnTags);
			}
			else
			{
				// A recycled view is expected to be the Button this method returned earlier.
				btn=(Button)convertView;
			}
			btn.setText(text);
			btn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Button bv=(Button)v;
					Toast.makeText(DetailActivity.this, bv.getText(), Toast.LENGTH_SHORT).show();
				}
			});

			return btn;
		}

		@Override
		public final int getCount() {
			return tagss.length;
		}

		@Override
		public final Object getItem(int position) {
			return tagss[position];
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

	}

	//////////////////////////////////////////////////////
	// 免费下载软件，获取积分.
	//////////////////////////////////////////////////////
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Forwards pointTotal to the handler as message 11, so checkCloseAd and its dialogs run on
		// the UI thread.
		Log.d(logTag, "currencyName=" + currencyName + ", pointTotal="+ pointTotal);
		if (mProgressDialogAd != null) {
			mProgressDialogAd.dismiss();
		}
		// 刷新积分.
		Message msg=mHandler.obtainMessage(11);
		Bundle data=new Bundle();
		data.putInt("pointTotal", pointTotal);
		msg.setData(data);
		mHandler.sendMessage(msg);

	}

	public void getUpdatePointsFailed(String arg0) {
		if (mProgressDialogAd != null) {
			mProgressDialogAd.dismiss();
		}
		// Message 12 shows the points query failure dialog.
		mHandler.sendEmptyMessage(12);
		Log.d(logTag, "getUpdatePointsFailed arg0=" + arg0);
	}

	private void checkCloseAd(int pointTotal) {
		// At 50 or more points, random mode is stored as open and a random item is loaded.
		// Otherwise a dialog shows the shortfall, and both of its buttons finish the activity.
		if (pointTotal >= TOTAL_POINT) {
			Log.d(logTag, "getUpdatePoints OK close Ad! pointTotal="+ pointTotal);
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			settings.edit().putBoolean("P_IS_OPEN_RANDOM", true).commit();
			// Does nothing if an earlier fetch thread is still alive.
			requestRemoteRandom();
		} else {
			String ctips = "使用本功能需要" + (TOTAL_POINT - pointTotal) + " 积分,即可永久开启！";
			new AlertDialog.Builder(this).setTitle("现有积分不足")
					.setMessage(ctips).setPositiveButton("免费挣积分",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									MobclickAgent.onEvent(DetailActivity.this,
											"AD_LIST_CLICK", "getPoint");
									finish();
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
		}
	}

	public void onResume()
	{
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics session covers only the time the
		// activity is visible.
		MobclickAgent.onResume(this);
	}
	
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mBitmap stays null when the download or decode failed, hence the check.
		if(mBitmap!=null)
		{
			mBitmap.recycle();
		}
		System.gc();
	}

	

}
