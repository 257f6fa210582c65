/*
 * When run, performs page-selected handling for page 0, but only if the pager still shows page 0.
 */
package com.solvavo.api.ui;

final class PageSelector
  implements Runnable
{
  private PagerHost host;

  PageSelector(PagerHost host)
  {
    this.host = host;
  }

  @Override
  public final void run()
  {
    if (host.viewPager.getCurrentItem() == 0)
    {
      host.onPageSelected(0);
    }
  }
}
