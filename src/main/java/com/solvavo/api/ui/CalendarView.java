/*
 * A TextView that shows a chosen date and opens a DatePickerDialog when clicked. It sits in a
 * horizontal wrapper beside an icon, inside a focusable container that is returned to the layout.
 * The separate listener classes write results back through the package-visible fields year, month,
 * day, dateSet and dialog. updateState then formats the date and pushes its parts to the
 * StateListener. Themes must be set before text is applied or applyChanges runs, because applyText
 * and setFocusedState use them without null checks. applyChanges assembles the view tree only
 * once.
 */
package com.solvavo.api.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.CancelCallback;
import app.layout.I18nManager;
import app.layout.TouchInterceptor;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Control that represents a input calendar.
 *  
 */
public final class CalendarView extends TextView implements View.OnCreateContextMenuListener, CalendarWidget, PaddedWidget {

    /**
     * Outer view returned by getView and getContentView. It holds the wrapper, scales the owner's
     * padding, feeds intercepted touches to the interceptor and tells the blur overlay about
     * layout and drawing.
     */
    final class CalendarContainer extends LinearLayout implements PaddedWidget {

        private CalendarView owner;

        /**
         * Only stored and reported back through isExpanded; it has no other effect in this class.
         */
        private boolean focusFlag = false;

        /**
         * Constructs the container of the calendar.
         * 
         * @param context The visual context.
         */
        public CalendarContainer(Context context) {
            super(context);

            owner = CalendarView.this;
        }

        @Override
        public final void onAttached() {
            // Reapplies the last stored offset. percent starts at 0, so attaching before any
            // setScrollOffset call sets the saved padding to zero.
            setScrollOffset(percent);
        }

        /**
         * Last offset passed to setScrollOffset, kept so onAttached can reapply it.
         */
        private int percent;

        @Override
        public final void setScrollOffset(int percent) {
            this.percent = percent;

            // If setPaddingRect was never called, padding is null and the text padding is left as
            // it is.
            if (null != owner.padding) {
                int left = owner.padding.left;
                int top = owner.padding.top;
                int right = owner.padding.right;
                int bottom = owner.padding.bottom;
                // Each side scales with integer division. For example, left 20 at percent 50 gives
                // 10, and left 15 at percent 50 gives 7.
                left = left * percent / 100;
                top = top * percent / 100;
                right = right * percent / 100;
                bottom = bottom * percent / 100;

                // The scaled padding goes on the calendar text, not on this container.
                owner.setPadding(left, top, right, bottom);
            }
        }

        @Override
        public final void setExpanded(boolean focusFlag) {
            this.focusFlag = focusFlag;
        }

        @Override
        public final boolean isExpanded() {
            return focusFlag;
        }

        @Override
        public final boolean onInterceptTouchEvent(MotionEvent ev) {
            // The interceptor sees each intercepted event, but the result still comes from super,
            // so the container does not take the gesture for itself.
            if (null != owner.touchInterceptor) {
                owner.touchInterceptor.onDragEvent(ev);
            }

            return super.onInterceptTouchEvent(ev);
        }

        @Override
        protected final void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // The overlay gets this container's bounds only after the children are laid out.
            if (null != owner.ripple) {
                owner.ripple.layoutBlur(l, t, r, b);
            }
        }

        @Override
        protected final void dispatchDraw(Canvas canvas) {
            // Capture ends only after the children have been drawn.
            super.dispatchDraw(canvas);
            if (null != owner.ripple) {
                owner.ripple.endCapture();
            }
        }

        @Override
        public final String getViewTypeName() {
            return CALENDAR_NAME;
        }
    }

    /**
     * Icon shown beside the text. It is clickable only after setEnabled(true) gives it the click
     * listener.
     */
    private ImageView iconView;

    private Drawable iconDrawable;

    /**
     * Container layout params in its parent; setMargins, setWeight, setHeight, setMinLines and
     * applyFullWidth all change this shared object.
     */
    private CalendarContainer container;

    /**
     * Layout params of the container in its parent.
     */
    private android.widget.LinearLayout.LayoutParams contentParams;

    /**
     * Background drawables built by setFocusedTheme and setNormalTheme. They are applied to the
     * wrapper, not to the text.
     */
    private Drawable focusedBackground = null;

    private Drawable normalBackground = null;

    private ViewStyle normalTheme;

    private ViewStyle focusedTheme;

    /**
     * Layout params of this TextView inside the wrapper. applyChanges puts the theme margin on
     * them.
     */
    private android.widget.LinearLayout.LayoutParams outerParams;

    private LinearLayout wrapper;

    private android.widget.LinearLayout.LayoutParams iconParams;

    /**
     * Layout params of the wrapper inside the container; getView and applyFullWidth make it fill
     * the width.
     */
    private android.widget.LinearLayout.LayoutParams wrapperParams;

    /**
     * Built with the app locale. Its pattern is replaced by setFormat and is shown as placeholder
     * text when no custom pattern exists.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Year of the date.
     */
    int year = -1;

    /**
     * Month of the date.
     */
    int month = -1;

    /**
     * Day of the date.
     */
    int day = -1;

    /**
     * Last pattern given to setFormat. MenuItemClickListener and updateState pass it back to
     * redisplay the placeholder.
     */
    String format = "dd/MM/yyyy";

    /**
     * Date represented by the calendar.
     */
    private String date = "";

    /**
     * Non-null while a dialog exists. openPicker builds one only when this is null, and
     * DateSetListener or the dismiss listener clears it.
     */
    DatePickerDialog dialog;

    /**
     * Both bounds are reset to epoch 0 in the constructor. openPicker treats only values above 0
     * as a real bound.
     */
    private Calendar minDate = Calendar.getInstance();

    private Calendar maxDate = Calendar.getInstance();

    /**
     * null leaves the picker's default calendar-view setting untouched.
     */
    private Boolean calendarViewShown = null;

    /**
     * Placeholder text that replaces the format pattern when no date is set.
     */
    private String customPattern;

    private StateListener stateUpdater;

    /**
     * Set through setMaxLines and read by refreshView. 1 puts the icon before the text; any other
     * value puts it after.
     */
    private int layoutMode;

    /**
     * Text placed before the shown text in the wrapper's content description.
     */
    private String descriptionPrefix = "";

    TouchInterceptor touchInterceptor;

    /**
     * Used both as the view type name and as the log tag.
     */
    private static final String CALENDAR_NAME = "KonyCalendar";

    /**
     * Padding value.
     */
    private Rect padding = null;

    /**
     * dateSet variable is to ensure that the cancel Listener is getting triggered when the date dialog is cancelled. This
     * is required to incorporate dismiss listener invoked when the date is set in the date picker dialog.
     */
    boolean dateSet = false;

    /**
     * Call-back used to signal when a cancel action is triggered.
     */
    CancelCallback cancelCallback = null;

    /**
     * Created lazily by setPosition and dropped by releaseRipple. The container checks it for null
     * before each use.
     */
    BlurOverlayController ripple = null;

    /**
     * Set once applyChanges has built the view tree, so later calls return at once.
     */
    private boolean initialized = false;

    /**
     * Each listener keeps a reference to this view and writes back into its package-visible
     * fields.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);

    private DialogInterface.OnDismissListener dismissListener = new CalendarDismissListener(this);

    private DialogInterface.OnCancelListener cancelListener = new CalendarCancelListener(this);

    private OnClickListener clickListener = new ClickListener(this);

    /**
     * on focus change listener for the calendar view.
     */
    public OnFocusChangeListener focusListener = new FocusListener(this);

    /**
     * Receives onToggle(true) after a valid date is picked in the dialog.
     */
    BooleanCallback selectionCallback = null;

    /*** Constructor ***/

    /**
     * Constructs a new calendar.
     * 
     * @param context The visual context.
     */
    public CalendarView(Context context) {
        super(context);

        iconView = new ImageView(context);
        setId(111);
        iconView.setId(222);
        // Loaded now but only shown when applyChanges or setIcon sets it on the icon view.
        iconDrawable = ViewStyle.loadDrawable("ic_cal_icon.png");

        container = new CalendarContainer(context);
        wrapper = new LinearLayout(context);
        contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        outerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        wrapper.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // A long press on the container opens a context menu with a single Clear item.
        container.setOnCreateContextMenuListener(this);
        container.setFocusable(true);

        container.setOnFocusChangeListener(focusListener);

        // Clicks on both the wrapper and the text open the picker; the icon gets the listener only
        // through setEnabled.
        wrapper.setOnClickListener(clickListener);
        setOnClickListener(clickListener);

        String strLocale = I18nManager.forContext(KonyMain.getAppContext()).getLocaleName();
        // A name like "en_US" gives Locale("en","US"), a name like "fr" gives Locale("fr"), and
        // any tokens after the second are ignored.
        String strTokens[] = strLocale.split("_");
        Locale locale;
        if (strTokens.length > 1) locale = new Locale(strTokens[0], strTokens[1]);
        else
            locale = new Locale(strTokens[0]);
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", locale);

        // Calendar.getInstance holds the current time, so both bounds are zeroed to mark them as
        // unset.
        maxDate.setTimeInMillis(0);
        minDate.setTimeInMillis(0);
        if (KonyMain.mSDKVersion >= 16) {
            // From API 16 the text and container are hidden from accessibility, leaving
            // updateDescription to describe the wrapper.
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    @Override
    public final void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    @Override
    public final String getFormattedValue() {
        return date;
    }

    /**
     * Publishes day, month and year, using nil for unset parts. When all three are set, it also
     * formats the date, shows it and publishes it as a string and as a table. Otherwise it
     * redisplays the placeholder.
     */
    public final void updateState() {
        if (null != stateUpdater) {
            stateUpdater.updateState(CalendarStateKeys.DAY, day != -1 ? new Double(day) : LuaNil.nil);
            // Month is stored zero-based but published one-based, so a stored 0 (January) is sent
            // as 1.0.
            stateUpdater.updateState(CalendarStateKeys.MONTH, month != -1 ? new Double(month + 1) : LuaNil.nil);
            stateUpdater.updateState(CalendarStateKeys.YEAR, year != -1 ? new Double(year) : LuaNil.nil);
            stateUpdater.updateState(CalendarStateKeys.DATE_FORMAT, dateFormat);
        }

        if (day != -1 && month != -1 && year != -1) {
            Calendar calendar = Calendar.getInstance();
            // With leniency off, an impossible date such as day 31 in month 3 makes getTime throw
            // IllegalArgumentException instead of rolling into May.
            calendar.setLenient(false);
            calendar.set(year, month, day);

            date = dateFormat.format(calendar.getTime());
            applyText(date);

            // Returns the view to its normal theme once a full date is shown.
            focusListener.onFocusChange(CalendarView.this, false);

            if (null != stateUpdater) {
                stateUpdater.updateState(CalendarStateKeys.DATE, date);

                // Six entries: day, one-based month, year, then three zeros. All three checks are
                // true on this branch.
                LuaTable dateTable = new LuaTable(6, 0);
                dateTable.list.add(day != -1 ? new Double(day) : LuaNil.nil);
                dateTable.list.add(month != -1 ? new Double(month + 1) : LuaNil.nil);
                dateTable.list.add(year != -1 ? new Double(year) : LuaNil.nil);
                dateTable.list.add(new Double(0));
                dateTable.list.add(new Double(0));
                dateTable.list.add(new Double(0));
                stateUpdater.updateState(CalendarStateKeys.DATE_TABLE, dateTable);
            }
        } else {
            // setFormat rewrites the shown text with the placeholder or pattern; it does not reset
            // date.
            setFormat(format);
        }
    }

    @Override
    public final void openPicker() {
        // Returns without doing anything if there is no activity or it is finishing.
        KonyMain ctx = KonyMain.getActContext();

        if (null != ctx) {
            if ((null == ctx || ctx.isFinishing()))
               {
                return;
            }

            KonyMain.getActContext().prepareForDialog();

            // The focused theme stays on while the dialog is open; the dismiss listener switches
            // it back.
            focusListener.onFocusChange(CalendarView.this, true);

            // Reset so the dismiss listener can tell a set date from a cancel below API 21.
            dateSet = false;
            // Only one dialog at a time, so a click while a dialog exists does nothing.
            if (null == dialog) {
                int yearInit, monthInit, dayInit;
                // The stored date is used only if year is at least 1900, month at least 0 and day
                // above 0. After clear, with all parts at -1, the dialog opens on today.
                if (year >= 1900 && month >= 0 && day > 0) {
                    yearInit = year;
                    monthInit = month;
                    dayInit = day;
                } else {
                    Calendar calendar = Calendar.getInstance();
                    yearInit = calendar.get(Calendar.YEAR);
                    monthInit = calendar.get(Calendar.MONTH);
                    dayInit = calendar.get(Calendar.DAY_OF_MONTH);
                }

                KonyMain actCtx = KonyMain.getActContext();
                if (actCtx != null) {
                    dialog = new CalendarDialog(this, actCtx, dateSetListener, yearInit, monthInit, dayInit);
                    // Cancel listener is added from API 21 onwards
                    if (Build.VERSION.SDK_INT >= 21) {
                        // Before API 21 cancellation is detected in CalendarDismissListener through
                        // dateSet.
                        dialog.setOnCancelListener(cancelListener);
                    }
                    // The dismiss listener is added at every API level, so focus and the dialog
                    // reference are always restored on close.
                    dialog.setOnDismissListener(dismissListener);

                    // Support for min and max dates is added from API 11
                    if (KonyMain.mSDKVersion >= 11 && null != dialog) {
                        DatePicker datePicker = dialog.getDatePicker();
                        if (null != calendarViewShown) {
                            datePicker.setCalendarViewShown(calendarViewShown);
                        }

                        // When min is after max, only min is applied. This covers a set min with a
                        // cleared max of 0, and also a reversed range, where max is dropped.
                        if (minDate.getTimeInMillis() > maxDate.getTimeInMillis()) {
                            datePicker.setMinDate(minDate.getTimeInMillis());
                        } else {
                            // A bound of 0 means unset, so each bound is applied only when it was
                            // set.
                            if (minDate.getTimeInMillis() > 0) {
                                datePicker.setMinDate(minDate.getTimeInMillis());
                            }
                            if (maxDate.getTimeInMillis() > 0) {
                                datePicker.setMaxDate(maxDate.getTimeInMillis());
                            }
                        }
                    }

                    dialog.show();
                }
            }
        }
    }

    /**
     * Dismiss the current calendar dialog, if any.
     */
    @Override
    public final void closePicker() {
        // cancel also fires the dismiss listener, and from API 21 the cancel listener too.
        if (null != dialog && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Set the normal theme.
     * 
     * 
     * @param theme The normal theme.
     */
    @Override
    public final void setNormalTheme(ViewStyle theme) {
        this.normalTheme = theme;
        // The background is built once per theme change and reused by setFocusedState.
        this.normalBackground = theme.createDrawable(true);
    }

    /**
     * Set the focused theme.
     * 
     * 
     * @param theme The focused theme.
     */
    @Override
    public final void setFocusedTheme(ViewStyle theme) {
        this.focusedTheme = theme;
        this.focusedBackground = theme.createDrawable(true);
    }

    /**
     * Set the focused state.
     * 
     * 
     * @param focusedMode true for focused mode.
     */
    @Override
    public final void setFocusedState(boolean focusedMode) {
        // Focus without a focused theme keeps the current look; the unfocused branch needs
        // normalTheme to be set.
        if (focusedMode) {
            if (null != focusedTheme) {
                focusedTheme.applyTo(this);
                wrapper.setBackgroundDrawable(focusedBackground);
            }
        } else {
            normalTheme.applyTo(this);
            wrapper.setBackgroundDrawable(normalBackground);
        }
    }

    @Override
    public final void setMargins(int[] margins) {
        // Margins go onto the shared container params, which are then reapplied.
        LayoutUtils.applyMargins(margins, container, contentParams);
        container.setLayoutParams(contentParams);

    }

    @Override
    public final void setPaddingRect(int[] paddingValues) {
        // Save this padding value so it can be scaled later by percentage
        padding = new Rect();
        padding.left = paddingValues[0];
        padding.top = paddingValues[1];
        padding.right = paddingValues[2];
        padding.bottom = paddingValues[3];

        setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    /*** Value management ***/

    /**
     * Returns the current year.
     * 
     * 
     * @return The current year.
     */
    @Override
    public final int getYear() {
        return year;
    }

    /**
     * Returns the current month.
     * 
     * 
     * @return The current month (january == 0).
     */
    @Override
    public final int getMonth() {
        return month;
    }

    /**
     * Returns the current day.
     * 
     * 
     * @return The current day of the month.
     */
    @Override
    public final int getDay() {
        return day;
    }

    /**
     * Set the current date.
     * 
     * 
     * @param day The new day.
     * @param month The new month (january == 0).
     * @param year The new year.
     */
    @Override
    public final void setCurrentDate(int day, int month, int year) {
        // No check is made here; an impossible date reaches updateState, whose non-lenient
        // Calendar then throws.
        this.month = month;
        this.day = day;
        this.year = year;

        updateState();
    }

    /**
     * Converts the month name to its ordinal.
     * 
     * 
     * @param month The month name.
     * 
     * @return The month number (January == 0).
     */
    public static int parseMonth(String month) {
        // Matches only exact three-letter names, ignoring case: "Jan" gives 0, "DEC" gives 11, and
        // "January" or "" gives -1.
        String tmp = month.toLowerCase();

        String[] months = { "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec" };

        for (int i = 0; i < 12; i++) {
            if (months[i].equals(tmp)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Checks whether a date is valid or not.
     * 
     * 
     * @param day The day of the month.
     * @param month The month (january == 0).
     * @param year The year.
     * 
     * @return True if the date is valid.
     */
    public static boolean isValidDate(int day, int month, int year) {
        // Non-lenient getTime throws for impossible dates. For example, (29, 1, 2023) gives false
        // and (29, 1, 2024) gives true, since month 1 is February.
        Calendar tmp = Calendar.getInstance();
        tmp.setLenient(false);
        tmp.set(year, month, day);

        try {
            tmp.getTime();
        } catch (IllegalArgumentException ex) {
            return false;
        }

        return true;
    }

    @Override
    public final void clear() {
        // Resets to unset and shows the placeholder or pattern text. The state listener is not
        // told.
        year = -1;
        month = -1;
        day = -1;
        date = "";

        if (null != customPattern) {
            applyText(customPattern);
        } else {
            applyText(dateFormat.toPattern());
        }
    }

    @Override
    public final void setFormat(String format) {
        // The shown text becomes the placeholder, or the raw pattern itself such as "dd/MM/yyyy".
        this.format = format;
        if (null != customPattern) {
            applyText(customPattern);
        } else {
            applyText(format);
        }

        // applyPattern throws IllegalArgumentException for a bad pattern; isValidPattern can check
        // a pattern first.
        dateFormat.applyPattern(format);
    }

    /*** GUI ***/

    @Override
    public final void setVisibilityAll(int softKeyPosition, int visiblityState) {
        setVisibility(visiblityState);
        // With softKeyPosition -1 the wrapper is either VISIBLE or GONE, so INVISIBLE becomes
        // GONE; otherwise the state is passed as it is.
        if (softKeyPosition == -1) {
            wrapper.setVisibility((visiblityState == View.VISIBLE) ? View.VISIBLE : View.GONE);
        } else {
            wrapper.setVisibility(visiblityState);
        }
        container.setVisibility(visiblityState);
    }

    @Override
    public final void setWeight(float weight) {
        // A width of 0 lets the parent LinearLayout size the container by weight alone.
        contentParams.width = 0;
        contentParams.weight = weight;
        container.setLayoutParams(contentParams);
    }

    @Override
    public final void setHeight(int height) {
        contentParams.height = height;
        container.setLayoutParams(contentParams);
    }

    @Override
    public final void applyFullWidth(boolean fillWidth) {
        // The container and wrapper fill the width, and weight 1 lets the text take the space left
        // beside the icon.
        contentParams.width = LinearLayout.LayoutParams.FILL_PARENT;

        wrapperParams.width = LinearLayout.LayoutParams.FILL_PARENT;

        outerParams.weight = 1f;
        this.setLayoutParams(outerParams);

        wrapper.setLayoutParams(wrapperParams);
        container.setLayoutParams(contentParams);
    }

    @Override
    public final void setMinLines(int gravity) {
        // The value is used as gravity twice: for the container inside its parent and for the
        // container's own children.
        contentParams.gravity = gravity;
        container.setGravity(gravity);
    }

    @Override
    public final void setTextGravity(int gravity) {
        this.setGravity(gravity);
    }

    @Override
    public final void applyChanges() {
        // Runs once; the view tree is built only on the first call.
        if (initialized) {
            return;
        }

        // Nests the wrapper in the container; refreshView then fills the wrapper.
        container.addView(wrapper, wrapperParams);
        container.setLayoutParams(contentParams);

        refreshView();
        // Get the margin from the normal style and set it
        int normalMargin = 0, focusedMargin = 0;
        // normal theme should not be null
        if (normalTheme != null) {
            normalMargin = normalTheme.getMargin();
        }

        if (focusedTheme != null) {
            focusedMargin = focusedTheme.getMargin();
        }

        // The larger theme margin goes on all four sides of the text; for example, normal 4 and
        // focused 6 give 6 everywhere.
        if (normalMargin > focusedMargin) {
            outerParams.setMargins(normalMargin, normalMargin, normalMargin, normalMargin);
        } else {
            outerParams.setMargins(focusedMargin, focusedMargin, focusedMargin, focusedMargin);
        }

        iconView.setImageDrawable(iconDrawable);

        // Applies the normal theme and background as the starting look.
        setFocusedState(false);

        initialized = true;
    }

    @Override
    public final void refreshView() {

        // Removes the children first so this view and the icon are never added twice when the
        // order is rebuilt.
        if (wrapper.getChildCount() > 0) {
            wrapper.removeAllViews();
        }

        if (layoutMode == 1) {
            wrapper.addView(iconView, iconParams);
            wrapper.addView(this, outerParams);
        } else {
            wrapper.addView(this, outerParams);
            wrapper.addView(iconView, iconParams);
        }
    }

    @Override
    public final View getContentView() {
        return container;
    }

    @Override
    public final View getView() {
        // The wrapper fills the container; the container, not this TextView, is what callers place
        // in the layout.
        wrapperParams.width = LinearLayout.LayoutParams.FILL_PARENT;
        wrapperParams.height = LinearLayout.LayoutParams.FILL_PARENT;
        wrapper.setLayoutParams(wrapperParams);

        outerParams.weight = 1f;
        this.setLayoutParams(outerParams);
        iconView.setAdjustViewBounds(true);
        return container;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The Clear item resets the date through MenuItemClickListener.
        menu.add("Clear").setOnMenuItemClickListener(new MenuItemClickListener(this));
    }

    @Override
    public final void cleanup() {
        if (null != dialog) {
            // dismiss fires the dismiss listener, which clears focus and the dialog reference.
            dialog.dismiss();
        }

        if (null != focusedBackground) {
            // Detaching the callback stops the drawable from holding this view before it is
            // released.
            focusedBackground.setCallback(null);
        }
        ViewStyle.releaseDrawable(focusedBackground);

        if (null != normalBackground) {
            normalBackground.setCallback(null);
        }
        ViewStyle.releaseDrawable(normalBackground);

        touchInterceptor = null;

        releaseRipple();
    }

    @Override
    public final void setIcon(Object icon) {
        // A String is loaded by name and set even if loading returns null. Other objects go
        // through fromObject, and a null result keeps the current icon.
        if (icon instanceof String) {
            iconDrawable = ViewStyle.loadDrawable((String) icon);
            iconView.setImageDrawable(iconDrawable);
        } else {
            Drawable d = ViewStyle.fromObject(icon);
            if (null != d) {
                iconDrawable = d;
                iconView.setImageDrawable(iconDrawable);
            }
        }
    }

    @Override
    public final void setMaxLines(int layoutMode) {
        // Stored only; the new order appears on the next refreshView.
        this.layoutMode = layoutMode;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // The listener is added or removed on all three views together with their clickable and
        // focusable flags, so no part stays tappable when disabled.
        if (enabled) {
            wrapper.setOnClickListener(clickListener);
            this.setOnClickListener(clickListener);
            iconView.setOnClickListener(clickListener);
        } else {
            wrapper.setOnClickListener(null);
            this.setOnClickListener(null);
            iconView.setOnClickListener(null);
        }
        container.setClickable(enabled);
        wrapper.setClickable(enabled);
        container.setLongClickable(enabled);
        container.setFocusable(enabled);
        wrapper.setFocusable(enabled);
        this.setClickable(enabled);
        iconView.setClickable(enabled);
    }

    private void applyText(CharSequence text) {
        // The theme is chosen by current focus. The content description gets the raw text, not the
        // theme-formatted one.
        if (hasFocus()) {
            setText(focusedTheme.formatText(text.toString()));
        } else {
            setText(normalTheme.formatText(text.toString()));
        }
        updateDescription(descriptionPrefix + text.toString());
    }

    @Override
    public final void setSelectionCallback(BooleanCallback callback) {
        this.selectionCallback = callback;
    }

    @Override
    public final void setPlaceholder(String customPattern) {
        this.customPattern = customPattern;
        // null falls back to the current date format pattern as the shown text.
        if (null != customPattern) {
            applyText(customPattern);
        } else {
            applyText(dateFormat.toPattern());
        }
    }

    @Override
    public final void setFocus() {
        // Touch-mode focusability is turned on only for the request, so focus can be taken in
        // touch mode while touches alone still don't focus the container.
        container.setFocusableInTouchMode(true);
        container.requestFocus();
        container.setFocusableInTouchMode(false);
    }

    /**
     * Check if the passed pattern is valid or not.
     * 
     * This method is used during script time to check the validity of the date format pattern.
     * 
     * Returns true if it is valid Pattern, else false
     */
    public static boolean isValidPattern(String checkPattern) {
        // A default SimpleDateFormat is enough here, since only applyPattern's
        // IllegalArgumentException is checked; failures are logged.
        SimpleDateFormat dateformat = new SimpleDateFormat();
        boolean retVal = true;
        try {
            dateformat.applyPattern(checkPattern);
        } catch (IllegalArgumentException ex) {
            KonyApplication.getLogger().log(0, CALENDAR_NAME, checkPattern
                + " date format pattern is not valid " + ex.toString());
            retVal = false;
        }
        return retVal;
    }

    @Override
    public final void setLabel(String prefix) {
        // A prefix rebuilds the description from the current text, while null turns the
        // description off.
        if (null != prefix) {
            descriptionPrefix = prefix;
            updateDescription(descriptionPrefix + this.getText());
        } else {
            updateDescription(null);
        }
    }

    private void updateDescription(String text) {
        // Does nothing at API 3 or below. From API 16, null clears the prefix and hides the
        // wrapper from accessibility; before 16 it just blanks the description.
        if (KonyMain.mSDKVersion > 3) {
            if (null != text) {
                wrapper.setContentDescription(text);
                if (KonyMain.mSDKVersion >= 16) {
                    wrapper.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                // disable accessibility for this control, special case for
                // talkback
                if (KonyMain.mSDKVersion >= 16) {
                    descriptionPrefix = "";
                    wrapper.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    wrapper.setContentDescription("");
                }
            }
        }
    }

    @Override
    public final void setMinDate(int day, int month, int year) {
        // The time of day is set to midnight, with milliseconds left unchanged, so the lower bound
        // covers the whole day.
        minDate.set(year, month, day, 0, 0, 0);
    }

    @Override
    public final void setMaxDate(int day, int month, int year) {
        // Only the date fields change; hour, minute and second keep whatever maxDate held before.
        maxDate.set(year, month, day);
    }

    @Override
    public final void clearMinDate() {
        // 0 marks the bound as unset for the next openPicker.
        minDate.setTimeInMillis(0);
    }

    @Override
    public final void clearMaxDate() {
        maxDate.setTimeInMillis(0);
    }

    public final void setCalendarViewShown(Boolean val) {
        // Read only when openPicker builds a new dialog.
        this.calendarViewShown = val;
    }

    @Override
    public final void setStateListener(StateListener updateState) {
        this.stateUpdater = updateState;
    }

    @Override
    public final void setTouchInterceptor(TouchInterceptor interceptor) {
        this.touchInterceptor = interceptor;
    }

    @Override
    public final void onAttached() {
        container.onAttached();
    }

    @Override
    public final void setScrollOffset(int percent) {
        container.setScrollOffset(percent);
    }

    @Override
    public final void setExpanded(boolean focusFlag) {
        container.setExpanded(focusFlag);
    }

    @Override
    public final boolean isExpanded() {
        return container.isExpanded();
    }

    @Override
    public final void setPosition(float x, float y) {
        // The overlay is created on first use; y is cut to an int while x stays a float.
        if (null == ripple) {
            ripple = new BlurOverlayController();
        }

        ripple.attachToView(container, x, (int) y);
    }

    @Override
    public final void releaseRipple() {
        // Detaches the overlay and drops it, so the container's null checks skip it.
        if (null != ripple) {
            ripple.detach();
            ripple = null;
        }
    }

    @Override
    public final String getViewTypeName() {
        return CALENDAR_NAME;
    }
}
