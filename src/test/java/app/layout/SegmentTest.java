/*
 * Builds segments the way a script does, through segmentProps and WidgetFactory with a JavaScript
 * VM set, shows them 200 pixels high and checks rows, callbacks and selection. Callbacks given in
 * the properties run on the VM thread, so the tests wait for its Handler before triggering them
 * and then wait on latches the callbacks count down. Row lookups go through dataModel, which maps
 * a section and row to the flat adapter index that also counts section headers. The rule closes
 * the Activity and clears the VM after each test.
 */
package app.layout;

import static app.layout.ListsInActivity.key;
import static app.layout.ListsInActivity.list;
import static app.layout.ListsInActivity.row;
import static app.layout.ListsInActivity.segmentProps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import runtime.ValueUtils;

/** The segment (LuaRecyclerSegUI) as a script builds it: sections of rows from a row template. */
@RunWith(RobolectricTestRunner.class)
public class SegmentTest {
    /**
     * true: each test sets a VM in showSegment, so the rule clears it afterwards.
     */
    @Rule
    public final ListsInActivity activity = new ListsInActivity(true);

    /** Two sections, "Fruit" with two rows and "Veg" with one. */
    private static LuaTable twoSections() {
        // Each section is a list of its header value, then a list of its rows.
        return list(list("Fruit", list(row("apple"), row("pear"))), list("Veg", list(row("leek"))));
    }

    /** A segment shown in the Activity: the segment's view laid out in the content view. */
    private LuaRecyclerSegUI showSegment(LuaTable data, String callbackKey, Object callback) {
        activity.start();
        // a script app has its VM, which runs the callbacks posted to the VM thread
        KonyMain.setVm(new KonyJavaScriptVM());
        LuaTable props = segmentProps(data);
        if (callback != null) {
            // The callback joins the properties under its key before the widget is created from
            // them.
            props.setTable(callbackKey, callback);
        }
        LuaRecyclerSegUI segment = (LuaRecyclerSegUI) WidgetFactory.create(props, 0L);
        activity.show(segment.getWidget(), 200);
        return segment;
    }

    @Test
    public void twoSectionsOfTemplateRowsAreShown() {
        LuaRecyclerSegUI segment = showSegment(twoSections(), null, null);
        assertTrue(segment instanceof BasicWidget);
        // two section headers and three rows
        assertEquals(5, segment.adapter.getItemCount());
        assertTrue(segment.recyclerView.getChildCount() > 0);
        // pear is section 0 row 1 and leek is section 1 row 0; getFlatIndex turns these into
        // adapter positions that account for the headers.
        assertEquals("pear", ((LuaTable) segment.dataModel.getItem(segment.dataModel.getFlatIndex(0, 1)).data).getTable("name"));
        assertEquals("leek", ((LuaTable) segment.dataModel.getItem(segment.dataModel.getFlatIndex(1, 0)).data).getTable("name"));
    }

    @Test
    public void aRowClickCallsTheCallbackWithItsSectionAndRow() throws Exception {
        CountDownLatch clicked = new CountDownLatch(1);
        Object[] seen = new Object[3];
        Function onRowClick = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                System.arraycopy(args, 0, seen, 0, 3);
                clicked.countDown();
                return null;
            }
        };
        LuaRecyclerSegUI segment = showSegment(twoSections(), LuaRecyclerSegUI.onRowClickKey, onRowClick);
        // The callback is posted to the VM thread's Handler, so that Handler must exist before the
        // row event is dispatched.
        waitForVmThread();
        segment.dispatchRowEvent(1, 0, false);
        assertTrue(clicked.await(10, TimeUnit.SECONDS));
        assertSame(segment, seen[0]);
        // The callback gets the segment, then the section and row exactly as dispatched, as
        // numbers.
        assertEquals(1.0, ((Number) seen[1]).doubleValue(), 0);
        assertEquals(0.0, ((Number) seen[2]).doubleValue(), 0);
    }

    @Test
    public void rowsAreAddedReplacedAndRemoved() {
        LuaRecyclerSegUI segment = showSegment(twoSections(), null, null);
        int first = ValueUtils.toIndex(0, 1);
        int second = ValueUtils.toIndex(1, 1);
        // the row's animation table: an added row keeps it as its add animation, a replaced one as its update one
        LuaTable animation = new LuaTable();
        // Inserting plum at row index second of section first puts it at section 0 row 1, ahead of
        // pear, raising the count from 5 to 6.
        segment.insertItems(row("plum"), second, first, animation);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, segment.adapter.getItemCount());
        ListItem plum = segment.dataModel.getItem(segment.dataModel.getFlatIndex(0, 1));
        assertEquals("plum", ((LuaTable) plum.data).getTable("name"));
        assertSame(animation, plum.dataTable);

        // Updating the same place swaps plum for kiwi without changing the count.
        segment.updateItems(row("kiwi"), second, first, animation);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, segment.adapter.getItemCount());
        ListItem kiwi = segment.dataModel.getItem(segment.dataModel.getFlatIndex(0, 1));
        assertEquals("kiwi", ((LuaTable) kiwi.data).getTable("name"));
        assertSame(animation, kiwi.extraTable);

        // Removing that row brings pear back to section 0 row 1 and the count back to 5.
        segment.removeAt(ValueUtils.toIndex(1, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, segment.adapter.getItemCount());
        assertEquals("pear", ((LuaTable) segment.dataModel.getItem(segment.dataModel.getFlatIndex(0, 1)).data).getTable("name"));
    }

    @Test
    public void selectedRowIndicesMarkTheirRowsInMultipleSelection() {
        LuaRecyclerSegUI segment = showSegment(twoSections(), null, null);
        // The test sets selection behaviour 2 for multiple selection before giving the indices.
        segment.setTable(key("selectionbehavior", "selectionBehavior"), 2.0);
        segment.setTable(key("selectedrowindices", "selectedRowIndices"),
                list(list((double) ValueUtils.toIndex(1, 1), list(0.0))));
        assertTrue(segment.dataModel.getItem(segment.dataModel.getFlatIndex(1, 0)).dirty);
        assertFalse(segment.dataModel.getItem(segment.dataModel.getFlatIndex(0, 0)).dirty);
        LuaTable selected = (LuaTable) segment.getTable(key("selectedrowindices", "selectedRowIndices"));
        assertNotNull(selected);
        // Reading the property back gives one section entry.
        assertEquals(1, selected.list.size());
    }

    @Test
    public void anAccessibilityQueryReportsARowsSelectionWithoutChangingIt() {
        LuaRecyclerSegUI segment = showSegment(twoSections(), key("selectionbehavior", "selectionBehavior"), 2.0);
        int pear = segment.dataModel.getFlatIndex(0, 1);
        View row = segment.recyclerView.findViewHolderForAdapterPosition(pear).itemView;
        // Building the accessibility node only reads the selection: the row stays unchecked and
        // unselected until the click.
        assertFalse(row.createAccessibilityNodeInfo().isChecked());
        assertFalse(segment.dataModel.getItem(pear).selected);
        row.performClick();
        assertTrue(row.createAccessibilityNodeInfo().isChecked());
        assertTrue(segment.dataModel.getItem(pear).selected);
    }

    @Test
    public void scrollingToTheEndRunsTheScrollEndCallback() throws Exception {
        LuaTable many = new LuaTable();
        // Forty rows, more than the 200-pixel list shows, so there is an end to scroll to.
        for (int i = 0; i < 40; i++) {
            many.add(row("row" + i));
        }
        CountDownLatch ended = new CountDownLatch(1);
        Function onScrollEnd = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                ended.countDown();
                return null;
            }
        };
        LuaRecyclerSegUI segment = showSegment(many, LuaRecyclerSegUI.onScrollEndKey, onScrollEnd);
        waitForVmThread();
        segment.recyclerView.smoothScrollToPosition(segment.adapter.getItemCount() - 1);
        // Advances the main looper five seconds so the smooth scroll runs to the end; the callback
        // then arrives on the VM thread, hence the latch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ended.await(10, TimeUnit.SECONDS));
    }

    private static void waitForVmThread() throws InterruptedException {
        // Polls KonyMain.getHandler every 20 ms for up to 10 seconds and fails if it is still
        // null.
        long end = System.currentTimeMillis() + 10000;
        Handler handler;
        while ((handler = KonyMain.getHandler()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(handler);
    }
}
