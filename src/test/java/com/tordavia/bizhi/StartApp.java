/*
 * Runs as a JUnit test only so that Robolectric supplies the Android environment; it asserts
 * nothing and prints a title line, then one row name per line.
 */
package com.tordavia.bizhi;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README), not a test: the wallpaper service stand-in starts, then Home
 * runs as Android starts it and this prints what it shows once the first page has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {
	@Test
	public void start() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = home.findViewById(R.id.listViewJX);
		waitFor(() -> rows(list) > 0);
		System.out.println("== " + home.getString(R.string.app_name) + " · 精选 (" + rows(list) + " rows) ==");
		for (String name : names(list)) {
			System.out.println(name);
		}
	}
}
