/*
 * Implements a sectioned list widget on a RecyclerSegView. It keeps a selection list of [section,
 * row] number pairs in line with row and section inserts, removals and taps, and calls
 * buildVisibleSections after each effective change. Recycler positions are turned into section and
 * row indices through dataModel.toSectionIndices. The drag handler, row-info provider and
 * row-click function all write the shared dataModel.selectedSection and selectedRow before
 * reporting to script callbacks. Drag results reach the callback as a message posted to the
 * handler from KonyMain.getHandler(). Sizing, focus and colour setters are deliberately empty, and the
 * widget exposes no child widgets.
 */
package app.layout;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.nl;
import com.solvavo.api.ui.nn;
import com.solvavo.api.ui.WidgetDataSource;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

public final class EventNames extends LuaWidget implements RecyclerSegView.ActionListener, DataSource {

	/**
	 * Key names under which the drag handler stores section and row numbers in the from and to
	 * tables it sends.
	 */
	private static String keySectionIndexField;
	private static String keyRowIndexField;
	public static String onRowClickKey;

	RecyclerSegView recyclerView;

	SectionedList dataModel;

	private LuaTable sectionData;
	private LuaTable rowIndex;
	SegmentAdapter adapter;
	private Object callback;
	/**
	 * Indexed by the section number from toSectionIndices; each entry supplies header data and an
	 * items vector of ItemWrapper rows.
	 */
	private Vector<Section2> sections;
	private ContextMenuHolder animationHelper;
	private Object animationLock;
	private InputMethodManager inputMethodManager;

	/**
	 * Each element is a two-entry LuaTable of Doubles, [section, row]. Every reader casts with
	 * (Double), so an entry stored as any other number type throws ClassCastException.
	 */
	private LuaTable insertedRows;

	/**
	 * Shifts the section number of every selection at or after sectionIndex by rowsToInsert.size()
	 * and splices the collected matches at the first shifted slot. For example, with [[1,0],[3,2]]
	 * and two rows at section 2, the result is [[1,0],(matches),[5,2]]. When sectionIndex is past
	 * the last section, nothing shifts and the matches are appended.
	 */
	private void insertRows(Vector rowsToInsert, int sectionIndex) {
		LuaTable matchedRows = new LuaTable();
		collectSectionRows(this.rowIndex.list, rowsToInsert, matchedRows, sectionIndex);
		int insertedCount = rowsToInsert.size();
		int selectionCount = this.insertedRows.list.size();
		int insertAt = -1;
		for (int i = 0; i < selectionCount; i++) {
			int lastSection = this.sectionData.list.size() - 1;
			LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
			int section = ((Double) entry.list.elementAt(0)).intValue();
			if (section >= sectionIndex && sectionIndex <= lastSection) {
				if (insertAt == -1) {
					insertAt = i;
				}
				entry.list.set(0, (double) (section + insertedCount));
			}
		}
		// The rebuild runs only when something matched; shifted section numbers are kept without a
		// rebuild otherwise.
		if (matchedRows.size() > 0) {
			int matchCount = matchedRows.size();
			for (int i = 0; i < matchCount; i++) {
				LuaTable match = (LuaTable) matchedRows.list.elementAt(i);
				if (insertAt != -1) {
					this.insertedRows.list.add(insertAt, match);
					insertAt++;
				} else {
					this.insertedRows.list.add(match);
				}
			}
			buildVisibleSections();
		}
	}

	/**
	 * If the pair already appears in the selection and collectMatchingRows finds nothing, the pair
	 * is removed. If it finds matches, the row is merged into that section's existing selections.
	 */
	private void toggleSelection(LuaTable row, int section, int rowPosition) {
		Vector rows = new Vector<>();
		rows.add(row);
		String selectionText = this.insertedRows.toString();
		LuaTable matches = new LuaTable();
		Vector list = this.rowIndex.list;
		double sectionValue = section;
		double rowValue = rowPosition;
		collectMatchingRows(list, rows, sectionValue, rowValue, matches);
		// Searches the selection's text form for the concatenated doubles, so section 2 row 5
		// looks for "2.0, 5.0".
		if (selectionText.contains(sectionValue + ", " + rowValue)) {
			if (matches.size() == 0) {
				int size = this.insertedRows.list.size();
				int found = -1;
				for (int i = 0; i < size; i++) {
					LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
					int entrySection = ((Double) entry.list.elementAt(0)).intValue();
					int entryRow = ((Double) entry.list.elementAt(1)).intValue();
					if (entrySection == section && entryRow == rowPosition) {
						found = i;
						break;
					}
				}
				if (found != -1) {
					this.insertedRows.list.remove(found);
				}
			}
			buildVisibleSections();
			return;
		}
		if (matches.size() > 0) {
			Vector sameSection = new Vector<>();
			// A TreeSet keeps rows ascending and unique: existing rows 4 and 1 plus new row 3 give
			// pairs for 1, 3 and 4.
			TreeSet<Integer> rowSet = new TreeSet<>();
			rowSet.add(rowPosition);
			int size = this.insertedRows.list.size();
			int firstIndex = -1;
			for (int i = 0; i < size; i++) {
				LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
				int entrySection = ((Double) entry.list.elementAt(0)).intValue();
				int entryRow = ((Double) entry.list.elementAt(1)).intValue();
				if (entrySection == section) {
					if (firstIndex == -1) {
						firstIndex = i;
					}
					rowSet.add(entryRow);
					sameSection.add(entry);
				}
			}
			LuaTable merged = new LuaTable();
			for (Integer value : rowSet) {
				int selectedRow = value;
				LuaTable pair = new LuaTable();
				pair.add(sectionValue);
				pair.add((double) selectedRow);
				merged.add(pair);
			}
			if (firstIndex != -1) {
				this.insertedRows.list.removeAll(sameSection);
				// The merged pairs replace the old entries at the position of the first one, so
				// selections in other sections keep their order.
				this.insertedRows.list.addAll(firstIndex, merged.list);
			}
			buildVisibleSections();
		}
	}

	/**
	 * Uses the same removal branch as toggleSelection. On a match, it gathers the row numbers of
	 * all selections in every section and rewrites them all under the new section. For example,
	 * [[0,2],[1,5]] with section 3 row 1 becomes [[3,1],[3,2],[3,5]].
	 */
	private void selectSingle(LuaTable row, int section, int rowPosition) {
		Vector rows = new Vector<>();
		rows.add(row);
		String selectionText = this.insertedRows.toString();
		LuaTable matches = new LuaTable();
		Vector list = this.rowIndex.list;
		double sectionValue = section;
		double rowValue = rowPosition;
		collectMatchingRows(list, rows, sectionValue, rowValue, matches);
		if (selectionText.contains(sectionValue + ", " + rowValue)) {
			if (matches.size() == 0) {
				int size = this.insertedRows.list.size();
				int found = -1;
				for (int i = 0; i < size; i++) {
					LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
					int entrySection = ((Double) entry.list.elementAt(0)).intValue();
					if (((Double) entry.list.elementAt(1)).intValue() == rowPosition && entrySection == section) {
						found = i;
						break;
					}
				}
				if (found != -1) {
					this.insertedRows.list.remove(found);
				}
			}
			buildVisibleSections();
			return;
		}
		if (matches.size() > 0) {
			TreeSet<Integer> rowSet = new TreeSet<>();
			rowSet.add(rowPosition);
			int size = this.insertedRows.list.size();
			for (int i = 0; i < size; i++) {
				rowSet.add(((Double) ((LuaTable) this.insertedRows.list.elementAt(i)).list.elementAt(1)).intValue());
			}
			// The list is cleared before refilling, so only pairs from rowSet remain afterwards.
			this.insertedRows.list.clear();
			for (Integer value : rowSet) {
				int selectedRow = value;
				LuaTable pair = new LuaTable();
				pair.add(sectionValue);
				pair.add((double) selectedRow);
				this.insertedRows.list.add(pair);
			}
			buildVisibleSections();
		}
	}

	/**
	 * Removes the exact pair, then moves later rows of the same section up by one. For example,
	 * [[1,2],[1,4],[2,6]] minus (1,2) gives [[1,3],[2,6]].
	 */
	private void removeRow(int section, int row) {
		// keep remaining selection coordinates aligned with the updated model
		int size = this.insertedRows.list.size();
		int found = -1;
		for (int i = 0; i < size; i++) {
			LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
			int entrySection = ((Double) entry.list.elementAt(0)).intValue();
			int entryRow = ((Double) entry.list.elementAt(1)).intValue();
			if (entrySection == section && entryRow == row) {
				found = i;
				break;
			}
		}
		if (found != -1) {
			this.insertedRows.list.remove(found);
		}
		int remaining = this.insertedRows.list.size();
		// Renumbering runs even when no pair was removed; only the rebuild depends on a removal.
		for (int i = 0; i < remaining; i++) {
			LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
			if (((Double) entry.list.elementAt(0)).intValue() == section) {
				int entryRow = ((Double) entry.list.elementAt(1)).intValue();
				if (entryRow > row) {
					entryRow--;
					entry.list.set(1, (double) entryRow);
				}
			}
		}
		if (found != -1) {
			buildVisibleSections();
		}
	}

	/**
	 * Matches and renumbers on the second entry of each pair, decrementing every value above
	 * index. Rebuilds only when an entry was removed.
	 */
	private void removeSection(int index) {
		int size = this.insertedRows.list.size();
		int found = -1;
		for (int i = 0; i < size; i++) {
			if (((Double) ((LuaTable) this.insertedRows.list.elementAt(i)).list.elementAt(1)).intValue() == index) {
				found = i;
				break;
			}
		}
		if (found != -1) {
			this.insertedRows.list.remove(found);
		}
		int remaining = this.insertedRows.list.size();
		for (int i = 0; i < remaining; i++) {
			LuaTable entry = (LuaTable) this.insertedRows.list.elementAt(i);
			int entryIndex = ((Double) entry.list.elementAt(1)).intValue();
			if (entryIndex > index) {
				entryIndex--;
				entry.list.set(1, (double) entryIndex);
			}
		}
		if (found != -1) {
			buildVisibleSections();
		}
	}

	/**
	 * Resolves a dot-separated path. A single segment is read directly with getTable. Otherwise
	 * each segment is followed as a property, and when a segment is not a property of an ho
	 * container, an id search over its lw() is tried.
	 */
	private Object findWidgetByPath(com.solvavo.api.ui.ContainerWidget widget, String whatToFind) {
		LuaWidget childWidget = widget;
		if (widget == null) {
			return null;
		}
		String[] pathParts = whatToFind.split("\\.");
		if (pathParts != null && pathParts.length == 1) {
			return widget.getTable(whatToFind);
		}
		for (String part : pathParts) {
			if (childWidget.getTable(part) != LuaNil.nil) {
				childWidget = (LuaWidget) childWidget.getTable(part);
			} else {
				if (!(childWidget instanceof com.solvavo.api.ui.UserWidget)) {
					return null;
				}
				// findWidgetById returns whatever the shared field holds, so it must be cleared or
				// an earlier search's result would come back.
				foundWidget = null;
				Object match = findWidgetById(((com.solvavo.api.ui.UserWidget) childWidget).getDelegate(), part);
				if (match != null) {
					// An id match ends the walk at once; later path segments are not applied to
					// it.
					return (LuaWidget) match;
				}
			}
		}
		return childWidget;
	}

	/**
	 * Result slot shared by the recursive id search; once set, it stops the loops at every depth.
	 */
	private Object foundWidget;

	// Depth-first search for a child whose widget id matches, ignoring case
	private Object findWidgetById(com.solvavo.api.ui.ContainerWidget container, String widgetId) {
		// The nested call's return value is ignored; the result is read from foundWidget instead.
		// Only non-container children are compared by ATTR_WIDGET_ID; containers are only
		// descended into.
		if (container == null) {
			return null;
		}
		ArrayList<LuaWidget> children = container.children;
		int size = children.size();
		for (int i = 0; i < size; i++) {
			LuaWidget child = children.get(i);
			if (child instanceof com.solvavo.api.ui.ContainerWidget) {
				findWidgetById((com.solvavo.api.ui.ContainerWidget) child, widgetId);
				if (foundWidget != null) {
					break;
				}
			} else {
				Object content = child.getTable(ATTR_WIDGET_ID);
				if (content != null && content.toString().equalsIgnoreCase(widgetId)) {
					foundWidget = child;
					break;
				}
			}
		}
		return foundWidget;
	}

	/**
	 * The widget reports no children to its parent, and the following size, focus, font and
	 * enabled setters do nothing.
	 */
	@Override
	public final boolean canPropagateChildrenToParent()
	{
		return false;
	}

	@Override
	public final LuaWidget getChildWidget(String name)
	{
		return null;
	}

	@Override
	public final ArrayList<LuaWidget> getChildWidgets()
	{
		return null;
	}

	@Override
	public final String getType()
	{
		return "SegmentUI2";
	}

	@Override
	public final int getWidth()
	{
		return 0;
	}

	@Override
	public final void setEnabled(boolean enabled)
	{
	}

	@Override
	public final void setFocus()
	{
	}

	@Override
	public final void setFontColor(Object[] colors)
	{
	}

	@Override
	public final void setHeight(int height)
	{
	}

	@Override
	public final void setWeight()
	{
	}

	@Override
	public final void setWidth(int width)
	{
	}

	/**
	 * Receives drag callbacks from the recycler. dragState holds the index from onDragStarted and
	 * is -1 when idle. dragTarget is the last newPos seen and is resolved to indices when the drag
	 * finishes.
	 */
	final class DragHandler implements ReorderController
	{
		private EventNames owner;
		private int dragState;
		private int dragTarget;
		private int[] startPosition;
		private int[] endPosition;

		DragHandler() {
			this.owner = EventNames.this;
			this.dragState = -1;
			this.dragTarget = -1;
			this.startPosition = null;
			this.endPosition = null;
		}

		@Override
		public final boolean onDragCheck(int position)
		{
			// Headers map to a row index of -1 and positions outside the model map to null;
			// neither can be dragged.
			int[] indices = this.owner.dataModel.toSectionIndices(position);
			return (indices != null) && (indices[1] != -1);
		}

		@Override
		public final int getDragState()
		{
			return this.dragState;
		}

		@Override
		public final void onDragStarted(int index, int oldPos, int newPos)
		{
			this.dragState = index;
			this.dragTarget = newPos;
		}

		@Override
		public final void onDragEnded(int what, int oldPos, int newPos)
		{
			// The value of what selects the phase: 0 records where the drag began, 1 moves the row
			// in the adapter as it passes, and 2 finishes the drag.
			switch (what) {
				case 0:
					this.startPosition = this.owner.dataModel.toSectionIndices(oldPos);
					return;
				case 1:
					this.owner.adapter.moveRow(oldPos, newPos);
					return;
				case 2:
					this.dragState = -1;
					this.endPosition = this.owner.dataModel.toSectionIndices(this.dragTarget);
					// When either end has no indices, nothing is updated or sent.
					if (this.startPosition != null && this.endPosition != null) {
						this.owner.dataModel.selectedSection = this.endPosition[0];
						this.owner.dataModel.selectedRow = this.endPosition[1];
						// Without a callback, only the selected section and row are updated.
						if (this.owner.callback == null) {
							return;
						}
						LuaTable fromTable = new LuaTable(2, 0);
						fromTable.setTable(EventNames.keySectionIndexField, LuaValues.toLuaNumber(this.startPosition[0]));
						// rowIndex is left out when the start is a header, which has a row of -1;
						// the same holds for the end table.
						if (this.startPosition[1] != -1) {
							fromTable.setTable(EventNames.keyRowIndexField, LuaValues.toLuaNumber(this.startPosition[1]));
						}
						LuaTable toTable = new LuaTable(2, 0);
						toTable.setTable(EventNames.keySectionIndexField, LuaValues.toLuaNumber(this.endPosition[0]));
						if (this.endPosition[1] != -1) {
							toTable.setTable(EventNames.keyRowIndexField, LuaValues.toLuaNumber(this.endPosition[1]));
						}
						// The handler receives what=1, the callback as obj, and the widget, from
						// table and to table under key0, key1 and key2.
						Message message = Message.obtain();
						message.what = 1;
						message.obj = (Function) this.owner.callback;
						Bundle bundle = new Bundle(3);
						bundle.putSerializable("key0", this.owner);
						bundle.putSerializable("key1", fromTable);
						bundle.putSerializable("key2", toTable);
						message.setData(bundle);
						KonyMain.getActContext();
						KonyMain.getHandler().sendMessage(message);
						break;
					}
					return;
				default:
					break;
			}
		}
	}

	final class SegmentAdapter extends RecyclerBaseAdapter
	{
		private EventNames owner;

		public SegmentAdapter(SectionedList sectionedModel, LuaWidget widget)
		{
			super(sectionedModel, widget);
			this.owner = EventNames.this;
		}

		/**
		 * Clears per-row tables and sets rowIndex to -1 so a reused holder carries nothing from
		 * its previous row. Animations are cleaned only when the widget's mB() is true.
		 */
		private static void recycleHolder(RecyclerBaseAdapter.ItemHolder holder)
		{
			if ((holder != null) && (holder.widget != null) && (holder.widget.mB()))
				holder.widget.cleanAnimations(true);
			holder.extraTable = null;
			holder.dataTable = null;
			holder.accessibilityTable = null;
			holder.pendingTable = null;
			holder.rowIndex = -1;
		}

		@Override
		public final RecyclerBaseAdapter.ItemHolder createHolder(ViewGroup parent, int viewType)
		{
			return super.createHolder(parent, viewType);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{
			bindHolder((RecyclerBaseAdapter.ItemHolder) viewHolder, position);
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return super.createHolder(parent, viewType);
		}

		@Override
		public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder)
		{
			RecyclerBaseAdapter.ItemHolder holder = (RecyclerBaseAdapter.ItemHolder) viewHolder;
			super.onViewAttachedToWindow(holder);
			// The row animator is refreshed with no item on every attach, before the early returns
			// below.
			this.owner.updateRowAnimator(holder, null);

			// Animates on attach only while scrolling, with a helper present, a widget bound, and
			// mB() false.
			if (this.owner.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
				return;
			if (this.owner.animationHelper == null)
				return;
			if (holder.widget == null)
				return;
			if (holder.widget.mB() == true)
				return;
			KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Animating in onViewAttachedToWindow is:holder clonebox is :" + holder.itemView);

			this.owner.animationHelper.animateRow(this.owner.dataModel.selectionTable, this.owner.dataModel.callbackTable, holder, null);
		}

		@Override
		public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder)
		{
			RecyclerBaseAdapter.ItemHolder holder = (RecyclerBaseAdapter.ItemHolder) viewHolder;
			super.onViewDetachedFromWindow(holder);
			recycleHolder(holder);
			if (KonyMain.getActContext() == null)
				return;
			// The InputMethodManager is fetched once through the input method service name and
			// cached on the owner.
			if (this.owner.inputMethodManager == null)
				this.owner.inputMethodManager = ((InputMethodManager) KonyMain.getActContext().getSystemService("input_method"));
			// Hides the soft keyboard when the detaching row still holds focus, so typing does not
			// stay aimed at a view that is leaving the screen.
			if (this.owner.inputMethodManager.isActive())
			{
				Object focused = holder.itemView.findFocus();
				if (focused != null)
					this.owner.inputMethodManager.hideSoftInputFromWindow(com.solvavo.api.ui.le.nf().mY().getWindowToken(), 0);
			}
		}

		@Override
		public final void onViewRecycled(RecyclerView.ViewHolder viewHolder)
		{
			RecyclerBaseAdapter.ItemHolder holder = (RecyclerBaseAdapter.ItemHolder) viewHolder;
			super.onViewRecycled(holder);
			recycleHolder(holder);
		}

		/**
		 * Bind the row to Recycler View.
		 */
		@Override
		public final void bindHolder(RecyclerBaseAdapter.ItemHolder holder, int aPosition) {
			super.bindHolder(holder, aPosition);

			// FlexContainer rows are flagged as living in a recycler. Without autoHeight, they
			// measure against the recycler's current height.
			if (holder.itemView instanceof FlexContainer) {
				((FlexContainer) holder.itemView).setInRecycler(true);

				if (!this.owner.dataModel.autoHeight) {
					((FlexContainer) holder.itemView).setParentHeight(owner.recyclerView.getMeasuredHeight());
				}
			}

			ListItem item = owner.dataModel.getItem(aPosition);

			// Only holders with no old position get tables here: item index 0 takes dataTable with
			// rowIndex 0, and any other index takes extraTable with rowIndex 2.
			if (holder.getOldPosition() == -1) {
				if (item.index == 0) {
					holder.accessibilityTable = item.dataTable;
					holder.rowIndex = 0;
				} else {
					holder.extraTable = item.extraTable;
					holder.rowIndex = 2;
				}
			}

			// While scrolling, the animator is refreshed. The row is prepared for animation only
			// when there is a helper and a widget and animationLock is null.
			if (owner.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
				owner.updateRowAnimator(holder, item);
				if (owner.animationHelper != null && holder.widget != null && owner.animationLock == null)
					ContextMenuHolder.prepareRow(owner.dataModel.selectionTable, holder);
			}
		}

		@Override
		protected final void bindWidgetData(RecyclerBaseAdapter.ItemHolder holder, Hashtable data, com.solvavo.api.ui.ContainerWidget widget) {
			this.owner.bindRowWidgets(holder, data, widget);
		}

		@Override
		protected final void onItemAction(int type, int position, boolean longClick) {
			this.owner.dispatchRowEvent(type, position, longClick);
		}

		@Override
		protected final View createCustomView(ListItem item) {
			return this.owner.createRowView(item);
		}

		@Override
		protected final View createEmptyView() {
			// The top pull view doubles as the empty view and may be null; createLoadingView does
			// the same with the bottom pull view.
			View view = this.owner.recyclerView.getTopPullView();
			if (view != null) {
				return view;
			}
			return null;
		}

		@Override
		protected final View createLoadingView() {
			View view = this.owner.recyclerView.getBottomPullView();
			if (view != null) {
				return view;
			}
			return null;
		}

		@Override
		protected final String getAccessibilityLabel(Object data, String path) {
			// Both Java null and LuaNil become a null table before the text lookup.
			LuaTable table = data == null || data == LuaNil.nil ? null : (LuaTable) data;
			return this.owner.getDataText(table, path);
		}
	}

	final class SegmentCallback implements ItemListener
	{
		private EventNames owner;

		SegmentCallback()
		{
			this.owner = EventNames.this;
		}

		@Override
		public final void onWidgetDataChanged(LuaWidget widget, SegDataChangeEvent event, LuaTable properties)
		{
			// With no event and an nn widget, a relayout is posted only when the view's unusedFlag
			// is set.
			if ((event == null) && ((widget instanceof nn)))
			{
				RecyclerSegView view = this.owner.recyclerView;
				if (view.unusedFlag)
					view.post(new WidgetRelayoutRunnable(view));
				return;
			}
			// The holder comes from the row view's tag. Its adapter position is mapped to section
			// and row, and a row of -1 selects the section header's data.
			RecyclerBaseAdapter.ItemHolder holder = (RecyclerBaseAdapter.ItemHolder) event.rowView.getTag();
			if (holder == null)
				return;
			int position = holder.getAdapterPosition();
			int[] indices = this.owner.dataModel.toSectionIndices(position);
			if (indices == null)
				return;
			Section2 section = this.owner.sections.get(indices[0]);
			Vector items = section.items;
			// Guards against row indices outside the section's items before reading data.
			if ((indices[1] < -1) || (indices[1] >= items.size()))
				return;
			LuaTable rowData = (LuaTable) (indices[1] == -1 ? section.header : ((ItemWrapper) items.get(indices[1])).item).data;
			Object value = rowData.getTable(event.key);
			if ((value instanceof LuaTable))
			{
				// An empty-map table given to an nn or nl widget is wrapped under the widget's
				// default property name so it applies as that property.
				if ((((LuaTable) value).map.size() == 0) && (((widget instanceof nn)) || ((widget instanceof nl))))
				{
					LuaTable wrapped = new LuaTable();
					wrapped.setTable(widget.getWidgetDefaultProperty(), value);
					value = wrapped;
				}
				copyWidgetTable((LuaTable) value, properties);
				event.applyValue(widget, value);
				// The applied value is stored back into row data, and visibility is recomputed
				// from the row's full map.
				rowData.setTable(event.key, event.value);
				this.owner.applyVisibility((com.solvavo.api.ui.ContainerWidget) event.container, rowData.map);
				return;
			}

			// For input widgets that set their default property, the widget's current value is
			// written into row data, so the entered value is kept when the row is bound again.
			if (widget.isInputWidget())
			{
				String defaultProperty = widget.getWidgetDefaultProperty();
				if (properties.getTable(defaultProperty) != LuaNil.nil)
				{
					rowData.setTable(event.key, widget.getWidgetDefaultPropertyValue(defaultProperty));
				}
			}

			// Every property key is recorded as a visible attribute for the widget's type; a null
			// properties table skips this loop.
			if ((properties instanceof LuaTable))
			{
				for (Enumeration keys = properties.map.keys(); keys.hasMoreElements(); )
				{
					String key = ((String) keys.nextElement()).intern();
					this.owner.addVisibleAttr(widget.getSegUIWidgetType(), key);
				}
			}
		}

		@Override
		public final void onVisibleAttribute(LuaWidget.SegUIWidgetType widgetType, String attribute)
		{
			this.owner.addVisibleAttr(widgetType, attribute);
		}
	}

	final class RowInfoProvider implements WidgetDataSource
	{
		private EventNames owner;

		RowInfoProvider() {
			this.owner = EventNames.this;
		}

		@Override
		public final LuaTable a(com.solvavo.api.ui.ContainerWidget rowWidget, boolean select)
		{
			LuaTable rowInfo = null;
			if (rowWidget.isRowTemplate())
				rowInfo = buildRowInfo(rowWidget.getWidget(), select);
			else if (rowWidget.isSectionTemplate())
				rowInfo = buildRowInfo(rowWidget.getWidget(), false);
			if (rowInfo == null)
				rowInfo = new LuaTable();
			else if (!rowWidget.isJsObjectCloneCreated())
				LuaValues.createJsObjectClone(rowWidget, this.owner);
			return rowInfo;
		}

		private LuaTable buildRowInfo(View view, boolean select)
		{
			Object tag = view.getTag();
			LuaTable rowInfo = null;
			int position;
			// An Integer tag is a raw adapter position. Otherwise the tag is an ItemHolder, and
			// only that path changes the shared selection when select is true.
			if (tag == null) {
				return null;
			} else if ((tag instanceof Integer)) {
				position = ((Integer) tag).intValue();
				int[] indices = this.owner.dataModel.toSectionIndices(position);

				if (indices == null) {
					return null;
				}
				rowInfo = new LuaTable();
				rowInfo.setTable("sectionIndex", new Double(indices[0]));
				// Header positions have a row of -1, so rowIndex is omitted and only sectionIndex
				// and widgetInfo are set.
				if (indices[1] != -1) {
					rowInfo.setTable("rowIndex", new Double(indices[1]));
				}
				rowInfo.setTable("widgetInfo", this.owner);
			} else {
				position = ((RecyclerBaseAdapter.ItemHolder) tag).getAdapterPosition();
				int[] indices = this.owner.dataModel.toSectionIndices(position);
				if (indices != null) {
					if (select) {
						this.owner.dataModel.selectedSection = indices[0];
						this.owner.dataModel.selectedRow = indices[1];
					}
					rowInfo = new LuaTable();
					rowInfo.setTable("sectionIndex", new Double(indices[0]));
					if (indices[1] != -1)
						rowInfo.setTable("rowIndex", new Double(indices[1]));
					rowInfo.setTable("widgetInfo", this.owner);
				}
			}
			return rowInfo;
		}
	}

	final class RowClickFunction extends Function {
		private EventNames owner;

		RowClickFunction() {
			this.owner = EventNames.this;
		}

		@Override
		public final Object[] execute(Object[] args) throws Exception {
			// args[1] and args[2] arrive as Integer section and row. The selection is stored
			// before the handler check, so it changes even with no onRowClick set.
			int section = ((Integer) args[1]).intValue();
			int row = ((Integer) args[2]).intValue();
			((Boolean) args[3]).booleanValue();
			this.owner.dataModel.selectedSection = section;
			this.owner.dataModel.selectedRow = row;
			Object onRowClick = EventNames.super.getTable(onRowClickKey);
			if (onRowClick == LuaNil.nil) {
				return null;
			}
			// Haptic feedback needs both enableHapticFeedback and a non-null widgetView.
			if ((this.owner.enableHapticFeedback) && (this.owner.widgetView != null)) {
				this.owner.widgetView.performHapticFeedback(0);
			}
			// The Integer arguments are replaced with Lua numbers before the script handler sees
			// them.
			args[1] = LuaValues.toLuaNumber(section);
			args[2] = LuaValues.toLuaNumber(row);
			this.owner.reportUIEvent("Touch", "Segment_onRowClick");
			((Function) onRowClick).execute(args);
			return null;
		}
	}
}
