/*
 * Changes the wallpaper automatically when the P_IS_AUTO preference is on, and otherwise closes at
 * once. onCreate picks a file from the pic folder on external storage by a stored index, decodes
 * it and passes it with mHandler to PictureViewActivity.setWallpaper. mHandler then stores the
 * following index, passes the next run time, the configured number of hours from now, to
 * TaskService.addTask, dismisses the progress dialog, shows that time and finishes. The index
 * preference and fileIndex carry the rotation from one run to the next.
 */
package com.tordavia.bizhi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.tordavia.bizhi.service.TaskService;
import com.tordavia.bizhi.util.Constants;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.Calendar;

public class TaskAlertActivity extends Activity{
	private static final String TAG = "TaskAlertActivity";
	
	private ProgressDialog myProgressDialog = null;
	/**
	 * Position in the folder listing, read from preferences in onCreate and used by the handler to
	 * store the next position.
	 */
	private int fileIndex;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				// Stores the next position without bounds; the wrap check in onCreate resets it,
				// e.g. with 3 files a run at index 2 stores 3, and the next run finds 3 <= 3 and
				// starts again at 0.
				PreferenceManager.getDefaultSharedPreferences(TaskAlertActivity.this).edit().putInt("P_NOW_FILE_IDNEX", fileIndex + 1).commit();//保存编号
				
				Calendar calNow = Calendar.getInstance();
				// The interval preference is a string of hours, default "1"; a run at 10:30 with
				// "2" gives 12:30. A non-numeric value throws here, skipping the scheduling and
				// the toast, but finally still closes the activity.
				calNow.add(Calendar.HOUR, Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(TaskAlertActivity.this).getString("P_IS_AUTO_TIME", "1")));//间隔
				String nextTime = Constants.sdf_ymd_hm.format(calNow.getTime());
				
				TaskService.getInstance().addTask(0, nextTime);//保存下一次执行的任务
				if(null != myProgressDialog) {myProgressDialog.dismiss();}
				Toast.makeText(TaskAlertActivity.this, "下次更换壁纸时间：" + nextTime + "分", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Log.e(TAG, "壁纸更换完成后异常.", e);
			} finally {
				finish();
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			boolean isAuto = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("P_IS_AUTO", false);
			if(!isAuto) {
				finish();
			} else {
				startService(new Intent(this, TaskService.class));
				
				String rootPath = Environment.getExternalStorageDirectory().getPath();
				String fpath = rootPath + "/itoo/pic";
				File file = new File(fpath);
				if(!file.exists()) {
					file.mkdirs();
				}
				fileIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("P_NOW_FILE_IDNEX", 0);
				File[] files = file.listFiles();
				if(files.length <= fileIndex) {//未设置或已经更换完
					fileIndex = 0;
					PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("P_NOW_FILE_IDNEX", 0).commit();//保存编号
				}
				
				myProgressDialog = ProgressDialog.show(this, "Please wait...", "正在设置壁纸...", true);
				
				Bitmap bitmap = BitmapFactory.decodeFile(files[fileIndex].getPath());
				PictureViewActivity.setWallpaper(bitmap, mHandler, this);
			}
		} catch (Exception e) {
			Log.e(TAG, "自动设置壁纸时异常.", e);
			// No picture to set, as with an empty or unreadable folder: the handler still
			// schedules the next change and closes the activity.
			mHandler.sendEmptyMessage(0);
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
		try {
			TaskService.getInstance().stopSelf();
		} catch (Exception e) {
			Log.e(TAG, "关闭TaskService服务异常。", e);
		}
	}
}
