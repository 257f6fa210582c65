package com.solvavo.api.ui;

/** Receives what a script function called from a hybrid page returned (null when nothing ran). */
public interface HybridCallback {
    void onResult(Object[] results);
}
