package uikit;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

/**
 * One day cell of a month grid: shows its day of the month and tells its callback when tapped.
 * Days of the neighbouring months that fill the grid's first and last rows are drawn dimmed.
 */
public class CalendarDayView extends TextView implements View.OnClickListener {

	/** Told when a day cell is tapped. */
	public interface Callback {
		void onCellBound(CalendarDayView dayView);
	}

	private final Calendar date = Calendar.getInstance();
	private boolean inCurrentMonth;
	private boolean selectable;
	private Callback callback;

	public CalendarDayView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setOnClickListener(this);
	}

	/** Shows the given day; the date is copied. */
	public final void bind(Calendar day, boolean inCurrentMonth, boolean selectable) {
		date.setTimeInMillis(day.getTimeInMillis());
		this.inCurrentMonth = inCurrentMonth;
		this.selectable = selectable;
		setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
		setAlpha(inCurrentMonth ? 1f : 0.4f);
		setSelected(false);
	}

	public final void setCallback(Callback callback) {
		this.callback = callback;
	}

	public final Calendar getDate() {
		return date;
	}

	public final boolean isInCurrentMonth() {
		return inCurrentMonth;
	}

	public final boolean isSelectable() {
		return selectable;
	}

	@Override
	public final void onClick(View v) {
		if (callback != null) {
			callback.onCellBound(this);
		}
	}
}
