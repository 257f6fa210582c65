/*
 * Flattens a list of sections into one index space for a recycler. The space holds optional header
 * items first, then each section's rows, with one extra slot per section header when
 * headersEnabled is set, then optional footer items. getItem, getItemViewType and getFlatIndex
 * convert into that space, while toSectionIndices, toSectionPosition and getSectionStart convert
 * back. Rows are stored as ItemWrapper vectors inside ItemSection objects and are found by
 * reference identity. The constructor keeps the caller's section vector itself, so counts are
 * recomputed on each call except the itemCount field.
 */
package app.layout;

import com.solvavo.api.ui.ViewStyle;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public final class SectionedList {
    protected int mode;
    protected ViewStyle focusBackground;
    /**
     * Every section must have a non-null items vector, because the counting loops call
     * items.size() without a check.
     */
    private Vector<ItemSection> sections;
    protected boolean autoHeight;
    protected int defaultMode;
    protected ViewStyle defaultBackground;
    private Vector<ListItem> footerItems;
    protected ViewStyle pressedBackground;
    private Vector<ListItem> headerItems;
    protected ViewStyle alternateRowBackground;
    protected LinkedHashMap<Integer, Object> itemCache;
    /**
     * Written only by updateItemCount; nothing in this class reads it back.
     */
    private int itemCount;
    protected boolean stickyHeaders;
    /**
     * When true, each non-null section header takes its own flat slot before that section's rows.
     */
    protected boolean headersEnabled;
    /**
     * Together with selectedRow, -1 means no selection, which is how the constructor sets them.
     */
    protected int selectedSection;
    protected int selectedRow;
    protected LuaTable selectionTable;
    protected LuaTable callbackTable;
    protected ListItem selectedItem;
    /** With retainSelection the clicked row keeps its focus skin until another row is clicked. */
    protected boolean retainSelection;
    protected ViewStyle selectedBackground;

    static {
        Boolean.valueOf(true);
        Boolean.valueOf(false);
    }

    public final void setHeaderItems(Vector<ListItem> v) {
        this.headerItems = v;
    }

    public final void setFooterItems(Vector<ListItem> v) {
        this.footerItems = v;
    }

    /**
     * Counts the sections that have a header, which is the number of extra slots headersEnabled
     * adds.
     */
    private int countHeaderSections() {
        int count = 0;
        int sectionCount = this.sections.size();
        for (int i = 0; i < sectionCount; i++) {
            if (this.sections.get(i).header != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Total of header items, section rows and footer items, plus header slots when enabled, stored
     * in itemCount. Example: one header item, two headed sections of 3 and 2 rows, one footer item
     * and headersEnabled give 1+5+1+2 = 9.
     */
    public final int updateItemCount() {
        int count = 0;
        if (this.headerItems != null) {
            count = 0 + this.headerItems.size();
        }
        int sCount = this.sections.size();
        for (int i = 0; i < sCount; i++) {
            count += this.sections.get(i).items.size();
        }
        if (this.footerItems != null) {
            count += this.footerItems.size();
        }
        this.itemCount = this.headersEnabled ? count + countHeaderSections() : count;
        return this.itemCount;
    }

    /**
     * Maps a section and row to a flat position that includes leading header items; row -1 asks
     * for the section's header. Returns -1 for an unknown section, a row past the section's end,
     * or row -1 on a headerless section. Example: headers enabled, one header item, headed
     * sections of 3 and 2 rows. Section 1 row 0 skips 3+1 slots, then adds 0 plus 1 for its own
     * header to get 5, then 1 for the header item, giving 6.
     */
    public final int getFlatIndex(int section, int row) {
        int sCount = this.sections.size();
        int r = -1;
        if (sCount > 0 && section >= 0 && section < this.sections.size()) {
            int index = 0;
            for (int i = 0; i < sCount; i++) {
                ItemSection current = this.sections.get(i);
                int size = current.items.size();
                // A header slot counts only when headers are enabled and the section has a header.
                int h = (this.headersEnabled && current.header != null) ? 1 : 0;
                if (i != section) {
                    index += size + h;
                    continue;
                }
                if (row != -1 && row < size) {
                    r = index + row + h;
                } else if (row == -1 && current.header != null) {
                    // row -1 addresses the section's header
                    r = index;
                }
                break;
            }
            if (r < 0) {
                r = -1;
            }
        }
        if (r == -1) {
            return -1;
        }
        if (this.headerItems != null) {
            r += this.headerItems.size();
        }
        return r;
    }

    /**
     * Converts an index that counts only section rows, with no headers or header items, into
     * {section, row}. The section number advances only on sections that have a header, starting
     * from -1 when headersEnabled is set. Example: headers enabled and headed sections of 3 and 2
     * rows. Index 4 leaves 1 after the first section and returns {1, 1}. Index 5 leaves 0 after
     * the last section and returns null.
     */
    public final int[] toSectionPosition(int index) {
        if (index < 0) {
            return null;
        }
        boolean found = false;
        int section = 0;
        if (this.headersEnabled) {
            section = -1;
        }
        int currIndex = index;
        int lastSection = this.sections.size() - 1;
        Iterator<ItemSection> it = this.sections.iterator();
        while (it.hasNext()) {
            ItemSection s = it.next();
            if (s.header != null) {
                section++;
            }
            if (currIndex < s.items.size()) {
                found = true;
                break;
            }
            currIndex -= s.items.size();
            // Landing exactly at the end of the last counted section stops the walk without a
            // match, so null is returned.
            if (currIndex == 0 && section == lastSection) {
                break;
            }
        }
        if (found) {
            return new int[]{section, currIndex};
        }
        return null;
    }

    /**
     * Inverse of getFlatIndex: strips leading header items and returns {section, row}, with row -1
     * for a header slot. Returns null for an empty section list, a position before the sections,
     * or one past them. Without headersEnabled only section 0 is searched. Example: headers
     * enabled, no header items, first section headed with 3 rows. Position 0 gives {0, -1},
     * position 2 gives {0, 1}, and position 4 gives {1, -1} when the second section is headed.
     */
    public final int[] toSectionIndices(int position) {
        int index;
        if (this.sections == null || this.sections.isEmpty()) {
            return null;
        }
        if (this.headerItems != null) {
            position -= this.headerItems.size();
        }
        if (position < 0) {
            return null;
        }
        if (!this.headersEnabled) {
            if (position < this.sections.get(0).items.size()) {
                return new int[]{0, position};
            }
            return null;
        }
        int sCount = this.sections.size();
        for (int i = 0; i < sCount; i++) {
            int headerSlots;
            ItemSection row = this.sections.get(i);
            int length = row.items.size();
            if (row.header == null) {
                headerSlots = 0;
            } else {
                headerSlots = 1;
            }
            index = length + headerSlots;
            if (position < index) {
                if (row.header == null) {
                    return new int[]{i, position};
                }
                if (position == 0) {
                    return new int[]{i, -1};
                }
                return new int[]{i, position - 1};
            }
            position -= index;
        }
        return null;
    }

    /**
     * Returns the flat index where the section holding position begins. It counts a slot for every
     * non-null header whether or not headersEnabled is set, and does not subtract header items.
     * Example: a headed section of 3 rows (4 slots) followed by an unheaded one of 2; position 5
     * returns 4. Past the end it returns the total slot count, and with no sections it returns -1.
     */
    public final int getSectionStart(int position) {
        int sectionCount = this.sections.size();
        if (sectionCount <= 0) {
            return -1;
        }
        int index = 0;
        for (int i = 0; i < sectionCount; i++) {
            ItemSection section = this.sections.get(i);
            int cSize = section.items.size();
            int headerSlots;
            if (section.header == null) {
                headerSlots = 0;
            } else {
                headerSlots = 1;
            }
            cSize += headerSlots;
            if (position < cSize) {
                return index;
            }
            position -= cSize;
            index += cSize;
        }
        return index;
    }

    /**
     * Finds an item's slot by reference, or returns -1 if it is absent or null. Header items
     * return their index in the header list, and footer items their index in the footer list.
     * Section rows and section headers return a position counted from the first section.
     */
    public final int indexOfItem(ListItem item) {
        if (item == null) {
            return -1;
        }
        int index = -1;
        if (this.headerItems != null && this.headerItems.size() > 0) {
            index = this.headerItems.indexOf(item);
            if (index != -1) {
                return index;
            }
        }
        // With headers disabled, only section 0 is searched, and no header slots are counted.
        if (this.headersEnabled) {
            if (this.sections != null) {
                int position = 0;
                index = -1;
                int sCount = this.sections.size();
                for (int i = 0; i < sCount; i++) {
                    ItemSection s = this.sections.get(i);
                    if (s.header == item) {
                        index = position;
                        break;
                    }
                    int h = s.header == null ? 0 : 1;
                    int idx = indexOfInSection(s.items, item);
                    if (idx != -1) {
                        index = position + idx + h;
                        break;
                    }
                    position += s.items.size() + h;
                }
                // A miss refreshes the itemCount field through updateItemCount as a side effect.
                if (index == -1) {
                    updateItemCount();
                }
            }
        } else if (this.sections != null) {
            index = indexOfInSection(this.sections.get(0).items, item);
        }
        if (index != -1) {
            return index;
        }
        if (this.footerItems == null || this.footerItems.size() <= 0) {
            return index;
        }
        index = this.footerItems.indexOf(item);
        if (index != -1) {
            return index;
        }
        return index;
    }

    /**
     * Linear scan that compares wrapped items with ==, so an equal but distinct ListItem is not
     * found.
     */
    public static int indexOfInSection(Vector<ItemWrapper> items, ListItem item) {
        if (item == null) {
            return -1;
        }
        int iSize = items.size();
        int i = 0;
        while (i < iSize) {
            if (items.get(i).item == item) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Stores the given section vector itself. Headers, sticky headers and auto height start off,
     * there is no selection, and mode starts at the default of 0.
     */
    public SectionedList(Vector<ItemSection> sections) {
        this.headersEnabled = false;
        this.stickyHeaders = false;
        this.autoHeight = false;
        this.itemCount = 0;
        this.headerItems = null;
        this.footerItems = null;
        this.selectedSection = -1;
        this.selectedRow = -1;
        this.selectedItem = null;
        this.selectionTable = null;
        this.callbackTable = null;
        this.defaultMode = 0;
        this.mode = this.defaultMode;
        this.sections = sections;
        this.itemCache = new LinkedHashMap();
    }

    /**
     * Resolves a flat index against header items first, then section slots via findItemInSections,
     * then footer items. Returns null for negative or past-the-end indices. getItemCount here
     * covers only section slots.
     */
    public final ListItem getItem(int index) {
        if (index < 0) {
            return null;
        }
        int hCount = 0;
        if (this.headerItems != null) {
            hCount = this.headerItems.size();
        }
        int itemCount = getItemCount();
        if (index < hCount) {
            return this.headerItems.get(index);
        }
        if (index < itemCount + hCount) {
            return findItemInSections(index - hCount);
        }
        if (this.footerItems == null || this.footerItems.size() <= 0 || index < hCount + itemCount
                || index - (itemCount + hCount) >= this.footerItems.size()) {
            return null;
        }
        return this.footerItems.get(index - (itemCount + hCount));
    }

    /**
     * Lookup in the item cache, keyed by view type (LuaRecyclerSegUI keeps the first item of each).
     */
    public final ListItem getCachedItem(int index) {
        return (ListItem) this.itemCache.get(Integer.valueOf(index));
    }

    /**
     * src and to are {section, row}. Within one section with both rows non-negative, the two
     * wrappers swap: A,B,C with src {0,0} and to {0,2} becomes C,B,C after the first replace and
     * C,B,A after the second. Otherwise the moved wrapper is removed and appended to the previous
     * section (same section with a negative row; nothing happens in section 0) or prepended to
     * section to[0] (different sections). On that path to[1] is ignored, and to[0] may be changed
     * in the caller's array.
     */
    public final void moveItem(int[] src, int[] to) {
        ItemWrapper moved = getWrapperAt(src[0], src[1]);
        ItemWrapper target = getWrapperAt(to[0], to[1]);
        if (src[0] == to[0] && src[1] >= 0 && to[1] >= 0) {
            insertWrapper(this.sections.get(src[0]).items, src[1], target, true, -1);
            insertWrapper(this.sections.get(to[0]).items, to[1], moved, true, -1);
            return;
        }
        boolean insertAtStart = false;
        if (src[0] == to[0]) {
            if (to[0] == 0) {
                return;
            }
            to[0] = to[0] - 1;
        } else {
            insertAtStart = true;
        }
        // A negative source row or an empty source section yields null, and the move is dropped.
        if (moved == null) {
            return;
        }
        removeWrapperAt(this.sections.get(src[0]).items, src[1]);
        insertWrapper(this.sections.get(to[0]).items, to[1], moved, false, insertAtStart ? 1 : 0);
    }

    /**
     * Returns null for negative indices or an empty section. A row at or past the section size
     * makes Vector.get throw.
     */
    private ItemWrapper getWrapperAt(int group, int item) {
        ItemWrapper itemWrapper = null;
        if (group < 0 || item < 0) {
            return null;
        }
        ItemSection section = this.sections.get(group);
        if (!(section.items == null || section.items.size() <= 0 || item < 0)) {
            itemWrapper = section.items.get(item);
        }
        return itemWrapper;
    }

    /**
     * With replace, the wrapper at index is removed and value takes its place, or is appended if
     * index is then out of range. Without replace, toAppend 0 appends, 1 prepends, and any other
     * value inserts nothing.
     */
    private void insertWrapper(Vector<ItemWrapper> items, int index, ItemWrapper value, boolean replace, int toAppend) {
        if (replace) {
            removeWrapperAt(items, index);
            if (index < 0 || index > items.size()) {
                items.add(value);
            } else {
                items.add(index, value);
            }
        } else if (toAppend == 0) {
            items.add(items.size(), value);
        } else if (toAppend == 1) {
            items.add(0, value);
        }
    }

    /**
     * Out-of-range indices, including -1, are ignored.
     */
    private static void removeWrapperAt(Vector<ItemWrapper> items, int index) {
        if (index < 0 || index > items.size() - 1) {
            return;
        }
        items.remove(index);
    }

    /**
     * Counts section rows plus header slots when enabled. Unlike updateItemCount, header and
     * footer items are excluded.
     */
    public final int getItemCount() {
        int count = 0;
        int sCount = this.sections.size();
        for (int i = 0; i < sCount; i++) {
            count += this.sections.get(i).items.size();
        }
        if (this.headersEnabled) {
            return count + countHeaderSections();
        }
        return count;
    }

    /**
     * Takes an index relative to the start of the sections. With headers enabled, a headed
     * section's slot 0 is its header and its rows follow shifted by one; without them headers are
     * skipped entirely. Returns null past the end.
     */
    private ListItem findItemInSections(int index) {
        int i = 0;
        if (this.headersEnabled) {
            int sCount = this.sections.size();
            int sectionIndex = 0;
            while (sectionIndex < sCount) {
                ItemSection section = this.sections.get(sectionIndex);
                Vector<ItemWrapper> sectionItems = section.items;
                int hCount = 0;
                if (section.header != null) {
                    hCount = 1;
                }
                int iSize = sectionItems.size() + hCount;
                if (index < iSize) {
                    if (index == 0 && section.header != null) {
                        return section.header;
                    }
                    int j;
                    if (section.header != null) {
                        j = 1;
                    } else {
                        j = 0;
                    }
                    return sectionItems.get(index - j).item;
                }
                index -= iSize;
                sectionIndex++;
            }
            return null;
        }
        int sCount = this.sections.size();
        while (i < sCount) {
            Vector<ItemWrapper> items = this.sections.get(i).items;
            if (index < items.size()) {
                return items.get(index).item;
            }
            index -= items.size();
            i++;
        }
        return null;
    }

    /**
     * Same dispatch as getItem, but returns the item's viewType and falls back to 0 when no item
     * is found.
     */
    public final int getItemViewType(int index) {
        int hCount = 0;
        if (this.headerItems != null) {
            hCount = this.headerItems.size();
        }
        int itemCount = getItemCount();
        if (index < hCount) {
            return this.headerItems.get(index).viewType;
        }
        if (index < itemCount + hCount) {
            ListItem item = findItemInSections(index - hCount);
            if (item != null) {
                return item.viewType;
            }
            return 0;
        } else if (this.footerItems == null || this.footerItems.size() <= 0 || index < hCount + itemCount
                || index - (itemCount + hCount) >= this.footerItems.size()) {
            return 0;
        } else {
            return this.footerItems.get(index - (itemCount + hCount)).viewType;
        }
    }
}
