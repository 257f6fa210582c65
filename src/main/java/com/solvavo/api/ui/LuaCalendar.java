package com.solvavo.api.ui;

import android.view.View;

import app.layout.CancelCallback;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The script's calendar ("Calendar"): a date field shown by a CalendarView that opens the date
 * picker. "dateComponents" ({day, month from 1, year}) sets the date and "dateFormat" its pattern;
 * a picked date is stored under day, month, year, formattedDate and dateComponents (the keys of
 * CalendarStateKeys) and runs "onSelection" with the widget; a cancelled picker runs "onCancel".
 */
public final class LuaCalendar extends LuaWidget implements StateListener, BooleanCallback, CancelCallback, DateParser {
	public static final String ATTR_ON_SELECTION = "onSelection";
	public static final String ATTR_ON_CANCEL = "onCancel";
	public static final String ATTR_PLACEHOLDER = "placeholder";

	private CalendarView calendarView;

	public LuaCalendar(LuaTable widget, LuaTable layout, LuaTable platform) {
		super();
		init(widget, layout, platform);
	}

	@Override
	public View getWidget() {
		if (calendarView == null) {
			calendarView = new CalendarView(KonyMain.getActContext());
			ViewStyle skin = widgetSkin != null ? widgetSkin : new ViewStyle(new LuaTable());
			calendarView.setNormalTheme(skin);
			calendarView.setFocusedTheme(skin);
			calendarView.setStateListener(this);
			calendarView.setSelectionCallback(this);
			calendarView.setCancelCallback(this);
			calendarView.applyChanges();
			widgetView = calendarView.getView();
			widgetState = KONY_WIDGET_RESTORE;
			applyValue(CalendarStateKeys.DATE_FORMAT, super.getTable(CalendarStateKeys.DATE_FORMAT));
			applyValue(ATTR_PLACEHOLDER, super.getTable(ATTR_PLACEHOLDER));
			applyValue(CalendarStateKeys.DATE_TABLE, super.getTable(CalendarStateKeys.DATE_TABLE));
		}
		return widgetView;
	}

	@Override
	public String getType() {
		return "Calendar";
	}

	@Override
	protected void applyProperty(Object key, Object value) {
		if (!applyValue(key, value)) {
			super.applyProperty(key, value);
		}
	}

	/** Applies the calendar's own properties to the view; false for the others. */
	private boolean applyValue(Object key, Object value) {
		if (calendarView == null || value == null || value == LuaNil.nil) {
			return false;
		}
		if (CalendarStateKeys.DATE_FORMAT.equals(key) && value instanceof String
				&& CalendarView.isValidPattern((String) value)) {
			calendarView.setFormat((String) value);
		} else if (ATTR_PLACEHOLDER.equals(key) && value instanceof String) {
			calendarView.setPlaceholder((String) value);
		} else if (CalendarStateKeys.DATE_TABLE.equals(key) && value instanceof LuaTable) {
			int[] date = parseDate((LuaTable) value);
			if (date != null) {
				calendarView.setCurrentDate(date[0], date[1], date[2]);
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * {day, month from 0, year} of a date table {day, month from 1, year}, or null when the table
	 * holds no valid date.
	 */
	@Override
	public int[] parseDate(LuaTable date) {
		if (date.list.size() < 3) {
			return null;
		}
		Object day = date.list.get(0), month = date.list.get(1), year = date.list.get(2);
		if (!(day instanceof Number) || !(month instanceof Number) || !(year instanceof Number)) {
			return null;
		}
		int[] result = {((Number) day).intValue(), ((Number) month).intValue() - 1, ((Number) year).intValue()};
		return CalendarView.isValidDate(result[0], result[1], result[2]) ? result : null;
	}

	/** A picked date: stored without being applied to the view again; the format as its pattern. */
	@Override
	public void updateState(String key, Object value) {
		if (value instanceof java.text.SimpleDateFormat) {
			value = ((java.text.SimpleDateFormat) value).toPattern();
		}
		if (value == null || value == LuaNil.nil) {
			this.map.remove(key);
		} else {
			this.map.put(key, value);
		}
	}

	@Override
	public void onToggle(boolean selected) {
		invokeAction(ATTR_ON_SELECTION);
	}

	@Override
	public void onCancel() {
		invokeAction(ATTR_ON_CANCEL);
	}

	@Override
	public void cleanup() {
		if (calendarView != null) {
			calendarView.cleanup();
			calendarView = null;
		}
		widgetView = null;
		widgetState = KONY_WIDGET_BACKUP;
		super.cleanup();
	}
}
