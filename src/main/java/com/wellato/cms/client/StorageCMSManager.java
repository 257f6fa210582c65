package com.wellato.cms.client;

public interface StorageCMSManager {

    /**
     * Stores the given pair of key/value.
     *
     * @param key   corresponding to the data
     * @param value data to be stored.
     */
    void storeItem(Object key, Object value);

    /**
     * Retrieves item when key is passed
     *
     * @param key corresponding to stored data
     * @return Data corresponding to key
     */
    Object getItem(Object key);

    /**
     * Removes item/value corresponding to key
     *
     * @param key to be removed
     * @return Success/Failure
     */
    boolean removeItem(Object key);
}
