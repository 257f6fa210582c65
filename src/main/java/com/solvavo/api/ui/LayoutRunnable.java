package com.solvavo.api.ui;

final class LayoutRunnable
  implements Runnable
{
  private PagerHost host;

  LayoutRunnable(PagerHost paramPagerHost)
  {
    host = paramPagerHost;
  }

  @Override
  public final void run()
  {
    host.containerView.requestLayout();
  }
}
