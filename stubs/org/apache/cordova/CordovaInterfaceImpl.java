/*
 * Stand-in for Apache Cordova's CordovaInterfaceImpl (the Cordova Android framework, which Maven
 * Central does not serve): the member ActivityResultRunnable calls. No Cordova plugin runs here,
 * so no plugin waits for an activity result and none is taken.
 */
package org.apache.cordova;

import android.content.Intent;

public class CordovaInterfaceImpl {
    /** Whether a plugin took the result: never, as no plugin runs. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }
}
