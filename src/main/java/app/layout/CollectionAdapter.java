/*
 * RecyclerView adapter that builds item views from template widgets kept by a SectionIndex and
 * binds each position's item state, properties, accessibility settings and background skins onto
 * them. createHolder clones the template for a view type and tracks the instance. bindHolder takes
 * one of three background paths, depending on whether the item is visible, enabled or neither, and
 * caches drawables and their source skins on the holder so a rebind with unchanged skins reuses
 * them. toggleSelection updates selection flags on the data source, and releaseWidgets tears down
 * every tracked widget.
 */
package app.layout;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class CollectionAdapter extends RecyclerView.Adapter {

    /**
     * Holds item states, flat-position lookup, selection mode (baseOffset), default skins and the
     * selected item. AccessibilityHelper also reads it directly.
     */
    public SectionIndex dataSource;

    /**
     * Parent used when instantiating item templates and when releasing cloned widgets.
     * getItemWidget also casts it to CollectionWidget.
     */
    private LuaWidget parentWidget;

    /**
     * Transparent layer for the selected state of the adapter-level state list. It must exist
     * before buildStateDrawable runs.
     */
    private Drawable defaultDrawable;

    /**
     * Every widget created by createHolder, so cleanupAnimations and releaseWidgets can reach it.
     * The list is emptied only by releaseWidgets.
     */
    private ArrayList<ContainerWidget> boundWidgets = new ArrayList<>();

    /**
     * One delegate instance shared by all item views. It is installed only in selection modes 1
     * and 2.
     */
    private AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityHelper(this);

    /**
     * Adapter-level state list built from the data source's third and fourth skins.
     */
    private StateListDrawable stateDrawable;

    /**
     * Holder last bound as the highlighted item in selection mode 1. It is overwritten on each
     * such bind and never cleared here.
     */
    ItemViewHolder lastFocusedHolder = null;

    /**
     * ItemViewHolder - ViewHolder for each item
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Widget instance created for this holder; itemView is its view.
         */
        public final ContainerWidget itemWidget;

        public LuaTable eventTable;

        public LuaTable propsTable;

        public LuaTable styleTable;

        public LuaTable extraTable;

        public int index;

        /**
         * State list from the third bind path when the item has a row skin. It is reused while
         * that row skin is unchanged.
         */
        protected StateListDrawable cachedStateDrawable;

        /**
         * State list from the third path built from the widget or default skin. It is nulled
         * whenever that skin changes, which forces a rebuild.
         */
        protected StateListDrawable cachedSkinStateDrawable;

        /**
         * State list assigned on the most recent third-path bind.
         */
        protected StateListDrawable currentStateDrawable;

        /**
         * Background cached by the visible path, valid for the skin in lastSelectedSkin.
         */
        protected Drawable cachedSkinDrawable;

        /**
         * Background cached by the enabled path, valid for the skin in lastEnabledSkin.
         */
        protected Drawable cachedFocusDrawable;

        /**
         * Skin that cachedSkinStateDrawable was built from.
         */
        protected ViewStyle lastSkin;

        /**
         * Row skin that cachedStateDrawable was built from.
         */
        protected ViewStyle lastFocusSkin;

        protected ViewStyle lastSelectedSkin;

        protected ViewStyle lastEnabledSkin;

        /**
         * Focus skin used for the pressed layer at the last third-path bind.
         */
        protected ViewStyle lastHighlightSkin;

        /**
         * Selected-state layer. It is created once as a transparent ColorDrawable on the first
         * third-path bind and kept afterwards.
         */
        protected Drawable defaultDrawable;

        public ItemViewHolder(View itemView, ContainerWidget widget) {
            super(itemView);
            itemWidget = widget;
        }
    }

    /**
     * Single listener set on item views that the third path enables.
     */
    private View.OnClickListener clickListener = new CollectionClickListener(this);

    /**
     * The data source must be non-null because buildStateDrawable reads its skins at once.
     * defaultDrawable is assigned before that call because it becomes the selected layer.
     */
    public CollectionAdapter(SectionIndex index, LuaWidget widget) {
        dataSource = index;
        parentWidget = widget;
        defaultDrawable = new ColorDrawable(Color.TRANSPARENT);
        buildStateDrawable();
    }

    /**
     * StateListDrawable uses the first state set that matches, so the addState order fixes
     * priority: selected shows transparent, pressed shows the fourth skin and enabled shows the
     * third skin. A missing skin leaves that layer null. Calling this again replaces the list.
     */
    public final void buildStateDrawable() {
        Drawable fourthBg = null;
        Drawable secondBg = null;
        if (dataSource.thirdItem != null) {
            secondBg = dataSource.thirdItem.createDrawable();
        }
        if (dataSource.fourthItem != null) {
            fourthBg = dataSource.fourthItem.createDrawable();
        }
        stateDrawable = new StateListDrawable();
        stateDrawable.addState(CollectionView.STATE_SELECTED, defaultDrawable);
        stateDrawable.addState(CollectionView.STATE_PRESSED, fourthBg);
        stateDrawable.addState(CollectionView.STATE_ENABLED, secondBg);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns ItemViewHolder.
        bindHolder((ItemViewHolder) holder, position);
    }

    /**
     * viewType is the row index from getItemViewType and is used as the indexMap key. The template
     * found there is instantiated under parentWidget, a ScrollableWidget instance is also attached
     * to the parent, and every instance is tracked for later cleanup.
     */
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        ContainerWidget widget = (ContainerWidget) ((ItemState) this.dataSource.indexMap.get(viewType)).widget.createInstance(this.parentWidget);
        if (widget instanceof ScrollableWidget) {
            LuaValues.attachToParent(widget, this.parentWidget);
        }

        View widgetView = widget.getWidget();
        this.boundWidgets.add(widget);
        return new ItemViewHolder(widgetView, widget);
    }

    /**
     * If the data source has no item at the position, or the holder has no view, nothing is bound.
     * Each path applies the accessibility config and properties and then picks a background.
     * Afterwards the item records its view, the view records its holder, and accessibility
     * importance is set from the item's data table.
     */
    public void bindHolder(ItemViewHolder holder, int position) {
        View itemView = holder.itemView;
        ItemState item = this.dataSource.getItem(position);
        if (item != null && itemView != null) {
            Drawable background = null;
            if (item.visible) {
                holder.itemWidget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.dataTable);
                applyProperties(holder, ((LuaTable) item.tag).map, item.widget);
                this.dataSource.applyLayoutTo(holder.itemWidget);
                if (item.dataTable != null) {
                    itemView.setFocusable(true);
                }

                // A per-item row skin takes priority. Its drawable is fetched with getDrawable and
                // cached until a different row skin arrives.
                ItemInfo info = item.widgetInfo;
                ViewStyle rowSkin;
                if (info != null) {
                    rowSkin = info.itemRef;
                } else {
                    rowSkin = null;
                }

                if (rowSkin != null) {
                    if (rowSkin != holder.lastSelectedSkin) {
                        background = holder.cachedSkinDrawable = rowSkin.getDrawable();
                        holder.lastSelectedSkin = rowSkin;
                    } else {
                        background = holder.cachedSkinDrawable;
                    }
                } else {
                    // Without a row skin, the widget's own skin is used, falling back to the data
                    // source's first default skin.
                    ViewStyle skin = holder.itemWidget.widgetSkin;
                    if (skin == null) {
                        skin = this.dataSource.firstItem;
                    }

                    // The cache is rebuilt when nothing is cached, or when the skin differs from
                    // the recorded one and either a skin was recorded or a first default skin
                    // exists. Example: a drawable is cached, the recorded skin is S and the
                    // current skin is S, so the cached drawable is reused.
                    if ((holder.cachedSkinDrawable == null || holder.lastSelectedSkin != skin) && (holder.cachedSkinDrawable == null || holder.lastSelectedSkin != null || this.dataSource.firstItem != null)) {
                        // A non-null skin always gets a fresh drawable, and the gradient fallback
                        // is built only when nothing is cached yet. If the skin is null while a
                        // drawable is cached, background stays null and the view's background is
                        // cleared.
                        if (skin != null || holder.cachedSkinDrawable == null) {
                            if (skin != null) {
                                background = skin.createDrawable();
                            } else {
                                // The fallback is a PaddedDrawable given 180 and two fixed colors
                                // at positions 0 and 1.
                                background = new PaddedDrawable(180, new int[]{-16776961, -1}, new float[]{0.0F, 1.0F});
                                holder.lastSelectedSkin = null;
                            }
                            holder.cachedSkinDrawable = background;
                        }
                        holder.lastSelectedSkin = skin;
                    } else {
                        background = holder.cachedSkinDrawable;
                    }
                }

                itemView.setBackgroundDrawable(background);
            } else if (item.enabled) {
                // This path mirrors the visible one but caches in cachedFocusDrawable keyed by
                // lastEnabledSkin and falls back to the second default skin. Its rebuild test
                // still checks firstItem.
                holder.itemWidget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.dataTable);
                this.applyProperties(holder, ((LuaTable) item.tag).map, item.widget);
                this.dataSource.applyLayoutTo(holder.itemWidget);
                if (item.dataTable != null) {
                    itemView.setFocusable(true);
                }

                ItemInfo info = item.widgetInfo;
                ViewStyle rowSkin;
                if (info != null) {
                    rowSkin = info.itemRef;
                } else {
                    rowSkin = null;
                }

                if (rowSkin != null) {
                    if (rowSkin != holder.lastEnabledSkin) {
                        background = holder.cachedFocusDrawable = rowSkin.getDrawable();
                        holder.lastEnabledSkin = rowSkin;
                    } else {
                        background = holder.cachedFocusDrawable;
                    }
                } else {
                    ViewStyle skin = holder.itemWidget.widgetSkin;
                    if (skin == null) {
                        skin = this.dataSource.secondItem;
                    }

                    if ((holder.cachedFocusDrawable == null || holder.lastEnabledSkin != skin) && (holder.cachedFocusDrawable == null || holder.lastEnabledSkin != null || this.dataSource.firstItem != null)) {
                        if (skin != null || holder.cachedFocusDrawable == null) {
                            if (skin != null) {
                                background = skin.createDrawable();
                            } else {
                                background = new PaddedDrawable(180, new int[]{-16776961, -1}, new float[]{0.0F, 1.0F});
                                holder.lastEnabledSkin = null;
                            }
                            holder.cachedFocusDrawable = background;
                        }
                        holder.lastEnabledSkin = skin;
                    } else {
                        background = holder.cachedFocusDrawable;
                    }
                }

                itemView.setBackgroundDrawable(background);
            } else {
                // For items neither visible nor enabled, a StateListDrawable is built from an
                // empty selected layer, a focus-skin pressed layer and a row-skin or widget-skin
                // enabled layer. A cached list is reused when its inputs are unchanged.
                ItemInfo info = item.widgetInfo;
                holder.itemWidget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.dataTable);
                this.applyProperties(holder, ((LuaTable) item.tag).map, item.widget);
                // baseOffset acts as the selection mode. Modes 1 and 2 get the accessibility
                // delegate and highlighting below; other values get neither.
                int selectionMode = this.dataSource.baseOffset;
                // An item whose info has isVisible false is disabled and gets no listener or
                // delegate in this bind.
                if (info != null && !info.isVisible) {
                    itemView.setEnabled(false);
                } else {
                    itemView.setEnabled(true);
                    itemView.setOnClickListener(this.clickListener);
                    if (selectionMode == 2 || selectionMode == 1) {
                        ViewCompat.setAccessibilityDelegate(itemView, this.accessibilityDelegate);
                    }
                }

                ItemInfo rowInfo = item.widgetInfo;
                ViewStyle rowSkin;
                if (rowInfo != null) {
                    rowSkin = rowInfo.itemRef;
                } else {
                    rowSkin = null;
                }

                Drawable rowDrawable;
                // A row drawable is created only when the row skin differs from the one recorded
                // at the last bind. Null means the cached row list can be reused.
                if (rowSkin != null && rowSkin != holder.lastFocusSkin) {
                    rowDrawable = rowSkin.createDrawable();
                } else {
                    rowDrawable = null;
                }

                // The empty layer is created on this holder's first third-path bind and reused
                // afterwards.
                Drawable emptyDrawable = holder.defaultDrawable;
                if (emptyDrawable == null) {
                    emptyDrawable = new ColorDrawable(0);
                }

                ViewStyle skin = holder.itemWidget.widgetSkin;
                if (skin == null) {
                    skin = this.dataSource.thirdItem;
                }

                // A null drawable means the cached state list for this skin can be reused
                Drawable skinDrawable;
                if (skin == holder.lastSkin && holder.cachedSkinStateDrawable != null) {
                    skinDrawable = null;
                } else {
                    // A changed skin drops the cached skin list so it is rebuilt below. With no
                    // skin at all, the enabled layer is the empty drawable.
                    if (skin != null) {
                        skinDrawable = skin.createDrawable();
                    } else {
                        skinDrawable = emptyDrawable;
                    }
                    holder.cachedSkinStateDrawable = null;
                }

                ViewStyle focusSkin = this.resolveFocusSkin(holder);
                Drawable focusDrawable;
                // Any newly built list needs all three layers. So the focus drawable is rebuilt
                // when the focus skin changed or when either other layer was rebuilt; otherwise it
                // stays null.
                if (focusSkin != holder.lastHighlightSkin || skinDrawable != null || rowDrawable != null) {
                    if (focusSkin != null) {
                        focusDrawable = focusSkin.createDrawable();
                    } else {
                        focusDrawable = emptyDrawable;
                    }
                } else {
                    focusDrawable = null;
                }

                StateListDrawable states;
                if (rowSkin != null) {
                    // With a row skin, the cached row list is reused when no new row drawable was
                    // made and a previous row skin exists, which means the row skin is unchanged.
                    if (rowDrawable == null && holder.lastFocusSkin != null) {
                        states = holder.cachedStateDrawable;
                    } else {
                        states = new StateListDrawable();
                        states.addState(CollectionView.STATE_SELECTED, emptyDrawable);
                        states.addState(CollectionView.STATE_PRESSED, focusDrawable);
                        states.addState(CollectionView.STATE_ENABLED, rowDrawable);
                        holder.cachedStateDrawable = states;
                    }
                } else if (skinDrawable == null && holder.cachedSkinStateDrawable != null) {
                    states = holder.cachedSkinStateDrawable;
                } else {
                    states = new StateListDrawable();
                    states.addState(CollectionView.STATE_SELECTED, emptyDrawable);
                    states.addState(CollectionView.STATE_PRESSED, focusDrawable);
                    states.addState(CollectionView.STATE_ENABLED, skinDrawable);
                    holder.cachedSkinStateDrawable = states;
                }

                // These fields record this bind's inputs for change detection next time. Both
                // ternaries below always end with the new value.
                holder.lastSkin = skin;
                holder.lastHighlightSkin = focusSkin;
                holder.lastFocusSkin = rowSkin == holder.lastFocusSkin ? holder.lastFocusSkin : rowSkin;
                holder.defaultDrawable = emptyDrawable == holder.defaultDrawable ? holder.defaultDrawable : emptyDrawable;
                holder.currentStateDrawable = states;

                boolean highlighted;
                // Highlighting needs footers and a selected item. In mode 1 the item must sit at
                // the flat position of selectedIndex and focusedIndex, and an index of -1 means no
                // highlight. In mode 2 every selected item is highlighted, and other modes never
                // are.
                if (this.dataSource.hasFooters && item.selected) {
                    if (selectionMode == 1 && this.dataSource.selectedIndex != -1 && this.dataSource.focusedIndex != -1) {
                        if (this.dataSource.getFlatPosition(this.dataSource.selectedIndex, this.dataSource.focusedIndex) != position) {
                            highlighted = false;
                        } else {
                            // Remember which holder shows the mode 1 highlight.
                            this.lastFocusedHolder = holder;
                            highlighted = true;
                        }
                    } else if (selectionMode != 2) {
                        highlighted = false;
                    } else {
                        highlighted = true;
                    }
                } else {
                    highlighted = false;
                }

                if (highlighted) {
                    // A highlighted item shows the focus skin's drawable directly. If no focus
                    // skin resolves, it keeps the state list.
                    ViewStyle selectedSkin = this.resolveFocusSkin(holder);
                    if (selectedSkin != null) {
                        itemView.setBackgroundDrawable(selectedSkin.getDrawable());
                    } else {
                        itemView.setBackgroundDrawable(states);
                    }
                } else {
                    itemView.setBackgroundDrawable(states);
                }
            }

            item.itemView = itemView;
            // AccessibilityHelper reads the holder back from this tag.
            itemView.setTag(holder);
            if (item.dataTable != null) {
                // A hidden value other than nil is cast to Boolean, so it must be a Boolean. On
                // JELLY_BEAN and later the view gets importance 2 (no) and then 4 (no, hiding
                // descendants). Older versions get an empty content description instead. The early
                // return keeps the later reset from undoing this.
                Object hidden = item.dataTable.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
                if (hidden != LuaNil.nil && (Boolean) hidden) {
                    if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                        itemView.setImportantForAccessibility(2);
                        itemView.setImportantForAccessibility(4);
                        return;
                    }
                    itemView.setContentDescription("");
                    return;
                }
                // Non-hidden items are set back to importance 1 (yes), undoing a hidden setting
                // left on this recycled view by an earlier bind.
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    itemView.setImportantForAccessibility(1);
                }
            }
        }
    }

    /**
     * Gets the total item count.
     * This is used to inform any layout managers of the size of the dataset provided.
     * @return the total item count
     */
    @Override
    public int getItemCount() {
        return dataSource.updateItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 when there are no items; otherwise the item's row index, which createHolder
        // uses to pick the template.
        if (this.dataSource.updateItemCount() == 0) {
            return -1;
        } else {
            return this.dataSource.getItemRowIndex(position);
        }
    }

    /**
     * Called from every bind path with the item's tag table contents and its template widget, to
     * apply properties to the holder's widget.
     */
    protected abstract void applyProperties(ItemViewHolder holder, Hashtable properties, ContainerWidget template);

    /**
     * Cleans up every tracked widget and gathers those with a JS object clone for one release call
     * on the parent. It then empties the tracking list and reports all current positions as
     * removed. An IllegalStateException from that notify call, which RecyclerView can raise when
     * notified mid-layout, is logged rather than rethrown.
     */
    public final void releaseWidgets() {
        ArrayList<LuaWidget> clones = null;
        for (ContainerWidget widget : this.boundWidgets) {
            widget.cleanup();
            if (widget.isJsObjectCloneCreated()) {
                // The clone list is created lazily, so no release call is made when no widget has
                // a clone.
                if (clones == null) {
                    clones = new ArrayList<>();
                }
                clones.add(widget);
            }
        }

        if (clones != null) {
            LuaValues.releaseClonedWidgets(this.parentWidget, clones);
        }

        this.boundWidgets.clear();

        try {
            this.notifyItemRangeRemoved(0, this.getItemCount());
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }

    }

    /**
     * Cancels animations on every widget created since the last release.
     */
    public final void cleanupAnimations() {
        for (ContainerWidget widget : this.boundWidgets) {
            widget.cleanAnimations(true);
        }

    }

    /**
     * Converts a section row and data index into a flat position. If the lookup returns -1 the
     * whole data set is reported changed instead of a range.
     */
    protected final void notifyRangeInserted(int rowIndex, int dataIndex, int size) {
        int flatPosition = dataSource.getFlatPosition(rowIndex, dataIndex);
        if(flatPosition != -1)
            notifyItemRangeInserted(flatPosition, size);
        else
            notifyDataSetChanged();
    }

    /**
     * index is already a flat position here, and -1 falls back to a full refresh.
     */
    protected final void notifyRangeRemoved(int index, int size) {
        if (index != -1)
            notifyItemRangeRemoved(index, size);
        else
            notifyDataSetChanged();
    }

    protected final void notifyRangeChanged(int rowIndex, int dataIndex, int size) {
        // Same fallback as notifyRangeInserted: an unresolved position triggers a full refresh.
        int flatPosition = dataSource.getFlatPosition(rowIndex, dataIndex);
        if(flatPosition != -1)
            notifyItemRangeChanged(flatPosition, size);
        else
            notifyDataSetChanged();
    }

    /**
     * Works only when parentWidget is a CollectionWidget; otherwise the cast throws.
     */
    public final AnimatedLayout.LayoutParams getItemWidget(int position) {
        return ((CollectionWidget) parentWidget).getFlexParams(position);
    }

    protected abstract void onItemSelected(int position, int rowIndex, boolean selected);

    /**
     * Returns the widget's focus skin, else the data source's fourth default skin, which may be
     * null.
     */
    final ViewStyle resolveFocusSkin(ItemViewHolder holder) {
        ViewStyle focusSkin = holder.itemWidget.getFocusSkin();
        focusSkin = focusSkin != null ? focusSkin : this.dataSource.fourthItem;
        return focusSkin;
    }

    /**
     * In mode 1, selecting an item clears the previous selection, refreshes its position and
     * records the new item as selectedItem, which happens even if it was already selected. Other
     * modes flip the flag. Returns the item's resulting flag, or false without an item. Example:
     * in mode 1 with A selected at position 3, tapping B sets A false, refreshes position 3 and
     * sets B true.
     */
    final boolean toggleSelection(ItemViewHolder holder) {
        ItemState item = null;

        try {
            int adapterPosition = holder.getAdapterPosition();
            item = this.dataSource.getItem(adapterPosition);
            if (this.dataSource.baseOffset == 1) {
                if (!item.selected) {
                    int previousPosition;
                    if (this.dataSource.selectedItem != null) {
                        this.dataSource.selectedItem.selected = false;
                        // The lookup runs after the old flag is cleared. A result of -1 means the
                        // item is no longer present, so nothing is refreshed.
                        previousPosition = this.dataSource.indexOfItem(this.dataSource.selectedItem);
                        if (previousPosition != -1) {
                            this.notifyItemChanged(previousPosition);
                        }
                    }

                    item.selected = true;
                }

                this.dataSource.selectedItem = item;
            } else {
                // XOR with true flips the flag.
                item.selected = item.selected ^ true;
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }

        boolean selected;
        if (item != null) {
            selected = item.selected;
        } else {
            selected = false;
        }

        return selected;
    }
}
