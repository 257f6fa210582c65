/*
 * Represents one record as a map from column names to values, plus a metadata object holding its
 * action, checksum, status, row id and error messages. Most accessors forward to that metadata, so
 * replacing it through setRecordMetadata changes what all of those getters return. The primary-key
 * helpers extract or compare key columns, and the upload variant treats any missing key as an
 * error.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

public class SDKObjectRecord
{
	// An HashMap as data container for the record.
    private final HashMap<String, Object> data;
	/**
	 * Both constructors create default metadata, and the record holds it by reference, so changes
	 * made through getRecordMetadata apply here.
	 */
	private SDKObjectRecordMetadata recordMetadata;
    private SDKObject parentObject;

	public SDKObjectRecord()
	{
		this.data = new HashMap<String, Object>(32);
		recordMetadata = new SDKObjectRecordMetadata();
	}
	
	/**
	 * Copies the given map's entries into a new map, so later puts on either map do not affect the
	 * other, though the values themselves are shared.
	 */
	public SDKObjectRecord(HashMap<String, Object> theData, SDKObject theObject)
	{
		this.data = new HashMap<String, Object>(theData);
    	recordMetadata = new SDKObjectRecordMetadata();
        parentObject = theObject;
	}
	
	public Object objectForKey(String theColumnName)
	{
		return data.get(theColumnName);
	}
	
	public void setObjectForKey(String theColumnName, Object theValue)
	{
		data.put(theColumnName, theValue);
	}

    public SDKObject getParentObject()
    {
        return this.parentObject;
    }

    public void setParentObject(SDKObject theParentObject)
    {
        this.parentObject = theParentObject;
    }

    public SDKObjectRecordAction getAction()
	{
		return recordMetadata.getAction();
	}
	
	public void setAction(SDKObjectRecordAction theAction)
	{
		recordMetadata.setAction(theAction);
	}
	
	public String getChecksum()
	{
		return recordMetadata.getCheckSum();
	}
	
	public void setChecksum(String theChecksum)
	{
		recordMetadata.setCheckSum(theChecksum);
	}

	public void setOpStatus(int theOpStatus)
	{
		recordMetadata.setOpStatus(theOpStatus);
	}

    public int getOpStatus()
    {
        return recordMetadata.getOpStatus();
    }

    public void setRowId(int theRowId)
    {
        recordMetadata.setRowId(theRowId);
    }
	
	public String getErrorMessage()
	{
		return recordMetadata.getErrorMessage();
	}
	
	public void setErrorMessage(String theErrorMessage)
	{
		this.recordMetadata.setErrorMessage(theErrorMessage);
	}

	public SDKObjectRecordMetadata getRecordMetadata() {
		return recordMetadata;
	}

	public void setRecordMetadata(SDKObjectRecordMetadata recordMetadata) {
		this.recordMetadata = recordMetadata;
	}

	/**
	 * Columns missing from the record are skipped, but a column present with a null value is
	 * included; for example, keys [id, code] over {id: 5} give {id: 5}.
	 */
	public HashMap<String, Object> getPrimaryKeyValueMapOfRecord(List<String> thePrimaryKeys)
	{
        HashMap<String, Object> pkValuesSetInRecord = new HashMap<String, Object>(8);
	    for(String aPrimaryKey : thePrimaryKeys)
	    {
            if(data.containsKey(aPrimaryKey))
            {
                Object pkValue = this.objectForKey(aPrimaryKey);
                pkValuesSetInRecord.put(aPrimaryKey, pkValue);
            }
        }
        return pkValuesSetInRecord;
	}


    /**
     * Unlike the method above, a primary key absent from the data aborts with error code 2484,
     * while a key present with a null value still passes.
     */
    public HashMap<String, Object> getPrimaryKeyValueMapOfUploadRecord(List<String> thePrimaryKeys) throws OfflineObjectsException
	{
        HashMap<String, Object> pkValuesSetInRecord = new HashMap<String, Object>(8);
        for(String aPrimaryKey : thePrimaryKeys)
        {
            if(data.containsKey(aPrimaryKey))
            {
                Object pkValue = this.objectForKey(aPrimaryKey);
                pkValuesSetInRecord.put(aPrimaryKey, pkValue);
            }
            else
            {
                String errorMessage = String.format("Primary key %s not found for record ",aPrimaryKey);
                errorMessage += ": In upload response, primary keys are mandatory";
                throw new OfflineObjectsException(2484,"OfflineObjectsError",errorMessage);
            }
        }
        return pkValuesSetInRecord;
	}

    /**
     * Treats null and absent as equal: each given pair must match the record's value by equals,
     * and a null given value matches only a null or missing column. An empty map returns true.
     */
    public boolean isGivenPKValuePairPresentInRecord(Map<String, Object> thePrimaryKeyValues)
    {
        for (Map.Entry<String, Object> eachKeyValuePair : thePrimaryKeyValues.entrySet())
        {
            if (data.get(eachKeyValuePair.getKey()) != null)
            {
                if (data.get(eachKeyValuePair.getKey()).equals(eachKeyValuePair.getValue()) == false)
                {
                    return false;
                }
            }
            else if(eachKeyValuePair.getValue() != null)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the live map, so callers that modify it change the record's data directly.
     */
    public HashMap<String, Object> getData()
    {
        return data;
    }

    public ArrayList<String> getIntermediateErrors()
    {
        return recordMetadata.getIntermediateErrorMessage();
    }

    public void setIntermediateErrors(ArrayList<String> theIntermediateErrors)
    {
        recordMetadata.setIntermediateErrorMessage(theIntermediateErrors);
    }
}
