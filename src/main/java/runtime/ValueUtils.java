package runtime;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Conversions between script values and Java values. Types: 0 boolean, 1 number (Double),
 * 2 string. Script indices start at 1 in Lua apps and at 0 in JavaScript apps.
 */
public final class ValueUtils {
	public static final int TYPE_BOOLEAN = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_STRING = 2;

	private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

	private ValueUtils() {
	}

	/** The value converted to the type, or null when it cannot be. */
	public static Object coerce(Object value, int type) {
		switch (type) {
		case TYPE_BOOLEAN:
			return toBoolean(value);
		case TYPE_NUMBER:
			if (value instanceof Number) {
				return ((Number) value).doubleValue();
			}
			if (value instanceof String && isNumeric(((String) value).trim())) {
				return Double.valueOf(((String) value).trim());
			}
			return null;
		case TYPE_STRING:
			if (value instanceof String) {
				return value;
			}
			if (value instanceof Number) {
				double d = ((Number) value).doubleValue();
				if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
					return Long.toString((long) d);
				}
				return Double.toString(d);
			}
			return null;
		default:
			return null;
		}
	}

	public static Object convertValue(Object value, int type) {
		return coerce(value, type);
	}

	public static Object toNumber(Object value, int type) {
		return coerce(value, type);
	}

	/** The value when it already is of the type (numbers as Double), else null. */
	public static Object valueOfType(Object value, int type) {
		switch (type) {
		case TYPE_BOOLEAN:
			return value instanceof Boolean ? value : null;
		case TYPE_NUMBER:
			return value instanceof Number ? (Object) ((Number) value).doubleValue() : null;
		case TYPE_STRING:
			return value instanceof String ? value : null;
		default:
			return null;
		}
	}

	public static Object getIndexed(Object value, int type) {
		return valueOfType(value, type);
	}

	/** Boolean.TRUE or FALSE for a boolean or the strings "true"/"false", else null. */
	public static Object toBoolean(Object value) {
		if (value instanceof Boolean) {
			return value;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			if (text.equalsIgnoreCase("true")) {
				return Boolean.TRUE;
			}
			if (text.equalsIgnoreCase("false")) {
				return Boolean.FALSE;
			}
		}
		return null;
	}

	public static boolean isNumeric(String text) {
		return text != null && NUMBER.matcher(text).matches();
	}

	private static int indexBase() {
		return KonyMain.isJSMode() ? 0 : 1;
	}

	/**
	 * Direction 0: a script index to a zero-based one; direction 1: a zero-based index to a
	 * script index.
	 */
	public static int toIndex(int index, int direction) {
		return direction == 0 ? index - indexBase() : index + indexBase();
	}

	public static Object toLuaIndex(int index) {
		return Double.valueOf(toIndex(index, 1));
	}

	public static Double toLuaNumber(int value) {
		return Double.valueOf(value);
	}

	/** Method name to its index in the library's getMethods(). */
	public static HashMap<String, Integer> buildMethodIdMap(Library library) {
		String[] methods = library.getMethods();
		HashMap<String, Integer> ids = new HashMap<String, Integer>();
		for (int i = 0; i < methods.length; i++) {
			ids.put(methods[i], i);
		}
		return ids;
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
		}
	}
}
