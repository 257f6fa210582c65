/*
 * Exposes a bottom-sheet dialog as a widget whose settings live in the inherited property table.
 * Config values and early setTable writes are stored first, with the writes buffered until init()
 * runs. show() then builds a KonyBottomSheetDialog from those properties, resolves the content
 * widget and registers seven handler objects that read the on* fields. While a dialog exists,
 * later writes also go through propertyChanged() to it. widgetState tracks property initialization
 * and renderState tracks whether a dialog has been built; dismiss(), destroy() and
 * onDismissComplete() release the dialog, and destroy also clears all properties.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.layout.AnimatedLayout;
import app.layout.LuaValues;
import app.layout.MvcUtils;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public final class BottomSheet extends LuaWidget {
   /**
    * renderState values: STATE_NONE while no dialog exists, STATE_ACTIVE once show() has built
    * one.
    */
   private static int STATE_NONE = 0;
   private static int STATE_ACTIVE = 1;
   private static int STATE_DISMISSED = 0;
   private KonyBottomSheetDialog sheet;
   /**
    * widgetState is set to these during and after init(); 0 means the properties have not been
    * initialized.
    */
   private static int STATE_INITIALIZING = 1;
   private static int STATE_READY = 2;
   private LuaWidget contentWidget;
   private int widgetState = 0;
   private int renderState = STATE_NONE;
   /**
    * Script callbacks read by the handler objects; null means nothing is posted for that event.
    */
   Object onCollapsed = null;
   Object onExpanded = null;
   Object onDismiss = null;
   Object onDraggingStarted = null;
   Object onSettled = null;
   Object onSliding = null;
   Object onShow = null;
   /**
    * Set by destroy() while the sheet is showing, so onDismissComplete() does the reset after the
    * dialog closes.
    */
   private boolean pendingDestroy;
   private HashMap<Object, Object> pendingProperties;
   private KonyBottomSheetDialog.DismissCallback collapseListener;
   private KonyBottomSheetDialog.ExpandedCallback expandListener;
   private KonyBottomSheetDialog.CollapsedCallback dismissListener;
   private KonyBottomSheetDialog.DraggingCallback draggingListener;
   private KonyBottomSheetDialog.SettlingCallback settleListener;
   private KonyBottomSheetDialog.SlideCallback slideListener;
   private KonyBottomSheetDialog.ShowCallback showListener;
   private LuaTable config;

   // Hands the callback to the main handler without showing a progress indicator.
   void postCallback(Object callback) {
      if(callback != null) {
         Message message = Message.obtain();
         message.what = 1;
         message.obj = callback;
         Bundle bundle = new Bundle(1);
         bundle.putSerializable("hideProgress", true);
         message.setData(bundle);
         KonyMain.getHandler().sendMessage(message);
      }
   }

   // Same as postCallback, passing the value as the callback's first argument.
   void postCallback(Object callback, float value) {
      if(callback != null) {
         Message message = Message.obtain();
         message.what = 1;
         message.obj = callback;
         Bundle bundle = new Bundle(2);
         bundle.putSerializable("key0", value);
         bundle.putSerializable("hideProgress", true);
         message.setData(bundle);
         KonyMain.getHandler().sendMessage(message);
      }
   }

   public BottomSheet(LuaTable config) {
      // The second argument is the config's entry count, or 0 without a config.
      super(0, config != null?config.map.size():0, 1.0F, true);
      this.collapseListener = new SheetDismissHandler(this);
      this.expandListener = new SheetExpandedHandler(this);
      this.dismissListener = new SheetCollapsedHandler(this);
      this.draggingListener = new SheetDraggingHandler(this);
      this.settleListener = new SheetSettlingHandler(this);
      this.slideListener = new SheetSlideHandler(this);
      this.showListener = new SheetShowHandler(this);
      this.config = config;
      // applyConfig writes through super.setTable, so these values skip the pending buffer even
      // though widgetState is still 0.
      this.applyConfig(config);
   }

   /**
    * Copies only the listed keys and only when they are not LuaNil; other entries are ignored, and
    * stored values for absent keys are kept.
    */
   private void applyConfig(LuaTable config) {
      if(config == null) {
         return;
      }

      Object val = config.getTable("peekHeight");
      if(val != LuaNil.nil) {
         super.setTable("peekHeight", val);
      }

      val = config.getTable("skipCollapsed");
      if(val != LuaNil.nil) {
         super.setTable("skipCollapsed", val);
      }

      val = config.getTable("contentWidget");
      if(val != LuaNil.nil) {
         super.setTable("contentWidget", val);
      }

      val = config.getTable("onCollapsed");
      if(val != LuaNil.nil) {
         super.setTable("onCollapsed", val);
      }

      val = config.getTable("onDismiss");
      if(val != LuaNil.nil) {
         super.setTable("onDismiss", val);
      }

      val = config.getTable("onDraggingStarted");
      if(val != LuaNil.nil) {
         super.setTable("onDraggingStarted", val);
      }

      val = config.getTable("onExpanded");
      if(val != LuaNil.nil) {
         super.setTable("onExpanded", val);
      }

      val = config.getTable("onSettled");
      if(val != LuaNil.nil) {
         super.setTable("onSettled", val);
      }

      val = config.getTable("onSliding");
      if(val != LuaNil.nil) {
         super.setTable("onSliding", val);
      }

      val = config.getTable("onShow");
      if(val != LuaNil.nil) {
         super.setTable("onShow", val);
      }

      val = config.getTable("backgroundTransparency");
      if(val != LuaNil.nil) {
         super.setTable("backgroundTransparency", val);
      }

   }

   /**
    * Needs a built sheet. The previous content widget is cleaned up and the sheet emptied before
    * the new widget becomes its content; an AnimatedLayout is also flagged with setHostedInSheet
    * and setSheetScrolling.
    */
   private void setContent(LuaWidget view) {
      if(this.contentWidget != null) {
         this.contentWidget.cleanup();
      }

      if(this.sheet != null) {
         this.sheet.removeAll();
      }

      this.contentWidget = view;
      this.contentWidget.setParent(this);
      this.contentWidget.updateHeightChangeListener(this);
      View v = this.contentWidget.getWidget();
      if(v instanceof AnimatedLayout) {
         AnimatedLayout layout = (AnimatedLayout)v;
         layout.setHostedInSheet(true);
         layout.setSheetScrolling(true);
      }

      this.sheet.setContentView(v);
   }

   public final int getWidgetState() {
      return this.widgetState;
   }

   /**
    * Does work only after show() has built a dialog: it drops the dialog and returns to STATE_NONE
    * so the next show() builds a new one, while the property table is kept.
    */
   public final void cleanup() {
      if(this.renderState != STATE_NONE) {
         if(this.sheet != null) {
            if(this.contentWidget != null) {
               this.contentWidget.cleanup();
            }

            if(this.sheet != null) {
               this.sheet.removeAll();
            }
         }

         this.sheet = null;
         this.renderState = STATE_NONE;
      }
   }

   /**
    * On the main thread a RefreshRunnable is posted to the main handler; from any other thread it
    * goes through showDeferred().
    */
   public final void requestShow() {
      if(LuaForm.getInstance() != null) {
         LuaForm.getInstance().register(this);
      }

      if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
         KonyMain.getHandler().post(new RefreshRunnable(this));
      } else {
         this.showDeferred();
      }

   }

   /**
    * Initializes the properties if needed, then queues ShowDialogTask on the main thread.
    */
   final void showDeferred() {
      if(this.widgetState == 0) {
         this.init();
      }

      KonyMain.runOnMainThread(new ShowDialogTask(this));
   }

   /**
    * The first call with an activity and a current form builds and sets up the dialog; later calls
    * while STATE_ACTIVE reuse it. Without an activity or form nothing is built or shown.
    */
   public final void show() {
      if(this.renderState == STATE_NONE) {
         if(KonyMain.getActContext() != null && KonyMain.getActContext().getCurrentForm() != null) {
            this.sheet = new KonyBottomSheetDialog(KonyMain.getActContext());
            // super.getTable reads the properties without triggering the lazy init() in the
            // override below.
            Object name = super.getTable("contentWidget");
            if(name != LuaNil.nil) {
               if(name instanceof String) {
                  // A string names a sub-view controller that MvcUtils turns into a widget;
                  // anything that is then not a LuaWidget is ignored.
                  name = MvcUtils.initSubViewController(name);
               }

               if(name != null && name instanceof LuaWidget) {
                  this.setContent((LuaWidget)name);
               }
            }

            name = super.getTable("peekHeight");
            if(name != LuaNil.nil) {
               // The coerced value is used as a Double and truncated, so 250.7 gives a peek height
               // of 250.
               name = LuaValues.coerce(name, 1);
               if(name != null) {
                  this.sheet.setPeekHeight(((Double)name).intValue());
               }
            }

            name = super.getTable("skipCollapsed");
            if(name != LuaNil.nil) {
               name = LuaValues.toBoolean(name);
               if(name != null) {
                  this.sheet.setSkipCollapsed((Boolean)name);
               }
            }

            name = super.getTable("backgroundTransparency");
            if(name != LuaNil.nil) {
               name = LuaValues.coerce(name, 1);
               if(name != null) {
                  this.sheet.setBlurAmount(((Double)name).intValue());
               }
            }

            // Callbacks are re-read on every build, so a missing or nil property clears one left
            // from an earlier build.
            name = super.getTable("onCollapsed");
            if(name != LuaNil.nil) {
               this.onCollapsed = name;
            } else {
               this.onCollapsed = null;
            }

            name = super.getTable("onExpanded");
            if(name != LuaNil.nil) {
               this.onExpanded = name;
            } else {
               this.onExpanded = null;
            }

            name = super.getTable("onDraggingStarted");
            if(name != LuaNil.nil) {
               this.onDraggingStarted = name;
            } else {
               this.onDraggingStarted = null;
            }

            name = super.getTable("onDismiss");
            if(name != LuaNil.nil) {
               this.onDismiss = name;
            } else {
               this.onDismiss = null;
            }

            name = super.getTable("onSliding");
            if(name != LuaNil.nil) {
               this.onSliding = name;
            } else {
               this.onSliding = null;
            }

            name = super.getTable("onShow");
            if(name != LuaNil.nil) {
               this.onShow = name;
            } else {
               this.onShow = null;
            }

            name = super.getTable("onSettled");
            if(name != LuaNil.nil) {
               this.onSettled = name;
            } else {
               this.onSettled = null;
            }

            this.sheet.setDismissCallback(this.collapseListener);
            this.sheet.setExpandedCallback(this.expandListener);
            this.sheet.setCollapsedCallback(this.dismissListener);
            this.sheet.setDraggingCallback(this.draggingListener);
            this.sheet.setSettlingCallback(this.settleListener);
            this.sheet.setSlideCallback(this.slideListener);
            this.sheet.setShowCallback(this.showListener);
            // With the dialog marked as built, later setTable writes are forwarded to
            // propertyChanged().
            this.renderState = STATE_ACTIVE;
         } else {
            return;
         }
      }

      if(this.sheet != null) {
         this.sheet.show();
      }

   }

   /**
    * STATE_INITIALIZING is set first. applyConfig and the replay use super.setTable, so nothing is
    * buffered again; in JS mode the config comes from the JS object's basicConfig model property.
    */
   private void init() {
      this.widgetState = STATE_INITIALIZING;
      Iterator keys;
      Object key;
      if(KonyMain.isJSMode()) {
         this.applyConfig((LuaTable)KonyJSVM.getModelProperty(this.getJSObject(), "basicConfig"));
      } else {
         this.applyConfig(this.config);
      }

      if(this.pendingProperties != null) {
         keys = this.pendingProperties.keySet().iterator();

         while(keys.hasNext()) {
            key = keys.next();
            // The replay runs after the config, so a buffered write overrides the config value for
            // the same key; HashMap order leaves the replay order between keys undefined.
            super.setTable(key, this.pendingProperties.get(key));
         }

         this.pendingProperties = null;
      }

      this.widgetState = STATE_READY;
   }

   public final void setTable(Object property, Object value) {
      // Until init() runs (widgetState 0), writes are buffered in pendingProperties; init()
      // replays them after the base config, so later writes win.
      if(this.widgetState == 0) {
         if(this.pendingProperties == null) {
            this.pendingProperties = new HashMap();
         }

         this.pendingProperties.put(property, value);
      } else {
         super.setTable(property, value);
         if(this.renderState == STATE_ACTIVE) {
            this.propertyChanged(property, value);
         }
      }

   }

   // Called by setTable while the sheet is shown (LuaWidget.updateProperty stays the base no-op,
   // as the sheet has no view of its own).
   private void propertyChanged(Object attribute, Object value) {
      if(this.renderState != STATE_NONE) {
         // intern() lets the == tests against the literals below match equal names; the property
         // key must be a String.
         String name = ((String)attribute).intern();
         // A nil or null content value is ignored, and the current content stays.
         if(name == "contentWidget" && value != null && value != LuaNil.nil) {
            if(value instanceof String) {
               value = MvcUtils.initSubViewController(value);
            }

            if(value != null && value instanceof LuaWidget) {
               this.setContent((LuaWidget)value);
            }
         }

         if(name == "peekHeight" && value != null && value != LuaNil.nil) {
            Object o = LuaValues.coerce(value, 1);
            if(o != null) {
               this.sheet.setPeekHeight(((Double)o).intValue());
            }
         }

         if(name == "skipCollapsed" && value != null && value != LuaNil.nil) {
            this.sheet.setSkipCollapsed((Boolean)LuaValues.toBoolean(value));
         }

         if(name == "backgroundTransparency" && value != null && value != LuaNil.nil) {
            Object o = LuaValues.coerce(value, 1);
            if(o != null) {
               this.sheet.setBlurAmount(((Double)o).intValue());
            }
         }

         // For each callback property, nil or null clears the field and any other value replaces
         // it.
         if(name == "onCollapsed") {
            if(value != null && value != LuaNil.nil) {
               this.onCollapsed = value;
            } else {
               this.onCollapsed = null;
            }
         }

         if(name == "onExpanded") {
            if(value != null && value != LuaNil.nil) {
               this.onExpanded = value;
            } else {
               this.onExpanded = null;
            }
         }

         if(name == "onDraggingStarted") {
            if(value != null && value != LuaNil.nil) {
               this.onDraggingStarted = value;
            } else {
               this.onDraggingStarted = null;
            }
         }

         if(name == "onDismiss") {
            if(value != null && value != LuaNil.nil) {
               this.onDismiss = value;
            } else {
               this.onDismiss = null;
            }
         }

         if(name == "onSliding") {
            if(value != null && value != LuaNil.nil) {
               this.onSliding = value;
            } else {
               this.onSliding = null;
            }
         }

         if(name == "onSettled") {
            if(value != null && value != LuaNil.nil) {
               this.onSettled = value;
            } else {
               this.onSettled = null;
            }
         }

         if(name == "onShow") {
            if(value != null && value != LuaNil.nil) {
               this.onShow = value;
            } else {
               this.onShow = null;
            }
         }

         // All handlers are registered again after every change, whatever the property.
         this.sheet.setDismissCallback(this.collapseListener);
         this.sheet.setExpandedCallback(this.expandListener);
         this.sheet.setCollapsedCallback(this.dismissListener);
         this.sheet.setDraggingCallback(this.draggingListener);
         this.sheet.setSettlingCallback(this.settleListener);
         this.sheet.setSlideCallback(this.slideListener);
         this.sheet.setShowCallback(this.showListener);
      }
   }

   /**
    * Reading any property forces init() first, so the config and buffered writes are applied
    * before the value is returned.
    */
   public final Object getTable(Object property) {
      if(this.widgetState == 0) {
         this.init();
      }

      return super.getTable(property);
   }

   /**
    * Ignored until a dialog is built; the state is coerced, used as a Double and truncated to int.
    */
   public final void setState(Object state) {
      if(this.renderState == STATE_ACTIVE) {
         int s = ((Double)LuaValues.coerce(state, 1)).intValue();
         if(this.sheet != null) {
            this.sheet.setState(s);
         }

      }
   }

   /**
    * Only acts while the sheet is showing: the activity is told before the dialog closes, and the
    * sheet is unregistered from the current form.
    */
   public final void dismiss() {
      if(this.sheet != null && this.sheet.isShowing()) {
         KonyMain.getActContext().beforeDialogDismiss();
         this.sheet.dismiss();
         if(LuaForm.getInstance() != null) {
            LuaForm.getInstance().unregister(this);
         }
      }

   }

   /**
    * While the sheet is showing, the reset waits for onDismissComplete(); otherwise properties and
    * dialog are cleared at once.
    */
   public final void destroy() {
      if(this.sheet != null && this.sheet.isShowing()) {
         this.pendingDestroy = true;
         this.dismiss();
      } else {
         this.resetState();
      }

   }

   /**
    * widgetState goes back to 0, so the next getTable or showDeferred runs init() again.
    */
   private void resetState() {
      if(this.map != null) {
         this.map.clear();
      }

      this.cleanup();
      this.widgetState = 0;
   }

   /**
    * If a destroy is pending, it finishes it by resetting everything; otherwise it drops only the
    * dialog and keeps the properties for the next show().
    */
   public final void onDismissComplete() {
      if(this.pendingDestroy) {
         this.pendingDestroy = false;
         this.resetState();
      } else {
         this.cleanup();
      }

   }

   /**
    * This and the view and layout overrides below return null or 0, or do nothing; the sheet is
    * used only through its properties and show/dismiss.
    */
   public final View getWidget() {
      return null;
   }

   public final void setEnabled(boolean enabled) {
   }

   public final String getID() {
      return null;
   }

   public final Hashtable getProperties() {
      return null;
   }

   public final Object getProperty(String propertyID) {
      return null;
   }

   public final LuaWidget getParent() {
      return null;
   }

   public final void setVisibility(boolean isVisible) {
   }

   public final void setFocus() {
   }

   public final void setWidth(int dimensionVal) {
   }

   public final void setHeight(int dimensionVal) {
   }

   public final void setFontColor(Object[] color) {
   }

   public final int getWidth() {
      return 0;
   }

   public final String getType() {
      return "BottomSheet";
   }

   public final void handleOrientationChange(int rotation) {
   }

   public final void setWeight() {
   }

   public final ArrayList<LuaWidget> getChildWidgets() {
      return null;
   }

   public final LuaWidget getChildWidget(String widgetType) {
      return null;
   }
}
