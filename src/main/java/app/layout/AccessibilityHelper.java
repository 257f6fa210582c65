/*
 * Accessibility delegate for item views. It labels each accessibility event with the collection
 * view class and the app package, and marks the event checked when the item behind the view is
 * selected.
 */
package app.layout;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;

import com.solvavo.android.KonyMain;

final class AccessibilityHelper extends AccessibilityDelegateCompat {
    private CollectionAdapter adapter;

    AccessibilityHelper(CollectionAdapter cadpt) {
        this.adapter = cadpt;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        accessibilityEvent.setClassName(CollectionView.class.getName());
        accessibilityEvent.setPackageName(KonyMain.getAppContext().getPackageName());
        // The item is found through the holder that bindHolder stores as the view's tag. A null
        // item counts as not checked.
        ItemState item = adapter.dataSource.getItem(((CollectionAdapter.ItemViewHolder) view.getTag()).getAdapterPosition());
        accessibilityEvent.setChecked(item != null && item.selected);
    }
}
