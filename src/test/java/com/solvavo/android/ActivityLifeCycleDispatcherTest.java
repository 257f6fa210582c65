/*
 * Checks the static ActivityLifeCycleDispatcher: after a listener is registered it hears pause and
 * activity-result calls, and after removal it hears none. Recorder overrides only onPause and
 * onActivityResult, so the onStart call leaves no trace. A single "pause;" in the final string
 * shows that the second onPause, made after removal, was not delivered.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.solvavo.ffi.KonyActivityLifeCycleListener;

import org.junit.Test;

public class ActivityLifeCycleDispatcherTest {
    static final class Recorder extends KonyActivityLifeCycleListener {
        final StringBuilder calls = new StringBuilder();

        @Override
        public void onPause() {
            calls.append("pause;");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.append("result ").append(requestCode).append(' ').append(resultCode).append(';');
        }
    }

    @Test
    public void listenersHearTheLifecycleUntilRemoved() {
        Recorder recorder = new Recorder();
        ActivityLifeCycleDispatcher.addActivityLifeCycleListener(recorder);
        ActivityLifeCycleDispatcher.onPause();
        ActivityLifeCycleDispatcher.onStart();
        ActivityLifeCycleDispatcher.onActivityResult(7, -1, null);
        ActivityLifeCycleDispatcher.removeActivityLifeCycleListener(recorder);
        ActivityLifeCycleDispatcher.onPause();
        assertEquals("pause;result 7 -1;", recorder.calls.toString());
    }
}
