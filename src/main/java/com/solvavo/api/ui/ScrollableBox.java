/*
 * A scrolling container widget: the box holds the content children and sits inside a
 * ScrollContainer that getOuterView builds once, optionally wrapped in a pull-to-refresh pager and
 * a RelativeLayout carrying header and footer rows. Setters called before that build store values
 * the build then applies; after it, several setters push changes straight to the built views. Each
 * scroll request is recorded as pending. Until the first global layout it runs at once without
 * animation; then ScrollRestoreListener replays the latest one and turns on smooth scrolling,
 * after which requests are posted as runnables.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.layout.I18nManager;
import app.layout.PullPushAnimator;
import app.layout.PullToRefreshView;

import com.solvavo.android.KonyMain;

public final class ScrollableBox extends SegmentItem implements TypedView {
	/**
	 * Values 1 to 4 for setScrollMode; the getOuterView switch lists them by number, and
	 * scrollToOffset treats SCROLL_FIXED like SCROLL_VERTICAL.
	 */
	public static int SCROLL_VERTICAL = 1;
	public static int SCROLL_HORIZONTAL = 2;
	public static int SCROLL_BOTH = 3;
	private static int SCROLL_FIXED = 4;

	// Pending works
	public static int PENDING_POSITION = 1;
	/**
	 * Kinds of request kept in pendingScrollType so ScrollRestoreListener can replay the latest
	 * one after first layout; PENDING_NONE means nothing to replay.
	 */
	public static int PENDING_OFFSET = 2;
	public static int PENDING_NONE = 0;
	public static int PENDING_VIEW = 3;

	int pendingScrollType = 0;
	/**
	 * Argument of the latest position or offset request; pendingView holds the target of the
	 * latest view request.
	 */
	int pendingScrollValue;
	View pendingView;
	private int scrollMode = SCROLL_VERTICAL;
	/**
	 * Fraction of the display width that onMeasure applies when widthFractionSet is true; 1 means
	 * the full display width.
	 */
	private float width = 1;

	private boolean scrollBarsEnabled = true;
	private boolean pagingEnabled = false;
	/**
	 * Created by the first getOuterView call and set back to null by cleanup; most methods test it
	 * to tell whether the view tree is built yet.
	 */
	ScrollContainer scrollView = null;
	private PullToRefreshView pagerView = null;
	/**
	 * Set by setRefreshListener; when true, getOuterView wraps the container in a pull-to-refresh
	 * pager and the layout setters apply params to the pager instead.
	 */
	private boolean dataBound = false;
	private boolean fadingEdgesEnabled = true;
	/**
	 * Default of 12 dp in pixels; it reaches the container only once fadingEdgeLengthSet is true,
	 * so without setFadingEdgeLengthDp the container keeps its own default.
	 */
	private int fadingEdgeLength = ViewStyle.toPixels(12);
	private boolean fadingEdgeLengthSet = false;
	/**
	 * False until the first global layout, so requests made earlier scroll at once without
	 * animation; ScrollRestoreListener turns it on, after which requests are posted and animated.
	 */
	boolean smoothScroll = false;
	/**
	 * Set by the first header or footer child added; chooses the RelativeLayout wrapper in
	 * getOuterView and which params setMargins, setHeight and setWeight change.
	 */
	private boolean hasHeaderOrFooter = false;
	private boolean headerAlignTop = false;
	private boolean footerAlignBottom = false;
	private RelativeLayout wrapperLayout;
	/**
	 * Visibility asked for before the view tree exists, applied to the outermost view at the end
	 * of getOuterView.
	 */
	private int pendingVisibility = VISIBLE;
	private boolean fillViewport = true;
	/**
	 * A single reused runnable that setWidth posts to relayout this box.
	 */
	private Runnable layoutRequester = new LayoutRequester(this);
	private String headerText = null;
	private String footerText = null;
	private String captionText = null;
	private String summaryText = null;
	private ViewStyle primaryStyle = null;
	private ViewStyle secondaryStyle = null;
	private Context mContext;

	private PullPushAnimator pullPushAnimator;

	private LinearLayout.LayoutParams contentParams;
	private FrameLayout.LayoutParams boxParams;
	private RelativeLayout.LayoutParams pagerParams;
	private LinearLayout.LayoutParams wrapperParams;

	private LinearLayout headerLayout;
	private ViewGroup.LayoutParams headerParams;
	private LinearLayout footerLayout;
	private ViewGroup.LayoutParams footerParams;

	/**
	 * Creates all layout params and the hidden header and footer rows up front, so setters can
	 * change them before getOuterView builds the tree. Content and wrapper params fill the parent
	 * width and wrap their height; pager params fill both ways.
	 */
	public ScrollableBox(Context context) {
		super(context);
		mContext = context;
		contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		boxParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		pagerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		wrapperParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		headerLayout = new LinearLayout(mContext);
		// Header, footer and container get ids so the RelativeLayout rules in getOuterView can
		// place views relative to them.
		headerLayout.setId(111);
		headerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setLayoutParams(headerParams);
		// Rows stay GONE until addChild receives a header or footer item.
		headerLayout.setVisibility(GONE);
		footerLayout = new LinearLayout(mContext);
		footerLayout.setOrientation(LinearLayout.VERTICAL);
		footerLayout.setId(222);
		footerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		footerLayout.setLayoutParams(footerParams);
		footerLayout.setVisibility(GONE);
	}

	@Override
	public final View getScrollView() {
		return scrollView;
	}

	@Override
	public final View getOuterView() {
		// The tree is built only on the first call; later calls return the outermost view already
		// built.
		if (scrollView == null) {
			// 1 to 4: vertical, horizontal, both, fixed
			switch (scrollMode) {
			// Every defined mode gets the same kind of ScrollContainer; the mode itself is passed
			// on through setScrollMode.
			case 1:
			case 2:
			case 3:
			case 4:
				scrollView = new ScrollContainer(mContext);
				scrollView.setId(333);
				scrollView.setScrollContainer(true);
				// setImportantForAccessibility exists from API 16; a box hidden from accessibility
				// hides its container too.
				if (KonyMain.mSDKVersion >= 16
						&& getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_NO) {
					scrollView
							.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
				if (scrollBarsEnabled) {
					scrollView.setHorizontalScrollBarEnabled(true);
					scrollView.setVerticalScrollBarEnabled(true);
				} else {
					scrollView.setHorizontalScrollBarEnabled(false);
					scrollView.setVerticalScrollBarEnabled(false);
				}
				if (fadingEdgesEnabled) {
					scrollView.setVerticalFadingEdgeEnabled(true);
					scrollView.setHorizontalFadingEdgeEnabled(true);
				} else {
					scrollView.setVerticalFadingEdgeEnabled(false);
					scrollView.setHorizontalFadingEdgeEnabled(false);
				}
				// The length goes to the container only after setFadingEdgeLengthDp has been
				// called.
				if (fadingEdgeLengthSet) {
					scrollView.setFadingEdgeLength(fadingEdgeLength);
				}
				scrollView.setPagingEnabled(pagingEnabled);
				scrollView.setScrollMode(scrollMode);
				scrollView.setFillViewportEnabled(fillViewport);
				// The box is the container's child, so its content children scroll inside it.
				scrollView.addView(this, boxParams);
				break;
			default:
				break;
			}

			View rootView = scrollView;
			scrollView.setLayoutParams(contentParams);
			// With a refresh listener set, the pager becomes the new root and holds the container;
			// it fills the wrapper when header or footer rows exist and otherwise takes the
			// content params.
			if (dataBound) {
				if (hasHeaderOrFooter) {
					pagerView = new PullToRefreshView(mContext, true, true,
							pagerParams);
				} else {
					pagerView = new PullToRefreshView(mContext, true, true,
							contentParams);
				}
				if (KonyMain.mSDKVersion >= 16
						&& getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_NO) {
					pagerView
							.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
				rootView = pagerView;
				scrollView.setScrollEnabled(false);
				if (scrollMode == SCROLL_VERTICAL) {
					pagerView.setHorizontal(1);
				}
				pagerView.setContentView(scrollView);
				pagerView.setOnRefreshListener(pullPushAnimator);
				// Applies the labels and skins that the text and style setters stored before the
				// pager existed.
				if (dataBound) {
					if (pagerView != null) {
						pagerView.setPullLabel(headerText);
						pagerView.setReleaseLabel(footerText);
						pagerView.setPushLabel(captionText);
						pagerView.setPushReleaseLabel(summaryText);
						pagerView.setHeaderSkin(primaryStyle);
						pagerView.setFooterSkin(secondaryStyle);
					}
				}
			}
			// Calling a ViewTreeObserver that is no longer alive throws, hence the check; the
			// listener replays the pending scroll after the first layout and then removes itself.
			if (rootView.getViewTreeObserver().isAlive()) {
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ScrollRestoreListener(this, rootView));
			}
			// Header sits at the top of the wrapper; the scrolling root goes below it, or also at
			// the top, overlapping it, when headerAlignTop is set.
			if (hasHeaderOrFooter) {
				if (wrapperLayout == null) {
					wrapperLayout = new RelativeLayout(mContext);
					wrapperLayout.setLayoutParams(wrapperParams);
				}
				((RelativeLayout.LayoutParams) headerParams)
						.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				if (!headerAlignTop) {
					pagerParams.addRule(RelativeLayout.BELOW,
							headerLayout.getId());
				} else {
					pagerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				// With a fixed wrapper height the footer pins to the bottom and the root ends
				// above it unless footerAlignBottom; with wrap_content height the footer goes
				// below the container, or below the header when footerAlignBottom is set.
				if (wrapperParams.height != LayoutParams.WRAP_CONTENT) {
					((RelativeLayout.LayoutParams) footerParams)
							.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					if (!footerAlignBottom) {
						pagerParams.addRule(RelativeLayout.ABOVE,
								footerLayout.getId());
					}
				} else {
					if (!footerAlignBottom) {
						((RelativeLayout.LayoutParams) footerParams)
						.addRule(RelativeLayout.BELOW, scrollView.getId());
					} else {
						((RelativeLayout.LayoutParams) footerParams)
						.addRule(RelativeLayout.BELOW, headerLayout.getId());
					}
				}
				// A wrapper kept from an earlier build still holds the old header, footer and
				// root; removing them first avoids adding a view that already has a parent, which
				// Android rejects with an exception.
				wrapperLayout.removeAllViews();
				wrapperLayout.addView(rootView, pagerParams);
				wrapperLayout.addView(headerLayout);
				wrapperLayout.addView(footerLayout);
				if (KonyMain.mSDKVersion >= 16
						&& getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_NO) {
					wrapperLayout
							.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
				rootView = wrapperLayout;
			}
			// Applies visibility set by setWidgetVisibility before the build.
			rootView.setVisibility(pendingVisibility);
			return rootView;
		}
		// Same priority as the build: wrapper, then pager, then the bare container.
		if (hasHeaderOrFooter) {
			return wrapperLayout;
		} else if (dataBound) {
			return pagerView;
		} else {
			return scrollView;
		}
	}

	@Override
	public final void applyLayout() {
		// layoutApplied makes this run once; the params go to the pager when data-bound and
		// otherwise to the container.
		if (layoutApplied) {
			return;
		}
		applyCommonLayout();
		if (!dataBound && scrollView != null) {
			scrollView.setLayoutParams(contentParams);
		}
		if (dataBound && pagerView != null) {
			pagerView.applyLayoutParams(contentParams);
		}
		layoutApplied = true;
	}

	@Override
	public final void setFillHeight(boolean expand) {
		// boxParams are the params this box gets inside the container, so expanding makes it fill
		// the container's height.
		boxParams.height = expand ? LayoutParams.MATCH_PARENT
				: LayoutParams.WRAP_CONTENT;
	}

	@Override
	public final void setWidth(int newWidth) {
		// Example: newWidth 600 sets the content width to 600 px and reapplies it to the container
		// with a posted relayout of this box, or hands it to the pager when data-bound.
		contentParams.width = newWidth;
		if (!dataBound && scrollView != null) {
			scrollView.setLayoutParams(contentParams);
			scrollView.post(layoutRequester);
		} else if (dataBound && pagerView != null) {
			pagerView.applyLayoutParams(contentParams);
		}
	}

	@Override
	public final void setMargins(int[] newMargins) {
		// Needs at least four entries in the order left, top, right, bottom. Only the params
		// object changes here; the margins show once those params are next applied. They go to the
		// wrapper when header or footer rows exist, so add those rows first.
		int left = newMargins[0];
		int top = newMargins[1];
		int right = newMargins[2];
		int bottom = newMargins[3];
		if (hasHeaderOrFooter) {
			wrapperParams.setMargins(left, top, right, bottom);
		} else {
			contentParams.setMargins(left, top, right, bottom);
		}
	}

	@Override
	public final void setScrollMode(int mode) {
		// Only stored; it reaches the container when getOuterView builds it, while onMeasure,
		// scrollToPosition and scrollToOffset read it at once.
		scrollMode = mode;
	}

	@Override
	public final void setHeight(int newHeight) {
		// In header/footer mode the wrapper carries the height and the container is relaid out
		// after the change; otherwise the height goes to the container or pager as in setWidth.
		if (hasHeaderOrFooter) {
			wrapperParams.height = newHeight;
			if (scrollView != null && wrapperLayout != null) {
				wrapperLayout.setLayoutParams(wrapperParams);
				scrollView.post(new ScrollLayoutRequester(this));
			}
		} else {
			contentParams.height = newHeight;
			if (!dataBound && scrollView != null) {
				scrollView.setLayoutParams(contentParams);
				scrollView.post(new ScrollBoxLayoutRequester(this));
			} else if (dataBound && pagerView != null) {
				pagerView.applyLayoutParams(contentParams);
			}
		}
	}

	@Override
	public final void setWidth(float width_pixels) {
		width = width_pixels;
	}

	@Override
	public final void setWeight(float value) {
		if (hasHeaderOrFooter) {
			// Width 0 with a weight lets a parent LinearLayout share its space by weight, on the
			// wrapper or the content params as in setMargins.
			wrapperParams.width = 0;
			wrapperParams.weight = value;
		} else {
			contentParams.width = 0;
			contentParams.weight = value;
		}
	}

	@Override
	protected final void onMeasure(int dimensionWidth, int dimensionHeight) {
		// Replaces the width spec with an EXACTLY spec computed from the display width; the height
		// spec passes through untouched.
		int newSpecWidth = 0;
		int mainWindowwidth = 0;
		int newSpecHeight = 0;
		// Horizontal orientation: width is display width times width, at least minWidthFraction of
		// it; display 1080, width 0.3 and minWidthFraction 0.5 give max(324, 540) = 540.
		if (getOrientation() == LinearLayout.HORIZONTAL) {
			if (widthFractionSet) {
				mainWindowwidth = KonyMain.getActContext().getDisplayWidth();
				newSpecWidth = (int) (mainWindowwidth * width);
				newSpecWidth = Math.max(newSpecWidth, (int) (minWidthFraction * mainWindowwidth));
				dimensionWidth = MeasureSpec.makeMeasureSpec(newSpecWidth,
						MeasureSpec.EXACTLY);
			}
		} else if (scrollMode == SCROLL_VERTICAL
				|| scrollMode == SCROLL_BOTH) {
			// Vertical or both: children are measured without limits and the widest measured width
			// is kept in newSpecHeight, so the box is never narrower than its widest child.
			measureChildren(0, 0);
			for (int index = 0, count = getChildCount(); index < count; index++) {
				View view = getChildAt(index);
				if (view.getMeasuredWidth() > newSpecHeight) {
					newSpecHeight = view.getMeasuredWidth();
				}
			}
			// Example: display 1080, width 0.5 and widest child 700 give max(540, 700) = 700 px;
			// without widthFractionSet, minWidthFraction takes the place of width in the same
			// formula.
			if (widthFractionSet) {
				newSpecWidth = (int) (KonyMain.getActContext().getDisplayWidth() * width);
				newSpecWidth = Math.max(newSpecWidth, newSpecHeight);
			}else{
				newSpecWidth = (int) (KonyMain.getActContext().getDisplayWidth() * minWidthFraction);
				newSpecWidth = Math.max(newSpecWidth, newSpecHeight);
			}
			
			dimensionWidth = MeasureSpec.makeMeasureSpec(newSpecWidth,
					MeasureSpec.EXACTLY);
		}
		// In SCROLL_HORIZONTAL or SCROLL_FIXED mode with vertical orientation, or horizontal
		// orientation without widthFractionSet, the incoming width spec is used as is.
		super.onMeasure(dimensionWidth, dimensionHeight);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public final void setScrollBarsEnabled(boolean enable) {
		// Stored for the build and pushed to a container that already exists.
		scrollBarsEnabled = enable;
		if (scrollView != null) {
			scrollView.setHorizontalScrollBarEnabled(scrollBarsEnabled);
			scrollView.setVerticalScrollBarEnabled(scrollBarsEnabled);
		}
	}

	@Override
	public final void setPagingEnabled(boolean enable) {
		// Only stored: the container gets it at build time, and addChild makes later children
		// focusable.
		pagingEnabled = enable;
	}

	@Override
	public final void setHeaderAlignTop(boolean value) {
		// Both alignment flags are read only when getOuterView builds the wrapper, so they need
		// setting before the first build.
		headerAlignTop = value;
	}

	@Override
	public final void setFooterAlignBottom(boolean value) {
		footerAlignBottom = value;
	}

	@Override
	public final void addChild(View child) {
		// Only children added after paging was enabled become focusable.
		if (pagingEnabled) {
			child.setFocusable(true);
		}

		if ((child instanceof SegmentItem) == false) {
			super.addChild(child);
			return;
		}
		SegmentItem item = (SegmentItem) child;

		// Header and footer items go into their own rows outside the scrolling area, stretched to
		// full width, and turn on the wrapper; all other children join the scrolled content.
		if (item.isHeader()) {
			headerLayout.setVisibility(VISIBLE);
			hasHeaderOrFooter = true;
			item.setWidth(LayoutParams.MATCH_PARENT);
			headerLayout.addView(child);
		} else if (item.isFooter()) {
			footerLayout.setVisibility(VISIBLE);
			hasHeaderOrFooter = true;
			item.setWidth(LayoutParams.MATCH_PARENT);
			footerLayout.addView(child);

		} else {
			super.addChild(child);
		}
	}

	@Override
	public final void addChild(View view, int index) {
		if ((view instanceof SegmentItem) == false) {
			super.addChild(view, index);
			return;
		}

		SegmentItem item = (SegmentItem) view;
		if (item.isHeader()) {
			headerLayout.setVisibility(VISIBLE);
			hasHeaderOrFooter = true;
			int totalCount = headerLayout.getChildCount();
			// Index is clamped to the row's size: with two headers, index 5 appends at 2.
			if (index > totalCount) {
				index = totalCount;
			}
			headerLayout.addView(view, index);

		} else if (item.isFooter()) {
			footerLayout.setVisibility(VISIBLE);
			hasHeaderOrFooter = true;
			int totalCount = footerLayout.getChildCount();
			if (index > totalCount) {
				index = totalCount;
			}
			footerLayout.addView(view, index);

		} else {
			super.addChild(view, index);
		}
	}

	void scrollToView(ScrollContainer target, View child) {
		// A null child returns with the request still pending; otherwise the child's left and top
		// edges become the scroll position, and the pending request is cleared on both the smooth
		// and the immediate path.
		if (child == null) {
			return;
		}
		int newX = child.getLeft();
		int newY = child.getTop();
		if (target == null || scrollView == null) {
			return;
		}
		if (smoothScroll) {
			target.smoothScrollTo(newX, newY);
		} else {
			target.scrollTo(newX, newY);
		}
		pendingScrollType = PENDING_NONE;
	}

	@Override
	public final void requestScrollToView(View child) {
		// Records the request first so ScrollRestoreListener can replay it; before the first
		// layout the scroll runs at once, afterwards it is posted to the container's message
		// queue.
		pendingScrollType = PENDING_VIEW;
		pendingView = child;
		if (scrollView == null) {
			return;
		}
		ScrollContainer target = scrollView;

		if (!smoothScroll) {
			scrollToView(target, child);
		} else {
			target.post(new ScrollToViewRunnable(this, target, child));
		}
	}

	/**
	 * Scrolls to (0, 0) in every mode but SCROLL_BOTH; there, position SCROLL_VERTICAL keeps the
	 * current Y with X at 0, and SCROLL_HORIZONTAL keeps X with Y at 0. The pending request is
	 * cleared only on the smooth path.
	 */
	void scrollToPosition(ScrollContainer target, int position) {
		int newX = 0;
		int newY = 0;
		if (target == null || scrollView == null) {
			return;
		} else if (scrollMode == SCROLL_BOTH) {
			if (position == SCROLL_VERTICAL) {
				newY = target.getScrollY();
			} else if (position == SCROLL_HORIZONTAL) {
				newX = target.getScrollX();
			}
		}
		if (smoothScroll) {
			target.smoothScrollTo(newX, newY);
			pendingScrollType = PENDING_NONE;
		} else {
			target.scrollTo(newX, newY);
		}
	}

	@Override
	public final void requestScrollToPosition(int position) {
		pendingScrollType = PENDING_POSITION;
		pendingScrollValue = position;
		if (scrollView == null) {
			return;
		}
		ScrollContainer target = scrollView;

		if (!smoothScroll) {
			scrollToPosition(target, position);
		} else {
			target.post(new ScrollToPositionRunnable(this, target, position));
		}
	}

	void scrollToOffset(ScrollContainer target, int offset) {
		// Scrolls toward the far edge of the container's first child. Example in SCROLL_VERTICAL:
		// child 2000 px wide, container 1080 px wide at scrollX 0 gives right edge 1080, not 2000,
		// so the target is (2000, 0); at scrollX 920 the right edge is 2000 and nothing moves.
		if (target == null || target.getChildCount() == 0 || scrollView == null) {
			return;
		}
		View childView = target.getChildAt(0);
		int childWidth = childView.getMeasuredWidth();
		int childHeight = childView.getMeasuredHeight();
		int currentRightX = target.getScrollX() + target.getMeasuredWidth();
		int currentBottomY = target.getScrollY() + target.getMeasuredHeight();
		// Target is the far edge of the content; stop if already there
		int newX = childWidth;
		int newY = childHeight;

		if (scrollMode == SCROLL_VERTICAL || scrollMode == SCROLL_FIXED) {
			if (currentRightX == childWidth) {
				return;
			}
			newY = 0;
		} else if (scrollMode == SCROLL_HORIZONTAL) {
			if (currentBottomY == childHeight) {
				return;
			}
			newX = 0;
		} else if (scrollMode == SCROLL_BOTH) {
			// In SCROLL_BOTH the offset picks the axis: SCROLL_VERTICAL moves X to the far edge
			// keeping Y, SCROLL_HORIZONTAL moves Y keeping X, SCROLL_BOTH moves both, and any
			// other value goes to (0, 0).
			if (offset == SCROLL_VERTICAL) {
				if (currentRightX == childWidth) {
					return;
				}
				newY = target.getScrollY();
			} else if (offset == SCROLL_HORIZONTAL) {
				if (currentBottomY == childHeight) {
					return;
				}
				newX = target.getScrollX();
			} else if (offset == SCROLL_BOTH) {
				if (currentRightX == childWidth && currentBottomY == childHeight) {
					return;
				}
			} else {
				newX = 0;
				newY = 0;
			}
		} else {
			// Modes outside 1 to 4 return to the origin.
			newX = 0;
			newY = 0;
		}
		if (smoothScroll) {
			target.smoothScrollTo(newX, newY);
			pendingScrollType = PENDING_NONE;
		} else {
			target.scrollTo(newX, newY);
		}
	}

	@Override
	public final void requestScrollToOffset(int offset) {
		// Records the offset for replay, then scrolls at once or posts a ScrollToOffsetRunnable,
		// as requestScrollToView does.
		pendingScrollType = PENDING_OFFSET;
		pendingScrollValue = offset;
		if (scrollView == null) {
			return;
		}
		ScrollContainer target = scrollView;

		if (!smoothScroll) {
			scrollToOffset(target, offset);
		} else {
			target.post(new ScrollToOffsetRunnable(this, target, offset));
		}
	}

	@Override
	public final void setRefreshListener(PullPushAnimator listener) {
		// Must come before the first getOuterView for the pager to be built; the listener is
		// handed to the pager only at build time.
		dataBound = true;
		pullPushAnimator = listener;
	}

	@Override
	public final void setFadingEdgesEnabled(boolean enable) {
		fadingEdgesEnabled = enable;
		if (scrollView != null) {
			scrollView.setHorizontalFadingEdgeEnabled(fadingEdgesEnabled);
			scrollView.setVerticalFadingEdgeEnabled(fadingEdgesEnabled);
		}
	}

	@Override
	public final void setFadingEdgeLengthDp(int length_dps) {
		// Converts dp to pixels and marks the length as set so a later build applies it too.
		fadingEdgeLength = ViewStyle.toPixels(length_dps);
		fadingEdgeLengthSet = true;
		if (scrollView != null) {
			scrollView.setFadingEdgeLength(fadingEdgeLength);
		}
	}

	@Override
	public final void cleanup() {
		// Nulling the container lets a later getOuterView build a fresh one; the header and footer
		// rows are kept but emptied.
		if (scrollView != null) {
			scrollView.removeAllViews();
			scrollView = null;
		}
		if (headerLayout != null) {
			headerLayout.removeAllViews();
		}
		if (footerLayout != null) {
			footerLayout.removeAllViews();
		}
		pendingView = null;
		super.cleanup();
	}

	@Override
	public final int getContentScrollX() {
		// Before the build there is no scroll position, so 0 is reported.
		if (scrollView == null) {
			return 0;
		}
		return scrollView.getScrollX();
	}

	@Override
	public final int getContentScrollY() {
		if (scrollView == null) {
			return 0;
		}
		return scrollView.getScrollY();
	}

	@Override
	public final void scrollContentTo(int x, int y) {
		if (scrollView != null) {
			scrollView.scrollTo(x, y);
		}
	}

	@Override
	public final void update() {
	}

	public final void setHeaderText(String text) {
		// Null clears the label; other text is run through I18nManager translation and kept for
		// the pager's pull label, applied now if the pager exists, otherwise at build time.
		headerText = null;
		if (text != null) {
			String tmpString = (String) I18nManager.getInstance(KonyMain.getAppContext()).translate(new Object[]{text});
			if (null != tmpString && tmpString.length() >= 0) {
				headerText = tmpString;
			}
		}
		if (dataBound && pagerView != null) {
			pagerView.setPullLabel(headerText);
		}

	}

	public final void setFooterText(String text) {
		// Same flow as setHeaderText, for the pager's release label.
		footerText = null;
		if (text != null) {
			String tmpString = (String) I18nManager.getInstance(KonyMain.getAppContext()).translate(new Object[]{text});
			if (null != tmpString && tmpString.length() >= 0) {
				footerText = tmpString;
			}
		}
		if (dataBound && pagerView != null) {
			pagerView.setReleaseLabel(footerText);
		}
	}

	public final void setCaptionText(String text) {
		// Same flow as setHeaderText, for the pager's push label.
		captionText = null;
		if (text != null) {
			String tmpString = (String) I18nManager.getInstance(KonyMain.getAppContext()).translate(new Object[]{text});
			if (null != tmpString && tmpString.length() >= 0) {
				captionText = tmpString;
			}
		}
		if (dataBound && pagerView != null) {
			pagerView.setPushLabel(captionText);
		}
	}

	public final void setSummaryText(String text) {
		// Same flow as setHeaderText, for the pager's push-release label.
		summaryText = null;
		if (text != null) {
			String tmpString = (String) I18nManager.getInstance(KonyMain.getAppContext()).translate(new Object[]{text});
			if (null != tmpString && tmpString.length() >= 0) {
				summaryText = tmpString;
			}
		}
		if (dataBound && pagerView != null) {
			pagerView.setPushReleaseLabel(summaryText);
		}
	}

	public final void setPrimaryStyle(ViewStyle style) {
		// The primary style becomes the pager's header skin, now or at build time;
		// setSecondaryStyle sets the footer skin the same way.
		primaryStyle = style;
		if (dataBound && pagerView != null) {
			pagerView.setHeaderSkin(primaryStyle);
		}
	}

	public final void setSecondaryStyle(ViewStyle style) {
		secondaryStyle = style;
		if (dataBound && pagerView != null) {
			pagerView.setFooterSkin(secondaryStyle);
		}
	}

	@Override
	public final void setWidgetVisibility(int visible) {
		// The box itself always gets the value. Once built, it also goes to the pager when
		// data-bound, else the wrapper when header or footer rows exist, else the container;
		// before that it is kept for getOuterView.
		setVisibility(visible);
		if (scrollView != null) {
			if (dataBound) {
				pagerView.setVisibility(visible);
			} else if (hasHeaderOrFooter) {
				wrapperLayout.setVisibility(visible);
			} else {
				scrollView.setVisibility(visible);
			}
		} else {
			this.pendingVisibility = visible;
		}
	}

	@Override
	public final void setFillViewportEnabled(boolean value) {
		// Pushes to the container only when the value changes.
		if (value != fillViewport) {
			fillViewport = value;
			if (scrollView != null) {
				scrollView.setFillViewportEnabled(fillViewport);
			}
		}
	}

	@Override
	public final String getViewTypeName() {
		return "KonyScrollableBox";
	}

}
