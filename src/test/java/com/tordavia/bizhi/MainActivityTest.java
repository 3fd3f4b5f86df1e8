package com.tordavia.bizhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordavia.bizhi.service.TaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

import wallpaper.WallpaperServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

	@Test
	public void recommendedListPagesOnScrollUntilTheRecordCount() throws InterruptedException {
		MainActivity home;
		// Holding server's monitor keeps WallpaperServer.handle, which locks the same object, from
		// answering until setup has returned.
		synchronized (server) {
			home = Robolectric.buildActivity(MainActivity.class).setup().get();
		}
		ListView list = home.findViewById(R.id.listViewJX);
		layOutBeforeTheRowsArrive(home, list);
		scrollToTheEnd(list);
		// Twelve rows: a full first page of eight, then the four that remain, after which
		// scrolling loads nothing more.
		assertEquals(Arrays.asList("雪山湖泊", "金色麦田", "森林小径", "山间云海", "秋叶满地", "星空银河", "动漫少女",
				"机甲战士", "清新人像", "街头时尚", "红色跑车", "经典老爷车"), names(list));
		assertEquals(TaskService.class.getName(), shadowOf((android.app.Activity) home).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void newestButtonShowsTheNewestList() {
		MainActivity home = switchTabWhileTheFirstLoads(MainActivity.class, R.id.radio_button1, R.id.listViewJX).get();
		ListView list = home.findViewById(R.id.listViewZX);
		// Eight rows is one full page.
		waitFor(() -> rows(list) >= 8);
		assertEquals("ZX", home.getTabHost().getCurrentTabTag());
		assertEquals(Arrays.asList("森林小径", "机甲战士", "魔法森林"), names(list).subList(0, 3));
	}

	@Test
	public void anEmptyServiceShowsTheEmptyView() throws Exception {
		// An empty data file gives a server with no entries, and port 0 lets the system pick a
		// free port.
		File none = File.createTempFile("wallpapers", ".txt");
		WallpaperServer empty = new WallpaperServer(0, none);
		useService(empty);
		try {
			MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
			View emptyView = home.findViewById(R.id.empty1_layout);
			waitFor(() -> emptyView.getVisibility() == View.VISIBLE);
			// With a record count of zero, no footer is left for loading more.
			assertEquals(0, ((ListView) home.findViewById(R.id.listViewJX)).getFooterViewsCount());
		} finally {
			// Restored in finally so that a failed check can't leave later tests on the empty
			// server.
			useService(server);
			empty.stop();
		}
	}

	@Test
	public void firstRunNoticeIsStoredOnlyByItsPositiveButton() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs what the click posted to the main looper before the preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.contains("P_IS_FIRST_ALERT"));

		// Clears the remembered dialog so the next lookup sees only one raised by the new
		// activity.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("P_IS_FIRST_ALERT", true));

		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuSharesTheAppAndOpensFeedback() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity activity = home;
		// clickMenuItem takes the item id; here 3 is share and 2 is feedback.
		shadowOf(activity).clickMenuItem(3);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals(home.getString(R.string.share_subject_me), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(home.getString(R.string.share_extra_me), share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(activity).clickMenuItem(2);
		// The MobclickAgent stub logs this call with the context's simple class name.
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
				.anyMatch(log -> log.msg.equals("openFeedbackActivity MainActivity")));
	}

	@Test
	public void aboutShowsTheAboutText() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.about_content),
				((TextView) about.findViewById(R.id.textContent)).getText().toString());
	}
}
