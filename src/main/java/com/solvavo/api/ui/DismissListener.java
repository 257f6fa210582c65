/*
 * Handles dismissal of a KonyBottomSheetDialog: on SDK versions below 16 it clears focus from the
 * window's decor view, then runs the dialog's dismiss callback if one is set.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

import com.solvavo.android.KonyMain;

final class DismissListener implements DialogInterface.OnDismissListener
{
  private KonyBottomSheetDialog owner;

  DismissListener(KonyBottomSheetDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface)
  {
    if(((KonyMain.mSDKVersion) < 16) && owner.getWindow() != null)
    {
      owner.getWindow().getDecorView().clearFocus();
    }
    if(owner.dismissCallback != null)
    {
      owner.dismissCallback.onDismiss();
    }
  }
}
