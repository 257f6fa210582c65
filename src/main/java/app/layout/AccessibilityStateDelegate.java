package app.layout;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.solvavo.android.KonyMain;

/**
 * Reports selectable rows as checkable to accessibility services. Each initialize call runs
 * toggleSelection, which changes selection state as well as reading it.
 */
final class AccessibilityStateDelegate extends AccessibilityDelegateCompat {
    private RecyclerBaseAdapter adapter;

    AccessibilityStateDelegate(RecyclerBaseAdapter recyclerBaseAdapter) {
        this.adapter = recyclerBaseAdapter;
    }

    @Override // androidx.core.view.AccessibilityDelegateCompat
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        accessibilityEvent.setClassName(RecyclerSegView.class.getName());
        accessibilityEvent.setPackageName(KonyMain.getAppContext().getPackageName());
        // The holder comes from the view tag set in bindHolder.
        accessibilityEvent.setChecked(this.adapter.toggleSelection((RecyclerBaseAdapter.ItemHolder) view.getTag()));
    }

    @Override // androidx.core.view.AccessibilityDelegateCompat
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat);
        accessibilityNodeInfoCompat.setClassName(RecyclerSegView.class.getName());
        accessibilityNodeInfoCompat.setCheckable(true);
        accessibilityNodeInfoCompat.setChecked(this.adapter.toggleSelection((RecyclerBaseAdapter.ItemHolder) view.getTag()));
    }
}
