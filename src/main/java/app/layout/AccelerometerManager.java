/*
 * Keeps one shared accelerometer manager that registers itself with SensorRegistry and passes each
 * accelerometer event to a list of observers. The observers turn readings into messages posted to
 * KonyMain's handler, with a Lua callback as the message object. There are three kinds of
 * observer, all sharing the manager's state. A retrieve observer posts one reading and removes
 * itself. A change observer posts every reading or throttles them by frequency. A monitor observer
 * detects shakes for monitored event names. The sensor starts when the observer list goes from
 * empty to one entry, and stops, dropping the singleton, when the list empties again.
 */
package app.layout;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public final class AccelerometerManager implements AccelerometerListener
{    
    /**
     * Created lazily by getInstance and set back to null by removeObserver once no observer is
     * left, so a later getInstance builds a new manager that registers itself with SensorRegistry
     * again.
     */
    private static AccelerometerManager     instance         = null;
    /**
     * Each of these three fields holds the latest observer of its kind; startMonitor and
     * startObserving use them to drop the one being replaced, and the retrieve and monitor
     * observers check theirs before acting.
     */
    private RetrieveObserver                retrieveObserver = null;
    private ChangeObserver                  changeObserver   = null;
    private MonitorObserver                 monitorObserver  = null;
    /**
     * Observers receiving events; its size going from 0 to 1 starts the sensor and going back to 0
     * stops it.
     */
    private ArrayList<SensorObserver> observers  = new ArrayList<SensorObserver>();
    /**
     * When true the change observer posts every reading; when false it throttles by frequency.
     */
    private boolean onChange = false;
    /**
     * Minimum gap in milliseconds between throttled change posts; startObserving keeps the current
     * value when given a negative one.
     */
    private int frequency = 200;
    /**
     * Monitored name that triggers shake detection, matched ignoring case.
     */
    private String            eventKey      = "shake";
    /**
     * Maps monitored event names to the callback objects posted when that event fires; null until
     * startMonitor is given a non-empty table.
     */
    HashMap<String, Object> monitors      = null;
    /**
     * Current reading and the reading at the last counted shake; with the -1 starting values the
     * first reading is compared against a sum of -3.
     */
    private float x = 0, y = 0, z = 0, lastX = -1.0f,lastY = -1.0f,lastZ = -1.0f;
    /**
     * Wall-clock milliseconds written by the change observer for throttling; lastSent starting at
     * 0 lets the first throttled reading through.
     */
    long now = 0, lastSent = 0;
    /**
     * The shake-run state spans these three fields: when the run's first spike happened, how many
     * spikes were counted, and when the last one was.
     */
    private long shakeStartTime = 0;
    private int shakeCount = 0;
    private long lastShakeTime;
    
    private AccelerometerManager()
    {
        // Each new instance registers itself as the accelerometer listener; the sensor itself is
        // started later by addObserver.
        SensorRegistry.getInstance().addListener(Sensor.TYPE_ACCELEROMETER, this);
    }
    
    /**
     * Returns the instance of the class.
     */
    public static AccelerometerManager getInstance()
    {
        if (instance == null) {
            instance = new AccelerometerManager();
        }
        return instance;
    }
    
    
    /*==================================================================
     *  region Manager interface
     *==================================================================*/
    /**
     * Adds the observer passed in to the list of observers.  The sensor is
     * started when the first observer is added; a failure to start it
     * throws a <code>LuaError</code>.
     *
     * @param observer object to add to list
     */
    private void addObserver(final SensorObserver observer)
    {
        observers.add(observer);
        // Only the first observer starts the sensor; later ones share the one already running.
        if (observers.size() == 1) {
            try {
                SensorRegistry.getInstance().startSensor(Sensor.TYPE_ACCELEROMETER);
            } catch (Exception e) {
                // not left in the list, or no later observer would start the sensor
                observers.remove(observer);
                throw new LuaError(100, "Error", "Error in starting Accelerometer."+e.getMessage());
            }
        }
    }
    
    /**
     * Removes the observer passed in from the list of observers.  When no
     * observer is left, the sensor is stopped and the instance is dropped.
     *
     * @param observer object to remove from list
     */
    public final void removeObserver(final SensorObserver observer)
    {
        observers.remove(observer);
        if (observers.size() <= 0){
            // After instance is cleared, getInstance returns a new manager, while callers still
            // holding this one keep a manager whose sensor is stopped.
            SensorRegistry.getInstance().stopSensor(Sensor.TYPE_ACCELEROMETER);
            instance = null;
        }
    }
    /*==================================================================
     *  endregion Manager interface
     *================================================================*/
    
    /*==================================================================
     *  region KonyAccelerometerObserver interface implementation 
     *================================================================*/
    /**
     * Processes Accelerometer sensor events.  This in turn causes the 
     * onSensorEvent() callback in the observers to be called.
     *
     * @param eventType the sensor type.
     * @param event the sensor event.
     */
    @Override
    public final void onSensorEvent(final int eventType, final SensorEvent event)
    {
        try {
            if (eventType == Sensor.TYPE_ACCELEROMETER) {
                // Observers may remove themselves while handling the event,
                // so iterate over a copy of the list
                final ArrayList<SensorObserver> snapshot = new ArrayList<SensorObserver>(observers);
                final int size = snapshot.size();
                for (int i = 0; i < size; ++i) {
                    snapshot.get(i).onSensorEvent(eventType, event);
                }
            }
        } catch (Exception e) {
            // Log and report the error to every observer
            KonyApplication.getLogger().log(0, "KonyAccelerometerObserver", "Disabling onAccelerometerSensorEvent() because"
                    + " of an error:" + e.getMessage());
            // After logging, each observer in the live list gets onError; the list itself is left
            // unchanged.
            disableWithError(e.getMessage());
        }
    }
    
    /**
     * Passes the message to onError of each observer in the list; the monitor observer's onError
     * does nothing, so only retrieve and change observers report it to Lua.
     */
    private void disableWithError(String errMsg) {
        KonyApplication.getLogger().log(0, "KonyAccelerometerObserver", "Disabling onAccelerometerSensorEvent() because"
                + " of an error:" + errMsg);
        final int size = observers.size();
        for (int i = 0; i < size; ++i) {
            observers.get(i).onError(errMsg);
        }
    }
    
    /**
     * Clears the shake run so detection starts over; the stored reading becomes 0 on each axis
     * rather than the -1 it starts at.
     */
    private void resetShakeState() {
		shakeStartTime = 0;
	    shakeCount = 0;
		lastShakeTime = 0;
    	lastX = 0;
    	lastY = 0;
    	lastZ = 0;
    }

    /**
     * Each call makes a new one-shot observer and replaces the field; that observer posts the next
     * reading and then removes itself.
     */
    public final void startRetrieve(Object callback,Object errorCallback) {
    	retrieveObserver = new RetrieveObserver(callback,errorCallback);
        addObserver(retrieveObserver);
    }
    
    @SuppressWarnings("unchecked")
	public final void startMonitor(Object events) {
    	// Copies each key/value pair of the Lua table's hash part into monitors, adding to names
    	// already monitored; keys are cast to String.
    	LuaTable validKeys = (LuaTable)events;
    	if(validKeys != null) {
        	Hashtable<Object, Object> map = validKeys.map;
        	if (map != null && map.size() > 0){
        		if(monitors == null) {
        			monitors = new HashMap<String, Object>();
        		}
        		for(Object key : map.keySet()){
        			monitors.put((String)key, map.get(key));
        		}
        	}	
    	}
    	// The new observer is added before the previous one is taken off the list directly, so the
    	// list never empties mid-swap and the sensor is neither stopped nor restarted.
    	MonitorObserver previous = monitorObserver;
    	monitorObserver = new MonitorObserver();
        addObserver(monitorObserver);
        if (previous != null) {
            observers.remove(previous);
        }
    }
    
    public final void stopMonitor(Object events){
        LuaTable validKeys = (LuaTable)events;
        if(validKeys != null){
            // Names to stop come from the table's array part; once none remain, the monitor
            // observer is removed, which stops the sensor if it was the last observer.
            Vector list = validKeys.list;
            if(monitors != null && list != null){
                for(int i = 0, size = list.size(); i < size; i++){
                    monitors.remove(list.get(i));
                }
                if(monitors.size() <= 0 && monitorObserver != null) {
                    removeObserver(monitorObserver);
                }
            }
        }
    }
    
    public final void startObserving(Object callback, Object errorCallback, Object config){
    	LuaTable cbTable = (LuaTable)config;
    	if(cbTable != null){
    		// Frequency arrives as a Lua number boxed as Double, so 250.7 becomes 250; the value
    		// stays on the manager for later calls.
    		Object fre = (Object)cbTable.getTable("frequency");
    		if(fre != null && fre != LuaNil.nil){
        		int val = ((Double)fre).intValue();
    			this.frequency = val < 0 ?  this.frequency : val ;
    		}
    		fre = (Object)cbTable.getTable("onchange");
    		if(fre != null && fre != LuaNil.nil){
    			// onchange must arrive as a Boolean; it switches the change observer between
    			// posting every reading and throttling.
    			onChange = ((Boolean)fre).booleanValue();
    		}
    		fre = (Object)cbTable.getTable("threshold");
    		if(fre != null && fre != LuaNil.nil){
    			// The threshold is read but not used
    			((Number)fre).floatValue();
    		}
    	}
    	// Same swap order as startMonitor: add the new observer first, then drop the old one
    	// without going through removeObserver.
    	ChangeObserver previous = changeObserver;
    	changeObserver = new ChangeObserver(callback, errorCallback);
        addObserver(changeObserver);
        if (previous != null) {
            observers.remove(previous);
        }
    }
    
    /**
     * Removing the change observer stops the sensor and drops the singleton if nothing else is
     * observing.
     */
    public final void stopObserving(){
        if(changeObserver != null) {
            removeObserver(changeObserver);
        }
    }
    
    /**
     * Posts a single reading to its callback and then detaches itself from the manager.
     */
    final class RetrieveObserver implements SensorObserver {
    	private AccelerometerManager owner = AccelerometerManager.this;
        private Object               callback      = null;
        private Object               errorCallback = null;   
        
        public RetrieveObserver(Object callback,Object errorCallback) {

            this.callback      = callback;
            this.errorCallback = errorCallback;
        }
        
        /**
         * Reports the error message to the error callback, if any.
         */
        @Override
        public final void onError(String errorMessage) {
            // Posts a table with a message entry under bundle key key0, with the error callback as
            // message object and what set to 1, the same shape used for readings.
            if (errorCallback != null) {
                LuaTable cbTable = new LuaTable();
                cbTable.setTable("message", errorMessage);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = errorCallback;
                Bundle data = new Bundle();
                data.putSerializable("key" + 0, cbTable);
                message.setData(data);
                KonyMain.getHandler().sendMessage(message);
            }
        }
        
        @Override
        public final void onSensorEvent(final int eventType, final SensorEvent event)
        {
            try {
                // retrieveObserver is set by startRetrieve before this observer is added, so the
                // check passes for readings after that call.
                if (owner.retrieveObserver != null) {

                    if (callback != null) {
                    	LuaTable cbTable = new LuaTable();
                    	// x, y and z come from values[0] to values[2], and timestamp is the
                    	// event's nanosecond timestamp, all boxed as Double for the Lua table.
                    	cbTable.setTable("x", new Double(event.values[0]));
                    	cbTable.setTable("y", new Double(event.values[1]));
                    	cbTable.setTable("z", new Double(event.values[2]));
                    	cbTable.setTable("timestamp",new Double(event.timestamp));
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = callback;
                        Bundle messages = new Bundle();
                        messages.putSerializable("key" + 0, cbTable);
                        message.setData(messages);
                        KonyMain.getHandler().sendMessage(message);
                    }
                    
                    // Nobody needs us - remove ourselves
                    callback = null;
                    errorCallback = null;
                    // Removing itself after the first reading makes this observer one-shot; the
                    // dispatch loop iterates a copy, so this removal does not disturb it, and if
                    // this was the last observer the sensor stops.
                    owner.removeObserver(this);
                }
            } catch (Exception e) {
                KonyApplication.getLogger().log(0, "KonyAccelerometerObserver", "RetriveSensorEvent error:" + e.getMessage());
                // Errors while building or posting go to the error callback, which is still set if
                // the failure came before it was cleared.
                onError(e.getMessage());
            }
        }
    }
    
    final class ChangeObserver implements SensorObserver {
    	private AccelerometerManager owner = AccelerometerManager.this;
        private Object  callback         = null;
        private Object  errorCallback    = null;
        
        public ChangeObserver(Object callback, Object errorCallback) {
            this.callback         = callback;
            this.errorCallback    = errorCallback;
        }
        
        @Override
        public final void onSensorEvent(final int eventType, final SensorEvent event)
        {
            try {
                // Set up lua calls for creation of a Bundle table to serve
                // as the event parameter.
                
                owner.now = System.currentTimeMillis();
                
                // With onchange set, each reading is posted without throttling.
                if (callback != null && owner.onChange) {
                    if (callback != null) {
                    	LuaTable cbTable = new LuaTable();
                    	cbTable.setTable("x", new Double(event.values[0]));
                    	cbTable.setTable("y", new Double(event.values[1]));
                    	cbTable.setTable("z", new Double(event.values[2]));
                    	cbTable.setTable("timestamp",new Double(event.timestamp));
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = callback;
                        Bundle messages = new Bundle();
                        messages.putSerializable("key" + 0, cbTable);
                        message.setData(messages);
                        KonyMain.getHandler().sendMessage(message);
                    }
                    
                } else if (callback != null){
                    
                    // With frequency 200 and lastSent 1000, a reading at 1200 is skipped because
                    // the test is strictly greater; one at 1201 is posted and becomes the new
                    // lastSent.
                    if ( owner.now > owner.lastSent + owner.frequency){
                        if (callback != null) {
                        	LuaTable cbTable = new LuaTable();
                        	cbTable.setTable("x", new Double(event.values[0]));
                        	cbTable.setTable("y", new Double(event.values[1]));
                        	cbTable.setTable("z", new Double(event.values[2]));
                        	cbTable.setTable("timestamp",new Double(event.timestamp));
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = callback;
                            Bundle messages = new Bundle();
                            messages.putSerializable("key" + 0, cbTable);
                            message.setData(messages);
                            KonyMain.getHandler().sendMessage(message);
                        }
                        owner.lastSent = owner.now;
                    }
                }
            } catch (Exception e) {
                // Failures are logged and then reported through this observer's own error
                // callback.
                KonyApplication.getLogger().log(0, "KonyAccelerometerObserver", "MonitorSensorEvent error:" + e.getMessage());
                onError(e.getMessage());
            }
        }
    
        /**
         * Called when an error occurs.
         */
        @Override
        public final void onError(String errorMessage) {
           if (errorCallback != null) {
                LuaTable cbTable = new LuaTable();
                cbTable.setTable("message", errorMessage);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = errorCallback;
                Bundle data = new Bundle();
                data.putSerializable("key" + 0, cbTable);
                message.setData(data);
                KonyMain.getHandler().sendMessage(message);
            }
        }
    }
    
  
    /*==================================================================
     *  endregion KonyAccelerometerObserver interface implementation
     *================================================================*/
    
    final class MonitorObserver implements SensorObserver
    {
        private AccelerometerManager owner = AccelerometerManager.this;
        
        /**
         * Called when an error occurs.
         */
        @Override
        public void onError(String error)
        {
        }
        
    
        @Override
        public final void onSensorEvent(final int eventType, final SensorEvent event)
        {
            try {
                if (owner.monitorObserver != null) {
                    // Only go on if some event is being monitored
                    if (owner.monitors != null && owner.monitors.size() > 0) {
                        if (owner.monitors != null && owner.monitors.size() > 0) {
                            // The key set is copied into a String array before the loop; only
                            // names equal to eventKey, ignoring case, run shake detection, and
                            // other monitored names are passed over here.
                            final Set set = owner.monitors.keySet();
                            final int setSize = set.size();
                            Object[] ObjArray = set.toArray(new String[setSize]);
                            String[] callbackNames = new String[setSize];
                            System.arraycopy(ObjArray, 0, callbackNames, 0, setSize);
                            for(int cbCount=0; cbCount < setSize; cbCount++) {
                                String keyName = callbackNames[cbCount];
                                if(keyName.equalsIgnoreCase(owner.eventKey)) {
                                	owner.x = event.values[0];
                                	owner.y = event.values[1];
                                	owner.z = event.values[2];
                                	
                                	// Compares the sum of the three axes with the sum at the last
                                	// counted shake; readings 12, 3, 9 against stored 0, 0, 0 give
                                	// 24, which passes the threshold of 10.
                                	float delta = owner.x + owner.y + owner.z - owner.lastX - owner.lastY - owner.lastZ;
                                	
                                    if ( Math.abs(delta)  > 10) {

                                    	long now = System.currentTimeMillis();	
                                    	
                                    	// A zero start time means no run is in progress, so the
                                    	// first spike opens one at the current time.
                                    	if(owner.shakeStartTime == 0) {
                                    		owner.shakeStartTime = now;
                                    		owner.lastShakeTime = now;
                                    	}
    
                                    	// A spike within 300 ms of the previous counted one
                                    	// extends the run; a longer gap falls through to
                                    	// resetShakeState without counting this spike.
                                    	if((now - owner.lastShakeTime) < 300) {
                                    		owner.lastShakeTime = now;
    	                                	owner.shakeCount++;
    	                                	owner.lastX = owner.x;
    	                                	owner.lastY = owner.y;
    	                                	owner.lastZ = owner.z;
    	                                	// Spikes at 1000 and 1100 give count 2 and age 100, so
    	                                	// a message is posted and the state is reset. Had the
    	                                	// second spike come at 1250, age 250 fails, continue
    	                                	// keeps the run, and it cannot fire until a 300 ms gap
    	                                	// resets it.
    	                                	if(owner.shakeCount >= 2 && (now - owner.shakeStartTime) < 200){
    	                                        Message message = Message.obtain();
    	                                        message.what = 1;
    	                                        // The message carries only the callback, looked up
    	                                        // by eventKey itself rather than the matched name,
    	                                        // with what set to 1 and no data bundle.
    	                                        message.obj = owner.monitors.get(owner.eventKey);;
    	                                        KonyMain.getHandler().sendMessage(message);
    	                                        
    	                                	} else {
    	                                		// Keep collecting shakes without resetting
    	                                		continue;
    	                                	}
                                    	}
                                    	// Reached after a posted shake or after a gap of 300 ms or
                                    	// more since the last counted spike.
                                    	owner.resetShakeState();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Errors here are only logged, since this observer's onError does nothing.
                KonyApplication.getLogger().log(0, "KonyAccelerometerObserver", "MonitorSensorEventType error:" + e.getMessage());
            }
        }
    }



   
   

   
}//end class
