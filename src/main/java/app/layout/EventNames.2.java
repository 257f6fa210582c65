/*
 * Maps a scripted list widget's property table onto a RecyclerView that shows sectioned rows.
 * setTable takes property writes from script and updates the SectionedList model, the row and
 * header templates, and the selection and sticky-header state, and it stores the remaining values
 * in the inherited table. applyProperty then pushes stored values to the view: layout manager,
 * skins, divider, pull and push texts, drag reordering and scroll position. RowClickFunction
 * records the clicked section and row in the model before it calls the script's handler. Section
 * data writes run on the main thread while the caller blocks, and the widget's backup and restore
 * states gate both property paths.
 */
package app.layout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SyncTask;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.LinkedHashSet;
import java.util.Vector;

public final class EventNames extends LuaWidget implements RecyclerSegView.ActionListener, DataSource {
   /**
    * Cleared whenever the data source or the focus selection is written, so a remembered scroll
    * position is not reused against new content.
    */
   private static String prevScrollPositionKey = "prevScrollPosition";
   private static String pendingDataKey;
   private static String callbackKey;
   private static String animateKey;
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
   private static String keyMasterController;
   private static String keySectionController;
   private static String lazyLoadKey;
   private static String footerSkinKey2;
   private static String keyItemCount;
   private static String dividerEnabledKey;
   private static String dividerColorKey;
   private static String dividerHeightKey;
   private static String keySelectionType;
   private static String reloadKey;
   private static String keySelection;
   private static String keySelectedPair;
   private static String requiredPropertyName;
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
   /**
    * The model fields below are shared by both property paths: setTable mutates sections,
    * templates and selection, and applyProperty redraws from them.
    */
   RecyclerSegView recyclerView;
   SectionedList dataModel;
   private ReorderController reorderHelper;
   Vector<ListItem> headerRows;
   EventNames.SegmentAdapter adapter;
   RecyclerView.LayoutManager mLayoutManager;
   SegmentDividerDecoration divider;
   private ItemTouchHelper itemTouchHelper;
   private Object callback;
   private boolean hasRowAnimation;
   boolean hasPullCallback;
   boolean hasPushCallback;
   boolean hasReachingBeginningCallback;
   boolean footerChanged;
   /**
    * Widget ids of every template still in use; setTable clears the set and rebuilds it from each
    * remaining template whenever the row or section template changes.
    */
   private LinkedHashSet<String> activeIds;
   private Vector<Section2> sections;
   /**
    * Template used by section headers; on a section template change, headers that still point at
    * it are moved to the new template.
    */
   private ContainerWidget currentWidget;
   /**
    * Template shared by rows that use the default; on a row template change, rows pointing at it
    * are switched to the new one.
    */
   private ContainerWidget fallbackTemplate;
   /**
    * Holds the last non-nil value written under pendingDataKey, and null otherwise.
    */
   private Object animationLock;
   private PullPushAnimator gestureHandler;
   /**
    * Set only from requiredPropertyName writes; nil or null clears it.
    */
   private LuaTable dataTable;

   // Records the clicked row and forwards the click to the registered row-click handler.
   final class RowClickFunction extends Function {

      /**
       * Bound to the enclosing widget, so a click updates that widget's model.
       */
      RowClickFunction() {
      }

      /**
       * args[1] and args[2] arrive as Integer section and row indices. The selection is stored in
       * the model even when no handler is registered.
       */
      @Override
      public final Object[] execute(Object[] args) throws Exception {
         int section = (Integer) args[1];
         int row = (Integer) args[2];
         ((Boolean) args[3]).booleanValue();
         EventNames.this.dataModel.selectedSection = section;
         EventNames.this.dataModel.selectedRow = row;
         // The handler is read from the inherited table at click time, so a later reassignment of
         // the click property takes effect without rebinding.
         Object handler = EventNames.super.getTable(EventNames.onRowClickKey);
         if (handler != LuaNil.nil) {
            if (EventNames.this.enableHapticFeedback && EventNames.this.widgetView != null) {
               EventNames.this.widgetView.performHapticFeedback(0);
            }

            // The same args array is passed on, with section and row replaced by their
            // LuaValues.toLuaNumber forms for the script.
            args[1] = LuaValues.toLuaNumber(section);
            args[2] = LuaValues.toLuaNumber(row);
            EventNames.this.reportUIEvent("Touch", "Segment_onRowClick");
            ((Function) handler).execute(args);
         }

         return null;
      }
   }

   /**
    * Stores the selection, then in restore state scrolls to the selected row's flat position. A
    * flat index of -1 means the section and row do not resolve to an item, so no scroll is posted.
    */
   private void applySelection(Object selection, Object key) {
      this.setSelectedPath(selection != LuaNil.nil ? (LuaTable) selection : null, key);
      if (this.widgetState == KONY_WIDGET_RESTORE) {
         int position = this.dataModel.getFlatIndex(this.dataModel.selectedSection, this.dataModel.selectedRow);
         if (position != -1) {
            // Posted rather than run now, so the scroll runs after the current message and after
            // any pending layout work.
            this.recyclerView.post(new ScrollToOffsetTask(this, position));
         }
      }
   }

   /**
    * Enabling is idempotent, because each helper is created only when missing. The DragHandler is
    * created first because the touch callback wraps it, and the same instance also serves as the
    * view's drag state provider.
    */
   private void setSwipeEnabled(boolean enabled) {
      if (!enabled) {
         if (this.reorderHelper != null) {
            this.recyclerView.setDragStateProvider((ReorderController) null);
            this.reorderHelper = null;
         }

         if (this.itemTouchHelper != null) {
            // Detaching with null stops touch handling before the helper reference is dropped.
            this.itemTouchHelper.attachToRecyclerView((RecyclerView) null);
            this.itemTouchHelper = null;
         }
      } else {
         if (this.reorderHelper == null) {
            this.reorderHelper = new DragHandler();
            this.recyclerView.setDragStateProvider(this.reorderHelper);
         }

         if (this.itemTouchHelper == null) {
            this.itemTouchHelper = new ItemTouchHelper(new ReorderTouchCallback(this.reorderHelper));
            this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
         }
      }
   }

   @Override
   public final void setTable(Object key, Object value) {
      // Interning lets every branch compare the name by reference against the key constants.
      String name = ((String) key).intern();
      if (name == keySections) {
         // SetTableTask runs on the main thread while this caller waits in awaitCompletion, so the
         // section data is applied before setTable returns.
         SyncTask task = new SyncTask(new SetTableTask(this, value));
         KonyMain.runOnMainThread((Runnable) task);
         task.awaitCompletion();
      } else if (name == dataSourceKey) {
         // Clearing the saved scroll position first means a new data source never inherits the old
         // offset.
         super.setTable(prevScrollPositionKey, (Object) null);
         super.setTable(name, value);
      } else if (name == focusKey) {
         this.applySelection(value != LuaNil.nil ? (LuaTable) value : null, focusKey);
         super.setTable(prevScrollPositionKey, (Object) null);
      } else if (name == keySelectedRows) {
         this.setMultiSelection(value != LuaNil.nil ? (LuaTable) value : null, keySelectedRows);
      } else if (name == requiredPropertyName) {
         // This value is kept only in the dataTable field and is not written to the inherited
         // table.
         if (value != null && value != LuaNil.nil) {
            this.dataTable = (LuaTable) value;
         } else {
            this.dataTable = null;
         }
      } else {
         if (name == keyMasterController) {
            if (value == null || value == LuaNil.nil) {
               // A nil template is ignored entirely; the early return also skips the restore
               // replay at the end.
               return;
            }

            // A string value is resolved to a template through getCachedValue, and anything else
            // must already be a ContainerWidget.
            ContainerWidget template = (ContainerWidget) (value instanceof String ? this.getCachedValue(value) : value);
            // The id set is rebuilt from scratch: every template that survives the change is
            // registered again below.
            this.activeIds.clear();
            int sectionCount = this.sections != null ? this.sections.size() : 0;

            for (int sectionIndex = 0; sectionIndex < sectionCount; ++sectionIndex) {
               Section2 section = this.sections.get(sectionIndex);
               ListItem header = section.header;
               if (header != null && header.widgetTemplate != null && header.widgetTemplate != this.currentWidget) {
                  this.registerWidgetIds(header.widgetTemplate);
               }

               Vector<ItemWrapper> items = section.items;
               int itemCount = items.size();

               for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                  ListItem item = items.get(itemIndex).item;
                  // Rows using the shared default are moved to the new template, while rows with
                  // their own template keep it and are re-registered.
                  if (item.widgetTemplate == this.fallbackTemplate) {
                     item.widgetTemplate = template;
                  } else if (item.widgetTemplate != null) {
                     this.registerWidgetIds(item.widgetTemplate);
                  }

                  // The view type is recomputed for every row because a row's template may just
                  // have changed.
                  item.viewType = this.resolveViewType(item.widgetTemplate, item);
               }

               for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                  items.get(itemIndex);
               }
            }

            // The new template is applied against the old default before the default and the
            // header template are re-registered.
            this.applyRowTemplate(template, this.fallbackTemplate);
            this.registerWidgetIds(this.fallbackTemplate);
            if (this.currentWidget != null) {
               this.registerWidgetIds(this.currentWidget);
            }

            // Reapplied to every row after the template swap so that existing rows pick up the
            // change.
            this.applyToAllRows(1);
         } else if (name == keySectionController) {
            if (value == null || value == LuaNil.nil) {
               return;
            }

            ContainerWidget template = (ContainerWidget) (value instanceof String ? this.getCachedValue(value) : value);
            // When headers are disabled, only the header template is recorded and no section is
            // touched.
            if (!this.dataModel.headersEnabled) {
               this.currentWidget = template;
            } else {
               this.activeIds.clear();
               int sectionCount = this.sections != null ? this.sections.size() : 0;

               for (int sectionIndex = 0; sectionIndex < sectionCount; ++sectionIndex) {
                  Section2 section = this.sections.get(sectionIndex);
                  ListItem header = section.header;
                  // Every section is taken to have a non-null header here, since headers are
                  // enabled.
                  if (header.widgetTemplate != null) {
                     if (header.widgetTemplate == this.currentWidget) {
                        header.widgetTemplate = template;
                     } else if (header.widgetTemplate != null) {
                        this.registerWidgetIds(header.widgetTemplate);
                     }
                  }

                  Vector<ItemWrapper> items = section.items;
                  int itemCount = items.size();

                  for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                     ListItem item = items.get(itemIndex).item;
                     if (item.widgetTemplate != null && item.widgetTemplate != this.fallbackTemplate) {
                        this.registerWidgetIds(item.widgetTemplate);
                     }
                  }
               }

               this.applySectionTemplate(template, this.currentWidget);
               this.registerWidgetIds(this.currentWidget);
               this.registerWidgetIds(this.fallbackTemplate);
            }
         } else if (name == keyItemCount) {
            // Nil or null turns sticky headers off; otherwise the value must be a Boolean.
            boolean sticky = false;
            if (value != null && value != LuaNil.nil) {
               sticky = (Boolean) value;
            }

            this.dataModel.stickyHeaders = sticky;
         } else if (name == keySelectedPair) {
            this.applySelection(value != LuaNil.nil ? (LuaTable) value : null, keySelectedPair);
         } else if (name == keySelection) {
            this.setSelectedIndexes(value != LuaNil.nil ? (LuaTable) value : null, keySelection);
         } else if (name == keySelectedRowsAlt) {
            // Modes 0 and 1 take an index selection; every other mode takes a multi-row selection.
            if (this.dataModel.defaultMode != 0 && this.dataModel.defaultMode != 1) {
               this.setMultiSelection(value != LuaNil.nil ? (LuaTable) value : null, keySelectedRowsAlt);
            } else {
               this.setSelectedIndexes(value != LuaNil.nil ? (LuaTable) value : null, keySelectedRowsAlt);
            }
         } else if (name == pendingDataKey) {
            this.animationLock = value != null && value != LuaNil.nil ? value : null;
            // Called with null holder and item so the animator state is refreshed from the new
            // value without a specific row.
            this.updateRowAnimator((SegmentAdapterBase.ItemHolder) null, (ListItem) null);
         } else {
            // Divider color and height writes are dropped and not stored unless the divider is
            // enabled, so enabling it later does not replay them.
            if (name == dividerColorKey || name == dividerHeightKey) {
               Object dividerEnabled = super.getTable(dividerEnabledKey);
               if (dividerEnabled == LuaNil.nil || !(Boolean) dividerEnabled) {
                  return;
               }
            }

            if (name == keySelectionType) {
               if (value != null && value != LuaNil.nil) {
                  // Script numbers arrive as Double. For example, 2.0 while the mode is 0 first
                  // reapplies all rows under mode 0, then sets the mode to 2; writing the current
                  // mode again does nothing.
                  int mode = ((Double) value).intValue();
                  if (this.dataModel.defaultMode != mode) {
                     this.applyToAllRows(1);
                     this.dataModel.defaultMode = mode;
                  }
               }
            } else if (name == reloadKey && value != null && value != LuaNil.nil) {
               this.applyToAllRows(1);
               // Rows are reapplied before the new section configuration is read.
               this.readSectionConfig((LuaTable) value);
            }

            // Only this final branch and the data source branch write into the inherited table;
            // the earlier branches keep their values in fields or the model.
            super.setTable(name, value);
         }
      }

      // Runs for every branch that did not return early, replaying the write into saved state
      // while restoring.
      if (this.widgetState == KONY_WIDGET_RESTORE) {
         this.restoreProperty(name, value);
      }

   }

   @Override
   protected final void applyProperty(Object key, Object value) {
      // In backup state values are only being recorded, so nothing reaches the view.
      if (this.widgetState == KONY_WIDGET_BACKUP) {
         return;
      }

      if (key == keySections) {
         // Auto-height lists use LinearLayoutManager2 bound to the view, with the pull header
         // enabled if one is currently shown; otherwise a standard manager with auto-measure off
         // is used.
         if (this.dataModel.autoHeight) {
            this.mLayoutManager = new LinearLayoutManager2(this.recyclerView);
            if (this.gestureHandler != null && this.gestureHandler.isHeaderVisible()) {
               ((LinearLayoutManager2) this.mLayoutManager).setPullHeaderEnabled(true);
            }
         } else {
            this.mLayoutManager = new LinearLayoutManager(KonyMain.getActContext());
            this.mLayoutManager.setAutoMeasureEnabled(false);
         }

         // A fresh manager is installed after data or template changes; later scroll calls cast
         // mLayoutManager to LinearLayoutManager, which both branches provide.
         this.recyclerView.setLayoutManager(this.mLayoutManager);
         return;
      }

      if (key == keyMasterController || key == keySectionController) {
         if (this.dataModel.autoHeight) {
            this.mLayoutManager = new LinearLayoutManager2(this.recyclerView);
            if (this.gestureHandler != null && this.gestureHandler.isHeaderVisible()) {
               ((LinearLayoutManager2) this.mLayoutManager).setPullHeaderEnabled(true);
            }
         } else {
            this.mLayoutManager = new LinearLayoutManager(KonyMain.getActContext());
            this.mLayoutManager.setAutoMeasureEnabled(false);
         }

         this.recyclerView.setLayoutManager(this.mLayoutManager);
         return;
      }

      if (key == keySelectedPair || key == keySelectedRowsAlt || key == keySelection) {
         // These selection keys were fully handled in setTable, so nothing is redrawn here.
         return;
      }

      if (key == focusKey || key == keySelectedRows) {
         KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Setting SEGUI SELECTED INDEX as : " + value);

         try {
            // Multi-select modes just redraw the whole list.
            if (this.dataModel.defaultMode != 0 && this.dataModel.defaultMode != 1) {
               this.refreshList();
               return;
            }

            int position = this.dataModel.getFlatIndex(this.dataModel.selectedSection, this.dataModel.selectedRow);
            // No row at the selected section and row: in mode 1 a pending selectedItem still
            // triggers a scroll to it and is then cleared.
            if (position == -1) {
               if (this.dataModel.defaultMode == 1 && this.dataModel.selectedItem != null) {
                  this.scrollToSelected();
                  this.dataModel.selectedItem = null;
               }

               return;
            }

            if (value != LuaNil.nil) {
               Vector list = ((LuaTable) value).list;
               // An empty selection table changes nothing.
               if (((LuaTable) value).list.size() == 0) {
                  return;
               }

               if (!list.isEmpty()) {
                  Object first = list.get(0);
                  int sectionIndex;
                  int rowValue;
                  // Two input shapes are accepted: a nested form whose first element is a section
                  // number followed by a table of rows, or a flat form of section then row. For a
                  // flat value with section 1.0 and row 3.0, each number is passed through
                  // LuaValues.normalizeIndex and then compared with the model's selection.
                  if (first instanceof LuaTable) {
                     Vector pair = ((LuaTable) first).list;
                     sectionIndex = LuaValues.normalizeIndex(((Double) pair.get(0)).intValue(), 0);
                     Object rows = pair.get(1);
                     if (!(rows instanceof LuaTable)) {
                        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Invalid input params");
                        return;
                     }

                     rowValue = ((Double) ((LuaTable) rows).list.get(0)).intValue();
                  } else {
                     sectionIndex = LuaValues.normalizeIndex(((Double) list.get(0)).intValue(), 0);
                     rowValue = ((Double) list.get(1)).intValue();
                  }

                  int rowIndex = LuaValues.normalizeIndex(rowValue, 0);
                  // A value that no longer matches the stored selection is ignored, which avoids
                  // redrawing a stale row.
                  if (sectionIndex != this.dataModel.selectedSection || rowIndex != this.dataModel.selectedRow) {
                     return;
                  }
               }
            }

            // In mode 1, a selected item at a different position is scrolled to, and the item at
            // the current selection is then recorded.
            if (this.dataModel.defaultMode == 1 && this.dataModel.positionOf(this.dataModel.selectedItem) != position) {
               this.scrollToSelected();
               this.dataModel.selectedItem = this.dataModel.getItem(
                     this.dataModel.getFlatIndex(this.dataModel.selectedSection, this.dataModel.selectedRow));
            }

            if (position != -1) {
               // Redraws only the selected row, with change flag 1.
               this.adapter.onRowChanged(this.dataModel.selectedSection, this.dataModel.selectedRow, 1);
            }

            // The offset equals the divider height, so the row lands just below a divider line.
            if (value != LuaNil.nil) {
               ((LinearLayoutManager) this.mLayoutManager).scrollToPositionWithOffset(position, this.divider.getDividerHeight());
            }
         } catch (IllegalStateException e) {
            // RecyclerView throws IllegalStateException for updates made while it is computing
            // layout or scrolling; such an update is logged and dropped.
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
         }

         return;
      }

      if (key == backgroundSkinKey) {
         // A skin that does not resolve falls through to clearing the background.
         if (value != null && value != LuaNil.nil) {
            ViewStyle skin = SkinResolver.resolve(value);
            if (skin != null) {
               this.recyclerView.setBackgroundDrawableFrom(skin);
               return;
            }
         }

         this.recyclerView.setBackgroundDrawableFrom((ViewStyle) null);
         return;
      }

      // This key fills selectedBackground and refreshes the adapter's default background; the
      // adapter may not exist yet, but the list is refreshed either way.
      if (key == keyNormalSkin) {
         ViewStyle skin = null;
         if (value != null && value != LuaNil.nil) {
            skin = SkinResolver.resolve(value);
         }

         this.dataModel.selectedBackground = skin;
         if (this.adapter != null) {
            this.adapter.updateDefaultBackground();
         }

         this.refreshList();
         return;
      }

      // This key fills focusBackground and refreshes both adapter backgrounds.
      if (key == hoverSkinKey) {
         ViewStyle skin = null;
         if (value != null && value != LuaNil.nil) {
            skin = SkinResolver.resolve(value);
         }

         this.dataModel.focusBackground = skin;
         if (this.adapter != null) {
            this.adapter.updateDefaultBackground();
            this.adapter.updateSelectedBackground();
         }

         this.refreshList();
         return;
      }

      // This key fills headerBackground and refreshes only the adapter's selected background.
      if (key == headerSkinKey2) {
         ViewStyle skin = null;
         if (value != null && value != LuaNil.nil) {
            skin = SkinResolver.resolve(value);
         }

         this.dataModel.headerBackground = skin;
         if (this.adapter != null) {
            this.adapter.updateSelectedBackground();
         }

         this.refreshList();
         return;
      }

      // This key fills footerBackground and refreshes both adapter backgrounds.
      if (key == footerSkinKey2) {
         ViewStyle skin = null;
         if (value != null && value != LuaNil.nil) {
            skin = SkinResolver.resolve(value);
         }

         this.dataModel.footerBackground = skin;
         if (this.adapter != null) {
            this.adapter.updateDefaultBackground();
            this.adapter.updateSelectedBackground();
         }

         this.refreshList();
         return;
      }

      // This key fills the model's defaultBackground, which is null for nil or an unresolved skin.
      if (key == headerSkinKey) {
         if (value != null && value != LuaNil.nil) {
            ViewStyle skin = SkinResolver.resolve(value);
            if (skin != null) {
               this.dataModel.defaultBackground = skin;
            } else {
               this.dataModel.defaultBackground = null;
            }
         } else {
            this.dataModel.defaultBackground = null;
         }

         this.refreshList();
         return;
      }

      // A nil visibility skips this branch and falls through to super.applyProperty.
      if (key == ATTR_WIDGET_ISVISIBLE && value != LuaNil.nil) {
         boolean visible = (Boolean) value;
         this.recyclerView.applyVisibility(this.toVisibility(visible));
         return;
      }

      if (key == dividerHeightKey) {
         if (this.divider != null) {
            // A nil height resets the divider to 1, passed through ViewStyle.toPixels like any
            // script value.
            this.divider.setDividerHeight(value != LuaNil.nil
                  ? ViewStyle.toPixels(((Double) value).intValue())
                  : ViewStyle.toPixels(1));
         }

         this.refreshList();
         return;
      }

      if (key == dividerColorKey) {
         // Nil passes null to stringHash; the color is applied only when a divider exists, but the
         // list is refreshed regardless.
         int color = stringHash(value != LuaNil.nil ? (String) value : null);
         if (this.divider != null) {
            this.divider.setDividerColor(color);
         }

         this.refreshList();
         return;
      }

      // setTable already stored the sticky-header flag in the model, so a redraw is all that is
      // needed; nil falls through to super.
      if (key == keyItemCount && value != LuaNil.nil) {
         this.refreshList();
         return;
      }

      if (key == keySelectionType) {
         // setTable already updated defaultMode, so the redraw happens only when it now differs
         // from the model's mode.
         if (value != null && value != LuaNil.nil && this.dataModel.defaultMode != this.dataModel.mode) {
            this.refreshList();
         }

         return;
      }

      if (key == reloadKey) {
         if (value != null && value != LuaNil.nil) {
            // Flag 0 here, whereas setTable used flag 1 for the same key before reading the new
            // configuration.
            this.applyToAllRows(0);
            this.refreshList();
         }

         return;
      }

      if (key == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
         // Element 1 of the value carries the reference; nil leaves the previous one in place.
         Object reference = LuaValues.getElement(value, 1);
         if (reference != null && reference != LuaNil.nil) {
            this.containerHeightReference = ((Double) reference).intValue();
            this.applyContainerHeight();
         }

         return;
      }

      if (key == requiredPropertyName || key == keyMasterController || key == keySectionController) {
         this.refreshList();
         return;
      }

      if (key == ATTR_WIDGET_CONTAINER_HEIGHT) {
         // Element 1 carries the height as a Double; nil leaves the current height unchanged.
         Object height = LuaValues.getElement(value, 1);
         if (height != null && height != LuaNil.nil) {
            this.containerHeight = ((Double) height).floatValue();
            this.applyContainerHeight();
         }

         return;
      }

      if (key == scrollKey) {
         if (value != null && value != LuaNil.nil) {
            // Captured before the callbacks change, because the pull header row may be added or
            // removed below.
            int firstVisible = ((LinearLayoutManager) this.mLayoutManager).findFirstVisibleItemPosition();
            boolean hadPullCallback = this.hasPullCallback;
            this.trimPendingSections();
            this.readScrollCallbacks((LuaTable) value);
            // The pull listener is attached when any scroll callback exists; this branch never
            // detaches it.
            if (this.hasReachingBeginningCallback || this.footerChanged || this.hasPullCallback || this.hasPushCallback) {
               this.recyclerView.setPullListener(this.gestureHandler);
            }

            if (this.gestureHandler != null && this.gestureHandler.isHeaderVisible()) {
               this.insertHeaderRow();
            }

            if (this.gestureHandler != null && this.gestureHandler.isFooterVisible()) {
               this.appendFooterRow();
            }

            // The pull header row shifts every position by one when it appears or disappears.
            boolean hasPullCallbackNow = this.hasPullCallback;
            // For example, with firstVisible at 5 and a pull callback newly added, the header row
            // now sits at position 0, so the same content is at 6.
            if (hadPullCallback && !hasPullCallbackNow) {
               --firstVisible;
            } else if (!hadPullCallback && hasPullCallbackNow) {
               ++firstVisible;
            }

            ((LinearLayoutManager) this.mLayoutManager).scrollToPositionWithOffset(firstVisible, this.divider.getDividerHeight());
         }

         return;
      }

      // Each of the four text keys sets its string on the view, or clears it for nil.
      if (key == firstTextKey) {
         if (value != null && value != LuaNil.nil) {
            this.recyclerView.setPullText((String) value);
            return;
         }

         this.recyclerView.setPullText((String) null);
         return;
      }

      if (key == footerTextKey) {
         if (value != null && value != LuaNil.nil) {
            this.recyclerView.setReleaseText((String) value);
            return;
         }

         this.recyclerView.setReleaseText((String) null);
         return;
      }

      if (key == headerImageKey) {
         if (value != null && value != LuaNil.nil) {
            this.recyclerView.setPushText((String) value);
            return;
         }

         this.recyclerView.setPushText((String) null);
         return;
      }

      if (key == footerImageKey) {
         if (value != null && value != LuaNil.nil) {
            this.recyclerView.setBottomReleaseText((String) value);
            return;
         }

         this.recyclerView.setBottomReleaseText((String) null);
         return;
      }

      // An unresolved skin and a nil value both clear the top background.
      if (key == headerBackgroundKey) {
         if (value != null && value != LuaNil.nil) {
            ViewStyle skin = SkinResolver.resolve(value);
            this.recyclerView.setTopBackground(skin == null ? null : skin);
            return;
         }

         this.recyclerView.setTopBackground((ViewStyle) null);
         return;
      }

      // An unresolved skin and a nil value both clear the bottom background.
      if (key == footerBackgroundKey) {
         if (value != null && value != LuaNil.nil) {
            ViewStyle skin = SkinResolver.resolve(value);
            this.recyclerView.setBottomBackground(skin == null ? null : skin);
            return;
         }

         this.recyclerView.setBottomBackground((ViewStyle) null);
         return;
      }

      if (key == lazyLoadKey) {
         if (value != null && value != LuaNil.nil) {
            // When enabled, the view's row offset is set to the number of header rows, so
            // positions reported during scrolling skip them.
            this.hasRowAnimation = (Boolean) value;
            if (!this.hasRowAnimation) {
               this.detachScrollListener();
            } else {
               if (this.headerRows != null && this.headerRows.size() > 0) {
                  this.recyclerView.setRowOffset(this.headerRows.size());
               }

               this.attachScrollListener();
            }

            this.refreshList();
            return;
         }

         // Nil detaches the scroll listener but leaves hasRowAnimation and the list unchanged.
         this.detachScrollListener();
         return;
      }

      // Any of these four keys registers this widget as the view's action listener; the value
      // itself is not read.
      if (key == sectionHeaderKey || key == sectionFooterKey || key == rowHeaderKey || key == rowFooterKey) {
         this.recyclerView.setActionListener(this);
         return;
      }

      if (key == smoothScrollKey) {
         // A value that LuaValues.toBoolean cannot convert disables drag reordering.
         Object enabled = LuaValues.toBoolean(value);
         if (enabled == null) {
            this.setSwipeEnabled(false);
            return;
         }

         this.setSwipeEnabled((Boolean) enabled);
         return;
      }

      if (key == callbackKey) {
         // Only a Function is kept; any other value clears the callback.
         if (value != null && value instanceof Function) {
            this.callback = value;
            return;
         }

         this.callback = null;
         return;
      }

      if (key == animateKey) {
         Object enabled = LuaValues.toBoolean(value);
         if (enabled == null) {
            this.recyclerView.unusedFlag = false;
            return;
         }

         this.recyclerView.unusedFlag = (Boolean) enabled;
         return;
      }

      if (key == dataSourceKey) {
         // Only a table value triggers a scroll, and other values are ignored.
         if (value != null && value != LuaNil.nil && value instanceof LuaTable) {
            this.scrollToPosition((LuaTable) value);
         }

         return;
      }

      // Reference comparison works when the caller passes the literal itself, since Java interns
      // string literals.
      if (key == "enableHapticFeedback") {
         this.setEnableHapticFeedback(value);
         return;
      }

      // Keys not handled above are passed to the base widget.
      super.applyProperty(key, value);
   }
}
