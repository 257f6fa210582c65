package com.solvavo.api.ui;

import android.content.Context;
import android.widget.TextView;

/** The view of a rich text widget: styled text that grows no taller than the space its row leaves. */
public class KonyRichText extends TextView implements ItemWidget {
	public KonyRichText(Context context) {
		super(context);
	}

	/** The height left inside the row (LayoutSizeIdleHandler); the text grows no taller. */
	public final void setAvailableHeight(int height) {
		setMaxHeight(height);
	}

	@Override
	public String getViewTypeName() {
		return "KonyRichText";
	}
}
