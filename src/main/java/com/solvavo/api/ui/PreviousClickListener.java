/*
 * Click listener that moves the given calendar picker to the previous month on every click.
 */
package com.solvavo.api.ui;

import android.view.View;

final class PreviousClickListener implements View.OnClickListener {
	private CalendarPicker picker;

	PreviousClickListener(final CalendarPicker picker) {
		this.picker = picker;
	}

	@Override
	public final void onClick(final View view) {
		this.picker.showPreviousMonth();
	}
}
