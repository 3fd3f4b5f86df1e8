package com.tordavia.bizhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.tordavia.bizhi.async.ImageAndText;
import com.tordavia.bizhi.service.TaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

	static List<String> names(ListView listView) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(listView); i++) {
			names.add(((ImageAndText) listView.getItemAtPosition(i)).getName());
		}
		return names;
	}

	@Test
	public void recommendedListPagesOnScrollUntilTheRecordCount() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = home.findViewById(R.id.listViewJX);
		waitFor(() -> rows(list) == 8);
		assertEquals(1, list.getFooterViewsCount());

		list.setSelection(8);
		waitFor(() -> rows(list) == 12);
		assertEquals(Arrays.asList("雪山湖泊", "金色麦田", "森林小径", "山间云海", "秋叶满地", "星空银河", "动漫少女",
				"机甲战士", "清新人像", "街头时尚", "红色跑车", "经典老爷车"), names(list));
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(TaskService.class.getName(), shadowOf((android.app.Activity) home).getNextStartedService().getComponent().getClassName());
	}
}
