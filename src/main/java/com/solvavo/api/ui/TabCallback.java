package com.solvavo.api.ui;

final class TabCallback
  implements KonyBottomSheetDialog.SettlingCallback
{
  private BottomSheet owner;

  TabCallback(BottomSheet paramBottomSheet)
  {
    owner = paramBottomSheet;
  }

  @Override
  public final void onSettling()
  {
    owner.postCallback(owner.onSettled);
  }
}
