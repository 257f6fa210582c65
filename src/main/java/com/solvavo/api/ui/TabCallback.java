/*
 * When the bottom sheet starts settling, posts the sheet's onSettled callback.
 */
package com.solvavo.api.ui;

final class TabCallback
  implements KonyBottomSheetDialog.SettlingCallback
{
  private BottomSheet owner;

  TabCallback(BottomSheet owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onSettling()
  {
    owner.postCallback(owner.onSettled);
  }
}
