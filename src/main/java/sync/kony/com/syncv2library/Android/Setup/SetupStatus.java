/*
 * Collects the per-service results of one setup run: the names of services that succeeded and, for
 * each failed service, its list of exceptions. SetupManager writes through the package-private
 * setters from task callbacks and clears the object when each setup starts. Callers read it
 * through the live getters, toString, or the copied map from getSetupStatus.
 */
package sync.kony.com.syncv2library.Android.Setup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

public class SetupStatus {

    private final List<String> successfulObjectServices;
    private final ConcurrentHashMap<String, List<OfflineObjectsException>> failedObjectServices;

    public SetupStatus() {
        successfulObjectServices = new ArrayList<>(8);
        failedObjectServices = new ConcurrentHashMap<>(8);
    }

    // Internal methods to set successful status and failure status of object services
    void setSuccessfulStatusForObjectService(String objectServiceName) {

        // The add is locked on the list itself; clear, the getters and toString take no lock.
        synchronized (successfulObjectServices) {
            successfulObjectServices.add(objectServiceName);
        }
    }

    void setFailureStatusForObjectService(String objectServiceName, OfflineObjectsException offlineObjectsException) {
        // The existing list is copied, appended to and put back because the first entry is an
        // immutable singletonList. Example: the first failure stores [e1], and a second stores a
        // new list [e1, e2].
        synchronized (failedObjectServices) {
            if (failedObjectServices.containsKey(objectServiceName)) {
                List<OfflineObjectsException> offlineObjectsExceptions =
                        new ArrayList<>(failedObjectServices.get(objectServiceName));
                offlineObjectsExceptions.add(offlineObjectsException);
                failedObjectServices.put(objectServiceName, offlineObjectsExceptions);
            } else {
                failedObjectServices.put(objectServiceName, Collections.singletonList(offlineObjectsException));
            }
        }
    }

    /**
     * Method to clear the successful and failed object services
     */
    void clear() {
        successfulObjectServices.clear();
        failedObjectServices.clear();
    }

    /**
     * Method to return the list of successful object services
     */
    public List<String> getSuccessfulObjectServices() {
        // Returns the live list rather than a copy.
        return successfulObjectServices;
    }

    /**
     * Method to return the list of failed object services
     */
    public Map<String, List<OfflineObjectsException>> getFailedObjectServices() {
        return failedObjectServices;
    }

     /**
     * Method to return the setup status as readable text
     */
    @Override
    public String toString() {
        // Starts from Object.toString, which gives the class name and hash, then lists the
        // successes and then each failed service with its exceptions.
        final StringBuilder outString = new StringBuilder(super.toString());

        outString.append("\nSuccessful object services (")
                .append(successfulObjectServices.size())
                .append(" items) ...");
        for (String objectServiceName : successfulObjectServices) {
            outString.append('\n')
                    .append(objectServiceName);
        }
        outString.append("\n\nObject services with failures (")
                .append(failedObjectServices.size())
                .append(" items) ...");
        for (Map.Entry<String, List<OfflineObjectsException>> failureEntry : failedObjectServices.entrySet()) {
            outString.append("\n\n")
                    .append(failureEntry.getKey())
                    .append(" : ");
            for (OfflineObjectsException exception : failedObjectServices.get(failureEntry.getKey())) {
                outString.append('\n')
                        .append(exception);
            }
        }

        return outString.toString();
    }

     /**
     *  Method to return the setup status in hash map format which can be later reused by the consumer.
     */
    public HashMap<String,Object> getSetupStatus(){
        // Snapshot for consumers: the list and the map are copied at the top level only, so the
        // exception lists inside are shared with this object.
        HashMap<String,Object> setupStatus = new HashMap<>();
        setupStatus.put("successResponse",new ArrayList<>(successfulObjectServices));
        setupStatus.put("failureResponse",new ConcurrentHashMap<>(failedObjectServices));
        return setupStatus;
    }
}
