/*
 * Holds a process-wide authorization token and reporting parameters in static fields and routes
 * results to SDK callbacks. setToken and setReportingParams must run before requests are built,
 * because SyncNetworkUtils reads both through the getters when it builds each request's headers.
 * When no callback is supplied, the callback helpers log a missing-callback message instead of
 * throwing.
 */
package sync.kony.com.syncv2library.Android.Utils;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;

public class SyncMFUtils {
    /**
     * Shared by every caller; setToken replaces the value for all requests built afterwards.
     */
    private static String claims_Token ;
    private static String reporting_Params ;
    private static final String className="SyncMFUtils";

    /**
     * The private constructor leaves only the static members usable.
     */
    private SyncMFUtils()
    {

    }
    public static String getToken()
    {
        SyncLogger.getSharedInstance().logDebug(className,"Returning Token");
        return claims_Token;
    }

    public static void setReportingParams(String reportingParams)
    {
        reporting_Params = reportingParams;
    }
    public static String getReportingParams()
    {
        return reporting_Params;
    }

    public static void setToken(String token)
    {
        claims_Token = token;
        SyncLogger.getSharedInstance().logDebug(className,"Token received");
    }

    public static void invokeSuccessCallBack(SyncCallback callback,
                                             Object result,
                                             String logPrefix,
                                             String methodName)
    {

        if (callback != null) {
            callback.onSuccess(result);
        }
        else
        {
            CommonUtils.printMissingCallbackMsg(logPrefix, methodName);
        }
    }

    public static void invokeFailureCallBack(SyncCallback callback,
                                             Object result,
                                             String logPrefix,
                                             String methodName)
    {
        if (callback != null) {
            // The result must be an OfflineObjectsException; any other type fails here with a
            // ClassCastException before the callback runs.
            OfflineObjectsException error = (OfflineObjectsException)result;
            callback.onFailure(error.nullifyCause());
        }
        else
        {
            CommonUtils.printMissingCallbackMsg(logPrefix, methodName);
        }

    }

}
