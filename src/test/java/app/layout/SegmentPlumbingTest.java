/*
 * Builds segments in a real Activity and exercises the drag-to-reorder path through
 * ReorderTouchCallback, a segment whose height follows its row count inside a form, and a pinned
 * section header. showSegment merges extra properties into the base segment properties and creates
 * the widget through WidgetFactory. It then lays the widget out at a fixed height, or for
 * WRAP_CONTENT inside a form that fills the content. Each test reads results back through
 * dataModel, mapping section and row to a flat adapter index.
 */
package app.layout;

import static app.layout.ListsInActivity.key;
import static app.layout.ListsInActivity.segmentProps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.vm.LuaTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import runtime.ValueUtils;

/** The segment's plumbing: the drag callback reordering rows, and the auto-growing height. */
@RunWith(RobolectricTestRunner.class)
public class SegmentPlumbingTest {
    /**
     * false: these tests set no VM, so none is dropped after them.
     */
    @Rule
    public final ListsInActivity activity = new ListsInActivity(false);

    private static LuaTable rows(String... names) {
        LuaTable t = new LuaTable();
        for (String name : names) {
            LuaTable r = new LuaTable();
            r.setTable("name", name);
            t.add(r);
        }
        return t;
    }

    /** A segment of 40dp rows in the Activity (without a height: on a form), its height wrapping its rows when autogrow is set. */
    private LuaRecyclerSegUI showSegment(LuaTable data, String extraKey, Object extraValue, int height) {
        LuaTable extra = new LuaTable();
        extra.setTable(extraKey, extraValue);
        return showSegment(data, extra, height);
    }

    /**
     * putAll lets the extra keys add to or replace the base properties from segmentProps.
     */
    private LuaRecyclerSegUI showSegment(LuaTable data, LuaTable extra, int height) {
        activity.start();
        LuaTable props = segmentProps(data);
        props.map.putAll(extra.map);
        LuaRecyclerSegUI segment = (LuaRecyclerSegUI) WidgetFactory.create(props, 0L);
        View view = segment.getWidget();
        // With WRAP_CONTENT the segment goes into a form and the form fills the content, so the
        // height the segment gets comes from the form measuring its rows.
        if (height == FrameLayout.LayoutParams.WRAP_CONTENT) {
            // on a form: its flex container measures a segment without a height by its rows
            ScrollableWidget form = new ScrollableWidget(new LuaTable(), new LuaTable(), new LuaTable());
            form.addWidgets(new Object[] {form, segment});
            view = form.getWidget();
            height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        activity.show(view, height);
        return segment;
    }

    private static String nameAt(LuaRecyclerSegUI segment, int row) {
        // Reads the name from the data of section 0's given row, found through its flat adapter
        // index.
        return (String) ((LuaTable) segment.dataModel.getItem(segment.dataModel.getFlatIndex(0, row)).data).getTable("name");
    }

    @Test
    public void aRowDraggedThroughTheTouchCallbackMovesToItsNewPlace() {
        LuaRecyclerSegUI segment = showSegment(rows("apple", "pear", "plum"), "enableReordering", Boolean.TRUE, 600);
        RecyclerView list = segment.recyclerView;
        // The same handler is both the list's drag state provider and the callback's controller,
        // so the lift seen by the list ends the drag the callback started.
        ReorderController drag = segment.new DragHandler();
        segment.recyclerView.setDragStateProvider(drag);
        ReorderTouchCallback callback = new ReorderTouchCallback(drag);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(segment.dataModel.getFlatIndex(0, 0));
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(segment.dataModel.getFlatIndex(0, 1));
        RecyclerView.ViewHolder third = list.findViewHolderForAdapterPosition(segment.dataModel.getFlatIndex(0, 2));

        // Nonzero flags mean the row may be dragged.
        assertNotEquals(0, callback.getMovementFlags(list, first));
        // the row passes its neighbours one by one, as ItemTouchHelper reports a drag
        assertTrue(callback.onMove(list, first, second));
        assertTrue(callback.onMove(list, first, third));
        // the finger lifts: the list ends the drag
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("pear", nameAt(segment, 0));
        assertEquals("plum", nameAt(segment, 1));
        assertEquals("apple", nameAt(segment, 2));
        // After the drop the drag state is back to -1, and the selected row is index 2, where
        // apple now is.
        assertEquals(-1, drag.getDragState());
        assertEquals(2, segment.dataModel.selectedRow);
    }

    @Test
    public void anAutoGrowingSegmentsHeightFollowsItsRows() {
        LuaRecyclerSegUI segment = showSegment(rows("a", "b"), "autogrowMode", 1.0,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        View view = segment.recyclerView;
        // Height of two 40dp rows as the form measured them.
        int two = view.getHeight();
        assertTrue(two > 0);

        segment.insertItems((LuaTable) rows("c").list.get(0), ValueUtils.toIndex(2, 1), ValueUtils.toIndex(0, 1), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, segment.adapter.getItemCount());
        // One more row makes the height three halves of two rows, within 2 pixels for rounding.
        assertEquals(two * 3 / 2, view.getHeight(), 2);
    }

    @Test
    public void aSectionHeaderStaysAtTheTopWhileItsRowsScroll() throws Exception {
        LuaTable header = new LuaTable();
        header.setTable("name", "Fruit");
        LuaTable section = new LuaTable();
        section.add(header);
        // A section is a list of its header row then its rows: here ten 40dp rows under the
        // header, more than the 200-pixel-high list shows.
        section.add(rows("a", "b", "c", "d", "e", "f", "g", "h", "i", "j"));
        LuaTable data = new LuaTable();
        data.add(section);
        LuaTable headerTemplate = new LuaTable();
        headerTemplate.setTable("id", "flxHeader");
        headerTemplate.setTable("height", "40dp");
        LuaTable extra = new LuaTable();
        extra.setTable(key("sectionheadertemplate", "sectionHeaderTemplate"),
                new ScrollableWidget(headerTemplate, new LuaTable(), new LuaTable()));
        // the rows are built as they scroll in, the section's header pinned over them
        extra.setTable("dynamicImageLoading", Boolean.TRUE);
        LuaRecyclerSegUI segment = showSegment(data, extra, 200);
        RecyclerView list = segment.recyclerView;
        // Scrolling 100 pixels takes the header row at position 0 out of view, as the null holder
        // below confirms.
        list.scrollBy(0, 100);
        shadowOf(Looper.getMainLooper()).idle();

        // the header's own row has scrolled away; the list draws a copy of it (tagged with the
        // header's position) at its top
        assertEquals(null, list.findViewHolderForAdapterPosition(0));
        // stickyView is private in RecyclerSegView, so reflection reads the pinned copy.
        Field pinned = RecyclerSegView.class.getDeclaredField("stickyView");
        pinned.setAccessible(true);
        View header0 = (View) pinned.get(list);
        assertEquals(0, header0.getTag());
        assertEquals(0, header0.getTop());
        assertEquals(40, header0.getHeight());
    }
}
