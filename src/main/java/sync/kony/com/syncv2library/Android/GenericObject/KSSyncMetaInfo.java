/*
 * Keeps sync counters for one object service: an upload session number, a replay sequence number
 * and the last generated id. The constructor loads stored values through MetaInfoUtils and falls
 * back to 1, 1 and -1. Each method that advances a counter changes the field in memory and then
 * writes the next value back through MetaInfoUtils. It does this while locked on this instance, so
 * concurrent callers get distinct numbers.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetaInfoUtils;

public class KSSyncMetaInfo
{
    private int uploadSyncSessionNumber;
    private int replaySequenceNumber;
    private int lastGeneratedId;
    private final String objectServiceName;

    public KSSyncMetaInfo(String theObjectServiceName) throws OfflineObjectsException
	{
        uploadSyncSessionNumber = 1;
        replaySequenceNumber = 1;
        lastGeneratedId = -1;
        objectServiceName = theObjectServiceName;
        this.init();
	}

	/**
	 * Keys are matched case-insensitively, and their values must be Integer instances for the
	 * casts to succeed; a null map keeps the defaults.
	 */
	private void init() throws OfflineObjectsException
	{
        Map<String, Object> allMetaInfo = MetaInfoUtils.getMetaInfoForObjectServiceName(objectServiceName);
        if(allMetaInfo != null)
        {
            for (Map.Entry<String, Object> anEntry : allMetaInfo.entrySet())
            {
                String metaInfoKey = anEntry.getKey();
                if (metaInfoKey.equalsIgnoreCase("uploadsessionno"))
                {
                    uploadSyncSessionNumber = (Integer)anEntry.getValue();
                }
                else if(metaInfoKey.equalsIgnoreCase("replaysequencenumber"))
                {
                    replaySequenceNumber = (Integer)anEntry.getValue();
                }
                else if(metaInfoKey.equalsIgnoreCase("lastgeneratedid"))
                {
                    lastGeneratedId = (Integer)anEntry.getValue();
                    // Generated ids are negative; any non-negative stored value resets to -1.
                    lastGeneratedId = (lastGeneratedId  <= -1) ? lastGeneratedId : -1;
                }
            }
        }
	}

	/**
	 * Hands out negative ids counting downward: with -1 stored it returns -1 and persists -2, so
	 * the next call returns -2.
	 */
	public int getLastGeneratedId() throws OfflineObjectsException
	{
		synchronized(this)
		{
			int generatedId = lastGeneratedId;
            lastGeneratedId--;

            HashMap<String, Object> lastGeneratedIdToSet = new HashMap<String, Object>(4);
            lastGeneratedIdToSet.put("lastgeneratedid", lastGeneratedId);
            MetaInfoUtils.updateMetaInfoForObjectServiceName(objectServiceName, lastGeneratedIdToSet);
            return generatedId;
		}
	}

	/**
	 * Returns the current number and persists its successor; for example, 1 is returned and 2 is
	 * stored.
	 */
	public int getReplaySequenceNumber() throws OfflineObjectsException
	{
	    synchronized(this)
	    {
	        int replayNumber = replaySequenceNumber;
            replaySequenceNumber++;

            HashMap<String, Object> replaySeqToSet = new HashMap<String, Object>(4);
            replaySeqToSet.put("replaysequencenumber", replaySequenceNumber);
            MetaInfoUtils.updateMetaInfoForObjectServiceName(objectServiceName, replaySeqToSet);

            return replayNumber;
	    }
	}

	/**
	 * One less than the next number to be handed out, so this is 0 while the counter still holds
	 * its default of 1.
	 */
	public int getLastReplaySequenceNumber()
	{
	    synchronized(this)
	    {
	        return replaySequenceNumber -1 ;
	    }
	}

	/**
	 * Only read here; no method in this class changes the upload session number after loading.
	 */
	public int getUploadSyncVersionNumber()
	{
	    synchronized(this)
	    {
	        return uploadSyncSessionNumber;
	    }
	}
}
