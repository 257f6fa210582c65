/*
 * Wraps one scrolling content view in a linear layout with a header and a footer container that
 * are pushed out of sight by negative padding equal to their measured size. onInterceptTouchEvent
 * watches each gesture and starts a pull only when the drag runs along the layout's axis and the
 * content sits at the matching edge. onTouchEvent then scrolls the whole layout by a damped
 * distance and updates labels or arrow rotation as the offset crosses the header or footer size.
 * On release it asks the PullPushAnimator listener to run its animations, then restores the
 * padding and scroll. Call setHorizontal (if wanted) before setContentView, and set the listener
 * before touches arrive; pull state lives in isPulling, state, pullDirection and the down/last
 * coordinates.
 */
package app.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ViewStyle;

public final class PullToRefreshView extends LinearLayout {

    /**
     * The wrapped view; set by setContentView and read on every touch by isAtTop and isAtBottom.
     * When it is not an AdapterView it is cast to ViewGroup, and its first child is taken as the
     * scrolled content.
     */
    private View contentView;
    /**
     * Replaced by animateArrow each time the arrow turns; it is used only in horizontal mode.
     */
    private RotateAnimation arrowAnimation;
    private LinearLayout headerContainer;
    private LinearLayout footerContainer;
    private TextView headerText;
    private TextView footerText;

    /**
     * Pull thresholds in pixels. They are first set from the measured container heights in
     * addHeader, addFooter and updatePadding. In vertical mode, a release overwrites them with the
     * measured heights of the text views.
     */
    private int headerHeight;
    private int footerHeight;

    private ImageView headerArrow;
    private ImageView footerArrow;

    // 1 = pulling the header, 2 = pushing the footer
    private int pullDirection;
    /**
     * While this is null, onInterceptTouchEvent returns false, so no pull can start. onTouchEvent,
     * notifyTopReached and notifyBottomReached all dereference it.
     */
    private PullPushAnimator refreshListener;

    /**
     * The four labels are shown only by the vertical text views. Their setters replace null with
     * these same defaults.
     */
    private String releaseLabel = "Release to refresh";
    private String pullLabel = "Pull to refresh";
    private String pushReleaseLabel = "Release to refresh";
    private String pushLabel = "Push to refresh";

    // 0 = idle, 1 = header released to refresh, 2 = footer released to refresh
    private int state;

    /**
     * Latest pointer coordinates. During interception they stay at the down point until a pull
     * starts, so the measured travel is the total distance since ACTION_DOWN.
     */
    private float lastY;
    private float lastX;

    /**
     * Pointer position at the start of the gesture. The damped scroll offset is computed as down
     * minus last, so the offset includes the distance that was needed to start the pull.
     */
    private float downX;
    private float downY;

    /**
     * Minimum travel along the dominant axis before interception treats a move as a pull.
     */
    private float touchSlop;
    private Context mContext;
    private ViewStyle headerStyle;
    private ViewStyle footerStyle;
    private Drawable headerBackground;
    private Drawable footerBackground;

    /**
     * 0 is vertical and 1 is horizontal; only setHorizontal sets 1. setContentView reads this
     * value to choose the layout orientation and which containers to build, so it must be set
     * before that call.
     */
    private int orientation;
    private boolean headerEnabled;
    private boolean footerEnabled;
    /**
     * True from the move that starts a pull until ACTION_UP or ACTION_CANCEL. While it is true,
     * every move is intercepted and handled by onTouchEvent.
     */
    private boolean isPulling;
    // 0 = none enabled, 1 = header only, 2 = footer only, 3 = both
    private int mode;

    /**
     * Folds the two enable flags into mode. For example, header true and footer false gives mode
     * 1, and both false gives mode 0. The header and footer themselves are built later by
     * setContentView.
     */
    public PullToRefreshView(final Context context, final boolean headerEnabled, final boolean footerEnabled,
            final ViewGroup.LayoutParams paramsArg) {
        super(context);

        orientation = 0;

        mContext = context;
        // Subtracts 22 from the platform's scaled slop, so a pull starts sooner than a normal
        // scroll would. For example, a platform slop of 30 gives a threshold of 8 pixels.
        touchSlop = (float) ViewConfiguration.get(mContext).getScaledTouchSlop() - 22;

        this.headerEnabled = headerEnabled;
        this.footerEnabled = footerEnabled;

        if (headerEnabled && footerEnabled)
            mode = 3;
        else if (headerEnabled)
            mode = 1;
        else if (footerEnabled)
            mode = 2;
        else
            mode = 0;

        // Caller-supplied params are used as they are. Otherwise the view fills its parent in both
        // directions.
        if (paramsArg != null) {
            setLayoutParams(paramsArg);
        } else {
            LinearLayout.LayoutParams layoutParams = null;
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Asks the parent to leave the gesture to this view first, so an enclosing scroll container
     * cannot take it while this method decides. The move branch below hands interception back when
     * the drag turns out to run along the cross axis, or when no edge is available.
     */
    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent e) {
        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);

        // A finished gesture, or a missing listener, clears any pull and lets the children receive
        // the events.
        if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP
                || refreshListener == null) {
            isPulling = false;
            return false;
        }

        final int action = e.getAction();

        // Once a pull has begun, every later move is taken so that onTouchEvent can drive the
        // scroll.
        if (action == MotionEvent.ACTION_MOVE && isPulling) {
            // We're currently in a pull event so intercept the touch
            // event!
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // Down coordinates are recorded only when the content already sits at an edge
                // allowed by mode.
                if (canPull()) {
                    lastY = downY = e.getY();

                    lastX = downX = e.getX();

                    isPulling = false;
                }
                break;

            case MotionEvent.ACTION_MOVE: {

                if (canPull()) {
                    final float y = e.getY();
                    // A positive diff means the finger moved down the screen; a negative diff
                    // means it moved up.
                    final float diff = y - lastY;
                    final float absDiff = Math.abs(diff);

                    final float x = e.getX();
                    final float hDiff = x - lastX;
                    final float absHdiff = Math.abs(hDiff);

                    // A vertical pull needs the vertical travel to exceed the slop and also beat
                    // the horizontal travel. For example, dy=12 and dx=3 with a slop of 8
                    // qualifies. Downward travel at the top then marks a header pull (direction
                    // 1), and upward travel at the bottom marks a footer pull (direction 2).
                    if (orientation == 0 && absDiff > touchSlop && absDiff > absHdiff) {

                        // Only start a pull when the content is at the matching edge
                        if (canPullDown() && diff >= 1.f && isAtTop()) {
                            lastY = y;
                            isPulling = true;
                            pullDirection = 1;
                        }
                        else if (canPushUp() && diff <= -1.f && isAtBottom()) {
                            lastY = y;
                            isPulling = true;
                            pullDirection = 2;
                        }
                    }
                    else if (orientation == 1 && absHdiff > touchSlop && absHdiff > absDiff) {

                        if (canPullDown() && hDiff >= 1.f && isAtTop()) {
                            lastX = x;
                            isPulling = true;
                            pullDirection = 1;
                        }
                        else if (canPushUp() && hDiff <= -1.f && isAtBottom()) {
                            lastX = x;
                            isPulling = true;
                            pullDirection = 2;
                        }
                    }
                    else if ((orientation == 1 && absDiff > absHdiff) || (orientation == 0 && absHdiff > absDiff)) {
                        ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
                    }

                }
                else
                    ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);

                break;
            }
        }
        // Returning true takes the rest of the gesture away from the content view.
        return isPulling;
    }

    /**
     * Reports whether the content is at an edge that mode lets the user pull from. Modes 0 and 3
     * accept either edge; any unknown mode gives false.
     */
    private boolean canPull() {
        switch (mode) {
            case 0:
                return isAtBottom() || isAtTop();
            case 1:
                return isAtTop();
            case 2:
                return isAtBottom();
            case 3:
                return isAtBottom() || isAtTop();

        }
        return false;
    }

    /**
     * False only for mode 2 and for unknown modes, so header pulls are refused when only the
     * footer is enabled.
     */
    private boolean canPullDown() {
        switch (mode) {
            case 3:
                return true;
            case 1:
                return true;
            case 2:
                return false;
            case 0:
                return true;
        }
        return false;
    }

    /**
     * False only for mode 1 and for unknown modes, so footer pulls are refused when only the
     * header is enabled.
     */
    private boolean canPushUp() {
        switch (mode) {
            case 3:
                return true;
            case 1:
                return false;
            case 2:
                return true;
            case 0:
                return true;
        }
        return false;
    }

    /**
     * A vertical AdapterView is at the top when its first visible position is 0; a horizontal
     * AdapterView always counts as at the top. Any other view is at the top when its scroll offset
     * on the active axis is zero.
     */
    private boolean isAtTop() {

        if (contentView instanceof AdapterView) {
            if (orientation == 0) {
                final AdapterView<?> adapterView = (AdapterView<?>) contentView;
                if (adapterView.getFirstVisiblePosition() == 0)
                    return true;
                else
                    return false;
            }
            else if (orientation == 1) {
                return true;
            }

        }
        else {
            if (orientation == 0) {

                if (contentView.getScrollY() == 0)
                    return true;
                else
                    return false;
            }
            else if (orientation == 1) {
                final int scrollX = contentView.getScrollX();
                if (scrollX == 0)
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    /**
     * For a vertical AdapterView, the check needs the last visible position to reach at least the
     * second-to-last index. For example, with 20 items the last visible position must be 18 or
     * more. The bottom of that visible child is then compared with the view's bottom. A missing
     * child falls through to false, and a horizontal AdapterView always counts as at the bottom.
     */
    private boolean isAtBottom() {
        if (contentView instanceof AdapterView) {
            if (orientation == 0) {
                final AdapterView<?> adapterView = (AdapterView<?>) contentView;
                final int lastPos = adapterView.getCount() - 1;
                final int lastVisible = adapterView.getLastVisiblePosition();

                if (lastVisible >= lastPos - 1) {
                    // The user may able to see the last list item
                    // Get the last visible child view

                    final int childIndex = lastVisible - adapterView.getFirstVisiblePosition();
                    final View lastVisibleChild = ((ViewGroup) contentView).getChildAt(childIndex);

                    if (lastVisibleChild != null) {
                        // Check if the last list item's bottom is inside the list box
                        return lastVisibleChild.getBottom() <= contentView.getBottom();
                    }
                }
            }
            else if (orientation == 1) {
                return true;
            }
        }
        else {
            // Compares the scroll offset with the first child's size minus this layout's size. For
            // example, a child 1200 pixels tall in an 800-pixel layout is at the bottom once
            // scrollY reaches 400. With no child the result is false.
            final View childView = ((ViewGroup) contentView).getChildAt(0);
            if (childView != null) {
                if (orientation == 0) {
                    return contentView.getScrollY() >= (childView.getHeight() - getHeight());
                }
                else if (orientation == 1) {
                    final int scrollX = contentView.getScrollX();
                    if (scrollX >= (childView.getWidth() - getWidth()))
                        return true;
                    else
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * Consumes the gesture during a pull. It scrolls the whole layout, including the hidden header
     * and footer, and on release it triggers the listener and resets everything.
     */
    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Returning true on ACTION_DOWN keeps the rest of the gesture coming here when
                // nothing underneath took it.
                if (canPull()) {
                    if (orientation == 0) {
                        downY = event.getY();
                        lastY = downY;
                    }
                    else if (orientation == 1) {
                        downX = event.getX();
                        lastX = downX;
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (isPulling) {
                    isPulling = false;

                    // The top check and the bottom check run independently, so content short
                    // enough to be at both edges notifies both animations.
                    if (isAtTop()) {
                        KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE REACHED TO TOP--------");

                        if (refreshListener.isHeaderAnimating()) {

                            refreshListener.onTopEdgeReachedAnim();
                        }
                    }
                    if (isAtBottom()) {
                        KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE REACHED TO BOTTOM--------");

                        if (refreshListener.isFooterAnimating()) {

                            refreshListener.onBottomEdgeReachedAnim();
                        }
                    }
                    // state is 1 or 2 only when the last move pulled past the threshold, so a
                    // short pull ends without starting a refresh animation.
                    if (state == 1) {
                        KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE_PULL_TO_REFRESH--------");
                        if (refreshListener.isHeaderVisible())
                            refreshListener.startHeaderAnim();
                    }
                    else if (state == 2) {
                        KonyApplication.getLogger().log(0, "KonyPullPushView", "KonyRefreshView RAISE_PUSH_TO_REFRESH--------");
                        if (refreshListener.isFooterVisible())
                            refreshListener.startFooterAnim();
                    }

                    isPulling = false;
                    state = 0;
                    // In horizontal mode, clearing the animation drops the rotation that fillAfter
                    // had kept. In vertical mode, the heights are re-read from the text views and
                    // applied as negative padding, which hides the header and footer again.
                    if (orientation == 1) {
                        if (pullDirection == 2)
                            footerArrow.clearAnimation();
                        else
                            headerArrow.clearAnimation();
                    }
                    else {

                        headerHeight = (headerText != null) ? headerText.getMeasuredHeight() : 0;
                        footerHeight = (footerText != null) ? footerText.getMeasuredHeight() : 0;

                        setPadding(0, -(headerHeight), 0, -(footerHeight));
                    }
                    // Snaps back to the resting position at once, without animation.
                    scrollTo(0, 0);
                    return true;
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isPulling) {

                    if (orientation == 0) {
                        lastY = event.getY();
                    }
                    else if (orientation == 1) {
                        lastX = event.getX();
                    }

                    int newScrollValue = 0;
                    // Divides the finger travel by 1.5 to damp it. For example, a pull from downY
                    // 100 to lastY 250 gives min(-150, 0) / 1.5 = -100, so scrollTo(0, -100)
                    // reveals 100 pixels of header. With a headerHeight of 60, that switches to
                    // the release label and state 1.
                    float scrollFactor = 1.5f;

                    if (orientation == 0) {
                        getScrollY();
                        // Calculate the scroll amount. Notice that we dampen the
                        // scroll amount slightly, to lessen the friction and make it feel a little more
                        // realistic.
                        if (pullDirection == 2) {
                            // When the listener reports the footer as hidden, the offset stays 0
                            // and state keeps its previous value.
                            if (!refreshListener.isFooterVisible())
                                newScrollValue = 0;
                            else {
                                newScrollValue = Math.round(Math.max(downY - lastY, 0) / scrollFactor);

                                if (footerHeight < Math.abs(newScrollValue)) {
                                    footerText.setText(pushReleaseLabel);
                                    state = 2;
                                }
                                else {
                                    footerText.setText(pushLabel);
                                    state = 0;
                                }
                            }
                        }
                        else {
                            // For a header pull, only downward travel counts: min(...,0) makes the
                            // offset negative or zero, which scrolls the content down to reveal
                            // the header.
                            if (!refreshListener.isHeaderVisible())
                                newScrollValue = 0;
                            else {
                                newScrollValue = Math.round(Math.min(downY - lastY, 0) / scrollFactor);

                                if (headerHeight < Math.abs(newScrollValue)) {
                                    headerText.setText(releaseLabel);
                                    state = 1;
                                }
                                else {
                                    headerText.setText(pullLabel);
                                    state = 0;
                                }

                            }
                        }

                        scrollTo(0, newScrollValue);

                    }
                    else {

                        // Uses the same damped arithmetic on the X axis. Here, state changes drive
                        // the arrow instead of text, and animateArrow runs only when state
                        // actually changes, so each threshold crossing rotates the arrow once.
                        getScrollX();
                        // Calculate the scroll amount. Notice that we dampen the
                        // scroll amount slightly, to lessen the friction and make it feel a little more
                        // realistic.
                        if (pullDirection == 2) {
                            if (!refreshListener.isFooterVisible())
                                newScrollValue = 0;
                            else {
                                newScrollValue = Math.round(Math.max(downX - lastX, 0) / scrollFactor);

                                // The footer needs an offset strictly greater than footerHeight to
                                // switch state.
                                if (Math.abs(newScrollValue) > footerHeight) {
                                    if (state != 2) {
                                        state = 2;
                                        animateArrow();
                                    }
                                }
                                else {
                                    if (state != 0) {
                                        state = 0;
                                        animateArrow();
                                    }
                                }
                            }
                        }
                        else {
                            if (!refreshListener.isHeaderVisible())
                                newScrollValue = 0;
                            else {
                                newScrollValue = Math.round(Math.min(downX - lastX, 0) / scrollFactor);
                                final int currentScrollValue = Math.abs(newScrollValue);
                                // The header switches state as soon as the offset equals
                                // headerHeight. For example, with a headerHeight of 40, an offset
                                // of -40 already sets state 1.
                                if (Math.abs(newScrollValue) >= headerHeight) {
                                    if (state != 1) {
                                        state = 1;
                                        animateArrow();
                                    }
                                }
                                else {
                                    if (state != 0) {
                                        state = 0;
                                        animateArrow();
                                    }
                                }
                            }
                        }

                        scrollTo(newScrollValue, 0);
                    }

                    return true;
                }

                break;
            }
        }
        return false;
    }

    /**
     * Lets outside code trigger the top-edge animation that a release at the top would trigger,
     * but only while the listener reports the header as animating. The listener must already be
     * set.
     */
    public final void notifyTopReached() {
        if (refreshListener.isHeaderAnimating()) {

            refreshListener.onTopEdgeReachedAnim();
        }
    }

    /**
     * The footer counterpart of notifyTopReached; it also requires the listener to be set.
     */
    public final void notifyBottomReached() {
        if (refreshListener.isFooterAnimating()) {

            refreshListener.onBottomEdgeReachedAnim();
        }
    }

    /**
     * Builds both containers to match orientation and adds the header at index 0. It then adds the
     * content with weight 1 so it fills the remaining space, appends the footer, and applies
     * negative padding equal to the measured sizes so only the content shows.
     */
    public final void setContentView(final View child) {
        contentView = child;

        final LinearLayout.LayoutParams layoutParams;

        if (orientation == 1)
            setOrientation(LinearLayout.HORIZONTAL);
        else
            setOrientation(LinearLayout.VERTICAL);

        if (orientation == 0)
            // create header container dynamically
            createHeaderContainer();
        else if (orientation == 1)
            createHeaderContainerH();

        if (orientation == 0)
            // create footer container dynamically
            createFooterContainer();
        else if (orientation == 1)
            createFooterContainerH();

        // A disabled side is never added as a child and gets zero padding, though its container is
        // still built.
        final int headerViewHeight = headerEnabled ? addHeader(0) : 0;

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
        addView(contentView, layoutParams);

        // Index -1 makes addView append the footer after the content.
        final int footerViewHeight = footerEnabled ? addFooter(-1) : 0;

        if (orientation == 1)
            setPadding(-(headerViewHeight), 0, -(footerViewHeight), 0);
        else
            setPadding(0, -(headerViewHeight), 0, -(footerViewHeight));

    }

    /**
     * dynamically adds footer container to the view
     */
    private int addFooter(final int index) {
        // The container is measured by hand because no layout pass has run yet. Its measured
        // height becomes both the pull threshold and the returned padding amount.
        addView(footerContainer, index);
        // measure the footer view to get height and width

        measureView(footerContainer);
        final int reqHeight = footerContainer.getMeasuredHeight();
        footerHeight = reqHeight;
        return reqHeight;
    }

    /**
     * dynamically adds header container to the view
     */
    private int addHeader(final int index) {
        // Index 0 places the header before the content; measuring follows the same steps as
        // addFooter.
        addView(headerContainer, index);
        // measure the header view to get height and width

        measureView(headerContainer);
        final int reqHeight = headerContainer.getMeasuredHeight();
        headerHeight = reqHeight;
        return reqHeight;
    }

    /**
     * Create header container for the list box
     */
    private void createHeaderContainer() {
        // Builds the vertical header: a container holding a background layout, which holds a
        // centred black TextView that starts on pullLabel. headerText is kept for label changes
        // and skins.
        LinearLayout.LayoutParams layoutParams;

        headerContainer = new LinearLayout(mContext);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerContainer.setLayoutParams(layoutParams);

        // add background to the header container
        final LinearLayout bgHeader = new LinearLayout(mContext);
        bgHeader.setBackgroundColor(Color.argb(255, 234, 243, 248));

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bgHeader.setLayoutParams(layoutParams);

        // add TextView inside bgHeader
        headerText = new TextView(mContext);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        headerText.setLayoutParams(layoutParams);
        headerText.setGravity(Gravity.CENTER_HORIZONTAL);
        headerText.setTextColor(this.getResources().getColor(android.R.color.black));
        headerText.setText(pullLabel);
        bgHeader.addView(headerText);

        // add bgHeader to container
        headerContainer.addView(bgHeader);

    }

    /**
     * Builds the horizontal header: a container holding only an arrow image, whose drawable is
     * looked up by name at run time. No TextView is created, so headerText stays null in this
     * mode.
     */
    private void createHeaderContainerH() {
        LinearLayout.LayoutParams layoutParams;

        headerContainer = new LinearLayout(mContext);
        headerContainer.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        headerContainer.setLayoutParams(layoutParams);
        headerArrow = new ImageView(mContext);
        final int l = KonyMain.getAppContext().getResources().getIdentifier("ic_cal_next", "drawable",
                KonyMain.getAppContext().getPackageName());
        headerArrow.setBackgroundResource(l);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        headerArrow.setLayoutParams(layoutParams);

        headerContainer.addView(headerArrow);
    }

    /**
     * Create footer container for the list box
     */
    private void createFooterContainer() {
        // Builds the vertical footer in the same shape as the vertical header, with footerText
        // starting on pushLabel.
        LinearLayout.LayoutParams layoutParams;

        footerContainer = new LinearLayout(mContext);
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        footerContainer.setLayoutParams(layoutParams);

        // add background to the footer container
        final LinearLayout bgFooter = new LinearLayout(mContext);
        bgFooter.setBackgroundColor(Color.argb(255, 234, 243, 248));
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bgFooter.setLayoutParams(layoutParams);

        // add TextView inside bgFooter
        footerText = new TextView(mContext);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        footerText.setLayoutParams(layoutParams);
        footerText.setGravity(Gravity.CENTER_HORIZONTAL);
        footerText.setTextColor(this.getResources().getColor(android.R.color.black));
        footerText.setText(pushLabel);
        bgFooter.addView(footerText);

        // add bgFooter to container
        footerContainer.addView(bgFooter);

    }

    /**
     * Builds the horizontal footer in the same shape as the horizontal header; its drawable is
     * likewise looked up by name, and footerText stays null.
     */
    private void createFooterContainerH() {
        LinearLayout.LayoutParams layoutParams;

        footerContainer = new LinearLayout(mContext);
        footerContainer.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        footerContainer.setLayoutParams(layoutParams);
        footerArrow = new ImageView(mContext);
        final int l = KonyMain.getAppContext().getResources().getIdentifier("ic_cal_prev", "drawable",
                KonyMain.getAppContext().getPackageName());
        footerArrow.setBackgroundResource(l);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        footerArrow.setLayoutParams(layoutParams);
        footerContainer.addView(footerArrow);
    }

    /**
     * The argument is not read; any call selects horizontal mode. The call must come before
     * setContentView to take effect on the layout.
     */
    public final void setHorizontal(final int listHorizontal) {
        orientation = 1;
    }

    /**
     * Turns the arrow on the side being pulled. Entering a release state rotates it from 0 to -180
     * degrees about its centre, and returning to state 0 rotates it back over 250 ms. onTouchEvent
     * calls this only after setting state to 0 or to the value that matches pullDirection, so one
     * branch always builds the animation.
     */
    private void animateArrow() {

        if (pullDirection == 2) {

            if (state == 2)
                arrowAnimation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            else if (state == 0)
                arrowAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

            arrowAnimation.setInterpolator(new LinearInterpolator());
            arrowAnimation.setDuration(250);
            arrowAnimation.setFillAfter(true);
            footerArrow.startAnimation(arrowAnimation);
        }
        else {

            if (state == 1)
                arrowAnimation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            else if (state == 0)
                arrowAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

            arrowAnimation.setInterpolator(new LinearInterpolator());
            arrowAnimation.setDuration(250);
            arrowAnimation.setFillAfter(true);
            headerArrow.startAnimation(arrowAnimation);
        }

    }

    /**
     * Measures a view that has not been laid out yet. A positive layout width or height is
     * measured exactly; any other value is measured unconstrained, so wrap-content and fill-parent
     * views take their natural size.
     */
    private static void measureView(final View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        final int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        final int lpHeight = p.height;
        int childHeightSpec;

        if (lpHeight > 0)
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        else
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        child.measure(childWidthSpec, childHeightSpec);

    }

    /**
     * Must be called before the first touch; until then no pull can start.
     */
    public final void setOnRefreshListener(final PullPushAnimator listener) {
        refreshListener = listener;
    }

    /**
     * Posts a RequestLayoutTask so that requestLayout runs on a later pass of the UI message loop,
     * after the new params are stored.
     */
    public final void applyLayoutParams(final ViewGroup.LayoutParams paramsArg) {
        setLayoutParams(paramsArg);
        post(new RequestLayoutTask(this));
    }

    /**
     * @param pullLabel
     *            the pullLabel to set
     */
    public final void setPullLabel(final String pullLabel) {
        if (pullLabel != null)
            this.pullLabel = pullLabel;
        else
            this.pullLabel = "Pull to refresh";
    }

    /**
     * @param releaseLabel
     *            the releaseLabel to set
     */
    public final void setReleaseLabel(final String releaseLabel) {
        if (releaseLabel != null)
            this.releaseLabel = releaseLabel;
        else
            this.releaseLabel = "Release to refresh";
    }

    /**
     * @param pushLabel
     *            the pushLabel to set
     */
    public final void setPushLabel(final String pushLabel) {
        if (pushLabel != null)
            this.pushLabel = pushLabel;
        else
            this.pushLabel = "Push to refresh";
    }

    /**
     * @param pushReleaseLabel
     *            the pushReleaseLabel to set
     */
    public final void setPushReleaseLabel(final String pushReleaseLabel) {
        if (pushReleaseLabel != null)
            this.pushReleaseLabel = pushReleaseLabel;
        else
            this.pushReleaseLabel = "Release to refresh";
    }

    /**
     * A style with a drawable restyles headerText's background, text colour and attributes. A
     * style without a drawable keeps the default background colour, and a null style resets the
     * text to its defaults. Padding is then recomputed because the styling can change the text's
     * size. When the header is enabled, this needs setContentView to have run first.
     */
    public final void setHeaderSkin(final ViewStyle headerSkin) {
        headerStyle = headerSkin;
        if (headerStyle != null) {
            headerBackground = headerStyle.createDrawable();
            if (headerText != null) {
                if (headerBackground != null) {
                    headerText.setBackgroundDrawable(headerBackground);
                    if (headerStyle != null) {
                        headerText.setTextColor(headerStyle.getTextColor());
                        headerStyle.applyTo(headerText);
                    }
                }
                else {
                    headerText.setBackgroundColor(Color.argb(255, 234, 243, 248));
                }
            }
        }
        else {
            headerBackground = null;
            resetTextStyle(headerText);
        }

        updatePadding();
    }

    /**
     * The footer counterpart of setHeaderSkin, with the same rules and the same ordering
     * requirement.
     */
    public final void setFooterSkin(final ViewStyle footerSkin) {
        footerStyle = footerSkin;
        if (footerStyle != null) {
            footerBackground = footerStyle.createDrawable();
            if (footerText != null) {
                if (footerBackground != null) {
                    footerText.setBackgroundDrawable(footerBackground);
                    if (footerStyle != null) {
                        footerText.setTextColor(footerStyle.getTextColor());
                        footerStyle.applyTo(footerText);
                    }
                }
                else {
                    footerText.setBackgroundColor(Color.argb(255, 234, 243, 248));
                }
            }
        }
        else {
            footerBackground = null;
            resetTextStyle(footerText);
        }

        updatePadding();
    }

    /**
     * Re-measures the enabled containers, stores their heights as thresholds, and reapplies the
     * hiding padding exactly as setContentView does. A disabled side contributes zero.
     */
    private void updatePadding() {

        int headerViewHeight = 0;
        int footerViewHeight = 0;

        if (headerEnabled) {
            measureView(headerContainer);
            final int reqHeight = headerContainer.getMeasuredHeight();
            headerHeight = reqHeight;
            headerViewHeight = reqHeight;
        }

        if (footerEnabled) {
            measureView(footerContainer);
            final int reqHeight = footerContainer.getMeasuredHeight();
            footerHeight = reqHeight;
            footerViewHeight = reqHeight;
        }

        if (orientation == 1)
            setPadding(-(headerViewHeight), 0, -(footerViewHeight), 0);
        else
            setPadding(0, -(headerViewHeight), 0, -(footerViewHeight));
    }

    /**
     * Restores black text, size 14 (in scaled pixels), the normal default typeface and the default
     * background colour. A null view, as in horizontal mode, is ignored.
     */
    private void resetTextStyle(final TextView tv) {
        if (tv == null) {
            return;
        }

        tv.setTextColor(this.getResources().getColor(android.R.color.black));
        tv.setTextSize(14.0f);
        tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        tv.setBackgroundColor(Color.argb(255, 234, 243, 248));
    }

}
