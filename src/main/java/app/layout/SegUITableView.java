/*
 * Builds a grouped, sectioned list on a vertical LinearLayout, where each child is a Section kept
 * in the same order in the sections list, and each Section stacks an optional header followed by
 * rows, with optional SegmentDivider separators between them. Rows arrive through bindHeaderView
 * and bindRowView. The ViewStyle setters and show() or updateSections() then build per-row
 * StateListDrawables, shaped by each row's position and by the inset or custom-background flags.
 * Clicks go through RowClickListener into toggleRow, which keeps check state, and are then
 * reported to the PageSelectionListener. getView wraps the table in one reusable ScrollContainer.
 */
package app.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContextMenuEntry;
import com.solvavo.api.ui.ItemLabel;
import com.solvavo.api.ui.ItemWidget;
import com.solvavo.api.ui.ScrollableBox;
import com.solvavo.api.ui.WidgetSlot;
import com.solvavo.api.ui.SegmentDivider;
import com.solvavo.api.ui.SegmentItem;
import com.solvavo.api.ui.ViewStyle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Serves as both the container for the rows and the handler for their context menus; callers drive
 * it through the overridden setters and callbacks below.
 */
public class SegUITableView extends LinearLayout implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener,
        ItemWidget, TimeRange, ListCallbacks, SectionedListView, SelectionCallbacks {
    /**
     * Fallback corner radius in pixels, converted from 10 by ViewStyle.toPixels; every corner
     * radius field starts from it until a style with a nonzero radius replaces it.
     */
    private static final float defaultCornerRadius = ViewStyle.toPixels(10);
    /**
     * Holds the margins and height of the table itself; setMargins, setHeight and show() all write
     * into this one object.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Set by show() so that later show() calls return early; no shown code resets it.
     */
    private boolean layoutApplied;
    private ScrollContainer scrollContainer = null;
    private TouchInterceptor touchInterceptor;

    /**
     * Text written onto a selection item when it becomes unchecked; set through setEmptyText.
     */
    private String selectedText;
    /**
     * Text written onto a selection item when it becomes checked; set through setPlaceholderText.
     */
    private String unselectedText;
    /**
     * Left, top, right and bottom padding; setPadding adds to it, and addHeader reads the left
     * and right entries.
     */
    private int[] contentPadding = {0,0,0,0};
    /**
     * single drives the focused and selected states, pressed drives the pressed state, top is the
     * base row and section background, bottom is the odd-row background and outer styles section
     * headers; default only feeds radii and the table's own background.
     */
    private ViewStyle defaultBackground, singleBackground, pressedBackground, topBackground, outerBackground, bottomBackground;
    /**
     * selectionEnabled decides whether rows show the selected state; hasCustomMargins keeps show()
     * from applying inset margins; useInsetMargins and hasCustomBackground switch applyBackgrounds
     * to position-dependent rounded corners.
     */
    private boolean selectionEnabled = false, hasCustomMargins, useInsetMargins, hasCustomBackground;
    /**
     * Entries added to every row's context menu, in insertion order.
     */
    private Vector<ContextMenuEntry> contextMenuItems = new Vector<ContextMenuEntry>();
    /**
     * mode 0 means rows carry no check items, 1 replaces the previous check on each new check, and
     * 2 keeps many checks (see toggleRow); separators take their color and thickness from
     * setSeparator.
     */
    private int separatorColor, separatorThickness, mode = 0;
    /**
     * Turned on only by setSeparator; rows bound before that get no separators, and once it is on
     * indexInSection counts two children per row.
     */
    private boolean separatorsEnabled;
    /**
     * The currently checked item in mode 1, with one field per item class, so toggleRow can
     * uncheck it when another item of the same class is checked.
     */
    private ItemLabel selectedRadioItem;
    private ItemLabel selectedCheckItem;
    /**
     * Rows checked in mode 2; the list is created only by setMode(2), so every mode-2 path needs
     * that call first.
     */
    private ArrayList<ViewGroup> selectedViews;
    /**
     * Kept index for index with this layout's children, so every add or remove has to touch both.
     */
    private ArrayList<Section> sections;
    /**
     * Read by Section.onMeasure and ScrollContainer.isChecked; when true, the parent height is no
     * longer passed to AnimatedLayout children.
     */
    private boolean suppressHeaderHeight;
    ////////////////////////////////////////////////
    ///////////// UI layout members ///////////////
    //////////////////////////////////////////////
    private ViewGroup selectedView;
    private Context context;

    /**
     * Radii used only when a style has no radius of its own; the ViewStyle setters and
     * setDefaultBackground overwrite them only with nonzero values.
     */
    private float topCornerRadius = defaultCornerRadius,
            singleCornerRadius = defaultCornerRadius,
            outerCornerRadius = defaultCornerRadius,
            bottomCornerRadius = defaultCornerRadius,
            pressedCornerRadius = defaultCornerRadius;

    /**
     * Receives the section, the row and the changed flag from RowClickListener.
     */
    PageSelectionListener selectionListener;
    /**
     * Remembered so that a ScrollContainer created later by getView gets the visibility set
     * earlier.
     */
    private int visibility = View.VISIBLE;
    private SelectionCallbacks.SelectionListener menuItemListener = null;
    /**
     * A single delegate shared by all rows and attached only in modes 1 and 2.
     */
    private AccessibilityDelegateCompat accessibilityDelegate = new SegAccessibilityDelegate(this);
    /**
     * A single click listener shared by every clickable row.
     */
    private RowClickListener clickListener;

    public SegUITableView(Context context) {
        super(context);
        // Kept so that sections, headers and separators can be created later.
        this.context = context;
        clickListener = new RowClickListener();
        // Width is MATCH_PARENT and height WRAP_CONTENT until setHeight changes the height.
        layoutParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Sections stack from top to bottom, and each section stacks its own children in the same
        // direction.
        super.setOrientation(LinearLayout.VERTICAL);
        sections = new ArrayList<Section>();
    }

    @Override
    public final void setFooterBackground(ViewStyle bg) {
        // The radius comes from the style's own radius, else from the default style's radius, else
        // it is 0; a result of 0 keeps the previous singleCornerRadius. For example, a style
        // radius of 0 with a default radius of 12 gives 12, and with no default style the old
        // value stays.
        singleBackground = bg;
        int r;
        if (singleBackground != null) {
            r = singleBackground.getRadius();
            if (r == 0 && defaultBackground != null) {
                r = defaultBackground.getRadius();
            }
        } else if (defaultBackground != null) {
            r = defaultBackground.getRadius();
        } else {
            r = 0;
        }
        if (r != 0) {
            singleCornerRadius = r;
        }
    }

    @Override
    public final void setIcon(ViewStyle bg) {
        // Resolves the radius the same way as setFocusedBackground, but writes a nonzero result to
        // all five corner radius fields, not only the top one.
        topBackground = bg;
        int r;
        if (topBackground != null) {
            r = topBackground.getRadius();
            if (r == 0 && defaultBackground != null) {
                r = defaultBackground.getRadius();
            }
        } else if (defaultBackground != null) {
            r = defaultBackground.getRadius();
        } else {
            r = 0;
        }
        if (r != 0) {
            singleCornerRadius = outerCornerRadius = bottomCornerRadius = pressedCornerRadius = topCornerRadius = r;
        }
    }

    @Override
    public final void setMargins(int[] margins) {
        // The flag keeps show() from replacing these margins with the inset margins. margins must
        // hold left, top, right and bottom, in that order.
        hasCustomMargins = true;
        layoutParams.leftMargin = margins[0];
        layoutParams.topMargin = margins[1];
        layoutParams.rightMargin = margins[2];
        layoutParams.bottomMargin = margins[3];
    }

    @Override
    public final void setPadding(int[] padding) {
        // Adds to the stored values instead of replacing them, so calls accumulate: {2,0,2,0}
        // applied twice gives {4,0,4,0}. padding needs at least four entries, and only later
        // addHeader calls see the change.
        for (int i = 0; i < contentPadding.length; i++) {
            contentPadding[i] += padding[i];
        }
    }

    @Override
    public final void setHeight(int v) {
        layoutParams.height = v;
        // Applied at once, unlike the margins, which wait for show().
        setLayoutParams(layoutParams);
    }

    private void configureRow(View container, WidgetSlot tag) {
        // Every row gets full width and wrap-content height, whatever layout params it had before.
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.setFocusable(true);
        // A null tag counts as clickable; only a tag whose clickable flag is false leaves the row
        // without the click listener.
        if (tag == null || tag.flagged) {
            container.setOnClickListener(clickListener);
        }
        // The accessibility delegate is attached only in the modes where rows carry check items.
        if (mode == 2 || mode == 1) {
            ViewCompat.setAccessibilityDelegate(container, accessibilityDelegate);
        }
        // Every row opens the shared context menu; onCreateContextMenu adds nothing when the entry
        // list is empty.
        container.setOnCreateContextMenuListener(this);
        // applyBackgrounds, toggleRow and isRowChecked read the WidgetSlot back from the row, so
        // toggling expects it to be set here.
        if (tag != null) {
            container.setTag(tag);
        }
    }

    private Section addSection(int index) {
        // A new, empty section with no decor.
        Section section = new Section(context);
        section.setOrientation(VERTICAL);
        // Inserting at index shifts the later sections; the list and the children receive the same
        // insertion, so their indexes stay aligned.
        sections.add(index, section);
        super.addView(section, index);
        return section;
    }

    @Override
    public final void bindHeaderView(View view, int index, WidgetSlot tag) {
        // The section is created on demand when index is past the end; an index equal to the size
        // appends, and a larger index fails in addSection.
        Section section = index < sections.size() ? sections.get(index) : null;
        if (section == null) {
            section = addSection(index);
        }
        ViewGroup vg = (ViewGroup) view;
        // A row with no visible content is skipped entirely: it is neither added to the section
        // nor counted in rows.
        if (hasVisibleChild(vg)) {
            // The separator goes before the new row only when the section already has rows, so the
            // first row has none above it. Each separator is recorded in separators, with its
            // SegmentDivider kept as the wrapper's tag, so setSeparator can restyle it later.
            if (separatorsEnabled && section.rows.size() > 0) {
                SegmentDivider seg = new SegmentDivider(context);
                seg.setOrientation(1);
                seg.setColor(separatorColor);
                seg.setThickness(separatorThickness);
                seg.setFullWidth(true);
                seg.attachToParent();
                View separator = seg.getWrapper();
                separator.setTag(seg);
                section.addView(separator);
                ArrayList<View> separators = section.separators;
                if (separators == null) {
                    separators = new ArrayList<View>();
                    section.separators = separators;
                }
                separators.add(separator);
            }
            // Layout params and listeners are set before the row is added to the section.
            configureRow(view, tag);
            // The row is appended at the end of the section, after any header and earlier
            // separators.
            section.rows.add(vg);
            section.addView(view);
        }
        // The embedded flag is set even when the row was skipped for having no visible child.
        if (view instanceof AnimatedLayout) {
            ((AnimatedLayout)view).setSegmentItem(true);
        }
    }

    private boolean hasVisibleChild(ViewGroup vg) {
        // Returns true as soon as one direct child is visible; a SegmentItem or AnimatedLayout
        // child counts only if it in turn holds a visible child. An empty group returns false.
        int z = vg.getChildCount();
        boolean hasVisibleChild = false;
        for (int i = 0; i < z; i++) {
            View child = vg.getChildAt(i);
            // Each child overwrites the flag, and the loop stops at the first true value, so the
            // result reflects the first visible match rather than the last child.
            hasVisibleChild = (child.getVisibility() == View.VISIBLE);
            if ((child instanceof SegmentItem || child instanceof AnimatedLayout) && hasVisibleChild) {
                hasVisibleChild = hasVisibleChild((ViewGroup)child);
            }
            if (hasVisibleChild) {
                break;
            }
        }
        return hasVisibleChild;
    }

    private int indexInSection(int rowIndex, Section section) {

        // Gives the child index of a row inside its Section: 1 for the header when the section has
        // a decor, plus one child per earlier row, or two when separators are on. For example,
        // with a decor and separators on, rowIndex 2 gives 1 + 2 + 2 = 5. A rowIndex at or past
        // the row count gives the slot after the last row.
        int count = 0;
        int index = 0;
        if (section.sectionFooter != null) {
            index = 1;
        }
        for (ViewGroup row : section.rows) {
            if (count == rowIndex) {
                break;
            }
            count++;
            index++;
            if (separatorsEnabled ) {
                index++;
            }
        }
        return index;
    }

    @Override
    public final void bindRowView(View view, int index, int section, WidgetSlot tag) {
        // As in bindHeaderView, a row without visible content is ignored; the target section must
        // already exist.
        ViewGroup vg = (ViewGroup) view;
        if (hasVisibleChild(vg)) {
            configureRow(view, tag);
            Section sect = sections.get(section);
            // Computed before rows.add, so the new row is not counted among the earlier ones.
            int childIndex = indexInSection(index, sect);
            sect.addView(view, childIndex);
            // In this path the separator goes directly after the inserted row.
            int separatorIndex = childIndex + 1;
            if (separatorsEnabled && sect.rows.size() > 0) {
                SegmentDivider seg = new SegmentDivider(context);
                seg.setOrientation(1);
                seg.setColor(separatorColor);
                seg.setThickness(separatorThickness);
                seg.setFullWidth(true);
                seg.attachToParent();
                View separator = seg.getWrapper();
                separator.setTag(seg);
                sect.addView(separator, separatorIndex);
                ArrayList<View> separators = sect.separators;
                if (separators == null) {
                    separators = new ArrayList<View>();
                    sect.separators = separators;
                }
                separators.add(separator);
            }
            // Inserted at index, so rows stays in the same order as the children.
            sect.rows.add(index, vg);
        }
        if (view instanceof AnimatedLayout) {
            ((AnimatedLayout)view).setSegmentItem(true);
        }
    }

    @Override
    public final void onItemsChanged(int start, int sectionIndex) {
        // Removes the row at position start and one adjacent separator, then drops the section if
        // it is left empty and has no decor.
        Section section = sections.get(sectionIndex);
        int index = indexInSection(start, section);
        // The row leaves the mode-2 checked list first, while getChildAt still returns it.
        if (selectedViews != null) selectedViews.remove(section.getChildAt(index));
        // When the row is the last child, the separator to drop sits before it at index-1 and
        // exists only if another row precedes it. Otherwise the child that slides into index after
        // the removal is taken as the separator.
        if (index == section.getChildCount()-1) {
            section.removeViewAt(index);
            if (separatorsEnabled && section.rows.size() > 1) {
                View row = section.getChildAt(index-1);
                section.removeViewAt(index-1);
                section.separators.remove(row);
            }
        } else {
            section.removeViewAt(index);
            if (separatorsEnabled) {
                View seg = section.getChildAt(index);
                section.removeViewAt(index);
                section.separators.remove(seg);
            }
        }
        // rows is updated after the children, so indexInSection above used the old count.
        section.rows.remove(start);
        // A section with a header stays even when it has no rows.
        if (section.sectionFooter == null && section.rows.size() == 0) {
            sections.remove(sectionIndex);
            super.removeViewAt(sectionIndex);
        }
        // The remembered selection may point at the removed row, so it is cleared.
        selectedView = null;
    }

    public final void removeRows(int section, int start, int end) {
        // Removes rows start through end inclusive, together with their separators. For example,
        // with separators on and no decor, start 1 and end 2 give startIndex 2, endIndex 4 + 1 = 5
        // and a count of 4 children, and rows 1 and 2 are cleared.
        Section sect = sections.get(section);
        int startIndex = indexInSection(start, sect);
        int size = sect.rows.size();
        int count;
        // An end at or past the row count removes every child from startIndex to the end of the
        // section and clamps end to the size.
        if (end >= size) {
            count = sect.getChildCount();
            int remaining = count - startIndex;
            if (remaining < count) {
                count = remaining;
            }
            end = size;
        } else {
            int endIndex = indexInSection(end, sect);
            if (separatorsEnabled) {
                endIndex++;
            }
            count = endIndex - startIndex + 1;
        }
        // Checked-list entries are removed while the views are still in the section.
        if (selectedViews != null) for (int i = startIndex; i < startIndex + count; i++) selectedViews.remove(sect.getChildAt(i));
        selectedView = null;
        sect.removeViews(startIndex, count);
        // end is inclusive, so the sublist stops at end + 1, capped at the row count.
        int last = end + 1;
        if (last >= size) {
            last = size;
        }
        sect.rows.subList(start, last).clear();
    }

    @Override
    public final void onLoaded() {
        // Empties the children and the sections list together, along with every selection
        // reference into the removed rows; styles, mode and context menu entries stay.
        super.removeAllViews();
        sections.clear();
        if (selectedViews != null) selectedViews.clear();
        selectedCheckItem = null;
        selectedRadioItem = null;
        selectedView = null;
    }

    @Override
    public final void setViewVisibility(int visibility) {
        // Stored for a ScrollContainer that getView creates later; an existing one is updated now.
        this.visibility = visibility;
        if (scrollContainer != null) {
            scrollContainer.setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }

    public final void refresh() {
        updateSections();
    }

    @Override
    public final void show() {
        if(layoutApplied) return; //UI constructed already, skipping show()

        // In inset mode the side margins become 10, converted by ViewStyle.toPixels, unless
        // setMargins already set explicit margins.
        if (!hasCustomMargins && useInsetMargins) {
            layoutParams.leftMargin = ViewStyle.toPixels(10);
            layoutParams.rightMargin = ViewStyle.toPixels(10);
        }

        setLayoutParams(layoutParams);
        // Backgrounds are computed only here, after rows have been bound; rows added later need
        // refresh() or updateSections().
        updateSections();
        layoutApplied=true;
    }

    @Override
    public final void setOnItemListener(PageSelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public final void scrollTo(int sectionNumber, int rowNumber) {
        // With selection enabled, -1 for either index clears the selection. Other values move the
        // selected state to that row, and an out-of-range pair leaves selectedView null.
        if (selectionEnabled) {
            if (sectionNumber == -1 || rowNumber == -1) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                    selectedView.clearFocus();
                    selectedView = null;
                }
            } else {
                if(selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedView = getRowView(sectionNumber, rowNumber);
                if (selectedView != null) {
                    selectedView.setSelected(true);
                }
            }
        } else {
            // With selection disabled the row is only remembered, and its selected state is left
            // alone.
            selectedView = getRowView(sectionNumber, rowNumber);
        }
        if (selectedView != null) {
            // Reports the row as the focused child to this view and its ancestors.
            requestChildFocus(selectedView, selectedView);
        }
    }

    private ViewGroup getRowView(int section, int row) {
        ViewGroup view = null;
        // Returns null for negative or out-of-range indexes instead of throwing.
        if (section >= 0 && row >= 0) {
            if (section < sections.size()) {
                Section sectionView = sections.get(section);
                if (row < sectionView.rows.size()) {
                    view = sectionView.rows.get(row);
                }
            }
        }
        return view;
    }

    public final void addContextMenuItem(ContextMenuEntry data) {
        contextMenuItems.add(data);
    }

    public final void setMenuItemListener(SelectionCallbacks.SelectionListener listener) {
        menuItemListener = listener;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Cleared first, because the same menu object is filled on each request.
        menu.clear();
        if (!contextMenuItems.isEmpty()) {
            for (ContextMenuEntry data : contextMenuItems) {
                // The item id is menuId.hashCode(), and onMenuItemClick matches on that same
                // value, so two entries with equal hashes both resolve to the first one in the
                // list.
                MenuItem item = menu.add(0, data.menuId.hashCode(), 0, data.title);
                Drawable icon = ViewStyle.loadDrawable(data.label);
                if (icon != null) item.setIcon(icon);
                item.setOnMenuItemClickListener(this);
            }
            // Recorded only when the menu has items, so getSelectedIndex then reports the row whose
            // menu was opened.
            selectedView = (ViewGroup) v;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false when no listener is set or no entry matches, which leaves the click to
        // other handlers.
        if (menuItemListener != null) {
            for (ContextMenuEntry data : contextMenuItems) {
                if (item.getItemId() == data.menuId.hashCode()) {
                    menuItemListener.onSelect(data);
                    return true;
                }
            }
        }
        return false;
    }

    public final void setInsetMargins(boolean inset) {
        useInsetMargins = inset;
    }

    @Override
    public final void setSeparator(int thickness, int color) {
        // Turns separators on for later binds and restyles the existing ones in place; rows bound
        // later read these fields when their separators are created.
        separatorsEnabled = true;
        separatorThickness = thickness;
        separatorColor = color;
        for (Section section : sections) {
            ArrayList<View> separators = section.separators;
            if (separators != null) {
                int len = separators.size();
                for (int i=0; i<len; i++) {
                    // The separator's tag holds the SegmentDivider stored when it was created.
                    SegmentDivider seg = (SegmentDivider) separators.get(i).getTag();
                    seg.setColor(color);
                    seg.setThickness(thickness);
                    seg.requestLayout();
                }
            }
        }
    }

    @Override
    public final void setBackground(ViewStyle bg) {
        // Resolves the radius the same way as setFocusedBackground; the result feeds
        // outerCornerRadius, which rounds section headers.
        outerBackground = bg;
        int r;
        if (outerBackground != null) {
            r = outerBackground.getRadius();
            if (r == 0 && defaultBackground != null) {
                r = defaultBackground.getRadius();
            }
        } else if (defaultBackground != null) {
            r = defaultBackground.getRadius();
        } else {
            r = 0;
        }
        if (r != 0) {
            outerCornerRadius = r;
        }
    }

    @Override
    public final void addFooterView(View view) {
        // unimplemented
    }

    @Override
    public final void addHeaderView(View header) {
        // Clears the old row's selected state and remembers the given view as the current
        // selection; no view is added to the layout.
        if (selectionEnabled && selectedView != null) {
            selectedView.setSelected(false);
        }
        selectedView = (ViewGroup)header;
    }

    @Override
    public final View getView() {
        // Created once and then reused, so repeated calls return the same wrapper around this
        // table.
        if (scrollContainer != null) {
            return scrollContainer;
        }
        scrollContainer = new ScrollContainer(KonyMain.getActContext());
        scrollContainer.setScrollContainer(true);
        // The wrapper scrolls vertically, the direction in which the sections stack.
        scrollContainer.setScrollDirection(ScrollableBox.SCROLL_VERTICAL);
        scrollContainer.addView(this);
        // Applies any visibility set through setViewVisibility before the wrapper existed.
        scrollContainer.setVisibility(visibility);
        return scrollContainer;
    }

    @Override
    public final View getContentView() {
        return this;
    }

    @Override
    public final String getViewTypeName() {
        return "KonySegUITableView";
    }

    @Override
    public final void cleanup() {
        // For each child that carries a tag, looks for a WidgetSlot on that child's first child and
        // cleans it up.
        int z = this.getChildCount();
        for (int i = 0; i < z; i++) {
            LinearLayout section = (LinearLayout)getChildAt(i);
            if (section.getTag() != null) {
                Object tag = section.getChildAt(0).getTag();
                if (tag instanceof WidgetSlot) {
                    ((WidgetSlot)tag).cleanup();
                }
            }
        }
        // Detaches section backgrounds and releases the header or custom view held by each decor.
        for (Section section : sections) {
            section.setBackgroundDrawable(null);
            SectionDecor decor = section.sectionFooter;
            if (decor != null) {
                decor.releaseViews();
            }
        }
        if (selectedViews != null) {
            selectedViews.clear();
        }
        selectedCheckItem = null;
        selectedRadioItem = null;
        selectedView = null;
        // Dropping the wrapper means the next getView builds a new one.
        touchInterceptor = null;
        if (scrollContainer != null) {
            scrollContainer.removeView(this);
        }
        scrollContainer = null;
        // Finally empties the layout and the sections list.
        onLoaded();
    }

    @Override
    public final void setHeaderBackground(ViewStyle bg) {
        // Resolves the radius the same way as setFocusedBackground; the result feeds
        // bottomCornerRadius, which shapes odd rows.
        bottomBackground = bg;
        int r;
        if (bottomBackground != null) {
            r = bottomBackground.getRadius();
            if (r == 0 && defaultBackground != null) {
                r = defaultBackground.getRadius();
            }
        } else if (defaultBackground != null) {
            r = defaultBackground.getRadius();
        } else {
            r = 0;
        }
        if (r != 0) {
            bottomCornerRadius = r;
        }
    }

    @Override
    public final void setMode(int selectionMode) {
        // Only mode 2 needs the checked-rows list; switching to another mode keeps any list that
        // already exists.
        mode = selectionMode;
        if (selectionMode == 2)
            selectedViews = new ArrayList<ViewGroup>(1);
    }

    @Override
    public final void setPlaceholderText(String text) {
        unselectedText = text;
    }

    @Override
    public final void setEmptyText(String text) {
        selectedText = text;
    }

    @Override
    public final void setItemMap(LinkedHashMap<Integer, Object> rowsInFocus) {

        // Mode 0 has no check items, and nothing can be restored before any section exists.
        if (mode == 0 || sections.size() <= 0) {
            return;
        }
        // All current checks are cleared first, so the map replaces the selection instead of
        // merging with it.
        onAttach();
        // Keys are section indexes. In mode 2 each value is an ArrayList<Integer> of row indexes,
        // each toggled once; in mode 1 it is a single Integer row. For example, mode 2 with {0:
        // [1, 3]} checks rows 1 and 3 of section 0.
        for (int section : rowsInFocus.keySet()) {
            ArrayList<ViewGroup> rows = sections.get(section).rows;
            if (mode == 2) {
                ArrayList<Integer> items = (ArrayList<Integer>)rowsInFocus.get(section);
                int z = items.size();
                for (int i = 0; i < z; i++) {
                    toggleRow(rows.get(items.get(i)));
                }
            } else if (mode == 1) {
                int row = (Integer)rowsInFocus.get(section);
                selectedView = rows.get(row);
                // In mode 1 the selected state also moves, so the last section in the map's order
                // ends up selected.
                toggleRow(selectedView);
                scrollTo(section, row);
            }
        }
    }

    @Override
    public final void onAttach() {
        // In mode 2 every checked row's item gets the unchecked text and tag, and then the list is
        // emptied. In mode 1 only the one remembered item is reset.
        if (mode == 2) {
            for (View view : selectedViews) {
                View child = ((WidgetSlot)view.getTag()).resource;
                child.setTag(FALSE);
                if (child instanceof ItemLabel) {
                    ((ItemLabel)child).setLabel(selectedText);
                } else {
                    ((ItemLabel)child).setLabel(selectedText);
                }
            }
            selectedCheckItem = null;
            selectedRadioItem = null;
            selectedViews.clear();
        } else if (mode == 1) {
            // Only one of the two item fields is reset per call, the ItemLabel one first.
            if (selectedCheckItem != null) {
                selectedCheckItem.setLabel(selectedText);
                selectedCheckItem.setTag(FALSE);
                selectedCheckItem = null;
                selectedView = null;
            } else if (selectedRadioItem != null) {
                selectedRadioItem.setLabel(selectedText);
                selectedRadioItem.setTag(FALSE);
                selectedRadioItem = null;
                selectedView = null;
            }
        }
    }

    /**
    * @effects <pre>
    *           adds <code>row</code> to <code>rows</code> of currently selected items if not present
    *           remove <code>row</code> to <code>rows</code> of currently selected items if present
    *        </pre>
    */
    private boolean toggleRow(View v) {
        // Check state lives in the item's Boolean tag. A checked item is unchecked only in mode 2;
        // in mode 1, touching a checked item leaves it checked. An unchecked item becomes checked,
        // and in mode 1 it replaces the previous item of the same class, while in mode 2 it joins
        // selectedViews. Returns false only when mode 2 unchecks.
        selectedView = (ViewGroup) v;
        WidgetSlot tag = (WidgetSlot) selectedView.getTag();
        View child = tag.resource;
        boolean changed = true;

        if (child instanceof ItemLabel) {
            ItemLabel label = (ItemLabel) child;
            if ((Boolean)label.getTag()) {
                if (mode == 2) {
                    changed = false;
                    selectedRadioItem = null;
                    label.setLabel(selectedText);
                    label.setTag(FALSE);
                    selectedViews.remove(selectedView);
                }
            } else {
                label.setLabel(unselectedText);
                label.setTag(TRUE);

                if (mode == 1) {
                    if (selectedRadioItem != null) {
                        selectedRadioItem.setLabel(selectedText);
                        selectedRadioItem.setTag(FALSE);
                    }
                    selectedRadioItem = label;
                } else {
                    selectedViews.add(selectedView);
                }
            }
        } else {
            // Any item that is not a ItemLabel is treated as an ItemLabel, under the same
            // rules.
            ItemLabel label = (ItemLabel) child;
            if ((Boolean)label.getTag()) {
                if (mode == 2) {
                    changed = false;
                    selectedCheckItem = null;
                    label.setLabel(selectedText);
                    label.setTag(FALSE);
                    selectedViews.remove(selectedView);
                }
            } else {
                label.setLabel(unselectedText);
                label.setTag(TRUE);

                if (mode == 1) {
                    if (selectedCheckItem != null) {
                        selectedCheckItem.setLabel(selectedText);
                        selectedCheckItem.setTag(FALSE);
                    }
                    selectedCheckItem = label;
                } else {
                    selectedViews.add(selectedView);
                }
            }
        }
        return changed;
    }

    // Whether the selection item of the given row is currently checked.
    boolean isRowChecked(View row) {
        // Expects a WidgetSlot on the row and a Boolean tag on its item; unboxing a null item tag
        // would throw.
        View item = ((WidgetSlot) ((ViewGroup) row).getTag()).resource;
        return (Boolean) (item instanceof ItemLabel ? ((ItemLabel) item).getTag()
                : ((ItemLabel) item).getTag());
    }

    public final void addHeader(String text, int section, String desc) {
        // Builds a text header section at position section; the new section is inserted rather
        // than reused, so later sections shift down.
        final Header header = new Header(context);
        header.label.setText(text);
        // With a description, the label is announced with it. Without one, the label is marked not
        // important for accessibility when the version value is 16 or more, and below 16 the
        // header gets an empty content description.
        if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
            if(desc != null) {
                header.label.setContentDescription(desc);
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    header.label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    header.label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    header.setContentDescription("");
                }
            }
        }
        Section container = addSection(section);
        SectionDecor decor = new SectionDecor();
        decor.headerView = header;
        container.sectionFooter = decor;
        container.addView(header);
        // Left and right padding add 2 converted pixels to the accumulated content padding, and
        // top and bottom get 3; later setPadding calls do not change headers already built.
        header.setPadding(
                contentPadding[0] + ViewStyle.toPixels(2),
                ViewStyle.toPixels(3),
                contentPadding[2] + ViewStyle.toPixels(2),
                ViewStyle.toPixels(3)
        );
    }

    public final void addCustomSection(View header, int section, ViewStyle bg) {
        // Works like addHeader, but the caller's view becomes the header, and bg, when non-null,
        // takes priority over the outer style in applyBackground.
        Section container = addSection(section);
        SectionDecor decor = new SectionDecor();
        decor.sectionBackground = bg;
        decor.contentGroup = (ViewGroup) header;
        container.sectionFooter = decor;
        container.addView(header);
    }

    /**
    * <pre>Order in which the case states for background selection should be added:
    * Focused, selected, pressed, enabled.</pre>
    * @effects select the corresponding background drawable for <code>row</code>
    */
    private Drawable buildRowDrawable(int row, ViewStyle bg) {
        // StateListDrawable uses the first state set that matches, so focused, selected and
        // pressed must come before ENABLED_STATE_SET, which matches any enabled row. row is a
        // shape code chosen by applyBackgrounds: 0 is square, 1 rounds the first four radii (top
        // row), 2 the last four (bottom row) and 3 all corners (a single row).
        StateListDrawable background = new StateListDrawable();
        background.addState(
                FOCUSED_STATE_SET,
                buildSelectedDrawable(row)
        );
        background.addState(
                SELECTED_STATE_SET,
                buildSelectedDrawable(row)
        );
        // Without a pressed style, the pressed state reuses the selected drawable.
        background.addState(
                PRESSED_ENABLED_STATE_SET,
                (pressedBackground != null) ?
                        buildPressedDrawable(row) :
                        buildSelectedDrawable(row)
        );
        background.addState(
                ENABLED_STATE_SET,
                buildCornerDrawable(row, bg)
        );
        return background;
    }

    private Drawable buildAltRowDrawable(int row, ViewStyle bg) {
        // Has the same states as buildRowDrawable, except that the resting state uses
        // bottomBackground when it is set and otherwise falls back to the normal corner drawable.
        StateListDrawable background = new StateListDrawable();
        background.addState(
                FOCUSED_STATE_SET,
                buildSelectedDrawable(row)
        );
        background.addState(
                SELECTED_STATE_SET,
                buildSelectedDrawable(row)
        );
        background.addState(
                PRESSED_ENABLED_STATE_SET,
                (pressedBackground != null) ?
                        buildPressedDrawable(row) :
                        buildSelectedDrawable(row)
        );
        if (bottomBackground != null) {
            Drawable drawable = null;
            if (bottomBackground != null || bg != null) {
                PaddedDrawable padded;
                float[] radii;
                // Shape codes match buildCornerDrawable, with bottomCornerRadius in place of the
                // top radius.
                switch (row) {
                    case 0:
                        drawable = getFallbackDrawable(bg);
                        break;
                    case 1:
                        drawable = getFallbackDrawable(bg);
                        int r;
                        if (bg == null) {
                            if (bottomBackground == null) {
                                r = 0;
                            } else {
                                r = bottomBackground.getRadius();
                            }
                        } else {
                            r = bg.getRadius();
                        }
                        // A style with a nonzero radius shapes itself, so radii are forced only
                        // when the radius is 0 and the drawable is a PaddedDrawable.
                        if (r == 0 && (drawable instanceof PaddedDrawable)) {
                            padded = (PaddedDrawable)drawable;
                            radii = new float[]{
                                    bottomCornerRadius, bottomCornerRadius, bottomCornerRadius, bottomCornerRadius,
                                    0.0f, 0.0f, 0.0f, 0.0f
                            };
                            padded.setCornerRadii(radii);
                        }
                        break;
                    case 2:
                        drawable = getFallbackDrawable(bg);
                        if (bg == null) {
                            if (bottomBackground == null) {
                                r = 0;
                            } else {
                                r = bottomBackground.getRadius();
                            }
                        } else {
                            r = bg.getRadius();
                        }
                        if (r == 0 && (drawable instanceof PaddedDrawable)) {
                            padded = (PaddedDrawable)drawable;
                            radii = new float[]{
                                    0.0f, 0.0f, 0.0f, 0.0f,
                                    bottomCornerRadius, bottomCornerRadius, bottomCornerRadius, bottomCornerRadius
                            };
                            padded.setCornerRadii(radii);
                        }
                        break;
                    case 3:
                        drawable = getFallbackDrawable(bg);
                        if (bg != null) {
                            r = bg.getRadius();
                        } else if (bottomBackground == null) {
                            r = 0;
                        } else {
                            r = bottomBackground.getRadius();
                        }
                        if (r == 0 && (drawable instanceof PaddedDrawable)) {
                            ((PaddedDrawable)drawable).setCornerRadius(bottomCornerRadius);
                        }
                        break;
                }
            }
            background.addState(
                    ENABLED_STATE_SET,
                    drawable
            );
        } else {
            background.addState(
                    ENABLED_STATE_SET,
                    buildCornerDrawable(row, bg)
            );
        }
        return background;
    }

    private Drawable buildCornerDrawable(int row, ViewStyle bg) {
        // Returns null when neither the row's own style nor the top style exists, which leaves the
        // resting state without a drawable.
        if (topBackground == null && bg == null) {
            return null;
        }
        int r;
        Drawable drawable;
        float[] radii;
        switch (row) {
            // Codes other than 0 to 3 produce no drawable.
            default:
                return null;
            case 0:
                return getBaseDrawable(bg);
            case 1:
                drawable = getBaseDrawable(bg);
                if (bg == null) {
                    if (topBackground == null) {
                        r = 0;
                    } else {
                        r = topBackground.getRadius();
                    }
                } else {
                    r = bg.getRadius();
                }
                // For example, code 1 with a topCornerRadius of 20 gives radii
                // {20,20,20,20,0,0,0,0}.
                if (r == 0 && (drawable instanceof PaddedDrawable)) {
                    radii = new float[]{
                            topCornerRadius, topCornerRadius, topCornerRadius, topCornerRadius,
                            0.0f, 0.0f, 0.0f, 0.0f
                    };
                    ((PaddedDrawable)drawable).setCornerRadii(radii);
                }
                return drawable;
            case 2:
                drawable = getBaseDrawable(bg);
                if (bg == null) {
                    if (topBackground == null) {
                        r = 0;
                    } else {
                        r = topBackground.getRadius();
                    }
                } else {
                    r = bg.getRadius();
                }
                if (r == 0 && (drawable instanceof PaddedDrawable)) {
                    radii = new float[]{
                            0.0f, 0.0f, 0.0f, 0.0f,
                            topCornerRadius, topCornerRadius, topCornerRadius, topCornerRadius
                    };
                    ((PaddedDrawable)drawable).setCornerRadii(radii);
                }
                return drawable;
            case 3:
                drawable = getBaseDrawable(bg);
                if (bg != null) {
                    r = bg.getRadius();
                } else if (topBackground == null) {
                    r = 0;
                } else {
                    r = topBackground.getRadius();
                }
                if (r == 0 && (drawable instanceof PaddedDrawable)) {
                    ((PaddedDrawable)drawable).setCornerRadius(topCornerRadius);
                }
                return drawable;
        }
    }

    /**
     * Builds the drawable for the focused and selected states, using the same shape codes with
     * singleCornerRadius.
     */
    private Drawable buildSelectedDrawable(int row) {
        switch (row) {
            default:
                return null;
            case 0:
                return createDefaultDrawable();
            case 1:
                Drawable drawable = createDefaultDrawable();
                int r = (singleBackground != null) ? singleBackground.getRadius() : 0;
                if (r == 0 && (drawable instanceof PaddedDrawable)) {
                    float[] radii = {
                    singleCornerRadius, singleCornerRadius, singleCornerRadius, singleCornerRadius,
                    0.0f, 0.0f, 0.0f, 0.0f
                    };
                    ((PaddedDrawable)drawable).setCornerRadii(radii);
                }
                return drawable;
            case 2:
                drawable = createDefaultDrawable();
                r = (singleBackground != null) ? singleBackground.getRadius() : 0;
                if (r == 0 && (drawable instanceof PaddedDrawable)) {
                    float[] radii = {
                    0.0f, 0.0f, 0.0f, 0.0f,
                    singleCornerRadius, singleCornerRadius, singleCornerRadius, singleCornerRadius
                    };
                    ((PaddedDrawable)drawable).setCornerRadii(radii);
                }
                return drawable;
            case 3:
                drawable = createDefaultDrawable();
                r = (singleBackground != null) ? singleBackground.getRadius() : 0;
                if (r == 0 && (drawable instanceof PaddedDrawable)) {
                    ((PaddedDrawable)drawable).setCornerRadius(singleCornerRadius);
                }
                return drawable;
        }
    }

    private Drawable buildPressedDrawable(int row) {
        // Callers check pressedBackground first; a null style here returns null.
        if (pressedBackground == null) {
            return null;
        }
        Drawable drawable;
        switch (row) {
            default:
                return null;
            case 0:
                return pressedBackground.getDrawable(true);
            case 1:
                if (pressedBackground == null) return null;
                drawable = pressedBackground.getDrawable(true);
                int r = pressedBackground.getRadius();
                if (r == 0 && (drawable instanceof PaddedDrawable)) {
                    float[] radii = {
                    pressedCornerRadius, pressedCornerRadius, pressedCornerRadius, pressedCornerRadius,
                    0.0f, 0.0f, 0.0f, 0.0f
                    };
                    ((PaddedDrawable)drawable).setCornerRadii(radii);
                }
                return drawable;
            case 2:
                if (pressedBackground == null) return null;
                drawable = pressedBackground.getDrawable(true);
                r = pressedBackground.getRadius();
                if (r == 0 && (drawable instanceof PaddedDrawable)) {
                    float[] radii = {
                    0.0f, 0.0f, 0.0f, 0.0f,
                    pressedCornerRadius, pressedCornerRadius, pressedCornerRadius, pressedCornerRadius
                    };
                    ((PaddedDrawable)drawable).setCornerRadii(radii);
                }
                return drawable;
            case 3:
                if (pressedBackground == null) return null;
                drawable = pressedBackground.getDrawable(true);
                r = pressedBackground.getRadius();
                if (r == 0 && (drawable instanceof PaddedDrawable)) {
                    ((PaddedDrawable)drawable).setCornerRadius(pressedCornerRadius);
                }
                return drawable;
        }
    }

    private Drawable getBaseDrawable(ViewStyle bg) {
        // The row's own style wins; otherwise the top style is used, taking its alternate drawable
        // under inset margins.
        if (bg != null) {
            return bg.getDrawable(true);
        } else if (topBackground != null) {
            return (useInsetMargins) ? topBackground.getAltDrawable() : topBackground.getDrawable(true);
        } else {
            return null;
        }
    }

    private Drawable createDefaultDrawable() {
        // Uses a gray PaddedDrawable when no focused style is set, so the selected states always
        // have a drawable.
        return (singleBackground != null) ?
                singleBackground.getDrawable(true) :
                new PaddedDrawable(Color.GRAY);
    }

    private Drawable getFallbackDrawable(ViewStyle bg) {
        // Uses the row style first, then the bottom style, and otherwise returns null.
        return (bg != null) ? bg.getDrawable(true) : ((bottomBackground != null) ? bottomBackground.getDrawable(true) : null);
    }

    public final void updateSections() {
        // Sections are restyled in order; applyBackgrounds uses sections.indexOf to tell the first
        // and last sections apart.
        for (Section section : sections) {
            updateSection(section);
        }
    }

    private void updateSection(Section section) {
        // In inset mode each section gets 10 converted pixels above and below; show() set the side
        // margins on the table, so left and right stay 0 here.
        if (useInsetMargins) {
            int[] margins = {0, ViewStyle.toPixels(10), 0, ViewStyle.toPixels(10)};
            // The cast holds because Section sets LinearLayout LayoutParams in its constructor.
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) section.getLayoutParams();
            llp.leftMargin = margins[0];
            llp.topMargin = margins[1];
            llp.rightMargin = margins[2];
            llp.bottomMargin = margins[3];

            SectionDecor decor = section.sectionFooter;
            if (decor != null) {
                decor.forceRounded = true;
                decor.applyCorners();
            }

            int r;
            Drawable drawable = null;
            // The section background comes from the top style when present; it is padded, and
            // rounded with topCornerRadius if the style has no radius. Otherwise a transparent
            // fill with a 1-pixel black stroke outlines the section.
            if (topBackground != null) {
                drawable = topBackground.createDrawable();
                if (drawable instanceof PaddedDrawable) {
                    r = topBackground.getRadius();
                    if (useInsetMargins && r == 0) {
                        ((PaddedDrawable)drawable).setCornerRadius(topCornerRadius);
                    }
                    ((PaddedDrawable)drawable).setPaddingEnabled(true);
                }
            } else if (useInsetMargins) {
                PaddedDrawable padded = new PaddedDrawable(Color.TRANSPARENT);
                drawable = padded;
                padded.setStroke(ViewStyle.toPixels(1), Color.BLACK);
                padded.setCornerRadius(topCornerRadius);
                padded.setPaddingEnabled(true);
            }
            section.setBackgroundDrawable(drawable);
        }
        SectionDecor decor = section.sectionFooter;
        if (decor != null) {
            // The header background is rebuilt from the outer style on every pass; its corners are
            // rounded in inset mode, or for the first section when the default style has a radius.
            decor.applyBackground(outerBackground);
            int index = sections.indexOf(section);
            if ((useInsetMargins || (hasCustomBackground && index == 0))) {
                decor.applyCorners();
            }
        }
        // Row backgrounds come last, because applyTopCorners inside them works on the decor
        // background set just above.
        applyBackgrounds(section);
    }

    public final void updateRange(int start, int length) {
        if (sections == null) return;
        if (start < 0) return;
        int size = sections.size();
        // A start past the end is pulled back to size - length, but not below 0, so the last
        // length sections are refreshed, and indexes at or past size are skipped. For example,
        // size 5, start 7 and length 2 refresh sections 3 and 4.
        if (start >= size) {
            start = Math.max(0, size - length);
        }
        int end = (start + length - 1);
        for (; start <= end; start++) {
            if (start < size) {
                Section section = sections.get(start);
                updateSection(section);
            }
        }
    }

    public final void updateSectionAt(int section) {
        if (sections == null) return;
        // Only row backgrounds are rebuilt; margins and the header background keep their last
        // state.
        if (section < sections.size()) {
            applyBackgrounds(sections.get(section));
        }
    }

    private void applyBackgrounds(Section section) {
        int rowCount = section.rows.size();
        // An empty section has only a header to shape, and in rounded modes its background gets
        // the outer radius.
        if (rowCount == 0) {
            SectionDecor decor = section.sectionFooter;
            if (decor != null) {
                Drawable d = decor.getBackground();
                if (d instanceof PaddedDrawable && (useInsetMargins || hasCustomBackground)) {
                    ((PaddedDrawable) d).setCornerRadius(outerCornerRadius);
                }
            }
            return;
        }
        ViewStyle bg;
        Drawable background;
        int sectionIndex = sections.indexOf(section);
        for (int j = 0; j < rowCount; j++) {
            ViewGroup row = section.rows.get(j);
            Object tag = row.getTag();
            bg = null;
            if (tag instanceof WidgetSlot) {
                bg = ((WidgetSlot)tag).state;
            }
            // Rounded mode. For example, with a decor and three rows, the header gets top corners,
            // row 0 uses code 0, row 1 uses the alternate drawable with code 0, and row 2 uses
            // code 2 for the bottom corners. Even rows use buildRowDrawable and odd rows use
            // buildAltRowDrawable.
            if (useInsetMargins || hasCustomBackground) {
                if (j != 0) {
                    if (j < (rowCount - 1)) {
                        if (j % 2 == 0) {
                            background = buildRowDrawable(0, bg);
                        } else {
                            background = buildAltRowDrawable(0, bg);
                        }
                    } else if (useInsetMargins || (hasCustomBackground && sectionIndex == sections.size() - 1)) {
                        // Reached for the last row in inset mode, or under a custom background
                        // only in the last section; that row rounds its bottom corners.
                        if (j % 2 == 0) {
                            background = buildRowDrawable(2, bg);
                        } else {
                            background = buildAltRowDrawable(2, bg);
                        }
                    } else {
                        if (j % 2 == 0) {
                            background = buildRowDrawable(0, bg);
                        } else {
                            background = buildAltRowDrawable(0, bg);
                        }
                    }
                } else {
                    SectionDecor decor = section.sectionFooter;
                    if (decor != null) {
                        // The header takes rounded top corners only in inset mode, or in the first
                        // section when the custom background is on.
                        if (useInsetMargins || (hasCustomBackground && sectionIndex == 0)) {
                            decor.applyTopCorners();
                        }
                        // With a header above it, the first row stays square unless it is also the
                        // last row.
                        background = (rowCount > 1) ?
                                buildRowDrawable(0, bg) :
                                buildRowDrawable(2, bg);
                    } else {
                        // Without a header, the first row rounds its top, or all its corners if it
                        // is the only row.
                        background = buildRowDrawable((rowCount > 1) ? 1 : 3, bg);
                    }
                }
            } else {
                // Plain mode: corners stay square, and the two drawable builders alternate.
                if (j % 2 == 0) {
                    background = buildRowDrawable(0, bg);
                } else {
                    background = buildAltRowDrawable(0, bg);
                }
            }
            row.setBackgroundDrawable(background);
        }
    }

    @Override
    public final void invalidateLayout() {
        updateSections();
    }

    @Override
    public final int getSelectedIndex() {
        // Returns the flat index of the current row across all sections, or -1 when no row is
        // remembered or it belongs to no section. For example, section sizes of 3 and 4 with row 1
        // of section 1 selected give 4.
        if (selectedView == null) {
            return -1;
        }
        ViewGroup view = selectedView;
        int row = 0;
        for (Section sect : sections) {
            int i = sect.rows.indexOf(view);
            if (i != -1) {
                return row + i;
            }
            row += sect.rows.size();
        }
        return -1;
    }

    @Override
    public final void setSelectedBackground(ViewStyle bg) {
        // Resolves the radius the same way as setFocusedBackground; the result feeds
        // pressedCornerRadius.
        pressedBackground = bg;
        int r;
        if (pressedBackground != null) {
            r = pressedBackground.getRadius();
            if (r == 0 && defaultBackground != null) {
                r = defaultBackground.getRadius();
            }
        } else if (defaultBackground != null) {
            r = defaultBackground.getRadius();
        } else {
            r = 0;
        }
        if (r != 0) {
            pressedCornerRadius = r;
        }
    }

    public final void clearContextMenu() {
        contextMenuItems.clear();
    }

    @Override
    public final void setFocus() {
        // Touch-mode focusability is turned on only long enough to take focus.
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
    }

    @Override
    public final void setInteractive(boolean allowInteraction) {
        // Changes only how the current row is displayed; rows clicked later read the flag in
        // RowClickListener.
        selectionEnabled = allowInteraction;
        if (selectedView != null) {
            if (allowInteraction) {
                selectedView.setSelected(true);
            } else {
                selectedView.setSelected(false);
            }
        }
    }

    @Override
    public final void onDetach() {
        updateSections();
    }

    @Override
    public final void setDefaultBackground(ViewStyle bg) {
        // A nonzero radius marks the background as custom and becomes the radius for every style
        // without its own radius; radii from styles that have one are kept. A null style or a zero
        // radius turns the custom flag off, which makes applyBackgrounds use square rows unless
        // insets are on.
        if (bg != null) {
            defaultBackground = bg;
            Drawable drawable = bg.getDrawable(true);
            int r = bg.getRadius();
            if (r != 0) {
                hasCustomBackground = true;
                if (singleBackground == null || singleBackground.getRadius() == 0) {
                    singleCornerRadius = r;
                }
                if (topBackground == null || topBackground.getRadius() == 0) {
                    topCornerRadius = r;
                }
                if (outerBackground == null || outerBackground.getRadius() == 0) {
                    outerCornerRadius = r;
                }
                if (bottomBackground == null || bottomBackground.getRadius() == 0) {
                    bottomCornerRadius = r;
                }
                if (pressedBackground == null || pressedBackground.getRadius() == 0) {
                    pressedCornerRadius = r;
                }
            } else {
                hasCustomBackground = false;
            }
            setBackgroundDrawable(drawable);
        } else {
            hasCustomBackground = false;
            setBackgroundDrawable(null);
        }
    }

    public final void removeSection(int section) {
        // Out-of-range indexes are ignored.
        if (sections == null) return;
        if (section < 0) return;
        if (section >= sections.size()) return;
        Section sect = sections.get(section);
        if (sect != null) {
            SectionDecor decor = sect.sectionFooter;
            // Header and custom views are detached from their backgrounds, and custom content is
            // cleaned up, before the section is removed.
            if (decor != null) {
                Header header = decor.headerView;
                if (header != null) {
                    header.setBackgroundDrawable(null);
                    decor.headerView = null;
                }
                ViewGroup view = decor.contentGroup;
                if (view != null) {
                    if (view instanceof SegmentItem) {
                        ((SegmentItem)view).cleanup();
                    } else if (view instanceof AnimatedLayout) {
                        ((AnimatedLayout)view).cleanup();
                    }
                    decor.contentGroup = null;
                }
            }
            ArrayList rows = sect.rows;
            if (rows != null) {
                int rowLength = rows.size();
                for (int j = 0; j < rowLength; j++) {
                    Object row = rows.get(j);
                    if (row instanceof SegmentItem) {
                        ((SegmentItem)row).cleanup();
                    } else if (row instanceof AnimatedLayout) {
                        ((AnimatedLayout)row).cleanup();
                    }
                }
                // Row views are cleaned up before the rows reference is dropped; the section
                // leaves the list right after.
                sect.rows = null;
            }
            sect.setBackgroundDrawable(null);
            sect.removeAllViews();
            // The child and the list entry are removed together, so indexes stay aligned.
            removeViewAt(section);
            sections.remove(section);
        }
    }

    @Override
    public final int getMode() {
        return mode;
    }

    @Override
    public final void setItemRange(int sectionIndex, int rowIndex) {
        // In mode 1 the row is also checked, as a tap would do; other modes only select it.
        scrollTo(sectionIndex, rowIndex);
        if (mode == 1) {
            toggleRow(selectedView);
        }
    }

    @Override
    public final long getStartTime() {
        return AppConfig.getLong("SegUIWidth");
    }

    @Override
    public final long getEndTime() {
        return AppConfig.getLong("SegUIHeight");
    }

    @Override
    public final void setDragListener(TouchInterceptor listener) {
        touchInterceptor = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every intercepted event is copied to the drag listener, and interception itself is still
        // decided by LinearLayout.
        if (touchInterceptor != null) {
            touchInterceptor.onDragEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public final void suppressHeaderMeasure(boolean suppress) {
        // Sets the flag that Section.onMeasure and ScrollContainer.isChecked read.
        suppressHeaderHeight = suppress;
    }

    /**
     * Per-section header state: headerView comes from addHeader and contentGroup from
     * addCustomSection, and background holds the last drawable that applyBackground built for
     * them.
     */
    private final class SectionDecor {
        private SegUITableView owner = SegUITableView.this;
        private Header headerView;
        private ViewGroup contentGroup;
        private ViewStyle sectionBackground;
        private Drawable background;
        boolean forceRounded = false;

        public final void applyBackground(ViewStyle bg) {
            // Priority goes to the section's own style, then the outer style, then a blue-to-white
            // gradient PaddedDrawable.
            if (sectionBackground != null) {
                background = sectionBackground.getDrawable(true);
            } else if (bg != null) {
                background = bg.getDrawable(true);
            } else {
                background = new PaddedDrawable(180, new int[] {
                        Color.BLUE, Color.WHITE
                }, new float[] {0.0f, 1.0f});
            }
            if (headerView != null) {
                Header header = headerView;
                // With an outer style, the label takes that style on a transparent background;
                // without one, it gets white, bold, 14 sans-serif text.
                if (bg != null) {
                    if (header.label != null) {
                        header.label.setBackgroundColor(Color.TRANSPARENT);
                        bg.applyTo(header.label);
                    }
                } else if (header.label != null) {
                    header.label.setTextSize(14.0f);
                    header.label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    header.label.setTextColor(Color.WHITE);
                }
                headerView.setBackgroundDrawable(background);
            } else {
                // This branch serves custom sections, so contentGroup must be set whenever
                // headerView is null.
                contentGroup.setBackgroundDrawable(background);
            }
        }

        public final void applyCorners() {
            // Only a PaddedDrawable background can be rounded; a null background or any other type
            // is left alone.
            if (background == null) {
                return;
            }
            if (!(background instanceof PaddedDrawable)) {
                return;
            }
            PaddedDrawable drawable = (PaddedDrawable)background;
            int r = (owner.outerBackground != null) ? owner.outerBackground.getRadius() : 0;
            // Rounds only when inset mode forces it or a custom default background is on, and only
            // if the outer style brings no radius of its own.
            if ((forceRounded || owner.hasCustomBackground) && r == 0) {
                drawable.setCornerRadius(owner.outerCornerRadius);
            }
        }

        public final void applyTopCorners() {
            if (background == null) {
                return;
            }
            if (!(background instanceof PaddedDrawable)) {
                return;
            }
            PaddedDrawable drawable = (PaddedDrawable)background;
            int r = (owner.outerBackground != null) ? owner.outerBackground.getRadius() : 0;
            if ((forceRounded || owner.hasCustomBackground) && r == 0) {
                // Rounds only the first four radii, for a header with rows below it.
                drawable.setCornerRadii(new float[]{
                        owner.outerCornerRadius, owner.outerCornerRadius, owner.outerCornerRadius, owner.outerCornerRadius,
                        0.0f, 0.0f, 0.0f, 0.0f
                });
            }
        }

        public final Drawable getBackground() {
            return background;
        }

        public final void releaseViews() {
            // Backgrounds are detached before the references are dropped.
            if (headerView != null) {
                headerView.setBackgroundDrawable(null);
            } else if (contentGroup != null) {
                contentGroup.setBackgroundDrawable(null);
            }
            headerView = null;
            contentGroup = null;
        }
    }

    /**
     * A horizontal LinearLayout holding one focusable, vertically centered label; addHeader sets
     * its text and padding.
     */
    private final class Header extends LinearLayout {
        TextView label;

        public Header(Context context) {
            super(context);
            label = new TextView(context);
            label.setFocusable(true);
            addView(label);
            setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * One vertical block per section; its children are the header, then rows and separators.
     */
    public final class Section extends LinearLayout {
        /**
         * Holds row views only, in display order; headers and separators are among the children
         * but not in this list.
         */
        ArrayList<ViewGroup> rows = new ArrayList<ViewGroup>();
        SectionDecor sectionFooter;
        ArrayList<View> separators;
        private LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        public Section(Context context) {
            super(context);
            setLayoutParams(rowParams);
        }

        @Override
        protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // After the normal pass, if the table's parent sits inside an AnimatedLayout, each
            // AnimatedLayout child receives that parent's measured height, unless
            // suppressHeaderHeight is set, and is measured again with the section's own specs.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ViewGroup parent = (ViewGroup) SegUITableView.this.getParent();
            if (parent != null && parent.getParent() instanceof AnimatedLayout) {
                int z = getChildCount();
                for (int i = 0; i < z; i++) {
                    View child = getChildAt(i);
                    if (child instanceof AnimatedLayout) {
                        if (!suppressHeaderHeight) {
                            ((AnimatedLayout)child).setParentHeight(parent.getMeasuredHeight());
                        }
                        child.measure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
            }
        }
    }

    /**
     * The scroll wrapper that getView places around the table; it reports suppressHeaderHeight as
     * its checked state.
     */
    public final class ScrollContainer extends com.solvavo.api.ui.ScrollContainer implements Checkable, TimeRange {
        private SegUITableView owner;

        public ScrollContainer(Context context) {
            super(context);
            owner = SegUITableView.this;
        }

        @Override
        public final long getStartTime() {
            return AppConfig.getLong("SegUIWidth");
        }

        @Override
        public final long getEndTime() {
            return AppConfig.getLong("SegUIHeight");
        }

        @Override
        public final boolean isChecked() {
            return owner.suppressHeaderHeight;
        }
    }

    /**
     * Handles taps on rows.
     */
    private final class RowClickListener implements View.OnClickListener {
        private SegUITableView owner = SegUITableView.this;

        @Override
        public final void onClick(View row) {
            // The old row loses its selected state before selectedView is replaced, and toggleRow
            // runs before the listener call so that changed reflects this tap.
            if (owner.selectionEnabled && owner.selectedView != null) {
                owner.selectedView.setSelected(false);
            }
            owner.selectedView = (ViewGroup)row;
            boolean changed = true;

            if (owner.mode == 2 || owner.mode == 1) {
                changed = owner.toggleRow(owner.selectedView);
            }

            if (owner.selectionEnabled) {
                owner.selectedView.setSelected(owner.selectionEnabled);
            }
            // Announces the click to accessibility services.
            row.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);

            // notify the listener
            if (owner.selectionListener != null) {
                // Section and row are found by scanning each section's rows, and a row found in no
                // section produces no callback. The listener receives the section first, then the
                // row.
                Integer[] rowInfo = null;
                int dataSize = owner.sections.size();
                for (int i = 0; i < dataSize; i++) {
                    ArrayList<ViewGroup> data = owner.sections.get(i).rows;
                    int rowIndex = data.indexOf(row);
                    if (rowIndex != -1) {
                        rowInfo = new Integer[]{rowIndex, i};
                        break;
                    }
                }
                if (rowInfo != null) {
                    owner.selectionListener.onPageSelected(rowInfo[1], rowInfo[0], changed);
                }
            }
        }
    }
}
