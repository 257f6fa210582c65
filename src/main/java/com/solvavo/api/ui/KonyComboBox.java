package com.solvavo.api.ui;

import android.content.Context;
import android.widget.Spinner;

/** The view of a combo box widget: a drop-down no taller than the space its row leaves. */
public class KonyComboBox extends Spinner implements ItemWidget {
	private int availableHeight;

	public KonyComboBox(Context context) {
		super(context, MODE_DROPDOWN);
	}

	/** The height left inside the row (LayoutSizeIdleHandler); 0 or less sets no bound. */
	public final void setAvailableHeight(int height) {
		if (height != availableHeight) {
			availableHeight = height;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (availableHeight > 0 && getMeasuredHeight() > availableHeight) {
			setMeasuredDimension(getMeasuredWidth(), availableHeight);
		}
	}

	@Override
	public String getViewTypeName() {
		return "KonyComboBox";
	}
}
