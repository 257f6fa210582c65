/*
 * Checks list widgets built from script. The first test makes segments and a collection view with
 * new and checks which Java widget class each set of properties produces. The other tests put a
 * segment and a collection into the activity's content view and read the label texts they display.
 * showLists builds both lists from one template function and the rows apple and pear, and
 * shownTexts walks the view tree, collecting visible KonyLabel texts depth-first. tearDown
 * disposes the context and, where a test made one, the activity.
 */
package com.solvavo.vmintf;

import static com.solvavo.vmintf.VmThread.eval;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.android.LibraryRegistry;
import com.solvavo.api.ui.KonyLabel;
import com.solvavo.api.ui.LuaWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.layout.ActionType;
import app.layout.BasicWidget;
import app.layout.CollectionWidget;
import app.layout.LinearWidget;

/**
 * The script makes segments (their variant chosen by their properties) and a collection view with
 * new; shown, their rows and items show their data in copies of their templates' widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsScriptTest {
    private ActivityController<KonyMain> activity;

    @After
    public void tearDown() {
        KonyJSVM.disposeContext(null);
        if (activity != null) {
            activity.pause().stop().destroy();
        }
    }

    @Test
    public void segmentsAndACollectionComeFromNew() throws Exception {
        // LibraryRegistry.getLibraries supplies the kony.ui constructors; making the widgets needs
        // no activity.
        KonyJSVM.createContext(LibraryRegistry.getLibraries());
        KonyJSVM.runScript(KonyJSVM.compileScript("var plain = new kony.ui.SegmentedUI2({id: 'plain'}, {}, {});"
                + " var growing = new kony.ui.SegmentedUI2({id: 'growing', autogrowMode: 1}, {}, {});"
                + " var linear = new kony.ui.SegmentedUI2({id: 'linear', viewType: 1, viewtype: 1}, {}, {});"
                + " var coll = new kony.ui.CollectionView({id: 'coll', layout: 1}, {}, {});", "list.js"));

        // The class follows the properties: none extra gives BasicWidget, autogrowMode 1 gives
        // ActionType, and viewType 1 gives LinearWidget.
        assertEquals(BasicWidget.class, eval("plain").getClass());
        assertEquals(ActionType.class, eval("growing").getClass());
        assertEquals(LinearWidget.class, eval("linear").getClass());
        CollectionWidget coll = (CollectionWidget) eval("coll");
        assertEquals("coll", coll.getTable("id"));
        // eval hands back the same Java object each time, not a copy.
        assertSame(coll, eval("coll"));
    }

    /** A segment (seg) and a collection (coll) of the rows apple and pear, each row a flex container holding lblName. */
    private View showLists() throws Exception {
        // The activity is built before the context so that its content view can hold the lists.
        activity = Robolectric.buildActivity(KonyMain.class).setup();
        KonyJSVM.createContext(LibraryRegistry.getLibraries());
        // template is called once per list: each row or item is a flex container of the given
        // width holding one label, and the data map binds lblName to each row's name.
        VmThread.exec("function template(id, width) {"
                + " var row = new kony.ui.FlexContainer({id: id, width: width, height: '40dp'}, {}, {});"
                + " row.add(new kony.ui.Label({id: 'lblName'}, {}, {})); return row; }"
                + " var rows = [{name: 'apple'}, {name: 'pear'}];"
                + " var seg = new kony.ui.SegmentedUI2({id: 'seg', rowtemplate: template('flxRow', '100%'),"
                + " widgetdatamap: {lblName: 'name'}, data: rows}, {}, {});"
                + " var coll = new kony.ui.CollectionView({id: 'coll', layout: 1, itemTemplate: template('flxItem', '50%'),"
                + " widgetDataMap: {lblName: 'name'}, data: rows}, {}, {});");
        ViewGroup content = activity.get().findViewById(android.R.id.content);
        View segment = ((LuaWidget) eval("seg")).getWidget();
        // Each list gets a fixed height of 200 so it has a size to lay rows out in; idling the
        // main looper then lets both lists lay out and bind their rows.
        content.addView(segment, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200));
        content.addView(((LuaWidget) eval("coll")).getWidget(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200));
        shadowOf(Looper.getMainLooper()).idle();
        return segment;
    }

    /** The texts of the shown labels in the view. */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is true only when this view and all its ancestors are visible and attached, so
        // hidden views are left out.
        if (view instanceof KonyLabel && view.isShown()) {
            texts.add(((KonyLabel) view).getText().toString());
        }
        // The loop condition checks instanceof before casting, so a leaf view simply ends the
        // recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void rowsAndItemsShowTheirDataInTheirTemplatesLabel() throws Exception {
        View segment = showLists();
        assertEquals("[apple, pear]", shownTexts(segment).toString());
        assertEquals("[apple, pear]", shownTexts(((LuaWidget) eval("coll")).getWidget()).toString());
    }

    @Test
    public void theSegmentsRowMethodsChangeItsShownRows() throws Exception {
        View segment = showLists();
        // the tests' app names no DevLang: script indices count from 1
        VmThread.exec("seg.addDataAt({name: 'plum'}, 2); seg.setDataAt({name: 'fig'}, 1, 1); seg.removeAt(3);");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fig, plum]", shownTexts(segment).toString());
        // setData replaces every row at once.
        VmThread.exec("seg.setData([{name: 'kiwi'}]);");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[kiwi]", shownTexts(segment).toString());
    }
}
