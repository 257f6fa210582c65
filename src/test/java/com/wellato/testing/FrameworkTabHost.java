package com.wellato.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The framework's own TabHost and TabSpec, as on a device. Robolectric's TabHost shadow keeps the
 * tab indicators out of the TabWidget and finds the TabWidget only in the Activity, so a tab pane
 * adding its tabs before its form is on screen found none. robolectric.properties names these for
 * every run: the tests and the start command.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
