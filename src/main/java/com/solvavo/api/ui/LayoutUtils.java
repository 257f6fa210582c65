package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Margin helpers shared by the widget views. Arrays are ordered left, top, right, bottom.
 */
public final class LayoutUtils {

	private LayoutUtils() {
	}

	/** Sets the margins on params; a view already laid out with them is laid out again. */
	public static void applyMargins(int[] margins, View view, ViewGroup.MarginLayoutParams params) {
		params.setMargins(margins[0], margins[1], margins[2], margins[3]);
		if (view.getLayoutParams() == params) {
			view.requestLayout();
		}
	}

	/** The height left for a view inside height once its top and bottom margins are taken off. */
	public static int computeHeight(int height, int[] margins) {
		return height - margins[1] - margins[3];
	}
}
