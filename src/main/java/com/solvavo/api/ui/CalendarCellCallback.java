/*
 * Handles a tapped or bound day cell of the calendar picker. It copies the cell's date into the
 * picker's selected calendar and its year, month and day fields, and moves the displayed month
 * when the day lies outside it. It then marks the cell, refreshes the day views and tells the date
 * listener. When selection is restricted or the selection mode is non-zero, days outside the
 * displayed month are not selected or navigated to; they are only redrawn.
 */
package com.solvavo.api.ui;

import uikit.CalendarDayView;

final class CalendarCellCallback implements CalendarDayView.Callback {
	private CalendarPicker picker;

	CalendarCellCallback(final CalendarPicker picker) {
		this.picker = picker;
	}

	@Override
	public final void onCellBound(final CalendarDayView dayView) {
		if (dayView.isSelectable()) {
			// Restricted picking accepts only days of the displayed month. The picker's selection
			// is cleared before the new date is stored and applySelection runs.
			if (this.picker.restrictedSelection || this.picker.selectionMode != 0) {
				if (dayView.isInCurrentMonth()) {
					this.picker.clearSelection();
					this.picker.selectedCalendar.setTimeInMillis(dayView.getDate().getTimeInMillis());
					this.picker.selectedYear = this.picker.selectedCalendar.get(1);
					this.picker.selectedMonth = this.picker.selectedCalendar.get(2);
					this.picker.selectedDay = this.picker.selectedCalendar.get(5);
					this.picker.applySelection();
				}
			} else {
				this.picker.clearSelection();
				this.picker.selectedCalendar.setTimeInMillis(dayView.getDate().getTimeInMillis());
				this.picker.selectedYear = this.picker.selectedCalendar.get(1);
				this.picker.selectedMonth = this.picker.selectedCalendar.get(2);
				this.picker.selectedDay = this.picker.selectedCalendar.get(5);
				this.picker.applySelection();
			}
		}
		if (!dayView.isInCurrentMonth()) {
			if (this.picker.restrictedSelection || this.picker.selectionMode != 0) {
				dayView.invalidate();
			} else {
				// Switch to the month of the touched day.
				final int month = dayView.getDate().get(2);
				final int year = dayView.getDate().get(1);
				// Example: while March is displayed, a day in April of the same year advances one
				// month, and so does a day in any later year. Any earlier day goes back one month.
				if (year == this.picker.displayedYear) {
					if (month > this.picker.displayedMonth) {
						this.picker.showNextMonth();
					} else {
						this.picker.showPreviousMonth();
					}
				} else if (year > this.picker.displayedYear) {
					this.picker.showNextMonth();
				} else {
					this.picker.showPreviousMonth();
				}
			}
		} else if (dayView.isSelectable()) {
			dayView.setSelected(true);
		}
		// In restricted mode, a tap outside the displayed month skips the refresh, because that
		// cell was only invalidated.
		if (this.picker.restrictedSelection || this.picker.selectionMode != 0) {
			if (dayView.isInCurrentMonth()) {
				this.picker.refreshDays();
			}
		} else {
			this.picker.refreshDays();
		}
		if (this.picker.dateListener != null) {
			// The listener receives whether the cell is selectable. In restricted mode it hears
			// only about days in the displayed month.
			if ((!this.picker.restrictedSelection && this.picker.selectionMode == 0) || dayView.isInCurrentMonth()) {
				this.picker.dateListener.onDateSelected(dayView.isSelectable());
			}
		}
	}
}
