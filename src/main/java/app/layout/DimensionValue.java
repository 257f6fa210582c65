/*
 * Parses a dimension, given as a number or as a string with a unit suffix, into a unit type and a
 * float value. It also keeps the raw start value, an end value, a property id and a delay.
 * Nil-like inputs (null, Lua nil, JS null, JS undefined) leave the value unparsed.
 */
package app.layout;

import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

public final class DimensionValue {

	public static int UNIT_NONE = 0, UNIT_UPS = 1, UNIT_DP = 2,
			UNIT_PERCENT = 3, UNIT_PX = 4;

	int unitType;

	/**
	 * NaN means no number was parsed, for example for "ups", a nil-like input or a conversion that
	 * returned null.
	 */
	float numericValue = Float.NaN;

	Object rawValue, endValue;

	int propertyName;

	float offset;

	public DimensionValue(int propertyName, Object value1, Object value2,
			float delay) {
		if (value1 != null && value1 != LuaNil.nil && value1 != JSNull.jsNull
				&& value1 != JSUndefined.jsUndefined) {
			if (value1 instanceof Double) {
				// A Double equal to this exact constant is not converted, so numericValue stays
				// NaN.
				if (((Double) value1).doubleValue() != 9.221120237041091E18) {
					Double _value = (Double) LuaValues.convert(value1, 1);
					numericValue = _value.floatValue();
				}
			} else if (value1 instanceof Float) {
				numericValue = (Float) value1;
			} else if (value1 instanceof Integer) {
				numericValue = (Integer) value1;
			} else if (value1 instanceof TransformState) {
				numericValue = 0;
			} else {
				String valueStr = ((String) value1).toLowerCase();
				// The unit suffix is stripped before conversion: "12dp" becomes UNIT_DP with 12.0
				// and "50%" becomes UNIT_PERCENT with 50.0. A string with no known suffix keeps
				// UNIT_NONE.
				if (valueStr.equalsIgnoreCase("UPS")) {
					unitType = UNIT_UPS;
				} else if (valueStr.endsWith("dp")) {
					unitType = UNIT_DP;
					Object obj = LuaValues.convert(
							valueStr.substring(0, valueStr.length() - 2),
							1);
					if (obj != null) {
						numericValue = ((Double) obj).floatValue();
					}
				} else if (valueStr.endsWith("%")) {
					unitType = UNIT_PERCENT;
					Object obj = LuaValues.convert(
							valueStr.substring(0, valueStr.length() - 1),
							1);
					if (obj != null) {
						numericValue = ((Double) obj).floatValue();
					}
				} else if (valueStr.endsWith("px")) {
					unitType = UNIT_PX;
					Object obj = LuaValues.convert(
							valueStr.substring(0, valueStr.length() - 2),
							1);
					if (obj != null) {
						numericValue = ((Double) obj).floatValue();
					}
				} else {
					Object value = LuaValues.convert(valueStr, 1);
					if (value != null) {
						numericValue = ((Double) value).floatValue();
					}
				}
			}
		}
		this.rawValue = value1;
		this.endValue = value2;
		this.propertyName = propertyName;
		this.offset = delay;
	}

	public DimensionValue(int propertyName, Object value1, Object value2) {
		this(propertyName, value1, value2, 0);
	}

	public DimensionValue(int propertyName, Object value1, Object value2,
			boolean hasRelativeIndex) {
		this(propertyName, value1, value2, 0, (byte) 0);
	}

	/**
	 * Stores the values without parsing them: numericValue is 0 rather than NaN, the unit is
	 * UNIT_NONE, and a nil-like start value is kept as null.
	 */
	public DimensionValue(int propertyName, Object value1, Object value2,
			float delay, byte i) {
		numericValue = 0;
		unitType = 0;
		if (value1 != null && value1 != LuaNil.nil && value1 != JSNull.jsNull
				&& value1 != JSUndefined.jsUndefined) {
			this.rawValue = value1;
		} else {
			this.rawValue = null;
		}
		this.endValue = value2;
		this.propertyName = propertyName;
		this.offset = delay;
	}
}
