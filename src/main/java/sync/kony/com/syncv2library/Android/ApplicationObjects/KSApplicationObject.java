package sync.kony.com.syncv2library.Android.ApplicationObjects;

import android.content.Context;

/**
 * Holds the application context the sync library works in (database, network, logger). The app
 * sets it through ApplicationSync.setApplicationContext before any other call.
 */
public class KSApplicationObject {

    private Context applicationContext;

    private KSApplicationObject() {
    }

    public static KSApplicationObject getInstance() {
        return LazyLoader.INSTANCE;
    }

    public synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public synchronized void setApplicationContext(Context context) {
        // The application's own context is kept, so an Activity passed in is not held.
        Context appContext = context != null ? context.getApplicationContext() : null;
        this.applicationContext = appContext != null ? appContext : context;
    }

    private static class LazyLoader {
        private static final KSApplicationObject INSTANCE = new KSApplicationObject();
    }
}
