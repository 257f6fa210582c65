/*
 * Static settings for network log delivery: the endpoint URL, the limit on how many payloads are
 * buffered, and the claims token that is sent as an authorization header. No setter validates its
 * input.
 */
package com.wellato.logger.NetworkPersistor;

public final class NetworkPersistorUtil {
    private static String url = null;
    /**
     * The default number of payloads the buffer holds before it starts dropping the oldest one.
     */
    private static long maxBufferSize = 110;
    private static String claimsToken = null;

    private NetworkPersistorUtil(){
        //do nothing
    }

    public static void setURL(String url){
        NetworkPersistorUtil.url = url;
    }

    public static void setMaxBufferSize(long size){
        maxBufferSize = size;
    }

    public static void setClaimsToken(String claimsToken){
        NetworkPersistorUtil.claimsToken = claimsToken;
    }

    public static String getURL(){
        return url;
    }

    public static long getMaxBufferSize(){
        return maxBufferSize;
    }

    public static String getClaimsToken(){
        return claimsToken;
    }


}
