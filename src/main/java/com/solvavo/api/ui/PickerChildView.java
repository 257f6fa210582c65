/*
 * Shows a vertical wheel of five text rows supplied by a WheelAdapter, where the middle row is the
 * selection, and scrolls it by touch drags, flings and accessibility scroll actions. setAdapter or
 * setCurrentItem builds the five child rows. A drag goes through dragBy into shiftItems, which
 * moves the rows, adds a row at the edge being revealed and detaches the row scrolled out, keeping
 * firstIndex and lastIndex in step. Flings, snaps and overscroll returns start the scroller and
 * post a message to the handler. Without looping, the adapter pads the list with blank rows, so
 * selection and tap indexes subtract NUM_DATA_INDEX / 2. The background is a LayerDrawable whose
 * highlight layer is inset to frame the middle row.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.layout.AnimatedLayout;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

public class PickerChildView extends ViewGroup {

    /**
     * Called from onTouchEvent when a drag is released exactly on a row boundary, and from
     * WheelGestureListener after a confirmed tap on a row.
     */
    public interface ChildSelectionListener {
	/**
	 * Callback method to be invoked when a child(s) in this picker child
	 * view has been selected.
	 *
	 * @param parent
	 *            The PickerChildView that started the selection change.
	 * @param item
	 *            The selected PickerItemBase in the picker child (child).
	 */
	public void onItemSelected(PickerChildView parent, PickerItemBase item);
    }

    /**
     * Text settings that applyStyle copies onto each row; textStyle is passed with typeface to
     * setTypeface, so it holds Typeface style flags.
     */
    public final static class ItemStyle {
	public ItemStyle(final int textColor, final float textSize,
		final int textStyle, final Typeface typeface) {
	    this.textColor = textColor;
	    this.textSize = textSize;
	    this.textStyle = textStyle;
	    this.typeface = typeface;
	}

	int textColor;
	float textSize;
	int textStyle;
	Typeface typeface;
    }
    /**
     * Inner class so it can read the wheel's style and read or change its loopMode while binding
     * rows.
     */
    public final class WheelAdapter extends BaseAdapter {
	public WheelAdapter(final Context context, int itemLayoutRes,
		final ArrayList<PickerItemBase> items) {
	    super();
	    wheel = PickerChildView.this;
	    mInflater = (LayoutInflater) context
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.itemLayoutRes = itemLayoutRes;
	    this.items = items;
	}

	/**
	 * Gives the number of rows the wheel can scroll through, and decides loop mode as a side
	 * effect: a looping wheel with fewer than VERTICAL_ITEM_COUNT items is switched to LOOP_OFF
	 * here, and setAdapter calls this first. Without looping the count includes NUM_DATA_INDEX
	 * padding rows, so 10 items give 14 rows; with looping 10 items give 10.
	 */
	public final int getCount() {
	    if (null == items) {
		return 0;
	    }
	    int count = items.size();
	    if (wheel.loopMode == PickerChildView.LOOP_ON && count < PickerChildView.VERTICAL_ITEM_COUNT) {
		wheel.loopMode = PickerChildView.LOOP_OFF;
	    }

	    if (wheel.loopMode == PickerChildView.LOOP_ON)  {
		return count;
	    } else {
		return count + PickerChildView.NUM_DATA_INDEX;
	    }
	}


	public final PickerItemBase getItem(int position) {
	    return getItemAt(position);
	}

	public final long getItemId(int position) {
	    return 0;
	}

	/**
	 * Binds one row by its position in the row sequence (padding included when not looping) and
	 * returns the same TextView, new or recycled.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
	    View view = null;
	    boolean inflated = false;
	    if (convertView == null) {
		view = mInflater.inflate(itemLayoutRes, parent, false);
		// Rows fill the wheel's width and take their text height; onMeasure and layoutChildren
		// build child specs from these params.
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		inflated = true;
	    } else {
		view = (View) convertView;
	    }
	    TextView textView = (TextView) view;
	    if (wheel.loopMode != PickerChildView.LOOP_ON) {
	    	// Without looping, the first and last two rows are blank padding
	    	if (position >= (PickerChildView.NUM_DATA_INDEX / 2) 
	    			&& position < ((PickerChildView.NUM_DATA_INDEX / 2) + items.size())) {
	    	    // Row position p shows item p - 2; with 3 items, rows 2 to 4 show items 0 to 2,
	    	    // and rows 0, 1, 5 and 6 stay blank.
	    	    PickerItemBase item = items.get(position - (PickerChildView.NUM_DATA_INDEX / 2));
	    	    textView.setText(item.text);
	    	    textView.setFocusable(true);
	    	    textView.setContentDescription(item.description);

	    		// setImportantForAccessibility exists only from API 16, hence the version check
	    		// here and below.
	    		if (KonyMain.mSDKVersion >= 16)
	                textView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
	    	} else {
	    		if (KonyMain.mSDKVersion >= 16)
	                view.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
	    		textView.setText("");
	    		textView.setFocusable(false);
	    	}
	    } else {
	    	// In loop mode the position indexes the items directly, so callers must already have
	    	// wrapped it into the item range; shiftItems and setCurrentItem do this with modulo
	    	// itemCount.
	    	PickerItemBase item = items.get(position);
	    	textView.setText(item.text);
	    	textView.setFocusable(true);
	    	textView.setContentDescription(item.description);
	    }
	    
	    // Style is applied only to newly inflated rows; a recycled row keeps the style it already
	    // has.
	    if (inflated) {
		applyStyle(textView, wheel.style);
	    }
	    return view;
	}

	/**
	 * Indexes the raw item list without the padding offset; callers pass selectedIndex, which
	 * updateSelectedIndex has already reduced to an item index.
	 */
	public final PickerItemBase getItemAt(int position) {
	    return (PickerItemBase) items.get(position);
	}

	private PickerChildView wheel;
	private LayoutInflater mInflater;
	private ArrayList<PickerItemBase> items;
	private int itemLayoutRes;
    }

    public static class PickerItemBase {
	/**
	 * The label of the item
	 */
	public String text;
	/**
	 * The accessibility text of the item
	 */
	public String description;
    }

    /**
     * Loop mode in which the items wrap around.
     */
    static final int LOOP_ON = 1984;
    /**
     * Loop mode in which the wheel stops at the first and last item.
     */
    static final int LOOP_OFF = 1985;

    /**
     * The number of items that are processing.
     */
    int itemCount;

    /**
     * The index of the selected item.
     */
    int selectedIndex;

    /**
     * Either LOOP_ON or LOOP_OFF; WheelAdapter.getCount may switch it to LOOP_OFF.
     */
    int loopMode = LOOP_OFF;

    /**
     * Data source of the wheel.
     */
    WheelAdapter adapter;
    /**
     * Listening for selecting item.
     */
    ChildSelectionListener selectListener;

    private ItemStyle style;
    /**
     * Text color of the middle row; -1 turns off the recoloring in updateSelectedIndex,
     * setTextStyle and the tap handler.
     */
    int selectedColor = Color.WHITE;

    /**
     * Set on every ACTION_DOWN and cleared by the gesture listener's onSingleTapUp; onTouchEvent
     * notifies the listener on release only while it is still set.
     */
    boolean tapEnabled = true;
    /**
     * Set when a touch lands while a fling is running.
     */
    boolean tapStopped;

    /**
     * Shared with WheelGestureListener and the handler; fling, snap and overscroll-return
     * animations all start on it.
     */
    Scroller scroller;
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener = new WheelGestureListener(
	    this);

    /**
     * Minimum vertical travel, in pixels, before a touch counts as a drag.
     */
    private int touchSlop;
    private int touchDownX, touchDownY;
    /**
     * Y of the previous ACTION_MOVE; 0 means no previous sample, and ACTION_UP resets it to 0.
     */
    private float lastTouchY;
    /**
     * Becomes true once vertical travel beats both horizontal travel and touchSlop, and stays true
     * until ACTION_UP; onFling ignores flings unless it is set.
     */
    boolean scrolling;

    /**
     * 2000 selects the wheel_bg_2d background with divider lines, 2001 the wheel_bg_3d one; see
     * setViewType.
     */
    private int mViewType = 2000;

    /**
     * The size of scroll offset.
     */
    protected int scrollOffset;
    /**
     * The max size of scroll offset.
     */
    int maxScroll;

    /**
     * The position of first visible item.
     */
    int firstIndex;
    
    /**
     * Row index of the bottom child; it wraps modulo itemCount together with firstIndex.
     */
    private int lastIndex;

    /**
     * True while the scroller runs an animation started here or by onFling; while it is set dragBy
     * ignores drags and onTouchEvent swallows ACTION_DOWN.
     */
    boolean flinging;

    /**
     * -1 when idle; 0 when the content moves up and later rows come in at the bottom; 1 when it
     * moves down and earlier rows come in at the top. layoutChildren and snapToItem read
     * scrollOffset according to this value.
     */
    int scrollDirection = -1;
    /**
     * Set by snapToItem to 1037 or 1038, depending on which branch picked the snap distance.
     */
    int scrollState = -1;

    /**
     * The item a running scroll animation heads for, -1 when none; see setTargetIndex.
     */
    int targetIndex = -1;

    /**
     * Set when a non-looping wheel is dragged past its first or last row; dragBy then stretches
     * scrollOffset between 0 and maxScroll, and release animates it back.
     */
    boolean overscrollTop, overscrollBottom;

    /**
     * Type of the last event a child asked to send; the scroll actions work only while it is
     * TYPE_VIEW_ACCESSIBILITY_FOCUSED.
     */
    private int accessibilityEventType = -1;

    /**
     * Draw the separator line in high light view
     */
    private Paint dividerPaint;

    /**
     * The item height of each items displayed in the wheel.
     */
    private int itemHeight;

    /**
     * The index of the background layer whose insets follow the item height
     */
    private int insetLayerIndex;

    /**
     * The background resource of the picker
     */
    private int backgroundResId;

    /**
     * The width spec of this view
     */
    private int measuredWidthSpec;
    /**
     * The height spec of this view
     */
    private int measuredHeightSpec;

    /**
     * The last row detached by shiftItems, rebound and reattached for the next incoming row
     * instead of inflating a new one.
     */
    private View recycledView;
    /**
     * False from adding an edge row until the opposite row is detached, so each item height of
     * scrolling adds exactly one row and the wheel holds at most six children.
     */
    private boolean canRecycle = true;

    /**
     * Layer ids are looked up by name when the class loads, so KonyMain's application context must
     * exist before the class is first used.
     */
    private static final int bkgndLayerId = KonyMain.getAppContext().getResources().getIdentifier("wheelBkgnd", "id", KonyMain.getAppContext().getPackageName());
    private static final int focusLayerId = KonyMain.getAppContext().getResources().getIdentifier("wheelFocusDrawable", "id",KonyMain.getAppContext().getPackageName());

    // Item with the longest text, measured to get the wheel width
    private View widestView;

    /**
     * Receives the message codes posted here and by WheelGestureListener.
     */
    Handler handler = new ScrollHandler(this);

    /**
     * Number of visible rows; the child at index VERTICAL_ITEM_COUNT / 2, which is 2, is the
     * selected row.
     */
    static final int VERTICAL_ITEM_COUNT = 5;

    /**
     * Blank rows added when not looping, half above the first item and half below the last.
     */
    static final int NUM_DATA_INDEX = 4;

    /**
     * The wheel has no rows until setAdapter is called; until then onMeasure, onLayout and
     * onTouchEvent fall back to the default handling.
     */
    public PickerChildView(Context context, int loopMode, int viewtype) {
	super(context);

	setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
		LayoutParams.WRAP_CONTENT));

	gestureDetector = new GestureDetector(context, gestureListener);
	gestureDetector.setIsLongpressEnabled(false);

	scroller = new Scroller(context);

	this.loopMode = loopMode;
	if (KonyMain.mSDKVersion >= 16)
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
	// setViewType installs the LayerDrawable background that onMeasure and setHighlightDrawables
	// cast to.
	setViewType(viewtype);
	touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Required before use: it reads the count (which may flip loopMode), shows rows 0 to 4 and
     * computes selectedIndex. When not looping, rows 0 and 1 are padding, so item 0 starts in the
     * middle row.
     */
    public final void setAdapter(WheelAdapter adapter) {
	this.adapter = adapter;
	itemCount = adapter.getCount();
	firstIndex = 0;
	lastIndex = VERTICAL_ITEM_COUNT - 1;

	removeAllViews();
	for (int i = firstIndex; i <= lastIndex; i++) {
	    View intemView = this.adapter.getView(i, null, this);
	    addView(intemView);
	}

	updateSelectedIndex();

	// measure default size
	measureDefaultHeight();
    }

    public final Adapter getAdapter() {
	return adapter;
    }

    /**
     * Seeds itemHeight on API 11 to 13 only, by measuring a sample TextView with the current
     * style; on other levels onMeasure reads itemHeight from the first child instead. It reads the
     * first child's params, so rows must already exist.
     */
    private void measureDefaultHeight() {
	if (KonyMain.mSDKVersion >= 11 && KonyMain.mSDKVersion <= 13) {
	    // Android 3.0 is poor measuring text views in ViewGroup
	    TextView item = new TextView(KonyMain.getActContext());
	    item.setLayoutParams(getChildAt(0).getLayoutParams());
	    item.setText("Default");
	    applyStyle(item, style);

	    LayoutParams layoutParams = item.getLayoutParams();
	    int mWidthSpec = getChildMeasureSpec(measuredWidthSpec, 0,
		    layoutParams.width);
	    int mHeightSpec = getChildMeasureSpec(measuredHeightSpec, 0,
		    layoutParams.height);

	    item.measure(mWidthSpec, mHeightSpec);

	    // save item height
	    itemHeight = item.getMeasuredHeight();
	}
    }

    /**
     * Measures every row, saves the specs for layoutChildren, and makes the wheel five item
     * heights tall. itemHeight set here also drives the background insets, maxScroll and the
     * divider lines.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	if (adapter == null) {
	    return;
	}

	measuredWidthSpec = widthMeasureSpec;
	measuredHeightSpec = heightMeasureSpec;

	int childCount = getChildCount();
	for (int i = 0; i < childCount; i++) {
	    View view = getChildAt(i);
	    LayoutParams layoutParams = view.getLayoutParams();
	    int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0,
		    layoutParams.width);
	    int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
		    layoutParams.height);
	    view.measure(childWidthSpec, childHeightSpec);

	    if (KonyMain.mSDKVersion >= 11 && KonyMain.mSDKVersion <= 13) {
		// Workaround for Android 3.0
		int childHeight = view.getMeasuredHeight();
		if (childHeight == 0) {
		    view.setMinimumHeight(itemHeight);
		}
	    }
	}

	// Stash the item height every time we remeasure
	if (KonyMain.mSDKVersion < 11 || KonyMain.mSDKVersion > 13) {
	    // All rows are assumed to be as tall as the first one.
	    itemHeight = getChildAt(0).getMeasuredHeight();
	}

	// The cast needs the LayerDrawable background set in setViewType.
	updateBackgroundInsets((LayerDrawable) getBackground());
	// Overscroll may stretch by two rows; with itemHeight 40 that is 80 pixels.
	maxScroll = itemHeight * 2;

	// Requires two ancestors. Inside an AnimatedLayout whose params hold a flex width other
	// than the fixed constant, the width from super.onMeasure is kept; otherwise the width comes
	// from the row with the longest text.
	if (getParent().getParent() instanceof AnimatedLayout) {
	    if (((AnimatedLayout.LayoutParams) ((View) getParent())
		    .getLayoutParams()).width != 9221120237041090560L) {
		setMeasuredDimension(getMeasuredWidth(), itemHeight
			* VERTICAL_ITEM_COUNT);
		return;
	    }
	    
	    // Find the item with the longest text to size the wheel width
	    int widthIndex = 0;
	    int fullWidth = 0;
	    int count = itemCount;
	    Adapter myAdapter = adapter;
	    View newView = null;
	    // Reuses one view through convertView and compares character counts, not pixel widths; row
	    // positions cover the padding rows too, which bind to empty text.
	    for (int i = 0; i < count; i++) {
		newView = (View) myAdapter.getView(i, newView, null);
		int size = ((TextView) newView).getText().length();
		if (fullWidth < size) {
		    fullWidth = size;
		    widthIndex = i;
		}
	    }
	    // Binds the reused view again, because the loop left it on the last row rather than the
	    // widest one.
	    View v = (View) myAdapter.getView(widthIndex, newView, null);
	    widestView = v;

	    int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT);
	    int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT);
	    widestView.measure(childWidthSpec, childHeightSpec);
	    setMeasuredDimension(widestView.getMeasuredWidth(), itemHeight * VERTICAL_ITEM_COUNT);
	} else {
	    setMeasuredDimension(getMeasuredWidth(), itemHeight * VERTICAL_ITEM_COUNT);
	}
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	if (adapter == null) {
	    return;
	}

	layoutChildren();
    }

    /**
     * Stacks the children from top to bottom, starting from an offset taken from scrollOffset and
     * scrollDirection, and re-measures each child with the saved specs. With itemHeight 40 and
     * offset 15, direction 0 starts at -15 (rows at -15, 25, 65 and so on); direction 1 starts one
     * row higher with a row above, at -40 + 15 = -25.
     */
    private void layoutChildren() {
	int childCount = getChildCount();
	int childTop = 0;
	float offset = scrollOffset;
	if (scrollDirection == 1) {
	    if (offset != 0) {
		childTop = childTop - getChildAt(0).getMeasuredHeight();
	    }
	} else {
	    if (scrollDirection == 0) {
		offset = -1 * scrollOffset;
	    }
	}

	childTop = (int) (childTop + offset);
	for (int i = 0; i < childCount; i++) {
	    View child = getChildAt(i);
	    int childWidthSpec = getChildMeasureSpec(measuredWidthSpec, 0,
		    child.getLayoutParams().width);
	    int childHeightSpec = getChildMeasureSpec(measuredHeightSpec, 0,
		    child.getLayoutParams().height);
	    child.measure(childWidthSpec, childHeightSpec);
	    childTop += child.getMeasuredHeight();
	    child.layout(0, childTop - child.getMeasuredHeight(),
		    child.getMeasuredWidth(), childTop);
	}
    }

    /**
     * Every event goes to the gesture detector; moves that it does not consume drive dragBy, and
     * ACTION_UP then snaps, reports the selection or releases an overscroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
	if (adapter == null) {
	    return super.onTouchEvent(event);
	}
	int action = event.getAction();

	if (action == MotionEvent.ACTION_DOWN) {
	    tapEnabled = true;
	    touchDownY = (int) event.getY();
	    touchDownX = (int) event.getX();
	    ViewParent parent = getParent();
	    if (parent != null) {
		// Keeps the parent from taking over the vertical drag once the gesture has begun.
		parent.requestDisallowInterceptTouchEvent(true);
	    }

	    // On every press the middle row goes back to the normal text color; updateSelectedIndex or
	    // a confirmed tap colors it again.
	    int count = getChildCount();
	    if (count > 0) {
		int color = Color.BLACK;
		if (style != null) {
		    color = style.textColor;
		}
		((TextView) getChildAt(VERTICAL_ITEM_COUNT / 2))
		.setTextColor(color);
	    }
	}
	if (flinging && action == MotionEvent.ACTION_DOWN) {
	    tapStopped = true;
	    return true;
	}
	if (!scrolling) {
	    int y = (int) event.getY();
	    int dx = Math.abs((int) event.getX() - touchDownX);
	    int dy = Math.abs(y - touchDownY);

	    scrolling = dy > dx && dy > touchSlop;
	}
	boolean consumed = gestureDetector.onTouchEvent(event);
	if (!consumed && scrolling) {
	    if (action == MotionEvent.ACTION_MOVE) {
		float y = event.getY();
		// The first move after a press only records its position, and a real Y of 0 is treated the
		// same way.
		if (lastTouchY != 0) {
		    float dy = lastTouchY - y;
		    // dy is positive when the finger moves up, which scrolls later rows into view.
		    dragBy(Math.round(dy));
		}
		lastTouchY = y;
		return true;
	    }
	}

	if (action == MotionEvent.ACTION_UP) {
	    scrolling = false;
	    if (!consumed) {
		if (!overscrollTop && !overscrollBottom) {
		    if (scrollOffset != 0) {
			// The drag ended between rows, so finish the move to a row boundary.
			snapToItem();
			scrollDirection = -1;
		    } else {
			// The drag ended exactly on a boundary, so the middle row is the new selection.
			updateSelectedIndex();
			if ((selectListener != null) && tapEnabled) {
			    selectListener.onItemSelected(this,
				    adapter.getItemAt(selectedIndex));
			}
		    }
		} else {
		    if (flinging) {
			return true;
		    }
		    flinging = true;
		    // Animates a distance equal to the overscroll from 0; scrollOffset is cleared at once,
		    // while the rows themselves are left where they are.
		    scroller.startScroll(0, 0, 0, scrollOffset);
		    handler.sendEmptyMessage(1732);
		    scrollOffset = 0;
		}
	    }
	    lastTouchY = 0;
	}

	return true;
    }

    /**
     * Picks how far to animate so the wheel ends on a row boundary, using half a row as the
     * threshold. With itemHeight 40 and direction 0, an offset of 15 becomes 25 with state 1038,
     * while 30 stays 30 with state 1037. With direction 1, 30 stays with state 1038, while 15
     * becomes 25 with state 1037. When idle (-1) nothing is started.
     */
    final void snapToItem() {
	if (scrollDirection == 1) {
	    if (!(scrollOffset <= (double) itemHeight / 2)) {
		scrollState = 1038;
	    } else {
		scrollOffset = itemHeight - scrollOffset;
		scrollState = 1037;
	    }
	} else {
	    if (scrollDirection == 0) {
		if (scrollOffset <= (double) itemHeight / 2) {
		    scrollOffset = itemHeight - scrollOffset;
		    scrollState = 1038;
		} else {
		    scrollState = 1037;
		}
	    }
	}

	if (scrollDirection == 1 || scrollDirection == 0) {
	    scroller.startScroll(0, scrollOffset, 0, itemHeight);
	    Message msg = Message.obtain();
	    msg.what = 1730;
	    // arg1 and arg2 give the handler the start offset and the row height for message 1730.
	    msg.arg1 = scrollOffset;
	    msg.arg2 = itemHeight;
	    flinging = true;
	    handler.sendMessage(msg);
	}
    }

    /**
     * Moves the content by offset pixels, negative for up. It keeps the children a window onto
     * rows firstIndex..lastIndex, adding an incoming row at the revealed edge and detaching the
     * far row each time scrollOffset passes a full item height.
     */
    final void shiftItems(int offset) {
	if (offset == 0) {
	    return;
	}

	if (offset < 0) {
	    // A non-looping wheel stops when the last padding row is already the bottom child and no
	    // extra row is attached; scrollOffset is cleared and overscroll begins.
	    if (loopMode == LOOP_OFF && lastIndex == itemCount - 1 && getChildCount() == VERTICAL_ITEM_COUNT) {
		scrollOffset = 0;
		overscrollBottom = true;
		return;
	    }
	    overscrollBottom = false;
	    scrollDirection = 0;

	    // be careful with edge item
	    if (canRecycle) {
		canRecycle = false;
		// Modulo wraps in loop mode; when not looping, the boundary check above keeps the index in
		// range.
		lastIndex = (lastIndex + 1) % itemCount;
		if (null == recycledView) {
		    addView(adapter.getView(lastIndex, null, this));
		} else {
		    View view = adapter.getView(lastIndex, recycledView, this);
		    attachViewToParent(view, this.getChildCount(),
			    view.getLayoutParams());
		}
	    }
	    if (scrollOffset >= itemHeight) {
		canRecycle = true;
		// remove item outside of visible range
		scrollOffset = scrollOffset - itemHeight;
		// After one row is removed, a remainder under a full row is dropped; with itemHeight 40,
		// 55 becomes 15 and then 0, while 130 becomes 90 and is left for the recursion below.
		if (scrollOffset < itemHeight) {
		    scrollOffset = 0;
		}
		firstIndex = (firstIndex + 1) % itemCount;
		recycledView = getChildAt(0);
		// Detaching rather than removing keeps the view ready for attachViewToParent on the next
		// incoming row.
		detachViewFromParent(0);
	    }

	} else {
	    if (loopMode == LOOP_OFF && firstIndex == 0 && getChildCount() == VERTICAL_ITEM_COUNT) {
		scrollOffset = 0;
		overscrollTop = true;
		return;
	    }

	    overscrollTop = false;
	    scrollDirection = 1;
	    // be careful with edge item
	    if (canRecycle) {
		canRecycle = false;

		// Make sure that -1 mod x = x -1, not -1
		firstIndex = (firstIndex > 0 ? firstIndex : itemCount) - 1;
		if (null == recycledView) {
		    addView(adapter.getView(firstIndex, null, this), 0);
		} else {
		    View view = adapter.getView(firstIndex, recycledView,
			    this);
		    attachViewToParent(view, 0,
			    view.getLayoutParams());
		}
	    }
	    if (scrollOffset >= itemHeight) {
		canRecycle = true;
		// remove item outside of visible range
		scrollOffset = scrollOffset - itemHeight;
		if (scrollOffset < itemHeight) {
		    scrollOffset = 0;
		}
		// Same wraparound as for firstIndex, for the row detached from the bottom.
		lastIndex = (lastIndex > 0 ? lastIndex : itemCount) - 1;
		int last = getChildCount() - 1;
		recycledView = getChildAt(last);
		detachViewFromParent(last);
	    }
	}

	int childCount = this.getChildCount();
	for (int i = 0; i < childCount; i++) {
	    View child = getChildAt(i);
	    // layoutChildren below places the rows again from scrollOffset, so the final positions
	    // follow scrollOffset.
	    child.offsetTopAndBottom(offset);
	}

	// Handles moves of more than one row, such as a five-row accessibility page, by recursing with
	// the remainder in the same direction.
	if (scrollOffset >= itemHeight) {
	    if (scrollDirection == 0) {
		shiftItems(-scrollOffset);
	    } else if (scrollDirection == 1) {
		shiftItems(scrollOffset);
	    }
	}
	layoutChildren();
	invalidate();
    }

    /**
     * Moves the rows without changing any index; dragBy uses it for the overscroll stretch.
     */
    final void enableOverscrollTop(boolean enabled) {
	overscrollTop = enabled;
    }

    final void enableOverscrollBottom(boolean enabled) {
	overscrollBottom = enabled;
    }

    /**
     * Places the rows again from scrollOffset; with snap, a wheel left between rows animates to
     * the nearest row boundary instead.
     */
    final void adjustItemPositions(boolean snap) {
	if (snap && scrollOffset != 0) {
	    snapToItem();
	    return;
	}
	layoutChildren();
	invalidate();
    }

    /**
     * The item a running scroll animation heads for; -1 when none.
     */
    final void setTargetIndex(int index) {
	targetIndex = index;
    }

    final void offsetChildren(int dy) {
	int childCount = this.getChildCount();
	if (childCount != 0) {
	    for (int i = 0; i < childCount; i++) {
		View child = getChildAt(i);
		child.offsetTopAndBottom(dy);
	    }
	}
	invalidate();
    }

    public final void setSelectedColor(int color) {
	selectedColor = color;
	TextView item = (TextView) getChildAt(VERTICAL_ITEM_COUNT / 2);
	if (item != null) {
	    item.setTextColor(this.selectedColor);
	}
    }

    /**
     * Ignores null and the style already in use; otherwise restyles every row, colors the middle
     * row again and re-seeds itemHeight on API 11 to 13.
     */
    public final void setTextStyle(ItemStyle textStyle) {
	if (null != textStyle && this.style != textStyle) {
	    this.style = textStyle;
	    int childCount = getChildCount();
	    for (int i = 0; i < childCount; i++) {
		TextView view = (TextView) getChildAt(i);
		applyStyle(view, style);
	    }
	    if (selectedColor != -1) {
			TextView view = (TextView) getChildAt(VERTICAL_ITEM_COUNT / 2);
	    	if (view != null)
	    	    view.setTextColor(selectedColor);
	    }
	    measureDefaultHeight();
	}
    }

    private static void applyStyle(final TextView view, final ItemStyle textStyle) {
	if (null == view || null == textStyle) {
	    return;
	}
	if (null != textStyle) {
	    view.setTextSize(textStyle.textSize);
	    view.setTextColor(textStyle.textColor);
	    view.setTypeface(textStyle.typeface, textStyle.textStyle);
	}
    }

    /**
     * index is an item index. When not looping, the two adjustments cancel, so firstIndex equals
     * index and the item's padded row, index + 2, is in the middle. When looping, firstIndex is
     * index - 2 wrapped; with 12 items, index 0 gives rows 10, 11, 0, 1, 2. All five rows are
     * rebuilt.
     */
    public final void setCurrentItem(int index) {
	if ((adapter != null) && (index >= 0)
		&& (index < adapter.items.size())) {
	    
	    if (loopMode == LOOP_OFF) {
	    	index += (PickerChildView.NUM_DATA_INDEX / 2);
		}
		index = index - (PickerChildView.NUM_DATA_INDEX / 2);

	    // compute new first index
	    firstIndex = index;
	    if (firstIndex < 0) {
		firstIndex = itemCount + firstIndex;
	    }
	    // compute new last index
	    lastIndex = firstIndex + VERTICAL_ITEM_COUNT - 1;
	    if (lastIndex >= itemCount) {
		lastIndex -= itemCount;
	    }
	    removeAllViews();
	    for (int i = 0; i < VERTICAL_ITEM_COUNT; i++) {
		View intemView = adapter.getView((firstIndex + i) % itemCount, null, null);
		addView(intemView);
	    }
	    updateSelectedIndex();
	}
    }

    public final int getSelectedIndex() {
	return selectedIndex;
    }

    /**
     * The middle row is firstIndex + 2. When not looping, subtracting 2 gives an item index that
     * is capped at the last item; with 10 items the row count is 14 and the cap is 9. When
     * looping, the index wraps; with 12 items and firstIndex 11, 13 becomes 1.
     */
    final void updateSelectedIndex() {
	this.selectedIndex = firstIndex + (VERTICAL_ITEM_COUNT / 2);
	if (loopMode == LOOP_OFF) {
	    selectedIndex -= (PickerChildView.NUM_DATA_INDEX / 2);
	    // fix selectedIndex
	    if (selectedIndex > itemCount - 1 - PickerChildView.NUM_DATA_INDEX) {
		selectedIndex = itemCount - 1 - PickerChildView.NUM_DATA_INDEX;
	    }
	} else if (selectedIndex >= itemCount) {
	    selectedIndex = selectedIndex % itemCount;
	}
	if (selectedColor != -1) {
	    TextView newView = (TextView) getChildAt(VERTICAL_ITEM_COUNT / 2);
	    newView.setTextColor(selectedColor);
	}
    }

    /**
     * Listens changed from choosing a child (means the matching selected value
     * has been changed).
     *
     * @param listener
     *            The callback that will run
     */
    public final void setOnItemSelectedListener(
	    ChildSelectionListener listener) {
	selectListener = listener;
    }

    /**
     * Sets the drawable used to highlight the selected child in wheel picker.
     *
     * @param textBkgnd
     *            A Drawable object used to show highlight the text region of
     *            selected child
     * @param textFocus
     *            A Drawable object used to show the focus when child is
     *            selected
     */
    public final void setHighlightDrawables(final Drawable textBkgnd,
    		final Drawable textFocus) {
    	// The background must be a LayerDrawable with both named layers; each new drawable takes
    	// the bounds of the layer it replaces, then the insets are set again.
    	LayerDrawable layerDrawable = (LayerDrawable) getBackground();
		getContext().getResources();
		if (textBkgnd != null) {
		    textBkgnd.setBounds(layerDrawable.findDrawableByLayerId(
		    		bkgndLayerId).getBounds());
		    layerDrawable.setDrawableByLayerId(bkgndLayerId, textBkgnd);
		}

		if (textFocus != null) {
		    textFocus.setBounds(layerDrawable.findDrawableByLayerId(
		    		focusLayerId).getBounds());
		    layerDrawable.setDrawableByLayerId(focusLayerId, textFocus);
		}
		updateBackgroundInsets(layerDrawable);
    }

    /**
     * Insets the highlight layer so it covers only the middle row. With itemHeight 40 the wheel is
     * 200 pixels tall, both insets are 80 and the layer spans 80 to 120. With itemHeight 41 the
     * insets are 82 and 83. It is skipped until itemHeight has been measured.
     */
    private void updateBackgroundInsets(LayerDrawable layerDrawable) {
        if (itemHeight <= 0) {
            return;
        }

        // Center the highlight layer on the middle item
        int totalPadding = (itemHeight * VERTICAL_ITEM_COUNT);
        int topMargin = totalPadding / 2;

        int halfItemHeight = itemHeight / 2;
        int topInset = topMargin - halfItemHeight;
        int bottomInset = totalPadding - (topMargin + halfItemHeight);
        layerDrawable.setLayerInset(insetLayerIndex, 0, topInset, 0, bottomInset);
    }

    /**
     * dy is the finger's upward travel in pixels. During overscroll, dragging back toward the
     * content shrinks scrollOffset down to 0, and dragging further grows it up to maxScroll;
     * normal drags go to shiftItems.
     */
    private boolean dragBy(float dy) {
	if (flinging) {
	    return true;
	}

	// dragging during scrolling overscroll?
	if (overscrollTop || overscrollBottom) {
	    // At the top edge, an upward drag undoes the stretch.
	    if (overscrollTop && dy >= 0) {
		int nextOffset = scrollOffset - (int) dy;
		if (nextOffset < 0) {
		    dy = scrollOffset;
		    nextOffset = 0;
		}
		scrollOffset = nextOffset;
		offsetChildren((int) -dy);
	    } else if (overscrollBottom && dy <= 0) {
		int absDy = (int) Math.abs(dy);
		int nextOffset = scrollOffset - absDy;
		if (nextOffset < 0) {
		    absDy = scrollOffset;
		    nextOffset = 0;
		}
		scrollOffset = nextOffset;
		offsetChildren(absDy);
	    } else if (overscrollTop) {
		int absDy = (int) Math.abs(dy);
		int nextOffset = scrollOffset + absDy;
		if (nextOffset > maxScroll) {
		    absDy = maxScroll - scrollOffset;
		    nextOffset = maxScroll;
		}
		scrollOffset = nextOffset;
		if (absDy == 0) {
		    return true;
		}
		offsetChildren((int) absDy);
	    } else {
		int absDy = (int) Math.abs(dy);
		int nextOffset = scrollOffset + absDy;
		if (nextOffset > maxScroll) {
		    absDy = maxScroll - scrollOffset;
		    nextOffset = maxScroll;
		}
		scrollOffset = nextOffset;
		if (absDy == 0) {
		    return true;
		}
		offsetChildren((int) -absDy);
	    }

	    return true;
	}

	// normal scrolling
	// touch and scroll to opposite direction
	if (scrollDirection == 0 && dy < 0) {
	    float absDy = Math.abs(dy);
	    // scrollOffset is measured from the row edge in the current direction, so reversing turns
	    // it into the distance from the other edge. With itemHeight 40, an offset of 10 in
	    // direction 0 followed by a 5-pixel drag back gives 35 in direction 1, which
	    // layoutChildren places at -40 + 35 = -5, the same as -10 + 5.
	    scrollOffset = (itemHeight - scrollOffset) + (int) absDy;
	    shiftItems((int) absDy);
	} else if (scrollDirection == 1 && dy > 0) {
	    float absDy = Math.abs(dy);
	    scrollOffset = (itemHeight - scrollOffset) + (int) absDy;
	    shiftItems((int) -absDy);
	} else {
	    scrollOffset = (int) (scrollOffset + Math.abs(dy));
	    shiftItems((int) -dy);
	}

	return true;
    }

    /**
     * Scrolls by a full page of items for accessibility scroll actions
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
	if (super.performAccessibilityAction(action, arguments)) {
	    return true;
	}
	if (!isEnabled()) {
	    return false;
	}
	// Clears the overscroll flags so that dragBy takes the normal scrolling path.
	overscrollBottom = overscrollTop = false;

	switch (action) {
	case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
	    if (accessibilityEventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
		// Scrolls one page of five rows forward, bringing later rows into view.
		dragBy(itemHeight * VERTICAL_ITEM_COUNT);
		return true;
	    }
	    return false;
	case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
	    if (accessibilityEventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
		dragBy(-itemHeight * VERTICAL_ITEM_COUNT);
		return true;
	    }
	    return false;
	}
	return false;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
	super.onInitializeAccessibilityNodeInfo(info);

	// Reported as a ScrollView so accessibility services offer scroll actions on the wheel.
	info.setClassName(ScrollView.class.getName());
	info.setScrollable(true);

	if (isEnabled()) {
	    // While a row holds accessibility focus, backward is offered only when an earlier row
	    // exists, and forward only while the bottom row is not the last row.
	    if (accessibilityEventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
		if (firstIndex > 0) {
		    info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
		}
		if (lastIndex < adapter.getCount() - 1) {
		    info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
		}
	    } else {
		if (lastIndex == adapter.getCount() - 1) {
		    info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
		}
	    }
	}
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
	super.onInitializeAccessibilityEvent(event);

	event.setClassName(ScrollView.class.getName());
	event.setScrollable(true);
    }

    /**
     * Record the type of the last event sent by a child
     */
    @Override
    public boolean onRequestSendAccessibilityEvent(View child,
	    AccessibilityEvent event) {
	// Children's events pass through here, which is how the wheel learns that a row has gained
	// accessibility focus.
	accessibilityEventType = event.getEventType();
	return super.onRequestSendAccessibilityEvent(child, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	// draw the separator line in the 2D wheel
	if (dividerPaint != null) {
		// The lines sit at the top and bottom edges of the middle row, at two and three item
		// heights.
		canvas.drawLine(0, itemHeight * 2, getWidth(), itemHeight * 2, dividerPaint);
		canvas.drawLine(0, itemHeight * 3, getWidth(), itemHeight * 3, dividerPaint);
	}
    }

    /**
     * Sets the wheel view type to 2D(flat) or 3D.
     */
    public final void setViewType(int viewtype) {
	// 2000 gives divider lines and puts the highlight insets on layer 1; 2001 drops the lines and
	// uses layer 2. Any other value keeps the previous background resource.
	mViewType = viewtype;
	if (mViewType == 2000) {
	    dividerPaint = new Paint();
	    dividerPaint.setStrokeWidth(1);
	    dividerPaint.setColor(Color.BLACK);
	    insetLayerIndex = 1;
	    backgroundResId = KonyMain.getAppContext().getResources().getIdentifier("wheel_bg_2d",
	    		"drawable", KonyMain.getAppContext().getPackageName());
	} else if (mViewType == 2001) {
	    insetLayerIndex = 2;
	    dividerPaint = null;
	    backgroundResId = KonyMain.getAppContext().getResources().getIdentifier("wheel_bg_3d",
                    "drawable", KonyMain.getAppContext().getPackageName());
	}
	
	Drawable background = ContextCompat.getDrawable(KonyMain
			.getAppContext(), backgroundResId);
	// mutate gives this wheel its own drawable state, so its layer changes do not reach other
	// views built from the same resource.
	background = background.mutate();
	setBackground(background);
    }
}
