/*
 * Collects title, message, icon and button settings, then builds and shows a platform AlertDialog
 * and reports the user's answer through ResultListener. Setters only store values or, for the
 * message, install a scrolling text view on the shared AlertDialog.Builder, so they must run
 * before show() or showSimple(). show() chooses a standard or custom title from titleMode and
 * gravity, and offers two yes/no buttons when iconType is 2 or one neutral button otherwise. The
 * three listener objects keep a reference back to this builder and read resultListener and
 * iconType when they fire.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

public final class AlertDialogBuilder {
   private LinearLayout contentLayout;
   private ImageView iconView;
   private TextView titleView;
   private AlertDialog.Builder builder;
   private Context context;
   private String title;
   private String neutralText;
   String positiveText;
   String negativeText;
   private Object icon;
   private AlertDialog dialog;
   /**
    * Chooses the fallback system icon (0 alert, 1 delete, 2 help); the value 2 also switches
    * show() to Yes/No buttons and makes a cancel report false.
    */
   int iconType = 0;
   /**
    * 19 is Gravity.LEFT (3) | Gravity.CENTER_VERTICAL (16); the standard title and icon are used
    * only while it stays 19.
    */
   int gravity = 19;
   /**
    * Mode 1 with gravity 19 uses the builder's own title; mode 2 builds a custom title with the
    * text before the icon; any other combination builds one with the icon first.
    */
   private int titleMode = 1;
   private DialogInterface.OnClickListener okClickListener;
   private DialogInterface.OnClickListener cancelClickListener;
   private DialogInterface.OnCancelListener cancelListener;
   ResultListener resultListener;

   public AlertDialogBuilder(Context context) {
      this.positiveText = "Yes";
      this.negativeText = "No";
      this.neutralText = "OK";
      this.icon = null;
      this.okClickListener = new PositiveClickListener(this);
      this.cancelClickListener = new NegativeClickListener(this);
      this.cancelListener = new CancelListener(this);
      this.context = context;
      int theme = 0;
      // The themed builder is tried only when both the target SDK and the running platform are at
      // least 22; getIdentifier returns 0 when no style of that name exists in the app package, so
      // the default builder is used.
      if(KonyMain.targetSdkVersion >= 22 && Build.VERSION.SDK_INT >= 22) {
         theme = context.getResources().getIdentifier("DeviceDefaultDialogAlert", "style", context.getPackageName());
      }

      if(theme != 0) {
         this.builder = new AlertDialog.Builder(context, theme);
      } else {
         this.builder = new AlertDialog.Builder(context);
      }

   }

   public final void setTitle(String text) {
      this.title = text;
   }

   public final void setMessage(String message) {
      this.setMessageWithGravity(message, this.gravity);
   }

   public final void setMessageLeft(String message, int message_gravity) {
      // Uses Gravity.START (8388611) instead of the current gravity field.
      this.setMessageWithGravity(message, 8388611);
   }

   public final void setTitleMode(int mode) {
      this.titleMode = mode;
   }

   private void setMessageWithGravity(String message, int message_gravity) {
      // Each call builds a new scroll view and replaces the view set earlier on the builder, so
      // only the last message is kept.
      ScrollView scroll = new AlertDialogBuilder.FocusSafeScrollView(this.context);
      TextView messageView = new TextView(this.context);
      messageView.setGravity(message_gravity);
      // The text is black on wear devices and white elsewhere (-1 is opaque white as a color int).
      if(KonyApplication.isWearDevice) {
         messageView.setTextColor(-16777216);
      } else {
         messageView.setTextColor(-1);
      }

      messageView.setPadding(20, 5, 10, 10);
      messageView.setTextSize(18.0F);
      messageView.setText(message);
      scroll.addView(messageView);
      this.builder.setView(scroll);
   }

   public final void setResultListener(ResultListener result) {
      this.resultListener = result;
   }

   public final void setIconType(int type) {
      this.iconType = type;
   }

   public final void showSimple() {
      if(this.titleMode == 1 && this.gravity == 19) {
         this.applyIcon();
      }

      this.builder.setTitle(this.title);
      // There is one button, labelled with neutralText but registered as the positive button, so a
      // tap reports true.
      this.builder.setPositiveButton(this.neutralText, this.okClickListener);
      // Neither the back key nor an outside touch closes this dialog, and no cancel listener is
      // set, so a result comes only from the button or from hideDialog(false).
      this.builder.setCancelable(false);
      this.dialog = this.builder.create();
      this.dialog.setCanceledOnTouchOutside(false);
      this.dialog.show();
   }

   public final void setIcon(Object value) {
      this.icon = value;
   }

   /**
    * A drawable resolved from the icon field wins: strings go through drawableFromName, other
    * objects through drawableFromObject. When that gives nothing, iconType picks a system icon,
    * and values other than 0, 1 or 2 leave the builder without an icon.
    */
   private void applyIcon() {
      Drawable drawable = null;
      if(this.icon != null) {
         if(this.icon instanceof String) {
            drawable = ViewStyle.drawableFromName((String)this.icon);
         } else {
            drawable = ViewStyle.drawableFromObject(this.icon);
         }

         if(drawable != null) {
            if(Build.VERSION.SDK_INT == 21) {
               this.builder.setIcon(-1).setIcon(drawable);
            } else {
               this.builder.setIcon(drawable);
            }
         }
      }

      if(drawable == null) {
         switch(this.iconType) {
         case 0:
            this.builder.setIcon(android.R.drawable.ic_dialog_alert);
            break;
         case 1:
            this.builder.setIcon(android.R.drawable.ic_delete);
            break;
         case 2:
            this.builder.setIcon(android.R.drawable.ic_menu_help);
         }
      }

   }

   public final void setNeutralText(String text) {
      this.neutralText = text;
   }

   public final void show() {
      if(this.titleMode == 1 && this.gravity == 19) {
         this.builder.setTitle(this.title);
         this.applyIcon();
      } else if(this.title != null && this.title.length() > 0) {
         this.contentLayout = new LinearLayout(this.context);
         // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the title row spans the dialog width.
         LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
         this.contentLayout.setLayoutParams(titleParams);
         this.contentLayout.setPadding(ViewStyle.dpToPx(10), ViewStyle.dpToPx(10), ViewStyle.dpToPx(10), ViewStyle.dpToPx(10));
         this.iconView = new ImageView(this.context);
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
         params.leftMargin = ViewStyle.dpToPx(5);
         params.rightMargin = ViewStyle.dpToPx(5);
         this.iconView.setLayoutParams(params);
         Drawable d = null;
         if(this.icon != null) {
            if(this.icon instanceof String) {
               d = ViewStyle.drawableFromName((String)this.icon);
            } else {
               d = ViewStyle.drawableFromObject(this.icon);
            }
         }

         if(d != null) {
            this.iconView.setImageDrawable(d);
         } else {
            switch(this.iconType) {
            case 0:
               this.iconView.setImageResource(android.R.drawable.ic_dialog_alert);
               break;
            case 1:
               this.iconView.setImageResource(android.R.drawable.ic_delete);
               break;
            case 2:
               this.iconView.setImageResource(android.R.drawable.ic_menu_help);
            }
         }

         if(this.title != null) {
            this.titleView = new TextView(this.context);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
            textParams.leftMargin = ViewStyle.dpToPx(5);
            textParams.rightMargin = ViewStyle.dpToPx(5);
            this.titleView.setLayoutParams(textParams);
            this.titleView.setText(this.title);
            this.titleView.setTextSize(23.0F);
            this.titleView.setTextColor(-1);
            switch(this.titleMode) {
            case 2:
               this.contentLayout.addView(this.titleView);
               this.contentLayout.addView(this.iconView);
               break;
            default:
               this.contentLayout.addView(this.iconView);
               this.contentLayout.addView(this.titleView);
            }
         } else {
            this.contentLayout.addView(this.iconView);
         }

         this.contentLayout.setGravity(this.gravity);
         this.builder.setCustomTitle(this.contentLayout);
      }

      // Only real cancels reach this listener; hideDialog(false) calls it directly for closes made
      // by code.
      this.builder.setOnCancelListener(this.cancelListener);
      // Question dialog: Yes reports true, No reports false, and an outside touch cannot cancel
      // it.
      if(this.iconType == 2) {
         this.builder.setPositiveButton(this.positiveText, this.okClickListener);
         this.builder.setNegativeButton(this.negativeText, this.cancelClickListener);
         this.dialog = this.builder.create();
         this.dialog.setCanceledOnTouchOutside(false);
         this.dialog.show();
      } else {
         // builder.show() creates and shows the dialog in one step, and the single button reports
         // true.
         this.builder.setNeutralButton(this.neutralText, this.okClickListener);
         this.dialog = this.builder.show();
      }

   }

   /**
    * dismiss() does not fire OnCancelListener, so when dismissOnly is false the cancel listener is
    * called by hand to deliver a result. Before the first show this does nothing.
    */
   public final void hideDialog(boolean dismissOnly) {
      if(this.dialog != null) {
         if(this.dialog.isShowing()) {
            this.dialog.dismiss();
         }

         if(!dismissOnly) {
            this.cancelListener.onCancel(this.dialog);
         }
      }

   }

   private final class FocusSafeScrollView extends ScrollView {
      public FocusSafeScrollView(Context context) {
         super(context);
      }

      /**
       * From SDK 25 on, a focus request with no focused view is dropped instead of being passed to
       * ScrollView.
       */
      public final void requestChildFocus(View child, View focused) {
         if(KonyMain.mSDKVersion >= 25 && focused == null) {
            ;
         } else {
            super.requestChildFocus(child, focused);
         }

      }
   }

   /**
    * Receives true for the positive or neutral button and false for the negative one; a cancel
    * gives true unless iconType is 2.
    */
   public interface ResultListener {
      void onResult(boolean confirmed);
   }
}
