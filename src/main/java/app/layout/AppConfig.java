/*
 * The network settings of application.properties, read through KonyMain. Keys and defaults:
 * HttpKeepAlive (true), HttpPersistentConnections (true), HttpMaxConnections (5, the platform's
 * own default), HttpExpectContinue (true), HttpCacheSize in MB (10), HttpConnectTimeout and
 * HttpReadTimeout in seconds (-1: not set, the callers then keep 180 s), HttpGzip (true).
 * Also the default sizes of widgets with none set (FlexContainerWidth, TextBoxHeight, ...), read as
 * dimensions ("50dp", "100%").
 */
package app.layout;

import com.solvavo.android.KonyMain;

import java.util.Properties;

public final class AppConfig {
    private AppConfig() {
    }

    private static String get(String key) {
        Properties properties = KonyMain.getAppProperties();
        String value = properties != null ? properties.getProperty(key) : null;
        return value != null ? value.trim() : null;
    }

    private static boolean getBoolean(String key, boolean fallback) {
        String value = get(key);
        return value != null && value.length() > 0 ? value.equalsIgnoreCase("true") : fallback;
    }

    private static int getInt(String key, int fallback) {
        String value = get(key);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        }
        return fallback;
    }

    /** A dimension setting as AnimatedLayout.Dimens.parse reads it; Dimens.NONE when not set. */
    public static long getConfigValue(String key) {
        return AnimatedLayout.Dimens.parse(get(key));
    }

    /** A whole-number setting; 0 when it is absent or not a number. */
    public static long getLong(String key) {
        String value = get(key);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
            }
        }
        return 0L;
    }

    public static long getLongValue(String key) {
        return getLong(key);
    }

    /** The folder under the app's files folder for the app's own files (FilesSubDirectory), "/" for none. */
    public static String getFilesSubDirectory() {
        String value = get("FilesSubDirectory");
        return value != null && value.length() > 0 ? value : "/";
    }

    public static boolean isKeepAliveEnabled() {
        return getBoolean("HttpKeepAlive", true);
    }

    public static boolean isPersistentConnectionsEnabled() {
        return getBoolean("HttpPersistentConnections", true);
    }

    public static int getMaxConnections() {
        return getInt("HttpMaxConnections", 5);
    }

    public static boolean isExpectContinueEnabled() {
        return getBoolean("HttpExpectContinue", true);
    }

    public static long getHttpCacheSizeMb() {
        return getInt("HttpCacheSize", 10);
    }

    public static int getConnectTimeout() {
        return getInt("HttpConnectTimeout", -1);
    }

    public static int getReadTimeout() {
        return getInt("HttpReadTimeout", -1);
    }

    public static boolean isGzipEnabled() {
        return getBoolean("HttpGzip", true);
    }
}
