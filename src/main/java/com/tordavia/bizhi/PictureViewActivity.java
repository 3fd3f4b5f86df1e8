/*
 * Displays one image file, whose path arrives in the "fileName" intent extra, scaled to the
 * screen, and offers four actions: share its bytes through a social share service, send the file
 * through a system chooser, delete it after confirmation, or set it as wallpaper. The wallpaper
 * path starts a background thread that scales and crops the bitmap, applies it, then messages
 * mHandler, which on the main thread dismisses the progress dialog, shows a toast and closes the
 * activity. mBitmap holds the full decoded image that the share and wallpaper buttons use;
 * onDestroy recycles it.
 */
package com.tordavia.bizhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.tordavia.bizhi.util.ImageTools;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class PictureViewActivity extends Activity {
	protected static final String logTag = "PictureViewActivity";
	private String fileName; // 文件名
	private ImageView imageView;
	private Bitmap mBitmap;
	private ProgressDialog myProgressDialog = null;
	// 定义Handler对象
	private Handler mHandler = new Handler() {
		@Override
		// 当有消息发送出来的时候就执行Handler的这个方法
		public void handleMessage(Message msg) {
			// The dialog is created only when the set button is clicked, so it is null-checked
			// before dismissing; this runs after the wallpaper thread's empty message arrives.
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			Toast.makeText(PictureViewActivity.this,
					"设置成功，查看效果请按Home建.", Toast.LENGTH_LONG).show();
			finish();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictureview_layout);
		// Buttons are wired before fileName is read, but their listeners read fileName only when
		// clicked, so the order is harmless.
		initButton();
		// 1、接受传过来的文件参数
		fileName = this.getIntent().getStringExtra("fileName");

		// 2、判断文件是否存在
		File file = new File(fileName);
		// When the file is missing, the activity finishes before mBitmap is decoded, so mBitmap
		// stays null.
		if (!file.exists()) { // 文件不存在，返回列表
			Toast.makeText(this, "文件已被删除.", Toast.LENGTH_SHORT).show();
			this.finish();
		} else { 
			
			//初始化广告
			initAd();
			
			// 3、释放内存
			System.gc();

			// 4、获取图片
			mBitmap = BitmapFactory.decodeFile(fileName);
		 
			// 5、自动缩放
			Display display = this.getWindowManager().getDefaultDisplay();
			// The view gets a resized copy at twice the display width and 60 pixels less than its
			// height, while mBitmap keeps the full-size decode for sharing and wallpaper.
			Bitmap mBitmap2 = ImageTools.resizeImage(mBitmap,
					display.getWidth() * 2, display.getHeight() - 60);

			// 6、初始化图片
			imageView = (ImageView) findViewById(R.id.imageView);
			imageView.setImageBitmap(mBitmap2);
		}
	}

	private void initAd() {
		// The ad view is added only while the flag on MainActivity reads false.
		if (!MainActivity.isCloseAd) {
			LinearLayout AdLayout = (LinearLayout) findViewById(R.id.AdLinearLayout);
            DomobAdManager.setPublisherId("YOUR_DOMOB_PUBLISHER_ID"); 
            AdLayout.addView(new DomobAdView(this));

		}
	}

	/**
	 * 初始化按钮
	 */
	private void initButton() {
		// 1、返回按钮，分享给好友
		Button btnReturn = (Button) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("name", "高清");
				try {
					// The full-size mBitmap is compressed through bitmap2Bytes with 60 as its
					// second argument; share failures are logged and otherwise ignored.
					UMSnsService.share(PictureViewActivity.this,
							ImageTools.bitmap2Bytes(mBitmap,
									60), params);
				} catch (UMSNSException e) {
					Log.e(logTag, "微博分享图片异常.", e);
				}
			}
		});

		// 2、分享按钮，分享到其他的应用
		Button btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				File file = new File(fileName);
				Uri uri = Uri.fromFile(file);
				Log.d(logTag, "fileName=" + fileName + ", uri="
						+ uri.getEncodedPath());
				// The file is sent by a file Uri with an image MIME type, so any app that accepts
				// image streams can appear in the chooser.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpg");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(intent, "Send Image To:"));

			}
		});

		// 3、删除按钮，删除文件
		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(
						PictureViewActivity.this).setTitle("提示信息")
						// 设置对话框的标题
						.setMessage("您确定要删除这张壁纸么？")
						// 设置对话框的内容
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface, int i) {
										try {
											File file = new File(fileName);
											// RESULT_DELETED is set only if File.delete returns
											// true, yet the activity finishes in every case, so
											// the caller can tell a real deletion from a plain
											// close.
											if (file.delete()) {
												Toast.makeText(
														PictureViewActivity.this,
														"文件已被删除.",
														Toast.LENGTH_SHORT).show();
												PictureViewActivity.this.setResult(PictureStoreActivity.RESULT_DELETED);
											}
										} catch (Exception e) {
											Log.d(logTag, "删除文件出错.",e);
										}
										PictureViewActivity.this.finish();
									}

								}).setNegativeButton("取消", null).create();
				dialog.show();
			}
		});
		// Callers that pass a true "gone" extra get no delete button.
		if (getIntent().getBooleanExtra("gone", false)) {
			btnDelete.setVisibility(View.GONE);
		}
		// 4、设置按钮，设置壁纸
		Button btnSet = (Button) findViewById(R.id.btnSet);
		btnSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myProgressDialog = ProgressDialog.show(
						PictureViewActivity.this, "Please wait...",
						"正在设置壁纸...", true);
				setWallpaper(mBitmap, mHandler, PictureViewActivity.this);
			}
		});
	}
	
	public static void setWallpaper(final Bitmap bitmap, final Handler handler,
			final Activity activity) {
		if (bitmap == null) {
			Toast.makeText(activity, "设置失败,壁纸文件已被删除.",
					Toast.LENGTH_LONG).show();
		} else {
			// Scaling, cropping and applying the wallpaper run off the main thread so the progress
			// dialog can stay on screen meanwhile.
			new Thread() {
				@Override
				public void run() {
					try {
						// 针对大图片的缩放
						Display display = activity.getWindowManager()
								.getDefaultDisplay();
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						// The scale factor maps the bitmap width to twice the display width,
						// keeping its aspect ratio; for a 480-wide display and an 800×600 bitmap,
						// bl = 960/800 = 1.2 and newHeight = 720.
						float bl = (float)(display.getWidth() * 2) / width;
						int newHeight = (int)(height * bl);
						Log.d(logTag, "setWallpaper width="+width+",height="+height+",bl="+bl+", newHeight="+newHeight);
						Bitmap sbitmap = ImageTools.resizeImage(bitmap,
								display.getWidth() * 2, newHeight);
						// The scaled image is then cut to twice the display width by the display
						// height.
						sbitmap = ImageTools.cutImage(sbitmap, display.getWidth() * 2,
								display.getHeight());

						activity.getApplicationContext().setWallpaper(sbitmap);

						// 释放图片的内存
						sbitmap.recycle();
						// The source bitmap passed in is recycled here, which for the set button
						// is the activity's own mBitmap.
						bitmap.recycle();
						System.gc();
					} catch (IOException e) {
						Log.e(logTag, "设置壁纸异常.",e);
					}
					// The message is sent once the thread ends, whether or not an IOException was
					// caught, so the dialog is always dismissed.
					handler.sendEmptyMessage(100);
				}
			}.start();

		}
	}
	
	@Override
	protected void onDestroy() {
		// 一定要及时回收Bitmap
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}
}
