package app.layout;

import android.util.TypedValue;

import runtime.ValueUtils;
import com.solvavo.android.KonyApplication;

/**
 * Utility class for dimension parsing.
 */
public final class DimensionUtils {
    
    /** Checks if the value is a number, optionally followed by one of the given units. */
    public static boolean isNumberWithUnit(String value, String[] units) {
        for (String unit: units) {
            if (value.toLowerCase().endsWith(unit)) {
                Object oCoercedNumber = ValueUtils.coerce(
                    value.substring(0, value.length() - unit.length()), ValueUtils.TYPE_NUMBER);
                return (oCoercedNumber != null);
            }
        }
        Object oCoercedNumber = ValueUtils.coerce(value, ValueUtils.TYPE_NUMBER);
        return (oCoercedNumber != null);
    }

    /** Parses a dimension in dp, pixels or percentage of the container size; plain numbers are dp. */
    public static int parseDimension(String str, int containerSize) {
        if (str.toLowerCase().endsWith("dp")) {
            Object oCoercedNumber = ValueUtils.coerce(str.substring(0, str.length() - 2), ValueUtils.TYPE_NUMBER);
            return (oCoercedNumber != null)?
                dpToPx(((Double)oCoercedNumber).floatValue()): 0;
        } else if (str.toLowerCase().endsWith("px")) {
            Object oCoercedNumber = ValueUtils.coerce(str.substring(0, str.length() - 2), ValueUtils.TYPE_NUMBER);
            return (oCoercedNumber != null)?
                ((Double)oCoercedNumber).intValue(): 0;
        } else if (str.toLowerCase().endsWith("%")) {
            Object oCoercedNumber = ValueUtils.coerce(str.substring(0, str.length() - 1), ValueUtils.TYPE_NUMBER);
            return (oCoercedNumber != null)?
                (int)(containerSize * ((Double)oCoercedNumber).doubleValue() / 100): 0;
        } else {
            Object oCoercedNumber = ValueUtils.coerce(str, ValueUtils.TYPE_NUMBER);
            return (oCoercedNumber != null)?
                dpToPx(((Double)oCoercedNumber).floatValue()): 0;
        }
    }

    /** dp to pixels at the display's density, keeping a fractional dp. */
    private static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                KonyApplication.getAppContext().getResources().getDisplayMetrics()));
    }
};
