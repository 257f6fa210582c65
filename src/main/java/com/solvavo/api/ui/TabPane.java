package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * The script's tab pane ("TabPane"): tabs, each an id, a title, an image and a widget as its
 * content, shown by a FlexContainer. "activeTabs" holds the selected tab's index (from 0);
 * selecting a tab runs "onTabClick" with the widget.
 */
public final class TabPane extends ContainerWidget
		implements TabWidgetInterface.ContentInitListener, TabWidgetInterface.TabClickListener, StateListener {
	public static final String ATTR_ACTIVE_TABS = "activeTabs";
	public static final String ATTR_ON_TAB_CLICK = "onTabClick";

	/** One tab: the content is made when the tab is first shown. */
	public static final class Item implements TabWidgetInterface.TabContentProvider {
		final String id;
		final String title;
		final Object image;
		final LuaWidget content;

		public Item(String id, String title, Object image, LuaWidget content) {
			this.id = id;
			this.title = title;
			this.image = image;
			this.content = content;
		}

		@Override
		public View getItemView() {
			return content.getWidget();
		}

		@Override
		public boolean isItemReady() {
			return content != null;
		}

		@Override
		public boolean requiresScroll() {
			return false;
		}

		@Override
		public void cleanup() {
			content.cleanup();
		}
	}

	private final ArrayList<Item> items = new ArrayList<Item>();
	private FlexContainer tabView;
	/** Set while the pane itself adds or selects tabs: the selection that makes is no tab click. */
	private boolean selecting;

	public TabPane(LuaTable widget, LuaTable layout, LuaTable platform) {
		super();
		init(widget, layout, platform);
	}

	/** Adds a tab after the others. */
	public void addTab(String id, String title, Object image, LuaWidget content) {
		Item item = new Item(id, title, image, content);
		items.add(item);
		children.add(content);
		content.setParent(this);
		if (tabView != null) {
			onItemAdded(item);
		}
	}

	@Override
	public View getWidget() {
		if (tabView == null) {
			tabView = new FlexContainer(KonyMain.getActContext(), this, this);
			tabView.setStateListener(this);
			for (int i = 0; i < items.size(); i++) {
				onItemAdded(items.get(i));
			}
			widgetView = tabView;
			widgetState = KONY_WIDGET_RESTORE;
			Object active = super.getTable(ATTR_ACTIVE_TABS);
			if (active instanceof Number) {
				select(((Number) active).intValue());
			}
		}
		return tabView;
	}

	@Override
	public String getType() {
		return "TabPane";
	}

	@Override
	protected void applyProperty(Object key, Object value) {
		if (ATTR_ACTIVE_TABS.equals(key) && value instanceof Number && tabView != null) {
			select(((Number) value).intValue());
			return;
		}
		super.applyProperty(key, value);
	}

	@Override
	public void onItemAdded(Item item) {
		FlexContainer.TabInfo info = tabView.new TabInfo(item.id, item.title, item.image, items.indexOf(item));
		info.contentProvider = item;
		selecting = true;
		try {
			tabView.addTab(info);
		} finally {
			selecting = false;
		}
	}

	private void select(int index) {
		selecting = true;
		try {
			tabView.setIndex(index);
		} finally {
			selecting = false;
		}
	}

	/** The content of tab index was made; nothing more to do. */
	@Override
	public void initialize(int index) {
	}

	/** A tab was touched; the selection it makes comes to updateState. */
	@Override
	public void onIndexChanged(int index) {
	}

	@Override
	public void onItemChanged(Item item, boolean selected) {
		if (selected && tabView != null) {
			tabView.setIndex(items.indexOf(item));
		}
	}

	/** The selected tab changed: keeps its index in activeTabs and, after a tab click, runs onTabClick. */
	@Override
	public void updateState(String key, Object value) {
		if (WidgetStateKeys.SELECTED_TABS.equals(key) && value instanceof int[] && ((int[]) value).length > 0) {
			// Stored without applying it to the view again.
			this.map.put(ATTR_ACTIVE_TABS, Double.valueOf(((int[]) value)[0]));
			if (!selecting) {
				invokeAction(ATTR_ON_TAB_CLICK);
			}
		}
	}

	@Override
	public void cleanup() {
		if (tabView != null) {
			tabView.cleanup();
			tabView = null;
		}
		widgetView = null;
		widgetState = KONY_WIDGET_BACKUP;
		super.cleanup();
	}
}
