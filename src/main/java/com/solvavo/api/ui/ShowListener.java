/*
 * Relays the dialog's show event to the owning KonyBottomSheetDialog's show callback and does
 * nothing when none is set.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class ShowListener implements DialogInterface.OnShowListener
{
  private KonyBottomSheetDialog owner;

  ShowListener(KonyBottomSheetDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onShow(DialogInterface dialogInterface)
  {
    if(owner.showCallback != null)
    {
      owner.showCallback.onShown();
    }
  }
}
