/*
 * A RelativeLayout that reports the type name KonyNativeContainerLayout. It answers the TimeRange
 * start and end queries with the AppConfig long values stored under the NativeContainerWidth and
 * NativeContainerHeight keys.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.RelativeLayout;

import app.layout.AppConfig;
import app.layout.TimeRange;

public final class NativeContainerLayout extends RelativeLayout implements ItemWidget, TimeRange {
    public NativeContainerLayout(final Context context) {
        super(context);
    }

    @Override
    public final long getStartTime() {
        return AppConfig.getLong("NativeContainerWidth");
    }

    @Override
    public final long getEndTime() {
        return AppConfig.getLong("NativeContainerHeight");
    }

    @Override
    public final String getViewTypeName() {
        return "KonyNativeContainerLayout";
    }
}
