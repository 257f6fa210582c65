/*
 * Static entry points for application-wide offline operations: storing the token, reporting params
 * and Android context, dropping all application tables, setup, reset, rollback, raw select queries
 * and starting an application sync. Each operation logs, delegates to the engine or a helper, and
 * reports its outcome through a SyncCallback; when the callback is null it logs the status
 * instead. reset chains drop and then syncSetup, so setup runs only after drop has reported
 * success. rollback depends on setup having filled the object service list context: it gathers
 * rollback statements from every registered object service, runs them as one transaction, and only
 * then clears the upload cache.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import android.content.Context;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Engine.ApplicationSyncHelper;
import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.UploadCacheManager.UploadCacheManager;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncMFUtils;

public final class ApplicationSync {

    private static final String TAG = ApplicationSync.class.getSimpleName();
    /**
     * Fetched once when the class loads; syncSetup goes through this shared engine instance, while
     * drop calls a static engine method instead.
     */
    private static final SyncEngine syncEngineInstance = SyncEngine.getSharedInstance();

    /**
     * Private, so the class cannot be instantiated from outside; the constructor sets the context
     * the same way setApplicationContext does.
     */
    private ApplicationSync(Context context) {
        setApplicationContext(context);
    }

    /**
     * The token is passed straight to SyncMFUtils; nothing here checks it for null or empty.
     */
    public static void setToken(final String tokenString) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Begin set Token");
        SyncMFUtils.setToken(tokenString);
        SyncLogger.getSharedInstance().logDebug(TAG, "Token Set for Utils");
    }

    public static void setReportingParams(final String reportingParams) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Begin set reportingParams");
        SyncMFUtils.setReportingParams(reportingParams);
        SyncLogger.getSharedInstance().logDebug(TAG, "reportingParams Set for Utils");
    }

    /**
     * The context is stored on the KSApplicationObject singleton, so the most recent call replaces
     * any earlier context.
     */
    public static void setApplicationContext(final Context context) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Begin SetApplicationContext");
        KSApplicationObject.getInstance().setApplicationContext(context);
        SyncLogger.getSharedInstance().logDebug(TAG, "Application Context set as:" + context);
    }

    /**
     * Runs synchronously and reports through the callback before returning. A true status leads to
     * onSuccess(true), a false status to a 2430 error, and an OfflineObjectsException is passed on
     * unchanged. With a null callback the outcome is only logged, and a thrown error is swallowed
     * after logging.
     */
    public static void drop(HashMap<String, Object> options, final SyncCallback callback) {
        SyncLogger.getSharedInstance().logInfo(TAG, "Dropping all Application level Tables");
        Boolean status;
        try {
            status = SyncEngine.dropAllApplicationTables(options);
            if (callback == null) {
                SyncLogger.getSharedInstance().logInfo(TAG, "Callbacks are not provided. Status of drop all tables: " + status);
            } else if (status) {
                SyncLogger.getSharedInstance().logInfo(TAG, "Drop all tables is successful, invoking success callback");
                callback.onSuccess(status);
            } else {
                SyncLogger.getSharedInstance().logError(TAG, "Drop all tables failed, invoking failure callback");
                // A false status carries no detail, so a fixed 2430 error is built for the
                // callback.
                callback.onFailure(new OfflineObjectsException(
                        2430,
                        "OfflineObjectsError",
                        "An error occurred while dropping the database"
                ));
            }
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG, "Drop all tables failed with error: " + e.getMessage());
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * The same options map is handed to both drop and syncSetup. The caller's callback is invoked
     * once, from whichever step ends the chain.
     */
    public static void reset(final Map<String, Map<String, String>> objectServicesList, final HashMap<String, Object> options, final SyncCallback callback) {
        SyncLogger.getSharedInstance().logInfo(TAG, "Application reset is called, proceeding with application drop");
        // The inner callback is never null, so drop always reports back here and setup still runs
        // even when the caller passed no callback.
        drop(options, new SyncCallback() {
            @Override
            public void onSuccess(Object status) {
                SyncLogger.getSharedInstance().logInfo(TAG, "Application drop is successful, proceeding with application setup");
                // Setup starts only from drop's success branch, so setup never runs on a database
                // whose drop failed.
                syncSetup(objectServicesList, options, new SyncCallback() {
                    @Override
                    public void onSuccess(Object status) {
                        if (callback != null) {
                            SyncLogger.getSharedInstance().logInfo(TAG, "Application setup is successful, invoking application reset success callback");
                            callback.onSuccess(status);
                        } else {
                            CommonUtils.printMissingCallbackMsg(TAG, "Application setup is successful. Not invoking callback as they are not provided.");
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        if (callback != null) {
                            SyncLogger.getSharedInstance().logError(TAG, "Application setup failed, invoking application reset failure callback");
                            callback.onFailure(error);
                        } else {
                            CommonUtils.printMissingCallbackMsg(TAG, "Application setup has Failed. Not invoking callback as they are not provided.");
                        }
                    }
                });
            }

            @Override
            public void onFailure(Object error) {
                SyncLogger.getSharedInstance().logError(TAG, "Application drop failed, invoking application reset failure callback " + error.toString());
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Success requires a non-null result map whose "status" parses to the integer 0. For example,
     * a status of "0" or 0 succeeds, while 1 takes the failure branch. The failure branch reads
     * error, so it relies on the engine supplying an error whenever the status is not 0 or the
     * result is null.
     */
    public static void syncSetup(final Map<String, Map<String, String>> objectServiceList, final HashMap<String, Object> options, final SyncCallback callback) {
        SyncLogger.getSharedInstance().logInfo(TAG, "Application Setup Begin");
        syncEngineInstance.setup(objectServiceList, options, new ICompletionHandler() {
            @Override
            public void completion(Object result, OfflineObjectsException error) {
                HashMap<String, Object> resultMap = (HashMap<String, Object>) result;
                if (callback == null) {
                    // With no callback, only the status is logged, and it is logged as null when
                    // the result map is null.
                    SyncLogger.getSharedInstance().logInfo(TAG, "Callbacks are not provided. Status of setup operation: " + (resultMap != null ? resultMap.get("status") : null));
                } else if (resultMap != null && Integer.parseInt(resultMap.get("status").toString()) == 0 ) {
                    SyncLogger.getSharedInstance().logInfo(TAG, "Application setup completed, invoking success callback");
                    callback.onSuccess(resultMap);
                } else {
                    SyncLogger.getSharedInstance().logError(TAG, "Application setup failed with error: " + error.getMessage() + ". Invoking failure callback");
                    // The callback receives whatever nullifyCause returns rather than the engine's
                    // error reference itself.
                    OfflineObjectsException generatedError = error.nullifyCause();
                    callback.onFailure(generatedError);
                }
            }
        });
    }

    /**
     * Statements are built, executed as a single transaction, and then the upload cache is
     * cleared. isRollbackSuccessful is set only after both steps finish without throwing.
     * onSuccess is called outside the try block, so an exception thrown by the caller's success
     * handler is not turned into a failure callback.
     */
    public static void rollback(final SyncCallback syncCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Rollback on Application Start.");
        boolean isRollbackSuccessful = false;
        try {
            KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(buildPreparedStatementsForRollbackForApplication());
            // Runs only if the database transaction did not throw, so a failed rollback leaves the
            // upload cache intact.
            UploadCacheManager.getSharedInstance().clearAll();
            isRollbackSuccessful = true;
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG, "Application rollback failed with error: " + e.getMessage());
            if (syncCallback != null) {
                syncCallback.onFailure(e);
            } else {
                CommonUtils.printMissingCallbackMsg(TAG, "Callbacks are not provided. Status of Rollback on Application: " + false);
            }
        } catch (RuntimeException rte) {
            SyncLogger.getSharedInstance().logError(TAG, "Application rollback failed with error: " + rte.getMessage());
            if (syncCallback != null) {
                syncCallback.onFailure(new OfflineObjectsException(
                        2471,
                        "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while trying to perform rollback", rte.getMessage()),
                        rte
                ));
            } else {
                CommonUtils.printMissingCallbackMsg(TAG, "Callbacks are not provided. Status of Rollback on Application: " + false);
            }
        }
        if (isRollbackSuccessful) {
            if (syncCallback != null) {
                SyncLogger.getSharedInstance().logInfo(TAG, "Application rollback is successful");
                syncCallback.onSuccess(isRollbackSuccessful);
            } else {
                CommonUtils.printMissingCallbackMsg(TAG, "Callbacks are not provided. Status of Rollback on Application: " + isRollbackSuccessful);
            }
        }
    }

    /**
     * Collects rollback statements from each object service named in the setup context and returns
     * them in one list; 32 is only an initial capacity. The order follows the HashMap key set's
     * iteration order. A null or empty context means setup never ran or a drop followed, and this
     * raises error 2471.
     */
    private static ArrayList<KNYPreparedStatement> buildPreparedStatementsForRollbackForApplication() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application Start.");
        ArrayList<KNYPreparedStatement> allPreparedStatements = new ArrayList<KNYPreparedStatement>(32);
        try {
            HashMap<String, Map<String, String>> objectServicesListContext = SetupManager.getSharedInstance().getObjectServicesListContext();
            if (objectServicesListContext != null && objectServicesListContext.size() != 0) {
                Set<String> objectServicesNameSet = objectServicesListContext.keySet();
                for (String objectServiceName : objectServicesNameSet) {
                    // A lookup failure for a name propagates as an OfflineObjectsException, so
                    // rollback fails before any statement is executed.
                    KSSDKObjectService objectService = KSSDKObjectService.getInstanceByName(objectServiceName);
                    allPreparedStatements.addAll(objectService.buildPreparedStatementsForRollbackForObjectService());
                }
            } else {
                SyncLogger.getSharedInstance().logError(
                        TAG + " : buildPreparedStatementsForRollbackForApplication",
                        "Building PreparedStatements For Rollback on Application failed with error " + "Rollback should not be called without setup or after drop");
                throw new OfflineObjectsException(
                        2471,
                        "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while trying to perform rollback", "Rollback should not be called without setup or after drop")
                );
            }
        } catch (RuntimeException roe) {
            SyncLogger.getSharedInstance().logError(
                    TAG + " : buildPreparedStatementsForRollbackForApplication",
                    "Building PreparedStatements For Rollback on Application failed with error " + roe.getMessage()
            );
            throw new OfflineObjectsException(
                    2471,
                    "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred while trying to perform rollback", "Building PreparedStatements For Rollback on Application failed with error " + roe.getMessage()), roe
            );
        }
        SyncLogger.getSharedInstance().logInfo(
                TAG + " : buildPreparedStatementsForRollbackForApplication",
                "Building PreparedStatements For Rollback on Application is successful."
        );
        return allPreparedStatements;
    }

    /**
     * The query runs only when validateSQLQueryString returns true. Otherwise results stays null
     * and onSuccess receives null. The result is a list of row maps returned by
     * KSSyncDatabaseHelper.
     */
    public static void executeSelectQuery(String selectQuery, final SyncCallback syncCallback) {
        SyncLogger.getSharedInstance().logDebug(TAG, "Execute Select Query Started");
        // Starts true and is cleared only in the catch block, so exactly one of onFailure and
        // onSuccess fires for a non-null callback.
        boolean isExecuteSelectQuerySuccessful = true;
        List<HashMap<String, Object>> results = null;
        try {
            if (CommonUtils.validateSQLQueryString(selectQuery))
                results = KSSyncDatabaseHelper.executeSelectQuery(selectQuery);
        } catch (OfflineObjectsException e) {
            isExecuteSelectQuerySuccessful = false;
            SyncLogger.getSharedInstance().logError(TAG, "Execute Select Query failed with error: " + e.getMessage());
            if (syncCallback != null) {
                syncCallback.onFailure(e);
            }
        }
        if (isExecuteSelectQuerySuccessful) {
            if (syncCallback != null) {
                SyncLogger.getSharedInstance().logDebug(TAG, "Execute Select Query is successful");
                syncCallback.onSuccess(results);
            }
        }
        if (syncCallback == null) {
            SyncLogger.getSharedInstance().logDebug(TAG, "Callbacks are not provided. Status of Execute Select Query: " + isExecuteSelectQuerySuccessful);
        }
    }

    /**
     * Delegates to ApplicationSyncHelper. Only runtime exceptions thrown synchronously by
     * startSync are caught here; they become error 2460 and go through invokeFailureCallBack,
     * which also takes the message to log when no callback is given.
     */
    public static void startSync(
            Map<String, Object> options, SyncCallback syncCallback, SyncProgressCallback syncProgressCallback
    ) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Application Sync Called.");
        try {
            ApplicationSyncHelper.getSharedInstance().startSync(options, syncCallback, syncProgressCallback);
        } catch (RuntimeException rte) {
            SyncLogger.getSharedInstance().logError("Application Sync", "Application Sync failed with error " + rte.getMessage());
            SyncMFUtils.invokeFailureCallBack(
                    syncCallback,
                    new OfflineObjectsException(
                            2460,
                            "OfflineObjectsError",
                            String.format("%s", "Application Sync failed " + rte.getMessage())
                    ), TAG, "Callbacks are not provided. Application sync failed. "
            );
        }
    }
}
