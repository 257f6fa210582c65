package com.solvavo.api.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame around one row view; a form reads its first child to tell a header or footer row
 * (FormLayout.addChild, addChildAt).
 */
public class ItemContainer extends FrameLayout {

	public ItemContainer(Context context) {
		super(context);
	}
}
