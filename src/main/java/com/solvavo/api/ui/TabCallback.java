package com.solvavo.api.ui;

final class TabCallback
  implements Callbacks.EventCallback
{
  private BottomSheet owner;

  TabCallback(BottomSheet paramBottomSheet)
  {
    owner = paramBottomSheet;
  }

  @Override
  public final void onEvent()
  {
    BottomSheet.access$2400(owner, owner.onSettled);
  }
}
