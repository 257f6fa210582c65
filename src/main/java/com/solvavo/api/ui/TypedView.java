package com.solvavo.api.ui;

/**
 * A view that names its own type (such as "KonyCalendar" or "KonyTextView2.KonyEditText"); the form
 * and the segment tell views apart by that name.
 */
public interface TypedView {
   String getViewTypeName();
}
