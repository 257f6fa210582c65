package runtime;

import android.content.Context;

/**
 * The app's runtime as StartupInitializer keeps it (StartupInitializer.appRuntime): made once at
 * the start over the application context.
 */
public final class AppRuntime {
    private final Context context;

    public AppRuntime(Context context) {
        this.context = context;
    }
}
