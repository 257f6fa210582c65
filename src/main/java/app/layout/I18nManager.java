/*
 * Localized strings of the app: a key such as "platform.web.geolocation.alert.title" is the app's
 * string resource of that name with '.' as '_', in the device's language; an unknown key gives
 * null, and the callers then keep their own text.
 */
package app.layout;

import android.content.Context;

import java.util.Locale;

public final class I18nManager {
    private static I18nManager instance;

    private final Context context;

    private I18nManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized I18nManager getInstance(Context context) {
        if (instance == null) {
            instance = new I18nManager(context);
        }
        return instance;
    }

    public static I18nManager forContext(Context context) {
        return getInstance(context);
    }

    /** args[0] is the key; the result is its text, or null. */
    public Object getLocalizedString(Object[] args) {
        if (args == null || args.length == 0 || args[0] == null) {
            return null;
        }
        String name = args[0].toString().replace('.', '_');
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }

    public Object getString(Object[] args) {
        return getLocalizedString(args);
    }

    public Object translate(Object[] args) {
        return getLocalizedString(args);
    }

    /** The current locale as language_COUNTRY, e.g. "en_US". */
    public String getLocaleName() {
        return context.getResources().getConfiguration().getLocales().get(0).toString();
    }
}
