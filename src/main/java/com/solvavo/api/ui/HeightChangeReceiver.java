package com.solvavo.api.ui;

/** Told of the form's height (FormHeightObserver passes it to every receiver a form holds). */
public interface HeightChangeReceiver {
    void onFormHeightChanged(int height);
}
