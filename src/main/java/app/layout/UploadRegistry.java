/*
 * Wraps a persistent JavaScript object handle and keeps a list of Function listeners per upload
 * event name. Listeners come either from addListener or from assigning a handler property such as
 * onprogress, which setTable stores on the object and then also registers. getListeners exposes
 * the list for one event name, and dispose releases the persistent handle.
 */
package app.layout;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;

public final class UploadRegistry extends KonyJSObject {
    /**
     * A Hashtable, so a null event name throws NullPointerException in get and put.
     */
    private Hashtable<String, ArrayList<Function>> listeners = new Hashtable();

    public UploadRegistry(long handle) {
        this.persistentHandle = KonyJSVM.createPersistent(handle);
    }

    /**
     * The VM builds the object under the kony.net.Upload name and the result is cast, so that
     * constructor must produce an UploadRegistry.
     */
    public static UploadRegistry create() {
        return (UploadRegistry)KonyJSVM.createJSObject("kony.net.Upload", new Object[0]);
    }

    public final void addListener(String eventName, Object listener) {
        if (listener instanceof Function) {
            // Interning lets == match the string literals below, which are interned. Non-Function
            // listeners and names outside the accepted set are ignored, and a null name throws
            // here.
            String event = eventName.intern();
            Function function = (Function)listener;
            if (event == "loadstart" || event == "progress" || event == "load" || event == "loadend" || event == "readystatechange" || event == "timeout" || event == "error" || event == "abort") {
                ArrayList<Function> list = this.listeners.get(event);
                if (list == null) {
                    list = new ArrayList<>();
                    this.listeners.put(event, list);
                }

                // Adding the same function twice stores it twice, and each removeListener call
                // takes out only one of them.
                list.add(function);
            }
        }

    }

    public final void removeListener(String eventName, Object listener) {
        ArrayList<Function> list = this.listeners.get(eventName);
        if (list != null) {
            // ArrayList.remove(Object) drops only the first equal entry, and an emptied list stays
            // in the table.
            list.remove(listener);
        }

    }

    public final ArrayList<Function> getListeners(String eventName) {
        // Returns the live list, or null if nothing was ever registered under that name.
        return this.listeners.get(eventName);
    }

    @Override
    public final void setTable(Object key, Object value) {
        // The value is stored before the listener check, so the property stays on the object even
        // when it is not a Function; key must be a String or the cast throws.
        super.setTable(key, value);
        String property = ((String)key).intern();
        if (property == "onloadstart") {
            this.addListener("loadstart", value);
        } else if (property == "onprogress") {
            this.addListener("progress", value);
        } else if (property == "onload") {
            this.addListener("load", value);
        } else if (property == "onloadend") {
            this.addListener("loadend", value);
        } else if (property == "onreadystatechange") {
            this.addListener("readystatechange", value);
        } else if (property == "ontimeout") {
            this.addListener("timeout", value);
        } else if (property == "onerror") {
            this.addListener("error", value);
        } else if (property == "onabort") {
            this.addListener("abort", value);
        }

    }

    /**
     * Zeroing persistentHandle after release makes repeat calls do nothing.
     */
    public final void dispose() {
        if (this.persistentHandle != 0L) {
            KonyJSVM.disposePersistent(this.persistentHandle);
            this.persistentHandle = 0L;
        }

    }
}
