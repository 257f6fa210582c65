package app.layout;

import java.util.Calendar;

/**
 * Constants for representing date names.
 */
public final class DateNames {
    // Indexed by Calendar day of the week; the other slots are null
    private static final String[] DAY_NAMES = {null, "Sun", "Mon", "Tue", "Wed", "Thu",
        "Fri", "Sat", null, null};
    private static final String[] MONTH_NAMES = {
        "January", "February", "March", "April", "May", "June", "July",
        "August", "September", "October", "November", "December"
    };

    /**
     * The day name corresponding to a <code>Calendar</code> day of
     * the week.
     *
     * @param day the <code>Calendar</code> day
     *
     * @return the day name for the constant passed in
     */
    public static String getDayName(final int day) {
        return DAY_NAMES[day];
    }

    /**
     * The month name corresponding to a <code>Calendar</code> month
     * of the year.
     *
     * @param month the <code>Calendar</code> month
     *
     * @return the month name for the constant passed in
     */
    public static String getMonthName(final int month) {
        return MONTH_NAMES[month];
    }

    /**
     * Converts a zero-based day index (0 is Sunday) to a <code>Calendar</code>
     * day.  With a relative index of 1 the day itself is returned, with 2 the
     * following day, wrapping from Saturday to Sunday; otherwise -1.
     *
     * @param dayIndex the index in the week (0-based where 0 is Sunday and
     *        6 is Saturday)
     * @param relativeIndex 1 for the day itself, 2 for the following day
     *
     * @return the day index in <code>Calendar</code> terms
     */
    public static int nextDayIndex(final int dayIndex,
                                   final int relativeIndex) {
        // Calendar is base-1, and we're base-0
        int ret = -1;
        if (relativeIndex == 2) {
            ret = (1 + (dayIndex + 1) > Calendar.SATURDAY
                            ? Calendar.SUNDAY : (1 + (dayIndex + 1)));
        }
        if (relativeIndex == 1) {
            ret = dayIndex + 1;
        }

        return ret; 
    }

}
