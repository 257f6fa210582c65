/*
 * Checks the rounded-rectangle outline a RoundRectOutline gives a laid-out view.
 */
package app.layout;

import static org.junit.Assert.assertEquals;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundRectOutlineTest {
    @Test
    public void outlineCoversTheViewLessItsInsets() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 100);
        Outline outline = new Outline();
        new RoundRectOutline(new Rect(10, 5, 10, 5), 8).getOutline(view, outline);
        Rect rect = new Rect();
        outline.getRect(rect);
        // A 200x100 view less insets of 10 left and right and 5 top and bottom gives the rectangle
        // from (10,5) to (190,95), with radius 8 and alpha 0.
        assertEquals(new Rect(10, 5, 190, 95), rect);
        assertEquals(8f, outline.getRadius(), 0f);
        assertEquals(0f, outline.getAlpha(), 0f);
    }
}
