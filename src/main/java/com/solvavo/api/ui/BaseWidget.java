package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * The scrolling row of items a cover flow builds on: a gallery whose clicks and selections go to
 * one SelectionCallback.
 */
@SuppressWarnings("deprecation")
public class BaseWidget extends Gallery {
	/** Told of an item clicked, an item selected, or the selection lost. */
	public interface SelectionCallback {
		void onItemClick(int index);

		void onItemSelected(int index);

		void onNothingSelected();
	}

	private SelectionCallback selectionCallback;

	public BaseWidget(Context context) {
		super(context);
	}

	public final void setSelectionCallback(SelectionCallback callback) {
		selectionCallback = callback;
		if (callback == null) {
			setOnItemClickListener(null);
			setOnItemSelectedListener(null);
			return;
		}
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectionCallback.onItemClick(position);
			}
		});
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectionCallback.onItemSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				selectionCallback.onNothingSelected();
			}
		});
	}

	/** Sets the space between items, laying them out again when relayout is set. */
	public final void updateSpacing(int spacing, boolean relayout) {
		super.setSpacing(spacing);
		if (relayout) {
			requestLayout();
		}
	}
}
