/*
 * ViewPager used by SegPageView that claims horizontal drags from scrolling parents and sizes its
 * own height. Touch handling asks the parent not to intercept, takes over a move once it is mostly
 * horizontal and beyond the touch slop, and clears the owner's programmaticScroll when the user
 * drags. In wrap-content mode, measurement fixes the height once to the first child of the first
 * page. Inside an AnimatedLayout, it instead passes its measured height down to each page's
 * AnimatedLayout.
 */
package app.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.WidgetContainer;

final class SwipePagerView extends ViewPager {
	/**
	 * 0 until computed. Once set, every later measure forces exactly this height, and it is never
	 * recomputed.
	 */
	private int fixedHeight;
	private boolean dragging = false;
	private int downX;
	private int downY;
    private int touchSlop;
    private SegPageView owner;
    private Context context;

	SwipePagerView(SegPageView owner, Context src, Context dest) {
        super(src);
        this.owner = owner;
        this.context = dest;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// If an exception is thrown before the super call returns, the event is intercepted.
		boolean ret = true;
		try {
			final int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
				// Stops vertically scrolling parents from taking the gesture while the pager
				// decides.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			ret = super.onInterceptTouchEvent(event);

			if (action == MotionEvent.ACTION_DOWN) {
				/* Clear any transients */
				dragging = false;
				downX = (int) event.getX();
				downY = (int) event.getY();
			} else if (action == MotionEvent.ACTION_MOVE) {
				final int x = (int) event.getX();
				final int y = (int) event.getY();
				if (!dragging) {
					final int yDiff = Math.abs(y - downY);
					final int xDiff = Math.abs(x - downX);
	                // A move is claimed once it is mostly horizontal and past the slop. With a
	                // slop of 16, moving 30 px sideways and 10 px down sets dragging and
	                // intercepts.
	                if (xDiff > yDiff && xDiff > touchSlop) {
	                    dragging = true;
	                    ret = true;
	                }
				}
			}
		} catch (Exception e) {
			KonyApplication.getLogger().log(0, SegPageView.TAG, " Exception -- " + e);
		}
		return ret;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		try {
			handled = super.onTouchEvent(event);
			if (handled && event.getAction() == MotionEvent.ACTION_MOVE) {
				/* If programmatically scrolled, reset on MOVE */
				if (owner.programmaticScroll) {
					// A user drag during a code-driven scroll clears the flag, so the idle
					// callback reports the new page.
					owner.programmaticScroll = false;
				}
			}
		} catch (Exception e) {
			KonyApplication.getLogger().log(0, SegPageView.TAG, " Exception -- " + e);
		}
		return handled;
	}

    @Override
    protected final void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed height overrides whatever the parent asked for.
        if (fixedHeight != 0)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // First-page sizing runs only for a wrap-content owner that is not inside an
        // AnimatedLayout, and only until fixedHeight is set.
        if (!owner.matchHeight && owner.containerParams.height == LayoutParams.WRAP_CONTENT && fixedHeight == 0 && !(owner.getParent() instanceof AnimatedLayout)) {
            View view = getChildAt(0);
            if (view != null) {
                // The first page must be a ViewGroup. Its first child is measured at the pager's
                // width with unbounded height, and that height becomes fixedHeight.
                view = ((ViewGroup) view).getChildAt(0);
            }
            if (view != null) {
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                fixedHeight = view.getMeasuredHeight();
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.UNSPECIFIED);
            // If no child exists yet, fixedHeight stays 0 and this pass reports a height of 0, so
            // sizing is tried again on the next measure.
            setMeasuredDimension(getMeasuredWidth(), getDefaultSize(fixedHeight, heightMeasureSpec));
        }
        if (owner.getParent() instanceof AnimatedLayout) {
            for (int index = 0; index < getChildCount(); index++) {
                View view = getChildAt(index);
                if (view instanceof WidgetContainer) {
                    view = ((WidgetContainer) view).getChildAt(0);
                    if (view instanceof AnimatedLayout) {
                        ((AnimatedLayout) view).setParentHeight(getMeasuredHeight());
                       view.measure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
            }
        }
    }
}
