package com.example.pridetro;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run the platform's own code under Robolectric. Robolectric's default shadow keeps the
 * tab specs in a list and adds each indicator to the TabHost itself instead of its TabWidget, so the
 * tabs of activity_main would pile up on one another. Named in src/test/resources/robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The tab specs likewise keep their indicators for the TabWidget. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
