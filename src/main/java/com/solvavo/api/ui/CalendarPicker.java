package com.solvavo.api.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import uikit.CalendarDayView;

/**
 * A month grid to pick a day from: a header with the previous and next month buttons around the
 * month's name, and six weeks of day cells starting on Sunday. A tap on a day selects it
 * (CalendarCellCallback); with restrictedSelection or a selectionMode other than 0 only days of
 * the shown month can be picked, otherwise a day of a neighbouring month switches to that month.
 */
public final class CalendarPicker extends LinearLayout {

	/** Told after a day has been tapped; selectable says whether it could be selected. */
	public interface DateListener {
		void onDateSelected(boolean selectable);
	}

	static final int WEEKS = 6;

	boolean restrictedSelection = false;
	int selectionMode = 0;

	final Calendar selectedCalendar = Calendar.getInstance();
	int selectedYear = -1;
	int selectedMonth = -1;
	int selectedDay = -1;

	int displayedYear;
	int displayedMonth;

	DateListener dateListener;

	private final TextView title;
	private final CalendarDayView[] days = new CalendarDayView[WEEKS * 7];

	public CalendarPicker(Context context) {
		super(context);
		setOrientation(VERTICAL);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		Button previous = new Button(context);
		previous.setText("<");
		previous.setOnClickListener(new PreviousClickListener(this));
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		Button next = new Button(context);
		next.setText(">");
		next.setOnClickListener(new NextClickListener(this));
		header.addView(previous);
		header.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		header.addView(next);
		addView(header);

		CalendarCellCallback cellCallback = new CalendarCellCallback(this);
		for (int week = 0; week < WEEKS; week++) {
			LinearLayout row = new LinearLayout(context);
			for (int d = 0; d < 7; d++) {
				CalendarDayView day = new CalendarDayView(context);
				day.setCallback(cellCallback);
				days[week * 7 + d] = day;
				row.addView(day, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			}
			addView(row);
		}

		Calendar today = Calendar.getInstance();
		displayedYear = today.get(Calendar.YEAR);
		displayedMonth = today.get(Calendar.MONTH);
		refreshDays();
	}

	final void showNextMonth() {
		if (++displayedMonth > Calendar.DECEMBER) {
			displayedMonth = Calendar.JANUARY;
			displayedYear++;
		}
		refreshDays();
	}

	final void showPreviousMonth() {
		if (--displayedMonth < Calendar.JANUARY) {
			displayedMonth = Calendar.DECEMBER;
			displayedYear--;
		}
		refreshDays();
	}

	/** Binds the cells to the weeks of the shown month and marks the selected day again. */
	final void refreshDays() {
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(displayedYear, displayedMonth, 1);
		title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(day.getTime()));
		// back to the Sunday on or before the first of the month
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		for (CalendarDayView cell : days) {
			boolean inMonth = day.get(Calendar.MONTH) == displayedMonth;
			cell.bind(day, inMonth, inMonth || (!restrictedSelection && selectionMode == 0));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		applySelection();
	}

	final void clearSelection() {
		for (CalendarDayView cell : days) {
			cell.setSelected(false);
		}
	}

	/** Marks the cell of the selected day, when the grid shows it. */
	final void applySelection() {
		if (selectedYear == -1) {
			return;
		}
		for (CalendarDayView cell : days) {
			Calendar date = cell.getDate();
			cell.setSelected(date.get(Calendar.YEAR) == selectedYear && date.get(Calendar.MONTH) == selectedMonth
					&& date.get(Calendar.DAY_OF_MONTH) == selectedDay);
		}
	}
}
