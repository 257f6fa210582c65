/*
 * Maps a SectionedList's flat positions onto RecyclerView rows. createHolder chooses a view for
 * each cached item: a header or footer view, a custom view, or a fresh instance of the item's
 * widget template. bindHolder then fills in data, backgrounds, click handling and accessibility
 * flags. Selection lives in ListItem.selected and list.selectedItem and is changed through
 * toggleSelection from ItemClickListener, while selectedHolder tracks the highlighted row for
 * retainSelection. Template instances stay in createdWidgets until clearWidgets cleans them up,
 * and the notify helpers log IllegalStateException rather than throw.
 */
package app.layout;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ItemLabel;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public abstract class RecyclerBaseAdapter extends RecyclerView.Adapter {
    /**
     * Read directly by ItemClickListener and AccessibilityStateDelegate.
     */
    SectionedList list;
    private LuaWidget ownerWidget;
    /**
     * Used as the selected-state layer in every state list built here.
     */
    private Drawable transparentDrawable;
    private StateListDrawable rowBackground;
    private StateListDrawable alternateRowBackground;
    /**
     * Template instances made by createHolder, kept so clearWidgets and stopAnimations can reach
     * them; header, footer and custom views are not added.
     */
    private ArrayList<com.solvavo.api.ui.ContainerWidget> createdWidgets = new ArrayList<>();
    /**
     * A single delegate instance is shared by all rows that need checkable accessibility
     * reporting.
     */
    private AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityStateDelegate(this);
    /**
     * The row currently highlighted under retainSelection; set by bindHolder when the remembered
     * selection is rebound and by ItemClickListener on a tap.
     */
    ItemHolder selectedHolder = null;
    /**
     * One listener serves every enabled row; it finds the row through the view tag set at the end
     * of bindHolder.
     */
    private View.OnClickListener clickListener = new ItemClickListener(this);

    /**
     * Called by ItemClickListener with the tapped row's section, row and the result of
     * toggleSelection.
     */
    protected abstract void onItemClick(int section, int row, boolean selected);

    /**
     * Receives the item's data map and the template the holder's widget was created from.
     */
    protected abstract void bindWidgetData(ItemHolder itemHolder, Hashtable hashtable, com.solvavo.api.ui.ContainerWidget template);

    /**
     * Supplies the content description for text rows from the item's props and title.
     */
    protected abstract String getAccessibilityText(Object obj, String str);

    protected abstract View createFooterView();

    protected abstract View customView(ListItem listItem);

    protected abstract View createHeaderView();

    public RecyclerBaseAdapter(SectionedList sectionedList, LuaWidget luaWidget) {
        this.list = sectionedList;
        this.ownerWidget = luaWidget;
        // Must exist before the two update calls, which put it into each state list.
        this.transparentDrawable = new ColorDrawable(0);
        updateRowBackground();
        updateAlternateRowBackground();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((ItemHolder) viewHolder, i);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * The focus skin wins over the pressed skin; null when neither is set. Each call creates a new
     * drawable, so callers never share one instance.
     */
    private Drawable getFocusDrawable() {
        return this.list.focusBackground != null ? this.list.focusBackground.createDrawable() : this.list.pressedBackground != null ? this.list.pressedBackground.createDrawable() : null;
    }

    /**
     * Layers are added as selected, pressed, enabled; a StateListDrawable uses the first state set
     * that matches, so the selected layer wins when several apply.
     */
    public final void updateRowBackground() {
        Drawable drawable = this.list.selectedBackground != null ? this.list.selectedBackground.createDrawable() : null;
        Drawable focusDrawable = getFocusDrawable();
        this.rowBackground = new StateListDrawable();
        this.rowBackground.addState(RecyclerSegView.STATE_SELECTED, this.transparentDrawable);
        this.rowBackground.addState(RecyclerSegView.STATE_PRESSED, focusDrawable);
        this.rowBackground.addState(RecyclerSegView.STATE_ENABLED, drawable);
    }

    /**
     * Same layering as updateRowBackground, with the alternate row skin as the enabled layer.
     */
    public final void updateAlternateRowBackground() {
        Drawable drawable = this.list.alternateRowBackground != null ? this.list.alternateRowBackground.createDrawable() : null;
        Drawable focusDrawable = getFocusDrawable();
        this.alternateRowBackground = new StateListDrawable();
        this.alternateRowBackground.addState(RecyclerSegView.STATE_SELECTED, this.transparentDrawable);
        this.alternateRowBackground.addState(RecyclerSegView.STATE_PRESSED, focusDrawable);
        this.alternateRowBackground.addState(RecyclerSegView.STATE_ENABLED, drawable);
    }

    /**
     * Besides the view and its template instance, the holder caches the drawables built for it so
     * a rebind with the same skins can reuse them.
     */
    public final class ItemHolder extends RecyclerView.ViewHolder {
        public final com.solvavo.api.ui.ContainerWidget widget;
        public LuaTable pendingTable = null;
        public int rowIndex;
        public LuaTable accessibilityTable = null;
        public LuaTable dataTable = null;
        public LuaTable extraTable = null;
        /** The row's section and row index, built once when header data is bound (LuaRecyclerSegUI). */
        public LuaTable indexTable = null;
        /**
         * Set in createHolder for ScrollableWidget rows; bindHolder then posts a LayoutRequestTask
         * for AnimatedLayout views.
         */
        private boolean needsLayout = false;
        /**
         * The skin object cachedDrawable was built from, compared by reference on rebind.
         */
        protected ViewStyle cachedSource = null;
        /**
         * State list for alternate rows.
         */
        protected StateListDrawable cachedFocusDrawable = null;
        /**
         * State list for ordinary rows, reused while the list has no selected skin.
         */
        protected StateListDrawable normalDrawable = null;
        protected Drawable cachedDrawable = null;
        /**
         * The background bindHolder last set; ItemClickListener restores it when the highlight
         * leaves this row.
         */
        protected StateListDrawable currentDrawable = null;
        /**
         * State list for rows that carry their own skin.
         */
        protected StateListDrawable selectedStateDrawable = null;

        public ItemHolder(View view, com.solvavo.api.ui.ContainerWidget widget) {
            super(view);
            this.widget = widget;
        }
    }

    public ItemHolder createHolder(ViewGroup viewGroup, int i) {
        // The viewType RecyclerView passes to onCreateViewHolder is used as the key for
        // getCachedItem.
        ListItem listItem = this.list.getCachedItem(i);
        // A template with a controller name gets the owner widget as its template owner only once,
        // when it has none yet.
        if (listItem.widgetTemplate != null && listItem.widgetTemplate.getTable("_konyControllerName") != LuaNil.nil && listItem.widgetTemplate.getTemplateOwner() == null) {
            listItem.widgetTemplate.setTemplateOwner(this.ownerWidget);
        }
        com.solvavo.api.ui.ContainerWidget widget = null;
        View view;
        if (listItem.selected) {
            view = listItem.widgetTemplate == null ? createHeaderView() : listItem.widgetTemplate.getWidget();
        } else if (listItem.expanded) {
            view = listItem.widgetTemplate == null ? createFooterView() : listItem.widgetTemplate.getWidget();
        } else if (listItem.visible && listItem.widgetTemplate == null) {
            view = customView(listItem);
        } else {
            if (!listItem.selected && !listItem.expanded) {
                // every row gets its own copy of the template widget
                widget = (com.solvavo.api.ui.ContainerWidget) listItem.widgetTemplate.createInstance(this.ownerWidget);
                // ScrollableWidget instances are attached to the owner widget right after
                // creation.
                if (widget instanceof ScrollableWidget) {
                    LuaValues.attachToParent(widget, this.ownerWidget);
                }
            } else {
                widget = listItem.widgetTemplate;
            }
            view = widget.getWidget();
            // Tracked for clearWidgets and stopAnimations.
            this.createdWidgets.add(widget);
        }
        ItemHolder itemHolder = new ItemHolder(view, widget);
        // Only ScrollableWidget holders are checked for deferred layout; needsLayout stays false
        // for others.
        if (widget instanceof ScrollableWidget) {
            itemHolder.needsLayout = LuaValues.needsDeferredLayout(itemHolder.widget);
            if (itemHolder.needsLayout) {
                LuaValues.attachToParent(widget, this.ownerWidget);
            }
        }
        return itemHolder;
    }

    public void bindHolder(ItemHolder itemHolder, int i) {
        View view = itemHolder.itemView;
        ListItem listItem = this.list.getItem(i);
        // A missing item or view leaves the holder untouched, including its tag.
        if (listItem == null || view == null) {
            return;
        }
        // Items flagged selected or expanded, which createHolder builds from the header or footer
        // view or the template's own widget, skip straight to the common steps at the end.
        if (!listItem.selected && !listItem.expanded) {
            Drawable drawable = null;
            if (listItem.visible) {
                if (listItem.widgetTemplate == null) {
                    // The cast assumes customView returns a TextView for visible items without a
                    // template.
                    TextView textView = (TextView) view;
                    String title = (String) listItem.data;
                    textView.setText(title);
                    textView.setContentDescription(getAccessibilityText(listItem.props, title));
                } else {
                    itemHolder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, listItem.props);
                    bindWidgetData(itemHolder, ((LuaTable) listItem.data).map, listItem.widgetTemplate);
                }
                if (listItem.props != null) {
                    view.setFocusable(true);
                }
                ViewStyle skin = listItem.style != null ? listItem.style.background : null;
                // An item's own skin is reused from the cache when it is the same object as
                // cachedSource.
                if (skin != null) {
                    if (skin != itemHolder.cachedSource) {
                        drawable = skin.getDrawable();
                        itemHolder.cachedDrawable = drawable;
                        itemHolder.cachedSource = skin;
                    } else {
                        drawable = itemHolder.cachedDrawable;
                    }
                } else if ((itemHolder.cachedDrawable == null || itemHolder.cachedSource != this.list.defaultBackground) && (itemHolder.cachedDrawable == null || itemHolder.cachedSource != null || this.list.defaultBackground != null)) {
                    if (this.list.defaultBackground != null) {
                        Drawable background = this.list.defaultBackground.createDrawable(true);
                        // A default background that doesn't produce a PaddedDrawable leaves the
                        // row with a null background.
                        drawable = background instanceof PaddedDrawable ? (PaddedDrawable) background : null;
                        itemHolder.cachedDrawable = drawable;
                        itemHolder.cachedSource = this.list.defaultBackground;
                    } else {
                        drawable = new PaddedDrawable(180, new int[]{-16776961, -1}, new float[]{0.0f, 1.0f});
                        itemHolder.cachedSource = null;
                        itemHolder.cachedDrawable = drawable;
                    }
                } else {
                    drawable = itemHolder.cachedDrawable;
                }
                view.setBackgroundDrawable(drawable);
            } else {
                ItemStyle style = listItem.style;
                itemHolder.widget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, listItem.props);
                bindWidgetData(itemHolder, ((LuaTable) listItem.data).map, listItem.widgetTemplate);
                ViewStyle rowSkin = listItem.style != null ? listItem.style.background : null;
                // rowDrawable stays null when there is no row skin or the skin is the cached
                // source; that tells the branch below to reuse selectedStateDrawable.
                Drawable rowDrawable = (rowSkin == null || rowSkin == itemHolder.cachedSource) ? null : rowSkin.createDrawable();
                Drawable rowBackground;
                // A null rowBackground with a cached normalDrawable means that state list is
                // reused; otherwise the cache is cleared so a fresh one is built.
                if (this.list.selectedBackground == null && itemHolder.normalDrawable != null) {
                    rowBackground = null;
                } else {
                    rowBackground = this.list.selectedBackground != null ? this.list.selectedBackground.createDrawable() : null;
                    itemHolder.normalDrawable = null;
                }
                Drawable alternateDrawable;
                // Whenever an alternate skin exists, a new drawable is made and
                // cachedFocusDrawable is cleared, so alternate rows get a fresh state list on
                // every bind.
                if (this.list.alternateRowBackground != null && (this.list.alternateRowBackground != null || itemHolder.cachedFocusDrawable == null)) {
                    alternateDrawable = this.list.alternateRowBackground != null ? this.list.alternateRowBackground.createDrawable() : null;
                    itemHolder.cachedFocusDrawable = null;
                } else {
                    alternateDrawable = null;
                }
                if (this.list.focusBackground != null || this.list.pressedBackground != null) {
                    // The pressed layer prefers the focus skin over the pressed skin, matching
                    // getFocusDrawable.
                    drawable = this.list.focusBackground == null ? this.list.pressedBackground == null ? null : this.list.pressedBackground.createDrawable() : this.list.focusBackground.createDrawable();
                }
                ColorDrawable colorDrawable = new ColorDrawable(0);
                StateListDrawable stateListDrawable;
                // The precedence is: the row's own skin first, then the alternate skin for odd
                // rows, then the list's selected skin.
                if (rowSkin != null) {
                    if (rowDrawable == null && itemHolder.cachedSource != null) {
                        stateListDrawable = itemHolder.selectedStateDrawable;
                    } else {
                        stateListDrawable = new StateListDrawable();
                        stateListDrawable.addState(RecyclerSegView.STATE_SELECTED, colorDrawable);
                        stateListDrawable.addState(RecyclerSegView.STATE_PRESSED, drawable);
                        stateListDrawable.addState(RecyclerSegView.STATE_ENABLED, rowDrawable);
                        itemHolder.selectedStateDrawable = stateListDrawable;
                    }
                } else {
                    int[] sectionIndices;
                    // odd rows of a section use the alternate row skin
                    boolean alternateRow = this.list.alternateRowBackground != null && (sectionIndices = this.list.toSectionIndices(i)) != null && sectionIndices[1] % 2 != 0;
                    // Example: in a section with rows 0, 1 and 2, row 1 gets the alternate state
                    // list and rows 0 and 2 the normal one; without an alternate skin every row is
                    // normal.
                    if (alternateRow) {
                        if (itemHolder.cachedFocusDrawable != null) {
                            stateListDrawable = itemHolder.cachedFocusDrawable;
                        } else {
                            stateListDrawable = new StateListDrawable();
                            stateListDrawable.addState(RecyclerSegView.STATE_SELECTED, colorDrawable);
                            stateListDrawable.addState(RecyclerSegView.STATE_PRESSED, drawable);
                            stateListDrawable.addState(RecyclerSegView.STATE_ENABLED, alternateDrawable);
                            itemHolder.cachedFocusDrawable = stateListDrawable;
                        }
                    } else if (rowBackground == null && itemHolder.normalDrawable != null) {
                        stateListDrawable = itemHolder.normalDrawable;
                    } else {
                        stateListDrawable = new StateListDrawable();
                        stateListDrawable.addState(RecyclerSegView.STATE_SELECTED, colorDrawable);
                        stateListDrawable.addState(RecyclerSegView.STATE_PRESSED, drawable);
                        stateListDrawable.addState(RecyclerSegView.STATE_ENABLED, rowBackground);
                        itemHolder.normalDrawable = stateListDrawable;
                    }
                }
                // Recorded so a later tap can restore this background when the highlight moves
                // away.
                itemHolder.currentDrawable = stateListDrawable;
                view.setBackgroundDrawable(stateListDrawable);
                int mode = this.list.defaultMode;
                // Rows without a style, or whose style is enabled, become clickable; the checkable
                // accessibility delegate is added only in modes 1 and 2, the same modes in which a
                // tap toggles selection.
                if (style == null || style.enabled) {
                    view.setEnabled(true);
                    view.setOnClickListener(this.clickListener);
                    if (mode == 2 || mode == 1) {
                        ViewCompat.setAccessibilityDelegate(view, this.accessibilityDelegate);
                    }
                } else {
                    view.setEnabled(false);
                }
                // Rebinding the remembered selection reapplies the focus highlight and points
                // selectedHolder at this holder. Example: if getFlatIndex maps section 1, row 2 to
                // 7, binding position 7 highlights it.
                if (this.list.retainSelection && this.list.selectedSection != -1 && this.list.selectedRow != -1) {
                    SectionedList sectionedList = this.list;
                    if (sectionedList.getFlatIndex(sectionedList.selectedSection, sectionedList.selectedRow) == i) {
                        Drawable focusDrawable = getFocusDrawable();
                        if (focusDrawable != null) {
                            view.setBackgroundDrawable(focusDrawable);
                        }
                        this.selectedHolder = itemHolder;
                    }
                }
            }
        }
        listItem.itemView = view;
        if (view instanceof AnimatedLayout && itemHolder.needsLayout) {
            // Posting delays the layout request until after the current bind.
            view.post(new LayoutRequestTask(this, view));
        }
        // ItemClickListener and AccessibilityStateDelegate read the holder back from this tag.
        view.setTag(itemHolder);
        if (listItem.props != null) {
            Object table = listItem.props.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
            // A non-nil hidden flag is assumed to be a Boolean. When it is absent or false the row
            // is marked important for accessibility (1).
            if (table == LuaNil.nil || !((Boolean) table).booleanValue()) {
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setImportantForAccessibility(1);
                    return;
                }
                return;
            }
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                // NO (2) and then NO_HIDE_DESCENDANTS (4) are applied; the second value replaces
                // the first and also hides the row's children.
                view.setImportantForAccessibility(2);
                view.setImportantForAccessibility(4);
                return;
            }
            // On older SDKs the row is muted by clearing its content description instead.
            view.setContentDescription("");
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.list.getItemCount();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int i) {
        // -1 is returned for an empty list instead of asking the list for a type.
        if (this.list.getItemCount() == 0) {
            return -1;
        }
        return this.list.getItemViewType(i);
    }

    /**
     * Each tracked widget is cleaned up, and the ones with clones are released together in one
     * call before the list is cleared.
     */
    public final void clearWidgets() {
        ArrayList<LuaWidget> arrayList = null;
        Iterator<com.solvavo.api.ui.ContainerWidget> it = this.createdWidgets.iterator();
        while (it.hasNext()) {
            com.solvavo.api.ui.ContainerWidget next = it.next();
            next.cleanup();
            if (next.isJsObjectCloneCreated()) {
                if (arrayList == null) {
                    arrayList = new ArrayList<>();
                }
                arrayList.add(next);
            }
        }
        if (arrayList != null) {
            LuaValues.releaseClonedWidgets(this.ownerWidget, arrayList);
        }
        this.createdWidgets.clear();
        try {
            // The removal count is whatever the list reports at this moment.
            notifyItemRangeRemoved(0, getItemCount());
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }

    public final void stopAnimations() {
        Iterator<com.solvavo.api.ui.ContainerWidget> it = this.createdWidgets.iterator();
        while (it.hasNext()) {
            // Only template instances are reached; header, footer and custom views are not
            // tracked.
            it.next().cleanAnimations(true);
        }
    }

    protected final void notifyRowInserted(int section, int row, int count) {
        try {
            // A single inserted position is announced at the flat index of the given section and
            // row; -1 falls back to a full refresh.
            int flatIndex = this.list.getFlatIndex(section, row);
            if (flatIndex == -1) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(flatIndex, 1);
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }

    protected final void notifyRowsRemoved(int start, int count) {
        try {
            // start is already a flat position; -1 forces a full refresh.
            if (start == -1) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeRemoved(start, count);
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }

    protected final void notifyRowChanged(int section, int row, int count) {
        try {
            // Rebinds the one flat position for the given section and row, or everything when it
            // can't be mapped.
            int flatIndex = this.list.getFlatIndex(section, row);
            if (flatIndex == -1) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeChanged(flatIndex, 1);
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }

    /**
     * Returns the item's selection state after the change, or false when no item is at the
     * holder's position. Mode 1 keeps a single selection: tapping a new item clears the previous
     * one, restores its label image and rebinds it. Tapping the selected item again leaves it
     * selected. Other modes flip the flag. Example: in mode 1 with A selected, tapping B unselects
     * A and returns true; tapping B again also returns true.
     */
    final boolean toggleSelection(ItemHolder itemHolder) {
        ListItem listItem = null;
        try {
            int adapterPosition = itemHolder.getAdapterPosition();
            listItem = this.list.getItem(adapterPosition);
            if (listItem == null) {
                return false;
            }
            if (this.list.defaultMode == 1) {
                // single selection: clear the previously selected item first
                if (!listItem.selected) {
                    if (this.list.selectedItem != null) {
                        ListItem previous = this.list.selectedItem;
                        previous.selected = false;
                        // Assumes the previous item's style view is an ImageView; only an
                        // ItemLabel gets its image reset.
                        ImageView imageView = previous.style != null ? (ImageView) previous.style.view : null;
                        if (imageView instanceof ItemLabel) {
                            ((ItemLabel) imageView).setImageSource(previous.style.subLabel);
                        }
                        int indexOfItem = this.list.indexOfItem(this.list.selectedItem);
                        if (indexOfItem != -1) {
                            notifyItemChanged(indexOfItem);
                        }
                    }
                    listItem.selected = true;
                }
                this.list.selectedItem = listItem;
            } else {
                listItem.selected = !listItem.selected;
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
        if (listItem != null) {
            return listItem.selected;
        }
        return false;
    }

    public final void moveRow(int from, int to) {
        try {
            // Both flat positions must map to a section and row; otherwise neither the list nor
            // RecyclerView is told about a move.
            int[] fromIndices = this.list.toSectionIndices(from);
            int[] toIndices = this.list.toSectionIndices(to);
            if (fromIndices != null && toIndices != null) {
                this.list.moveItem(fromIndices, toIndices);
                notifyItemMoved(from, to);
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }
}
