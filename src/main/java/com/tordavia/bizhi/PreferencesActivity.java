/*
 * Shows the settings screen built from the preferences XML; the framework keeps each choice in the
 * default shared preferences.
 */
package com.tordavia.bizhi;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 高级选项: P_IS_AUTO, P_IS_AUTO_TIME, P_IS_AUTO_SAVE.
 */
public class PreferencesActivity extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
