/*
 * Accessibility delegate that reports each host row as belonging to SegUITableView, together with
 * the app's package name. It also marks the row as checkable, with its checked state taken from
 * the owner's isRowChecked. Both events and node info read that state when they are built.
 */
package app.layout;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.solvavo.android.KonyMain;

final class SegAccessibilityDelegate extends AccessibilityDelegateCompat {
	private SegUITableView owner;

	SegAccessibilityDelegate(SegUITableView listView) {
		owner = listView;
	}

	@Override
	public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(host, event);
		event.setClassName(SegUITableView.class.getName());
		event.setPackageName(KonyMain.getAppContext().getPackageName());
		event.setChecked(owner.isRowChecked(host));
	}

	@Override
	public final void onInitializeAccessibilityNodeInfo(View host,AccessibilityNodeInfoCompat info) {
		super.onInitializeAccessibilityNodeInfo(host, info);
		info.setClassName(SegUITableView.class.getName());
		// Every host is marked checkable, even when isRowChecked returns false.
		info.setCheckable(true);
		info.setChecked(owner.isRowChecked(host));
	}
}
