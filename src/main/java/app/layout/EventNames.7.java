/*
 * Builds and drives a segmented list widget whose settings live in the widget's Lua property
 * table. getWidget reads those properties once, while widgetState is KONY_WIDGET_BACKUP, and turns
 * them into a RecyclerSegView with a SegmentAdapter over the shared SectionedList model, a
 * SegmentDivider decoration and a LinearLayoutManager. It then marks the widget restored, and the
 * built view is cached in widgetView. RowClickFunction records the tapped section and row in the
 * same model before forwarding to the script's row-click callback. replaceAll swaps the model's
 * animation tables, and createRowView builds plain text rows styled from the model's default
 * background.
 */
package app.layout;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.api.ui.WidgetDataSource;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Segment widget that shows its sections and rows in a RecyclerView.
public final class EventNames extends LuaWidget implements RecyclerSegView.ActionListener, DataSource {

    /**
     * Copied into dataMode at the end of the first getWidget build.
     */
    private static int ROW_SECTION_ID_B;

    /** Keys and constants from the Lua bridge. */
    private static String callbackKey;
    private static String animateKey;
    private static String scrollOffsetKey;
    public static String sectionHeaderKey;
    public static String sectionFooterKey;
    public static String rowHeaderKey;
    public static String rowFooterKey;
    private static String smoothScrollKey;
    private static String dataSourceKey;
    private static String keySections;
    private static String backgroundSkinKey;
    private static String keyNormalSkin;
    private static String hoverSkinKey;
    private static String headerSkinKey2;
    private static String headerSkinKey;
    private static String footerSkinKey;
    private static String lazyLoadKey;
    private static String footerSkinKey2;
    private static String dividerEnabledKey;
    private static String dividerColorKey;
    private static String dividerHeightKey;
    private static String dataTypesKey;
    private static String keySelection;
    private static String keySelectedPair;
    private static String keySelectedRowsAlt;
    private static String focusKey;
    private static String keySelectedRows;
    public static String scrollKey;
    private static String firstTextKey;
    private static String footerTextKey;
    private static String headerImageKey;
    private static String footerImageKey;
    private static String headerBackgroundKey;
    private static String footerBackgroundKey;
    private static String rowAnimationsKey;
    private static String sectionAnimationsKey;
    /**
     * Shared with the adapter and RowClickFunction; holds the selected section and row, the
     * animation tables, headersEnabled, defaultMode and defaultBackground.
     */
    SectionedList dataModel;
    RecyclerSegView recyclerView;
    /**
     * When null or empty at build time, getWidget loads sections from the keySections property
     * instead of only refreshing.
     */
    private Vector<Section2> sections;
    /**
     * Set from the lazyLoadKey property; it gates both the header row offset and attaching the
     * scroll listener.
     */
    private boolean hasRowAnimation;
    /**
     * Its size becomes the row offset passed to the RecyclerSegView when hasRowAnimation is set.
     */
    Vector<ListItem> headerRows;
    private int dataMode;
    /**
     * adapter, mLayoutManager and divider are created only in the first getWidget build and stay
     * null before it.
     */
    SegmentAdapter adapter;
    RecyclerView.LayoutManager mLayoutManager;
    SegmentDivider divider;

    /**
     * Holds the row callback only when the stored value is a Function, otherwise null.
     */
    private Object callback;
    /**
     * Installed as the pull listener and asked whether header or footer rows are visible; every
     * use is null-checked.
     */
    private PullPushAnimator gestureHandler;
    /**
     * These four flags are filled by readScrollCallbacks; if any is true the pull listener is
     * installed.
     */
    boolean hasPushCallback;
    boolean hasPullCallback;
    boolean hasReachingBeginningCallback;
    boolean footerChanged;

    // ============================================================
    // RowClickFunction — inner class
    // ============================================================

    final class RowClickFunction
            extends Function {

        /**
         * The enclosing widget, kept so execute can reach its model, view and haptic setting.
         */
        private EventNames owner;

        RowClickFunction() {
            owner = EventNames.this;
        }

        @Override
        public final Object[] execute(Object[] args)
                throws Exception {
            // Expects args[1] and args[2] to be boxed Integers and args[3] a Boolean; other types
            // fail the casts with ClassCastException.
            int sectionIdx = ((Integer) args[1]).intValue();
            int rowIdx = ((Integer) args[2]).intValue();
            boolean isLongPress = ((Boolean) args[3]).booleanValue();

            // The selection is stored even when no row-click callback is registered, so later
            // lookups through dataModel see the last tap.
            owner.dataModel.selectedSection = sectionIdx;
            owner.dataModel.selectedRow = rowIdx;

            // The callback is read from the enclosing widget's property table; an unset entry
            // compares equal to LuaNil.nil and skips the call.
            Object callback = EventNames.super.getTable(onRowClickKey);
            if (callback != LuaNil.nil) {
                // Haptic feedback needs both the enabled flag and a built view.
                if (owner.enableHapticFeedback && owner.widgetView != null) {
                    owner.widgetView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                // The same args array is passed on with indexes rewritten as Lua numbers, for
                // example section 2 and row 5 become toLuaNumber(2) and toLuaNumber(5); args[0]
                // and args[3] pass through unchanged.
                args[1] = LuaValues.toLuaNumber(sectionIdx);
                args[2] = LuaValues.toLuaNumber(rowIdx);
                owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) callback).execute(args);
            }
            return null;
        }
    }

    // ============================================================
    // Public accessors and property lookups
    // ============================================================

    @Override
    public final void replaceAll(Object[] args) {
        // Requires exactly two arguments, with the table in args[1]; errors carry code 101 for
        // count, 100 for type and 102 for an empty table.
        if (args.length != 2) {
            throw new LuaError("Invalid number of arguments to Segment setAnimations method", 101);
        }
        if (!(args[1] instanceof LuaTable)) {
            throw new LuaError("Invalid type of argument to Segment setAnimations method", 100);
        }
        LuaTable table = (LuaTable) args[1];
        if (table.hashSize() <= 0) {
            throw new LuaError("Invalid input of argument to Segment setAnimations method", 102);
        }
        // Each key is optional: a table holding only rowAnimationsKey replaces selectionTable and
        // leaves callbackTable as it was.
        Object rowAnimations = table.getTable(rowAnimationsKey);
        if (rowAnimations != LuaNil.nil) {
            dataModel.selectionTable = (LuaTable) rowAnimations;
        }
        Object sectionAnimations = table.getTable(sectionAnimationsKey);
        if (sectionAnimations != LuaNil.nil) {
            dataModel.callbackTable = (LuaTable) sectionAnimations;
        }
    }

    @Override
    public final void setVisibility(boolean isVisible) {
        // The view is only touched after it has been built; before that the stored property is
        // applied later by getWidget's visibility step.
        if (widgetState == KONY_WIDGET_RESTORE) {
            recyclerView.applyVisibility(toViewVisibility(isVisible));
        }
        super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(isVisible));
    }

    @Override
    public final View getWidget() {
        // Returns the cached view, so the property reading below runs at most once per built view.
        if (widgetView != null) {
            return widgetView;
        }
        // Builds only from the backup state; every property read below compares against LuaNil.nil
        // to skip unset entries.
        if (widgetState == KONY_WIDGET_BACKUP) {
            // Create RecyclerView
            recyclerView = new RecyclerSegView(KonyMain.getActContext());
            // Create adapter and wire RecyclerView
            adapter = new SegmentAdapter(dataModel, this);
            KonyMain activity = KonyMain.getActContext();

            recyclerView.setAdapter(adapter);

            // Decorations
            divider = new SegmentDivider(1);
            recyclerView.addItemDecoration(divider);

            // Layout manager — disable auto-measure
            mLayoutManager = new LinearLayoutManager(activity);
            // Auto-measure is switched off, so the list relies on the explicit height and
            // auto-grow handling later in this method.
            mLayoutManager.setAutoMeasureEnabled(false);
            recyclerView.setLayoutManager(mLayoutManager);
            // A null item animator makes the RecyclerView apply data changes without change
            // animations.
            recyclerView.setItemAnimator(null);

            collectTemplateIds();

            // Background
            Object backSkinObj = super.getTable(backgroundSkinKey);
            if (backSkinObj != LuaNil.nil) {
                ViewStyle backSkin = SkinResolver.resolve(backSkinObj);
                if (backSkin != null) {
                    recyclerView.setBackgroundDrawableFrom(backSkin);
                }
            }
            // Visibility
            Object visibleObj = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visibleObj != LuaNil.nil) {
                boolean visible = ((Boolean) visibleObj).booleanValue();
                recyclerView.applyVisibility(toViewVisibility(visible));
            }

            // Margins
            Object marginObj = super.getTable(ATTR_WIDGET_MARGIN);
            if (marginObj != LuaNil.nil) {
                recyclerView.setMarginsArray(
                        convertMarginsToPixels(marginObj, parentWidget));
            }
            Object paddingObj = super.getTable(ATTR_WIDGET_PADDING);
            if (paddingObj != LuaNil.nil) {
                recyclerView.setPaddingsArray(
                        convertPaddingToPixels(paddingObj, parentWidget));
            }

            // Height reference
            Object heightRefObj = super
                    .getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if (heightRefObj != LuaNil.nil) {
                // toNumber returns a Double or null; intValue truncates, so a stored 2.7 becomes a
                // height reference of 2.
                Object val = LuaValues.toNumber(heightRefObj, 1);
                if (val != null) {
                    heightReference = ((Double) val).intValue();
                }
            }
            Object heightObj = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
            if (heightObj != LuaNil.nil) {
                Object val = LuaValues.toNumber(heightObj, 1);
                if (val != null) {
                    containerHeight = ((Double) val).floatValue();
                    applyContainerHeight();
                }
            }

            // Skins
            updateSkin(keyNormalSkin);
            updateSkin(hoverSkinKey);
            updateSkin(footerSkinKey2);
            updateSkin(headerSkinKey2);
            updateSkin(headerSkinKey);

            // Divider
            Object dividerEnabledObj = super.getTable(dividerEnabledKey);
            // The divider is styled only when enabled, a height is present and it is not negative;
            // when disabled its height is forced to 0, and when enabled without a height it keeps
            // its construction value of 1.
            if (dividerEnabledObj != LuaNil.nil
                    && ((Boolean) dividerEnabledObj).booleanValue()) {
                Object thicknessObj = super.getTable(dividerHeightKey);
                if (thicknessObj != LuaNil.nil) {
                    // The height is cast straight to Double; for example 2 becomes
                    // ViewStyle.toPixels(2), while -1 leaves the divider unchanged.
                    int thickness = ((Double) thicknessObj).intValue();
                    if (thickness >= 0) {
                        Object colorObj = super.getTable(dividerColorKey);
                        // An unset colour still goes through stringHash, with null as input.
                        int color = (colorObj != LuaNil.nil)
                                ? stringHash((String) colorObj)
                                : stringHash(null);
                        if (divider != null) {
                            divider.setDividerColor(color);
                            divider.setDividerHeight(ViewStyle.toPixels(thickness));
                        }
                    }
                }
            } else {
                // Divider disabled, remove it
                if (divider != null) {
                    divider.setDividerHeight(0);
                }
            }

            // Lazy load
            Object lazyLoadObj = super.getTable(lazyLoadKey);
            if (lazyLoadObj != LuaNil.nil) {
                hasRowAnimation = ((Boolean) lazyLoadObj).booleanValue();
            }

            // Scroll listener
            Object scrollObj = super.getTable(scrollKey);
            if (scrollObj != LuaNil.nil) {
                // Pending sections are trimmed before the scroll callbacks are read and the pull
                // listener decided.
                trimPendingSections();
                readScrollCallbacks((LuaTable) scrollObj);
                if (hasReachingBeginningCallback
                        || footerChanged
                        || hasPullCallback
                        || hasPushCallback) {
                    recyclerView.setPullListener(gestureHandler);
                }
            }

            // Pull and push texts
            Object textObj = super.getTable(firstTextKey);
            if (textObj != LuaNil.nil) {
                // Values that are not strings are passed on as null, and the same holds for the
                // three texts below.
                String text = (textObj instanceof String)
                        ? (String) textObj : null;
                recyclerView.setPullText(text);
            }
            Object textObj2 = super.getTable(footerTextKey);
            if (textObj2 != LuaNil.nil) {
                String text2 = (textObj2 instanceof String)
                        ? (String) textObj2 : null;
                recyclerView.setReleaseText(text2);
            }
            Object imageObj = super.getTable(headerImageKey);
            if (imageObj != LuaNil.nil) {
                String img = (imageObj instanceof String)
                        ? (String) imageObj : null;
                recyclerView.setPushText(img);
            }
            Object imageObj2 = super.getTable(footerImageKey);
            if (imageObj2 != LuaNil.nil) {
                String img2 = (imageObj2 instanceof String)
                        ? (String) imageObj2 : null;
                recyclerView.setBottomReleaseText(img2);
            }
            Object headerBgObj = super.getTable(headerBackgroundKey);
            if (headerBgObj != LuaNil.nil) {
                ViewStyle hBg = SkinResolver.resolve(headerBgObj);
                if (hBg != null) {
                    recyclerView.setTopBackground(hBg);
                }
            }
            Object footerBgObj = super.getTable(footerBackgroundKey);
            if (footerBgObj != LuaNil.nil) {
                ViewStyle fBg = SkinResolver.resolve(footerBgObj);
                if (fBg != null) {
                    recyclerView.setBottomBackground(fBg);
                }
            }

            // Section/row header/footer callbacks
            if (super.getTable(sectionHeaderKey) != LuaNil.nil
                    || super.getTable(sectionFooterKey) != LuaNil.nil
                    || super.getTable(rowHeaderKey) != LuaNil.nil
                    || super.getTable(rowFooterKey) != LuaNil.nil) {
                // One listener registration covers all four section and row header and footer
                // properties.
                recyclerView.setActionListener(this);
            }

            // Swipe
            Object smoothObj = super.getTable(smoothScrollKey);
            if (smoothObj != LuaNil.nil) {
                // toBoolean yields null for values it cannot convert, which turns swipe off.
                smoothObj = LuaValues.toBoolean(smoothObj);
                if (smoothObj != null) {
                    setSwipeEnabled(((Boolean) smoothObj).booleanValue());

                } else {
                    setSwipeEnabled(false);

                }
            }

            // Row callback
            Object callbackObj = super.getTable(callbackKey);
            if (callbackObj != LuaNil.nil) {
                callback = (callbackObj instanceof Function)
                        ? callbackObj : null;
            }

            // Animate flag
            Object animateObj = super.getTable(animateKey);
            if (animateObj != LuaNil.nil) {
                animateObj = LuaValues.toBoolean(animateObj);
                if (animateObj != null) {
                    recyclerView.unusedFlag = ((Boolean) animateObj).booleanValue();

                } else {
                    recyclerView.unusedFlag = false;

                }
            }

            // From here the widget counts as restored, so setVisibility and
            // handleOrientationChange act on the live view.
            widgetState = KONY_WIDGET_RESTORE;
            dataMode = ROW_SECTION_ID_B;
            KonyApplication.getLogger().log(
                    0, "LuaRecyclerSegUI",
                    "Enter populateData()");
            // Insert header if visible
            if (gestureHandler != null
                    && gestureHandler.isHeaderVisible()) {
                // The header row is inserted before the footer is appended, and its count then
                // sets the row offset.
                insertHeaderRow();
            }
            // Append footer if visible
            if (gestureHandler != null
                    && gestureHandler.isFooterVisible()) {
                appendFooterRow();
            }

            if (hasRowAnimation && headerRows != null
                    && headerRows.size() > 0) {
                recyclerView.setRowOffset(headerRows.size());
            }

            // Populate data if not already done
            int sectionCount = (sections != null)
                    ? sections.size() : 0;
            // With no sections yet the data comes from keySections; otherwise the list is
            // refreshed and scrolled to the stored selection.
            if (sectionCount == 0) {
                Object sectionsObj = super.getTable(keySections);
                if (sectionsObj != LuaNil.nil) {
                    setSectionData((LuaTable) sectionsObj, null);
                } else {
                    refreshList();
                    if (dataModel.selectedSection != -1
                            && dataModel.selectedSection != -1) {
                        // getFlatIndex maps section and row to an adapter position, with -1
                        // meaning none; for example position 7 and a divider height of 1 give
                        // scrollToPositionWithOffset(7, 1).
                        int flatPos = dataModel.getFlatIndex(
                                dataModel.selectedSection, dataModel.selectedRow);
                        if (flatPos != -1 && mLayoutManager != null) {
                            int offset = divider.getDividerHeight();
                            ((LinearLayoutManager) mLayoutManager)
                                    .scrollToPositionWithOffset(flatPos, offset);
                        }
                    }
                }
            } else {
                refreshList();
                if (dataModel.selectedSection != -1
                        && dataModel.selectedSection != -1) {
                    int flatPos = dataModel.getFlatIndex(
                            dataModel.selectedSection, dataModel.selectedRow);
                    if (flatPos != -1 && mLayoutManager != null) {
                        int offset = divider.getDividerHeight();
                        ((LinearLayoutManager) mLayoutManager)
                                .scrollToPositionWithOffset(flatPos, offset);
                    }
                }
            }

            // The scroll listener needs both model headers and the hasRowAnimation flag.
            if (dataModel.headersEnabled && hasRowAnimation) {
                attachScrollListener();
            }

            // Focus
            Object focusObj = super.getTable(focusKey);
            if (focusObj != LuaNil.nil) {
                applySelection(focusObj, focusKey);
            }

            // Data source (scroll to position)
            Object dataSourceObj = super.getTable(dataSourceKey);
            if (dataSourceObj != LuaNil.nil) {
                scrollToPosition((LuaTable) dataSourceObj);
            }

            // Selected rows
            Object selectedRowsObj = super.getTable(keySelectedRows);
            if (selectedRowsObj != LuaNil.nil) {
                setMultiSelection((selectedRowsObj != LuaNil.nil)
                        ? (LuaTable) selectedRowsObj : null, keySelectedRows);
            }

            // Scroll offset
            Object scrollOffsetObj = super.getTable(scrollOffsetKey);
            if (scrollOffsetObj != LuaNil.nil) {
                // An offset that cannot be read as a number falls back to restoring offset 0.
                scrollOffsetObj = LuaValues.toNumber(scrollOffsetObj, 1);
                if (scrollOffsetObj != null) {
                    onScrollRestoreRequest(
                            ((Double) scrollOffsetObj).intValue());

                } else {
                    onScrollRestoreRequest(0);

                }
            }

            // Haptic feedback
            Object hapticObj = super.getTable("enableHapticFeedback");
            if (hapticObj != LuaNil.nil) {
                setEnableHapticFeedback(hapticObj);
            }

            // Selected pair
            Object selectedPairObj = super.getTable(keySelectedPair);
            if (selectedPairObj != LuaNil.nil) {
                applySelection(selectedPairObj, keySelectedPair);
            }
            // Selection
            Object selectionObj = super.getTable(keySelection);
            if (selectionObj != LuaNil.nil) {
                setSelectedIndexes((selectionObj != LuaNil.nil)
                        ? (LuaTable) selectionObj : null, keySelection);
            }
            // Selected rows alt
            Object selectedRowsAltObj = super.getTable(keySelectedRowsAlt);
            if (selectedRowsAltObj != LuaNil.nil) {
                // Model modes 0 and 1 take the index-setting path; any other mode takes the
                // multi-selection path.
                if (dataModel.defaultMode == 0 || dataModel.defaultMode == 1) {
                    setSelectedIndexes((selectedRowsAltObj != LuaNil.nil)
                            ? (LuaTable) selectedRowsAltObj : null, keySelectedRowsAlt);
                } else {
                    setMultiSelection((selectedRowsAltObj != LuaNil.nil)
                            ? (LuaTable) selectedRowsAltObj : null, keySelectedRowsAlt);
                }
            }

            // Refresh after all data applied
            refreshList();

            // Events and ID
            setWidgetEvents();
            Object heightCheck = super.getTable(ATTR_WIDGET_HEIGHT);
            // Auto-grow is used when no height is set or the height's raw double bits equal the
            // compared constant; any other height turns auto-grow off.
            if (heightCheck == LuaNil.nil || (AnimatedLayout.Dimens.toDoubleBits(heightCheck) == 9221120237041090560L)) {
                applyAutoGrowMode();
            } else {
                setAutoGrow(false);
            }

            // Widget IDs are assigned only when the global widgetIdsEnabled switch is on.
            if (KonyMain.widgetIdsEnabled) {
                setWidgetID(recyclerView);
            }
        }
        // Apply layout params before returning
        recyclerView.applyLayoutParams();
        widgetView = recyclerView;
        return widgetView;
    }

    @Override
    public final LuaWidget getParent() {
        return parentWidget;
    }

    @Override
    public final Object getProperty(String key) {
        // Returns the stored value as is, including the LuaNil.nil marker for unset entries.
        return super.getTable(key);
    }

    @Override
    public final Hashtable getProperties() {
        // Maps property names to type names; a new table is built on every call.
        Hashtable properties = new Hashtable();
        properties.put(dataTypesKey, "table");
        properties.put(keySelection, "number");
        properties.put(keySelectedRowsAlt, "table");
        properties.put(ATTR_WIDGET_SKIN, "table");
        properties.put(headerSkinKey2, "table");
        properties.put(hoverSkinKey, "table");
        properties.put(headerSkinKey, "table");
        properties.put(footerSkinKey, "table");
        return properties;
    }

    @Override
    public final String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public final void handleOrientationChange(int orientation) {
        // Nothing is done before the view exists, because the values are read during the first
        // build anyway.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        Object paddingObj = super.getTable(ATTR_WIDGET_PADDING);
        if (paddingObj != null && paddingObj != LuaNil.nil) {
            recyclerView.setPaddingsArray(
                    convertPaddingToPixels(paddingObj, parentWidget));
        }
        Object marginObj = super.getTable(ATTR_WIDGET_MARGIN);
        if (marginObj != null && marginObj != LuaNil.nil) {
            recyclerView.setMarginsArray(
                    convertMarginsToPixels(marginObj, parentWidget));
        }
        // Container height and height are recomputed after paddings and margins; the posted
        // RefreshTask runs later on the view's message queue, after the current layout work.
        applyContainerHeight();
        setHeight();
        recyclerView.post(new RefreshTask(this));
    }

    /**
     * Each call returns a new provider instance; createCallback does the same for its callback.
     */
    private WidgetDataSource createEventListener() {
        return new RowInfoProvider();
    }

    private ItemListener createCallback() {
        return new SegmentCallback();
    }

    // ============================================================
    // copyWidgetTable — static utility
    // ============================================================

    private static void copyWidgetTable(LuaTable target,
                                        LuaTable source) {
        // Copies every entry except the visible keys, whose value is written last under
        // ATTR_WIDGET_ISVISIBLE; if both visible keys appear, the one the enumeration yields last
        // wins.
        String visibleKey = null;
        for (Enumeration e = source.map.keys();
             e.hasMoreElements(); ) {
            // Keys are interned so the identity comparisons below match the attribute-name
            // constants.
            String key = ((String) e.nextElement()).intern();
            if (key == ATTR_WIDGET_VISIBLE
                    || key == ATTR_WIDGET_ISVISIBLE) {
                visibleKey = key;
            } else if (key == ATTR_WIDGET_ENABLE) {
                // The enable entry is stored under the set-enabled key rather than its own name.
                target.setTable(
                        ATTR_WIDGET_SET_ENABLED,
                        source.getTable(key));
            } else if (key == ATTR_WIDGET_Label_I18NKEY) {
                // The i18n key is resolved through I18nManager and stored as the label text.
                target.setTable(ATTR_WIDGET_LABEL,
                        I18nManager.getInstance(
                                KonyMain.getAppContext())
                                .getLocalizedString(new Object[]{
                                        source.getTable(key)}));
            } else {
                Object value = source.getTable(key);
                // JSNull values are stored as plain null in the target.
                if (value == JSNull.jsNull) {
                    target.setTable(key, null);
                } else {
                    target.setTable(key, value);
                }
            }
        }
        if (visibleKey != null) {
            target.setTable(ATTR_WIDGET_ISVISIBLE,
                    source.getTable(visibleKey));
        }
    }

    protected final View createRowView(ListItem item) {
        // Rows are plain TextViews filling the width; the single space keeps a blank row from
        // collapsing when there is no item.
        TextView tv = new TextView(recyclerView.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(params);
        tv.setText(" ");
        // Uses the model's default style when present, otherwise scaled size 10, bold sans-serif
        // and white text.
        if (dataModel.defaultBackground != null) {
            dataModel.defaultBackground.applyTo(tv);
        } else {
            tv.setTextSize(ViewStyle.toPixels(10));
            tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            tv.setTextColor(Color.WHITE);
        }
        if (item != null) {
            // item.data must be a String or the cast fails; the content description is built from
            // the item's props and the same text.
            String text = (String) item.data;
            tv.setText(text);
            tv.setContentDescription(addVisibleAttr(item.props, text));
        }
        PaddedDrawable bg;
        if (dataModel.defaultBackground != null) {
            // A default background that does not return a PaddedDrawable leaves the row with a
            // null background.
            Drawable drawable = dataModel.defaultBackground.createBackground(true);
            bg = (drawable instanceof PaddedDrawable)
                    ? (PaddedDrawable) drawable : null;
        } else {
            // Without a default style the background is a two-stop gradient over this fixed colour
            // pair at positions 0 and 1, built with angle 180.
            final int colors[] = {-16776961, -1};
            final float floats[] = {0.0F, 1.0F};
            bg = new PaddedDrawable(180, colors, floats);
        }
        tv.setBackgroundDrawable(bg);
        return tv;
    }

}
