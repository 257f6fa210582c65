/*
 * Hands the platform's sensor events to the listeners added per sensor type. A sensor is
 * registered with the SensorManager by startSensor and unregistered by stopSensor.
 */
package app.layout;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.solvavo.android.KonyApplication;

import java.util.ArrayList;
import java.util.HashMap;

public final class SensorRegistry implements SensorEventListener {
    /**
     * Created on the first getInstance call; the class lock guards its creation.
     */
    private static SensorRegistry instance = null;
    /**
     * Holds the listeners for each sensor type, guarded by this object's lock, since addListener
     * and onSensorChanged both synchronize on it.
     */
    private final HashMap<Integer, ArrayList<AccelerometerListener>> listeners = new HashMap<Integer, ArrayList<AccelerometerListener>>();

    private SensorRegistry() {
    }

    public static synchronized SensorRegistry getInstance() {
        if (instance == null) {
            instance = new SensorRegistry();
        }
        return instance;
    }

    /**
     * The list for a type is made on its first listener, and a listener already in it (by equals)
     * is not added again; adding a listener does not register the sensor, which startSensor does.
     */
    public synchronized void addListener(int sensorType, AccelerometerListener listener) {
        ArrayList<AccelerometerListener> list = listeners.get(sensorType);
        if (list == null) {
            list = new ArrayList<AccelerometerListener>();
            listeners.put(sensorType, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    private static SensorManager getSensorManager() {
        return (SensorManager) KonyApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Throws IllegalStateException when the device has no sensor of the type. */
    public void startSensor(int sensorType) {
        SensorManager manager = getSensorManager();
        Sensor sensor = manager != null ? manager.getDefaultSensor(sensorType) : null;
        // A missing SensorManager is treated like a missing sensor.
        if (sensor == null) {
            throw new IllegalStateException("No sensor of type " + sensorType);
        }
        // This single object listens for every type, and onSensorChanged sorts its events by type.
        manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopSensor(int sensorType) {
        SensorManager manager = getSensorManager();
        Sensor sensor = manager != null ? manager.getDefaultSensor(sensorType) : null;
        // An absent sensor is ignored, and the listeners of the type stay in the map.
        if (sensor != null) {
            manager.unregisterListener(this, sensor);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        ArrayList<AccelerometerListener> list;
        synchronized (this) {
            ArrayList<AccelerometerListener> registered = listeners.get(event.sensor.getType());
            if (registered == null) {
                return;
            }
            // The list is copied under the lock so listeners run outside it, and a listener added
            // during dispatch does not disturb this pass; events of a type with no list are
            // dropped.
            list = new ArrayList<AccelerometerListener>(registered);
        }
        for (AccelerometerListener listener : list) {
            listener.onSensorEvent(event.sensor.getType(), event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
