/*
 * Robolectric tests that build a CollectionWidget from a script-style property table, put its view
 * into the Activity of the ListsInActivity rule, and check what the user and the script see. Each
 * test goes through show, which starts the Activity, installs a JavaScript VM in KonyMain and
 * feeds in two sections of data. The test then digs the RecyclerView out of the widget's view
 * tree. It addresses items through sectionIndex, which turns a zero-based section and item into an
 * adapter position; section headers take adapter positions of their own. Script callbacks are
 * awaited through a CountDownLatch with a ten-second limit, after the main looper has been idled.
 */
package app.layout;

import static app.layout.ListsInActivity.list;
import static app.layout.ListsInActivity.row;
import static app.layout.ListsInActivity.template;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The collection view (CollectionWidget): sections of items in a grid, clicks reaching the script. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    @Rule
    public final ListsInActivity activity = new ListsInActivity(true);

    /**
     * Depth-first search that returns the view itself if it is a RecyclerView, otherwise the first
     * one found among its descendants in child order, or null. A view that is not a ViewGroup runs
     * the loop zero times.
     */
    private static RecyclerView listIn(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Two sections ("A" with three items, "B" with one) of half-width items, in the Activity. */
    private CollectionWidget show(Function onItemSelect) {
        return show(onItemSelect, new LuaTable());
    }

    private CollectionWidget show(Function onItemSelect, LuaTable props) {
        activity.start();
        // a script app has its VM, which runs the callbacks posted to the VM thread
        KonyMain.setVm(new KonyJavaScriptVM());
        props.setTable("id", "coll");
        // layout 1 scrolls vertically: the items fill lines across (2 scrolls horizontally)
        props.setTable("layout", 1.0);
        props.setTable("itemTemplate", template("flxItem", "50%"));
        props.setTable("sectionHeaderTemplate", template("flxHeader", "100%"));
        LuaTable dataMap = new LuaTable();
        dataMap.setTable("flxItem", "name");
        dataMap.setTable("flxHeader", "name");
        props.setTable("widgetDataMap", dataMap);
        // Each section is a list of its header row and the list of its item rows: two headers and
        // four items, so six adapter rows.
        props.setTable("data", list(list(row("A"), list(row("a1"), row("a2"), row("a3"))),
                list(row("B"), list(row("b1")))));
        // Without a callback the key is left out entirely rather than set to null.
        if (onItemSelect != null) {
            props.setTable(CollectionWidget.KEY_ON_ITEM_SELECT, onItemSelect);
        }
        CollectionWidget collection = new CollectionWidget(props, new LuaTable(), new LuaTable(), 0L);
        activity.show(collection.getWidget(), 600);
        return collection;
    }

    @Test
    public void sectionsOfItemsAreShownInAGrid() {
        CollectionWidget collection = show(null);
        RecyclerView list = listIn(collection.getWidget());
        assertNotNull(list);
        // two headers and four items
        assertEquals(6, list.getAdapter().getItemCount());
        View a1 = list.findViewHolderForAdapterPosition(collection.sectionIndex.getFlatPosition(0, 0)).itemView;
        View a2 = list.findViewHolderForAdapterPosition(collection.sectionIndex.getFlatPosition(0, 1)).itemView;
        View a3 = list.findViewHolderForAdapterPosition(collection.sectionIndex.getFlatPosition(0, 2)).itemView;
        // half-width items: two on a line, the third below them
        assertEquals(a1.getTop(), a2.getTop());
        assertTrue(a2.getLeft() > a1.getLeft());
        assertTrue(a3.getTop() > a1.getTop());
    }

    @Test
    public void anItemClickCallsOnItemSelectWithItsIndices() throws Exception {
        // The callback can run after performClick returns, so the test waits on this latch instead
        // of checking right after the click.
        CountDownLatch clicked = new CountDownLatch(1);
        // Receives the callback's first three arguments: the widget, then the section and item
        // indices.
        Object[] seen = new Object[3];
        Function onItemSelect = new Function() {
            @Override
            public Object[] execute(Object[] args) {
                System.arraycopy(args, 0, seen, 0, 3);
                clicked.countDown();
                return null;
            }
        };
        CollectionWidget collection = show(onItemSelect);
        // Polls every 20 ms, for at most ten seconds, until KonyMain has a handler. The click is
        // only sent once a handler exists, and the test fails at assertNotNull if none appears.
        long end = System.currentTimeMillis() + 10000;
        Handler handler;
        while ((handler = KonyMain.getHandler()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(handler);
        RecyclerView list = listIn(collection.getWidget());
        // Section 1, item 0 in zero-based terms is b1, the only item of section B.
        list.findViewHolderForAdapterPosition(collection.sectionIndex.getFlatPosition(1, 0)).itemView.performClick();
        // Runs whatever the click queued on the main looper before the test waits for the
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked.await(10, TimeUnit.SECONDS));
        assertSame(collection, seen[0]);
        // the script's indices: section 2, item 1
        assertEquals(2.0, ((Number) seen[1]).doubleValue(), 0);
        assertEquals(1.0, ((Number) seen[2]).doubleValue(), 0);
    }

    @Test
    public void anItemStaysSelectedWhileAScreenReaderReadsIt() {
        LuaTable props = new LuaTable();
        props.setTable("selectionBehavior", 2.0);
        CollectionWidget collection = show(null, props);
        // Accessibility is switched on only after the collection is shown, so the click and the
        // focus event below happen while a screen reader is reported as running.
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        int a2 = collection.sectionIndex.getFlatPosition(0, 1);
        View item = listIn(collection.getWidget()).findViewHolderForAdapterPosition(a2).itemView;
        item.performClick();
        assertTrue(collection.sectionIndex.getItem(a2).selected);
        // A focus event, such as a screen reader sends when it moves onto the item, must not clear
        // the selection that the click set.
        item.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        assertTrue(collection.sectionIndex.getItem(a2).selected);
    }

    @Test
    public void itemsAreInsertedAndRemoved() {
        CollectionWidget collection = show(null);
        RecyclerView list = listIn(collection.getWidget());
        int first = runtime.ValueUtils.toIndex(0, 1);
        // Two rows go into section A, which then holds five items. The count rises from 6 to 8,
        // and B's first item lies two positions after A's fifth: one step for the next position
        // and one for B's header.
        collection.insertItems(list(row("a4"), row("a5")), runtime.ValueUtils.toIndex(1, 1), first, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(collection.sectionIndex.getFlatPosition(0, 4) + 2, collection.sectionIndex.getFlatPosition(1, 0));

        // Three of section A's five rows are removed. That leaves two headers, two A items and b1,
        // five adapter rows, so b1 again follows A's last item by two.
        collection.removeRowsAt(first, first, 3, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(collection.sectionIndex.getFlatPosition(0, 1) + 2, collection.sectionIndex.getFlatPosition(1, 0));
    }

    @Test
    public void aPullPastTheRefreshViewCallsOnPull() throws Exception {
        CountDownLatch pulled = new CountDownLatch(1);
        LuaTable events = new LuaTable();
        events.setTable(CollectionWidget.KEY_ON_PULL, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                pulled.countDown();
                return null;
            }
        });
        LuaTable props = new LuaTable();
        props.setTable("pullToRefreshView", template("flxPull", "100%"));
        props.setTable("releaseToPullRefreshView", template("flxRelease", "100%"));
        props.setTable(CollectionWidget.KEY_SCROLLING_EVENTS, events);
        CollectionWidget collection = show(null, props);
        RecyclerView list = listIn(collection.getWidget());
        // the finger pulls the list at its top down by more than the 40dp refresh view, and lifts
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 30, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 110, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 110, 0));
        // Runs the tasks queued on the main looper, then waits up to ten seconds for onPull to
        // count the latch down.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pulled.await(10, TimeUnit.SECONDS));
    }
}
