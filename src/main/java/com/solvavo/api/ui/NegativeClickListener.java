/*
 * Handles the No button of the owner's question dialog by dismissing it and reporting false, if a
 * result listener is set.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
   private AlertDialogBuilder owner;

   NegativeClickListener(AlertDialogBuilder owner) {
      this.owner = owner;
   }

   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      if(this.owner.resultListener != null) {
         this.owner.resultListener.onResult(false);
      }

   }
}
