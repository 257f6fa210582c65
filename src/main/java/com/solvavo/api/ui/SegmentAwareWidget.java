package com.solvavo.api.ui;

/**
 * A widget that behaves otherwise inside a segment row: the segment sets ATTR_IN_SEGMENT on it in
 * every row template (LuaRecyclerSegUI.markNestedWidgets).
 */
public interface SegmentAwareWidget {
    /** Property set to true on the widget when it is part of a segment's row template. */
    String ATTR_IN_SEGMENT = "insegment";
}
