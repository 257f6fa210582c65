/*
 * Forwards tagged log messages to a native logging facade. The constructor creates the facade and
 * picks persistors and log level from the state string. Each log call is dropped unless
 * debugEnabled is true, which only setDebugLogging(true) sets.
 */
package app.layout;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyNativeFacade;
import com.solvavo.android.KonyApplication;

public final class LogSink
{
    private KonyNativeFacade facade = null;

    private boolean enabled = true;
    private boolean debugEnabled = false;

    /**
     * A null state throws NullPointerException; any value other than "debug", ignoring case,
     * switches logging to NONE. Persistors 1 and 4 are deactivated in either case.
     */
    public LogSink(String appID, String state)
    {
        facade = new KonyNativeFacade(appID, null, KonyApplication.getAppContext());
        facade.setIndirectionLevel(1);
        // Matching "debug" raises the facade's level but leaves debugEnabled false, so log still
        // drops every message until setDebugLogging is called.
        if (state.equalsIgnoreCase("debug"))
        {
            KonyNativeFacade.activatePersistors(2);
            KonyNativeFacade.setLogLevel(LogLevel.ALL);
        }
        else
        {
            KonyNativeFacade.deactivatePersistors(2);
            KonyNativeFacade.setLogLevel(LogLevel.NONE);
        }

        KonyNativeFacade.deactivatePersistors(1);
        KonyNativeFacade.deactivatePersistors(4);
    }

    public final void setDebugLogging(boolean enable)
    {
        this.debugEnabled = enable;
        if (enable)
        {
            KonyNativeFacade.activatePersistors(2);
            KonyNativeFacade.setLogLevel(LogLevel.ALL);
        }
        else
        {
            KonyNativeFacade.deactivatePersistors(2);
            KonyNativeFacade.setLogLevel(LogLevel.NONE);
        }
    }

    public final void log(int level, String tag, String msg)
    {
        if (!enabled)
        {
            return;
        }

        if (!debugEnabled)
        {
            return;
        }

        if (facade == null)
            return;

        // Debug and trace messages use the bracketed tag, while the other levels join tag and
        // message with a space.
        String taggedMsg = "[" + tag + "] " + msg;

        switch (level)
        {
            case 0:
                facade.logDebug(taggedMsg);
                break;
            case 1:
                facade.logTrace(taggedMsg);
                break;
            case 2:
                facade.logError(tag+" "+msg);
                break;
            case 4:
                facade.logInfo(tag+" "+msg);
                break;
            case 3:
                facade.logWarning(tag+" "+msg);
                break;
            case 6:
                facade.logFatal(tag+" "+msg);
                break;
            // Levels 5 and 7 or above are silently dropped.
            default:
                break;
        }
    }
}
