/*
 * Dismisses the dialog and reports true; the owner uses it for the positive, Yes and single
 * neutral buttons alike.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
   private AlertDialogBuilder owner;

   PositiveClickListener(AlertDialogBuilder owner) {
      this.owner = owner;
   }

   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      if(this.owner.resultListener != null) {
         this.owner.resultListener.onResult(true);
      }

   }
}
