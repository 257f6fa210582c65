package com.solvavo.android;

import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vm.LuaError;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The state of the app's script run: its debug agent, the flags of its load steps, a cache reset
 * with the app, the packaged app's files (for getAppType() == 3 they live under AppPaths), and
 * unzipping for kony.io.unzip.
 */
public final class AppState {
    static final String TAG = "KonyAppState";
    static final String PROPERTIES = "application.properties";

    public static JSDebugAgent debugAgent;
    public static boolean loadedFlag = false;
    public static boolean initializedFlag = false;
    public static boolean launchedFlag = false;
    public static final Hashtable<Object, Object> cache = new Hashtable<Object, Object>();

    static volatile boolean resetting = false;

    private AppState() {
    }

    /** The context the script engine runs the app in. */
    public static Context getScriptContext() {
        return KonyMain.getAppContext();
    }

    /** Reads the app's properties again before the VM is set up anew after a reset. */
    public static void reinitialize() {
        InputStream stream = null;
        try {
            stream = openPropertiesStream();
            if (stream == null) {
                stream = KonyMain.getAppContext().getAssets().open(PROPERTIES);
            }
            Properties properties = new Properties();
            properties.load(stream);
            KonyApplication.setAppProperties(properties);
            KonyMain.setAppProperties(properties);
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, TAG, "reinitialize: " + e);
        } finally {
            closeQuietly(stream);
        }
    }

    public static void setResetting(boolean value) {
        resetting = value;
    }

    /** True for a debug build (BUILD=debug in application.properties). */
    public static boolean isDebugEnabled() {
        Properties properties = KonyApplication.getAppProperties();
        return properties != null && "debug".equals(properties.getProperty("BUILD"));
    }

    /** The packaged app's application.properties, or null when it has none. */
    public static InputStream openPropertiesStream() {
        File file = new File(AppPaths.getInstance().getBasePath(), PROPERTIES);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, TAG, "openPropertiesStream: " + e);
            return null;
        }
    }

    /** Unpacks the zip file into the folder at destinationPath; a failure is a script error 100. */
    public static void unzip(File zipFile, String destinationPath) {
        try {
            unzipEntries(zipFile, destinationPath);
        } catch (IOException e) {
            throw new LuaError(100, "Error", "kony.io.unzip failed: " + e.getMessage());
        }
    }

    private static void unzipEntries(File zipFile, String destinationPath) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            String destinationRoot = new File(destinationPath).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(destinationPath, entry.getName());
                if (!(target.getCanonicalPath() + File.separator).startsWith(destinationRoot)) {
                    throw new IOException("Entry outside destination folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
