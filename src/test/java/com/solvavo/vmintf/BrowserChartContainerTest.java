/*
 * Starts a KonyMain activity, then binds a test library that hands out one prepared View, along
 * with the browser, native container and chart libraries. Each test builds a widget in script,
 * takes its Android view from LuaWidget.getWidget() and checks that view directly. find searches
 * the view tree for a view of a given class. The context is disposed before the activity is torn
 * down.
 */
package com.solvavo.vmintf;

import static com.solvavo.vmintf.VmThread.library;
import static com.solvavo.vmintf.VmThread.eval;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.BrowserLib;
import com.solvavo.js.api.Chart2DLib;
import com.solvavo.js.api.NativeContainerLib;
import com.solvavo.libintf.Library;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Browser, native container and chart made by a script (kony.ui.Browser, NativeContainer, Chart2D). */
@RunWith(RobolectricTestRunner.class)
public class BrowserChartContainerTest {
    private ActivityController<KonyMain> controller;
    /**
     * One view per test instance; the script gets it through test.view(), so assertSame can prove
     * the container holds this very object.
     */
    private final View supplied = new View(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(KonyMain.class).setup();
        // The script reaches this supplier as test.view().
        Library test = library("view", () -> new Object[] {supplied});
        KonyJSVM.createContext(new Library[] {test, new BrowserLib(), new NativeContainerLib(), new Chart2DLib()});
    }

    @After
    public void tearDown() {
        KonyJSVM.disposeContext(null);
        controller.pause().stop().destroy();
    }

    /**
     * Depth-first, pre-order search that returns the first match or null; for a view that is no
     * ViewGroup, the loop condition fails at once, so only the view itself is checked.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theBrowsersHandleRequestGetsEachUrlAndStopsThoseItAnswersTrueFor() throws Exception {
        LuaWidget browser = (LuaWidget) eval("var seen = []; new kony.ui.Browser({id: 'web', handlerequest:"
                + " function(w, p) { seen.push(w.id + ' ' + p.originalURL); return p.originalURL.indexOf('stop') > 0; }},"
                + " {}, {})");
        WebView web = find(browser.getWidget(), WebView.class);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The handler returns true when 'stop' occurs past index 0 of the URL; here it does, so
        // loading is overridden.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/stop"));
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/go"));
        // The handler is reached once per URL, in call order, and gets the widget, whose id is
        // 'web'.
        assertEquals("web http://127.0.0.1/stop,web http://127.0.0.1/go", eval("seen.join(',')"));
    }

    @Test
    public void aNativeContainerHoldsTheViewItsOnCreatedAdds() throws Exception {
        LuaWidget container = (LuaWidget) eval("var nc = new kony.ui.NativeContainer({id: 'nc',"
                + " onCreated: function(c) { c.addView(test.view()); }}); nc");
        ViewGroup view = (ViewGroup) container.getWidget();

        assertEquals(1, view.getChildCount());
        assertSame(supplied, view.getChildAt(0));
        // Script numbers come back as Double, so a child count of 1 reads 1.0.
        assertEquals(1.0, eval("kony.ui.NativeContainer.getContainerView(nc).getChildCount()"));
    }

    @Test
    public void aChartIsDrawnFromTheDataItIsGiven() throws Exception {
        LuaWidget chart = (LuaWidget) eval("new kony.ui.Chart2D({id: 'ch', chartdata: {series: [1, 2, 3]}}, {}, {})");
        ViewGroup layout = (ViewGroup) chart.getWidget();

        assertEquals(1, layout.getChildCount());
        // The chart's only child carries the widget id and the chart data as JSON in its tag; the
        // script's integers 1, 2, 3 become the doubles 1.0, 2.0, 3.0.
        assertArrayEquals(new Object[] {"ch", "{\"series\":[1.0,2.0,3.0]}"}, (Object[]) layout.getChildAt(0).getTag());
    }
}
