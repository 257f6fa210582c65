/*
 * Holds per-slot display state. cleanup drops the background and the resource, cleaning up the
 * resource first when there is one.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;

public final class WidgetSlot {
	public boolean flagged;
	public ViewStyle state;
	public ItemLabel resource;
	private Drawable background;

	public final void cleanup() {
		background = null;
		if (resource != null) {
			resource.cleanup();
		}
		resource = null;
	}
}
