/*
 * Holds bookkeeping for one record: the pending action, a checksum, a flag for ignoring offline
 * duplicates, error messages, a row id and an operation status, all reached through plain getters
 * and setters.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.ArrayList;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;

public class SDKObjectRecordMetadata
{
    private SDKObjectRecordAction action;
    private String checkSum;
    private boolean ignoreOfflineDuplicates;
    private String errorMessage;
    private ArrayList<String> intermediateErrors;
    private int rowId;
    private int opStatus;

    /**
     * New metadata defaults to the update action, a false flag and an opStatus of 0. The checksum,
     * error messages and intermediate errors stay null and rowId stays 0 until set.
     */
    public SDKObjectRecordMetadata()
    {
        action = SDKObjectRecordAction.update;
        ignoreOfflineDuplicates = false;
        opStatus = 0;
    }

    public SDKObjectRecordAction getAction()
    {
        return action;
    }

    public void setAction(SDKObjectRecordAction theAction)
    {
        action = theAction;
    }

    public String getCheckSum()
    {
        return checkSum;
    }

    public void setCheckSum(String theCheckSum)
    {
        checkSum = theCheckSum;
    }

    public boolean isIgnoreOfflineDuplicates()
    {
        return ignoreOfflineDuplicates;
    }

    public void setIgnoreOfflineDuplicates(boolean isOfflineDuplicates)
    {
        ignoreOfflineDuplicates = isOfflineDuplicates;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String theErrorMessage)
    {
        errorMessage = theErrorMessage;
    }

    /**
     * Returns the stored list itself, so edits by the caller change this metadata; it is null
     * until a list is set.
     */
    public ArrayList<String> getIntermediateErrorMessage() { return intermediateErrors; }

    public void setIntermediateErrorMessage(ArrayList<String> theIntermediateErrors)
    {
        intermediateErrors = theIntermediateErrors;
    }

    public int getRowId()
    {
        return rowId;
    }

    public void setRowId(int theRowId)
    {
        rowId = theRowId;
    }

    public void setOpStatus(int theOpStatus)
    {
        opStatus = theOpStatus;
    }

    public int getOpStatus()
    {
        return opStatus;
    }
}
