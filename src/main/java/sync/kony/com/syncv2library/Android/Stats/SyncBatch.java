/*
 * Holds timing and record-count figures for one upload or download batch. It renders them either
 * as indented text lines or as a key/value map. SyncStats collects these objects in separate
 * upload and download lists and adds up their record counts. The map form can leave out the SDK
 * object creation time when the caller asks for it.
 */
package sync.kony.com.syncv2library.Android.Stats;

import java.util.HashMap;
import java.util.Map;

/**
 * Model class contains the statistics of Syncs(Upload/Download) performed
 */
public class SyncBatch {

    /**
     * Record count of this batch; SyncStats adds it to its upload or download total when the batch
     * is added.
     */
    private int    numberOfRecords;
    /**
     * The time fields are stored exactly as the caller set them, with no unit conversion or
     * checks.
     */
    private long   requestCreationTime;
    private long   networkDurationTime;
    private long   SDKObjectCreationTime;
    private long   responseParsingTime;
    private long   dataPersistenceTime;
    /**
     * Batch position as set by the caller; it is separate from the 1-based counter that
     * SyncStats.toString prints.
     */
    private int    batchNumber;

    public int getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(int batchNumber) {
        this.batchNumber = batchNumber;
    }

    public int getNumberOfRecords() {
        return numberOfRecords;
    }

    public void setNumberOfRecords(int numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public long getRequestCreationTime() {
        return requestCreationTime;
    }

    public void setRequestCreationTime(long requestCreationTime) {
        this.requestCreationTime = requestCreationTime;
    }

    public long getNetworkDurationTime() {
        return networkDurationTime;
    }

    public void setNetworkDurationTime(long networkDurationTime) {
        this.networkDurationTime = networkDurationTime;
    }

    public long getResponseParsingTime() {
        return responseParsingTime;
    }

    public void setResponseParsingTime(long responseParsingTime) {
        this.responseParsingTime = responseParsingTime;
    }

    public long getSDKObjectCreationTime() {
        return SDKObjectCreationTime;
    }

    public void setSDKObjectCreationTime(long SDKObjectCreationTime) {
        this.SDKObjectCreationTime = SDKObjectCreationTime;
    }

    public long getDataPersistenceTime() {
        return dataPersistenceTime;
    }

    public void setDataPersistenceTime(long dataPersistenceTime) {
        this.dataPersistenceTime = dataPersistenceTime;
    }

    @Override
    public String toString() {
        // Each value is printed on its own line with a two-space indent, so it nests under the "
        // Upload Batch : n" headers written by SyncStats.
        return "  Number of Records : "+numberOfRecords+" \n" +"  Request Creation Time : "+requestCreationTime+" \n" +
                "  Network Duration : "+networkDurationTime+" \n" +"  SDK Object Creation Time : "+SDKObjectCreationTime+" \n" +"  Response Parsing Time : "+responseParsingTime+" \n" +
                "  Data Persisting Time : "+dataPersistenceTime+" \n" + "  Batch Number : "+batchNumber+" \n" ;
    }

    public Map<String, Object> toMap(boolean omitCreationTime) {
        // Initial capacity 16 with the default 0.75 load factor holds all seven entries without
        // resizing.
        Map<String, Object> map = new HashMap<>(16);
        map.put("numberOfRecords", numberOfRecords);
        map.put("requestCreationTime", requestCreationTime);
        map.put("networkDurationTime", networkDurationTime);
        map.put("responseParsingTime", responseParsingTime);
        // The key is spelled dataPersistanceTime, unlike the field, so any reader of this map must
        // use that exact spelling.
        map.put("dataPersistanceTime", dataPersistenceTime);
        map.put("batchNumber", batchNumber);
        // With omitCreationTime true the map has six entries; with false, sdkObjectCreationTime is
        // added as a seventh.
        if(!omitCreationTime){
            map.put("sdkObjectCreationTime", SDKObjectCreationTime);
        }
        return map;
    }

}
