/*
 * Checks that pins, polylines and location data put on a map widget from JavaScript decide the
 * bounds that kony.ui.Map.getBounds reports. Each test builds a JavaScript context with MapLib,
 * adds shapes by script and idles the main looper so the widget's work runs. It then reads the
 * bounds as a space-joined string of center latitude, center longitude and the two deltas. The
 * first test hands a bare widget to the script through a library; the others build the map in
 * script inside a KonyMain activity and call getWidget so the map view exists.
 */
package com.solvavo.vmintf;

import static com.solvavo.vmintf.VmThread.library;
import static com.solvavo.vmintf.VmThread.eval;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.js.api.MapLib;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Pins and shapes a script adds to a map widget (kony.ui.Map), read back through its bounds. */
@RunWith(RobolectricTestRunner.class)
public class MapWidgetTest {

    @After
    public void tearDown() {
        // Disposing the context after every test lets the next test's createContext start from
        // nothing.
        KonyJSVM.disposeContext(null);
    }

    @Test
    public void pinsAndAPolylineAddedFromTheScriptMakeTheMapsBounds() throws Exception {
        LuaTable props = new LuaTable();
        props.setTable("id", "map");
        // The widget is made in Java and reaches the script through the library below, whose map
        // function returns it.
        final MapWidget map = new MapWidget(props, null, null);
        Library test = library("map", () -> new Object[] {map});
        KonyJSVM.createContext(new Library[] {test, new MapLib()});
        eval("var map = test.map(); kony.ui.Map.addPin(map, {id: 'a', lat: 1, lon: 2});"
                + " kony.ui.Map.addPin(map, {id: 'b', lat: 2, lon: 3});"
                + " kony.ui.Map.addPolyline(map, {id: 'l', locations: [{lat: 3, lon: 4}, {lat: -1, lon: 0}]}); 0");
        // the widget's methods run on the UI thread
        shadowOf(Looper.getMainLooper()).idle();
        // Gives 'none' when getBounds returns nothing, which is the case once the map is cleared.
        String bounds = "var b = kony.ui.Map.getBounds(map);"
                + " b ? [b.center.lat, b.center.lon, b.latitudeDelta, b.longitudeDelta].join(' ') : 'none'";
        // Latitudes 1, 2, 3 and -1 span -1 to 3 and longitudes 2, 3, 4 and 0 span 0 to 4, so the
        // center is 1 2 and both deltas are 4.
        assertEquals("1 2 4 4", eval(bounds));

        eval("kony.ui.Map.removePolyline(map, 'l'); kony.ui.Map.removePin(map, {id: 'b'}); 0");
        shadowOf(Looper.getMainLooper()).idle();
        // Only pin a at 1, 2 is left, so the center is that point and both deltas are 0.
        assertEquals("1 2 0 0", eval(bounds));
        eval("kony.ui.Map.clear(map); 0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("none", eval(bounds));
    }

    @Test
    public void onceTheMapIsShownWhatWasAddedIsDrawnOnItAndTheBoundsAreItsVisibleRegion() throws Exception {
        ActivityController<KonyMain> activity = Robolectric.buildActivity(KonyMain.class).setup();
        try {
            KonyJSVM.createContext(new Library[] {new MapLib()});
            MapWidget map = (MapWidget) eval("var map = new kony.ui.Map({id: 'map'}, {}, {});"
                    + " map.addPin({id: 'a', lat: 1, lon: 2});"
                    + " map.addPolyline({id: 'l', locations: [{lat: 3, lon: 4}, {lat: -1, lon: 0}]}); map");
            shadowOf(Looper.getMainLooper()).idle();
            map.getWidget();
            // the map is ready on the main looper: the pin and the line are drawn on it
            shadowOf(Looper.getMainLooper()).idle();
            String bounds = "var b = map.getBounds(); [b.center.lat, b.center.lon, b.latitudeDelta, b.longitudeDelta].join(' ')";
            // Pin a and the line's two points give the same span as in the first test: center 1 2,
            // deltas 4 and 4.
            assertEquals("1 2 4 4", eval(bounds));

            // a cleared map still shows a region: around the camera's start
            eval("map.clear(); 0");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("0 0 0 0", eval(bounds));
        } finally {
            activity.pause().stop().destroy();
        }
    }

    @Test
    public void aMissingStyleResourceIsReportedAsNotTaken() throws Exception {
        ActivityController<KonyMain> activity = Robolectric.buildActivity(KonyMain.class).setup();
        try {
            KonyJSVM.createContext(new Library[] {new MapLib()});
            MapWidget map = (MapWidget) eval("var map = new kony.ui.Map({id: 'map'}, {}, {}); map");
            map.getWidget();
            shadowOf(Looper.getMainLooper()).idle();
            // taken is read straight after the call, so the callback must already have been given
            // false by then.
            assertEquals(false, eval("var taken = 'none';"
                    + " map.loadRawResourceStyle('no_such_style', function (ok) { taken = ok; }); taken"));
        } finally {
            activity.pause().stop().destroy();
        }
    }

    @Test
    public void thePinsOfTheLocationDataAreDrawnAndASetLocationDataReplacesThem() throws Exception {
        ActivityController<KonyMain> activity = Robolectric.buildActivity(KonyMain.class).setup();
        try {
            KonyJSVM.createContext(new Library[] {new MapLib()});
            MapWidget map = (MapWidget) eval("var map = new kony.ui.Map({id: 'map', locationdata:"
                    + " [{id: 'p1', lat: 10, lon: 20}, {id: 'p2', lat: 12, lon: 24}]}, {}, {}); map");
            map.getWidget();
            shadowOf(Looper.getMainLooper()).idle();
            String bounds = "var b = map.getBounds(); [b.center.lat, b.center.lon, b.latitudeDelta, b.longitudeDelta].join(' ')";
            // The two pins at 10, 20 and 12, 24 give center 11 22, a latitude delta of 2 and a
            // longitude delta of 4.
            assertEquals("11 22 2 4", eval(bounds));

            eval("map.locationdata = [{id: 'p3', lat: 1, lon: 2}]; 0");
            shadowOf(Looper.getMainLooper()).idle();
            // Setting locationdata drops p1 and p2, so only p3 at 1, 2 is left and both deltas are
            // 0.
            assertEquals("1 2 0 0", eval(bounds));
        } finally {
            activity.pause().stop().destroy();
        }
    }
}
