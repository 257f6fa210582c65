package app.layout;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Shows list widgets (segments, collections) in a KonyMain Activity for a test and closes the
 * Activity after it (and drops the VM the test set, if asked); also builds their data and templates.
 */
public class ListsInActivity extends ExternalResource {
    private final boolean dropVm;
    private ActivityController<KonyMain> controller;

    public ListsInActivity(boolean dropVm) {
        this.dropVm = dropVm;
    }

    void start() {
        controller = Robolectric.buildActivity(KonyMain.class).setup();
    }

    /** Adds the view to the Activity's content, full width and the given height, and lets it lay out. */
    void show(View view, int height) {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    protected void after() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (dropVm) {
            KonyMain.setVm(null);
        }
    }

    static String key(String lower, String camel) {
        return KonyMain.usesCamelCaseApi() ? camel : lower;
    }

    static LuaTable list(Object... values) {
        LuaTable t = new LuaTable();
        for (Object v : values) {
            t.add(v);
        }
        return t;
    }

    static LuaTable row(String name) {
        LuaTable r = new LuaTable();
        r.setTable("name", name);
        return r;
    }

    /** A 40dp high template of the given id (and width, if not null). */
    static ScrollableWidget template(String id, String width) {
        LuaTable t = new LuaTable();
        t.setTable("id", id);
        if (width != null) {
            t.setTable("width", width);
        }
        t.setTable("height", "40dp");
        return new ScrollableWidget(t, new LuaTable(), new LuaTable());
    }

    /** A segment's properties: rows from the template "flxRow" showing each row's name. */
    static LuaTable segmentProps(LuaTable data) {
        LuaTable props = new LuaTable();
        props.setTable("id", "segList");
        props.setTable(key("rowtemplate", "rowTemplate"), template("flxRow", null));
        LuaTable dataMap = new LuaTable();
        dataMap.setTable("flxRow", "name");
        props.setTable(key("widgetdatamap", "widgetDataMap"), dataMap);
        props.setTable("data", data);
        return props;
    }
}
