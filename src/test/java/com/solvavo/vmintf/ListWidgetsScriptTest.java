package com.solvavo.vmintf;

import static com.solvavo.vmintf.VmThread.eval;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.solvavo.android.LibraryRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.layout.ActionType;
import app.layout.BasicWidget;
import app.layout.CollectionWidget;
import app.layout.LinearWidget;

/** The script makes segments (their variant chosen by their properties) and a collection view with new. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsScriptTest {

    @After
    public void tearDown() {
        KonyJSVM.disposeContext(null);
    }

    @Test
    public void segmentsAndACollectionComeFromNew() throws Exception {
        KonyJSVM.createContext(LibraryRegistry.getLibraries());
        KonyJSVM.runScript(KonyJSVM.compileScript("var plain = new kony.ui.SegmentedUI2({id: 'plain'}, {}, {});"
                + " var growing = new kony.ui.SegmentedUI2({id: 'growing', autogrowMode: 1}, {}, {});"
                + " var linear = new kony.ui.SegmentedUI2({id: 'linear', viewType: 1, viewtype: 1}, {}, {});"
                + " var coll = new kony.ui.CollectionView({id: 'coll', layout: 1}, {}, {});", "list.js"));

        assertEquals(BasicWidget.class, eval("plain").getClass());
        assertEquals(ActionType.class, eval("growing").getClass());
        assertEquals(LinearWidget.class, eval("linear").getClass());
        CollectionWidget coll = (CollectionWidget) eval("coll");
        assertEquals("coll", coll.getTable("id"));
        assertSame(coll, eval("coll"));
    }
}
