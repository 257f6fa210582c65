/*
 * Builds label, text box and text area widgets from property tables and finds their Android text
 * views with a depth-first search of each widget's view tree. The tests check that values written
 * to a widget's table reach its view, that text set on the view reaches the table, and that
 * TextBoxLib's functions, chosen by index, set and read the selection.
 */
package com.solvavo.api;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solvavo.api.ui.LabelWidget;
import com.solvavo.api.ui.TextAreaWidget;
import com.solvavo.api.ui.TextBoxWidget;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The label and text box script classes on their views, and the text box selection library. */
@RunWith(RobolectricTestRunner.class)
public class TextWidgetsTest {

    private static LuaTable props(String id, String text) {
        LuaTable table = new LuaTable();
        table.setTable("id", id);
        table.setTable("text", text);
        return table;
    }

    /**
     * Depth-first search that returns the first view of the given type in child order, or null
     * when none exists. A null result makes the caller's next call throw.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void textBoxCutsTextToMaxLengthAndKeepsTypedText() {
        LuaTable conf = props("tb", "abcdefgh");
        // maxtextlength 5 cuts "abcdefgh" to "abcde" in both the EditText and the table.
        conf.setTable("maxtextlength", 5.0);
        TextBoxWidget box = new TextBoxWidget(conf, null, null);
        EditText edit = find(box.getWidget(), EditText.class);
        assertEquals("abcde", edit.getText().toString());
        assertEquals("abcde", box.getTable("text"));

        // Text set directly on the EditText flows back to the widget's text entry.
        edit.setText("xy");
        assertEquals("xy", box.getTable("text"));
    }

    @Test
    public void selectionIsSetAndReadThroughTheLibrary() {
        TextBoxWidget box = new TextBoxWidget(props("tb", "hello"), null, null);
        // getWidget is called first so the view exists before the library sets a selection on it.
        box.getWidget();
        // Function 0 sets the selection from 1 to 3. Function 1 returns a table with the start
        // under key 1 and the end under key 2.
        TextBoxLib.invoke(0, new Object[] {box, 1.0, 3.0});
        LuaTable selection = (LuaTable) TextBoxLib.invoke(1, new Object[] {box})[0];
        assertEquals(1.0, selection.getTable(1));
        assertEquals(3.0, selection.getTable(2));
    }

    @Test
    public void textAreaSecureEntryIsTurnedOffAgain() {
        LuaTable conf = props("ta", "secret");
        conf.setTable("securetextentry", Boolean.TRUE);
        TextAreaWidget area = new TextAreaWidget(conf, null, null);
        EditText edit = find(area.getWidget(), EditText.class);
        // Masking with TYPE_MASK_VARIATION compares only the variation bits of the input type.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType() & InputType.TYPE_MASK_VARIATION);
        area.setTable("securetextentry", Boolean.FALSE);
        assertEquals(InputType.TYPE_TEXT_VARIATION_NORMAL, edit.getInputType() & InputType.TYPE_MASK_VARIATION);
    }

    @Test
    public void labelShowsItsTextAndAnEmptyText() {
        LabelWidget label = new LabelWidget(props("lbl", "Hello"), null, null);
        TextView view = find(label.getWidget(), TextView.class);
        assertEquals("Hello", view.getText().toString());
        // An empty string is shown as empty text.
        label.setTable("text", "");
        assertEquals("", view.getText().toString());
    }
}
