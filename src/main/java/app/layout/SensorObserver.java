package app.layout;

import android.hardware.SensorEvent;

/**
 * This defines an interface for anyone wanting to observe sensor
 * events and ask that callbacks be made.
 */
public interface SensorObserver {

    /**
     * Called with sensor events.
     *
     * @param eventType the raw sensor event type
     * @param event the actual sensor event
     */
    public void onSensorEvent(final int eventType, final SensorEvent event);
    
    
    /**
     * Called when an error occurs.
     *
     * @param errorMessage error message to relay to caller.
     */
    public void onError(String errorMessage);
    
    
}
