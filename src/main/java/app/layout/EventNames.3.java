/*
 * Backs a scripted segmented list widget. Reads and writes from script are routed by key to
 * selection, data and skin state held in the shared dataModel and the sections vector, and changes
 * reach the RecyclerView through the adapter or through posted tasks. Selection is tracked two
 * ways at once: dataModel.selectedSection, selectedRow and selectedItem for a single pick, and the
 * dirty flag on each ListItem for marked rows, with defaultMode 0, 1 or 2 choosing which applies.
 * Filtering runs through mergeItems, which caches the unfiltered data, records matching positions,
 * then rebuilds a reduced data set plus an indexMap from filtered to original positions; clearAll
 * restores the unfiltered data.
 */
package app.layout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.ColorParser;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Hashtable;
import java.util.Vector;

public final class EventNames extends LuaWidget implements RecyclerSegView.ActionListener, DataSource {

	RecyclerSegView recyclerView;
	SectionedList dataModel;
	/**
	 * Filtered data last passed to setSegmentData. A non-null value means a filter is showing,
	 * which clearAll checks before restoring.
	 */
	private LuaTable rowData;
	/**
	 * Snapshot of the unfiltered data taken on the first mergeItems. Later filters reuse it, so
	 * each filter searches the full set until clearAll drops it.
	 */
	private LuaTable sectionData;
	private LuaTable rowIndex;
	private LuaTable sectionIndex;
	private String identifier;
	SegmentAdapter adapter;
	RecyclerView.LayoutManager mLayoutManager;
	private Object headerText, footerText;
	/**
	 * Sections in display order. Each holds a Vector of ItemWrapper whose item carries data, style
	 * and the dirty selection flag.
	 */
	private Vector<Section2> sections;
	private ContainerWidget currentWidget, fallbackTemplate;
	/**
	 * Maps a "section row" string in the filtered data to the "section row" string of the same row
	 * in the unfiltered data.
	 */
	private Hashtable indexMap;
	private LuaTable dataTable;
	/**
	 * Positions found by the last mergeItems, each a table {section, row} of doubles in unfiltered
	 * coordinates. It must be non-null before mergeItems runs.
	 */
	private LuaTable insertedRows;

	/**
	 * These keys are compared by identity in getTable, so they must hold interned strings.
	 */
	private static String keySelectedRows;
	private static String keySections;
	private static String keyNormalSkin;
	private static String hoverSkinKey;
	private static String headerSkinKey;
	private static String headerSkinKey2;

	private static String keySelectionType;
	private static String footerSkinKey2;
	private static String headerKey;
	private static String keyItemCount;
	private static String keySelectedPair;
	private static String focusKey;
	private static String footerKey;
	private static String requiredPropertyName;
	private static String keySelection;
	private static String keySelectedRowsAlt;
	private static String keyPathData;
	private static String dataTypesKey;
	private static String keySelectedWidgets;

	private static String keySelectedId;
	private static String keyRowIndexField;
	private static String keySectionIndexField;
	private static String keyMasterController;
	private static String keySectionController;


	@Override
	public final Object getTable(final Object key) {
		Object v = null;
		// Interning lets the == tests below match the static keys by identity. A non-String key
		// throws ClassCastException here.
		String s = ((String) key).intern();
		if (s == focusKey) {
			v = getSelectedPair();
		} else if (s == keySelectedRows) {
			v = getSelectedRows();
		} else if (s == keySelectedPair) {
			v = getSelectedPair();
		} else if (s == keySelection) {
			// Selection modes: 0 keeps only the selected pair, 1 flags a single item, 2 flags many items.
			if (dataModel.defaultMode == 0) {
				v = getSelectedPair();
			} else if (dataModel.defaultMode == 2 || dataModel.defaultMode == 1) {
				// The first dirty row found, scanning sections and then rows in order, is
				// reported. For example, if section 0 has none and section 1 has rows 2 and 4
				// dirty, i is 1 and j is 2 before both pass through LuaValues.convertIndex.
				int i = -1, j = -1;
				int size = sections.size();
				if (sections != null && size > 0) {
					for (int section = 0; section < size; section++) {
						int k = -1;
						final Vector<ItemWrapper> rows = sections.get(section).items;
						final int rowsLength = rows.size();
						for (int row = 0; row < rowsLength; row++) {

							if (rows.get(row).item.dirty) {
								k = row;
								break;
							}
						}
						if (k != -1)
							j = k;
						else
							continue;
						i = section;
						break;
					}
					if (i != -1 && j != -1) {
						v = new LuaTable(2, 0);
						i = LuaValues.convertIndex(i, 1);
						j = LuaValues.convertIndex(j, 1);
						((LuaTable) v).add(LuaValues.toLuaNumber(i));
						((LuaTable) v).add(LuaValues.toLuaNumber(j));
					}
				}
			}
		} else if (s == keySelectedRowsAlt) {
			v = getSelectedRows();
		} else if (s == dataTypesKey) {
			// Returned directly, so a null result is not replaced by the superclass value as it is
			// for other keys.
			return getSelectedData();
		} else if (s == keySections) {
			v = getSectionsData();
		} else if (s == keySelectedWidgets) {
			v = getSelectedData();
		} else if (s == requiredPropertyName) {
			v = dataTable;
		} else if (s == keyMasterController) {
			// Without a controller name the template object itself is returned, and a null
			// template falls through to the superclass value; otherwise only its ID is returned.
			if (fallbackTemplate == null || fallbackTemplate.getTable("_konyControllerName") == LuaNil.nil) {
				v = fallbackTemplate;
			} else {
				v = fallbackTemplate.getID();
			}
		} else if (s == keySectionController) {
			if (currentWidget == null || currentWidget.getTable("_konyControllerName") == LuaNil.nil) {
				v = currentWidget;
			} else {
				v = currentWidget.getID();
			}
		} else if (s == keySelectionType) {
			v = new Double(dataModel.defaultMode);
		} else if (s == keyItemCount) {
			v = dataModel.stickyHeaders;
		} else if (s == keySelectedId) {
			v = identifier;
		} else if (s == headerKey) {
			v = headerText;
		} else if (s == footerKey) {
			v = footerText;
		} else if (s == keyPathData) {
			v = getPathData();
		}
		// Null and nil both fall back to the value stored in the superclass. Keys not handled
		// here, and handled keys with no current value, therefore read the raw stored property.
		if (v != null && v != LuaNil.nil)
			return v;
		return super.getTable(s);
	}

	private void scrollToSelected() {
		try {
			// The flat position of selectedItem is turned back into section and row, and the
			// adapter is told that one row there changed.
			int sectionId = dataModel.indexOfItem(dataModel.selectedItem);
			int[] _indexs = dataModel.toSectionIndices(sectionId);
			if (_indexs != null) {
				adapter.onRowChanged(_indexs[0], _indexs[1], 1);
			}
		} catch (IllegalStateException e) {
			KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
		}
	}

	/**
	 * Returns dataModel's section and row as they are, without convertIndex, or null when either
	 * is -1.
	 */
	private LuaTable getSelectedPair() {
		if (dataModel.selectedSection == -1 || dataModel.selectedRow == -1) {
			return null;
		}

		LuaTable returnArr = new LuaTable(2, 0);
		int i = dataModel.selectedSection;
		returnArr.add(LuaValues.toLuaNumber(i));
		i = dataModel.selectedRow;
		returnArr.add(LuaValues.toLuaNumber(i));

		return returnArr;
	}

	private LuaTable getSelectedRows() {
		LuaTable returnArr = null;
		// In mode 2 the result lists only sections that have marked rows. For example, rows 1 and
		// 3 dirty in section 0 and row 0 in section 2 give {{0,{1,3}},{2,{0}}}; with nothing
		// marked the result is null.
		if (dataModel.defaultMode == 2) {
			final int size = sections.size();

			if (sections == null || size <= 0) {
				return null;
			}

			for (int sectionIndex = 0; sectionIndex < size; sectionIndex++) {
				LuaTable temp = null;
				final Vector<ItemWrapper> rows = sections.get(sectionIndex).items;
				final int rowSize = rows.size();
				for (int rowIndex = 0; rowIndex < rowSize; rowIndex++) {
					if (rows.get(rowIndex).item.dirty) {
						if (temp == null) {
							temp = new LuaTable(1, 0);
						}
						temp.add(LuaValues.toLuaNumber(rowIndex));
					}
				}

				if (temp != null) {
					if (returnArr == null) {
						returnArr = new LuaTable(1, 0);
					}
					LuaTable returnEntry = new LuaTable(2, 0);
					returnEntry.add(LuaValues.toLuaNumber(sectionIndex));
					returnEntry.add(temp);
					returnArr.add(returnEntry);
				}

			}
		} else if ((dataModel.defaultMode == 1 || dataModel.defaultMode == 0)
				&& (dataModel.selectedSection != -1 && dataModel.selectedRow != -1)) {
			returnArr = new LuaTable(1, 0);
			LuaTable returnEntry = new LuaTable(2, 0);
			int i = dataModel.selectedSection;
			returnEntry.add(LuaValues.toLuaNumber(i));
			LuaTable temp = new LuaTable(1, 0);
			i = dataModel.selectedRow;
			temp.add(LuaValues.toLuaNumber(i));
			returnEntry.add(temp);

			returnArr.add(returnEntry);
		}

		return returnArr;
	}

	private LuaTable getSelectedData() {
		LuaTable returnSet = null;
		// Each {section, {rows}} entry from getSelectedRows is mapped to a flat index with
		// getFlatIndex, and that item's data is collected. The casts rely on toLuaNumber storing
		// Double values.
		if (dataModel.defaultMode != 0 && dataModel.defaultMode != 1) {
			LuaTable selectedRows = getSelectedRows();
			if (selectedRows != null) {
				final Vector indexSet = selectedRows.list;
				final int totalSections = indexSet.size();

				if (totalSections > 0) {
					returnSet = new LuaTable(1, 0);
				}

				for (int i = 0; i < totalSections; i++) {
					int sectionIndex = ((Double) ((LuaTable) indexSet.get(i)).list.get(0)).intValue();
					LuaTable rowIndexes = (LuaTable) ((LuaTable) indexSet.get(i)).list.get(1);
					Vector rowIndexVector = rowIndexes.list;
					int totalRows = rowIndexes.size();

					for (int j = 0; j < totalRows; j++) {
						int index = ((Double) rowIndexVector.get(j)).intValue();
						index = dataModel.getFlatIndex(sectionIndex, index);
						ListItem item = dataModel.getItem(index);
						Object tmp = item.data;
						returnSet.add(tmp);
					}
				}
			}
		} else if ((dataModel.selectedSection != -1 && dataModel.selectedRow != -1)) {
			final Vector<ItemWrapper> rowItemSet = sections.get(dataModel.selectedSection).items;
			ListItem item = rowItemSet.get(dataModel.selectedRow).item;
			returnSet = new LuaTable(1, 0);
			returnSet.add((LuaTable) item.data);
		}

		return returnSet;
	}

	private LuaTable getSectionsData() {
		if (sections == null || sections.size() == 0)
			return null;
		int sectionSize = 0, rowSize = 0;

		final boolean headersEnabled = dataModel.headersEnabled;

		LuaTable sectionTables, rowTables, returnTable = null;

		// With headers, each section becomes {header data, {row data, ...}}, and the string " " is
		// used when a section has no header.
		if (headersEnabled) {
			sectionSize = sections.size();
			returnTable = new LuaTable(sectionSize, 0);

			for (int i = 0; i < sectionSize; i++) {
				Section2 section = sections.get(i);
				ListItem obj = section.header;
				sectionTables = new LuaTable(2, 0);
				if (obj != null) {
					sectionTables.add(obj.data);
				} else {
					sectionTables.add(" ");
				}
				Vector rows = section.items;
				rowSize = rows.size();
				rowTables = new LuaTable(rowSize, 0);
				for (int k = 0; k < rowSize; k++) {
					obj = ((ItemWrapper) rows.get(k)).item;
					Object tmp = obj.data;
					rowTables.add(tmp);
				}

				sectionTables.add(rowTables);
				returnTable.add(sectionTables);
			}

		} else {
			// Without headers only the first section's rows are returned, as a flat list.
			Vector rows = null;
			int index = 0;
			if (sections.size() > 0) {
				rows = ((Section2) sections.get(index)).items;
				rowSize = rows.size();
			}

			returnTable = new LuaTable(rowSize, 0);

			if (rows != null)
				for (int i = 0; i < rowSize; i++) {
					Object tmp = (((ItemWrapper) rows.get(i)).item).data;
					returnTable.add(tmp);
				}
		}

		return returnTable;
	}

	private void setSelectedPath(final LuaTable selectedPair, final Object key) {
		// With no sections the raw value is stored unchanged in the superclass table, and nothing
		// else happens.
		if (sections == null || sections.size() <= 0) {
			super.setTable(key, selectedPair);
			return;
		}
		int selectedSectionIndex = -1;
		int selectedRowIndex = -1;
		if (selectedPair != null) {
			Vector indexes = selectedPair.list;
			// An empty table leaves dataModel's section and row as they are, so the current
			// selection is marked again below.
			if (!indexes.isEmpty()) {
				selectedSectionIndex = ((Double) indexes.get(0)).intValue();
				selectedSectionIndex = LuaValues.convertIndex(selectedSectionIndex, 0);
				selectedRowIndex = ((Double) indexes.get(1)).intValue();
				selectedRowIndex = LuaValues.convertIndex(selectedRowIndex, 0);
				// An index past the last section or row returns at once, leaving the selection and
				// the stored property as they were.
				if (selectedSectionIndex >= sections.size() || selectedRowIndex >= sections.get(selectedSectionIndex).items.size()) {
					return;
				}

				dataModel.selectedSection = selectedSectionIndex;
				dataModel.selectedRow = selectedRowIndex;
			}
		} else {
			// Null clears the selection; in mode 2 every dirty flag is dropped as well.
			if (dataModel.defaultMode == 2) {
				applyToAllRows(1);
			}
			dataModel.selectedSection = selectedSectionIndex;
			dataModel.selectedRow = selectedRowIndex;
		}

		// The previous item is unmarked and refreshed before the new one is marked, so only one
		// row shows as selected.
		if (adapter != null) {
			if (dataModel.selectedItem != null) {
				dataModel.selectedItem.dirty = false;
				notifySelectionChanged();
			}
		}

		int currentSelection = dataModel.getFlatIndex(dataModel.selectedSection, dataModel.selectedRow);
		if (currentSelection != -1) {
			ListItem currentSelectedItem = dataModel.getItem(currentSelection);
			currentSelectedItem.dirty = true;
			dataModel.selectedItem = currentSelectedItem;
			notifySelectionChanged();
		}
		// Nil replaces the raw value once it has been applied, so a later superclass read of this
		// key gives nil.
		super.setTable(key, LuaNil.nil);
	}

	private void setSelectedIndexes(final LuaTable value, final Object key) {
		if (sections == null || sections.size() <= 0) {
			super.setTable(key, value);
			return;
		}

		if (value == null) {
			if (dataModel.defaultMode == 2) {
				applyToAllRows(1);
			}

			dataModel.selectedSection = -1;
			dataModel.selectedRow = -1;
			return;
		}
		// Mode 0 is handled entirely by setSelectedPath.
		if (dataModel.defaultMode == 0) {
			setSelectedPath(value, key);
			return;
		}
		int selectedSectionIndex = -1;
		int selectedRowIndex = -1;
		Vector indexes = value.list;
		if (!indexes.isEmpty()) {
			selectedSectionIndex = ((Double) indexes.get(0)).intValue();
			selectedSectionIndex = LuaValues.convertIndex(selectedSectionIndex, 0);
			selectedRowIndex = ((Double) indexes.get(1)).intValue();
			selectedRowIndex = LuaValues.convertIndex(selectedRowIndex, 0);
			if (selectedSectionIndex >= sections.size() || selectedRowIndex >= sections.get(selectedSectionIndex).items.size()) {
				return;
			}
		}
		// Mode 1 unmarks the previous item so one row stays marked. In mode 2 earlier marks remain
		// and the new row joins them.
		if (dataModel.defaultMode == 1 && adapter != null)
			if (dataModel.selectedItem != null) {
				dataModel.selectedItem.dirty = false;
				notifySelectionChanged();
			}

		// Only selectedItem and the row's dirty flag change here; dataModel.selectedSection and
		// selectedRow are not written.
		int currentSelection = dataModel.getFlatIndex(selectedSectionIndex, selectedRowIndex);
		if (currentSelection != -1) {
			ListItem currentSelectedItem = dataModel.getItem(currentSelection);
			currentSelectedItem.dirty = true;
			dataModel.selectedItem = currentSelectedItem;
			notifySelectionChanged();
		}
		super.setTable(key, LuaNil.nil);
	}

	private void clearSelection() {
		// Mode 2 only drops dirty flags; selectedSection, selectedRow and selectedItem keep their
		// values.
		if (dataModel.defaultMode == 2) {
			applyToAllRows(1);
			return;
		}

		if (dataModel.selectedSection == -1 || dataModel.selectedRow == -1) {
			return;
		}
		if (dataModel.defaultMode == 1) {
			int currentSection = dataModel.getFlatIndex(dataModel.selectedSection, dataModel.selectedRow);
			ListItem currentSelectedRow = dataModel.getItem(currentSection);
			currentSelectedRow.dirty = false;
		}
		// The refresh is queued before selectedItem is nulled, because notifySelectionChanged
		// looks up the position of selectedItem.
		notifySelectionChanged();
		dataModel.selectedItem = null;
		dataModel.selectedSection = -1;
		dataModel.selectedRow = -1;
	}

	private void notifySelectionChanged() {
		// Acts only in the KONY_WIDGET_RESTORE state. The task is posted, so Android runs it later
		// on the view's UI thread rather than inside this call.
		if (widgetState != KONY_WIDGET_RESTORE) {
			return;
		}
		int position = dataModel.indexOfItem(dataModel.selectedItem);
		recyclerView.post(new NotifyItemTask(this, position));
	}

	/**
	 * Expects {{section, {row, ...}}, ...}; null clears the selection.
	 */
	private void setMultiSelection(final LuaTable value, final Object key) {
		int flatIndex;
		if (value == null) {
			clearSelection();
			return;
		}
		Vector indexSet = value.list;
		if (indexSet.isEmpty() || sections == null || sections.size() <= 0) {
			super.setTable(key, value);
			return;
		} else {
			// The old selection is cleared first, so the value replaces it rather than adding to
			// it.
			clearSelection();
			int length = indexSet.size();
			int selectedRowIndex;
			Vector rowIndexes;
			Vector rowIndexesVector;
			int selectedRows;
			int selectedSectionIndex;
			int sectionCount = sections.size();

			for (int index = 0; index < length; index++) {

				rowIndexes = ((LuaTable) indexSet.get(index)).list;

				// Entries with fewer than two elements stop all processing in modes 0 and 1, and
				// are skipped in mode 2.
				if (rowIndexes.isEmpty() || rowIndexes.size() < 2) {
					if (dataModel.defaultMode != 2)
						return;
					else
						continue;
				}
				selectedSectionIndex = ((Double) rowIndexes.get(0)).intValue();
				// Only the section index passes through convertIndex; row numbers are used as
				// given.
				selectedSectionIndex = LuaValues.convertIndex(selectedSectionIndex, 0);
				rowIndexesVector = ((LuaTable) rowIndexes.get(1)).list;
				if (rowIndexesVector.isEmpty() || selectedSectionIndex >= sectionCount) {
					continue;
				}
				selectedRows = rowIndexesVector.size();
				// rowIndexes is reused to hold the section's item vector for the row bound checks.
				rowIndexes = (sections.get(selectedSectionIndex)).items;
				// In modes 0 and 1 only the first row of the first usable entry is applied. The
				// method then returns without storing nil.
				if (dataModel.defaultMode == 0 || dataModel.defaultMode == 1) {
					selectedRowIndex = ((Double) rowIndexesVector.get(0)).intValue();
					if (selectedRowIndex < rowIndexes.size()) {
						dataModel.selectedSection = selectedSectionIndex;
						dataModel.selectedRow = selectedRowIndex;
						if (dataModel.defaultMode == 1) {
							flatIndex = dataModel.getFlatIndex(dataModel.selectedSection, dataModel.selectedRow);
							ListItem obj = dataModel.getItem(flatIndex);
							obj.dirty = true;

							dataModel.selectedItem = obj;
						}
					}
					return;
				}
				// For example, {{s, {0, 2}}} marks rows 0 and 2 of that section dirty when it has
				// at least three rows; larger row numbers are skipped.
				for (int i2 = 0; i2 < selectedRows; i2++) {
					selectedRowIndex = ((Double) rowIndexesVector.get(i2)).intValue();
					if (selectedRowIndex < rowIndexes.size()) {

						flatIndex = dataModel.getFlatIndex(selectedSectionIndex, selectedRowIndex);
						if (flatIndex != -1) {
							ListItem currentItem = dataModel.getItem(flatIndex);
							currentItem.dirty = true;
						}
					}
				}
			}
			super.setTable(key, LuaNil.nil);
		}
	}

	/**
	 * Animations are stopped before the full data-set change is announced. An
	 * IllegalStateException is logged, not thrown.
	 */
	final void refreshList() {
		try {
			if (adapter != null) {
				adapter.stopAnimations();
				adapter.notifyDataSetChanged();
			}
		} catch (IllegalStateException e) {
			KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
		}
	}

	// Mode 0 copies the header and footer text into every row style, mode 1 clears every selection flag.
	private void applyToAllRows(final int mode) {
		if (sections == null || sections.size() <= 0) {
			return;
		}

		final Vector<Section2> sectSet = sections;
		final int secSize = sectSet.size();
		for (int secIdx = 0; secIdx < secSize; secIdx++) {
			Vector<ItemWrapper> rows = sectSet.get(secIdx).items;
			final int rowSize = rows.size();

			for (int rowIdx = 0; rowIdx < rowSize; rowIdx++) {
				ListItem item = rows.get(rowIdx).item;
				if (mode == 0) {
					final ItemStyle style = item.style;
					if (style != null) {
						// headerText and footerText are cast to String, so each must be a String
						// or null. Rows without a style are skipped.
						style.label = (String) headerText;
						style.subLabel = (String) footerText;
					}
				} else if (mode == 1) {
					item.dirty = false;
				}
			}
		}
	}

	private void updateSkin(final String skinKey) {
		ViewStyle skin = null;
		// The raw value comes from the superclass. Nil leaves skin null, which clears the matching
		// background.
		Object tmp = super.getTable(skinKey);

		if (tmp != LuaNil.nil)
			skin = SkinResolver.resolve(tmp);

		// Keys match case-insensitively. The hover and footer skins refresh the selected
		// background only when a header background exists, and headerSkinKey is stored without any
		// adapter refresh.
		if (skinKey.equalsIgnoreCase(keyNormalSkin)) {
			dataModel.selectedBackground = skin;
			widgetSkin = getClonedSkin(skin);
			if (adapter != null)
				adapter.updateDefaultBackground();
		} else if (skinKey.equalsIgnoreCase(hoverSkinKey)) {
			dataModel.focusBackground = skin;
			if (adapter != null) {
				adapter.updateDefaultBackground();
				if (dataModel.headerBackground != null) {
					adapter.updateSelectedBackground();
				}
			}
		} else if (skinKey.equalsIgnoreCase(footerSkinKey2)) {
			dataModel.footerBackground = skin;
			if (adapter != null) {
				adapter.updateDefaultBackground();
				if (dataModel.headerBackground != null) {
					adapter.updateSelectedBackground();
				}
			}
		} else if (skinKey.equalsIgnoreCase(headerSkinKey2)) {
			dataModel.headerBackground = skin;
			if (adapter != null) {
				adapter.updateDefaultBackground();
				adapter.updateSelectedBackground();
			}
		} else if (skinKey.equalsIgnoreCase(headerSkinKey)) {
			dataModel.defaultBackground = skin;
		}
	}

	private static int stringHash(final String value) {
		// The trimmed value is hashed with ColorParser.parseColor; null gives a fixed constant instead.
		return value != null ? ColorParser.parseColor(value.trim()) : -1618442104;
	}

	@Override
	public final void bindKeys(final Object widgetId, final Object rowInfo) {
		// Ignored in the KONY_WIDGET_BACKUP state, and when the id is not a String or the row info
		// is not a LuaTable.
		if (widgetState == LuaWidget.KONY_WIDGET_BACKUP)
			return;
		if (!(widgetId instanceof String) || !(rowInfo instanceof LuaTable)) {
			return;
		}
		final LuaTable row = (LuaTable) rowInfo;
		Object secObj = row.getTable(keySectionIndexField);
		int secId = -1;
		// Each index is read through LuaValues.checkType and cast to Double. A missing section or
		// row index leaves -1, and the method returns.
		secObj = LuaValues.checkType(secObj, 1);
		if (secObj != null) {
			secId = ((Double) secObj).intValue();
		}
		secObj = row.getTable(keyRowIndexField);
		int rowId = -1;
		secObj = LuaValues.checkType(secObj, 1);
		if (secObj != null) {
			rowId = ((Double) secObj).intValue();
		}

		if (secId == -1 || rowId == -1)
			return;

		// If the row widget's "id" equals widgetId, ignoring case, that widget's swipe is reset.
		// Otherwise the child with that id is reset, if it exists.
		RecyclerSegAdapter.ItemHolder holder = findHolder(secId, rowId);
		if (holder != null) {
			String key = "id";
			secObj = LuaValues.checkType(widgetId, 2);

			if (secObj != null) {
				Object stored = holder.widget.getTable(key);
				key = stored.toString();
				String searchKey = ((String) secObj);
				if (key.equalsIgnoreCase(searchKey))
					holder.widget.resetSwipeMove();
				else {
					LuaWidget widget = holder.widget.getChildWidget(searchKey);
					if (widget != null) {
						widget.resetSwipeMove();
					}
				}
			}
		}
	}


	@Override
	public final LuaTable mergeItems(final LuaTable rowIndex, final LuaTable sectionIndex) {
		// rowIndex.list holds the rows to search for, and sectionIndex holds the options read by
		// buildVisibleSections.
		this.rowIndex = rowIndex;
		this.sectionIndex = sectionIndex;
		rowData = null;
		insertedRows.list.clear();
		// The snapshot is taken only on the first call after clearAll, so repeated filters search
		// the full data rather than the previous result.
		if (sectionData == null) {
			sectionData = getSectionsData();
		}

		// When a(...) holds, each element is walked as a {header, rows} pair, with its position as
		// the section number. Otherwise the whole list is searched as section 0.
		final boolean hasObj = a(sectionData.list, 0);
		if (hasObj) {
			collectSectionRows(rowIndex.list, sectionData.list, insertedRows, 0);
		} else {
			collectMatchingRows(rowIndex.list, sectionData.list, 0, 0, insertedRows);
		}
		buildVisibleSections();

		// The live insertedRows table is returned; the next call clears it.
		return insertedRows;
	}


	@Override
	public final void clearAll() {
		// Filtered data is showing, so the unfiltered snapshot is pushed back. sectionData is
		// dropped in every case, so the next mergeItems takes a fresh snapshot.
		if (rowData != null) {
			rowData = null;
			LuaTable arr = sectionData;
			setSegmentData(arr, null);
		}
		sectionData = null;
	}

	@Override
	public final LuaTable getAllItems() {
		return insertedRows;
	}


	@Override
	public final LuaTable getItems(int sectionIndex, int rowIndex) {
		LuaTable resultItem = null;

		// The pair -1, -1 returns null without any checks.
		if (sectionIndex == -1 && rowIndex == -1) {
			return resultItem;
		} else {
			// sectionIndex is reused for the flat adapter position; -1 means the row does not
			// exist.
			sectionIndex = dataModel.getFlatIndex(sectionIndex, rowIndex);
			if (sectionIndex == -1) {
				throw new LuaError(204, "Jasmine Exception", "The row to be scrolled to exceeds the available no of rows in the segment. use scrollToBottom/Top appropriately if data is loaded dynamically");
			}
			// mLayoutManager must be a LinearLayoutManager. Only rows in the visible window have a
			// view holder, so other positions raise error 206.
			int first = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
			int last = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
			if (sectionIndex < first || sectionIndex > last) {
				throw new LuaError(206, "Jasmine Exception", "The row index of the segment mentioned in the widgetpath is still not rendered. Please use scrollToRow API before performing widget actions");
			} else {
				RecyclerSegAdapter.ItemHolder holder = (RecyclerSegAdapter.ItemHolder) recyclerView.findViewHolderForAdapterPosition(sectionIndex);
				if (holder != null) {
					resultItem = holder.widget;

				}
			}
		}
		return resultItem;
	}

	private void buildVisibleSections() {

		boolean isSections = a(sectionData.list, 0);

		// The segment is only refreshed when updateSegment is absent or true.
		Object update = sectionIndex.getTable("updateSegment");
		boolean updateOnlyRecords = true;
		update = LuaValues.toBoolean(update);
		// Filtering and refreshing happen only when updateSegment is absent or true.
		if (update == null || ((Boolean) update).booleanValue()) {
			if (isSections) {
				// Sectioned data.
				Object show = sectionIndex.getTable("showSectionHeaderFooter");
				show = LuaValues.toBoolean(show);
				// When showSectionHeaderFooter is absent or true, sections with their headers are
				// kept. False flattens the matches into one list of rows.
				if (show == null || ((Boolean) show).booleanValue()) {
					rowData = buildFilteredSections(insertedRows.toString(),
							updateOnlyRecords);
				} else {
					rowData = buildFilteredSections(insertedRows.toString(),
							!updateOnlyRecords);
				}
			} else {
				// Data without sections: matches are recorded against section 0.
				String tmp = insertedRows.toString();
				int sectionCount = sectionData.size();
				int count = 0;
				rowData = new LuaTable(0, 0);
				for (double i = 0; i < sectionCount; i++) {
					if (tmp.contains("0.0" + ", " + i)) {
						count = rowData.list.size();
						indexMap.put("0 " + count, "0 " + (int) i);
						LuaTable curRow = (LuaTable) sectionData.list
								.elementAt((int) i);
						rowData.add(curRow);
					}

				}
			}

			// When updateSegment is false, rowData stays null, the list is left unchanged and
			// clearAll has nothing to restore.
			if (rowData != null) {
				setSegmentData(rowData, null);
			}
		}
	}

	/**
	 * Element 1 of each section table is its row list. Section numbers are offset by currentSize.
	 */
	private void collectSectionRows(final Vector rows, final Vector sectionsData, final LuaTable insertedRows, final int currentSize) {
		int secLen = sectionsData.size();
		LuaTable obj;
		for (double i=0; i<secLen; i++) {
			obj = (LuaTable) sectionsData.elementAt((int) i);
			obj = (LuaTable) obj.list.elementAt(1);
			collectMatchingRows(rows, obj.list, i + currentSize, 0,	insertedRows);
		}
	}

	/**
	 * Rows are matched with searchInVector on each row's map. Positions are stored as doubles {i,
	 * k + j}, which is the form the string search in buildVisibleSections expects.
	 */
	private void collectMatchingRows(final Vector fetchedRows, final Vector dataRows, double i, final double j, final LuaTable insertedRows) {

		int rowsLen = dataRows.size();
		LuaTable rawRow;
		double k;
		for (k = 0; k < rowsLen; k++) {
			rawRow = (LuaTable) dataRows.elementAt((int) k);
			if (searchInVector(fetchedRows, rawRow.map)) {
				final LuaTable pos = new LuaTable();
				pos.add(i);
				pos.add(k + j);
				insertedRows.add(pos);
			}
		}
	}

	/**
	 * matches is insertedRows.toString(), searched for "sec, row" in double form, such as "2.0,
	 * 3.0".
	 */
	private LuaTable buildFilteredSections(String matches, boolean isFetchers) {
		final int secLen = sectionData.size();
		final LuaTable returnArray = new LuaTable(secLen, 0);

		LuaTable currentSection, currentRow, selectedSection = null, selectedRows;
		int selectedSecIdx, remRowSize, selectedRowIdx;
		String str0, str1, str2 = ", ";
		for (double secIdx = 0; secIdx < secLen; secIdx++) {

			currentSection = (LuaTable) sectionData.list.elementAt((int) secIdx);
			currentRow = (LuaTable) currentSection.list.elementAt(1);

			selectedSection = null;

			final Vector allRows = currentRow.list;
			remRowSize = allRows.size();
			selectedRows = new LuaTable(0, 0);

			for (double rowIdx = 0; rowIdx < remRowSize; rowIdx++) {

				if (matches.contains(secIdx + str2 + rowIdx)) {

					currentRow = (LuaTable) allRows.elementAt((int) rowIdx);

					// Matched rows are grouped under their section's header. For example, if rows
					// 0 and 3 of section 2 match and it is the first kept section, indexMap gets
					// "0 0"→"2 0" and "0 1"→"2 3".
					if (isFetchers) {
						if (selectedSection == null) {
							selectedSection = new LuaTable(2, 0);
							currentSection = (LuaTable) sectionData.list.elementAt((int) secIdx);
							Object sectHead = currentSection.list.elementAt(0);
							selectedSection.add(sectHead);
						}
						// The returnArray size equals the index this section will get, because the
						// section is appended only after its rows are collected.
						selectedSecIdx = returnArray.list.size();
						selectedRowIdx = selectedRows.list.size();
						selectedRows.add(currentRow);
					} else {
						// Without headers the rows are flattened into returnArray, with keys "0
						// n".
						selectedRowIdx = returnArray.list.size();
						returnArray.add(currentRow);
						selectedSecIdx = 0;
					}
					str0 = selectedSecIdx + " " + selectedRowIdx;
					str1 = (int) secIdx + " " + (int) rowIdx;
					indexMap.put(str0, str1);

				}
			}
			if (isFetchers && selectedSection != null) {
				selectedSection.add(selectedRows);
				returnArray.add(selectedSection);
			}
		}
		return returnArray;
	}
}
