/*
 * Gathers the statistics of one sync run for one object: its name, start time, elapsed time, and
 * two lists of SyncBatch results for uploads and downloads. Adding a batch appends it to its list
 * and adds its record count to the matching upload or download total. setNumberOfRecordsSynced
 * must be called separately after batches are added, because toString and toMap only report the
 * combined count it has accumulated. toMap builds nested maps by calling SyncBatch.toMap with the
 * same omitCreationTime flag.
 */
package sync.kony.com.syncv2library.Android.Stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

/**
 *Model class contains, Name of object and ArrayList of upload and downloads stats
 */

public class SyncStats {

    /**
     * Stays 0 until setNumberOfRecordsSynced runs; no add method updates it.
     */
    private int numberOfRecordsSynced;
    private long startTime;
    private long syncElapsedTime;
    private int totalRecordsDownloaded;
    private int totalRecordsUploaded;
    
    /**
     * The lists are returned directly by the getters, so callers share them; adding through a
     * getter skips the running totals kept by the add methods.
     */
    private final ArrayList<SyncBatch> uploadStats = new ArrayList<>(32);
    private final ArrayList<SyncBatch> downloadStats = new ArrayList<>(32);

    private String Name;

    public void setName(String name) {
        // A non-null name is stored as the result of
        // MetadataUtils.objectNameFromFullyQualifiedName; null is stored unchanged and later shows
        // as "null" in toString.
        if(null!=name) {
            Name = MetadataUtils.objectNameFromFullyQualifiedName(name);
        }else{
            Name=name;
        }
    }

    /**
     * adds the upload Stats to uploadStats
     * @param  uploadBatch batch of SyncStats
     */
    public void addUploadBatchStats(SyncBatch uploadBatch){
        uploadStats.add(uploadBatch);
        // Running total kept alongside the list, so getTotalRecordUploaded needs no loop.
        totalRecordsUploaded += uploadBatch.getNumberOfRecords();
    }

    /**
     * returns the array list of uploadStats
     * @return
     */
    public ArrayList<SyncBatch> getUploadStats(){
        return uploadStats;
    }

    /**
     * adds the download Stats to downloadStats
     * @param downloadBatch batch of SyncStats
     */
    public void addDownloadBatchStats(SyncBatch downloadBatch){
        downloadStats.add(downloadBatch);
        totalRecordsDownloaded += downloadBatch.getNumberOfRecords();
    }

    /**
     * returns the array list of download Stats
     * @return
     */
    public ArrayList<SyncBatch> getDownloadStats(){
        return downloadStats;
    }

    /**
     * Returns the total sync Elapsed Time
     * @return
     */
    public long getSyncElapsedTime() {
        return syncElapsedTime;
    }

    /**
     * sets total Sync Elapsed Time
     * @param elapsedTime
     */
    public void setSyncElapsedTime(long elapsedTime) {
        this.syncElapsedTime = elapsedTime;
    }

    /**
     * adds the records of all upload and download batches to the synced total
     */
    public void setNumberOfRecordsSynced(){
        // Adds to the existing value without resetting it first: with uploads of 10 and 5 and one
        // download of 20, the first call gives 35 and a second call gives 70.
        for(SyncBatch s : uploadStats){
            numberOfRecordsSynced+=s.getNumberOfRecords();
        }
        for(SyncBatch s : downloadStats){
            numberOfRecordsSynced+=s.getNumberOfRecords();
        }
    }
    
	/**
	 * @return the totalRecordsDownloaded
	 */
	public int getTotalRecordDownloaded() {
		return totalRecordsDownloaded;
	}

	/**
	 * @return the totalRecordsUploaded
	 */
	public int getTotalRecordUploaded() {
		return totalRecordsUploaded;
	}

    @Override
    public String toString() {
        StringBuilder stationString = new StringBuilder("");
        // 1-based counters for the batch headers, kept separately for uploads and downloads.
        int s = 1;
        int j = 1;

        stationString.append("Name : "+Name+" \n");
        stationString.append("Start Time :"+startTime+" ms\n");
        stationString.append("Total Sync Time : "+syncElapsedTime+" ms\n");
        stationString.append("Total Records Synced : "+numberOfRecordsSynced+" \n");
        stationString.append("Total Records Downloaded :"+totalRecordsDownloaded+"\n");
        stationString.append("Total Records Uploaded :"+totalRecordsUploaded+"\n");
        stationString.append("Upload SyncStats\n");
        for(SyncBatch uploads : uploadStats) {
            stationString.append(" Upload Batch : "+s+" \n");
            stationString.append(uploads.toString());
            s++;
        }
        stationString.append("Download SyncStats\n");
        for(SyncBatch downloads : downloadStats){
            stationString.append(" Download Batch : "+j+" \n");
            stationString.append(downloads.toString());
            j++;
        }
        return stationString.toString();
    }

    /**
     * Map keys differ from field names here: totalUploadedRecords and totalDownloadedRecords.
     */
    public Map<String, Object> toMap(boolean omitCreationTime) {
        Map<String, Object> map = new HashMap<>(32);
        map.put("name", Name);
        map.put("startTime", startTime);
        map.put("syncElapsedTime", syncElapsedTime);
        map.put("numberOfRecordsSynced", numberOfRecordsSynced);
        map.put("totalUploadedRecords", totalRecordsUploaded);
        map.put("totalDownloadedRecords", totalRecordsDownloaded);
        List<Map<String,Object>> uploads = new ArrayList<>(32);
        for(SyncBatch s : uploadStats){
            // Each batch becomes its own map, so uploadStats and downloadStats hold lists of maps
            // in list order.
            uploads.add(s.toMap(omitCreationTime));
        }
        map.put("uploadStats", uploads);
        List<Map<String,Object>> downloads = new ArrayList<>(32);
        for(SyncBatch d : downloadStats){
            downloads.add(d.toMap(omitCreationTime));
        }
        map.put("downloadStats", downloads);
        return map;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
