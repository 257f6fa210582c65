/*
 * Process-wide relay between app code and a BumpInterface. Outgoing start, send and disconnect
 * calls go straight to the interface, and data or status arriving through deliverData and
 * reportBumpStatus is passed to one registered listener.
 */
package com.valtano.bumpapi;

public final class BumpConnection {
    private static BumpConnection instance;
    private BumpInterface bumpInterface;
    private BumpListener listener;
    public interface BumpListener{
        void onBumpData(final byte[] data);
        void onBumpStatus(final int status, final String message);
    }
    
    private BumpConnection(BumpInterface bumpInterface){
        this.bumpInterface=bumpInterface;
    }
    
    /**
     * Keeps the interface from the first call and ignores the argument on every later call. The
     * method is synchronized so that two concurrent first calls cannot create two instances.
     */
    public static synchronized BumpConnection getInstance(BumpInterface bumpInterface){
        if(instance == null){
            instance = new BumpConnection(bumpInterface);
        }
        return instance;
    }
    
    public final void startBump(String apiKey,String userName,String secretKey){
        bumpInterface.start(apiKey,userName,secretKey);
    }
    
    public final void sendData(byte[] data){
        bumpInterface.sendBumpData(data);
    }

    public final void disconnect(){
        bumpInterface.disconnect();
    }

    
    public final void deliverData(final byte[] buffer){
        // Without a listener, incoming data and statuses are dropped, not queued. setListener
        // replaces any earlier listener.
        if(this.listener!=null){
            this.listener.onBumpData(buffer);    
        }
    }
    
     public final void reportBumpStatus(final int status, final String message){
        if(this.listener!=null){
            this.listener.onBumpStatus(status, message);
        }
    }

    public final void setListener(BumpListener listener){
        this.listener=listener;
    }
 }
