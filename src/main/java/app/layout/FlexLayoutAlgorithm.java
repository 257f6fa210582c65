package app.layout;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.PaddedWidget;

import java.util.ArrayList;

/**
 * Superclass responsible for laying out the child views based on the direction
 * specified. A dimension value of 9221120237041090560L marks a dimension that is not set.
 */
public class FlexLayoutAlgorithm {
	
	/** Instance of the algorithm */
	private static FlexLayoutAlgorithm algorithm;

	/**
	 * Creates an instance of the given type
	 * @param type The type of the algorithm
	 * @return Instance of the algorithm specific to the given direction
	 */
	public static FlexLayoutAlgorithm createForType(int type) {
		// The chosen instance is stored in the shared static field and returned; an unmatched type
		// leaves the previous instance in place, and before any match the result is null.
		switch (type) {
		case 1:
			algorithm = new AnchorLayoutPolicy();
			break;
		case 2:
			algorithm = new StretchLayout();
			break;
		case 3:
			algorithm = new MarginLayout();
			break;
		}

		return algorithm;
	}
	
	/**
	 * Measures and resolves all the visible children of the container.
	 */
	public final void measureChildren(LayoutContext container) {
		View previous = null;
		final int childCount = container.getChildCount();
		for (int index = 0; index < childCount; index++) {
			if(container.getChildAt(index).getVisibility() == View.GONE)
				continue;
			final View child = container.getChildAt(index);
			
			// Pass the parent width to the padded widget if it has none yet
			if(child instanceof PaddedWidget){
				PaddedWidget padWidget = (PaddedWidget)child;
				if(!padWidget.isExpanded()) { //Set if not set earlier
					padWidget.setScrollOffset(View.MeasureSpec.getSize(container.getParentWidth()));
				}
			}
			// Measure the primary layout params of the view.
			AnimatedLayout.LayoutParams params = (AnimatedLayout.LayoutParams) child.getLayoutParams();
			params.bounds = new AnimatedLayout.FlexBounds();

			final long size = getContentSize(container, child);
			resolveChildSizes(container, child, params, size);			
			resolveChild(container, child, params, previous, size);
			
			if (!((AnimatedLayout) container).isTracking()) {
				((AnimatedLayout) container).trackChild(child);
			}

			previous = child;
		}
	}

	/**
	 * Layout the child view given the bounds.
	 */
	public final void layoutChild(LayoutContext container, View view, int x, int y) {

		// Measure the primary layout params of the view.
		AnimatedLayout.LayoutParams params = ((AnimatedLayout)view).getFlexParams();

		resolveChildSizes(container, view, params, container.getDefaultUnit());
		
		resolveChild(container, view, params, null, container.getDefaultUnit());
		
		view.layout(
			params.bounds.x - x,
			params.bounds.y - y,
			(params.bounds.x + params.bounds.width) - x,
			(params.bounds.y + params.bounds.height) - y
		);
	}

	
	/**
	 * Measures and resolves a single child of the container.
	 */
	public final void measureChild(LayoutContext container, View child, AnimatedLayout.LayoutParams params) {
		View previous = null;
		final int index = ((AnimatedLayout)container).indexOfChild(child);
		if (index > 0) {
			previous = ((AnimatedLayout)container).getChildAt(index - 1);
		}

		if (child.getVisibility() != View.GONE) {
			// Pass the parent width to the padded widget if it has none yet
			if(child instanceof PaddedWidget){
				PaddedWidget padWidget = (PaddedWidget)child;
				if(!padWidget.isExpanded()) { //Set if not set earlier
					padWidget.setScrollOffset(View.MeasureSpec.getSize(container.getParentWidth()));
				}
			}
			params.bounds = new AnimatedLayout.FlexBounds();

			// Cache the measure spec, that is being used to measure the bounds.
			params.measureCache = new AnimatedLayout.FlexMeasureCache();

			final long size = getContentSize(container, child);
			resolveChildSizes(container, child, params, size);
			resolveChild(container, child, params, previous, size);
		}
	}
	
	/**
	 * This method intended to calculate the rect bounds for all the items of the layout manager
	 * using the supplied parentSize
	 * @param layoutManager
	 * @param recycler
	 * @param state
	 * @param parentSize
	 * @param unLaidChildPositions
	 * @param mChildLocations
	 * @return display bounds to display all the items
	 */
	public final int[] measureItems(SegmentLayoutManager layoutManager, RecyclerView.Recycler recycler, RecyclerView.State state, Rect parentSize, ArrayList<Integer> unLaidChildPositions, SparseArray<Rect> mChildLocations) {
	    
		int[] displayBounds = new int[2];
		displayBounds[0] = -1;
		displayBounds[1] = -1;
		final int itemCount = state.getItemCount();
	    for (int i = 0; i < itemCount; i++) {
	    	displayBounds = measureItem(layoutManager, i, recycler, parentSize, mChildLocations, unLaidChildPositions, displayBounds);
	    }
		
		return displayBounds;
	}
	
	public final int[] measureItem(SegmentLayoutManager layoutManager, int position, RecyclerView.Recycler recycler, Rect parentSize, SparseArray<Rect> mChildLocations, ArrayList<Integer> unLaidChildPositions, int[] displayBounds) {
		boolean attached = false;
		View child = null;
		AnimatedLayout.LayoutParams params = layoutManager.getItemParams(position);
		params.bounds = new AnimatedLayout.FlexBounds();
		
		final long frameTime = layoutManager.getItemFlexValue(position);
	    
	    attached = layoutManager.isItemVisible(position);
	    
	    //Measure the bounds and check the bound does not exceed
		resolveSizes(layoutManager, null, params, frameTime);
		// An item with no width set and no fixed width falls back to the configured container
		// width so its bound can be computed before a view exists.
		if (params.width == 9221120237041090560L && params.bounds.width == 0) {
			params.width = AppConfig.getConfigValue("FlexContainerWidth");
			applyFixedWidth(layoutManager, params, frameTime);
		}
		// Attached items without a height are skipped here, because their height is taken from the
		// real view measured further down.
		if(params.height == 9221120237041090560L && params.bounds.height == 0 && !attached) {
			params.height = AppConfig.getConfigValue("FlexContainerHeight");
			applyFixedHeight(layoutManager, params, frameTime);
		}
		// From here on bounds hold plain pixel sizes, not measure specs, so the rect below is
		// built from sizes.
		params.bounds.width = View.MeasureSpec.getSize(params.bounds.width);
		params.bounds.height = View.MeasureSpec.getSize(params.bounds.height);
		
		resolveChild(layoutManager, null, params, null, frameTime);
		
		// Only an attached item with no resolvable height gets a real view now; any other item
		// clears the flag so the intersect branch below fetches and attaches the view itself.
		if(attached && params.height == 9221120237041090560L && params.bounds.height == 0) {
			child = recycler.getViewForPosition(position);
			final int width = params.bounds.width;
			// The params are switched to the view's own params, so the item params resolved above
			// are no longer used past this point; only the resolved width is carried over as a px
			// dimension.
			params = ((AnimatedLayout)child).getFlexParams();
			if (width != 0)
				params.width = AnimatedLayout.Dimens.parse(width + "px");
			attachChild(layoutManager, child, params, frameTime);
			
			resolveChild(layoutManager, child, params, null, frameTime);
		} else {
			attached = false;
		}
		 
	    int offsetX = -layoutManager.getContentOffsetX();
	    int offsetY = -layoutManager.getContentOffsetY();
	    Rect rect = new Rect(params.bounds.x, params.bounds.y, (params.bounds.x + params.bounds.width), (params.bounds.y + params.bounds.height));
	    // The display bounds track the largest right and bottom edges in content coordinates,
	    // before the scroll offset is applied; both start at -1 so that any item with an edge of 0
	    // or more raises them.
	    if(rect.right > displayBounds[0]) {
	    	displayBounds[0] = rect.right;
	    }
	    if(rect.bottom > displayBounds[1]) {
	    	displayBounds[1] = rect.bottom;
	    }
	    
	    // Stored locations are in screen coordinates: a scroll offset of 100 moves an item at y
	    // 300 to y 200.
	    rect.left = rect.left + offsetX;
		rect.right = rect.right + offsetX;
		rect.top = rect.top + offsetY;
		rect.bottom = rect.bottom + offsetY;
		
	    mChildLocations.put(position, rect);
	    
		// Only items crossing the visible parent rect are attached and laid out; the others are
		// recycled if attached and queued in unLaidChildPositions for layoutPosition.
		if (Rect.intersects(rect, parentSize)) {
			//ensure the view is attached and laid out
			if (!attached) {
				child = recycler.getViewForPosition(position);
				final int width = params.bounds.width;
				final int height = params.bounds.height;
				params = ((AnimatedLayout)child).getFlexParams();
				if (width != 0)
					params.width = AnimatedLayout.Dimens.parse(width + "px");
				if (height != 0)
					params.height = AnimatedLayout.Dimens.parse(height + "px");
				attachChild(layoutManager, child, params, frameTime);
				resolveChild(layoutManager, child, params, null, frameTime);
			}
			
			layoutView(layoutManager, child, params, rect);
		} else {
			// child is set only when attached is still true, so the recycle call never receives a
			// view fetched in this call's intersect branch.
			if(attached)
				layoutManager.removeAndRecycleView(child, recycler);
			unLaidChildPositions.add(Integer.valueOf(position));
		}
		
		return displayBounds;
	}
	
	/**
	 * attach in sense view is added to layout, measured & laid out but not resolved various flex layout parameters
	 * @param layoutManager
	 * @param child
	 * @param params
	 * @param frameTime
	 */
	public final void attachChild(SegmentLayoutManager layoutManager, View child, AnimatedLayout.LayoutParams params, long frameTime) {
		if(child instanceof PaddedWidget){
			PaddedWidget padWidget = (PaddedWidget)child;
			if(!padWidget.isExpanded()) { //Set if not set earlier
				padWidget.setScrollOffset(View.MeasureSpec.getSize(layoutManager.getParentWidth()));
			}
		}
		// The view is added before its constraints are resolved, so the constraint step can
		// measure it.
		layoutManager.addView(child);
		resolveConstraints(layoutManager, child, params, frameTime);
		applyMeasuredSize(layoutManager, child, params);
	}
	
	public static void layoutView(SegmentLayoutManager layoutManager, View child, AnimatedLayout.LayoutParams params, Rect rect) {
		
		layoutManager.layoutDecorated(child, rect.left, rect.top, rect.right, rect.bottom);
	    layoutManager.onItemClicked(child);
		if(params.layoutListener != null){
            params.layoutListener.doLayout();
        }
	}
	
	/**
	 * Resolves the sizes of the child view. This includes both measurement
	 * and calculation of layout position.
	 * 
	 * @param container The container view
	 * @param child The view whose size has to be resolved
	 * @param params The layout params
	 * @param frameTime The time to be used for animations
	 */
	private void resolveChildSizes(LayoutContext container, View child, AnimatedLayout.LayoutParams params, long frameTime) {
			
		applyFixedWidth(container, params, frameTime);		
		applyFixedHeight(container, params, frameTime);
		
		onPreMeasure(container, params, frameTime);
		onPostMeasure(container, params, frameTime);
		
		resolveConstraints(container, child, params, frameTime);
		
		applyMeasuredSize(container, child, params);
	}

	/**
	 * First half of the size resolving, without measuring the view, so that the bound of an item
	 * can be computed before deciding whether the item has to be laid out or removed.
	 * @param container
	 * @param child
	 * @param params
	 * @param frameTime
	 */
	private void resolveSizes(LayoutContext container, View child, AnimatedLayout.LayoutParams params, long frameTime) {
		
		applyFixedWidth(container, params, frameTime);		
		applyFixedHeight(container, params, frameTime);
		
		onPreMeasure(container, params, frameTime);
		onPostMeasure(container, params, frameTime);
	}
	
	
	/**
	 * Resolves the dynamic constraints applied on the size of the child.
	 * 
	 * @param container The container view
	 * @param child The view to be measured
	 * @param params The layout params
	 * @param frameTime The animation frame time
	 */
	private void resolveConstraints(LayoutContext container, View child, AnimatedLayout.LayoutParams params, long frameTime) {
		// Min and max width apply only when no fixed width is set; a fixed width already set an
		// exact spec in applyFixedWidth.
		if (9221120237041090560L == params.width) {

			// Initialize the calculation with the min width of the view.
			int measuredWidth = 0;
			if (params.bounds.width != 0) {
				measuredWidth = View.MeasureSpec.getSize(params.bounds.width);
			} else if (child instanceof TimeRange) {
				measuredWidth = (int) AnimatedLayout.Dimens.resolve(
					((TimeRange)child).getStartTime(),
					frameTime,
					container.getParentWidth());
			}
			
			// Calculate the minimum width if it defined.
			if (9221120237041090560L != params.minWidth) {
				final int minWidth = (int) AnimatedLayout.Dimens.resolve(params.minWidth, frameTime, container.getParentWidth());
				
				// The view is measured only when no earlier step put a width spec in place, so an
				// existing spec is never replaced by a new measure.
				if (params.bounds.width == 0) {
					// The child is measured here only if it has not been measured yet.
					if (!(child instanceof TimeRange))
					{
						 child.measure(
						 		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						 		params.bounds.height != 0 ? params.bounds.height : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
						 	);
                         measuredWidth = child.getMeasuredWidth();
					}					 
				}
				// Min is applied before max, so when min is larger than max the max wins: min 200
				// with max 150 gives 150.
				measuredWidth = Math.max(minWidth, measuredWidth);
				child.setMinimumWidth(minWidth);
				if (params.measureCache != null) {
					params.measureCache.minWidth = minWidth;
				}
				// The result is stored as an EXACTLY spec with negatives clamped to 0, so later
				// steps read a fixed size.
				params.bounds.width = View.MeasureSpec.makeMeasureSpec(measuredWidth > 0 ? measuredWidth : 0, View.MeasureSpec.EXACTLY);
			} else {
				if (params.measureCache != null) {
					params.measureCache.minWidth = 0;
				}
				child.setMinimumWidth(0);
			}

			// Calculate the maximum width if defined.
			if (9221120237041090560L != params.maxWidth) {
				final int maxWidth = (int) AnimatedLayout.Dimens.resolve(params.maxWidth, frameTime, container.getParentWidth());

				if (params.bounds.width == 0) {
					// The child is measured here only if it has not been measured yet.
					if (!(child instanceof TimeRange))
					{
						child.measure(
						 	View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
						 	params.bounds.height != 0 ? params.bounds.height : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
						);
						measuredWidth = child.getMeasuredWidth();
					}	
				}
				// When bounds already hold a spec, measuredWidth comes from that spec, so max
				// still caps it without a new measure.
				measuredWidth = Math.min(measuredWidth, maxWidth);
				if(params.measureCache != null) {
					params.measureCache.maxWidth = maxWidth;
				}
				params.bounds.width = View.MeasureSpec.makeMeasureSpec(measuredWidth > 0 ? measuredWidth : 0, View.MeasureSpec.EXACTLY);
			} 
			
			// A TimeRange child never runs measure(), so its width from the start time is written
			// here even when no min or max is set.
			if(child instanceof TimeRange) {
				params.bounds.width = View.MeasureSpec.makeMeasureSpec(measuredWidth > 0 ? measuredWidth : 0, View.MeasureSpec.EXACTLY);
			}
		}

		if (9221120237041090560L == params.height) {
			int measuredHeight = 0;
			if (params.bounds.height != 0) {
				measuredHeight = View.MeasureSpec.getSize(params.bounds.height);
			} else {
				if(child instanceof TimeRange)
					measuredHeight = (int) AnimatedLayout.Dimens.resolve(((TimeRange)child).getEndTime(),
							frameTime,
							container.getParentHeight());
                // A checked Checkable takes its height from its content rather than from its own
                // measure.
                if(child instanceof Checkable && ((Checkable)child).isChecked()) {
                    measuredHeight = measureContentHeight(child, measuredHeight);
                }
            }

			// Calculate the minimum height if it defined.
			if (9221120237041090560L != params.minHeight) {
				final int minHeight = (int) AnimatedLayout.Dimens.resolve(params.minHeight, frameTime, container.getParentHeight());
				
				if (params.bounds.height == 0) {
					if (!(child instanceof TimeRange))
					{
						child.measure(
						 	params.bounds.width != 0 ? params.bounds.width : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						 	View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
						);
                         measuredHeight = child.getMeasuredHeight();
					}	
				}
				measuredHeight = Math.max(minHeight, measuredHeight);
				child.setMinimumHeight(minHeight);
				if (params.measureCache != null) {
					params.measureCache.minHeight = minHeight;
				}
				params.bounds.height = View.MeasureSpec.makeMeasureSpec(measuredHeight > 0 ? measuredHeight : 0, View.MeasureSpec.EXACTLY);
			} else {
				if (params.measureCache != null) {
					params.measureCache.minHeight = 0;					
				}
				child.setMinimumHeight(0);
			}

			// Calculate the maximum height if defined.
			if (9221120237041090560L != params.maxHeight) {
				final int maxHeight = (int) AnimatedLayout.Dimens.resolve(params.maxHeight, frameTime, container.getParentHeight());

				if (params.bounds.height == 0) {
					if (!(child instanceof TimeRange))
					{
						child.measure(
						 	params.bounds.width != 0 ? params.bounds.width : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						 	View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
						 );
                        measuredHeight = child.getMeasuredHeight();
					} 	
				}
				measuredHeight = Math.min(measuredHeight, maxHeight);
				if (params.measureCache != null) {
					params.measureCache.maxHeight = maxHeight;
				}
				params.bounds.height = View.MeasureSpec.makeMeasureSpec(measuredHeight > 0 ? measuredHeight : 0, View.MeasureSpec.EXACTLY);
			}

			if (child instanceof TimeRange) {
				params.bounds.height = View.MeasureSpec.makeMeasureSpec(measuredHeight > 0 ? measuredHeight : 0, View.MeasureSpec.EXACTLY);
			}
		}
	}
	
	/**
	 * Measures the height of the content of the given view.
	 * 
	 * @param child The view whose content has to be measured
	 * @param measuredHeight The height measured so far
	 * @return The content height
	 */
	public final int measureContentHeight(View child, int measuredHeight) {
		// For a container the content height is the sum or maximum of each visible child's bottom
		// extent, depending on the direction.
		if(child instanceof LayoutContext) {
			final LayoutContext container = (LayoutContext)child;
			
			final int childCount = container.getChildCount();
			// Initialize the calculation with zero.
			int contentHeight = 0;
			for (int index = 0; index < childCount; index++) {
    			final View content = container.getChildAt(index);
    			int measuredBound;
    			if(content.getVisibility() != View.GONE) { 			

	    			final long frameTime = getContentSize(container, content);
	    			final AnimatedLayout.LayoutParams itemParams = (AnimatedLayout.LayoutParams)content.getLayoutParams();
	    			// A child using the unit 536870912L, directly or through the frame time, leaves the given height unchanged.
	    			boolean isStatic = false;
	    			if (itemParams.centerY != 9221120237041090560L) {
	    				final long unit = AnimatedLayout.Dimens.unitOf(itemParams.centerY);
	    				isStatic = unit == 536870912L || (unit == 0L && frameTime == 536870912L);
	    			}
	    			if (!isStatic && itemParams.top != 9221120237041090560L) {
	    				final long unit = AnimatedLayout.Dimens.unitOf(itemParams.top);
	    				isStatic = unit == 536870912L || (unit == 0L && frameTime == 536870912L);
	    			}
	    			if (!isStatic && itemParams.bottom != 9221120237041090560L) {
	    				final long unit = AnimatedLayout.Dimens.unitOf(itemParams.bottom);
	    				isStatic = unit == 536870912L || (unit == 0L && frameTime == 536870912L);
	    			}
	    			if (!isStatic && itemParams.height != 9221120237041090560L) {
	    				final long unit = AnimatedLayout.Dimens.unitOf(itemParams.height);
	    				isStatic = unit == 536870912L || (unit == 0L && frameTime == 536870912L);
	    			}
	    			if (!isStatic && itemParams.minHeight != 9221120237041090560L) {
	    				final long unit = AnimatedLayout.Dimens.unitOf(itemParams.minHeight);
	    				isStatic = unit == 536870912L || (unit == 0L && frameTime == 536870912L);
	    			}
	    			if (!isStatic && itemParams.maxHeight != 9221120237041090560L) {
	    				final long unit = AnimatedLayout.Dimens.unitOf(itemParams.maxHeight);
	    				isStatic = unit == 536870912L || (unit == 0L && frameTime == 536870912L);
	    			}
	    			
	    			if(isStatic) {
	    				return measuredHeight;
	    			}

	    			//Measure the child
	    			itemParams.bounds = new AnimatedLayout.FlexBounds();
	    			
	    			final int childDirection = ((AnimatedLayout)container).getDirection();
	    			
	    			// Each child is resolved with an algorithm built for the container's
	    			// direction; this also replaces the shared static instance.
	    			final FlexLayoutAlgorithm thisChild = FlexLayoutAlgorithm.createForType(childDirection);
	    			
	    			// Pass the parent width to the padded widget if it has none yet
	    			if(content instanceof PaddedWidget){
	    				PaddedWidget padWidget = (PaddedWidget)content;
	    				if(!padWidget.isExpanded()) { //Set if not set earlier
	    					padWidget.setScrollOffset(View.MeasureSpec.getSize(container.getParentWidth()));
	    				}
	    			}
	    			applyFixedWidth(container, itemParams, frameTime);		
	    			applyFixedHeight(container, itemParams, frameTime);
	    			
	    			thisChild.onPreMeasure(container, itemParams, frameTime);
	    			
	    			thisChild.resolveConstraints(container, content, itemParams, frameTime);
	    			
	    			applyMeasuredSize(container, content, itemParams);
	    			
		            View previous = null;
		            int index1 = ((AnimatedLayout)container).indexOfChild(content);
		            if (index1 > 0) {
		                 previous = ((AnimatedLayout)container).getChildAt(index1 - 1);
		            }
		            
		            thisChild.resolveChild(container, content, itemParams, previous, frameTime);
            		
		    		if (!((AnimatedLayout) child).isTracking()) {
		    			((AnimatedLayout) child).trackChild(content);
		    		}
		    		// Calculate the bound of the content
		    		final AnimatedLayout.LayoutParams contentParams = (AnimatedLayout.LayoutParams) content.getLayoutParams();
			        int boundY;
			        if (contentParams.centerY != 9221120237041090560L) {
			            if(contentParams.height != 9221120237041090560L) {
			                final int startY = (int) AnimatedLayout.Dimens.resolve(contentParams.centerY, frameTime, container.getParentHeight());
			                final int height = (int) AnimatedLayout.Dimens.resolve(contentParams.height, frameTime, container.getParentHeight());
			                // With start and height both set, the child's extent counts as start
			                // plus half its height: start 40 with height 100 gives 90.
			                boundY = startY + height / 2;
			            } else if(contentParams.top != 9221120237041090560L) {
			                final int startY = (int) AnimatedLayout.Dimens.resolve(contentParams.centerY, frameTime, container.getParentHeight());
			                final int endY = (int) AnimatedLayout.Dimens.resolve(contentParams.top, frameTime, container.getParentHeight());
			                switch (((AnimatedLayout)container).getDirection()) {
			                case 1:
			                    // For direction 1 the extent is 2·start − end: start 30 with end
			                    // 10 gives (30−10)·2+10 = 50.
			                    boundY = (startY - endY) * 2 + endY;
			                    break;
			                case 2:
			                case 3:
			                    boundY = contentParams.bounds.height / 2 + startY;
			                    break;
			                default:
			                    boundY = 0;
			                }
			            } else {
			                final int startY = (int) AnimatedLayout.Dimens.resolve(contentParams.centerY, frameTime, container.getParentHeight());
			                final int height = contentParams.bounds.height;
			                boundY = startY + height / 2;
			            }

			        } else if (contentParams.top == 9221120237041090560L) {
			            if (contentParams.height != 9221120237041090560L) {
			                boundY = (int) AnimatedLayout.Dimens.resolve(contentParams.height, frameTime, container.getParentHeight());
			            } else {
			                boundY = contentParams.bounds.height;
			            }
			        } else {
			            int startY = 0;
			            int height = 0;
			            if (contentParams.height != 9221120237041090560L) {
			                startY = (int) AnimatedLayout.Dimens.resolve(contentParams.top, frameTime, container.getParentHeight());
			                height = (int) AnimatedLayout.Dimens.resolve(contentParams.height, frameTime, container.getParentHeight());
			            } else {
			                startY = (int) AnimatedLayout.Dimens.resolve(contentParams.top, frameTime, container.getParentHeight());
			                height = contentParams.bounds.height;
			            }
			            // With only end set, the extent is end plus height, which a margin then
			            // increases.
			            boundY = startY + height;
			        }
			
			        if (contentParams.bottom != 9221120237041090560L) {
			            int margin = (int) AnimatedLayout.Dimens.resolve(
			            		contentParams.bottom, frameTime, container.getParentHeight()
			            );
			            boundY += margin;
			        }
	                measuredBound = boundY;
    			} else {
    				measuredBound = 0;
    			}
    			
                int direction = ((AnimatedLayout)container).getDirection();
                // Directions 1 and 2 keep the largest extent; direction 3 adds the extents up; any
                // other direction leaves the content height at 0.
                switch (direction) {
                case 1:
                case 2:
                	if(measuredBound > contentHeight)
                		contentHeight = measuredBound;
                	break;
                case 3:
                	contentHeight += measuredBound;
                	break;
                }
			}
			measuredHeight = contentHeight;
		}else {
			final AnimatedLayout.LayoutParams params = (AnimatedLayout.LayoutParams) child.getLayoutParams();
			child.measure(
			 	params.bounds.width != 0 ? params.bounds.width : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
			 	View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
			);
            measuredHeight = child.getMeasuredHeight();
		}
		
		return measuredHeight;
	}
	
	/**
	 * Set the fixed width if it is set. A width of -2L measures against the
	 * parent width without constraint.
	 * 
	 * @param container The container view
	 * @param params The layout params
	 * @param frameTime The animation frame time
	 */
	private static void applyFixedWidth(LayoutContext container, AnimatedLayout.LayoutParams params, long frameTime) {
		// -2L means wrap content: the parent width goes into an UNSPECIFIED spec in place of an
		// exact size.
		if ((params.width != 9221120237041090560L) && (params.width != -2L)) {
			int contentWidth = (int) AnimatedLayout.Dimens.resolve(params.width, frameTime, container.getParentWidth());
			params.bounds.width = View.MeasureSpec.makeMeasureSpec(contentWidth > 0 ? contentWidth : 0, View.MeasureSpec.EXACTLY);
		} else if (params.width == -2L) {
			params.bounds.width = View.MeasureSpec.makeMeasureSpec(container.getParentWidth(), View.MeasureSpec.UNSPECIFIED);
		}
	}

	/**
	 * Set the fixed height if it is set. A height of -2L measures against the
	 * parent height without constraint.
	 * 
	 * @param container The container view
	 * @param params The layout params
	 * @param frameTime The animation frame time
	 */
	private static void applyFixedHeight(LayoutContext container, AnimatedLayout.LayoutParams params, long frameTime) {
		if ((params.height != 9221120237041090560L) && (params.height != -2L)) {
			int contentHeight = (int) AnimatedLayout.Dimens.resolve(params.height, frameTime, container.getParentHeight());
			params.bounds.height = View.MeasureSpec.makeMeasureSpec(contentHeight > 0 ? contentHeight : 0, View.MeasureSpec.EXACTLY);

		} else if (params.height == -2L) {
			params.bounds.height = View.MeasureSpec.makeMeasureSpec(container.getParentHeight(), View.MeasureSpec.UNSPECIFIED);
		}
	}
	
	/**
	 * Updates the measure specification provided in the params to the width
	 * and height specifications as provided by the measured dimensions. 
	 * 
	 * @param container The container view
	 * @param child The child view whose size has to retrieved
	 * @param params The layout params to which the specs
	 */
	private static void applyMeasuredSize(LayoutContext container, View child, AnimatedLayout.LayoutParams params) {
		// The container gives the final width and height specs, which replace whatever the earlier
		// steps set.
		final int[] bounds = container.getChildBounds(child, params);
		params.bounds.width = bounds[0];
		params.bounds.height = bounds[1];
		
		if (params.measureCache != null) {
			params.measureCache.width = params.bounds.width;
			params.measureCache.height = params.bounds.height;

			// With no max set, the cached max follows the measured size so later checks have a
			// bound.
			if(params.maxWidth == 9221120237041090560L) {
				params.measureCache.maxWidth = params.bounds.width;
			}
			if(params.maxHeight == 9221120237041090560L) {
				params.measureCache.maxHeight = params.bounds.height;
			}
		}
	}
	
	
	/**
	 * Resolves the position of the child relative to its sibling.
	 */
	protected void resolveChild(LayoutContext container, View child, AnimatedLayout.LayoutParams params, View sibling, long frameTime) {
		onResolveChild(container, params, sibling, frameTime);
		onPostLayout(container, params, sibling, frameTime);
	}

	/**
	 * Get the default unit. In case of the drawing cache view the unit of its first
	 * child is used.
	 * 
	 * @param container The container
	 * @param child The child which can be the drawing cache view
	 * @return The corresponding unit
	 */
	private static long getContentSize(LayoutContext container, View child) {
		// The child's own default unit is preferred; a drawing cache view uses its first child,
		// which must be an AnimatedLayout.
		long size = container.getDefaultUnit();
		if (child instanceof AnimatedLayout) {
			size = ((AnimatedLayout) child).getDefaultUnit();
		} else if (child instanceof AnimatedLayout.DrawingCacheView) {
			size = ((AnimatedLayout) ((AnimatedLayout.DrawingCacheView) child).getChildAt(0)).getDefaultUnit();
		}
		return size;
	}
	
	
	/**
	 * This intended to layout the views, based on the data we got from children initial bounds
	 * @param layoutManager
	 * @param recycler
	 * @param parentSize
	 * @param mChildLocations
	 * @param position
	 * @param unLaidChildPositions
	 */
	public final void layoutPosition(SegmentLayoutManager layoutManager, RecyclerView.Recycler recycler, Rect parentSize, SparseArray<Rect> mChildLocations, int position, ArrayList<Integer> unLaidChildPositions) {
		// Unlaid positions are re-measured from their item params and attached only once they come
		// into view.
		if(unLaidChildPositions.contains(position)) {
			AnimatedLayout.LayoutParams params = layoutManager.getItemParams(position);
			params.bounds = new AnimatedLayout.FlexBounds();
			
			final long frameTime = layoutManager.getItemFlexValue(position);		    

			//Measure the bounds and check the bound does not exceed
		    resolveSizes(layoutManager, null, params, frameTime);
		    
		    resolveChild(layoutManager, null, params, null, frameTime);
		    
		    final int childWidth = View.MeasureSpec.getSize(params.bounds.width);
		    final int childHeight = View.MeasureSpec.getSize(params.bounds.height);
		    
		    int offsetX = -layoutManager.getContentOffsetX();
		    int offsetY = -layoutManager.getContentOffsetY();
		    Rect rect = new Rect(params.bounds.x, params.bounds.y, (params.bounds.x + childWidth), (params.bounds.y + childHeight));
		    Rect nRect = new Rect();
		    nRect.left = rect.left + offsetX;
		    nRect.right = rect.right + offsetX;
		    nRect.top = rect.top + offsetY;
		    nRect.bottom = rect.bottom + offsetY;
		    mChildLocations.put(position, nRect);
		    
		    if(Rect.intersects(nRect, parentSize)) {
		    	//layout the child
		    	View view = recycler.getViewForPosition(position);
		    	params = ((AnimatedLayout)view).getFlexParams();
		    	attachChild(layoutManager, view, params, frameTime);
		    	resolveChild(layoutManager, view, params, null, frameTime);
		    	layoutView(layoutManager, view, params, nRect);
		    	// The position is removed by index, since remove(int) would take the position as
		    	// an index; the skip flag is set so the relayout the host asks for keeps this layout.
		    	unLaidChildPositions.remove(unLaidChildPositions.indexOf(Integer.valueOf(position)));
		    	layoutManager.smoothScrollEnabled = true;
		    }
		}else {
			//find child and measure, layout
			View child = layoutManager.findViewByPosition(position);
			AnimatedLayout.LayoutParams itemParams = ((AnimatedLayout)child).getFlexParams();
			resolveSizes(layoutManager, child, itemParams, layoutManager.getDefaultUnit());
			resolveChild(layoutManager, child, itemParams, null, layoutManager.getDefaultUnit());
		    final int childWidth = View.MeasureSpec.getSize(itemParams.bounds.width);
		    final int childHeight = View.MeasureSpec.getSize(itemParams.bounds.height);
		    Rect rect = new Rect(itemParams.bounds.x, itemParams.bounds.y, (itemParams.bounds.x + childWidth), (itemParams.bounds.y + childHeight));
		    int offsetX = -layoutManager.getContentOffsetX();
		    int offsetY = -layoutManager.getContentOffsetY();
		    Rect nRect = new Rect();
		    nRect.left = rect.left + offsetX;
		    nRect.right = rect.right + offsetX;
		    nRect.top = rect.top + offsetY;
		    nRect.bottom = rect.bottom + offsetY;
		    mChildLocations.put(position, nRect);
		    child.forceLayout();
		    // The manager's parent width and height are passed to measure() as the width and
		    // height specs.
		    child.measure(layoutManager.getParentWidth(), layoutManager.getParentHeight());
		    layoutManager.layoutDecorated(child, nRect.left, nRect.top, nRect.right, nRect.bottom);
			
	    }
	}
	
    public final void positionChildren(LayoutContext container) {
        View previous = null;
        final int childCount = container.getChildCount();
        for (int index = 0; index < childCount; index++) {
        	if(container.getChildAt(index).getVisibility() == View.GONE)
				continue;
        	final View child = container.getChildAt(index);
			
			// Pass the parent width to the padded widget if it has none yet
			if(child instanceof PaddedWidget){
				PaddedWidget padWidget = (PaddedWidget)child;
				if(!padWidget.isExpanded()) { //Set if not set earlier
					padWidget.setScrollOffset(View.MeasureSpec.getSize(container.getParentWidth()));
				}
			}

            final AnimatedLayout.LayoutParams params = (AnimatedLayout.LayoutParams) child.getLayoutParams();

            // Position the child based on the specified constraints.
            getContentSize(container, child);
            onLayoutChild(container, params, previous);

			// Here children are tracked only while tracking is on, the reverse of measureChildren.
			if (((AnimatedLayout) container).isTracking()) {
                ((AnimatedLayout) container).trackChild(child);
            }
            previous = child;
        }

    }
	
	/**
	 * Arranges the view in the container in order if the direction provided.
	 * This method is responsible for positioning views corresponding to the
	 * direction.
	 * 
	 * @param container The container view
	 */
	public final void arrangeChildren(LayoutContext container) {
		View previous = null;
		final int childCount = container.getChildCount();
		for (int index = 0; index < childCount; index++) {
			
			if(container.getChildAt(index).getVisibility() == View.GONE)
				continue;
			final View child = container.getChildAt(index);
			
			// Pass the parent width to the padded widget if it has none yet
			if(child instanceof PaddedWidget){
				PaddedWidget padWidget = (PaddedWidget)child;
				if(!padWidget.isExpanded()) { //Set if not set earlier
					padWidget.setScrollOffset(View.MeasureSpec.getSize(container.getParentWidth()));
				}
			}

			final AnimatedLayout.LayoutParams params = (AnimatedLayout.LayoutParams) child.getLayoutParams();

			// Position the child based on the specified constraints.
			getContentSize(container, child);
			onAttachChild(container, params, previous);

			if (((AnimatedLayout) container).isTracking()) {
				((AnimatedLayout) container).trackChild(child);
			}

			// We track the previous child since the it is used to position children one after the other.
			previous = child;
		}
	}
	
	
	/**
	 * Hooks for subclasses; the base class leaves them all empty.
	 */
	protected void onPreMeasure(LayoutContext container, AnimatedLayout.LayoutParams params, long frameTime) {
	}
	
	protected void onAttachChild(LayoutContext container, AnimatedLayout.LayoutParams params, View anchor) {
	}
	
	protected void onResolveChild(LayoutContext container, AnimatedLayout.LayoutParams params, View sibling, long frameTime) {
	}
	
	protected void onPostMeasure(LayoutContext container, AnimatedLayout.LayoutParams params, long frameTime) {
	}
	
	protected void onLayoutChild(LayoutContext container, AnimatedLayout.LayoutParams params, View sibling) {
	}
	
	protected void onPostLayout(LayoutContext container, AnimatedLayout.LayoutParams params, View previous, long frameTime) {
	}
	
}
