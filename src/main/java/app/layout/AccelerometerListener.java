package app.layout;

import android.hardware.SensorEvent;

/**
 * Defines interface for things that need to listen to sensor events
 */
public interface AccelerometerListener
{

    /**
     * Called whenever our sensor listeners has an interesting event
     *  
     * @param eventType Android sensor type constant
     * @param event Android platform sensor event
     */
    public void onSensorEvent(final int eventType,
                              final SensorEvent event);
    
    
}
