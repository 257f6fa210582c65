/*
 * Holds a gesture listener, its mode and the detector built for that mode. It can build a matching
 * set for a template container by copying the listener.
 */
package com.solvavo.api.ui;

import android.view.GestureDetector;

import uikit.GestureListener;

public final class GestureHandle {
	public GestureListener listener;
	public GestureDetector detector;
	public int gestureMode;

	GestureHandle(final int gestureMode, final GestureListener listener) {
		this.gestureMode = gestureMode;
		this.listener = listener;
		GestureDetector detector;
		// Mode 1 is a single pointer; other modes require that many pointers.
		if (this.gestureMode == 1) {
			detector = new GestureDetector(listener);
		} else {
			detector = new ExtendedGestureDetector(listener);
			((ExtendedGestureDetector) detector).setRequiredPointers(this.gestureMode);
		}
		this.detector = detector;
	}

	/**
	 * The copy gets a new detector built from the same mode, so it shares no touch state with this
	 * one.
	 */
	public final GestureHandle copyWith(final ContainerWidget templateContainer) {
		return new GestureHandle(this.gestureMode, this.listener.copyFor(templateContainer));
	}

	public final void addCallback(final GestureListener.Callback callback) {
		this.listener.addCallback(callback);
	}
}
