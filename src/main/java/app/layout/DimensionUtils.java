package app.layout;

import runtime.ValueUtils;
import com.solvavo.api.ui.ViewStyle;

/**
 * Utility class for dimension parsing.
 */
public final class DimensionUtils {
    
    /** Checks if the value is a number, optionally followed by one of the given units. */
    public static boolean isNumberWithUnit(String value, String[] units) {
        for (String unit: units) {
            if (value.toLowerCase().endsWith(unit)) {
                Object oCoercedNumber = ValueUtils.coerce(
                    value.substring(0, value.length() - unit.length()), 1);
                return (oCoercedNumber != null);
            }
        }
        Object oCoercedNumber = ValueUtils.coerce(value, 1);
        return (oCoercedNumber != null);
    }

    /** Parses a dimension in dp, pixels or percentage of the container size; plain numbers are dp. */
    public static int parseDimension(String str, int containerSize) {
        if (str.toLowerCase().endsWith("dp")) {
            Object oCoercedNumber = ValueUtils.coerce(str.substring(0, str.length() - 2), 1);
            return (oCoercedNumber != null)?
                ViewStyle.dpToPx(((Double)oCoercedNumber).intValue()): 0;
        } else if (str.toLowerCase().endsWith("px")) {
            Object oCoercedNumber = ValueUtils.coerce(str.substring(0, str.length() - 2), 1);
            return (oCoercedNumber != null)?
                ((Double)oCoercedNumber).intValue(): 0;
        } else if (str.toLowerCase().endsWith("%")) {
            Object oCoercedNumber = ValueUtils.coerce(str.substring(0, str.length() - 1), 1);
            return (oCoercedNumber != null)?
                containerSize * ((Double)oCoercedNumber).intValue() / 100: 0;
        } else {
            Object oCoercedNumber = ValueUtils.coerce(str, 1);
            return (oCoercedNumber != null)?
                ViewStyle.dpToPx(((Double)oCoercedNumber).intValue()): 0;
        }
    }
};
