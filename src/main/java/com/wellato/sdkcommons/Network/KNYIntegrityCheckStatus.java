package com.wellato.sdkcommons.Network;

/**
 * Result of the message integrity check of a response, passed to the network callback under
 * "IntegrityStatus".
 */
public enum KNYIntegrityCheckStatus {
    notDone,
    successful,
    failed;

    /**
     * The status as a String that valueOf turns back into the status.
     */
    public String getKNYIntegrityCheckStatusValue() {
        return name();
    }
}
