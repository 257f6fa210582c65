package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

/**
 * What the script's image strip, image gallery and cover flow share: images shown by an ItemHost
 * view. "data" names the images when the view is made: a list of image names, or {items, key}
 * with each item's image under key. "selectedIndex" (from 0) selects an image; an image the user
 * selects is kept in selectedIndex and runs "onSelection" with the widget on the VM thread.
 */
abstract class ImageItemsWidget extends LuaWidget implements View.OnClickListener, StateListener {
	public static final String ATTR_DATA = "data";
	public static final String ATTR_SELECTED_INDEX = "selectedIndex";
	public static final String ATTR_ON_SELECTION = "onSelection";

	ItemHost host;

	ImageItemsWidget(LuaTable widget, LuaTable layout, LuaTable platform) {
		super(0, widget != null ? widget.map.size() : 0, 1.0F, true);
		init(widget, layout, platform);
	}

	/** The view showing the images. */
	abstract ItemHost createHost(Context context);

	/** The index the view has selected, -1 for none. */
	abstract int selectedPosition();

	/** Adds one image after the others. */
	void addImage(String image) {
		host.addItem(image, image);
	}

	@Override
	public View getWidget() {
		if (host == null) {
			host = createHost(KonyMain.getActContext() != null ? KonyMain.getActContext()
					: KonyApplication.getAppContext());
			host.addClickHandler(this);
			host.setItemSource(this);
			for (String image : imageNames(super.getTable(ATTR_DATA))) {
				addImage(image);
			}
			host.refresh();
			host.initItemViews();
			widgetView = host.getItemHostView();
			setWidgetID(widgetView);
			widgetState = KONY_WIDGET_RESTORE;
			Object index = super.getTable(ATTR_SELECTED_INDEX);
			if (index instanceof Number) {
				host.setSelectedPosition(((Number) index).intValue());
			} else if (selectedPosition() >= 0) {
				setTableRaw(ATTR_SELECTED_INDEX, Double.valueOf(selectedPosition()));
			}
		}
		return widgetView;
	}

	/** The image names of a data value: {name, ...} or {{item, ...}, key}. */
	static List<String> imageNames(Object data) {
		List<String> names = new ArrayList<String>();
		if (!(data instanceof LuaTable)) {
			return names;
		}
		List<?> items = ((LuaTable) data).list;
		String key = null;
		if (items.size() == 2 && items.get(0) instanceof LuaTable && items.get(1) instanceof String) {
			key = (String) items.get(1);
			items = ((LuaTable) items.get(0)).list;
		}
		for (Object item : items) {
			Object image = key != null && item instanceof LuaTable ? ((LuaTable) item).getTable(key) : item;
			if (image instanceof String) {
				names.add((String) image);
			}
		}
		return names;
	}

	@Override
	protected void applyProperty(Object key, Object value) {
		if (ATTR_SELECTED_INDEX.equals(key) && value instanceof Number && host != null) {
			host.setSelectedPosition(((Number) value).intValue());
			return;
		}
		super.applyProperty(key, value);
	}

	/** An item was tapped. */
	@Override
	public void onClick(View view) {
		selected(selectedPosition(), true);
	}

	/** The view moved its selection (the cover flow scrolled to an item). */
	@Override
	public void updateState(String key, Object value) {
		if (SelectionKeys.SELECTED_INDEX.equals(key) && value instanceof Number) {
			selected(((Number) value).intValue(), false);
		}
	}

	/** Keeps the index and runs onSelection: always after a tap, else only for another index. */
	private void selected(int index, boolean always) {
		Double value = Double.valueOf(index);
		if (index < 0 || (!always && value.equals(super.getTable(ATTR_SELECTED_INDEX)))) {
			return;
		}
		setTableRaw(ATTR_SELECTED_INDEX, value);
		ScriptCallback.post(super.getTable(ATTR_ON_SELECTION), this);
	}

	@Override
	public void cleanup() {
		if (host != null) {
			host.cleanup();
			host = null;
		}
		super.cleanup();
	}
}
