/*
 * Stores at most one pending upload request per sync object in a database table and replays it on
 * demand. persist writes an entry through the query generator, and retryCachedRequests reads an
 * object's entry, bumps its retry count and timestamp, posts the stored body again and then either
 * deletes the entry or keeps it for a later attempt, depending on the error. The table is the only
 * shared state, and the single instance from getSharedInstance carries no mutable fields. All
 * outcomes reach the caller through completion handlers rather than return values or thrown
 * exceptions.
 */
package sync.kony.com.syncv2library.Android.UploadCacheManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;

public class UploadCacheManager {

    /**
     * Class name used as the tag on every log line written here.
     */
    private String TAG = getClass().getName();

    /**
     * Class initialization of LazyLoader runs once, on the first call, so every call returns the
     * same object.
     */
    public static UploadCacheManager getSharedInstance() {
        return UploadCacheManager.LazyLoader.INSTANCE;
    }

    // This method is used to persist upload cache entries of a syncableObject
    public void persist(UploadCacheObject uploadCacheObject) throws OfflineObjectsException {
        // The map carries a reattempt count of 0 and the current timestamp, and the generator
        // builds an insert-or-replace statement from it.
        KNYPreparedStatement preparedStatement = UploadCacheSqlQueryGenerator.getPreparedStatementForCreate(uploadCacheObject.getUploadCacheObjectAsKeyValuePairs());
        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>();
        preparedStatements.add(preparedStatement);
        // The single statement still goes through the transaction helper; a database failure
        // propagates to the caller as OfflineObjectsException.
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(preparedStatements);
    }

    // This method is used to process the upload cache entry of a given syncableObject
    public void retryCachedRequests(final ISyncableObject syncableObject, ICompletionHandler completionHandler) {
        UploadCacheObject cacheEntry;
        try {
            // A read failure, or more than one row for the name, ends the retry here with a null
            // result and that error.
            cacheEntry = get(syncableObject.getFullyQualifiedName());
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG, "Error while getting cache entry for: "
                    + syncableObject.getFullyQualifiedName() + " with error : " + e.getMessage());
            completionHandler.completion(null, e);
            return;
        }

        if (cacheEntry == null) {
            SyncLogger.getSharedInstance().logInfo(TAG, "No cached requests found for object: "
                    + syncableObject.getFullyQualifiedName());
            // Having nothing to retry is not an error: the caller gets an empty map and a null
            // error.
            completionHandler.completion(new HashMap<>(), null);
        } else {
            try {
                // The attempt is recorded before the request is sent, so the count grows even if
                // no response arrives; the newer last_attempted also moves this entry later in the
                // ascending order used by getQueryForGettingUploadCacheEntriesInOrder.
                updateDateAndReAttemptCountForCacheObject(cacheEntry);
            } catch (OfflineObjectsException e) {
                SyncLogger.getSharedInstance().logError(TAG, "Error while updating cache entry for: "
                        + syncableObject.getFullyQualifiedName() + " with error : " + e.getMessage());
                completionHandler.completion(null, e);
                return;
            }

            // This callback decides whether the stored request survives for another attempt.
            retryUploadWithUploadCacheObject(syncableObject, cacheEntry, new ICacheProcessingCompletionHandler() {
                @Override
                public void completion(Object result, OfflineObjectsException error) {
                    if (error == null) {
                        SyncLogger.getSharedInstance().logError(TAG, "Cache processing successful for object: "
                                + syncableObject.getFullyQualifiedName());
                        // Success
                        try {
                            // After a successful upload the entry is deleted so the same request
                            // is not replayed; the result is the map holding cacheUploadErrors.
                            remove(syncableObject.getFullyQualifiedName());
                        } catch (OfflineObjectsException eoo) {
                            SyncLogger.getSharedInstance().logError(TAG, "Cache processing failed as unable to clear cache for object: "
                                    + syncableObject.getFullyQualifiedName() + " with error : " + eoo.getMessage());
                            // If an exception occurs while clearing the cache, pass it as an argument in the completion block of this operation
                            error = eoo;
                        }
                        // If the delete failed, the caller gets the successful response together
                        // with the delete error.
                        completionHandler.completion(result, error);
                        return;
                    }

                    // The error's user info is read as a map and its "httpStatus" entry taken as
                    // the status; an error without user info or that entry is not treated as 429.
                    Object userInfo = error.getUserInfo();
                    Object httpStatus = userInfo instanceof Map ? ((Map) userInfo).get("httpStatus") : null;
                    int httpStatusCode = httpStatus instanceof Integer ? (Integer) httpStatus : -1;
                    // Errors with codes 2031, 2032 or 2044, or carrying HTTP 429, keep the entry
                    // for a later retry; any other error drops it. For example, user info
                    // {"httpStatus": 429} keeps the entry, but {"httpStatus": "429"} holds a
                    // String, yields -1, and the entry is removed unless the code matches.
                    boolean isServerFailureOrRateLimit = error.getErrorCode() == 2031
                            || error.getErrorCode() == 2032
                            || error.getErrorCode() == 2044
                            || httpStatusCode == 429;

                    if (isServerFailureOrRateLimit) {
                        completionHandler.completion(result, error);
                    } else {
                        try {
                            // A failure outside the retryable set removes the entry so it is not
                            // sent again; the original error is still reported below.
                            UploadCacheManager.getSharedInstance().remove(syncableObject.getFullyQualifiedName());
                        } catch (OfflineObjectsException eoo) {
                            // If an exception occurs while removing the cache, return it as an error
                            SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:uploadDataForObject]", "Upload failed as there was an error while clearing upload cache: " + error.toString());
                            // Here the removal error is reported in place of the upload error.
                            completionHandler.completion(result, eoo);
                            return;
                        }
                        completionHandler.completion(result, error);
                    }
                }
            });
        }
    }

    // This method is used to get uploadCache entry of given syncableObject
    private UploadCacheObject get(String objectName) throws OfflineObjectsException {
        // Selects rows by object name. It returns null when there are none, throws 2913 when there
        // are several, and otherwise builds the object from the first row.
        List<HashMap<String, Object>> selectResult = KSSyncDatabaseHelper.executeSelectPreparedStatement(
                UploadCacheSqlQueryGenerator.getPreparedStatementForSelect(objectName));
        if (selectResult.size() == 0) {
            SyncLogger.getSharedInstance().logDebug(TAG, "No cache entry for given object");
            return null;
        } else if (selectResult.size() > 1) {
            SyncLogger.getSharedInstance().logError(TAG, "Duplicate entry for objectName: " + objectName + " in upload cache");
            throw new OfflineObjectsException(2913,
                    "OfflineObjectsError", "Upload cache has duplicate cache entry for same sync object");
        }
        // Column names must match the keys from getUploadCacheObjectAsKeyValuePairs;
        // String.valueOf turns a null column into the text "null", and the retry columns are not
        // read back.
        return new UploadCacheObject(String.valueOf(selectResult.get(0).get("object_name")), String.valueOf(selectResult.get(0).get("object_type")),
                String.valueOf(selectResult.get(0).get("request_body")), String.valueOf(selectResult.get(0).get("request_id")), String.valueOf(selectResult.get(0).get("request_context")));
    }

    // This method is used to delete given record from upload cache
    public void remove(String objectName) throws OfflineObjectsException {
        // Deletes every row with this object name; the generator drops the WHERE clause for a null
        // name, which would empty the table.
        KSSyncDatabaseHelper.executePreparedStatement(UploadCacheSqlQueryGenerator.getPreparedStatementForDelete(objectName));
        SyncLogger.getSharedInstance().logInfo(TAG, "Successfully cleared upload cache entry for the sync object: " + objectName);
    }

    // This method is used to clear entire upload cache
    public void clearAll() throws OfflineObjectsException {
        // A null name makes the generator omit the WHERE clause, so every cached request is
        // deleted.
        KSSyncDatabaseHelper.executePreparedStatement(UploadCacheSqlQueryGenerator.getPreparedStatementForDelete(null));
    }

    // This method is used to increment the retry count and update last attempted time stamp of given Upload Cache Entry
    public void updateDateAndReAttemptCountForCacheObject(UploadCacheObject cacheEntry) throws OfflineObjectsException {
        // Matches the row by request id rather than object name, and runs a plain SQL string in
        // which the generator has already doubled any quotes in the id.
        KSSyncDatabaseHelper.executeQuery(UploadCacheSqlQueryGenerator.getQueryForUpdatingLastAttemptDetails(cacheEntry.getRequestCacheId()));
        SyncLogger.getSharedInstance().logInfo(TAG, "Successfully cleared upload cache");
    }

    /**
     * <p> This internal method will be used to make a request with the cached request param's
     *
     * @param syncableObject,      SyncableObject for which the API call has to made
     * @param uploadCacheObject,   The UploadCacheObject containing the sync object specific headers, request body
     * @param completionHandler,   The completion handler for the api call
     */
    private void retryUploadWithUploadCacheObject(ISyncableObject syncableObject,
                                                  UploadCacheObject uploadCacheObject,
                                                  ICacheProcessingCompletionHandler completionHandler) {
        // Builds headers, decodes the stored context JSON for query parameters and posts the
        // stored body. The network reply, or any preparation failure, becomes a single call on the
        // cache-processing handler.
        try {
            String endPtUrlString = syncableObject.getEndPointURLString();
            HashMap<String, String> headerParameters = new HashMap<>(4);
            headerParameters.put("X-Http-Method-Override", "UPLOAD");
            // Sends the stored request id, the same value whose row was just updated.
            headerParameters.put("X-Kony-RequestCacheId", uploadCacheObject.getRequestCacheId());
            String apiVersion = syncableObject.version();
            // The version header is added only when the sync object reports a version.
            if (apiVersion != null) {
                headerParameters.put("X-Kony-API-Version", apiVersion);
            }
            String requestBody = uploadCacheObject.getRequestBody();
            String requestContextJSONString = uploadCacheObject.getRequestContext();
            Map<String, Object> connectionServiceInfo = new HashMap<>(2);
            // The network layer receives the Android application context through this map.
            connectionServiceInfo.put("context", KSApplicationObject.getInstance().getApplicationContext());

            Gson gson = new Gson();
            Type stringStringMap = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            // Only the queryParams entry of the decoded context is used, and it is passed to POST
            // unchanged.
            HashMap<String, Object> requestContextMap = gson.fromJson(requestContextJSONString, stringStringMap);
            Map queryParams = (Map) requestContextMap.get("queryParams");

            SyncNetworkUtils.POST(endPtUrlString, headerParameters, queryParams, requestBody, new INetworkSyncCallback() {
                @Override
                public void onNetworkResponseReceived(String result, NetworkException error) {

                    OfflineObjectsException offlineObjectsError;
                    try {
                        if (error == null) {

                            // An empty body counts as failure 2476. That code is outside the
                            // retryable set and the error has no user info, so retryCachedRequests
                            // removes the entry.
                            if (CommonUtils.isNullOrEmptyString(result)) {
                                SyncLogger.getSharedInstance().logError(TAG, "Upload cache response validation failed ");
                                offlineObjectsError = new OfflineObjectsException(2476, "OfflineObjectsError", "Pending sync requests failed with an error");
                                completionHandler.completion((Object) result, offlineObjectsError);
                                return;
                            }

                            // The response is parsed and fully processed before batch errors are
                            // read, so a processing failure skips the success result.
                            Map<String, Object> parsedResponse = RequestResponseUtils.getResponseDictionaryFormResponse(syncableObject, result);
                            UploadCacheManager.this.processParsedUploadResponse(syncableObject, parsedResponse);

                            // If the response has no uploadBatchErrors, the list is null and the
                            // result map holds null under cacheUploadErrors.
                            List<Map<String, Object>> uploadResponseErrorList = (List<Map<String, Object>>) parsedResponse.get("uploadBatchErrors");

                            completionHandler.completion(new HashMap<String, Object>() {
                                {
                                    put("cacheUploadErrors", uploadResponseErrorList);
                                }
                            }, null);

                        } else {
                            // Keeps the network error's code, domain, message and cause, and
                            // copies its user info so the httpStatus check can find a 429.
                            offlineObjectsError = new OfflineObjectsException(error.getErrorCode(), error.getDomain(), error.getMessage(), error);
                            offlineObjectsError.setUserInfo(error.getUserInfo());
                            completionHandler.completion(result, offlineObjectsError);
                        }
                    } catch (OfflineObjectsException e) {
                        // Parsing or processing failures go to the handler with the raw response
                        // text as the result.
                        completionHandler.completion(result, e);
                    }
                }
            }, connectionServiceInfo);
        } catch (OfflineObjectsException error) {
            // An OfflineObjectsException raised while preparing the request is reported with a
            // null result, and nothing is sent.
            completionHandler.completion(null, error);
        }
    }

    /**
     * Extracts records and metadata, checks the metadata, gives the records to the sync object and
     * then persists its updates. If the metadata check throws, onObjectsUpload and the persist
     * step are never reached.
     */
    private void processParsedUploadResponse(ISyncableObject syncableObject, Map<String, Object> parsedResponse) throws OfflineObjectsException {

        List<SDKObject> dataObjects;
        UploadResponseMetadata uploadMetadata;

        try {
            // Only the metadataObject cast is checked at runtime, and a wrong type there becomes
            // error 2473. The generic List cast is unchecked, so wrong element types are not
            // caught here.
            dataObjects = (List<SDKObject>) parsedResponse.get("dataObjects");
            uploadMetadata = (UploadResponseMetadata) parsedResponse.get("metadataObject");
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError(TAG, e.toString());
            throw new OfflineObjectsException(2473,
                    "OfflineObjectsError",
                    String.format("%s: %s", "Sync upload failed with an error", "Error while retrieving objects from parsed upload response " + e.getMessage()), e);
        }

        // Check the upload metadata for errors
        MetadataUtils.checkForErrorsInMetadata(uploadMetadata);

        // Hand the uploaded records to the sync object
        syncableObject.onObjectsUpload(dataObjects, uploadMetadata);

        // Persist the updates carried by the upload response
        syncableObject.persistUpdatesFromUploadResponse();
    }

    /**
     * The result is the response map on success, otherwise the raw response text or null.
     */
    private interface ICacheProcessingCompletionHandler {
        // Completion handler for processing a cached upload request
        void completion(Object result, OfflineObjectsException error);
    }

    // Holder for the lazily created shared instance
    private static class LazyLoader {
        /**
         * Created when LazyLoader is first initialized, which happens on the first
         * getSharedInstance call.
         */
        private static final UploadCacheManager INSTANCE = new UploadCacheManager();
    }
}
