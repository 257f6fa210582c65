/*
 * Lays adapter items out in lines that run across the scroll axis. fill() measures each child and
 * adds it to the open line until the cross-axis space runs out, then distributeExtraSpace()
 * centres every child on the line's tallest item, spreads the leftover cross space as gaps and
 * records the item's geometry in layoutState.allItems. onLayoutChildren picks an anchor (a pending
 * scroll position, a visible child or position 0) and fills forward from it. The scroll callbacks
 * go through scrollByAmount, which uses updateLayoutState to continue from the last or first
 * child, recycles views that left the screen, fills and then offsets the children. scrollX and
 * scrollY hold the accumulated offset along the scroll axis, and pendingLayoutFix and
 * scrollToPending make fill lay out past the visible area and then shift the children back by that
 * offset. Filling backward reuses geometry stored by an earlier forward pass, so a position must
 * be laid out forward before it can be revisited backward.
 */
package app.layout;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;

/**
 * Grid layout manager that places items in lines across the scroll direction and
 * spreads the space left in each line between its items.
 */
public final class StickyLayoutManager extends OrientedLayoutManager {

	private boolean shouldReverseLayout = false;
	private boolean reverseRequested = false;
	/**
	 * A single anchor object reused across passes; it is reset at the start of onLayoutChildren
	 * and again in onLayoutCompleted.
	 */
	private AnchorInfo anchorInfo = new AnchorInfo();
	/**
	 * Set whenever distributeExtraSpace closes a forward line; fill reads and clears it so the
	 * pendingLayoutFix and scrollToPending checks run once per completed line.
	 */
	private boolean needsFill = false;
	/**
	 * While true, fill keeps adding lines past the visible space until a line starts beyond the
	 * layout offset plus the end edge, then moves the children back by that offset.
	 */
	private boolean pendingLayoutFix = false;
	private boolean scrollToPending = false;
	/**
	 * Adapter position that scrollToPosition or the range callbacks want brought into view; fill
	 * looks up its geometry in allItems.
	 */
	private int scrollTargetPosition = -1;

	/**
	 * One-shot flag set by onConfigChanged so that the next range insert or remove callback is
	 * ignored.
	 */
	private boolean skipNextScroll = false;

	/**
	 * -1 means no pending position; onLayoutChildren anchors here when it is valid, and
	 * onLayoutCompleted clears it after one pass.
	 */
	private int pendingScrollPosition = -1;
	private long pendingWidth;
	private long pendingHeight;
	/**
	 * Set by setContentOffset when it runs before the first layout, so onLayoutChildren converts
	 * pendingWidth and pendingHeight to pixel offsets later.
	 */
	private boolean pendingSizeRestore = false;
	/**
	 * Accumulated offsets along the scroll axis; only the one that matches the orientation changes
	 * during scrolling.
	 */
	private int scrollX;
	private int scrollY;

	// 1 = horizontal, 2 = vertical
	private int orientation;

	/**
	 * Called with beforeLayout and then afterLayout at the start of each onLayoutChildren pass.
	 */
	private LayoutCallback layoutCallback;

	/**
	 * 1 after a vertical scroll and 0 after a horizontal one; this value is passed to the edge
	 * listener.
	 */
	private int scrollDirection = 1;

	private CollectionWidget.ReachingListener edgeListener;
	/**
	 * Updated by canScrollVertically, canScrollHorizontally and scrollByAmount, and returned by
	 * canPullHorizontal and canPullVertical.
	 */
	private boolean horizontalScrollable = true;
	private boolean verticalScrollable = true;

	/**
	 * The offset after the previous scroll; comparing it with the new offset detects the moment a
	 * limit is crossed.
	 */
	private int lastHorizontalOffset = 0;
	private int lastVerticalOffset = 0;

	private int horizontalStartLimit = 0;
	private int verticalStartLimit = 0;

	/**
	 * -1 means no end limit; the scroll methods then detect the end from the last child's position
	 * instead.
	 */
	private int horizontalEndLimit = -1;
	private int verticalEndLimit = -1;

	private long minWidthSpec = 0;
	private long minHeightSpec = 0;
	/**
	 * Set by setReachingEndOffset; -1 leaves the matching end limit unset.
	 */
	private long maxWidthSpec = -1;
	private long maxHeightSpec = -1;

	private CollectionView hostView;
	private CollectionWidget.ScrollPositionListener selectionListener;

	/**
	 * Captured in onLayoutChildren so that scrollToPosition, scrollByAmount and
	 * distributeExtraSpace can fill outside a layout pass; both are null until the first layout.
	 */
	private RecyclerView.Recycler cachedRecycler;
	private RecyclerView.State cachedState;
	private OrientationHelper orientationHelper;
	/**
	 * The cursor shared by every fill; ensureLayoutState creates it lazily.
	 */
	public LayoutState layoutState;
	/**
	 * Set when an anchor was pinned to the host offset during an active pull, so the first anchor
	 * after the pull ends uses that offset once more.
	 */
	private boolean restoredAnchor;

	/**
	 * Inverts the argument: 1 gives orientation 2 (vertical helper, vertical scrolling) and any
	 * other value gives 1 (horizontal). For example, new StickyLayoutManager(1, ...) scrolls
	 * vertically.
	 */
	public StickyLayoutManager(int orientation1, LayoutCallback callback, CollectionView view) {
		int orientation;
		if (orientation1 == 1) {
			orientation = 2;
		} else {
			orientation = 1;
		}
		this.orientation = orientation;
		this.layoutCallback = callback;
		this.hostView = view;
	}

	public final int getOrientation() {
		return this.orientation;
	}

	@Override
	public final void onItemsRemoved(int positionStart, int itemCount) {
		// With no attached children nothing has been laid out, so there is nothing to adjust.
		if (this.getChildCount() == 0) {
			return;
		}
		if (this.skipNextScroll) {
			this.skipNextScroll = false;
			return;
		}
		int targetPos;
		View targetView = this.getChildAt(0);
		if (targetView != null) {
			targetPos = this.getPosition(targetView);
		} else {
			targetPos = 0;
		}
		// A change that lies wholly after the first attached item does not move what is on screen,
		// so it is left alone.
		if (positionStart <= targetPos) {
			if (layoutState != null) {
				this.layoutState.allItems.clear();
			}
			this.pendingScrollPosition = 0;
			this.scrollTargetPosition = targetPos + itemCount;
			this.pendingLayoutFix = true;
			layoutState.currentPosition = positionStart;
		}
	}

	@Override
	public final void onItemsInserted(int positionStart, int itemCount) {
		if (this.getChildCount() == 0) {
			return;
		}
		if (this.skipNextScroll) {
			this.skipNextScroll = false;
			return;
		}
		View targetView = this.getChildAt(0);
		int targetPos;
		if (targetView != null) {
			targetPos = this.getPosition(targetView);
		} else {
			targetPos = 0;
		}
		if (positionStart <= targetPos) {
			if (layoutState != null) {
				this.layoutState.allItems.clear();
			}
			this.pendingScrollPosition = 0;
			this.scrollTargetPosition = targetPos + itemCount;
			this.pendingLayoutFix = true;
			layoutState.currentPosition = positionStart;
		}
	}

	@Override
	public final void onConfigChanged() {
		if (this.getChildCount() == 0) {
			return;
		}
		// Makes the range callback that usually follows a data reset a no-op, so it does not
		// schedule a second rebuild.
		this.skipNextScroll = true;
		this.pendingScrollPosition = 0;
		this.scrollX = 0;
		this.scrollY = 0;
		this.pendingScrollPosition = -1;
		if (layoutState != null) {
			layoutState.currentPosition = 0;
			layoutState.allItems.clear();
		}
		this.removeAllViews();
	}

	@Override
	public final void resetLayout() {
		this.onConfigChanged();
	}

	@Override
	public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
		// -2 is WRAP_CONTENT for both width and height.
		return new RecyclerView.LayoutParams(-2, -2);
	}

	/**
	 * Copies the position and padded edge of the first visible child (the last one when laying out
	 * from the end) into the anchor. Returns false when there are no children or no usable child,
	 * and the caller then anchors at position 0.
	 */
	private boolean findAnchorFromChildren(RecyclerView.Recycler recycler, RecyclerView.State state, StickyLayoutManager.AnchorInfo anchor) {
		if (this.getChildCount() == 0) {
			return false;
		} else {
			View child;
			if (anchor.layoutFromEnd) {
				child = this.findOneVisibleChild(this.getChildCount() - 1, -1, state.getItemCount());
			} else {
				child = this.findOneVisibleChild(0, this.getChildCount(), state.getItemCount());
			}

			if (child != null) {
				anchor.assignFromView(child);
				if (!state.isPreLayout() && this.supportsPredictiveItemAnimations()) {
					boolean notVisible;
					// In a real (non-pre) layout with predictive animations, a child lying wholly
					// outside the padded area still gives its position, but the coordinate snaps
					// to the padded edge.
					if (this.orientationHelper.getDecoratedStart(child) >= this.orientationHelper.getEndAfterPadding() || this.orientationHelper.getDecoratedEnd(child) < this.orientationHelper.getStartAfterPadding()) {
						notVisible = true;
					} else {
						notVisible = false;
					}

					if (notVisible) {
						anchor.coordinate = anchor.layoutFromEnd ? this.orientationHelper.getEndAfterPadding() : this.orientationHelper.getStartAfterPadding();
					}
				}

				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Scans children from fromIndex towards toIndex (exclusive) and widens each child's bounds by
	 * the padding stored for it. It returns the first non-removed child that overlaps the padded
	 * area, otherwise the first non-removed child in range, and otherwise the first removed one.
	 * Every scanned position needs an entry in allItems.
	 */
	private View findOneVisibleChild(int fromIndex, int toIndex, int itemCount) {
		this.ensureLayoutState();

		int start = this.orientationHelper.getStartAfterPadding();
		int end = this.orientationHelper.getEndAfterPadding();
		int next = toIndex > fromIndex ? 1 : -1;
		View partiallyVisible = null;
		View invalidMatch = null;

		for (int i = fromIndex; i != toIndex; i += next) {
			View candidate = this.getChildAt(i);
			int pos = this.getPosition(candidate);
			int padding = this.layoutState.allItems.get(pos).padding;
			if (pos >= 0 && pos < itemCount) {
				if (((RecyclerView.LayoutParams) candidate.getLayoutParams()).isItemRemoved()) {
					if (invalidMatch == null) {
						invalidMatch = candidate;
					}
				} else {
					// Example: area 0..1000, child decorated 990..1100 with padding 20 gives 970 <
					// 1000 and 1120 >= 0, so the child counts as visible.
					if (this.orientationHelper.getDecoratedStart(candidate) - padding < end && this.orientationHelper.getDecoratedEnd(candidate) + padding >= start) {

						return candidate;
					}
					if (partiallyVisible == null) {
						partiallyVisible = candidate;
					}
				}
			}
		}

		return partiallyVisible != null ? partiallyVisible : invalidMatch;
	}

	@Override
	public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "onLayoutChildren");

		// scrollToPosition and setContentOffset set this just before they fill or scroll by
		// themselves; the next layout pass is skipped once so it does not rebuild over their
		// result.
		if (this.smoothScrollEnabled) {
			this.smoothScrollEnabled = false;
			return;
		}
		cachedRecycler = recycler;
		cachedState = state;
		this.ensureLayoutState();
		if (this.layoutCallback != null) {
			layoutCallback.beforeLayout(this);
			layoutCallback.afterLayout(this);
		}

		// Restores an offset that setContentOffset requested before the first layout by scaling the
		// stored spec against the measured size, clamped at 0. A zero offset needs no catch-up
		// fill, so pendingLayoutFix is dropped.
		if (this.pendingSizeRestore) {
			this.scrollX = (int) AnimatedLayout.Dimens.toPixels(this.pendingWidth, 268435456L, hostView.getMeasuredWidth());
			this.scrollY = (int) AnimatedLayout.Dimens.toPixels(this.pendingHeight, 268435456L, this.hostView.getMeasuredHeight());
			if (this.scrollX < 0) {
				this.scrollX = 0;
			}

			if (this.scrollY < 0) {
				this.scrollY = 0;
			}

			if (this.scrollX == 0 && this.scrollY == 0) {
				this.pendingLayoutFix = false;
			}
			this.pendingSizeRestore = false;
		}
		// The limits are recomputed on every pass because the host's measured size can change
		// between passes.
		horizontalStartLimit = (int) AnimatedLayout.Dimens.toPixels(this.minWidthSpec, 268435456L, this.hostView.getMeasuredWidth());
		verticalStartLimit = (int) AnimatedLayout.Dimens.toPixels(this.minHeightSpec, 268435456L, this.hostView.getMeasuredHeight());

		// An end limit is only replaced when a max spec was given; otherwise it keeps its previous
		// value, starting at -1.
		if (maxWidthSpec != -1) {
			horizontalEndLimit = (int) AnimatedLayout.Dimens.toPixels(this.maxWidthSpec, 268435456L, this.hostView.getMeasuredWidth());
		}

		if (maxHeightSpec != -1) {
			verticalEndLimit = (int) AnimatedLayout.Dimens.toPixels(this.maxHeightSpec, 268435456L, this.hostView.getMeasuredHeight());
		}

		// With an empty adapter every view is recycled and nothing else is set up.
		if (state.getItemCount() == 0) {
			removeAndRecycleAllViews(recycler);
			return;
		}
		int position;
		anchorInfo.reset();
		anchorInfo.layoutFromEnd = false;
		StickyLayoutManager.AnchorInfo anchor = this.anchorInfo;
		boolean valid = true;
		// A pending position is honoured only outside pre-layout. An out-of-range value is
		// discarded and the anchor is found from the children instead.
		if (!state.isPreLayout() && this.pendingScrollPosition != -1) {
			if (this.pendingScrollPosition < 0 || this.pendingScrollPosition >= state.getItemCount()) {
				KonyApplication.getLogger().log(2, "KonyGridLayoutManager", "ignoring invalid scroll position " + this.pendingScrollPosition);
				this.pendingScrollPosition = -1;
				valid = false;
			}

			if (valid) {
				anchor.position = this.pendingScrollPosition;
				anchor.layoutFromEnd = false;
				anchor.coordinate = this.orientationHelper.getStartAfterPadding();
			}
		} else {
			valid = false;
		}

		if (valid) {
			KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "updated anchor info from pending information");
		} else if (!this.findAnchorFromChildren(recycler, state, anchor)) {
			KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "deciding anchor info for fresh state");
			anchor.coordinate = anchor.layoutFromEnd ? this.orientationHelper.getEndAfterPadding() : this.orientationHelper.getStartAfterPadding();
			anchor.position = 0;
		} else {
			KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "updated anchor info from existing children");
		}

		StringBuilder sb = new StringBuilder();
		sb.append("Anchor info:");
		sb.append(this.anchorInfo);
		KonyApplication.getLogger().log(0, "KonyGridLayoutManager", sb.toString());
		// All children go to scrap, and fill rebuilds everything from the anchor, reusing views
		// from the recycler.
		this.detachAndScrapAttachedViews(recycler);
		StickyLayoutManager.AnchorInfo currentAnchor = this.anchorInfo;
		position = currentAnchor.position;
		int availableScroll = currentAnchor.coordinate;
		LayoutState layoutState = this.layoutState;
		// Forward fill from the anchor: availableSpace runs from the anchor to the padded end, the
		// first line gets the full cross size, and a scrollingOffset of Integer.MIN_VALUE turns
		// off the recycle step in fill.
		layoutState.availableSpace = this.orientationHelper.getEndAfterPadding() - availableScroll;
		layoutState.itemDirection = 1;
		layoutState.currentPosition = position;
		layoutState.layoutDirection = 1;
		layoutState.coordinate = availableScroll;
		layoutState.scrollingOffset = Integer.MIN_VALUE;
		layoutState.remainingSpace = this.orientationHelper.getTotalSpaceInOther();
		layoutState.nextCoordinate = orientationHelper.getStartAfterPaddingOther();
		layoutState.lineMaxSize = 0;
		layoutState.currentLine.clear();
		this.needsFill = false;
		this.fill(recycler, this.layoutState, state);
	}

	/**
	 * Returns the scroll-axis space consumed, which is availableSpace at entry minus
	 * availableSpace at exit. It first recycles children scrolled off the leading side, then adds
	 * views line by line until the space is used up or the items run out. pendingLayoutFix and
	 * scrollToPending make it go on past the visible space.
	 */
	private int fill(RecyclerView.Recycler recycler, StickyLayoutManager.LayoutState layoutState, RecyclerView.State state) {
		int availableSpace = layoutState.availableSpace;
		ViewInfo viewInfo;
		// Only a scroll sets scrollingOffset; it is the distance of content that already lies
		// beyond the edge.
		if (layoutState.scrollingOffset != Integer.MIN_VALUE) {
			// Negative space means the scroll is shorter than the overhang, so the recycle
			// threshold shrinks to the scroll amount. Example: overhang 100 and scroll 30 give
			// availableSpace -70 and scrollingOffset 30.
			if (layoutState.availableSpace < 0) {
				layoutState.scrollingOffset += layoutState.availableSpace;
			}

			// Filling backward: walks from the last child towards the first and stops at the first
			// child whose padded start lies before end minus the offset. recycleViewsRange then
			// removes every child after it.
			if (layoutState.layoutDirection == -1) {
				int scrollingOffset = layoutState.scrollingOffset;
				int childCount = this.getChildCount();
				if (scrollingOffset >= 0) {
					int limit = this.orientationHelper.getEnd() - scrollingOffset;
					int lastIndex = childCount - 1;
					for (int i = lastIndex; i >= 0; i--) {
						View child = this.getChildAt(i);
						int position = this.getPosition(child);
						int padding = this.layoutState.allItems.get(position).padding;
						if (this.orientationHelper.getDecoratedStart(child) - padding < limit) {
							this.recycleViewsRange(recycler, lastIndex, i);
							break;
						}
					}
				} else {
					KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "Called recycle from end with a negative value. This might happen during layout changes but may be sign of a bug");
				}
			} else {
				// Filling forward: finds the first child whose padded end passes the offset and
				// recycles all children before it.
				int scrollingOffset = layoutState.scrollingOffset;
				if (scrollingOffset >= 0) {
					int childCount = this.getChildCount();
					for (int i = 0; i < childCount; i++) {
						View child = this.getChildAt(i);
						int position = this.getPosition(child);
						int padding = this.layoutState.allItems.get(position).padding;
						if (this.orientationHelper.getDecoratedEnd(child) + padding > scrollingOffset) {
							this.recycleViewsRange(recycler, 0, i);
							break;
						}
					}
				} else {
					KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "Called recycle from start with a negative value. This might happen during layout changes but may be sign of a bug");
				}
			}
		}

		boolean refilled;
		while (true) {
			// Precedence makes this (space used up and no pending pass) or no items left; so a
			// pending pass keeps the loop running until the adapter runs out.
			if (layoutState.availableSpace <= 0 && !this.pendingLayoutFix && !this.scrollToPending || !layoutState.hasMore(state)) {
				break;
			}

			// Runs once per completed forward line. When space runs out, availableSpace is reset
			// to one screen, and if the line still lies before the offset all views are thrown
			// away so that only lines near the offset stay attached. Once a line starts at or
			// beyond offset plus end, the children are shifted by -offset and filling stops.
			// Example: scrollY 2500 and end 1000 stop at coordinate 3500 and then shift by -2500.
			if (this.pendingLayoutFix && layoutState.allItems.size() > 0 && this.needsFill) {
				this.needsFill = false;
				int lineCoordinate = layoutState.coordinate;
				if (layoutState.availableSpace <= 0) {
					layoutState.availableSpace = this.orientationHelper.getEndAfterPadding();
					refilled = true;
				} else {
					refilled = false;
				}

				if (lineCoordinate < this.getLayoutOffset() && refilled && layoutState.hasMore(state)) {
					this.removeAndRecycleAllViews(recycler);
				} else if (lineCoordinate >= this.getLayoutOffset() + this.orientationHelper.getEndAfterPadding()) {
					this.pendingLayoutFix = false;
					this.orientationHelper.offsetChildren(-this.getLayoutOffset());
					break;
				}
			}

			// Like the previous step, but it discards screens until currentPosition passes the
			// target. It then sets the offset to the target's leading edge, or aligns the target's
			// far edge with the total space when every item is placed. It hands over to
			// pendingLayoutFix so the screen around the target gets filled.
			if (this.scrollToPending && layoutState.allItems.size() > 0 && this.needsFill) {
				this.needsFill = false;
				if (layoutState.availableSpace <= 0) {
					layoutState.availableSpace = this.orientationHelper.getEndAfterPadding();
					refilled = true;
				} else {
					refilled = false;
				}

				if (layoutState.currentPosition <= this.scrollTargetPosition && refilled) {
					this.removeAndRecycleAllViews(recycler);
				} else if (layoutState.currentPosition > this.scrollTargetPosition) {
					this.scrollToPending = false;
					viewInfo = layoutState.allItems.get(this.scrollTargetPosition);
					if (this.orientation == 1) {
						if (layoutState.currentPosition == state.getItemCount()) {
							this.scrollX = viewInfo.right + viewInfo.padding - this.orientationHelper.getTotalSpace();
						} else {
							this.scrollX = viewInfo.left;
						}
					} else if (layoutState.currentPosition == state.getItemCount()) {
						this.scrollY = viewInfo.bottom + viewInfo.padding - this.orientationHelper.getTotalSpace();
					} else {
						this.scrollY = viewInfo.top;
					}
					this.pendingLayoutFix = true;
				}
			}

			viewInfo = new StickyLayoutManager.ViewInfo();
			View view = recycler.getViewForPosition(layoutState.currentPosition);
			// The position advances before the view is measured, so each give-back path below has
			// to undo this step.
			layoutState.currentPosition += layoutState.itemDirection;
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// A WRAP_CONTENT width is forced to the full width of the layout manager before
			// measuring.
			if (params.width == -2) {
				params.width = this.getWidth();
			}

			this.measureChildWithMargins(view, 0, 0);
			if (layoutState.layoutDirection == 1) {
				// secondarySize is the size across the scroll axis, which uses up line space;
				// primarySize is the size along it, which sets the line height.
				viewInfo.secondarySize = this.orientationHelper.getDecoratedMeasurementInOther(view);
				viewInfo.primarySize = this.orientationHelper.getDecoratedMeasurement(view);
				layoutState.remainingSpace = layoutState.remainingSpace - viewInfo.secondarySize;
				// The view does not fit on the open line, so that line is closed and its height is
				// charged against availableSpace. The view is given back when space is gone, or
				// when a pending pass must first check the line it just closed.
				if (layoutState.remainingSpace < 0) {
					if (layoutState.currentLine.size() > 0) {
						this.distributeExtraSpace(1);
						layoutState.availableSpace -= layoutState.lineMaxSize;
					}

					if (layoutState.availableSpace <= 0 || this.pendingLayoutFix && this.needsFill || this.scrollToPending && this.needsFill) {
						// no room left: give the view back and take this position again on the next pass
						recycler.recycleView(view);
						--layoutState.currentPosition;
						continue;
					}
				}
				this.addView(view);

				// The view fits: it is placed at nextCoordinate on the open line, and lineMaxSize
				// keeps the tallest primarySize seen so far.
				if (layoutState.remainingSpace >= 0) {
					if (viewInfo.primarySize > layoutState.lineMaxSize) {
						layoutState.lineMaxSize = viewInfo.primarySize;
					}

					if (this.orientation == 2) {
						viewInfo.left = layoutState.nextCoordinate;
						viewInfo.right = viewInfo.left + viewInfo.secondarySize;
						viewInfo.top = layoutState.coordinate;
						viewInfo.bottom = layoutState.coordinate + viewInfo.primarySize;
					} else {
						viewInfo.top = layoutState.nextCoordinate;
						viewInfo.bottom = viewInfo.top + viewInfo.secondarySize;
						viewInfo.left = layoutState.coordinate;
						viewInfo.right = viewInfo.left + viewInfo.primarySize;
					}

					layoutState.nextCoordinate += viewInfo.secondarySize;
					layoutState.currentLine.put(this.getPosition(view), viewInfo);
					// The line stays open while cross space and items remain; an exact fit or the
					// last item closes it. Example: layout space 1000 and items 300 wide leave 100
					// after three items, and a fourth would give -200, so it starts the next line.
					if (layoutState.remainingSpace != 0 && layoutState.hasMore(state)) {
						continue;
					}

					this.distributeExtraSpace(1);
					layoutState.remainingSpace = this.orientationHelper.getTotalSpaceInOther();
					layoutState.availableSpace -= layoutState.lineMaxSize;
				} else {
					// The view opens a new line after the one just closed. A view wider than the
					// line is clamped to the full cross size and leaves 0 space.
					layoutState.remainingSpace = this.orientationHelper.getTotalSpaceInOther() - viewInfo.secondarySize;
					if (layoutState.remainingSpace < 0) {
						layoutState.remainingSpace = 0;
						viewInfo.secondarySize = this.orientationHelper.getTotalSpaceInOther();
					}
					// Moves past the closed line using its lineMaxSize, which distributeExtraSpace
					// left in place, before the new line takes this view's height.
					layoutState.coordinate += layoutState.lineMaxSize;
					layoutState.lineMaxSize = viewInfo.primarySize;
					layoutState.currentLine.put(this.getPosition(view), viewInfo);
					if (this.orientation == 2) {
						viewInfo.left = this.orientationHelper.getStartAfterPaddingOther();
						viewInfo.right = viewInfo.left + viewInfo.secondarySize;
						viewInfo.top = layoutState.coordinate;
						viewInfo.bottom = viewInfo.top + viewInfo.primarySize;
					} else {
						viewInfo.top = this.orientationHelper.getStartAfterPaddingOther();
						viewInfo.bottom = viewInfo.top + viewInfo.secondarySize;
						viewInfo.left = layoutState.coordinate;
						viewInfo.right = viewInfo.left + viewInfo.primarySize;
					}

					layoutState.nextCoordinate = this.orientationHelper.getStartAfterPaddingOther();
					layoutState.nextCoordinate += viewInfo.secondarySize;
					if (layoutState.hasMore(state) && layoutState.remainingSpace != 0) {
						continue;
					}

					this.distributeExtraSpace(1);
					layoutState.availableSpace -= layoutState.lineMaxSize;
					layoutState.remainingSpace = this.orientationHelper.getTotalSpaceInOther();
				}

				// After a line closes, the coordinate moves past its height and the cross cursor
				// returns to the start padding.
				layoutState.coordinate += layoutState.lineMaxSize;
				layoutState.nextCoordinate = this.orientationHelper.getStartAfterPaddingOther();
				layoutState.lineMaxSize = 0;
			} else {
				// Filling backward reuses the geometry stored by a forward pass; the line height
				// comes from rowSize, not from measuring.
				viewInfo = layoutState.allItems.get(this.getPosition(view));
				layoutState.lineMaxSize = viewInfo.rowSize;
				// gapStart 0 marks a new line. startCoordinate minus the start padding is the
				// cross extent the line used, so items are placed from that end back towards the
				// start.
				if (layoutState.gapStart == 0) {
					layoutState.gapStart = viewInfo.startCoordinate - this.orientationHelper.getStartAfterPaddingOther();
					layoutState.remainingSpace = layoutState.gapStart;
					layoutState.nextCoordinate = layoutState.gapStart;
				}

				layoutState.remainingSpace -= viewInfo.secondarySize;
				// Going negative means the view belongs to an earlier line, so the line built so
				// far is closed; if no space is left the view is given back.
				if (layoutState.remainingSpace < 0) {
					this.distributeExtraSpace(-1);
					layoutState.availableSpace -= layoutState.lineMaxSize;
					if (layoutState.availableSpace <= 0) {
						// no room left: give the view back and take this position again on the next pass
						recycler.recycleView(view);
						++layoutState.currentPosition;
						continue;
					}
				}
				// Adding at index 0 keeps the attached children in adapter order while filling
				// backward.
				this.addView(view, 0);

				if (layoutState.remainingSpace >= 0) {
					if (this.orientation == 2) {
						viewInfo.right = layoutState.nextCoordinate;
						viewInfo.left = viewInfo.right - viewInfo.secondarySize;
						layoutState.nextCoordinate -= viewInfo.secondarySize;
						viewInfo.top = layoutState.coordinate - layoutState.lineMaxSize;
						viewInfo.bottom = viewInfo.top + viewInfo.primarySize;
					} else {
						viewInfo.bottom = layoutState.nextCoordinate;
						viewInfo.top = viewInfo.bottom - viewInfo.secondarySize;
						layoutState.nextCoordinate -= viewInfo.secondarySize;
						viewInfo.left = layoutState.coordinate - layoutState.lineMaxSize;
						viewInfo.right = viewInfo.left + viewInfo.primarySize;
					}

					layoutState.currentLine.put(this.getPosition(view), viewInfo);
					// The line is filled back exactly to the start, so it is laid out and the
					// coordinate moves before it; gapStart is reset so the next view opens a new
					// line.
					if (layoutState.remainingSpace == 0) {
						this.distributeExtraSpace(-1);
						layoutState.availableSpace -= layoutState.lineMaxSize;
						layoutState.coordinate -= layoutState.lineMaxSize;
						layoutState.lineMaxSize = 0;
						layoutState.gapStart = 0;
					}
				} else {
					// Opens the previous line with this view at its far end, using the cross
					// extent stored for that line.
					layoutState.coordinate -= layoutState.lineMaxSize;
					layoutState.gapStart = viewInfo.startCoordinate;
					layoutState.remainingSpace = layoutState.gapStart;
					layoutState.nextCoordinate = layoutState.gapStart;
					layoutState.remainingSpace -= viewInfo.secondarySize;
					if (this.orientation == 2) {
						viewInfo.right = layoutState.nextCoordinate;
						viewInfo.left = viewInfo.right - viewInfo.secondarySize;
						layoutState.nextCoordinate -= viewInfo.secondarySize;
						viewInfo.top = layoutState.coordinate - layoutState.lineMaxSize;
						viewInfo.bottom = viewInfo.top + viewInfo.primarySize;
					} else {
						viewInfo.bottom = layoutState.nextCoordinate;
						viewInfo.top = viewInfo.bottom - viewInfo.secondarySize;
						layoutState.nextCoordinate -= viewInfo.secondarySize;
						viewInfo.left = layoutState.coordinate - layoutState.lineMaxSize;
						viewInfo.right = viewInfo.left + viewInfo.primarySize;
					}
					layoutState.currentLine.put(this.getPosition(view), viewInfo);
				}
			}
		}

		// Once all items are placed and the content overhangs the end, the offset is clamped so
		// the content ends at the end edge. Example: coordinate 3200 and end 1000 give overflow
		// 2200, so a scrollY of 2500 becomes 2200 and the children move up 2200.
		if (this.pendingLayoutFix) {
			this.pendingLayoutFix = false;

			int overflow = layoutState.coordinate - this.orientationHelper.getEndAfterPadding();
			if (!layoutState.hasMore(state) && overflow > 0) {
				// When the first item's leading space is larger than the overflow, the content is
				// scrolled back by the difference first.
				int firstPos = this.getPosition(this.getChildAt(0));
				viewInfo = layoutState.allItems.get(firstPos);
				if (this.orientation == 2) {
					int extraSpace = viewInfo.top - viewInfo.padding;
					if (extraSpace > overflow) {
						this.scrollByAmount(-(extraSpace - overflow), false);
					}
				} else {
					int extraSpace = viewInfo.left - viewInfo.padding;
					if (extraSpace > overflow) {
						this.scrollByAmount(-(extraSpace - overflow), false);
					}
				}
			}

			if (overflow > 0 && this.getLayoutOffset() > overflow) {
				if (this.orientation == 2) {
					this.scrollY = overflow;
				} else {
					this.scrollX = overflow;
				}
				this.orientationHelper.offsetChildren(-this.getLayoutOffset());
			} else {
				this.orientationHelper.offsetChildren(-this.getLayoutOffset());
			}
		}

		// Resolves a target the loop did not reach before the items ran out, using the same
		// leading-edge or trailing-edge rule as in the loop, and then applies the offset.
		if (this.scrollToPending) {
			this.scrollToPending = false;

			viewInfo = layoutState.allItems.get(this.scrollTargetPosition);
			if (this.orientation == 1) {
				if (layoutState.currentPosition == state.getItemCount()) {
					this.scrollX = viewInfo.right + viewInfo.padding - this.orientationHelper.getTotalSpace();
				} else {
					this.scrollX = viewInfo.left;
				}
			} else if (layoutState.currentPosition == state.getItemCount()) {
				this.scrollY = viewInfo.bottom + viewInfo.padding - this.orientationHelper.getTotalSpace();
			} else {
				this.scrollY = viewInfo.top;
			}
			this.orientationHelper.offsetChildren(-this.getLayoutOffset());
		}
		return availableSpace - layoutState.availableSpace;
	}

	private int getLayoutOffset() {
		// Picks whichever offset matches the scroll axis.
		return this.orientation == 2 ? this.scrollY : this.scrollX;
	}

	@Override
	public final void onLayoutCompleted(RecyclerView.State state) {
		super.onLayoutCompleted(state);
		// A pending scroll position lasts for one pass only.
		this.pendingScrollPosition = -1;
		this.anchorInfo.reset();
	}

	@Override
	public final void scrollToPosition(int position) {
		this.scrollTargetPosition = position;
		this.scrollToPending = true;
		if (this.laidOut) {
			int pos = this.getPosition(this.getLastChild());
			if (this.scrollTargetPosition >= pos && layoutState.hasMore(cachedState)) {
				this.smoothScrollEnabled = true;
				layoutState.layoutDirection = 1;
				this.updateLayoutState(layoutState.layoutDirection, this.orientationHelper.getEndAfterPadding(), false);
				// fill works in on-screen coordinates here, so the offset already scrolled is added back.
				int previousOffset = this.getLayoutOffset();
				this.fill(cachedRecycler, layoutState, cachedState);
				if (this.orientation == 2) {
					this.scrollY += previousOffset;
				} else {
					this.scrollX += previousOffset;
				}
				return;
			}
		}
		this.onConfigChanged();
	}

	/**
	 * Places the finished line. Each item is centred on the line height (padding) and moved across
	 * by its gap offset (spacing), then laid out, reported to the selection listener and, when
	 * going forward, stored with rowSize and startCoordinate for later backward fills. Example:
	 * space 1000 and three items 300 wide leave 100, so the gap is 50 and the offsets are 0, 50
	 * and 100; a line height of 200 with an item 160 tall gives padding 20.
	 */
	private void distributeExtraSpace(int layoutDirection) {
		int remainingSpace;
		int size;
		if (layoutDirection == 1) {
			remainingSpace = this.orientationHelper.getTotalSpaceInOther() - layoutState.nextCoordinate;
			this.needsFill = true;
			int gapCount = layoutState.currentLine.size() - 1;
			int gapSize;
			// A line that ends with the adapter's last item keeps its items packed with no gaps.
			if (this.getPosition(this.getChildAt(this.getChildCount() - 1)) != cachedState.getItemCount() - 1) {
				// A lone item is centred: space 1000 and an item 400 wide give a gap of 300, so it
				// spans 300..700.
				if (gapCount == 0) {
					ViewInfo viewInfo = layoutState.currentLine.valueAt(0);
					gapSize = (this.orientationHelper.getTotalSpaceInOther() - viewInfo.secondarySize) / 2;
				} else if (gapCount > 0 && remainingSpace > 0) {
					gapSize = remainingSpace / gapCount;
				} else {
					gapSize = 0;
				}
			} else {
				gapSize = 0;
			}

			size = layoutState.currentLine.size();

			for (int j = 0; j < size; ++j) {
				int place = layoutState.currentLine.keyAt(j);
				View view = this.findViewByPosition(place);
				ViewInfo viewInfo = layoutState.currentLine.get(place);
				viewInfo.rowSize = layoutState.lineMaxSize;
				viewInfo.startCoordinate = layoutState.nextCoordinate;
				viewInfo.padding = (layoutState.lineMaxSize - viewInfo.primarySize) / 2;

				if (size == 1) {
					viewInfo.spacing = gapSize * 1;
				} else {
					viewInfo.spacing = j * gapSize;
				}
				if (orientation == 1) {
					viewInfo.left += viewInfo.padding;
					viewInfo.right += viewInfo.padding;
					viewInfo.top += viewInfo.spacing;
					viewInfo.bottom += viewInfo.spacing;
				} else {
					viewInfo.left += viewInfo.spacing;
					viewInfo.right += viewInfo.spacing;
					viewInfo.top += viewInfo.padding;
					viewInfo.bottom += viewInfo.padding;
				}

				this.layoutDecorated(view, viewInfo.left, viewInfo.top, viewInfo.right, viewInfo.bottom);
				this.notifySelected(place, view);
				layoutState.allItems.put(place, viewInfo);
			}
		} else {
			// Backward lines measure the leftover space from gapStart, the line extent stored
			// earlier, and always spread gaps. The ViewInfo objects are the ones already in
			// allItems and are changed in place.
			remainingSpace = this.orientationHelper.getTotalSpaceInOther() - layoutState.gapStart;
			int gapCount = layoutState.currentLine.size() - 1;
			int gapSize = 0;
			if (gapCount == 0) {
				ViewInfo viewInfo = layoutState.currentLine.valueAt(0);
				gapSize = (this.orientationHelper.getTotalSpaceInOther() - viewInfo.secondarySize) / 2;
			} else if (gapCount > 0 && remainingSpace > 0) {
				gapSize = remainingSpace / gapCount;
			}

			size = layoutState.currentLine.size();

			for (int j = 0; j < size; ++j) {
				int place = layoutState.currentLine.keyAt(j);
				View view = this.findViewByPosition(place);
				ViewInfo viewInfo = layoutState.currentLine.get(place);
				viewInfo.padding = (layoutState.lineMaxSize - viewInfo.primarySize) / 2;
				if (size == 1) {
					viewInfo.spacing = gapSize * 1;
				} else {
					viewInfo.spacing = j * gapSize;
				}
				if (orientation == 1) {
					viewInfo.left += viewInfo.padding;
					viewInfo.right += viewInfo.padding;
					viewInfo.top += viewInfo.spacing;
					viewInfo.bottom += viewInfo.spacing;
				} else {
					viewInfo.left += viewInfo.spacing;
					viewInfo.right += viewInfo.spacing;
					viewInfo.top += viewInfo.padding;
					viewInfo.bottom += viewInfo.padding;
				}
				this.layoutDecorated(view, viewInfo.left, viewInfo.top, viewInfo.right, viewInfo.bottom);
				this.notifySelected(place, view);
			}
		}
		// Empties the open line so the next one starts empty.
		layoutState.currentLine.clear();

	}

	/**
	 * Removes the children with indices in [start, end) when end > start, otherwise in (end,
	 * start], always from the highest index down so earlier indices do not shift.
	 */
	private void recycleViewsRange(RecyclerView.Recycler recycler, int start, int end) {
		if (start != end) {
			StringBuilder sb = new StringBuilder();
			sb.append("Recycling ");
			sb.append(Math.abs(start - end));
			sb.append(" items");
			KonyApplication.getLogger().log(0, "KonyGridLayoutManager", sb.toString());

			int i;
			if (end > start) {
				for (i = end - 1; i >= start; --i) {
					this.removeAndRecycleViewAt(i, recycler);
				}
			} else {
				for (i = start; i > end; --i) {
					this.removeAndRecycleViewAt(i, recycler);
				}
			}

		}
	}

	/**
	 * Creates the cursor and helper on first use: orientation 1 gets the horizontal helper and 2
	 * the vertical one. The constructor only ever produces 1 or 2.
	 */
	private void ensureLayoutState() {
		if (this.layoutState == null) {
			this.layoutState = new StickyLayoutManager.LayoutState();
		}

		if (this.orientationHelper == null) {
			OrientationHelper helper;
			switch (this.orientation) {
				case 1:
					helper = new HorizontalOrientationHelper(this);
					break;
				case 2:
					helper = new VerticalOrientationHelper(this);
					break;
				default:
					throw new IllegalArgumentException("invalid orientation");
			}

			this.orientationHelper = helper;
		}
	}

	@Override
	public final boolean canScrollVertically() {
		if (this.orientation == 2) {
			verticalScrollable = true;
			horizontalScrollable = false;
			return true;
		}
		return false;
	}

	@Override
	public final boolean canScrollHorizontally() {
		if (this.orientation == 1) {
			horizontalScrollable = true;
			verticalScrollable = false;
			return true;
		}
		return false;
	}

	@Override
	public final int getContentOffsetX() {
		// Returns the accumulated horizontal offset.
		return scrollX;
	}

	@Override
	public final int getContentOffsetY() {
		// Returns the accumulated vertical offset scrollY.
		return scrollY;
	}

	@Override
	public final void setContentOffset(long width, long height) {
		if (this.orientation == 1) {
			this.pendingWidth = width;
		} else {
			this.pendingHeight = height;
		}
		if (this.laidOut) {
			int newScrollX = (int) AnimatedLayout.Dimens.toPixels(this.pendingWidth, 268435456L, this.hostView.getMeasuredWidth());
			int newScrollY = (int) AnimatedLayout.Dimens.toPixels(this.pendingHeight, 268435456L, this.hostView.getMeasuredHeight());
			if (newScrollX < 0) {
				newScrollX = 0;
			}

			if (newScrollY < 0) {
				newScrollY = 0;
			}

			if (this.orientation == 1) {

				// Both branches give newScrollX - scrollX; for example, offset 400 and target 250
				// give -150.
				int deltaX = 0;
				if (newScrollX > this.scrollX) {
					deltaX = newScrollX - this.scrollX;
				} else {
					deltaX = -(this.scrollX - newScrollX);
				}

				this.smoothScrollEnabled = true;
				deltaX = this.scrollByAmount(deltaX, true);
				this.scrollX += deltaX;
			} else if (this.orientation == 2) {
				int deltaY = 0;

				if (newScrollY > this.scrollY) {
					deltaY = newScrollY - this.scrollY;
				} else {
					deltaY = -(this.scrollY - newScrollY);
				}

				this.smoothScrollEnabled = true;
				deltaY = this.scrollByAmount(deltaY, true);
				this.scrollY += deltaY;
			}
		} else {
			this.pendingLayoutFix = true;
			this.pendingSizeRestore = true;
		}
	}

	@Override
	public final int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (this.hostView.pullController != null && this.hostView.pullController.isDragging()) {
			return 0;
		}
		scrollDirection = 1;
		int scrolled = this.scrollByAmount(dy, true);
		this.scrollY += scrolled;
		if (this.edgeListener != null && this.verticalScrollable) {
			if (dy < 0 && this.lastVerticalOffset > this.verticalStartLimit && this.verticalStartLimit >= this.scrollY) {
				this.edgeListener.onReachingBeginning(this.scrollDirection);
			} else if (dy > 0 && this.lastVerticalOffset < this.verticalEndLimit && this.scrollY >= this.verticalEndLimit) {
				this.edgeListener.onReachingEnd(this.scrollDirection);
			}
			// With no end limit, the end is reported when every item is placed and the last
			// child's bottom sits exactly on the padded end.
			if (this.verticalEndLimit == -1 && this.getChildCount() > 0) {
				if (this.layoutState.currentPosition == state.getItemCount() && this.getDecoratedBottom(this.getChildAt(this.getChildCount() - 1)) == this.orientationHelper.getEndAfterPadding()) {
					this.edgeListener.onReachingEnd(this.scrollDirection);
				}
			}
			// The previous offset is only tracked while a listener is set.
			this.lastVerticalOffset = this.scrollY;
		}

		return scrolled;
	}

	@Override
	public final int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (this.hostView.pullController != null && this.hostView.pullController.isDragging()) {
			return 0;
		}
		scrollDirection = 0;
		int scrolled = this.scrollByAmount(dx, true);
		this.scrollX += scrolled;

		if (this.edgeListener != null && this.horizontalScrollable) {
			if (dx < 0 && this.lastHorizontalOffset > this.horizontalStartLimit && this.horizontalStartLimit >= this.scrollX) {
				this.edgeListener.onReachingBeginning(this.scrollDirection);
			} else if (dx > 0 && this.horizontalEndLimit != -1 && this.lastHorizontalOffset < this.horizontalEndLimit && this.scrollX >= this.horizontalEndLimit) {
				this.edgeListener.onReachingEnd(this.scrollDirection);
			}

			if (this.horizontalEndLimit == -1 && this.getChildCount() > 0) {
				if (this.layoutState.currentPosition == state.getItemCount() && this.getDecoratedRight(this.getChildAt(this.getChildCount() - 1)) == this.orientationHelper.getEndAfterPadding()) {
					this.edgeListener.onReachingEnd(this.scrollDirection);
				}
			}

			this.lastHorizontalOffset = this.scrollX;
		}
		return scrolled;
	}

	/**
	 * Returns the distance actually moved, with the sign of the request, after filling ahead of
	 * the move. consumed is the overhang that already existed plus what fill added. Example: a
	 * request of 200 with fill reporting 150 moves 150. A value of zero or less marks the axis as
	 * not scrollable, and a negative value moves nothing.
	 */
	private int scrollByAmount(int amount, boolean useExtraSpace) {
		if (this.getChildCount() != 0 && amount != 0) {
			this.ensureLayoutState();
			int layoutDirection;
			if (amount > 0) {
				layoutDirection = 1;
			} else {
				layoutDirection = -1;
			}

			int absDy = Math.abs(amount);
			this.updateLayoutState(layoutDirection, absDy, useExtraSpace);
			int consumed = layoutState.scrollingOffset + this.fill(this.cachedRecycler, this.layoutState, this.cachedState);

			if (consumed <= 0) {
				if (this.orientation == 2) {
					this.verticalScrollable = false;
				} else {
					this.horizontalScrollable = false;
				}
			} else if (this.orientation == 2) {
				this.verticalScrollable = true;
			} else {
				this.horizontalScrollable = true;
			}

			if (consumed < 0) {
				KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "Don't have any more elements to scroll");
				return 0;
			}
			if (absDy > consumed) {
				amount = layoutDirection * consumed;
			}
			// Children move opposite to the scroll, so a positive amount moves content towards the
			// start.
			this.orientationHelper.offsetChildren(-amount);
			return amount;
		} else {
			return 0;
		}
	}

	@Override
	public final boolean canPullHorizontal() {
		// Returns the flag that tracks whether horizontal scrolling is possible.
		return horizontalScrollable;
	}

	@Override
	public final boolean canPullVertical() {
		// Returns the flag that tracks whether vertical scrolling is possible.
		return verticalScrollable;
	}

	@Override
	public final void setReachingBeginningOffset(long itemWidth, long itemHeight) {
		minWidthSpec = itemWidth;
		minHeightSpec = itemHeight;
	}

	@Override
	public final void setReachingEndOffset(long itemWidth, long itemHeight) {
		maxWidthSpec = itemWidth;
		maxHeightSpec = itemHeight;
	}

	@Override
	public final void setReachingListener(CollectionWidget.ReachingListener listener) {
		edgeListener = listener;

	}

	/**
	 * Prepares the cursor to continue from an edge child. Forward, a new line starts after the
	 * last child's padded end, and scrollingOffset is how far that end lies past the padded end.
	 * Backward, it starts at the position before the first child, whose stored startCoordinate
	 * gives the line extent. When canUseExistingSpace is set, that overhang is taken off the space
	 * to fill.
	 */
	private void updateLayoutState(int layoutDirection, int requiredSpace, boolean canUseExistingSpace) {
		this.layoutState.layoutDirection = layoutDirection;
		int scrollingOffset = 0;
		int lineStart = 0;
		if (layoutDirection == 1) {
			View child = this.getLastChild();
			int position = this.getPosition(child);
			this.layoutState.itemDirection = 1;
			int verticalInset = this.layoutState.allItems.get(position).padding;
			scrollingOffset = this.orientationHelper.getDecoratedEnd(child) + verticalInset - this.orientationHelper.getEndAfterPadding();
			this.layoutState.remainingSpace = this.orientationHelper.getTotalSpaceInOther();
			this.layoutState.nextCoordinate = this.orientationHelper.getStartAfterPaddingOther();
			this.layoutState.coordinate = this.orientationHelper.getDecoratedEnd(child) + verticalInset;
			this.layoutState.currentPosition = position + this.layoutState.itemDirection;
			this.layoutState.lineMaxSize = 0;
			this.layoutState.gapStart = 0;
		} else {
			View child = this.getChildAt(0);
			int position = this.getPosition(child);
			this.layoutState.itemDirection = -1;
			this.layoutState.currentPosition = position + this.layoutState.itemDirection;
			int verticalInset = this.layoutState.allItems.get(position).padding;
			// This is how far the first child's padded start lies before the padded start edge.
			scrollingOffset = -this.orientationHelper.getDecoratedStart(child) + verticalInset + this.orientationHelper.getStartAfterPadding();
			StickyLayoutManager.ViewInfo viewInfo = this.layoutState.allItems.get(this.layoutState.currentPosition);
			// When the preceding position has no stored geometry, for example -1 before position
			// 0, the line extent stays 0.
			if (viewInfo != null) {
				lineStart = viewInfo.startCoordinate - this.orientationHelper.getStartAfterPaddingOther();
			}
			this.layoutState.gapStart = lineStart;
			this.layoutState.remainingSpace = lineStart;
			this.layoutState.nextCoordinate = lineStart;
			this.layoutState.coordinate = this.orientationHelper.getDecoratedStart(child) - verticalInset;
		}
		this.layoutState.availableSpace = requiredSpace;
		if (canUseExistingSpace) {
			this.layoutState.availableSpace -= scrollingOffset;
		}
		this.layoutState.scrollingOffset = scrollingOffset;
	}

	private View getLastChild() {
		return this.getChildAt(this.getChildCount() - 1);
	}

	@Override
	public final void setItemDisplayListener(CollectionWidget.ScrollPositionListener listener) {
		this.selectionListener = listener;

	}

	@Override
	public final int getLayoutMode() {
		return this.orientation;
	}

	/**
	 * Reports each placed item's adapter position to the selection listener; the holder is taken
	 * from the view's tag.
	 */
	private void notifySelected(int index, View view) {
		CollectionAdapter.ItemViewHolder holder = (CollectionAdapter.ItemViewHolder) view.getTag();
		if (this.selectionListener != null) {
			CollectionWidget.ScrollPositionListener listener = this.selectionListener;
			com.solvavo.api.ui.ContainerWidget dataRow = holder.itemWidget;
			listener.onScrollPosition(index);
		}

	}

	public final int getLayoutSpace() {
		return this.orientationHelper.getTotalSpaceInOther();
	}

	public final int getTotalSpace() {
		return orientationHelper.getTotalSpace();
	}

	@Override
	public final boolean canScrollLeft() {
		boolean loadMore = false;
		View child = this.getChildAt(0);
		int position = this.getPosition(child);
		if (position == 0) {
			StickyLayoutManager.ViewInfo viewInfo = layoutState.allItems.get(position);
			int okayToLoadMore = child.getLeft() - viewInfo.padding;
			if (okayToLoadMore >= 0) {
				loadMore = true;
			}
		}
		return loadMore;
	}

	@Override
	public final boolean canScrollUp() {
		boolean loadMore = false;
		View child = getChildAt(0);
		int position = getPosition(child);
		if (position == 0) {
			StickyLayoutManager.ViewInfo viewInfo = this.layoutState.allItems.get(position);
			int okayToLoadMore = child.getTop() - viewInfo.padding;
			if (okayToLoadMore >= 0) {
				loadMore = true;
			}
		}
		return loadMore;
	}

	@Override
	public final boolean canScrollRight() {
		View child = getLastChild();
		int position = getPosition(child);
		if (position == this.cachedState.getItemCount() - 1) {
			StickyLayoutManager.ViewInfo viewInfo = this.layoutState.allItems.get(position);
			int okayToLoadMore = getDecoratedRight(child) + viewInfo.padding;
			return okayToLoadMore <= this.orientationHelper.getEndAfterPadding();
		}
		return false;
	}

	@Override
	public final boolean canScrollDown() {
		View child = this.getLastChild();
		int position = this.getPosition(child);
		if (position == this.cachedState.getItemCount() - 1) {
			StickyLayoutManager.ViewInfo viewInfo = this.layoutState.allItems.get(position);
			int okayToLoadMore = this.getDecoratedBottom(child) + viewInfo.padding;
			return okayToLoadMore <= this.orientationHelper.getEndAfterPadding();
		}
		return false;
	}

	@Override
	public final void detachChildView(View child) {
	}

	/**
	 * The position and scroll-axis coordinate where onLayoutChildren starts filling.
	 */
	final class AnchorInfo {
		int position;
		int coordinate;
		boolean layoutFromEnd;

		/**
		 * A position of -1 and a coordinate of Integer.MIN_VALUE mean that no anchor is set.
		 */
		final void reset() {
			this.position = -1;
			this.coordinate = Integer.MIN_VALUE;
			this.layoutFromEnd = false;
		}

		@Override
		public final String toString() {
			return "AnchorInfo{mPosition=" + this.position + ", mCoordinate=" + this.coordinate + ", mLayoutFromEnd=" + this.layoutFromEnd + '}';
		}

		/**
		 * Takes the child's position and its padded leading edge (the trailing edge when laying
		 * out from the end). While a pull is in progress (pull state not 0), the coordinate comes
		 * from the host's top or left offset instead and restoredAnchor is set, so the first
		 * anchor after the pull ends does the same once more.
		 */
		public final void assignFromView(View child) {
			this.position = StickyLayoutManager.this.getPosition(child);
			int verticalInset = StickyLayoutManager.this.layoutState.allItems.get(this.position).padding;
			if (this.layoutFromEnd) {
				this.coordinate = StickyLayoutManager.this.orientationHelper.getDecoratedEnd(child) + verticalInset + StickyLayoutManager.this.orientationHelper.getTotalSpaceChange();
			} else {
				this.coordinate = StickyLayoutManager.this.orientationHelper.getDecoratedStart(child) - verticalInset;
			}
			if (StickyLayoutManager.this.hostView.pullController != null) {
				if (StickyLayoutManager.this.hostView.pullController.getSwipeState() != 0) {
					if (StickyLayoutManager.this.orientation == 2) {
						this.coordinate = StickyLayoutManager.this.hostView.topOffset;
					} else {
						this.coordinate = StickyLayoutManager.this.hostView.leftOffset;
					}
					StickyLayoutManager.this.restoredAnchor = true;
				} else {
					if (StickyLayoutManager.this.restoredAnchor) {
						if (StickyLayoutManager.this.orientation == 2) {
							this.coordinate = StickyLayoutManager.this.hostView.topOffset;
						} else {
							this.coordinate = StickyLayoutManager.this.hostView.leftOffset;
						}
						StickyLayoutManager.this.restoredAnchor = false;
					}
				}
			}

		}
	}

	/**
	 * Geometry for one item: primarySize runs along the scroll axis and secondarySize across it.
	 * padding centres the item on its line, spacing is its gap offset, startCoordinate is the
	 * line's cross-axis end when it was placed, rowSize is the line height, and left, top, right
	 * and bottom are its final bounds.
	 */
	protected final static class ViewInfo {
		public int primarySize;
		public int secondarySize;
		public int spacing;
		public int padding;
		public int startCoordinate;
		public int rowSize;
		public int bottom;
		public int left;
		public int right;
		public int top;
	}

	final static class LayoutState {
		/**
		 * Cross-axis space left on the open line.
		 */
		int remainingSpace;
		/**
		 * Scroll-axis space still to fill; each closed line subtracts its height.
		 */
		int availableSpace;

		/**
		 * The next adapter position to place; itemDirection is +1 going forward and -1 going
		 * backward.
		 */
		int currentPosition;
		int itemDirection;
		int scrollingOffset;
		int layoutDirection;
		/**
		 * Scroll-axis edge of the current line: its start when filling forward, its end when
		 * filling backward.
		 */
		int coordinate;
		/**
		 * Cross-axis position for the next item on the open line.
		 */
		int nextCoordinate;
		/**
		 * Items of the open line keyed by adapter position; distributeExtraSpace empties it.
		 */
		protected SparseArray<ViewInfo> currentLine = new SparseArray<>();
		/**
		 * Geometry of every item placed by a forward line, keyed by position; backward fills,
		 * anchors and edge checks read their padding from here.
		 */
		protected SparseArray<ViewInfo> allItems = new SparseArray<>();
		/**
		 * Cross extent of the line being rebuilt backward; 0 means the next view opens a new line.
		 */
		int gapStart = 0;
		int lineMaxSize = 0;

		/**
		 * True while currentPosition lies inside the adapter range, which stops both forward and
		 * backward fills at the ends.
		 */
		final boolean hasMore(RecyclerView.State state) {
			return this.currentPosition >= 0 && this.currentPosition < state.getItemCount();
		}

	}
}
