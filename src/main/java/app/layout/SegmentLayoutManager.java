/*
 * Lays out and scrolls RecyclerView items at positions computed by a flex layout engine, and keeps
 * its own pixel scroll offsets on both axes instead of the framework's. onLayoutChildren measures
 * items through the engine into a map of rects keyed by adapter position and a list of positions
 * that are tracked but not attached. Scroll calls move attached children, pass the delta to
 * shiftChildren to shift cached rects, attach items that now meet the viewport, then recycle
 * children that left it. Insert and remove notifications renumber that cache so the next pass can
 * measure only the changed range or be skipped. Edge listeners fire when scrolling crosses start
 * or end thresholds.
 */
package app.layout;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class SegmentLayoutManager extends OrientedLayoutManager implements LayoutContext {

    /**
     * Supplies the measured size, the hit rect and the adapter, and receives
     * offsetChildrenHorizontal/Vertical calls for attached views.
     */
    private CollectionView host;
    /**
     * Created for type 1 in the constructor; measures items, attaches them and lays out single
     * positions.
     */
    private FlexLayoutAlgorithm flexEngine;

    // Pending scroll offset
    private long offsetX;
    /**
     * Requested offsets in engine units, turned into pixels against the host's measured width and
     * height by AnimatedLayout.Dimens.toPixels.
     */
    private long offsetY;
    /**
     * Returned unchanged by getDefaultUnit.
     */
    private long defaultFlags = AnimatedLayout.Dimens.DEFAULT;

    // State
    private Rect viewport = new Rect();
    /**
     * Saved by onLayoutChildren for setContentOffset, scrollToPosition, onItemsRemoved and
     * refreshItem; null until a layout pass with at least one item has run.
     */
    private RecyclerView.Recycler recycler;
    private RecyclerView.State lastState = null;
    /**
     * Set when setContentOffset arrives before the first layout; the next onLayoutChildren converts
     * offsetX/offsetY and clears it.
     */
    private boolean pendingScrollReset = false;
    /**
     * Set by onConfigChanged so that exactly the next onItemsInserted returns without touching the
     * cache.
     */
    private boolean suppressRelayout = false;
    /**
     * Set by onItemsInserted; the next layout pass then measures only positions index to index +
     * count - 1 instead of rebuilding everything.
     */
    private boolean rangeChanged;
    /**
     * Viewport size from the previous layout pass; the next rebuild compares
     * contentWidth/contentHeight against it to decide whether to shrink the viewport.
     */
    private int parentWidth;
    private int parentHeight;
    /**
     * 1 allows both axes, 2 only vertical, 3 only horizontal, as read by
     * canScrollHorizontally/Vertically; any other value allows neither.
     */
    int scrollDirection = 1;

    // Scroll state
    private int scrollX;
    /**
     * Current offsets in pixels; the scroll methods keep them within 0..maxScrollX and
     * 0..maxScrollY.
     */
    private int scrollY;
    /**
     * Recomputed on every full layout pass as the gap between content size and viewport size on
     * each axis.
     */
    private int maxScrollX;
    private int maxScrollY;
    /**
     * dirForward for a positive delta, 0 otherwise; only the two scroll methods set and read it.
     */
    private int layoutDirection;
    private int dirBackward = 0;
    private int dirForward = 1;
    /**
     * 0 after a horizontal scroll and 1 after a vertical one; passed to the edge listener to name
     * the axis.
     */
    private int orientation;
    /**
     * -1 means unset; only when both are set do they replace the engine's measured content size.
     */
    private int contentWidth = -1;
    private int contentHeight = -1;

    // Callback registrations
    private CollectionWidget.ScrollPositionListener itemListener;
    private CollectionWidget.ReachingListener edgeListener;

    // Measurement data
    private ArrayList<Integer> visiblePositions;
    /**
     * Rects in viewport coordinates keyed by adapter position. visiblePositions, declared above,
     * is used by shiftChildren as the positions that have a rect but no attached view: it attaches
     * and drops those that meet the viewport, and recycleOffscreenViews adds back those that leave
     * it.
     */
    private SparseArray childRects;
    /**
     * Content size as [width, height], returned by the engine and reused by incremental passes.
     */
    private int[] measuredSize;

    // Range tracking for insert/remove
    private int index;
    /**
     * Range from the latest insert or remove notification.
     */
    private int count;

    // Previous scroll position for threshold detection
    private int lastScrollX = 0;
    /**
     * Offsets after the previous scroll call, so an edge callback fires only on the call that
     * crosses a threshold, not on every call beyond it.
     */
    private int lastScrollY = 0;

    // Start/end threshold positions
    private int startPxX = 0;
    /**
     * Pixel thresholds recomputed on every layout pass from contentStartX/Y and stickyEndX/Y; a
     * sticky value of -1 makes the scroll methods fire the end callback on reaching the maximum
     * offset instead.
     */
    private int startPxY = 0;
    private int stickyPxX = -1;
    private int stickyPxY = -1;
    /**
     * Thresholds in engine units, set by setReachingBeginningOffset and setReachingEndOffset; -1 leaves the sticky
     * end unset.
     */
    private long contentStartX = 0;
    private long contentStartY = 0;
    private long stickyEndX = -1;
    private long stickyEndY = -1;

    // Pending detached views (batch layout mode)
    private HashSet pendingViews;

    /**
     * Starts with vertical orientation, no explicit content size and engine type 1; pendingViews
     * collects views given to detachChildView for the next layout pass.
     */
    public SegmentLayoutManager(CollectionView host) {
        this.visiblePositions = new ArrayList<>();
        this.childRects = new SparseArray();
        this.pendingViews = new HashSet();
        this.orientation = 1;
        this.contentWidth = -1;
        this.contentHeight = -1;
        this.host = host;
        this.flexEngine = FlexLayoutAlgorithm.createForType(1);
    }

    /**
     * Scrolls to an absolute offset in engine units and returns without doing anything if the
     * converted target equals the current offset.
     */
    @Override
    public final void setContentOffset(long offsetX, long offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        // Until the manager has been laid out the host size is not final, so the offset is stored
        // and converted on the next layout pass.
        if (!laidOut) {
            // View not yet laid out; apply the offset on the next layout pass
            pendingScrollReset = true;
            return;
        }

        // Apply the scroll offset
        int targetX = (int) AnimatedLayout.Dimens.toPixels(this.offsetX, 268435456L, this.host.getMeasuredWidth());
        int targetY = (int) AnimatedLayout.Dimens.toPixels(this.offsetY, 268435456L, this.host.getMeasuredHeight());

        int deltaX, deltaY;

        // Both branches give target minus current; for example scrollX 100 and targetX 40 give
        // deltaX -60.
        if (targetX > scrollX) {
            deltaX = targetX - scrollX;
        } else {
            deltaX = -(scrollX - targetX);
        }

        if (targetY > scrollY) {
            deltaY = targetY - scrollY;
        } else {
            deltaY = -(scrollY - targetY);
        }

        if (deltaX == 0 && deltaY == 0) { return; }

        // Clamps the applied step at the edges; for example maxScrollX 500, scrollX 450, deltaX
        // 100 passes 500, so scrollX goes back to 450, deltaX becomes 50 and scrollX becomes 500.
        if (deltaX > 0) {
            scrollX += deltaX;
            if (scrollX > maxScrollX) {
                scrollX -= deltaX;
                deltaX = maxScrollX - Math.abs(scrollX);
                scrollX = maxScrollX;
            }
        } else {
            scrollX += deltaX;
            if (scrollX < 0) {
                scrollX -= deltaX;
                deltaX = -scrollX;
                scrollX = 0;
            }
        }
        // Children move against the scroll: a positive deltaX slides them left.
        host.offsetChildrenHorizontal(-deltaX);

        if (deltaY > 0) {
            scrollY += deltaY;
            if (scrollY > maxScrollY) {
                scrollY -= deltaY;
                deltaY = maxScrollY - Math.abs(scrollY);
                scrollY = maxScrollY;
            }
        } else {
            scrollY += deltaY;
            if (scrollY < 0) {
                scrollY -= deltaY;
                deltaY = -scrollY;
                scrollY = 0;
            }
        }
        host.offsetChildrenVertical(-deltaY);

        // Passes the children's movement on, so cached rects move and views are attached or recycled;
        // this uses the recycler saved by the last layout pass.
        this.shiftChildren(-deltaX, -deltaY, this.recycler, this.lastState);
    }

    @Override
    public final int getContentOffsetX() {
        return this.scrollX;
    }

    @Override
    public final int getContentOffsetY() {
        return this.scrollY;
    }

    /**
     * Brings the cached rect of a position to the viewport origin; the position must already have
     * an entry in childRects.
     */
    @Override
    public final void scrollToPosition(int position) {
        if (!laidOut) { return; }

        // Makes the next onLayoutChildren return at once, so the relayout the host requests does
        // not rebuild the cache and undo this offset.
        smoothScrollEnabled = true;

        Rect rect = (Rect) childRects.get(position);
        // Rects are relative to the viewport, so adding the current offset gives the content
        // position; for example scrollX 200 and rect.left 150 give targetX 350 and deltaX -150.
        int targetX = rect.left + scrollX;
        int targetY = rect.top + scrollY;

        int deltaX, deltaY;

        if (this.scrollX <= targetX) {
            deltaX = -(targetX - this.scrollX);
        } else {
            deltaX = this.scrollX - targetX;
        }

        if (this.scrollX <= targetY) {
            deltaY = -(targetY - this.scrollY);
        } else {
            deltaY = this.scrollY - targetY;
        }

        // Stored before clamping; the block below pulls them back to the maximum.
        this.scrollX = targetX;
        this.scrollY = targetY;

        if (deltaX == 0 && deltaY == 0) { return; }

        // Shrinks the step by the overflow; for example maxScrollX 300, targetX 350 and deltaX
        // -150 give an overflow of 50, deltaX -100 and scrollX 300.
        if (this.scrollX > this.maxScrollX) {
            int overflow = this.scrollX - this.maxScrollX;
            if (deltaX > 0) {
                deltaX = deltaX - overflow;
            } else {
                deltaX = deltaX + overflow;
            }
            this.scrollX = this.maxScrollX;
        }
        // deltaX is already negative for forward moves, so it is applied to children without
        // negation.
        this.host.offsetChildrenHorizontal(deltaX);

        if (this.scrollY > this.maxScrollY) {
            int overflow = this.scrollY - this.maxScrollY;
            if (deltaY > 0) {
                deltaY = deltaY - overflow;
            } else {
                deltaY = deltaY + overflow;
            }
            this.scrollY = this.maxScrollY;
        }
        this.host.offsetChildrenVertical(deltaY);

        this.shiftChildren(deltaX, deltaY, this.recycler, this.lastState);
    }

    @Override
    public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Children start as wrap-content; their real frames come from the engine's measurement and
        // layout.
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Logged on every pass, including the passes that are skipped below.
        KonyApplication.getLogger().log(0, "KonyFlexLayoutManager", "onLayoutChildren");

        // Skip the pass requested by a programmatic scroll or a removal
        if (smoothScrollEnabled) {
            smoothScrollEnabled = false;
            return;
        }

        // Apply pending scroll
        if (pendingScrollReset) {
            scrollX = (int) AnimatedLayout.Dimens.toPixels(offsetX, 268435456L, host.getMeasuredWidth());
            scrollY = (int) AnimatedLayout.Dimens.toPixels(offsetY, 268435456L, host.getMeasuredHeight());
            pendingScrollReset = false;
        }

        // Compute start threshold positions
        startPxX = (int) AnimatedLayout.Dimens.toPixels(contentStartX, 268435456L, host.getMeasuredWidth());
        startPxY = (int) AnimatedLayout.Dimens.toPixels(contentStartY, 268435456L, host.getMeasuredHeight());

        // -1 leaves the sticky threshold in pixels at its previous value, which starts as -1.
        if (stickyEndX != -1) {
            stickyPxX = (int) AnimatedLayout.Dimens.toPixels(stickyEndX, 268435456L, host.getMeasuredWidth());
        }
        if (stickyEndY != -1) {
            stickyPxY = (int) AnimatedLayout.Dimens.toPixels(stickyEndY, 268435456L, host.getMeasuredHeight());
        }

        // Handle batch layout mode (pendingViews set by detachChildView)
        int existingCount = this.getChildCount();
        if (this.pendingViews.size() > 0 && existingCount > 0) {
            Iterator it = this.pendingViews.iterator();
            while (it.hasNext()) {
                View child = (View) it.next();
                int pos = this.getPosition(child);
                if (pos < 0) { continue; }

                this.flexEngine.layoutChild(this, child, this.scrollX, this.scrollY);
                Rect bounds = (Rect) this.childRects.get(pos);
                bounds.left = child.getLeft();
                bounds.right = child.getRight();
                bounds.top = child.getTop();
                bounds.bottom = child.getBottom();
            }
            this.pendingViews.clear();
            return;
        }

        // Nothing to lay out when the data set is empty
        if (state.getItemCount() == 0) {
            this.removeAndRecycleAllViews(recycler);
            return;
        }

        // Keep for later scroll passes
        this.recycler = recycler;
        this.lastState = state;

        // Incremental pass after onItemsInserted: the engine takes the current size array and
        // returns it updated for each inserted position, so content size grows without a full
        // rebuild.
        if (this.rangeChanged) {
            int[] size = this.measuredSize;
            FlexLayoutAlgorithm engine = this.flexEngine;
            Rect vp = this.viewport;
            ArrayList positions = this.visiblePositions;
            SparseArray rects = this.childRects;
            int start = this.index;
            int total = start + this.count;
            for (int pos = start; pos < total; ++pos) {
                size = engine.measureItem(this, pos, recycler, vp, rects, positions, size);
            }
            this.measuredSize = size;
            this.rangeChanged = false;
        } else {
            // Full rebuild: all views go to scrap and both caches are cleared before the engine
            // measures every item again.
            this.detachAndScrapAttachedViews(recycler);
            this.visiblePositions.clear();
            this.childRects.clear();

            // Compute viewport
            this.host.getHitRect(this.viewport);
            this.viewport.left = 0;
            this.viewport.top = 0;

            // With an explicit content size smaller than the previous viewport on an axis, the
            // viewport is shrunk to that size on that axis; for example a hit rect 1080 wide,
            // contentWidth 800 and parentWidth 1080 give viewport.right 800. Since left and top
            // are already 0, the other branches leave the width and height as they are.
            if (this.contentWidth != -1 && this.contentHeight != -1) {
                if (this.contentWidth < this.parentWidth || this.contentHeight < this.parentHeight) {
                    if (this.contentWidth < this.parentWidth) {
                        this.viewport.right = this.contentWidth;
                    }
                    if (this.contentHeight < this.parentHeight) {
                        this.viewport.bottom = this.contentHeight;
                    }
                } else {
                    this.viewport = new Rect(0, 0,
                            this.viewport.right - this.viewport.left,
                            this.viewport.bottom - this.viewport.top);
                }
            } else {
                this.viewport.right = this.viewport.right - this.viewport.left;
                this.viewport.bottom = this.viewport.bottom - this.viewport.top;
            }

            // Measure all items
            this.measuredSize = this.flexEngine.measureItems(
                    this, recycler, state, this.viewport, this.visiblePositions, this.childRects);
        }

        // Compute parent dimensions
        this.parentWidth = this.viewport.right - this.viewport.left;
        this.parentHeight = this.viewport.bottom - this.viewport.top;

        // Content is never treated as smaller than the viewport, so the maximum scroll is 0 rather
        // than negative on a short list.
        if (this.measuredSize[0] < this.parentWidth) {
            this.measuredSize[0] = this.parentWidth;
        }
        if (this.measuredSize[1] < this.parentHeight) {
            this.measuredSize[1] = this.parentHeight;
        }

        // An explicit content size replaces the measured one but is still raised to the viewport
        // size on each axis.
        if (this.contentWidth != -1 && this.contentHeight != -1) {
            this.measuredSize[0] = this.contentWidth;
            this.measuredSize[1] = this.contentHeight;
            if (this.contentWidth < this.parentWidth) {
                this.measuredSize[0] = this.parentWidth;
            }
            if (this.contentHeight < this.parentHeight) {
                this.measuredSize[1] = this.parentHeight;
            }
        }

        // For example content 2400 tall in an 1800-tall viewport gives maxScrollY 600.
        this.maxScrollX = Math.abs(this.measuredSize[0] - this.parentWidth);
        this.maxScrollY = Math.abs(this.measuredSize[1] - this.parentHeight);

        int deltaX = 0;
        int deltaY = 0;
        boolean needsShift = false;

        // If the content shrank below the current offset, the offset is pulled back; for example
        // scrollY 900 with maxScrollY 600 gives deltaY 300 and scrollY 600, and shiftChildren
        // moves cached rects by that amount.
        if (this.scrollX > this.maxScrollX) {
            deltaX = this.scrollX - this.maxScrollX;
            this.scrollX = this.maxScrollX;
            needsShift = true;
        }
        if (this.scrollY > this.maxScrollY) {
            deltaY = this.scrollY - this.maxScrollY;
            this.scrollY = this.maxScrollY;
            needsShift = true;
        }

        if (needsShift) {
            this.shiftChildren(deltaX, deltaY, recycler, state);
        }
    }

    @Override
    public final void onItemsInserted(int startPos, int itemCount) {
        // Clears any skip flag so the layout pass that follows the insert is not swallowed.
        smoothScrollEnabled = false;

        if (this.getChildCount() == 0) { return; }

        if (this.suppressRelayout) {
            this.suppressRelayout = false;
            return;
        }

        // The next layout pass measures only the inserted range, using these values.
        this.rangeChanged = true;
        this.index = startPos;
        this.count = itemCount;

        // Remap indexes: items from the range start shift up
        int total = this.childRects.size();
        for (int pos = total - 1; pos > startPos - 1; --pos) {
            Object cached = this.childRects.get(pos);
            if (cached != null) {
                this.childRects.remove(pos);
            }
            this.childRects.put(pos + itemCount, cached);

            int idx = this.visiblePositions.indexOf(pos);
            if (idx != -1) {
                this.visiblePositions.remove(idx);
                this.visiblePositions.add(pos + itemCount);
            }
        }
    }

    @Override
    public final void onItemsRemoved(int startPos, int itemCount) {
        // With no attached views there is nothing to renumber, and the flag below is not set.
        if (this.getChildCount() == 0) { return; }

        // The removal is applied to the cache here, so the relayout the host triggers is skipped
        // by onLayoutChildren.
        smoothScrollEnabled = true;
        this.index = startPos;
        this.count = itemCount;

        int rangeEnd = startPos + itemCount;

        // Remove cached entries for the removed range
        for (int i = startPos; i < rangeEnd; ++i) {
            if (this.childRects.get(i) != null) {
                this.childRects.remove(i);
            }

            int idx = this.visiblePositions.indexOf(i);
            if (idx != -1) {
                this.visiblePositions.remove(idx);
            }

            View view = this.findViewByPosition(i);
            if (view != null) {
                this.removeAndRecycleView(view, this.recycler);
            }
        }

        // Remap downstream indexes
        int cacheSize = this.childRects.size();
        if (cacheSize > 0) {
            int lastIdx = this.childRects.keyAt(cacheSize - 1);
            for (int i = rangeEnd; i <= lastIdx; ++i) {
                Object cached = this.childRects.get(i);
                if (cached != null) {
                    this.childRects.remove(i);
                }
                this.childRects.put(i - itemCount, cached);

                int idx = this.visiblePositions.indexOf(i);
                if (idx != -1) {
                    this.visiblePositions.remove(idx);
                    this.visiblePositions.add(i - itemCount);
                }
            }
        }
    }

    @Override
    public final void onConfigChanged() {
        // The next insert notification is then ignored, since the cache is no longer in step with
        // the views.
        this.suppressRelayout = true;
        this.scrollX = 0;
        this.scrollY = 0;
        // Views are removed without being recycled; childRects keeps its rects, and only the
        // tracked positions are cleared.
        this.removeAllViews();
        this.visiblePositions.clear();
    }

    @Override
    public final void resetLayout() {
        this.onConfigChanged();
    }

    @Override
    public final int getParentWidth() { return this.getWidth(); }

    @Override
    public final int getParentHeight() { return this.getHeight(); }

    @Override
    public final int[] getChildBounds(View child, AnimatedLayout.LayoutParams params) {
        if (child.getVisibility() != View.GONE) {
            // GONE children are not measured again, so their last measured size is reported; the
            // width and height are written into params and also returned as [width, height].
            child.measure(this.getWidth(), this.getHeight());
        }
        params.width = child.getMeasuredWidth();
        params.height = child.getMeasuredHeight();
        return new int[]{ child.getMeasuredWidth(), child.getMeasuredHeight() };
    }

    @Override
    public final long getDefaultUnit() { return this.defaultFlags; }

    @Override
    public final int getLayoutMode() { return 3; }

    @Override
    public final int getContentTop() { return 0; }

    @Override
    public final boolean canScrollHorizontally() {
        // Horizontal for scrollDirection 1 (both axes) or 3 (horizontal only).
        return this.scrollDirection == 1 || this.scrollDirection == 3;
    }

    @Override
    public final boolean canScrollVertically() {
        // Vertical for scrollDirection 1 (both axes) or 2 (vertical only).
        return this.scrollDirection == 1 || this.scrollDirection == 2;
    }

    @Override
    public final int scrollHorizontallyBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Returns the pixels actually consumed; a value smaller than the request tells
        // RecyclerView the edge was reached.
        if (delta == 0) { return 0; }

        this.layoutDirection = delta > 0 ? this.dirForward : 0;
        this.orientation = 0;

        if (this.layoutDirection == this.dirForward) {
            this.scrollX += delta;

            // Fires onReachedEnd only on the call that moves scrollX from below stickyPxX to at or
            // past it, and only when canPullHorizontal holds for the new offset.
            if (this.edgeListener != null && this.canPullHorizontal()
                    && this.lastScrollX < this.stickyPxX && this.scrollX >= this.stickyPxX) {
                this.edgeListener.onReachingEnd(this.orientation);
            }

            // Clamps at the end; for example scrollX 480, maxScrollX 500 and delta 40 give 520, so
            // scrollX goes back to 480, delta becomes 20 and scrollX becomes 500.
            if (this.scrollX > this.maxScrollX) {
                this.scrollX -= delta;
                delta = this.maxScrollX - Math.abs(this.scrollX);
                this.scrollX = this.maxScrollX;
            }

            // With no sticky end set, the end callback fires once when the offset first lands on
            // maxScrollX.
            if (this.edgeListener != null
                    && this.stickyPxX == -1 && this.lastScrollX != this.maxScrollX
                    && this.scrollX == this.maxScrollX) {
                this.edgeListener.onReachingEnd(this.orientation);
            }
        } else {
            this.scrollX += delta;

            // Fires onReachedStart only when this call moves scrollX from above startPxX to at or
            // below it.
            if (this.edgeListener != null && this.canPullHorizontal()
                    && this.lastScrollX > this.startPxX && this.startPxX >= this.scrollX) {
                this.edgeListener.onReachingBeginning(this.orientation);
            }

            // Clamps at 0; for example scrollX 10 and delta -30 give delta -10 and scrollX 0.
            if (this.scrollX < 0) {
                this.scrollX -= delta;
                delta = -this.scrollX;
                this.scrollX = 0;
            }

            if (this.edgeListener != null
                    && this.startPxX == -1 && this.lastScrollX != 0 && this.scrollX == 0) {
                this.edgeListener.onReachingBeginning(this.orientation);
            }
        }

        // Recorded after clamping, so the next call's threshold checks start from the offset
        // actually applied.
        this.lastScrollX = this.scrollX;
        this.host.offsetChildrenHorizontal(-delta);
        // Cached rects move with the children on screen, so detached items that scroll into view
        // are attached and offscreen ones recycled.
        this.shiftChildren(-delta, 0, recycler, state);
        return delta;
    }

    @Override
    public final int scrollVerticallyBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Follows the same steps as scrollHorizontallyBy on the Y fields, with orientation 1 and
        // canPullVertical as the gate for the threshold callbacks.
        if (delta == 0) { return 0; }

        this.layoutDirection = delta > 0 ? this.dirForward : 0;
        this.orientation = 1;

        if (this.layoutDirection == this.dirForward) {
            this.scrollY += delta;

            if (this.edgeListener != null && this.canPullVertical()
                    && this.lastScrollY < this.stickyPxY && this.scrollY >= this.stickyPxY) {
                this.edgeListener.onReachingEnd(this.orientation);
            }

            // Clamps at maxScrollY and shrinks delta to the part actually applied.
            if (this.scrollY > this.maxScrollY) {
                this.scrollY -= delta;
                delta = this.maxScrollY - Math.abs(this.scrollY);
                this.scrollY = this.maxScrollY;
            }

            if (this.edgeListener != null
                    && this.stickyPxY == -1 && this.lastScrollY != this.maxScrollY
                    && this.scrollY == this.maxScrollY) {
                this.edgeListener.onReachingEnd(this.orientation);
            }
        } else {
            this.scrollY += delta;

            if (this.edgeListener != null && this.canPullVertical()
                    && this.lastScrollY > this.startPxY && this.startPxY >= this.scrollY) {
                this.edgeListener.onReachingBeginning(this.orientation);
            }

            // Clamps at 0 and shrinks delta to the part actually applied.
            if (this.scrollY < 0) {
                this.scrollY -= delta;
                delta = -this.scrollY;
                this.scrollY = 0;
            }

            if (this.edgeListener != null
                    && this.startPxY == -1 && this.lastScrollY != 0 && this.scrollY == 0) {
                this.edgeListener.onReachingBeginning(this.orientation);
            }
        }

        // Recorded after clamping for the next call's threshold checks.
        this.lastScrollY = this.scrollY;
        this.host.offsetChildrenVertical(-delta);
        this.shiftChildren(0, -delta, recycler, state);
        return delta;
    }

    // ---- Internal layout helpers ----

    /**
     * Shifts the cached bounds of detached items and lays out those that have come into view.
     */
    private void shiftChildren(int deltaX, int deltaY,
                               RecyclerView.Recycler recycler,
                               RecyclerView.State state) {
        // Positions attached in this pass are collected and removed after the loop, so the indexed
        // walk over visiblePositions is not disturbed.
        ArrayList removed = new ArrayList();
        int count = this.visiblePositions.size();

        for (int i = 0; i < count; ++i) {
            int pos = ((Integer) this.visiblePositions.get(i)).intValue();
            long flexVal = this.getItemFlexValue(pos);
            // Every tracked position must have a rect; the rect is shifted whether or not the item
            // becomes visible, so offscreen rects stay in step with scrolling.
            Rect bounds = (Rect) this.childRects.get(pos);
            bounds.left += deltaX;
            bounds.right += deltaX;
            bounds.top += deltaY;
            bounds.bottom += deltaY;

            if (bounds.intersects(this.viewport.left, this.viewport.top,
                    this.viewport.right, this.viewport.bottom)) {
                this.childRects.put(pos, bounds);

                // The view's tag must be an ItemViewHolder whose dataRow carries the flex params
                // used to attach and place it at bounds.
                View child = recycler.getViewForPosition(pos);
                CollectionAdapter.ItemViewHolder vh = (CollectionAdapter.ItemViewHolder) child.getTag();
                this.flexEngine.attachChild(this, child, (AnimatedLayout.LayoutParams) vh.itemWidget.flexParams, flexVal);
                FlexLayoutAlgorithm.layoutView(this, child, (AnimatedLayout.LayoutParams) vh.itemWidget.flexParams, bounds);

                removed.add(pos);
            }
        }

        count = removed.size();
        for (int i = 0; i < count; ++i) {
            // removed.get returns an Object, so this calls ArrayList.remove(Object) and removes by
            // value, not by index.
            this.visiblePositions.remove(removed.get(i));
        }

        // Runs after attaching, so views that just left the viewport are recycled in the same
        // call.
        this.recycleOffscreenViews(recycler);
    }

    /**
     * Recycles views that have scrolled outside the viewport.
     */
    private void recycleOffscreenViews(RecyclerView.Recycler recycler) {
        // Children to drop are collected first, so removing them cannot shift the getChildAt
        // indexes still being walked.
        ArrayList toRecycle = new ArrayList();
        int count = this.getChildCount();

        for (int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            int pos = this.host.getChildAdapterPosition(child);
            // The rect is refreshed from the view's real frame, keeping the cache correct after
            // offsetChildren moves.
            Rect bounds = (Rect) this.childRects.get(pos);
            bounds.left = child.getLeft();
            bounds.right = child.getRight();
            bounds.top = child.getTop();
            bounds.bottom = child.getBottom();

            // A child fully outside the viewport is recycled and its position tracked again, so
            // shiftChildren can bring it back later.
            if (!bounds.intersects(this.viewport.left, this.viewport.top,
                    this.viewport.right, this.viewport.bottom)) {
                toRecycle.add(child);
                this.visiblePositions.add(pos);
            }
        }

        count = toRecycle.size();
        for (int i = 0; i < count; ++i) {
            View child = (View) toRecycle.get(i);
            this.removeAndRecycleView(child, recycler);
        }
    }

    // ---- Item queries ----

    public final AnimatedLayout.LayoutParams getItemParams(int position) {
        // The host's adapter must be a CollectionAdapter; returns its item widget for the
        // position.
        return ((CollectionAdapter) this.host.getAdapter()).getItemWidget(position);
    }

    public final long getItemFlexValue(int position) {
        // Reads the default unit of the widget behind the data-source item; shiftChildren passes it
        // to attachChild.
        CollectionAdapter adapter = (CollectionAdapter) this.host.getAdapter();
        return adapter.dataSource.getItem(position).widget.getDefaultUnitSize();
    }

    public final boolean isItemVisible(int position) {
        // True for an autogrow item (its height comes from its real view); read from the
        // data-source widget, not from an attached view, so it works for detached items too.
        CollectionAdapter adapter = (CollectionAdapter) this.host.getAdapter();
        return CollectionWidget.isAutogrowEnabled(adapter.dataSource.getItem(position).widget);
    }

    @Override
    public final void setItemDisplayListener(CollectionWidget.ScrollPositionListener listener) {
        this.itemListener = listener;
    }

    /**
     * Notifies the item listener of the given child's adapter position.
     */
    public final void onItemClicked(View child) {
        // The tag must be an ItemViewHolder; without a registered listener the click is ignored.
        CollectionAdapter.ItemViewHolder vh = (CollectionAdapter.ItemViewHolder) child.getTag();
        if (this.itemListener != null) {
            this.itemListener.onScrollPosition(vh.getAdapterPosition());
        }
    }

    /**
     * Both values must differ from -1 to take effect; passing -1 for either makes layout fall back
     * to the measured size.
     */
    public final void setContentSize(int w, int h) {
        this.contentWidth = w;
        this.contentHeight = h;
    }

    public final boolean canSegmentScrollLeft() {
        // Start is on X for directions 1 and 3 and on Y for direction 2; any other direction
        // reports false.
        if (this.scrollDirection == 3 || this.scrollDirection == 1) {
            return this.scrollX == 0;
        }
        if (this.scrollDirection == 2) {
            return this.scrollY == 0;
        }
        return false;
    }

    public final boolean canSegmentScrollRight() {
        // Uses >= because scroll offsets are clamped at the maximum; X for directions 1 and 3, Y
        // for direction 2.
        if (this.scrollDirection == 3 || this.scrollDirection == 1) {
            return this.scrollX >= this.maxScrollX;
        }
        if (this.scrollDirection == 2) {
            return this.scrollY >= this.maxScrollY;
        }
        return false;
    }

    public final boolean canSegmentScrollUp() {
        // Top follows Y for directions 1 and 2, so with direction 1 canSegmentScrollLeft answers for
        // X and canSegmentScrollUp for Y.
        if (this.scrollDirection == 3) {
            return this.scrollX == 0;
        }
        if (this.scrollDirection == 2 || this.scrollDirection == 1) {
            return this.scrollY == 0;
        }
        return false;
    }

    public final boolean canSegmentScrollDown() {
        // X for direction 3, Y for directions 1 and 2; any other direction reports false.
        if (this.scrollDirection == 3) {
            return this.scrollX >= this.maxScrollX;
        }
        if (this.scrollDirection == 2 || this.scrollDirection == 1) {
            return this.scrollY >= this.maxScrollY;
        }
        return false;
    }

    @Override
    public final boolean canPullHorizontal() {
        // True only when scrollX is strictly between 0 and maxScrollX on directions 1 and 3, so it
        // is false at either edge; the scroll methods use it to gate threshold callbacks.
        if (this.scrollDirection == 3 || this.scrollDirection == 1) {
            if (this.scrollX != 0 && this.scrollX < this.maxScrollX) {
                return this.scrollX < this.maxScrollX;
            }
            return false;
        }
        return false;
    }

    @Override
    public final boolean canPullVertical() {
        // True only when scrollY is strictly between 0 and maxScrollY on directions 1 and 2, so it
        // is false at either edge.
        if (this.scrollDirection == 2 || this.scrollDirection == 1) {
            if (this.scrollY != 0 && this.scrollY < this.maxScrollY) {
                return this.scrollY < this.maxScrollY;
            }
            return false;
        }
        return false;
    }

    @Override
    public final void setReachingBeginningOffset(long startX, long startY) {
        // Stored in engine units; turned into startPxX/startPxY on the next layout pass.
        this.contentStartX = startX;
        this.contentStartY = startY;
    }

    @Override
    public final void setReachingEndOffset(long endX, long endY) {
        // Stored in engine units; -1 keeps the sticky thresholds unset so the end callback fires
        // at the maximum offset instead.
        this.stickyEndX = endX;
        this.stickyEndY = endY;
    }

    @Override
    public final void setReachingListener(CollectionWidget.ReachingListener listener) {
        this.edgeListener = listener;
    }

    @Override
    public final void detachChildView(View child) {
        // Queued; the next onLayoutChildren with attached children re-lays only the queued views
        // and skips full measurement.
        this.pendingViews.add(child);
    }

    @Override
    public final boolean canScrollLeft() { return this.canSegmentScrollLeft(); }

    @Override
    public final boolean canScrollUp() { return this.canSegmentScrollUp(); }

    @Override
    public final boolean canScrollRight() { return this.canSegmentScrollRight(); }

    @Override
    public final boolean canScrollDown() { return this.canSegmentScrollDown(); }

    @Override
    public final int getParentBottom() { return 0; }

    public final void refreshItem(int position) {
        // Re-lays one position with the recycler and viewport from the last layout pass, so it
        // needs at least one pass with items to have run.
        this.flexEngine.layoutPosition(
                this, this.recycler, this.viewport, this.childRects,
                position, this.visiblePositions);
    }
}
