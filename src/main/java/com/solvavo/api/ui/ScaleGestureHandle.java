package com.solvavo.api.ui;

import android.view.ScaleGestureDetector;

import com.solvavo.android.KonyMain;

import app.layout.ScaleGestureHandler;

/**
 * A pinch gesture registered on a widget: its handler and the detector the container's touch
 * listener feeds (as GestureHandle is for the other gestures).
 */
public final class ScaleGestureHandle {
	public ScaleGestureHandler listener;
	public ScaleGestureDetector detector;

	public ScaleGestureHandle(final ScaleGestureHandler listener) {
		this.listener = listener;
		this.detector = new ScaleGestureDetector(KonyMain.getActContext(), listener);
	}
}
