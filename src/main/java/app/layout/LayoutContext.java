/*
 * Interface that layout policies use to read a parent's children, child bounds, size, default
 * unit, content top and bottom edge.
 */
package app.layout;

import android.view.View;

public interface LayoutContext {

    int[] getChildBounds(View view, AnimatedLayout.LayoutParams layoutParams);

    View getChildAt(int index);

    int getChildCount();

    int getParentWidth();

    int getParentHeight();

    long getDefaultUnit();

    int getContentTop();

    int getParentBottom();
}
