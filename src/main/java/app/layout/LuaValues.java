/*
 * Static helpers between script values and Java values: conversions by type and quiet closing of
 * streams, as the network files and the start path call them.
 */
package app.layout;

import android.util.DisplayMetrics;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.TemplateManager;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import runtime.ValueUtils;

public final class LuaValues {
    private LuaValues() {
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }

    public static void closeQuietly(Closeable closeable) {
        ValueUtils.closeQuietly(closeable);
    }

    public static void closeStream(InputStream stream) {
        closeQuietly(stream);
    }

    /** nil becomes null; any other value is returned as it is. */
    public static Object toJavaValue(Object value) {
        return value == LuaNil.nil ? null : value;
    }

    /** A Boolean, or the strings "true" and "false"; null for anything else. */
    public static Object toBoolean(Object value) {
        return ValueUtils.toBoolean(value);
    }

    /** A number as a Double (type 1), from a number or numeric text; null for anything else. */
    public static Object toNumber(Object value, int type) {
        if (value instanceof Double) {
            return value;
        }
        if (value instanceof Number) {
            return Double.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** A value as type 0 (Boolean), 1 (Double) or 2 (String); null when it is not one. */
    public static Object asType(Object value, int type) {
        if (type == 0) {
            return toBoolean(value);
        }
        if (type == 1) {
            return toNumber(value, type);
        }
        return value instanceof String ? value : null;
    }

    /** A width or height as asType reads it; Double.MAX_VALUE when none is given. */
    public static Object normalizeDimension(Object value, int type) {
        Object result = asType(value, type);
        return result != null ? result : Double.valueOf(Double.MAX_VALUE);
    }

    /** A pixel offset as a script number in dp. */
    public static Object toLuaOffset(int pixels) {
        float density = KonyApplication.getAppContext().getResources().getDisplayMetrics().density;
        return Double.valueOf(pixels / density);
    }

    /** A media player's time (milliseconds) in script units (seconds). */
    public static double fromMediaTime(int millis) {
        return millis / 1000.0;
    }

    /** A script time (seconds) as the media player takes it (milliseconds). */
    public static int toMediaTime(int seconds) {
        return seconds * 1000;
    }

    /** Pixels as a script number in dp. */
    public static double pixelsToUnits(int pixels) {
        float density = KonyApplication.getAppContext().getResources().getDisplayMetrics().density;
        return pixels / density;
    }

    public static Double toLuaNumber(int value) {
        return ValueUtils.toLuaNumber(value);
    }

    public static byte[] toBytes(String text) {
        return text != null ? text.getBytes(StandardCharsets.UTF_8) : null;
    }

    /** A table with the same entries; nested Hashtables become tables too. */
    public static LuaTable toLuaTable(Hashtable<String, Object> values) {
        LuaTable table = new LuaTable();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            table.setTable(entry.getKey(), value instanceof Hashtable ? toLuaTable((Hashtable<String, Object>) value) : value);
        }
        return table;
    }

    /** The diagonal of the device's screen in inches. */
    public static double getScreenDiagonalInches() {
        DisplayMetrics metrics = KonyApplication.getAppContext().getResources().getDisplayMetrics();
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    /** A row clone of a flex container template takes the segment or collection as its parent. */
    public static void attachToParent(ContainerWidget clone, LuaWidget parent) {
        clone.setParent(parent);
    }

    /**
     * Whether a row clone (or a widget in it) takes its height from a reference (containerHeight),
     * so its layout must wait until it has a parent to measure against.
     */
    public static boolean needsDeferredLayout(ContainerWidget clone) {
        if (clone.containerHeight >= 0) {
            return true;
        }
        for (Object child : clone.getChildWidgets()) {
            if (child instanceof ContainerWidget ? needsDeferredLayout((ContainerWidget) child)
                    : child instanceof LuaWidget && ((LuaWidget) child).containerHeight >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives a row clone its script object. Script code reaches widgets through the widget objects
     * themselves, so the clone only records that it has one.
     */
    public static void createJsObjectClone(ContainerWidget clone, LuaWidget owner) {
        clone.setJsObjectCloneCreated(true);
    }

    /** Drops the script objects of row clones that are thrown away. */
    public static void releaseClonedWidgets(LuaWidget owner, ArrayList<LuaWidget> clones) {
        for (LuaWidget clone : clones) {
            if (clone instanceof ContainerWidget) {
                ((ContainerWidget) clone).setJsObjectCloneCreated(false);
            }
        }
    }

    /** Templates given for single rows, headers or footers serve owner like its shared ones. */
    public static void addTemplateWidgets(LuaWidget owner, ArrayList<LuaWidget> templates) {
        for (LuaWidget template : templates) {
            if (template instanceof ContainerWidget) {
                TemplateManager.getInstance().attachTemplate(owner, (ContainerWidget) template);
            }
        }
    }

    public static void removeTemplateWidgets(LuaWidget owner, ArrayList<LuaWidget> templates) {
        for (LuaWidget template : templates) {
            if (template instanceof ContainerWidget) {
                removeTemplateWidget(owner, (ContainerWidget) template);
            }
        }
    }

    public static void removeTemplateWidget(LuaWidget owner, ContainerWidget template) {
        TemplateManager.getInstance().detachTemplate(owner, template);
    }

    /** The index of each method name of a library, as the VM passes it to execute. */
    public static HashMap<String, Integer> buildMethodMap(Library library) {
        return ValueUtils.buildMethodIdMap(library);
    }

    /**
     * A script value as type 0 (Boolean), 1 (Double) or 2 (String); nil, null and values that
     * don't convert give null.
     */
    public static Object getElement(Object value, int type) {
        if (value == null || value == LuaNil.nil) {
            return null;
        }
        switch (type) {
            case 0:
                return toBoolean(value);
            case 1:
                return toNumber(value, type);
            case 2:
                return value instanceof String || value instanceof Number || value instanceof Boolean ? value.toString() : null;
            default:
                return value;
        }
    }

    public static Object convert(Object value, int type) {
        return getElement(value, type);
    }

    public static Object convertToType(Object value, int type) {
        return getElement(value, type);
    }

    /** As convert, with fallback when the value is not of the type (as coerce). */
    public static Object convert(Object value, int type, Object fallback) {
        return coerce(value, type, fallback);
    }

    /** The value as type 0 (Boolean), 1 (Double) or 2 (String), like getElement; null when it is not one. */
    public static Object coerce(Object value, int type) {
        return getElement(value, type);
    }

    /** As coerce, with fallback when the value is not of the type. */
    public static Object coerce(Object value, int type, Object fallback) {
        if (type == 1 && fallback instanceof Number) {
            fallback = toNumber(fallback, type);
        }
        return getValueOr(value, type, fallback);
    }

    public static Object getValue(Object value, int type) {
        return getElement(value, type);
    }

    public static Object getValueOr(Object value, int type, Object fallback) {
        Object result = getElement(value, type);
        return result != null ? result : fallback;
    }
}
