/*
 * Schedules and cancels exact-time alarms that open TaskAlertActivity as a new task. The running
 * service is published through a static field set in onCreate, so getInstance is null until the
 * system has created it. Each task's PendingIntent uses the task id as its request code over an
 * otherwise equal intent. The same id therefore always maps to the same alarm: delTask cancels
 * what addTask set, and a second addTask with that id replaces the first.
 */
package com.tordavia.bizhi.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tordavia.bizhi.TaskAlertActivity;
import com.tordavia.bizhi.util.Constants;

import java.text.ParseException;

/**
 * 定时任务服务. 任务交给AlarmManager，到时打开TaskAlertActivity，所以服务停止后任务仍然有效.
 */
public class TaskService extends Service {
	private static final String TAG = "TaskService";
	private static TaskService instance;

	public static TaskService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Log.d(TAG, "TaskService启动.");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so callers reach the service through getInstance.
		return null;
	}

	/**
	 * 增加任务
	 * @param id 任务编号
	 * @param time 执行时间，格式为 Constants.sdf_ymd_hm
	 */
	public void addTask(int id, String time) {
		try {
			// Parsed in the device's default time zone as a four-digit year, month, day, then
			// 24-hour hour and minute.
			long when = Constants.sdf_ymd_hm.parse(time).getTime();
			// RTC_WAKEUP wakes the device at that wall-clock time, and a time already past fires
			// at once.
			getAlarmManager().set(AlarmManager.RTC_WAKEUP, when, getTaskIntent(id));
			Log.d(TAG, "增加任务 id=" + id + ", time=" + time);
		} catch (ParseException e) {
			// Unparsable text schedules nothing and is only logged.
			Log.e(TAG, "任务时间格式错误. time=" + time, e);
		}
	}

	/**
	 * 删除任务
	 * @param id 任务编号
	 */
	public void delTask(int id) {
		// Cancels whichever alarm holds an equal PendingIntent, that is, the one with the same id.
		getAlarmManager().cancel(getTaskIntent(id));
		Log.d(TAG, "删除任务 id=" + id);
	}

	private AlarmManager getAlarmManager() {
		return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	}

	private PendingIntent getTaskIntent(int id) {
		Intent intent = new Intent(this, TaskAlertActivity.class);
		// Needed because the activity is started from a service context, not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT reuses this id's existing PendingIntent and updates its extras.
		return PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
