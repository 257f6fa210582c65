/*
 * Attached by RecyclerBaseAdapter.bindHolder to enabled rows when the list's selection mode is 1
 * or 2. Both callbacks find the row's ItemHolder through the view tag and map its adapter position
 * to a ListItem through the adapter's list. They report checked only when that item exists and is
 * selected.
 */
package app.layout;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.solvavo.android.KonyMain;

/**
 * Reports selectable rows as checkable to accessibility services. Each initialize call reads the
 * row's selection state without changing it.
 */
final class AccessibilityStateDelegate extends AccessibilityDelegateCompat {
    /**
     * Only the adapter's package-visible list is read, to look up the item for the bound position.
     */
    private RecyclerBaseAdapter adapter;

    AccessibilityStateDelegate(RecyclerBaseAdapter recyclerBaseAdapter) {
        this.adapter = recyclerBaseAdapter;
    }

    @Override // androidx.core.view.AccessibilityDelegateCompat
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        // The class name is reported as RecyclerSegView rather than the row view's own class, and
        // the package name comes from the application context.
        accessibilityEvent.setClassName(RecyclerSegView.class.getName());
        accessibilityEvent.setPackageName(KonyMain.getAppContext().getPackageName());
        // Relies on bindHolder having stored the ItemHolder as the view tag; a view tagged with
        // anything else fails this cast.
        ListItem listItem = this.adapter.list.getItem(((RecyclerBaseAdapter.ItemHolder) view.getTag()).getAdapterPosition());
        accessibilityEvent.setChecked(listItem != null && listItem.selected);
    }

    @Override // androidx.core.view.AccessibilityDelegateCompat
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat);
        accessibilityNodeInfoCompat.setClassName(RecyclerSegView.class.getName());
        // Checkable is set on every node this delegate handles, so services announce an unchecked
        // state rather than omitting it.
        accessibilityNodeInfoCompat.setCheckable(true);
        ListItem listItem = this.adapter.list.getItem(((RecyclerBaseAdapter.ItemHolder) view.getTag()).getAdapterPosition());
        accessibilityNodeInfoCompat.setChecked(listItem != null && listItem.selected);
    }
}
