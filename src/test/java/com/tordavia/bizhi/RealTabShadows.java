/*
 * Each shadow extends the shadow of its framework superclass, or nothing for the plain nested
 * TabSpec, and adds no @Implementation methods of its own, so calls fall through to the real code.
 */
package com.tordavia.bizhi;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of the tab classes are fakes whose TabHost has no content view; these
 * empty shadows put the real framework code back.
 */
public class RealTabShadows {
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}
}
