package com.wellato.binarydatamanager.exception;

import com.wellato.sdkcommons.Exceptions.BaseException;

import java.util.ArrayList;
import java.util.List;

/**
 * An exception class which encapsulates other exceptions to be thrown by the BinaryManager.
 * It can have multiple exceptions or a single one. It will give the list of all exceptions.
 * For a simple exception, Base Exception class can also be used.
 * 
 */
public class BinaryDataException extends BaseException {

    private static final long serialVersionUID = 1501716156365411313L;

    /**
     * string variable for blob id.
     */
    private String blobId = null;

    /**
     * member variable for all inner exceptions.
     */
    private List<Throwable> innerExceptions = null;

    /**
     * Constructor to create an BinaryException object with error code, error message and blobId
     * 
     * @param errorCode
     *            - the error Code
     * @param errorMessage
     *            - the error Message
     * @param blobId
     *            - the blobId
     */
    public BinaryDataException(int errorCode, String errorMessage, String blobId) {
        // The category string is fixed to "Binary" here, while the cause-taking constructor passes
        // the message where this one passes the category, so the two build their base state
        // differently.
        super(errorCode, "Binary", errorMessage);
        this.blobId = blobId;
        // The list starts empty and is never null, so toString and addInnerException need no null
        // check.
        innerExceptions = new ArrayList<Throwable>();
    }

    /**
     * Constructor to create a BinaryException object with the specified error code, message, throwable cause and blob id
     * 
     * @param errorCode
     *            - the error code for the exception
     * @param message
     *            - the message describing the exception
     * @param cause
     *            - the cause of the exception
     * @param blobId
     *            - the blob id related to the exception
     */
    public BinaryDataException(int errorCode, String message, Throwable cause, String blobId) {
        super(errorCode, message, cause);
        this.blobId = blobId;
        innerExceptions = new ArrayList<Throwable>();
    }

    /**
     * String representation of the Exception class. It iterates over all inner
     * exceptions and print their toString() method.
     * 
     * @return - A string representation of the BinaryException
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each inner exception goes on its own line after the header; with no inner exceptions
        // only the header line and its newline are produced.
        sb.append(String.format("%s caused for blob id %s\n", super.toString(), blobId));
        for (Throwable exception : innerExceptions) {
            sb.append(exception.toString() + "\n");
        }
        return sb.toString();
    }

    /**
     * 
     * @return - List of inner exceptions
     */
    public List<Throwable> getInnerExceptions() {
        // The live list is returned, so callers that add to it change what toString prints.
        return innerExceptions;
    }

    /**
     * 
     * @param exception
     *            - Adds new inner exception to this object
     */
    public void addInnerException(Throwable exception) {
        innerExceptions.add(exception);
    }

    public String getBlobId() {
        return blobId;
    }
}
