/*
 * Wraps one content view in a LinearLayout, with a pull header placed before it and a push footer
 * placed after it. Negative padding hides both, and they are revealed by scrolling this layout
 * while the user drags past the content's top or bottom edge, or its left or right edge when
 * horizontal. onInterceptTouchEvent decides whether a move is an edge drag and claims it.
 * onTouchEvent then scrolls by two thirds of the finger travel and flips mState once the travel
 * passes the trigger size. On release it calls the PullPushAnimator and hides the header and
 * footer again. setHorizontal must come before setContentView, and the text, icon and skin setters
 * rely on the views that setContentView builds.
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

public final class PullPushLayout extends LinearLayout
{
	/**
	 * Only gates the arrow rotation in rotateArrow; it starts false, so arrows stay still until
	 * setRefreshEnabled(true) is called.
	 */
	private boolean refreshEnabled = false;
	private Context mContext;
	private View contentView;
	
	
	private LinearLayout pullHeader;     // Header View
	private int pullHeight = 0;		 // Height of header
    /**
     * Starts as the header's full measured height; after a release in text mode it is reset to
     * only the label's height, and onTouchEvent compares the scaled drag distance against it.
     */
    private int pullTriggerHeight ;		 // Distance the pull must exceed to trigger a refresh
	private int pullWidth = 0;		 // Width of header
    private int pullTriggerWidth ;		 // Distance the pull must reach to trigger a refresh
	
	private LinearLayout pushFooter;     // Footer View
	private int pushHeight = 0;		 // Height of footer
    private int pushTriggerHeight ;		 // Distance the push must exceed to trigger a refresh
	private int pushWidth = 0;		 // Width of footer
    private int pushTriggerWidth ;		 // Distance the push must exceed to trigger a refresh
	
	/**
	 * Read by setContentView, the edge checks and the touch code; setHorizontal is the only place
	 * that changes it.
	 */
	private int orientation = 0;       // 0 = vertical, 1 = horizontal
	
    
    private float touchSlop; // Need a minimum delta to start scrolling.
    private boolean isDragging; // State indicating user is dragging.
    /**
     * downY and downX mark the touch-down point, and lastY and lastX the latest sample; the scroll
     * offset in onTouchEvent is taken from their difference.
     */
    private float             lastY;
    private float             downY;
    private float             lastX;
    private float             downX;
    

    private PullPushAnimator refreshListener;
    
    private TextView pullLabel;
    private String pullText = "Pull to refresh";
    private String releaseText = "Release to refresh";
    
    private TextView pushLabel;
    private String pushText = "Push to refresh";
    private String pushReleaseText = "Release to refresh";

    // 1 = text label shown, 2 = icon shown
    private int pullIconMode = 1;
    private int pushIconMode = 1;

    private ImageView pullArrow;
    private ImageView pushArrow;
    private int iconSize;

    private boolean pullEnabled;
    private boolean pushEnabled;
    
    private static final int PULL_TO_REFRESH = 1;
    private static final int PUSH_TO_REFRESH = 2;
    private static final int IDLE = 0;
    
    private int refreshMode; // 1=pull to refresh
                             // 2= push to refresh
                             // 0 or 3=both

	private RotateAnimation arrowAnimation;

	private String pullIconName;
	private String pushIconName;
	
	/**
	 * IDLE while the drag is short of its trigger, PULL_TO_REFRESH or PUSH_TO_REFRESH once past
	 * it; the value left by the last move decides what a release does.
	 */
	private int mState;
	/**
	 * Edge the current drag started from, chosen in onInterceptTouchEvent; it also picks which
	 * arrow rotateArrow and rotateArrowReset act on.
	 */
	private int activeDirection;
	
	private com.solvavo.api.ui.ViewStyle pullSkin;
	private com.solvavo.api.ui.ViewStyle pushSkin;
	
	private Drawable pullBackground;
	private Drawable pushBackground;
    
    /**
     * Both directions start enabled and refreshMode is 3, so a drag may start from either edge;
     * with no layout params the view fills its parent.
     */
    public PullPushLayout(Context context, boolean pull, boolean push, ViewGroup.LayoutParams layoutParams)
    {
        super(context);
        mContext = context;
        final ViewConfiguration config = ViewConfiguration.get(mContext);
		// The platform slop is lowered by 22 pixels, so a move shorter than the system default
		// already counts as a drag.
		touchSlop = config.getScaledTouchSlop()-22;
		this.pullEnabled = true;
		this.pushEnabled = true;
		this.refreshMode = 3;
		if(layoutParams!=null)
			setLayoutParams(layoutParams);
		else 
			setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts 40 dp to pixels with rounding; at density 2.0 this gives (int) 80.5 = 80.
        iconSize = (int) (40 * scale + 0.5f);
    }
    
    /*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
	 */
    
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event)
    {
    	((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(true);
		// Up, cancel or a missing listener ends any drag and leaves the event to the child; the
		// line above has already asked the parent not to intercept, so this view decides first on
		// every event.
		if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP
				|| refreshListener == null) {
			// Send normal event for interaction
			isDragging = false;
			return false;
		}
		
    	final int action = event.getAction();
    	
    	// Once a drag is claimed, further moves go straight to onTouchEvent without testing the
    	// edges again.
    	if(action==MotionEvent.ACTION_MOVE && isDragging) {
    		return true;
    	}
    	
    	switch (action) {
        case MotionEvent.ACTION_DOWN:
        	// The start point is recorded on every touch-down, so a later edge drag in the same
        	// gesture measures from it.
            lastY = downY = event.getY();
            lastX = downX = event.getX();
        	if (canStartRefresh()) {
                isDragging = false;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Away from any allowed edge the parent may intercept again, so an outer scroller can
            // take over the gesture.
            if (!canStartRefresh()) {
            	((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
            } else {
            	if(orientation==0){
            		 // Calculate move distance for checking drag/scroll
                    final float y = event.getY();
                    final float diff = y - lastY;
                    final float moveDistance = Math.abs(diff);
                    final float x = event.getX();
                    final float diffX = x - lastX;
                    final float moveDistanceX = Math.abs(diffX);
		            
		            
                    // Only a move longer than touchSlop and more vertical than horizontal can
                    // start a drag; e.g. dy 30 with dx 10 qualifies, while dy 10 with dx 30 does
                    // not.
                    if(moveDistance > touchSlop && moveDistance > moveDistanceX) {
		                // Moved far enough for a scroll
		                if (allowsPullMode() && diff >= 1 && this.isAtTop()) {
		                    // Dragging DOWN and ready to display spinner
		                    lastY = y;
		                    isDragging = true;
		                    // A downward move (diff ≥ 1) at the top chooses the header, and the
		                    // matching check with diff ≤ -1 at the bottom chooses the footer;
		                    // downY is left alone, so the scroll is measured from the touch-down
		                    // point.
		                    activeDirection = PullPushLayout.PULL_TO_REFRESH;
		                    
		                } else if (this.allowsPushMode() && diff <= -1
		                        && this.isAtBottom()) {
		                    // Dragging UP and ready to display push-spinner
		                    lastY = y;
		                    isDragging = true;
		                    activeDirection = PullPushLayout.PUSH_TO_REFRESH;
		                }
		               
		            } else if( (orientation==1 && moveDistance > moveDistanceX) || (orientation==0 && moveDistanceX > moveDistance)) { 
		            	((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
		            }
            	}else if(orientation==1){
            		final float x = event.getX();
                    final float diff = x - lastX;
                    final float moveDistance = Math.abs(diff);
                    final float y = event.getY();
                    final float diffY = y - lastY;
                    final float moveDistanceY = Math.abs(diffY);
                    // Same test along x: a rightward move at the left edge pulls, and a leftward
                    // move at the right edge pushes.
                    if(moveDistance > touchSlop && moveDistance > moveDistanceY) {
		                // Moved far enough for a scroll
		            	if (allowsPullMode() && diff >= 1 && this.isAtTop()) {
		                    // Dragging RIGHT and ready to display spinner
		                    lastX = x;
		                    isDragging = true;
		                    activeDirection = PullPushLayout.PULL_TO_REFRESH;
		                    
		                } else if (this.allowsPushMode() && diff <= -1
		                        && this.isAtBottom()) {
		                    // Dragging LEFT and ready to display push-spinner
		                    lastX = x;
		                    isDragging = true;
		                    activeDirection = PullPushLayout.PUSH_TO_REFRESH;
		                }
		               
		            } else if( (orientation==1 && moveDistanceY > moveDistance) || (orientation==0 && moveDistance > moveDistanceY)) { 
		            	((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(false);
		            }
            	}
            }
            break;
    		}
    	// Returning true claims the gesture, so the child gets a cancel and the following events
    	// arrive in onTouchEvent.
    	return isDragging;
    }
    
	/**
	 * Modes 0 and 3 allow either edge, 1 allows only the top and 2 only the bottom; any other
	 * value blocks every drag.
	 */
	private boolean canStartRefresh() {
		switch (this.refreshMode) {
		case 0:
			return isAtBottom() || isAtTop();
		case PULL_TO_REFRESH:
			return isAtTop();
		case PUSH_TO_REFRESH:
			return isAtBottom();
		case 3:
			return isAtBottom() || isAtTop();
		default:
			return false;
		}
	}

    /**
     * A vertical AdapterView is at the top when its first item is fully visible; other views are at the
     * start when their scroll offset on the active axis is 0.
     */
    private boolean isAtTop() {
    	
    	if(contentView instanceof AdapterView<?>) {
    		if(orientation==0){
    			return ((AdapterView<?>)contentView).getFirstVisiblePosition() == 0
    					&& (((AdapterView<?>)contentView).getChildCount() == 0
    					|| ((AdapterView<?>)contentView).getChildAt(0).getTop() >= contentView.getPaddingTop());
    		}else if(orientation==1){
    			return true;
    		}
    	}else {
    		if(orientation==0){
    			return contentView.getScrollY() == 0;
    		}else if(orientation==1){
    			return contentView.getScrollX()==0;
    		}
    	}
		return false;
	}

	private boolean isAtBottom() {
	   	if(contentView instanceof AdapterView<?>) {
    		if(orientation==0){
    			// With 20 items the last index is 19, so a last visible position of 18 or more
    			// goes on to the pixel check of that child.
    			final int lastItemIndex = ((AdapterView<?>)contentView).getCount()-1;
    			final int lastVisibleIndex = ((AdapterView<?>)contentView).getLastVisiblePosition();
    			if(lastVisibleIndex >= (lastItemIndex -1)){
    				// getChildAt takes an index among the visible children, so the adapter
    				// position is shifted by the first visible one; e.g. last visible 18 and first
    				// visible 10 give child 8.
    				final int childIndex = lastVisibleIndex - ((AdapterView<?>)contentView).getFirstVisiblePosition();
    				final View childAtPosition = ((ViewGroup) contentView).getChildAt(childIndex); 
    				if (childAtPosition != null) {
    					// Counts as the bottom only when that child's bottom does not exceed the
    					// content's bottom; a null child falls through to false.
    					return childAtPosition.getBottom() <= contentView.getBottom();
    				}
    			}
    		}else if(orientation==1){
    			// A horizontal AdapterView is always treated as being at its end.
    			return true;
    		}
    	}else {
    		// Other content is cast to ViewGroup and its first child is taken as the scrolled
    		// body; e.g. a 1500 px child in an 800 px layout is at the bottom once scrollY reaches
    		// 700.
    		final View childAtPosition = ((ViewGroup) contentView).getChildAt(0);
    		if (childAtPosition != null) {
    			if(orientation==0){
    				return contentView.getScrollY() >= (childAtPosition.getHeight() -this.getHeight());
    			}else if(orientation==1){
    				return contentView.getScrollX() >= (childAtPosition.getWidth() -this.getWidth());
    			}
    		}
    	}
		return false;
	}

    private boolean allowsPullMode() {
        return (this.refreshMode == PULL_TO_REFRESH || this.refreshMode == 3
                || this.refreshMode == 0);
    }
    
    private boolean allowsPushMode() {
        return (this.refreshMode == PUSH_TO_REFRESH || this.refreshMode == 3
                || this.refreshMode == 0);
    }
    

    /*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
    
    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
    	
    	// Consuming DOWN at an allowed edge keeps the later MOVE and UP events coming here when no
    	// child takes them.
    	switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (this.canStartRefresh()) {
            	if(orientation==0){
            		lastY = downY = event.getY();
            	} else if(orientation==1){
            		lastX = downX = event.getX();
            	}
                return true; // Return true so we get all next events
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // A release acts only if a drag was claimed; other ups fall through and return false.
            if (isDragging) {
            	isDragging=false;
            	// If the content is back at an edge and the animator reports an animation running
            	// there, it is told that the edge was reached.
            	if (this.isAtTop()) {
            		KonyApplication.getLogger().log(0, "KonyFlexPullPushView", "KonyRefreshView RAISE REACHED TO TOP--------");
            		if(refreshListener.isHeaderAnimating()) {
            			refreshListener.onTopEdgeReachedAnim();	
            		}
            	}
            	if (this.isAtBottom()) {
            		KonyApplication.getLogger().log(0, "KonyFlexPullPushView", "KonyRefreshView RAISE REACHED TO BOTTOM--------");
            		if(refreshListener.isFooterAnimating()) {
            		refreshListener.onBottomEdgeReachedAnim();
            		}
            	}
            	
            	// Releasing past the trigger starts the header or footer animation, and releasing
            	// short of it starts nothing.
            	if (mState == PULL_TO_REFRESH) {
            		KonyApplication.getLogger().log(0, "KonyFlexPullPushView", "KonyRefreshView RAISE_PULL_TO_REFRESH--------");
            		
            		if(refreshListener.isHeaderVisible()) {
        				refreshListener.startHeaderAnim();
        			}
                } else if (mState == PUSH_TO_REFRESH) {
                	KonyApplication.getLogger().log(0, "KonyFlexPullPushView", "KonyRefreshView RAISE_PUSH_TO_REFRESH--------");
                	
                  	if(refreshListener.isFooterVisible()) {
        				refreshListener.startFooterAnim();
        			}
                }
            	
            	isDragging = false;
            	mState = IDLE;
            	
            	// In text mode the parts are hidden again with padding equal to the label height.
            	// Whenever an icon is in use the arrow animation is reset, and a horizontal layout
            	// always takes that path.
            	if(orientation==0){
            		if(pullIconMode==1 && pushIconMode==1){
            			pullTriggerHeight = pullLabel != null ? pullLabel.getMeasuredHeight() : 0;
            			pushTriggerHeight = pushLabel != null ? pushLabel.getMeasuredHeight() : 0;
            			this.setPadding(0, -pullTriggerHeight, 0, -pushTriggerHeight); // Hide header and footer
            		}else if(pullIconMode==1){
            			pullTriggerHeight = pullLabel != null ? pullLabel.getMeasuredHeight() : 0;
            			this.setPadding(0, -pullTriggerHeight, 0, -pushTriggerHeight); // Hide header and footer
            			rotateArrowReset();
            		}else if(pushIconMode==1){
            			pushTriggerHeight = pushLabel != null ? pushLabel.getMeasuredHeight() : 0;
            			this.setPadding(0, -pullTriggerHeight, 0, -pushTriggerHeight); // Hide header and footer
            			rotateArrowReset();
            		}else{// both icons
            			rotateArrowReset();
            		}
            	}else if(orientation==1){
            		rotateArrowReset();
            	}
            	// Scrolling back to 0 moves the header or footer out of view again.
            	scrollTo(0, 0);
                return true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (isDragging) {
            	// Stays 0 when the animator reports the header or footer as not visible, so the
            	// view is not scrolled at all.
            	int newScrollValue = 0;
        		if(orientation==0){
                    lastY = event.getY();
        		}else if(orientation==1){
        			lastX = event.getX();
        		}
        		if(orientation==0){
        			final int currentScrollY = this.getScrollY();
        			if (activeDirection == PULL_TO_REFRESH) {
                        if (refreshListener.isHeaderVisible()) {
                            // E.g. downY 100 and lastY 190 give min(-90, 0) / 1.5 = -60, so
                            // scrollTo(0, -60) uncovers 60 px of header; with a 48 px trigger, 48
                            // < 60 switches to the release text and PULL_TO_REFRESH.
                            newScrollValue = Math.round(Math.min(downY - lastY, 0) / 1.5f);
                            if (pullTriggerHeight < Math.abs(newScrollValue)) {
                            	if(pullIconMode==1){
                            		pullLabel.setText(releaseText);
                                    mState = PULL_TO_REFRESH;
                            	}else if (mState != PULL_TO_REFRESH) {
                                    mState = PULL_TO_REFRESH;
                                    rotateArrow();
                                }
                            } else {
                            	if(pullIconMode==1){
                                	pullLabel.setText(pullText);
                            		mState = 0;
                            	}else if (mState != 0) {
                                    mState = 0;
                                    rotateArrow();
                                }
                            }
                        }
                    } else if (activeDirection == PUSH_TO_REFRESH) {
                        if (this.refreshListener.isFooterVisible()) {
                            // E.g. downY 300 and lastY 210 give max(90, 0) / 1.5 = 60, scrolling
                            // 60 px into the footer; an upward move is clamped to 0.
                            newScrollValue = Math.round(Math.max(downY - lastY, 0) / 1.5f);
                            if (pushTriggerHeight < Math.abs(newScrollValue)) {
                                if(pushIconMode==1){
                                	pushLabel.setText(pushReleaseText);
                            		mState = PUSH_TO_REFRESH;
                            	}else if (this.mState != PUSH_TO_REFRESH) {
                                    mState = PUSH_TO_REFRESH;
                                    rotateArrow();
                                }
                            } else {
                            	if(pushIconMode==1){
                                	pushLabel.setText(pushText);
                            		mState = IDLE;
                            	}else if (mState != IDLE) {
                                    mState = IDLE;
                                    rotateArrow();
                                }
                               
                            }

                        }
                    } 
        			scrollTo(0, newScrollValue);
        		}else if(orientation==1){
        			final int currentScrollX = this.getScrollX();
        			// Horizontal mode has no labels, so crossing the trigger only changes mState
        			// and turns the arrow.
        			if (activeDirection == PULL_TO_REFRESH) {
                        if (refreshListener.isHeaderVisible()) {
                            newScrollValue = Math.round(Math.min(downX - lastX, 0) / 1.5f);
                            // This comparison uses ≤, where the others use <, so a drag exactly
                            // equal to pullTriggerWidth already arms the pull.
                            if (pullTriggerWidth <= Math.abs(newScrollValue)) {
                            	 if (mState != PULL_TO_REFRESH) {
                                     mState = PULL_TO_REFRESH;
                                     rotateArrow();
                                 }
                            } else {
                          	 if (mState != IDLE) {
                               mState = IDLE;
                               rotateArrow();
                           }
                            }
                        }
                    } else if (activeDirection == PUSH_TO_REFRESH) {
                        if (this.refreshListener.isFooterVisible()) {
                            newScrollValue = Math.round(Math.max(downX - lastX, 0) / 1.5f);
                            if (pushTriggerWidth < Math.abs(newScrollValue)) {
                            	if (this.mState != PUSH_TO_REFRESH) {
                                    mState = PUSH_TO_REFRESH;
                                    rotateArrow();
                                }
                            } else {
                            	if (mState != IDLE) {
                                    mState = IDLE;
                                    rotateArrow();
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
    	return false;
    }


	/**
	 * Builds everything from the current orientation, so setHorizontal has to be called first.
	 * Vertical mode gets a tinted text label plus a hidden arrow, and horizontal mode gets only an
	 * arrow.
	 */
	public final void setContentView(View contentView) {
		
		this.contentView = contentView;
		if(orientation==1){
			this.setOrientation(LinearLayout.HORIZONTAL);
		}else{
			this.setOrientation(LinearLayout.VERTICAL);
		}
		if(this.orientation == 0){
			this.pullHeader = new LinearLayout(mContext);
			this.pullHeader.setOrientation(LinearLayout.VERTICAL);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.pullHeader.setLayoutParams(layoutParams);
            LinearLayout textContainer = new LinearLayout(mContext);
            textContainer.setBackgroundColor(Color.argb(255, 234, 243, 248));
            textContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
            pullLabel = new TextView(mContext);
            pullLabel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams)pullLabel.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            pullLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            pullLabel.setTextColor(this.getResources().getColor(android.R.color.black));
            pullLabel.setText(pullText);
            textContainer.addView(pullLabel);
            this.pullHeader.addView(textContainer);

			pullArrow = new ImageView(mContext);
			Drawable d = com.solvavo.api.ui.ViewStyle.loadDrawable("ic_flexscroll_pull.png");
			
			pullArrow.setImageDrawable(d);
			pullArrow.setLayoutParams(new LayoutParams(iconSize,iconSize));
			((LinearLayout.LayoutParams) pullArrow.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            this.pullHeader.addView(pullArrow);
            // Text mode is the default; setPullIcon swaps the label for the arrow.
            pullArrow.setVisibility(View.GONE);
            pullIconMode = 1;
		}else if(orientation==1){
			this.pullHeader = new LinearLayout(mContext);
			this.pullHeader.setOrientation(LinearLayout.HORIZONTAL);
		
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            this.pullHeader.setLayoutParams(layoutParams);

            pullArrow = new ImageView(mContext);
            Drawable d = com.solvavo.api.ui.ViewStyle.loadDrawable("ic_cal_next.png");
            pullArrow.setImageDrawable(d);
            pullArrow.setLayoutParams(new LayoutParams(iconSize,iconSize));
            ((LinearLayout.LayoutParams)pullArrow.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            this.pullHeader.addView(pullArrow);
		}
		
		
		if(this.orientation == 0){
			//Set container layout params
            this.pushFooter = new LinearLayout(mContext);
            this.pushFooter.setOrientation(LinearLayout.VERTICAL);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.pushFooter.setLayoutParams(layoutParams);
            LinearLayout textContainer = new LinearLayout(mContext);
            textContainer.setBackgroundColor(Color.argb(255, 234, 243, 248));
            textContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            pushLabel = new TextView(mContext);
            pushLabel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams)pushLabel.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            pushLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            pushLabel.setTextColor(this.getResources().getColor(android.R.color.black));
            pushLabel.setText(pushText);
            textContainer.addView(pushLabel);
            this.pushFooter.addView(textContainer);
            
            pushArrow = new ImageView(mContext);
            Drawable d = com.solvavo.api.ui.ViewStyle.loadDrawable("ic_flexscroll_push.png");
            pushArrow.setImageDrawable(d);
            pushArrow.setLayoutParams(new LayoutParams(iconSize,iconSize));
            ((LinearLayout.LayoutParams)pushArrow.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            this.pushFooter.addView(pushArrow);
            pushArrow.setVisibility(View.GONE);
            pushIconMode = 1;
		}else if(orientation==1){
			//Set container layout params
            this.pushFooter = new LinearLayout(mContext);
            this.pushFooter.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            this.pushFooter.setLayoutParams(layoutParams);
            pushArrow = new ImageView(mContext);
            Drawable d = com.solvavo.api.ui.ViewStyle.loadDrawable("ic_cal_prev.png");
            
            pushArrow.setImageDrawable(d);
            pushArrow.setLayoutParams(new LayoutParams(iconSize,iconSize));
            ((LinearLayout.LayoutParams)pushArrow.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            this.pushFooter.addView(pushArrow);
		}
		
        if(pullEnabled) {
        	// The header goes to index 0, before the content. It is measured at once because
        	// layout has not run yet and its size is needed for the hiding padding.
        	this.addView(this.pullHeader, 0);

    		PullPushLayout.measureView(pullHeader);
    		pullTriggerHeight = pullHeight = pullHeader.getMeasuredHeight();
    		pullTriggerWidth = pullWidth = pullHeader.getMeasuredWidth();
        }
		LayoutParams contentParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		this.addView(this.contentView, contentParams);
		if(pushEnabled) {
			// Index -1 appends the footer after the content.
			this.addView(this.pushFooter, -1);
			PullPushLayout.measureView(pushFooter);
			pushTriggerHeight = pushHeight = pushFooter.getMeasuredHeight();
			pushTriggerWidth = pushWidth = pushFooter.getMeasuredWidth();
		}

		// Negative padding equal to the header and footer sizes pushes them outside the visible
		// area; e.g. a 48 px header gives top padding -48, and a scroll of -48 shows all of it.
		if(orientation==1){
			setPadding(-pullWidth,0, -pushWidth,0);
		}else{
			setPadding(0,-pullHeight, 0,-pushHeight);
		}
	}
	/**
	 * Measure the view.
	 */
	private static void measureView(final View child) {
		// A view without layout params is measured as MATCH_PARENT wide and WRAP_CONTENT high.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 means UNSPECIFIED, so a fixed width stays exact and any other width
		// is unbounded. Height is exact only for a positive fixed value; otherwise it is
		// UNSPECIFIED, so the view measures to its content.
		final int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
				p.width);
		final int lpHeight = p.height;
		final int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * Sets horizontal mode; setContentView reads orientation when it builds the header and footer,
	 * so this call must come before it.
	 */
	public final void setHorizontal(final int direction)
	{
		this.orientation = 1;
	}
	
	
	/**
	 * Turns the active direction's arrow to -180° when armed and back to 0° when idle, over 250
	 * ms. setFillAfter keeps the end angle after the animation finishes.
	 */
	private void rotateArrow() {
		if(!refreshEnabled){
			return;
		}
		if(activeDirection != PUSH_TO_REFRESH){//pull
			if (mState == PULL_TO_REFRESH) {
				arrowAnimation = new RotateAnimation(0, -180,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);

				arrowAnimation = new RotateAnimation(0, -180,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
			} else if (mState == IDLE) {
				arrowAnimation = new RotateAnimation(-180, 0,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
			}

			arrowAnimation.setInterpolator(new LinearInterpolator());
			arrowAnimation.setDuration(250);
			arrowAnimation.setFillAfter(true);

			pullArrow.startAnimation(arrowAnimation);
		}else{
			if (mState == PUSH_TO_REFRESH) {
				arrowAnimation = new RotateAnimation(0, -180,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);

			} else if (mState == IDLE) {
				arrowAnimation = new RotateAnimation(-180, 0,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
			}

			arrowAnimation.setInterpolator(new LinearInterpolator());
			arrowAnimation.setDuration(250);
			arrowAnimation.setFillAfter(true);

			pushArrow.startAnimation(arrowAnimation);
		}
	}
	
	/**
	 * Clearing the animation drops the kept end angle, so the arrow is shown unrotated again.
	 */
	private void rotateArrowReset() {
		if(activeDirection != PUSH_TO_REFRESH){
			pullArrow.clearAnimation();
		}else{
			pushArrow.clearAnimation();
		}
	}
	public final void setRefreshListener(final PullPushAnimator setRefreshListener)
	{
		this.refreshListener = setRefreshListener;
	}
	

	
	/**
	 * Null restores the default text, and the new text reaches the label only on the next drag
	 * move. Switching back from icon mode and remeasuring matter because the header's size, and so
	 * its hiding padding, depends on which child is visible.
	 */
	public final void setPullText(String pullText){
		 if (pullText != null) {
	            this.pullText = pullText;
	        } else {
	            this.pullText = "Pull to refresh";
	        }
		 if(this.pullIconMode==2){
			 pullArrow.setVisibility(View.GONE);
			 pullLabel.setVisibility(View.VISIBLE);
			 pullIconMode = 1;
		 }
		 updatePadding();
	}
	
	/**
	 * Same pattern as setPullText, for the text shown once the pull passes its trigger.
	 */
	public final void setReleaseText(String releaseText){
		if (releaseText != null) {
            this.releaseText = releaseText;
        } else {
            this.releaseText = "Release to refresh";
        }
		if(this.pullIconMode==2){
			 pullArrow.setVisibility(View.GONE);
			 pullLabel.setVisibility(View.VISIBLE);
			 pullIconMode = 1;
		 }
		updatePadding();
	}
	
	/**
	 * Same pattern for the footer's idle text.
	 */
	public final void setPushText(String pushText){
		if (pushText != null) {
            this.pushText = pushText;
        } else {
            this.pushText = "Push to refresh";
        }
		if(this.pushIconMode==2){
			 pushArrow.setVisibility(View.GONE);
			 pushLabel.setVisibility(View.VISIBLE);
			 pushIconMode = 1;
		 }
		updatePadding();
	}
	
	/**
	 * Same pattern for the footer's text once the push passes its trigger.
	 */
	public final void setPushReleaseText(String pushReleaseText){
		 if (pushReleaseText != null) {
	            this.pushReleaseText = pushReleaseText;
	        } else {
	            this.pushReleaseText = "Release to refresh";
	        }
		if(this.pushIconMode==2){
			 pushArrow.setVisibility(View.GONE);
			 pushLabel.setVisibility(View.VISIBLE);
			 pushIconMode = 1;
		 }
		updatePadding();
	}

	/**
	 * A skin with a background drawable styles the label from that skin, and a skin without one
	 * gets only the default tint. Null resets the label to black, 14 sp, normal text on the
	 * default tint. The padding is refreshed because styling can change the header height.
	 */
	public final void setPullSkin(com.solvavo.api.ui.ViewStyle pullSkin) {
		this.pullSkin = pullSkin;
		if(pullSkin!=null){
			pullBackground = pullSkin.createDrawable();
			if(pullLabel!=null){
				if (pullBackground != null) {
					pullLabel.setBackgroundDrawable(pullBackground);
					if(this.pullSkin!=null){
						pullLabel.setTextColor(this.pullSkin.getTextColor());
						this.pullSkin.applyTo(pullLabel);
					}
				}else{
					pullLabel.setBackgroundColor(Color.argb(255, 234, 243, 248));
				}
			}
		}else{
			pullBackground = null;
			styleLabel(pullLabel);
		}
		updatePadding();
	}

	/**
	 * Mirrors setPullSkin for the footer label.
	 */
	public final void setPushSkin(com.solvavo.api.ui.ViewStyle pushSkin) {
		this.pushSkin = pushSkin;
		if(pushSkin!=null){
			pushBackground = pushSkin.createDrawable();
			if(pushLabel!=null){
				if (pushBackground != null) {
					pushLabel.setBackgroundDrawable(pushBackground);
					if(this.pushSkin!=null){
						pushLabel.setTextColor(this.pushSkin.getTextColor());
						this.pushSkin.applyTo(pushLabel);
					}
				}else{
					pushLabel.setBackgroundColor(Color.argb(255, 234, 243, 248));
				}
			}
		}else{
			pushBackground = null;
			styleLabel(pushLabel);
		}
		updatePadding();
	}
	
	/**
	 * Remeasures whichever parts are enabled and resets the trigger sizes to the full measured
	 * sizes, replacing the label-only triggers set on release.
	 */
	private void updatePadding() {
		if(pullEnabled) {
    		measureView(pullHeader);
    		pullTriggerHeight = pullHeight = pullHeader.getMeasuredHeight();
    		pullTriggerWidth = pullWidth = pullHeader.getMeasuredWidth();
        }
		if(pushEnabled) {
			measureView(pushFooter);
			pushTriggerHeight = pushHeight = pushFooter.getMeasuredHeight();
			pushTriggerWidth = pushWidth = pushFooter.getMeasuredWidth();
		}

		if(orientation==1){
			setPadding(-pullWidth,0, -pushWidth,0);
		}else{
			setPadding(0,-pullHeight, 0,-pushHeight);
		}
	}

	/**
	 * Null is skipped, which covers horizontal mode, where no labels are created.
	 */
	private void styleLabel(TextView label) {
		if(label==null)
			return;
		label.setTextColor(this.getResources().getColor(android.R.color.black));
		label.setTextSize(14);
        label.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        label.setBackgroundColor(Color.argb(255, 234, 243, 248));
	}

	/**
	 * A name switches vertical mode to the arrow. Null restores the default image and, in vertical
	 * mode, the text label. Only the header is remeasured, so the padding uses the footer sizes
	 * from the last measurement.
	 */
	public final void setPullIcon(String imageFileName){

		if(imageFileName!=null){
			pullIconName = imageFileName;
			if(orientation==0){
				pullArrow.setVisibility(View.VISIBLE);
				pullLabel.setVisibility(View.GONE);
				pullIconMode = 2;
			}
		}
		else{
			pullIconName = "ic_cal_next.png";
			if(orientation==0){
				pullIconName = "ic_flexscroll_pull.png";
				pullArrow.setVisibility(View.GONE);
				pullLabel.setVisibility(View.VISIBLE);
				pullIconMode = 1;
			}
		}
		Drawable d = com.solvavo.api.ui.ViewStyle.loadDrawable(pullIconName);
		pullArrow.setImageDrawable(d);
		measureView(pullHeader);
		pullTriggerHeight = pullHeight = pullHeader.getMeasuredHeight();
		pullTriggerWidth = pullWidth = pullHeader.getMeasuredWidth();
		if(orientation==1){
			setPadding(-pullWidth,0, -pushWidth,0);
		}else{
			setPadding(0,-pullHeight, 0,-pushHeight);
		}
    }
	
	/**
	 * Mirrors setPullIcon for the footer arrow.
	 */
	public final void setPushIcon(String imageFileName){
    	if(imageFileName!=null){
    		pushIconName = imageFileName;
    		if(orientation==0){
    			pushArrow.setVisibility(View.VISIBLE);
    			pushLabel.setVisibility(View.GONE);
    			pushIconMode = 2;
    		}
    	}
		else{
			pushIconName = "ic_cal_prev.png";
			if(orientation==0){
				pushIconName = "ic_flexscroll_push.png";
				pushArrow.setVisibility(View.GONE);
				pushLabel.setVisibility(View.VISIBLE);
				pushIconMode = 1;
			}
		}
		Drawable d = com.solvavo.api.ui.ViewStyle.loadDrawable(pushIconName);
		pushArrow.setImageDrawable(d);
		measureView(pushFooter);
		pushTriggerHeight = pushHeight = pushFooter.getMeasuredHeight();
		pushTriggerWidth = pushWidth = pushFooter.getMeasuredWidth();
		if(orientation==1){
			setPadding(-pullWidth,0, -pushWidth,0);
		}else{
			setPadding(0,-pullHeight, 0,-pushHeight);
		}
    	
    }

	/**
	 * @param b	true or false as the value of refresh enabled
	 */
	public final void setRefreshEnabled(final boolean b) {
		this.refreshEnabled = b;
	}
	
}
