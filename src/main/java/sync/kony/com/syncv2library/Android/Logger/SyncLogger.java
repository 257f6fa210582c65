/*
 * Process-wide logging facade that sends messages to a native facade logger and falls back to
 * android.util.Log when that logger throws. A holder-class singleton is created on the first call
 * to getSharedInstance. Its constructor needs the context from KSApplicationObject, and if
 * creation fails the field stays null, so each later log call ends in the fallback branch through
 * a NullPointerException. The module name only appears in the fallback tags.
 */
package sync.kony.com.syncv2library.Android.Logger;

import android.util.Log;

import com.wellato.logger.Core.KonyNativeFacade;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;

public class SyncLogger {

    /**
     * The JVM initializes this nested holder only when INSTANCE is first read, which gives lazy,
     * thread-safe creation without explicit locking.
     */
    private static class LazyLoader {
        private static final SyncLogger INSTANCE = new SyncLogger();
    }

    private KonyNativeFacade konyNativeFacadeLogger = null;
    private SyncLogger(){
        try{
            konyNativeFacadeLogger = new KonyNativeFacade("KNYObjects",null, KSApplicationObject.getInstance().getApplicationContext());
            konyNativeFacadeLogger.setIndirectionLevel(1);
        }catch(Throwable th){
            Log.wtf("SyncLogger : ","Error instantiating logger - "+th.getMessage());
        }

    }

    public static SyncLogger getSharedInstance() {
        return LazyLoader.INSTANCE;
    }

    public void logTrace(String moduleName, String message){
        try{
            konyNativeFacadeLogger.logTrace(message);
        }catch(Throwable th){
            Log.d("SyncLogger : logTrace "+moduleName,message);
        }
    }

    public void logDebug(String moduleName, String message){
        try{
            konyNativeFacadeLogger.logDebug(message);
        }catch(Throwable th){
            Log.d("SyncLogger : logDebug "+moduleName,message);
        }
    }

    public void logWarning(String moduleName, String message){
        try{
            konyNativeFacadeLogger.logWarning(message);
        }catch(Throwable th){
            Log.w("SyncLogger: logWarning "+moduleName,message);
        }
    }

    public void logInfo(String moduleName, String message){
        try{
            konyNativeFacadeLogger.logInfo(message);
        }catch(Throwable th){
            Log.d("SyncLogger : logInfo "+moduleName,message);
        }
    }

    public void logError(String moduleName, String message){
        try{
            konyNativeFacadeLogger.logError(message);
        }catch(Throwable th){
            Log.e("SyncLogger : logError "+moduleName,message);
        }
    }

    public void logFatal(String moduleName, String message){
        try{
            konyNativeFacadeLogger.logFatal(message);
        }catch(Throwable th){
            Log.w("SyncLogger : logFatal "+moduleName,message);
        }
    }

    public void logPerformance(String moduleName, String message){
        // Performance messages go out at info level, with "SyncPerf " prefixed to the module name.
        logInfo("SyncPerf "+moduleName,message);
    }

    /**
     * Sets the log level and activates the network log persistor
     */
    public static void setLogLevel(String loglevel) {
        // This method is static and does not touch the holder class, so it works before the shared
        // instance exists and does not create it. A failure only produces a warning.
        try {
            //Initialize the log level
            KonyNativeFacade.setLogLevelAndActivateNetworkPersistor(loglevel);
        } catch (Throwable throwable) {
            Log.w("Log Level Setting","error in setting log level from server response headers");
        }
    }
}
