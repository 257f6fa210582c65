package com.solvavo.ffi;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the listeners ActivityLifeCycleDispatcher tells of the activity's lifecycle; each
 * callback does nothing unless a subclass overrides it.
 */
public abstract class KonyActivityLifeCycleListener {
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
