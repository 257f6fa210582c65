/*
 * A list widget that shows script-supplied section and row data in a RecyclerView, filling each
 * row template's child widgets from that row's data table and undoing state left on recycled rows.
 * Row taps go through dispatchRowEvent, which posts rowClickHandler to the KonyMain.getHandler() handler;
 * RowClickFunction then records the selection and calls the script's onRowClick function. Scroll
 * offsets are found by adding up row heights from measureRowHeight. cleanup saves that offset
 * under prevScrollPositionKey, and restoreScrollPosition later replays it through
 * scrollToPosition. The insert helpers shift recorded row positions before rebuilding the visible
 * sections.
 */
package app.layout;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.nl;
import com.solvavo.api.ui.nn;
import com.solvavo.api.ui.nx;
import com.solvavo.api.ui.WidgetDataSource;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

public final class EventNames extends LuaWidget implements RecyclerSegView.Callback, SegUIWidget
{
    /**
     * Property key under which cleanup stores the x, y and rowPosition table from getPathData;
     * restoreScrollPosition reads it back.
     */
    private static String prevScrollPositionKey = "prevScrollPosition";
    /* key of the row template property that tells whether rows have to be measured by layout */
    private static String layoutModeKey;
    private static String keyNormalSkin;
    /**
     * Event code that restoreScrollPosition compares against; other event codes leave the scroll
     * untouched.
     */
    private static int restoreScrollEvent;

    /**
     * Represents the RecyclerView which shows the content in view(recycler) instead of a single long view
     */
    RecyclerSegView recyclerView;
	SectionedList dataModel;
	private ReorderController reorderHelper;
	//to hold parsed header rows columnWidgetValues
	Vector<ListItem> headerRows;
	//to hold parsed footer rows columnWidgetValues
	private Vector<ListItem> footerRows;
    private LuaTable rowData;
    private LuaTable sectionData;
    private LuaTable rowIndex;
    private String identifier;
	SegmentAdapter adapter;
    RecyclerView.LayoutManager mLayoutManager;
	DividerItemDecoration divider;
    private ItemTouchHelper itemTouchHelper;
	private Object headerText;
	private Object footerText;
    /* all row ids for sectionData */
    private LinkedHashSet<String> activeIds;
    private Vector<Section2> sections;
    /**
     * Cache of resolved values keyed by row UID, filled lazily by getCachedValue.
     */
    private HashMap<String, Object> valueCache;
    /**
     * Property names to restore from the template, grouped by widget type; when null,
     * bindRowWidgets skips every reset step.
     */
    private Map<LuaWidget.SegUIWidgetType, HashSet<String>> resetPropsByType;
	private ContextMenuHolder animationHelper;
    private Object animationLock;
    private Function rowClickHandler;
    /**
     * Maps a "section row" string, as shown on screen, to the "section row" string of the data it
     * came from; dispatchRowEvent uses it only when rowData is set.
     */
    private Hashtable indexMap;
    /**
     * Each list entry is a table whose element 0 is a section and element 1 is a row, both stored
     * as Double; the insert helpers keep these positions current.
     */
    private LuaTable insertedRows;
	private TouchInterceptor scrollListener;
    private WidgetDataSource dataAdapter;
    private SegDataChangeListener dataChangeListener;
	private LuaTable dataTable;
    /**
     * Lets applyContainerHeight use MATCH_PARENT when the height value is negative, instead of WRAP_CONTENT.
     */
    private boolean hasFixedHeight;

	/** RowClick Functions calling the LUA Events
     */
    final class RowClickFunction extends Function
    {   
    	private EventNames owner;
    	RowClickFunction()
    	{
    		// Kept so execute can reach the enclosing widget's data model and haptic settings.
    		owner = EventNames.this;
    	}
    	@Override
        public final Object[] execute(Object[] args) throws Exception
        {
            int section = ((Integer) args[1]);
            int r = ((Integer) args[2]);
            boolean isSwipe = (Boolean)args[3];
            // The selection is recorded before the handler lookup, so it is updated even when no
            // onRowClick function is set.
            owner.dataModel.selectedSection = section;
            owner.dataModel.selectedRow = r;
            Object obj = EventNames.super.getTable(onRowClickKey);
            if( obj != LuaNil.nil )
            {
                if( owner.enableHapticFeedback && owner.widgetView != null)
                    owner.widgetView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // The raw ints are swapped for wrapped script index values just before the call;
                // the selection fields above keep the raw values.
                args[1] = LuaValues.wrapIndex(section);
                args[2] = LuaValues.wrapIndex(r);
                //Added for analytics collection
                owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) obj).execute(args);
            }
            return null;
        }
    }
	
	/**
	 * Binds one row. With a holder, the recycled holder.widget is filled; with a null holder, the
	 * template itself is filled and no change listener is registered. measureRowHeight uses that
	 * null-holder form on a throwaway row.
	 */
	protected final void bindRowWidgets( RecyclerBaseAdapter.ItemHolder holder, Hashtable dataTable, com.solvavo.api.ui.ContainerWidget template ){
		com.solvavo.api.ui.ContainerWidget rowWidget = template;
		if( holder != null ){
			rowWidget = holder.widget;
		}
		/* Update the parent, context and custom event listener of the row widget.*/
		rowWidget.setWidgetInSegUIEventListener( dataAdapter, rowWidget );
		Hashtable segWidgetDataTable = this.dataTable.map;
		for (String id : activeIds) {
			// Ids for which a(rowWidget, id) yields null or nil have nothing to bind in this row
			// and are skipped.
			Object found = a(rowWidget, id);
			if (found == null || found == LuaNil.nil)
				continue;
			LuaWidget lwidget = (LuaWidget) found;
			// A recycled view still carries rotation, translation and properties from the row it
			// showed before; these are set back to the template's values before new data is
			// applied.
			if (resetPropsByType != null) {
				Object prev_lwidget = a(template, id);
				if (prev_lwidget != null && prev_lwidget != LuaNil.nil) {
					LuaWidget.SegUIWidgetType resetType =lwidget.getSegUIWidgetType();
					if(null == lwidget.flexParams)
					{
						lwidget.setFlexLayoutParams();
					}
					ViewTransformUtils.resetRotation(lwidget.getWidget());
					// Translation is reset only for widgets with a swipe gesture, since only those
					// are moved by swiping.
					if(lwidget.bIsSwipgeGestureRegistered) {
					    ViewTransformUtils.resetTranslation(lwidget.getWidget());
					}
					lwidget.resetWidget((LuaWidget) prev_lwidget,
							resetPropsByType.get(resetType));
				}
			}
			/* updating the SegUIEventListener */
			lwidget.setWidgetInSegUIEventListener(dataAdapter, rowWidget );
			Object widgetId = segWidgetDataTable.get(id);
			/* register the listner events for widgets with the data id */
			if (widgetId != null) {
				// The listener is attached once per widget and only for real holders; later binds
				// of the same recycled widget keep the first event object.
				if (lwidget.mSegUIWidgetDataChangeHolder == null
						&& holder != null) {
					SegDataChangeEvent segDataChangeEvent = new SegDataChangeEvent(
							holder.itemView, widgetId);
					segDataChangeEvent.rowWidget = rowWidget;
					lwidget.setWidgetInSegUIDataChageListener(
							dataChangeListener, segDataChangeEvent);
				}
				/*
				 * checking widgetDataChangeListener remove. this will used to
				 * remove the dim data change listener.
				 */
				boolean isNSWidget = lwidget instanceof nn;				
				// An nn widget bound without a holder (the measuring pass) has its data-change
				// listener cleared.
				boolean terminateWidgetDataChangeListener = isNSWidget && null == holder;
				if (terminateWidgetDataChangeListener) {
					lwidget.setWidgetInSegUIDataChageListener(dataChangeListener, null);
				}
				// dim is this row's data for the widget. A table is copied property by property;
				// any other value, such as plain text, becomes the widget's default property.
				Object dim = dataTable.get(widgetId);
				if (dim != null && dim != LuaNil.nil) {
					if (dim instanceof LuaTable) {
						copyWidgetTable(lwidget, (LuaTable) dim);
						/*if dim size is zero and lwidget is of type nl or nn then populate default value*/
						if (((LuaTable)dim).map.size() ==0 && ((lwidget instanceof nl) || isNSWidget )) {
							lwidget.setTable(lwidget.getWidgetDefaultProperty(), dim);
						}
						/* set gesture configurations for Rows and Segments only */
						if(lwidget.getTable(ATTR_WIDGET_SWIPE_MOVE) != LuaNil.nil){
							lwidget.setSegUISwipeConfigGestures();
						}
					} else {
						lwidget.setTable(lwidget.getWidgetDefaultProperty(), dim);
					}
					/*
					 * checks if there is a holder(segment or row or section header), and widget is Row or Segment
					 * and if widget id is colliding with template id, then set the text from sectiondata to the row 
					 * or segment header.
					 */
					if(holder != null){
						boolean isNLWidget = lwidget instanceof nl;
						// Applies only to an nl or nn widget whose id equals identifier, and only
						// when dataModel.defaultMode is 1 or 2.
						if((isNLWidget || isNSWidget) && lwidget.getTable(ATTR_WIDGET_ID).equals(identifier)
								&& (dataModel.defaultMode == 2 || dataModel.defaultMode == 1)){
							int direction = holder.getAdapterPosition();
							// getAdapterPosition gives -1 when the holder is not bound to an
							// adapter position, so no item can be looked up.
							if (direction != -1) { // making sure the position is valid before updating the values
								ListItem mItem = dataModel.getItem(direction);
								ItemStyle mStyle = mItem.style;
								if(mStyle != null){
									// Style fields are filled only when empty, so values already
									// cached on the item win over headerText and footerText.
									if(mStyle.view == null)
										mStyle.view = isNLWidget ?
												((nl)lwidget).nI() : ((nn)lwidget).nK();
									if(mStyle.subLabel == null){
										mStyle.subLabel = footerText != null ? (String) footerText : null;
									}
									if(mStyle.label == null){
										mStyle.label = headerText != null ? (String) headerText : null;
									}
									lwidget.setTable(nl.adZ, mStyle.subLabel);
									if(mItem.dirty){
									    lwidget.setTable(nl.adZ, mStyle.label);
									}
								}
							}
						}
					}
					/* trigger visibility if widget visibility is true */
					if( (Boolean)lwidget.getTable(ATTR_WIDGET_ISVISIBLE)){
					    //making sure not to show the inputwidget in case there is no data set from cache
	                    if (dim.equals("") && !lwidget.isInputWidget()) {
	                        lwidget.setVisibility(false);
	                    } else {
	                        lwidget.setVisibility(true);
	                    }
					}
				} else {
					// No data for this widget: visible widgets other than nx, ContainerWidget and input widgets
					// are hidden, and the rest of the loop body is skipped for them.
					dim = new LuaTable();
					/*if the data is not set then make visible property to false*/
					if( !(lwidget instanceof nx) && !(lwidget instanceof com.solvavo.api.ui.ContainerWidget) &&( Boolean) lwidget.getTable(ATTR_WIDGET_ISVISIBLE) && !lwidget.isInputWidget()){
						lwidget.setVisibility(false);
						continue;
					}
				}
				// Runs for both the copied table and the empty placeholder, so reset bookkeeping
				// is updated even when the row had no data.
				if(dim instanceof LuaTable) {
					updateResetPropsToSegmentWidgets(lwidget, (LuaTable)dim);
				}
			}
			// handling composite widget
			if (lwidget instanceof com.solvavo.api.ui.iu) {
				com.solvavo.api.ui.ContainerWidget flex = (com.solvavo.api.ui.ContainerWidget) lwidget;
				/* Flag caching the visibility state of each swipe rows. */
				boolean hasVisibleData = false;
				Iterator<LuaWidget> widgetIterator = flex.children.iterator();
				while (widgetIterator.hasNext()) {
					LuaWidget widget = widgetIterator
							.next();
					Object visibility = LuaValues
							.convert(widget
									.getTable(ATTR_WIDGET_ISVISIBLE), 0);
					if (visibility != null ? (Boolean) visibility
							: true) {
						// atleast one component is visible
						hasVisibleData = true;
						break;
					}
				}
				Object visibilityObj = LuaValues.convert(flex
						.getTable(ATTR_WIDGET_ISVISIBLE), 0);
				boolean visibility = visibilityObj != null ? (Boolean) visibilityObj
						: true;
				if (hasVisibleData && visibility) {
					flex.setVisibility(true);
				} else {
					flex.setVisibility(false);
				}
			}
		}
		// Template-level pass: the row template itself is reset, filled from the data under its
		// own id, and given a listener, in the same way as its children above.
		String templateId = (String) rowWidget.getTable(ATTR_WIDGET_ID);
		/* reset the properties of the template to default values */ 
	    if (resetPropsByType != null) {
			HashSet<String> propsToBeReset = resetPropsByType.get(rowWidget.getSegUIWidgetType());
			if (propsToBeReset != null) {
				ViewTransformUtils.resetRotation(rowWidget.getWidget());
				rowWidget.resetWidget(template, propsToBeReset);
			}
		}
	    /* copying the dimensions for the row template */
        Object dimInfo = dataTable.get(templateId);
        if (dimInfo instanceof LuaTable) {
            copyWidgetTable(rowWidget, (LuaTable)dimInfo);
        }
        else {
            // An empty table stands in when the template has no data, so the cast on the next line
            // always succeeds.
            dimInfo = new LuaTable();
        }
        updateResetPropsToSegmentWidgets(rowWidget, (LuaTable) dimInfo);
		/* register the listner events for widgets with the data id */
		if (rowWidget.mSegUIWidgetDataChangeHolder == null && holder != null) {
			SegDataChangeEvent segDataChangeEvent = new SegDataChangeEvent(
					holder.itemView, templateId);
			segDataChangeEvent.rowWidget = rowWidget;
			rowWidget.setWidgetInSegUIDataChageListener(
					dataChangeListener, segDataChangeEvent);
		}
	}

	/**
	 * Builds the current scroll position (x, y and row position) of the list, or null if it has no visible rows.
	 */
	private LuaTable getPathData(){
		LuaTable table = null;
		// The offset depends on the layout manager's visible children, so nothing is reported once
		// the widget has been backed up or the view is gone.
		if (widgetState == KONY_WIDGET_BACKUP ||recyclerView == null || mLayoutManager==null) {
			return table;
		}
		int position = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
		if (position != -1) {
			int pos = 0;
			View v = ((LinearLayoutManager) mLayoutManager).getChildAt(0);
			// Example: first visible position 2, each row 100px, divider 2px, first child top -30.
			// Then pos = 102 + 102 + 30 = 234.
			if (position > 0) {
				/* sum the heights of the rows above the first visible one */
				if (sections != null && !sections.isEmpty()) {
					int itemCount = adapter.getItemCount();
					if (position >= 0 || position < itemCount) {
						for (int row = 0; row < position; row++) {
							ListItem item = dataModel.getItem(row);
							if (item != null && item.widgetTemplate != null) {
								pos += measureRowHeight(item) + divider.getDividerHeight();
							}
						}
					}
				}
				pos += Math.abs(v.getTop());
			} else {
				pos = Math.abs(v.getTop());
			}
			table = new LuaTable(2,0);
			table.setTable("x", LuaValues.wrapNumber(0));
			table.setTable("y", LuaValues.wrapNumber(pos));
			// rowPosition is filled from getHeaders rather than from the position found here.
			table.setTable("rowPosition", this.getHeaders());
		}
		return table;
	}

	/**
	 * Turns a saved y offset back into a row and an in-row offset by walking row heights, the
	 * inverse of getPathData.
	 */
	private void scrollToPosition(LuaTable i) {
		if (widgetState == KONY_WIDGET_BACKUP ||recyclerView == null) {
			return;
		}
		// The y value is parsed as a dimension and turned into pixels against the list's measured
		// height.
		int pos = (int) AnimatedLayout.Dimens.toPixels(AnimatedLayout.Dimens.parse(i.getTable("y")), 268435456L, recyclerView.getMeasuredHeight());
		Vector<Section2> sections = this.sections;
		int[] index = null;
		if (sections != null && !this.sections.isEmpty() &&  pos >= 0) { // Check if there is any row in the grid
			int itemCount = adapter.getItemCount();
			int rowTop = 0;
			// Example: pos 150, rows of 100px, divider 2px. Row 0 ends at 102, which is below 150,
			// so rowTop becomes 102. Row 1 ends at 204, which is at least 150, so index is {1,
			// 102}.
			for (int row = 0; row < itemCount; row++) {
				ListItem item = dataModel.getItem(row);
				if (item != null && item.widgetTemplate != null) {
					int rowBottom = measureRowHeight(item) + divider.getDividerHeight() + rowTop;
					if (pos <= rowBottom) {
						index = new int[]{row, rowTop};
						break;
					}
					rowTop = rowBottom;
				}
			}
		}
		if (index == null || index.length < 2) {
			return;
		}
		// redeclaring pos
		pos = index[1] - pos;

		// The scroll is queued on the view's message queue rather than run inline;
		// ScrollToFirstTask receives the row index and the offset.
		recyclerView.post(new ScrollToFirstTask(this, index, pos));

	}

	private void restoreScrollPosition(int event) {
		if (event == restoreScrollEvent) {
			Object position = super.getTable(prevScrollPositionKey);
			if (position != LuaNil.nil) {
				scrollToPosition((LuaTable) position);
			}
		}
	}

    private void updateRowAnimator(RecyclerBaseAdapter.ItemHolder itemHolder, ListItem listItem) {
	    // Animation is applied when animationLock is set, or when both arguments are null, or when
	    // an hl row has an in or out animation, or when a holder is bound while
	    // dataModel.animationConfig exists. It never applies when widgetState equals KONY_WIDGET_BACKUP.
	    if ((animationLock != null || itemHolder == null && listItem == null
	            || listItem != null && itemHolder != null && itemHolder.widget instanceof com.solvavo.api.ui.hl
	                    && (listItem.animationIn != null || listItem.animationOut != null)
	            || itemHolder != null && dataModel.animationConfig != null) && widgetState != KONY_WIDGET_BACKUP) {
	        // The animator is created once, on API level 14 or above, and installed as the
	        // RecyclerView's item animator; later calls reuse it.
	        if (KonyMain.mSDKVersion >= 14 && animationHelper == null) {
	            animationHelper = new ContextMenuHolder(this, recyclerView, dataModel);
	            recyclerView.setItemAnimator(animationHelper);
	        }
            animationHelper.applyAnimation(animationLock);
	    }
	}

	@Override
	public final void onWidgetAnimationEnd(){
		super.onWidgetAnimationEnd();
		// This will hit when orientation changes and relayout has done
		if(widgetState == KONY_WIDGET_RESTORE && mLayoutManager != null){
			// The first visible position is read before refreshList so the same row can be
			// scrolled back into view afterwards, offset by one divider height.
			int scrollPositon = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
			refreshList();
			((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(scrollPositon, divider.getDividerHeight());
		}
	}

	  /**
     * This method is called when a row is clicked; it posts the row click handler with the section and row.
     * 
     * @param section
     * @param r
     * @param isSwipe
     */
    public final void dispatchRowEvent(int section,int r, boolean isSwipe) {
    	// When rowData is set, the on-screen section and row are replaced with the data section
    	// and row from indexMap, for example key "0 3" mapping to "1 0".
    	if(this.rowData!=null)
    	{
    		String str=(String) indexMap.get(section+" "+r);
    		String array[] = str.split(" ");
    		section=Integer.parseInt(array[0]);
    		r=Integer.parseInt(array[1]);
    	}
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = rowClickHandler;
        Bundle data = new Bundle(4);
        // RowClickFunction reads section, row and the swipe flag from args[1] to args[3], the same
        // order as key1 to key3 here.
        data.putSerializable("key0", this);
        data.putSerializable("key1", section);
        data.putSerializable("key2", r);
        data.putSerializable("key3", isSwipe);
        data.putSerializable("DropMultipleTaps", true);
        msg.setData(data);
        KonyMain.getHandler().sendMessage(msg);
    }
	
	@Override
    public final void setTouchListener() {
        // Each listener is created and installed only once, so repeated calls do not stack touch
        // handlers.
        if (touchListener == null){
            touchListener = new DragTouchListener(this);
            getWidget().setOnTouchListener(touchListener);
        }
        if (scrollListener == null) {
            scrollListener = new DragListener(this);
            recyclerView.touchListener = scrollListener;
        }
	}

	/**
	 * Cleanup the memory
	 */
	@Override
	public final void cleanup() {
		// Once backed up, the widget is not cleaned again; the state is set at the end of this
		// method.
		if (widgetState == KONY_WIDGET_BACKUP) return;
		clearAll();
        // The scroll offset has to be captured here, while recyclerView and mLayoutManager still
        // exist; getPathData returns null without them.
        LuaTable ownerTable = getPathData();
        if (ownerTable != null) {
            super.setTable(prevScrollPositionKey, ownerTable);
        }
        super.cleanup();
		if (recyclerView != null) {
	        recyclerView.cleanup();
			scrollListener = null;
			recyclerView = null;
			animationHelper = null;
			reorderHelper = null;
            itemTouchHelper = null;
		}
		// Header and footer templates are separate widgets that the recycler does not own, so each
		// is cleaned and its list dropped here.
		if(headerRows != null){
			Iterator<ListItem> iterator = headerRows.iterator();
			while (iterator.hasNext()) {
				ListItem header = (ListItem) iterator.next();
				if (header.widgetTemplate != null) {
					header.widgetTemplate.cleanup();
				}
			}
			headerRows.clear();
			headerRows = null;
		}
		if(footerRows != null){
			Iterator<ListItem> iterator = footerRows.iterator();
			while (iterator.hasNext()) {
				ListItem footerRow = (ListItem) iterator.next();
				if (footerRow.widgetTemplate != null) {
					footerRow.widgetTemplate.cleanup();
				}
			}
			footerRows.clear();
			footerRows = null;
		}
		// The adapter's widgets are cleared only when widgetState equals KONY_WIDGET_RESTORE.
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (adapter != null) {
				adapter.clearWidgets();
			}
		}
		widgetState = KONY_WIDGET_BACKUP;
	}

	@Override
    public final String toString() {
		return "SegmentedUI2: " + super.getTable(ATTR_WIDGET_ID);
	}
	
	@Override
    protected final void applyContainerHeight(){
	    // Under a flex parent the height comes from the parent, so nothing is set here.
	    boolean heightDefined = isParentTypeFlex();
        if (heightDefined) {
            return;
        }
        switch (this.heightReference) {
        case 1: {
           // containerHeight is used as a percentage of referenceHeight when referenceHeight is not -1, otherwise of ag(). Example:
           // referenceHeight 800, containerHeight 50 gives a height of 400.
           if (containerHeight >= 0) {
               int height = referenceHeight != -1 ?
                       (int) (referenceHeight * containerHeight / 100f) : (int) (KonyMain.getActContext().ag() * containerHeight / 100f);
               recyclerView.setHeight(height);
            } else if (containerHeight < 0 && hasFixedHeight && containerHeight == -1f) {
               recyclerView.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
		   } else {
               recyclerView.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
			}
			break;
		}
		case 2: {
            if (containerHeight >= 0) {
                int screenHeight = KonyMain.getActContext().getScreenHeight();
                // The base is the screen height from getScreenHeight(), scaled by the parent's ma() result when
                // the parent is an iu.
                int parentHeight = ((parentWidget instanceof com.solvavo.api.ui.iu) ?
                        (int) (((com.solvavo.api.ui.iu) parentWidget).ma() * screenHeight) : screenHeight);
                int height = (int) (parentHeight * containerHeight / 100f);
               recyclerView.setHeight(height);
           } else if (containerHeight < 0 && hasFixedHeight) {
               recyclerView.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
		   } else {
               recyclerView.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
			}
			break;
		}
		default:
			break;

		}
	}

	/**
	 * Invokes the action defined
	 */
	@Override
	public final void invokeAction(String key){
		Object obj = super.getTable(key);
		// Nothing is posted when no function is stored under the key; failures while posting are
		// logged, not thrown.
		if (obj != LuaNil.nil) {
			try {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = ((Function) obj);
				Bundle data = new Bundle(1);
				data.putSerializable("key0", this);
				data.putSerializable("hideProgress", true);
				msg.setData(data);
				KonyMain.getHandler().sendMessage(msg);
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "LuaRecyclerSegUI",
						Log.getStackTraceString(e));
			}
		}
	}
	
	private int measureRowHeight(ListItem item) {
	    int itemHeight = 0;
	    /* Check if the row template asks to be measured by layout (mode value 1) */
	    Object lResult = item.widgetTemplate.getTable(layoutModeKey);
	    // Set when the template's layout-mode property converts to 1. Only then is the row
	    // actually laid out to find its height.
	    boolean isLayoutModeB = false;
	    if (lResult != LuaNil.nil) {
	        Object mode = LuaValues.convert(lResult, 1);
	        if (mode != null && 1 == ((Double) mode).intValue()) {
	            isLayoutModeB = true;
	        }
	    }
	    if(!isLayoutModeB) {
            if (item.selected || item.expanded){
                /* the row view is already laid out, so its measured height is used */
                return item.widgetTemplate.getWidget().getMeasuredHeight();
            }else{
                // The height comes from the row data entry keyed by the template id, then from the
                // template's own height, and is turned into pixels relative to the list height.
                LuaTable table = (LuaTable)((LuaTable)item.data).map.get(item.widgetTemplate.getTable("id"));
                Object val = null;
                if (table != null) {
                    val = table.getTable(ATTR_WIDGET_HEIGHT);
                }
                if ( val == LuaNil.nil || val == null) {
                    val = item.widgetTemplate.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
                }
                itemHeight = (int) AnimatedLayout.Dimens.toPixels(AnimatedLayout.Dimens.parse(val), 805306368L, recyclerView.getMeasuredHeight());
            }
	    }else {
	        /*
	         * The row has to be laid out to know its size, so a copy of the
	         * template is created, filled with the row data and measured.
	         */
	        final com.solvavo.api.ui.ContainerWidget cacheRow = (com.solvavo.api.ui.ContainerWidget) item.widgetTemplate.createInstance(this);
            // The throwaway copy is bound with a null holder, so measuring registers no listeners
            // on it.
            bindRowWidgets(null, ((LuaTable)item.data).map, cacheRow);
            View v = cacheRow.getWidget();
            if(v instanceof AnimatedLayout) {
                AnimatedLayout cLayout = (AnimatedLayout) v;
                // Forced measuring with the list's height as parent height lets percentage sizes
                // resolve before measureViewHeight reads the view.
                cLayout.setForceMeasure(true);
                cLayout.setParentHeight(recyclerView.getMeasuredHeight());
            }
            itemHeight = recyclerView.measureViewHeight(v);
	    }
		return itemHeight;
	}
	
	@Override
	public final void setGradientBackground(Object value, int gredientType,
			Object colors) {
		// Skin changes take effect only when widgetState equals KONY_WIDGET_RESTORE. The new selected
		// background is stored in the data model, then the adapter and list are refreshed so
		// visible rows pick it up.
		if (widgetState == KONY_WIDGET_RESTORE) {
			dataModel.selectedBackground = getSkin((int[]) value,
					gredientType, (float[]) colors);
			if (adapter != null) {
				adapter.updateDefaultBackground();
			}
			refreshList();
		}
	}

	@Override
	public final void setBackgroundColor(Object value) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			dataModel.selectedBackground = getSkin(value);
			if (adapter != null) {
				adapter.updateDefaultBackground();
			}
			refreshList();
		}
	}

	@Override
	public final void setBorderColor(Object value) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			// The border setters follow the same pattern, but build the skin through the border
			// helpers.
			dataModel.selectedBackground = getGradientBorderSkin(value);
			if (adapter != null) {
				adapter.updateDefaultBackground();
			}
			refreshList();
		}
	}

	@Override
	public final void setGradientBorder(Object value, int gradientType, Object colors) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			dataModel.selectedBackground = getGradientBorderSkin((int[]) value,
					gradientType, (float[]) colors);
			if (adapter != null) {
				adapter.updateDefaultBackground();
			}
			refreshList();
		}
	}

	@Override
	public final void setBorderWidth(Object value) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			dataModel.selectedBackground = getUpdatedSkinWithBorderWidth(value);
			if (adapter != null) {
				adapter.updateDefaultBackground();
			}
			refreshList();
		}
	}

	@Override
	public final void setCornerRadius(Object value) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			dataModel.selectedBackground = getUpdatedSkinWithCornerRadius(value);
			if (adapter != null) {
				adapter.updateDefaultBackground();
			}
			refreshList();
		}
	}

	/* The default skin is resolved from the normal skin property */
	@Override
	public final com.solvavo.api.ui.ViewStyle getDefaultSkin(){
		return SkinResolver.resolve(super.getTable(keyNormalSkin));
	}
    
    /* Allow real click for automation */
    @Override
    public final View getViewForAutomation(){
        return recyclerView;
    }
    
    private Object getCachedValue(Object rowUID) {
        // A value stored as null looks like a miss, so it is resolved again on the next call.
        // rowUID must be a String for the put to succeed.
        Object obj = valueCache.get(rowUID);
        if (obj == null) {
            obj = MvcUtils.resolveValue(rowUID);
            valueCache.put((String)rowUID, obj);
        }
        return obj;
    }
    
    private void insertRowInSection(Vector keyValues, LuaTable segmentTemplate, int section, int r) {
        int count = keyValues.size();
        Vector entries = new Vector<>();
        entries.add(segmentTemplate);
        int insertIndex = -1;
        // Recorded rows in the same section, from r up to the section's row count, move down by
        // one. The first one moved marks where the new row belongs. Example: (0,1) and (0,3) with
        // an insert at (0,2) gives (0,1) and (0,4), and an insert index of 1.
        for (int i = 0, n = insertedRows.list.size(); i < n; i++) {
            LuaTable entry = (LuaTable) insertedRows.list.elementAt(i);
            int pSection = ((Double)entry.list.elementAt(0)).intValue();
            int pRow = ((Double)entry.list.elementAt(1)).intValue();
            if (pSection == section && pRow >= r && pRow <= count) {
                if (insertIndex == -1) {
                    insertIndex = i;
                }
                pRow++;
                entry.list.set(1, (double) pRow);
            }
        }
        LuaTable metadata = new LuaTable();
        // The first entry in metadata is the new row's record. It is inserted at insertIndex to
        // keep the list in row order, or appended when no later row was recorded.
        collectMatchingRows(rowIndex.list, entries, section, r, metadata);
        if (metadata.size() > 0) {
            LuaTable insertedRow = (LuaTable) metadata.list.elementAt(0);
            if (insertIndex != -1) {
                insertedRows.list.add(insertIndex, insertedRow);
            } else {
                insertedRows.list.add(insertedRow);
            }
            // The visible sections are rebuilt only when a record was actually added.
            buildVisibleSections();
        }
    }
    
    private void insertRowAtIndex(LuaTable dataTable, int section, int r) {
        int count = sectionData.list.size();
        Vector entries = new Vector<>();
        entries.add(dataTable);
        int insertIndex = -1;
        for (int i = 0, n = insertedRows.list.size(); i < n; i++) {
            LuaTable entry = (LuaTable) insertedRows.list.elementAt(i);
            int pRow = ((Double)entry.list.elementAt(1)).intValue();
            // Unlike insertRowInSection, section is not compared, and the upper bound is the
            // number of entries in sectionData.
            if (pRow >= r && pRow <= count) {
                if (insertIndex == -1) {
                    insertIndex = i;
                }
                pRow++;
                entry.list.set(1, (double) pRow);
            }
        }
        LuaTable metadata = new LuaTable();
        collectMatchingRows(rowIndex.list, entries, section, r, metadata);
        if (metadata.size() > 0) {
            LuaTable insertedRow = (LuaTable) metadata.list.elementAt(0);
            if (insertIndex != -1) {
                insertedRows.list.add(insertIndex, insertedRow);
            } else {
                insertedRows.list.add(insertedRow);
            }
            buildVisibleSections();
        }
    }
}
