/*
 * Shared base for the app's Robolectric tests. One server is made per JVM, and the app reaches it
 * because the JVM's HTTP proxy properties send every plain-HTTP request to its port. The app
 * fetches on threads and posts results back, so tests drive the main looper themselves through
 * waitFor. Helpers that hold the server's monitor keep its replies back. A screen can then be
 * caught while its first fetch is still pending, and its rows laid out before they arrive.
 */
package com.tordavia.bizhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import com.tordavia.bizhi.async.ImageAndText;
import com.tordavia.bizhi.remote.RemoteRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import wallpaper.WallpaperServer;

/**
 * Test helper: the wallpaper service stand-in on this machine, reached through the JVM's proxy
 * setting as the app reaches it, and a wait for the app's worker threads.
 */
public abstract class AppTest {
	/**
	 * Static so one server serves every test class in the JVM; port 0 lets the system pick a free
	 * port.
	 */
	static WallpaperServer server;

	@BeforeClass
	public static void startService() throws IOException {
		// Made only once and reused by later test classes.
		if (server == null) {
			server = new WallpaperServer(0, WallpaperServer.DATA);
		}
		// Points the app back at the shared server, since a test may have switched to another one.
		useService(server);
	}

	/** A phone that is used by touch, as the app's lists expect: no row is selected. */
	@Before
	public void touchMode() {
		// In touch mode a ListView keeps no selected row, so row views and clicks behave as on a
		// phone.
		android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
	}

	static void useService(WallpaperServer service) {
		// The host stays loopback and only the port differs between servers; with an HTTP proxy
		// set, every http URL the app opens goes there, whatever its host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
	}

	/** Runs the main looper until the condition holds, at most thirty seconds. */
	static void waitFor(BooleanSupplier condition) {
		// The deadline is thirty seconds from now, measured by the wall clock.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Runs everything posted to the main looper, such as image callbacks and list updates,
			// before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test once the deadline has passed; the condition gets one last check after
			// the final idle.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the test as a failure rather than being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Opens a tabbed screen while the service is held and, while its first list still shows its
	 * loading row, chooses another tab with the given button; that row stays in the first list.
	 */
	static <T extends Activity> ActivityController<T> switchTabWhileTheFirstLoads(Class<T> screen, int button, int firstList) {
		// While this monitor is held the server cannot answer, so the first list's fetch cannot
		// finish inside this block.
		synchronized (server) {
			// setup takes the screen through create, start, resume and visible.
			ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
			controller.get().findViewById(button).performClick();
			// Runs the work the tab click posted.
			shadowOf(Looper.getMainLooper()).idle();
			ListView list = controller.get().findViewById(firstList);
			// The first child is the loading row; its parent is still the first list, not the
			// newly shown one.
			assertEquals(list, list.getChildAt(0).getParent());
			return controller;
		}
	}

	/**
	 * Lays a list out after its screen's fetch has ended but before its rows are handed on, then
	 * waits for a fetch that this layout may have started. The screen was set up while the service
	 * was held, so that the fetch was not handed on during setup.
	 */
	static void layOutBeforeTheRowsArrive(Activity screen, ListView list) throws InterruptedException {
		((Thread) ReflectionHelpers.getField(screen, "mThread")).join();
		// The join above waits for the fetch started at setup; laying out now binds rows and may
		// start the next page's fetch in the screen's mThread, which the second join waits for.
		list.requestLayout();
		// EXACTLY with the list's current size keeps its bounds, so this pass only rebinds rows.
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		((Thread) ReflectionHelpers.getField(screen, "mThread")).join();
	}

	/** Scrolls a list to its end until its loading footer is gone: all its pages are in. */
	static void scrollToTheEnd(ListView listView) {
		waitFor(() -> {
			// Each pass jumps to the last item, the footer, which asks for the next page; once the
			// footer is removed every page is in.
			listView.setSelection(listView.getCount() - 1);
			return listView.getFooterViewsCount() == 0;
		});
	}

	/** Rows of a list, its loading footer left out. */
	static int rows(ListView listView) {
		// The footer counts as an adapter item: 10 rows plus a footer give 11, so 10.
		return listView.getAdapter().getCount() - listView.getFooterViewsCount();
	}

	/** The names in a list's rows. */
	static List<String> names(ListView listView) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(listView); i++) {
			// Every position before the footer holds an ImageAndText.
			names.add(((ImageAndText) listView.getItemAtPosition(i)).getName());
		}
		return names;
	}

	/** Every wallpaper of the service, in its file's order, as the app reads them. */
	static List<ImageAndText> allWallpapers() {
		List<ImageAndText> all = new ArrayList<ImageAndText>();
		// Reads pages one to three of the list query; tests that compare against this rely on the
		// whole list fitting in three pages.
		for (int page = 1; page <= 3; page++) {
			all.addAll(RemoteRequest.getList("?id=0&page=" + page).getList());
		}
		return all;
	}

	static File pictures() {
		// The same folder PictureStoreActivity reads.
		return new File(android.os.Environment.getExternalStorageDirectory(), "itoo/pic");
	}

	/** A JPEG of the given size saved into the gallery, as the app saves them. */
	static File savePicture(String name, int width, int height) throws IOException {
		File file = new File(pictures(), name);
		file.getParentFile().mkdirs();
		// A new BufferedImage is all zero, so the picture is black; only its size and format
		// matter.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	static Bitmap wallpaper() {
		// The shadow keeps the last bitmap set as the system wallpaper, and it is null until one
		// is set.
		return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
				.getBitmap(WallpaperManager.FLAG_SYSTEM);
	}
}
