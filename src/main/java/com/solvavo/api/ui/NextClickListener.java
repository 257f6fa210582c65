/*
 * Click listener that moves the given calendar picker to the next month on every click.
 */
package com.solvavo.api.ui;

import android.view.View;

final class NextClickListener implements View.OnClickListener {
	private CalendarPicker picker;

	NextClickListener(final CalendarPicker picker) {
		this.picker = picker;
	}

	@Override
	public final void onClick(final View view) {
		this.picker.showNextMonth();
	}
}
