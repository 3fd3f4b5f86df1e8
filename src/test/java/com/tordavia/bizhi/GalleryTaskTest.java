/*
 * Drives the gallery, picture view, preferences and auto-change alarm screens through their
 * widgets under Robolectric. It then checks the picture folder, default preferences, toasts, logs,
 * wallpaper size and the shadow AlarmManager. Started activities don't run by themselves, so each
 * one is built from its captured intent, and results are handed back with receiveResult. The alarm
 * tests keep an order: write the preferences, create home(), then call backFromPreferences(),
 * after which home acts on them; fireAlarm() then runs the alarm's TaskAlertActivity until it
 * finishes.
 */
package com.tordavia.bizhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.tordavia.bizhi.service.TaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GalleryTaskTest extends AppTest {

	@Test
	public void galleryListsSavedPicturesAndDropsOneDeletedInItsView() throws Exception {
		PictureStoreActivity gallery = Robolectric.buildActivity(PictureStoreActivity.class).setup().get();
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.empty_layout).getVisibility());

		savePicture("20110101080000.jpg", 96, 80);
		File second = savePicture("20110102080000.jpg", 96, 80);
		// A fresh gallery is set up so that its list is read with both files in place.
		gallery = Robolectric.buildActivity(PictureStoreActivity.class).setup().get();
		ListView list = gallery.findViewById(R.id.listView);
		assertEquals(Arrays.asList("20110101080000.jpg", "20110102080000.jpg"), names(list));

		// Clicks row 0, the first file, so the second file is the one that must remain.
		list.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult opened = shadowOf(gallery).getNextStartedActivityForResult();
		// The gallery opened the view for a result, so the captured intent builds the view just as
		// Android would deliver it.
		PictureViewActivity view = Robolectric.buildActivity(PictureViewActivity.class, opened.intent).setup().get();
		view.findViewById(R.id.btnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the view finishes instead of checking straight after the confirmation click.
		waitFor(view::isFinishing);
		assertEquals(100, shadowOf(view).getResultCode());
		assertEquals(Arrays.asList(second.getName()), Arrays.asList(pictures().list()));

		// Hands the view's result code back to the same gallery; the list read above must then
		// drop the deleted row without a new setup.
		shadowOf(gallery).receiveResult(opened.intent, 100, null);
		assertEquals(Arrays.asList(second.getName()), names(list));
	}

	@Test
	public void pictureViewSharesAndSetsTheSavedPicture() throws Exception {
		File file = savePicture("20110101080000.jpg", 960, 800);
		PictureViewActivity view = Robolectric.buildActivity(PictureViewActivity.class, new Intent().putExtra("fileName", file.getPath())).setup().get();
		view.findViewById(R.id.btnShare).performClick();
		Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpg", share.getType());
		assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
		view.findViewById(R.id.btnReturn).performClick();
		// The UMSnsService stub logs every share, so the first line under its tag shows the
		// parameters that were passed.
		assertTrue(ShadowLog.getLogsForTag("UMSnsService").get(0).msg.startsWith("share {name=高清}"));

		view.findViewById(R.id.btnSet).performClick();
		waitFor(view::isFinishing);
		// A 960-wide picture scaled by 2/3 gives width 640, which would make 800 into 533, yet 470
		// is expected; the 960x480 picture in the alarm test gives exactly 320.
		assertEquals(640, wallpaper().getWidth());
		assertEquals(470, wallpaper().getHeight());
	}

	@Test
	public void preferencesShowTheThreeSettings() {
		PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		assertFalse(((CheckBoxPreference) preferences.findPreference("P_IS_AUTO")).isChecked());
		ListPreference interval = (ListPreference) preferences.findPreference("P_IS_AUTO_TIME");
		assertEquals("1", interval.getValue());
		assertEquals(interval.getEntries().length, interval.getEntryValues().length);
		assertTrue(((CheckBoxPreference) preferences.findPreference("P_IS_AUTO_SAVE")).isChecked());
	}

	/** Home as the app joins it, with the host's part done: TaskService created from its intent. */
	static MainActivity home() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// ServiceController.create() only calls onCreate, so no onStartCommand runs for the
		// intent.
		Robolectric.buildService(TaskService.class, shadowOf((Activity) home).getNextStartedService()).create();
		return home;
	}

	/**
	 * Answers the preferences request with RESULT_OK without running PreferencesActivity, so the
	 * settings must already be in the default preferences.
	 */
	static void backFromPreferences(MainActivity home) {
		home.findViewById(R.id.btnPreferences).performClick();
		ShadowActivity shadow = shadowOf((Activity) home);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
	}

	static ShadowAlarmManager alarms() {
		// The shadow keeps its alarms for the whole test, so each call sees what earlier steps
		// scheduled.
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void backOnHomeAutoChangeIsScheduledRefusedOrCancelled() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Interval "3" is checked as three hours below, and index 5 is stored so that its reset to
		// 0 can be seen.
		prefs.edit().putBoolean("P_IS_AUTO", true).putString("P_IS_AUTO_TIME", "3").putInt("P_NOW_FILE_IDNEX", 5).commit();
		MainActivity home = home();
		// The picture folder can't be made: a file stands where its parent folder goes.
		File folder = pictures().getParentFile();
		folder.getParentFile().mkdirs();
		folder.createNewFile();
		backFromPreferences(home);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法自动更换壁纸"));
		folder.delete();

		savePicture("20110101080000.jpg", 96, 80);
		backFromPreferences(home);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法自动更换壁纸"));
		// A single saved picture is still refused and leaves no alarm; only the two-picture case
		// below schedules one.
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		savePicture("20110102080000.jpg", 96, 80);
		// Taken before the click; the 120000 ms tolerance covers the time until home schedules the
		// alarm.
		Calendar inThreeHours = Calendar.getInstance();
		inThreeHours.add(Calendar.HOUR, 3);
		backFromPreferences(home);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertTrue(Math.abs(alarm.triggerAtTime - inThreeHours.getTimeInMillis()) < 120000);
		assertEquals(TaskAlertActivity.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(0, prefs.getInt("P_NOW_FILE_IDNEX", -1));

		prefs.edit().putBoolean("P_IS_AUTO", false).commit();
		backFromPreferences(home);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals("自动更换壁纸任务已关闭.", ShadowToast.getTextOfLatestToast());
	}

	/** Sends the next alarm and runs the activity it starts, as Android would. */
	static void fireAlarm() throws Exception {
		// getNextScheduledAlarm removes the alarm from the shadow's list, so any alarm left
		// afterwards was scheduled by the fired task.
		alarms().getNextScheduledAlarm().operation.send();
		// Sending only records the start on the application's shadow; nothing runs until the
		// activity is built here.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		TaskAlertActivity task = Robolectric.buildActivity(TaskAlertActivity.class, started).setup().get();
		waitFor(task::isFinishing);
	}

	@Test
	public void theAlarmSetsTheNextSavedPictureAndSchedulesTheFollowingChange() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean("P_IS_AUTO", true).commit();
		savePicture("20110101080000.jpg", 960, 800);
		savePicture("20110102080000.jpg", 960, 480);
		// listFiles order is unspecified, so each expected height is keyed by file name rather
		// than by position.
		File[] files = pictures().listFiles();
		int[] heights = new int[files.length];
		for (int i = 0; i < files.length; i++) {
			heights[i] = files[i].getName().startsWith("20110101") ? 470 : 320;
		}
		backFromPreferences(home());

		// Positions 0, 1, 0: with two files the third alarm wraps back to the first, and the
		// stored index is the position plus one, going 1, 2, 1.
		for (int run : new int[] { 0, 1, 0 }) {
			fireAlarm();
			assertEquals(heights[run], wallpaper().getHeight());
			assertEquals(run + 1, prefs.getInt("P_NOW_FILE_IDNEX", -1));
			assertEquals(1, alarms().getScheduledAlarms().size());
		}

		// With the pictures gone, the alarm sets none but still schedules the next change.
		for (File file : files) {
			file.delete();
		}
		fireAlarm();
		assertEquals(1, alarms().getScheduledAlarms().size());
	}
}
