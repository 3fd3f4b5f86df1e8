/*
 * Tests the catalog, list and top screens against the server: tab switching, paging to the last
 * page, rows that open lists or details, and the random buttons. The first test also runs an empty
 * server, where each tab must ask once and show its empty view. Several tests hold the server's
 * monitor while a screen is set up, so that rows arrive only after a layout. The top lists are
 * checked against the service's own wallpapers sorted by each count. The local catalog is read
 * from the app's assets without the network.
 */
package com.tordavia.bizhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tordavia.bizhi.async.ImageAndText;
import com.tordavia.bizhi.remote.RemoteRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

import wallpaper.WallpaperServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogListTopTest extends AppTest {

	/**
	 * The item id passed equals the position; the started intent is caught by the shadow rather
	 * than launched.
	 */
	static Intent clickRow(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		list.performItemClick(list.getChildAt(0), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	static ListActivity openList(String id, int flZt) {
		// INT_FL_ZT is 1 for a category list and 0 for a subject list, as the catalog clicks below
		// show.
		Intent intent = new Intent().putExtra("INT_FL_ID", id).putExtra("INT_FL_ZT", flZt).putExtra("INT_NAME", "列表");
		return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
	}

	static void assertRandomDetail(Intent intent) {
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		// Random mode is a boolean extra on DetailActivity.
		assertTrue(intent.getBooleanExtra("INT_IS_RANDOM", false));
	}

	@Test
	public void catalogShowsCategoriesAndSubjectsAndOpensTheirLists() throws Exception {
		// A service with no categories and no subjects: each list is asked for once and shows it is empty.
		WallpaperServer empty = new WallpaperServer(0, File.createTempFile("wallpapers", ".txt"));
		useService(empty);
		try {
			ActivityController<CatalogActivity> none = Robolectric.buildActivity(CatalogActivity.class).setup();
			waitFor(() -> none.get().findViewById(R.id.empty2_layout).getVisibility() == View.VISIBLE);
			// No fetch thread is left after the empty reply, so no second request was started.
			assertNull(ReflectionHelpers.getField(none.get(), "mThread"));
			none.get().findViewById(R.id.radio_button0).performClick();
			waitFor(() -> none.get().findViewById(R.id.empty1_layout).getVisibility() == View.VISIBLE);
			assertNull(ReflectionHelpers.getField(none.get(), "mThread"));
			// Destroyed before switching back, so no later fetch from this screen reaches the
			// shared server.
			none.pause().stop().destroy();
		} finally {
			// Restored in finally, so a failure here does not leave other tests on the empty
			// server.
			useService(server);
			empty.stop();
		}

		CatalogActivity catalog = switchTabWhileTheFirstLoads(CatalogActivity.class, R.id.radio_button0, R.id.listViewFL).get();
		ListView categories = catalog.findViewById(R.id.listViewFL);
		// The category fetch was held during setup, so its rows are laid out before they arrive.
		layOutBeforeTheRowsArrive(catalog, categories);
		ListView subjects = catalog.findViewById(R.id.listViewZT);
		waitFor(() -> rows(subjects) >= 3);
		assertEquals(Arrays.asList("夏日清凉", "城市夜色", "极简"), names(subjects));
		// Position 2 is the third subject, whose id is "3"; a subject list is type 0.
		Intent list = clickRow(catalog, R.id.listViewZT, 2);
		assertEquals("3", list.getStringExtra("INT_FL_ID"));
		assertEquals(0, list.getIntExtra("INT_FL_ZT", -1));

		catalog.findViewById(R.id.radio_button1).performClick();
		waitFor(() -> rows(categories) >= 5);
		assertEquals(Arrays.asList("风景", "动漫", "人物", "汽车", "节日"), names(categories));
		// Position 1 is the second category, "动漫", with id "2" and type 1.
		list = clickRow(catalog, R.id.listViewFL, 1);
		assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("2", list.getStringExtra("INT_FL_ID"));
		assertEquals(1, list.getIntExtra("INT_FL_ZT", -1));

		catalog.findViewById(R.id.btnClear).performClick();
		// The clear button opens a random wallpaper.
		assertRandomDetail(shadowOf((Activity) catalog).getNextStartedActivity());
	}

	@Test
	public void categoryListPagesUntilTheCountAndOpensAWallpaper() throws InterruptedException {
		ListActivity activity;
		// Held so the first page is not handed over during setup.
		synchronized (server) {
			activity = openList("1", 1);
		}
		ListView list = activity.findViewById(R.id.listView);
		layOutBeforeTheRowsArrive(activity, list);
		// Scrolling pulls the remaining pages until all ten wallpapers of category 1 are in.
		scrollToTheEnd(list);
		assertEquals(Arrays.asList("雪山湖泊", "金色麦田", "海边日落", "森林小径", "山间云海", "草原晨光", "秋叶满地",
				"瀑布飞流", "星空银河", "樱花小路"), names(list));

		// Position 3 is the fourth row, whose id is "4".
		Intent detail = clickRow(activity, R.id.listView, 3);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("INT_ID"));
		activity.findViewById(R.id.btnClear).performClick();
		assertRandomDetail(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void subjectListShowsTheSubjectsWallpapers() {
		ListView list = openList("2", 0).findViewById(R.id.listView);
		// Exactly four: subject 2 has four wallpapers.
		waitFor(() -> rows(list) == 4);
		assertEquals(Arrays.asList("金色麦田", "森林小径", "红色跑车", "越野之王"), names(list));
	}

	@Test
	public void aCategoryWithoutWallpapersShowsTheEmptyView() {
		// Category 5 has no wallpapers, so the empty view must appear.
		View empty = openList("5", 1).findViewById(R.id.empty1_layout);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
	}

	/** All wallpapers as the service orders them by the given count. */
	static List<String> topNames(ToIntFunction<ImageAndText> count) {
		List<ImageAndText> all = allWallpapers();
		// List.sort is stable, so ties keep the service's file order; the app must break ties the
		// same way.
		all.sort(Comparator.comparingInt(count).reversed());
		List<String> names = new ArrayList<String>();
		for (ImageAndText iat : all) {
			names.add(iat.getName());
		}
		return names;
	}

	@Test
	public void topListsComeByClicksUsesAndLikesOnEachVisit() {
		// The first visit switches to the uses tab while the clicks list loads and leaves once
		// uses has rows; the second visit checks that every list is complete and ordered.
		ActivityController<TopActivity> first = switchTabWhileTheFirstLoads(TopActivity.class, R.id.radio_button1, R.id.listViewDJ);
		ListView firstUses = first.get().findViewById(R.id.listViewSY);
		waitFor(() -> rows(firstUses) >= 8);
		// The return button finishes the screen before it is torn down.
		first.get().findViewById(R.id.btnReturn).performClick();
		first.pause().stop().destroy();

		TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
		ListView clicks = top.findViewById(R.id.listViewDJ);
		scrollToTheEnd(clicks);
		// The clicks tab lists every wallpaper by view count, highest first.
		assertEquals(topNames(ImageAndText::getCount), names(clicks));

		top.findViewById(R.id.radio_button1).performClick();
		ListView uses = top.findViewById(R.id.listViewSY);
		scrollToTheEnd(uses);
		assertEquals(topNames(ImageAndText::getUseCount), names(uses));

		top.findViewById(R.id.radio_button2).performClick();
		ListView likes = top.findViewById(R.id.listViewZA);
		scrollToTheEnd(likes);
		assertEquals(topNames(ImageAndText::getLikeCount), names(likes));

		// Both the random and the clear button open a random detail.
		top.findViewById(R.id.btnRandom).performClick();
		assertRandomDetail(shadowOf((Activity) top).getNextStartedActivity());
		top.findViewById(R.id.btnClear).performClick();
		assertRandomDetail(shadowOf((Activity) top).getNextStartedActivity());
	}

	@Test
	public void localCatalogComesFromTheAsset() {
		List<String> names = new ArrayList<String>();
		// Read from the bundled asset, and it matches the server's five categories.
		for (ImageAndText iat : RemoteRequest.getCatalogLocal(RuntimeEnvironment.getApplication())) {
			names.add(iat.getName());
		}
		assertEquals(Arrays.asList("风景", "动漫", "人物", "汽车", "节日"), names);
	}
}
