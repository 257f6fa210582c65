package com.solvavo.api.ui;

final class PageSelector
  implements Runnable
{
  private PagerHost host;

  PageSelector(PagerHost paramPagerHost)
  {
    host = paramPagerHost;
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
