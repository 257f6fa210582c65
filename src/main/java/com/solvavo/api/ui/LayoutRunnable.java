/*
 * Runnable that asks the host pager's container view to lay itself out again.
 */
package com.solvavo.api.ui;

final class LayoutRunnable
  implements Runnable
{
  private PagerHost host;

  LayoutRunnable(PagerHost host)
  {
    this.host = host;
  }

  @Override
  public final void run()
  {
    host.containerView.requestLayout();
  }
}
