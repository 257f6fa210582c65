package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Pages of content swiped sideways (tabs shown as pages): a ViewPager in containerView, whose
 * pages TabController makes, each in a MeasuringLayout. The page listener hears every page
 * selected, the first one too (PageSelector).
 */
public class PagerHost implements ViewPager.OnPageChangeListener {
	/** Told the index of the page that became the current one. */
	public interface PageListener {
		void onPageSelected(int index);
	}

	final ViewPager viewPager;
	final LinearLayout containerView;
	private final TabController controller;
	private PageListener pageListener;

	public PagerHost(Context context) {
		containerView = new LinearLayout(context);
		containerView.setOrientation(LinearLayout.VERTICAL);
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		controller = new TabController(context);
		viewPager.setAdapter(controller);
		viewPager.addOnPageChangeListener(this);
		containerView.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// ViewPager reports no selection for the page it starts on.
		viewPager.post(new PageSelector(this));
	}

	public final View getView() {
		return containerView;
	}

	public final void setPageListener(PageListener listener) {
		pageListener = listener;
	}

	public final void addPage(View page) {
		controller.pages.add(page);
		controller.notifyDataSetChanged();
		containerView.post(new LayoutRunnable(this));
	}

	public final int getPageCount() {
		return controller.pages.size();
	}

	public final int getCurrentPage() {
		return viewPager.getCurrentItem();
	}

	public final void setCurrentPage(int index, boolean smooth) {
		viewPager.setCurrentItem(index, smooth);
	}

	@Override
	public void onPageSelected(int position) {
		if (pageListener != null) {
			pageListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** Makes the pager's pages: each content view in a MeasuringLayout. */
	final class TabController extends PagerAdapter {
		final PagerHost host = PagerHost.this;
		final ArrayList<View> pages = new ArrayList<View>();
		private final Context context;

		TabController(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MeasuringLayout layout = new MeasuringLayout(this, context);
			View page = pages.get(position);
			if (page.getParent() instanceof ViewGroup) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			layout.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewGroup) object).removeAllViews();
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
