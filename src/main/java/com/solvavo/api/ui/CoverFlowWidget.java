package com.solvavo.api.ui;

import android.content.Context;

import com.solvavo.vm.LuaTable;

/**
 * The script's cover flow ("CoverFlow"): its images in a CoverFlowView; scrolling to another image
 * selects it.
 */
public final class CoverFlowWidget extends ImageItemsWidget {

	public CoverFlowWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
		super(widget, layout, platform);
	}

	@Override
	ItemHost createHost(Context context) {
		return new CoverFlowView(context);
	}

	@Override
	int selectedPosition() {
		return ((CoverFlowView) host).selectedIndex;
	}

	@Override
	public String getType() {
		return "CoverFlow";
	}
}
