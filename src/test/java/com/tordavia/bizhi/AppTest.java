package com.tordavia.bizhi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.BeforeClass;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import wallpaper.WallpaperServer;

/**
 * Test helper: the wallpaper service stand-in on this machine, reached through the JVM's proxy
 * setting as the app reaches it, and a wait for the app's worker threads.
 */
public abstract class AppTest {
	static WallpaperServer server;

	@BeforeClass
	public static void startService() throws IOException {
		if (server == null) {
			server = new WallpaperServer(0, WallpaperServer.DATA);
		}
		useService(server);
	}

	/** A phone that is used by touch, as the app's lists expect: no row is selected. */
	@Before
	public void touchMode() {
		android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
	}

	static void useService(WallpaperServer service) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
	}

	/** Runs the main looper until the condition holds, at most ten seconds. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Rows of a list, its loading footer left out. */
	static int rows(ListView listView) {
		return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount();
	}

	static File pictures() {
		return new File(android.os.Environment.getExternalStorageDirectory(), "itoo/pic");
	}
}
