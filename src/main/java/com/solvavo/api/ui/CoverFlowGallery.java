package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * The gallery the cover flow scrolls its items in: one callback gets the item clicks and the
 * selection changes, by index.
 */
public class CoverFlowGallery extends Gallery {

	/** Told of clicks on items and of the item that became the selected (centred) one. */
	public interface SelectionCallback {
		void onItemClick(int selectedIndex);

		void onItemSelected(int selectedIndex);

		void onNothingSelected();
	}

	public CoverFlowGallery(Context context) {
		super(context);
	}

	public final void setSelectionCallback(final SelectionCallback callback) {
		if (callback == null) {
			setOnItemClickListener(null);
			setOnItemSelectedListener(null);
			return;
		}
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				callback.onItemClick(position);
			}
		});
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				callback.onItemSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				callback.onNothingSelected();
			}
		});
	}

	/**
	 * The space between items; inDp gives it in dp, else in pixels. The items are laid out again.
	 */
	public final void updateSpacing(int spacing, boolean inDp) {
		super.setSpacing(inDp ? ViewStyle.dpToPx(spacing) : spacing);
		requestLayout();
	}
}
