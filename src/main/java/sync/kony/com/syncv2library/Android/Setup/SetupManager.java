/*
 * Runs metadata setup for a set of object services and then answers metadata lookups from the
 * results. setup copies the caller's service map and creates the meta tables. It then starts one
 * ObjectServiceSetupTask per service, with this shared instance as the listener. taskEventReceived
 * counts tasks that end or error, and stores each service's RootMetadataObject in setupContext or
 * records the failure in SetupStatus. Once the count equals the number of services, it notifies
 * SyncEngine and calls the completion handler. The objectMetadataForSDKObjectName overloads read
 * setupContext together with the copied service map, so they find metadata only after a setup has
 * stored it and before reset clears it.
 */
package sync.kony.com.syncv2library.Android.Setup;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.TaskEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.Tasks.ObjectServiceSetupTask;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Setup.Utils.ObjectServiceMetadataContext;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * A single process-wide instance, built by LazyLoader, which is also the listener that every setup
 * task reports to.
 */
public class SetupManager implements ITaskListener {

    private final String TAG = SetupManager.class.getName();

    /**
     * Number of tasks in the current run that have reported Ended or Errored; it is compared with
     * the service count to detect that the run is complete.
     */
    private final AtomicInteger refreshCounter;
    /**
     * Tasks of the current run keyed by service name; an event whose service is not in this map is
     * ignored and not counted, which is what happens after a completed run or a reset has cleared
     * the map.
     */
    private final HashMap<String, ObjectServiceSetupTask> objectServiceSetupTaskMap;
    /**
     * Parsed metadata per successfully set-up service; a new setup does not clear it, so entries
     * from earlier runs stay until the same service succeeds again or reset is called.
     */
    private final HashMap<String, RootMetadataObject> setupContext;
    private final SetupStatus setupStatus;
    /**
     * Copy of the caller's map from service name to properties; lookups read its "url" and
     * "version" entries; reset sets it to null.
     */
    private HashMap <String, Map<String,String>> objectServiceListContext;
    private ICompletionHandler setUpCompletionHandler;

    /**
     * Private so that LazyLoader's holder is the only place an instance is created.
     */
    private SetupManager () {
        refreshCounter = new AtomicInteger(0);
        objectServiceSetupTaskMap = new HashMap<>(4);
        setupContext = new HashMap<>(32);
        setupStatus = new SetupStatus();
    }

    /**
     * The holder class is initialised by the JVM on first access, so the instance is created
     * lazily and only once.
     */
    public static SetupManager getSharedInstance() {
        return LazyLoader.INSTANCE;
    }

    //To find the Offline Objects exception or wrap the task exception into a new Offline Objects exception
    private static OfflineObjectsException getOfflineObjectException(Map<String, Object> errorContext) {
        // A sync exception already carried in the error context is returned unchanged; otherwise a
        // generic 2332 error is built that wraps the context's "ErrorContext" list.
        OfflineObjectsException errorContextOfflineObjectException =
                SyncUtils.getSyncExceptionFromTaskErrorContext(errorContext);

        if(errorContextOfflineObjectException != null)
            return errorContextOfflineObjectException;
        else
            return new OfflineObjectsException(2332,
                    "OfflineObjectsError",
                    String.format("%s: %s",
                            "Metadata refresh failed with an error",
                            "Unknown error in metadata manager "),
                    ((ArrayList)errorContext.get("ErrorContext"))
            );
    }

    //Returns the default namespace name when none is given
    private static String getNameSpace(String nameSpaceName) {
        // A null or empty name becomes "kony_unnamed", the same key the lookups compare against
        // when building the endpoint URL.
        return (CommonUtils.isNullOrEmptyString(nameSpaceName))?"kony_unnamed":nameSpaceName;
    }

    //To create meta table. 
    private static void createKonySyncMetaTables() throws OfflineObjectsException {
        MetadataUtils.setupMetaTables();
    }

    /**
     * Clears only the counter and the task map, so setupContext and setupStatus remain readable by
     * the completion handler and by later callers.
     */
    private void resetMetadataRefresherTaskProperties () {
        refreshCounter.set(0);
        objectServiceSetupTaskMap.clear();
    }

    //This method will start the setup task for objects.
    public void setup(final HashMap<String, Object> options,
                      final Map<String, Map<String, String>> objectServiceListContext,
                      final ICompletionHandler setUpCompletionHandler)
            throws OfflineObjectsException {

        // Must run before the empty-map check so that the completion handler field is set before
        // invokeSetupCompletionHandler uses it; if the meta tables cannot be created this throws
        // and no task is started.
        intializeValuesForSetup(objectServiceListContext, setUpCompletionHandler);

        boolean incrementalSetup = OptionsHelper.isIncrementalSetupEnabled(options);
        // With an empty service map no task starts, so the handler is called here directly.
        if (objectServiceListContext.isEmpty()) {
            SyncEngine.getSharedInstance().setupTaskCompleted();
            invokeSetupCompletionHandler();
            return;
        }
        // One task per service, each with its own metadata context built from that service's
        // properties and the same incremental flag.
        for (final String objectServiceName: objectServiceListContext.keySet()) {
            final ObjectServiceSetupTask objectServiceSetupTask = new ObjectServiceSetupTask();

            final ObjectServiceMetadataContext objectServiceMetadataContext =
                    new ObjectServiceMetadataContext(objectServiceName,
                            objectServiceListContext.get(objectServiceName));

            // taskEventReceived reads "objectServiceMetadataContext" back from this input context
            // to learn which service an event belongs to.
            objectServiceSetupTask.setInputContext(new HashMap<String, Object>() {{
                put("objectServiceMetadataContext", objectServiceMetadataContext);
                put("incrementalSetup", incrementalSetup);
            }});

            //Subscribe for TaskChanged Listener
            objectServiceSetupTask.subscribeForTaskUpdates(this);
            // Put under the instance lock that taskEventReceived also holds, and before start, so
            // a task that finishes immediately is already in the map; otherwise its event would be
            // dropped and the count would never reach the total.
            synchronized (this) {
                objectServiceSetupTaskMap.put(objectServiceName, objectServiceSetupTask);
            }
            objectServiceSetupTask.start();
        }
    }

    @Override
    public synchronized void taskEventReceived(TaskEvent taskEvent) {

        // Only the terminal states Ended and Errored are acted on; every other state change is
        // ignored.
        TaskState taskState = taskEvent.getCurrentTaskState();

        if ((taskState == TaskState.Ended)
                || (taskState == TaskState.Errored)) {

            String objectServiceName =
                    ((ObjectServiceMetadataContext)taskEvent.getInputContext()
                            .get("objectServiceMetadataContext")).getName();

            ObjectServiceSetupTask objectServiceSetupTask = objectServiceSetupTaskMap.get(objectServiceName);

            if(objectServiceSetupTask != null) {
                // Counts failures as well as successes, so the handler is still called when every
                // task errors.
                refreshCounter.incrementAndGet();
                if (taskState == TaskState.Ended) {
                    SyncLogger.getSharedInstance().logDebug(TAG,"Finished refreshing metadata for Object service, " + objectServiceName);
                    // Stores the task's "rootMetadataObject" output, replacing any entry from an
                    // earlier run for the same service.
                    setupContext.put(objectServiceName, (RootMetadataObject) taskEvent.getOutputContext().get("rootMetadataObject"));
                    setupStatus.setSuccessfulStatusForObjectService(objectServiceName);

                } else {
                    SyncLogger.getSharedInstance().logFatal(TAG,"Couldn't refresh metadata for Object service, " + objectServiceName);
                    SyncLogger.getSharedInstance().logError(TAG,"Task Error in " +
                            taskEvent.getEventSourceTask() + ": " + taskEvent.getErrorContext());
                    OfflineObjectsException offlineObjectsException =
                            getOfflineObjectException(taskEvent.getErrorContext()).nullifyCause();
                    setupStatus.setFailureStatusForObjectService(objectServiceName, offlineObjectsException);
                }

                //Un subscribe for TaskChanged Listener
                objectServiceSetupTaskMap.get(objectServiceName).unsubscribeForTaskUpdates(this);

                // Example: with services A and B, A ends (count 1) and then B errors (count 2,
                // equal to size 2), so the counters reset, SyncEngine is told and the handler
                // receives the failure.
                if (refreshCounter.intValue() > 0 &&
                        refreshCounter.intValue() == objectServiceListContext.size()) {
                    resetMetadataRefresherTaskProperties();
                    SyncEngine.getSharedInstance().setupTaskCompleted();
                    invokeSetupCompletionHandler();
                }
            }
        }
    }

    /**
     * Any failed service makes the whole run an error: the handler gets null plus a 2332 exception
     * whose userInfo "setupStatus" holds a snapshot of results. With no failures it gets
     * {"status": 0} and null. Successful services of a partly failed run still have their metadata
     * in setupContext.
     */
    private void invokeSetupCompletionHandler() {
        if (setupStatus.getFailedObjectServices().size() > 0) {
            OfflineObjectsException offlineObjectsException = new OfflineObjectsException(2332,
                    "OfflineObjectsError",
                    String.format("%s: %s",
                            "Metadata refresh failed with an error",
                            "setupStatus: " + setupStatus.toString()));

            HashMap<String, Object> UserParams = new HashMap<>();
            UserParams.put("setupStatus", setupStatus.getSetupStatus());
            offlineObjectsException.setUserInfo(UserParams);
            setUpCompletionHandler.completion(null,offlineObjectsException);
        } else {
            setUpCompletionHandler.completion(new HashMap<String, Object>() {{
                put("status", 0);
            }}, null);
        }
    }

    /**
     * Unlike the end of a run, this also drops stored metadata, the status and the service map,
     * under the same lock the task callback uses.
     */
    private void clearMetadataObjects() {
        synchronized (this) {
            refreshCounter.set(0);
            setupContext.clear();
            setupStatus.clear();
            objectServiceListContext = null;
            objectServiceSetupTaskMap.clear();
        }
    }

    public void reset () {
        clearMetadataObjects();
    }

    private void intializeValuesForSetup(Map<String, Map<String,String>> objectServiceListContext, ICompletionHandler setUpCompletionHandler)
            throws OfflineObjectsException	{
        // Locks on the task map rather than on this instance.
        synchronized (objectServiceSetupTaskMap) {
            this.setUpCompletionHandler = setUpCompletionHandler;
            this.setupStatus.clear();
            // Copies the caller's map, so later changes to it do not change the completion count
            // or the lookups.
            this.objectServiceListContext = new HashMap<>(objectServiceListContext);
            createKonySyncMetaTables();
        }
    }

    /**
     * returns true or false depending on whether the UC is enabled or not
     */
    public boolean isUploadCacheEnabledForSyncObject(ISyncableObject object) {
        // False when no metadata has been stored for the object's service, as well as when the
        // stored metadata has upload cache disabled.
        RootMetadataObject objServMetaObject = getSharedInstance().getSetupContext().get(object.getObjectServiceName());
        if (objServMetaObject != null) {
            return objServMetaObject.isUploadCacheEnabled();
        }
        return false;
    }

    /**
     * This method is used to get the setup status.
     */
    public SetupStatus getSetupStatus() {
        // The live status object, which is cleared when the next setup starts.
        return this.setupStatus;
    }

    /**
     * This method will return the setup context of the object.
     */
    public HashMap<String, RootMetadataObject> getSetupContext() {
        // The live map itself, not a copy.
        return this.setupContext;
    }

    /**
     * This method will return the list of object service.
     */
    public HashMap<String, Map<String, String>> getObjectServicesListContext() {
        return this.objectServiceListContext;
    }

    /**
     * This method is used to fetch object metadata
     */
    public ObjectMetadata objectMetadataForSDKObjectName(String objectName, String namespaceName)
            throws OfflineObjectsException {
        // Searches every stored service that is also in the current service list and returns the
        // first one whose namespace holds the object; HashMap order decides which service wins
        // when more than one has the object.
        for (Map.Entry<String, RootMetadataObject> entry : setupContext.entrySet()) {
            RootMetadataObject rootMetadataObject = setupContext.get(entry.getKey());
            if (rootMetadataObject != null && objectServiceListContext.containsKey(entry.getKey())) {
                namespaceName = getNameSpace(namespaceName);
                NamespaceMetadata namespaceMetadata = rootMetadataObject.getNamespaceMetadataDictionary().get(namespaceName);
                if (namespaceMetadata != null) {
                    ObjectMetadata objectMetadata = namespaceMetadata.getObjectMetadataDictionary().get(objectName);
                    if (objectMetadata != null) {
                        SyncLogger.getSharedInstance().logDebug(TAG,"Object metadata available for the given SDKObject "
                                + objectName + " in " + namespaceName + " namespace and " + entry.getKey() + " object service.");
                        // Fills in fields on the stored ObjectMetadata itself. Example: a url U
                        // with the unnamed namespace gives U + "/objects/Customer"; namespace
                        // "crm" gives U + "/objects/crm.Customer".
                        objectMetadata.setEndpointURL(objectServiceListContext.get(entry.getKey()).get("url")
                                + "/objects/" + ((namespaceName.equals("kony_unnamed"))? objectName :
                                (namespaceName + "." + objectName)));
                        objectMetadata.setVersion(objectServiceListContext.get(entry.getKey()).get("version"));
                        objectMetadata.setObjectServiceName(entry.getKey());
                        return objectMetadata;
                    }
                }
            }
        }
        SyncLogger.getSharedInstance().logError(TAG,"No object metadata available for the given SDKObject "
                + objectName + " in " + namespaceName + " namespace.");
        // Reached when no candidate service holds the object; the error code is 2333.
        throw new OfflineObjectsException(
                2333,
                "OfflineObjectsError",
                String.format("%s: %s",
                        "Object metadata not found for the given offline object",
                        objectName));
    }

    /**
     * This method is used to fetch object metadata
     */
    public ObjectMetadata objectMetadataForSDKObjectName(String objectServiceName, String objectName, String namespaceName)
            throws OfflineObjectsException {
        // Names the service explicitly. The helper returns null only when the namespace exists but
        // lacks the object; a missing root or a missing namespace throws from the helper instead.
        ObjectMetadata objectMetadata = objectMetaDataForSDKObjectNameUtil(objectServiceName, objectName, namespaceName);

        if(objectMetadata == null) {

            String errorMessage = "No object metadata available for the given SDKObject "
                    + objectName + " in " + namespaceName + " namespace and " + objectServiceName + " object service.";

            SyncLogger.getSharedInstance().logError(TAG,errorMessage);
            throw new OfflineObjectsException(
                    2333,
                    "OfflineObjectsError",
                    String.format("%s: %s",
                            "Object metadata not found for the given offline object",
                            errorMessage + " " + objectName));
        }
        return objectMetadata;
    }

    /**
     * This method is used to fetch object metadata
     */
    private ObjectMetadata objectMetaDataForSDKObjectNameUtil(String objectServiceName, String objectName, String namespaceName)
            throws OfflineObjectsException {
        // Error precedence: a missing root metadata or a service absent from the list gives 2335,
        // a missing namespace gives 2334, and a missing object returns null so that the caller
        // throws 2333.
        RootMetadataObject rootMetadataObject = setupContext.get(objectServiceName);
        if (rootMetadataObject != null && objectServiceListContext.containsKey(objectServiceName)) {
            namespaceName = getNameSpace(namespaceName);
            NamespaceMetadata namespaceMetadata = rootMetadataObject.getNamespaceMetadataDictionary().get(namespaceName);
            if(namespaceMetadata == null) {
                SyncLogger.getSharedInstance().logError(TAG,"No namespace metadata available for the given SDKObject "
                        + objectName + " in " + namespaceName + " namespace and " + objectServiceName + " object service.");
                throw new OfflineObjectsException(
                        2334,
                        "OfflineObjectsError",
                        String.format("%s: %s",
                                "Namespace metadata not found for the given offline object",
                                objectName));
            }
            ObjectMetadata objectMetadata = namespaceMetadata.getObjectMetadataDictionary().get(objectName);
            if (objectMetadata != null) {
                SyncLogger.getSharedInstance().logDebug(TAG,"Object metadata available for the given SDKObject "
                        + objectName + " in " + namespaceName + " namespace and " + objectServiceName + " object service.");
                // Same endpoint, version and service-name fill-in as the multi-service lookup,
                // written into the stored metadata object.
                objectMetadata.setEndpointURL(objectServiceListContext.get(objectServiceName).get("url")
                        + "/objects/" + ((namespaceName.equals("kony_unnamed"))? objectName :
                        (namespaceName + "." + objectName)));
                objectMetadata.setVersion(objectServiceListContext.get(objectServiceName).get("version"));
                objectMetadata.setObjectServiceName(objectServiceName);
                return objectMetadata;
            }
            return null;
        }

        SyncLogger.getSharedInstance().logError(TAG,"No root metadata available for the given SDKObject "
                + objectName + " in " + namespaceName + " namespace and " + objectServiceName + " object service.");
        throw new OfflineObjectsException(
                2335,
                "OfflineObjectsError",
                String.format("%s: %s",
                        "Root metadata not found for the given offline object",
                        objectName));
    }

    /**
     * Holder class whose static field is created when the class is first loaded, which happens on
     * the first getSharedInstance call.
     */
    private static class LazyLoader {
        private static final SetupManager INSTANCE = new SetupManager();
    }

}
