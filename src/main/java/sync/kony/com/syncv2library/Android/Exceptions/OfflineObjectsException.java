/*
 * Passes an integer error code, a user-info key and a description to the base exception. It can
 * also carry a map of sync errors that is set after construction. Constructors that receive
 * original exceptions copy their stack frames onto this one rather than chaining them as the
 * cause, so the reported trace points at the original failure. toString and getCallStack turn the
 * exception into text for logging, and nullifyCause lets a caller fix the cause at null.
 */
package sync.kony.com.syncv2library.Android.Exceptions;

import android.util.Log;

import com.wellato.sdkcommons.Exceptions.BaseException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

public class OfflineObjectsException extends BaseException
{
    private HashMap<String, Object> syncErrors;

    public OfflineObjectsException(int theErrorCode, String theUserInfoKey, String theDescription, Throwable theOriginalException)
	{
        super(theErrorCode, theUserInfoKey, theDescription);
        if(theOriginalException != null)
        {
            this.setStackTrace(theOriginalException.getStackTrace());
        }
	}

    public OfflineObjectsException(int theErrorCode, String theUserInfoKey, String theDescription)
    {
        super(theErrorCode, theUserInfoKey, theDescription);
    }

	/**
	 * Only the first list element's frames are copied; an empty list, or a null first element,
	 * keeps this exception's own trace.
	 */
	public OfflineObjectsException(int theErrorCode, String theUserInfoKey, String theDescription, List<Exception> theOriginalExceptions)
	{
        super(theErrorCode, theUserInfoKey, theDescription);
        if(theOriginalExceptions.size() > 0)
        {
            Throwable originalException = theOriginalExceptions.get(0);
            if(originalException != null)
            {
                this.setStackTrace(originalException.getStackTrace());
            }
        }
	}

    public void setSyncErrors(HashMap<String, Object> theSyncErrors)
    {
        this.syncErrors = theSyncErrors;
    }

    public HashMap<String, Object> getSyncErrors()
    {
        return this.syncErrors;
    }

    @Override
    public String toString()
    {
        String exceptionDescriptionString = super.toString();

        exceptionDescriptionString += "\nErrorCode: "+ super.getErrorCode();

        // A cause exists only if one was attached separately, since the constructors copy stack
        // frames rather than chaining.
        Throwable rootCause = this.getCause();
        if(rootCause != null)
        {
            exceptionDescriptionString += "\nCaused by " + rootCause;
            exceptionDescriptionString += "\nStackTrace: " + Log.getStackTraceString(rootCause);

        }
        return exceptionDescriptionString;
    }

    public String getCallStack()
    {
        StringWriter writer = new StringWriter();
        this.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public OfflineObjectsException nullifyCause()
    {
        // When no cause is reported, initCause(null) fixes the cause at null so later initCause
        // calls throw IllegalStateException; if it was already fixed, that exception is swallowed
        // and nothing changes.
        if(this.getCause()==null)
        {
            try
            {
                this.initCause(null);
            }
            catch(IllegalStateException alreadySet)
            {
                // The cause was already set to null; nothing to change.
            }
        }
        return this;
    }
}
