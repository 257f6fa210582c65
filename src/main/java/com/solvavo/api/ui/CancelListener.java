/*
 * Reports a cancel of the owner's dialog as false when iconType is 2 (the yes/no dialog) and as
 * true otherwise; without a result listener it does nothing.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
   private AlertDialogBuilder owner;

   CancelListener(AlertDialogBuilder owner) {
      this.owner = owner;
   }

   public final void onCancel(DialogInterface dialog) {
      if(this.owner.resultListener != null) {
         if(this.owner.iconType == 2) {
            this.owner.resultListener.onResult(false);
         } else {
            this.owner.resultListener.onResult(true);
         }
      }

   }
}
