/*
 * Applies keyframe values from animation tracks to a widget's layout and style, converting each
 * dimension into pixels or percentages for flexible layouts, and builds the interpolators and
 * completion messages an animation needs. Tracks map an integer property code (0 height, 1 width,
 * 3 top, 4 left, 5 bottom, 6 right, 21–26 min/max sizes and centres, 2 weight, 7 transform, 27
 * opacity, 28 z-index, 29–34 background, anchor point and border settings) to keyframes ordered by
 * position. applyKeyFrames picks the first or last keyframe of each track and either writes its
 * value straight to the widget or, when the earliest keyframe is not at position 0, asks
 * getFlexValue to measure the value through a flex layout pass on a new params object. Both paths
 * go through resolveUnit and convertValue, which read the widget's parent, so widget, targetView,
 * animationTracks and animationMode must be set before they run. The lifecycle hooks at the top do
 * nothing in this class.
 */
package app.layout;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ColorParser;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.TreeMap;
import java.util.Vector;

public class AnimationBase {

	protected Object startValue, endValue, extraData;
	protected LuaWidget widget;
	protected View targetView;
	/**
	 * animationMode decides which writes setWidgetTable suppresses, comparing propertyKey against
	 * firstIndex and secondIndex; fallbackWidth and fallbackHeight are the pixel sizes
	 * convertValue returns for UNIT_UPS width and height.
	 */
	protected int animationMode=0,animationDuration,fallbackWidth,fallbackHeight,firstIndex=1,secondIndex=2,originX,originY,targetWidth;
	/**
	 * Property code to keyframes: the TreeMap keys are keyframe positions in ascending order, and
	 * each SparseArray holds the DimensionValues for that keyframe; getFlexValue reads only its
	 * first entry, while applyKeyFrames reads all of them.
	 */
	protected SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> animationTracks;

	/**
	 * Empty in this class, as is cleanAnimations; getAnimationValue just returns null.
	 */
	public void onAnimationStart(
			SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> animationTracks,
			boolean applyLater, final Object configTable, final Object cbHandlerTable) {
	}

	public void cleanAnimations(boolean applyLater) {
	}

	public Object getAnimationValue() {
		return null;
	}

	/**
	 * Turns a keyframe number into pixels using the unit resolveUnit picks for finalValue. DP 12.7
	 * is cut to 12 and passed to dpToPx; PX 12.7 becomes 12.0; percent results depend on the
	 * parent; any unit or property code not handled below returns 0.
	 */
	protected final float convertValue( float value,DimensionValue finalValue ) {
		float finalValueFloat = 0;
		int dimensionsUnit = resolveUnit(finalValue);
		
		if (dimensionsUnit == DimensionValue.UNIT_DP) {
			finalValueFloat = com.solvavo.api.ui.ViewStyle.dpToPx( (int) value);
		} else if (dimensionsUnit == DimensionValue.UNIT_PX) {
			finalValueFloat =  (int) value;
		} else if (dimensionsUnit == DimensionValue.UNIT_PERCENT) {
			// Reference size for percentages: the flex parent's content size when the parent view
			// is an AnimatedLayout, otherwise the parent's last measured size; both stay 0 when
			// the widget has no view or no parent, so percentages then resolve against 0.
			int referenceWidth = 0, referenceHeight = 0;
			if (widget.isParentTypeFlex() && widget.getWidget() != null && widget.getWidget().getParent() instanceof AnimatedLayout) {
				referenceHeight = ((AnimatedLayout) widget.getWidget().getParent()).getContentHeight();
				referenceWidth = ((AnimatedLayout) widget.getWidget().getParent()).getContentWidth();
				
			} else if (widget.getWidget() != null && widget.getWidget().getParent() != null) {
				referenceHeight = ((ViewGroup) widget.getWidget().getParent()).getMeasuredHeight();
				referenceWidth = ((ViewGroup) widget.getWidget().getParent()).getMeasuredWidth();

			}
			// vertical properties resolve against the reference height, horizontal ones against the reference width
			if (  finalValue.propertyName == 0 || finalValue.propertyName == 3 || finalValue.propertyName == 5 
			    || finalValue.propertyName == 26 || finalValue.propertyName == 24 || finalValue.propertyName == 23) {
				// -2 is what is returned when none of the three unit sources below applies. The
				// number is tagged with the percent mode, the same constant resolveUnit maps to
				// UNIT_PERCENT, before toPixels scales it against the reference height.
				finalValueFloat = -2.0F;
				long unitTypeVal = AnimatedLayout.Dimens.encode(Double.valueOf( Float.valueOf(value)), 536870912L);  
				// Only a ContainerWidget or CollectionView parent, or a scrollable widget itself,
				// supplies the unit size; the == comparison on the interned type matches because
				// string literals are interned.
				if (widget.getParent() instanceof com.solvavo.api.ui.ContainerWidget) {
					long layoutWidthMode =  ((com.solvavo.api.ui.ContainerWidget)widget.getParent()).getDefaultUnitSize();
					finalValueFloat = AnimatedLayout.Dimens.toPixels(unitTypeVal, layoutWidthMode, referenceHeight);
					
				} else if (widget.getParent() != null && widget.getParent().getType().intern()=="CollectionView") {
					long layoutWidthMode =  ((CollectionWidget)widget.getParent()).getDefaultUnitSize();
					finalValueFloat = AnimatedLayout.Dimens.toPixels(unitTypeVal, layoutWidthMode, referenceHeight);
				}
				
				// Checked after the parent cases and without else, so a scrollable widget's own
				// unit size overrides its parent's.
				if(widget instanceof ScrollableWidget){
					long layoutWidthMode = ((ScrollableWidget)widget).getDefaultUnitSize();
					finalValueFloat = AnimatedLayout.Dimens.toPixels(unitTypeVal, layoutWidthMode, referenceHeight);
				}
				
			}  else if (  finalValue.propertyName == 1 || finalValue.propertyName == 4 || finalValue.propertyName == 6 
				    || finalValue.propertyName == 25 || finalValue.propertyName == 22 || finalValue.propertyName == 21) {
				// Same steps as the vertical branch but scaled against the reference width; for
				// code 1 under a parent measured 400 wide, 400 is the reference.
				finalValueFloat = -2.0F;
				long unitTypeVal = AnimatedLayout.Dimens.encode(Double.valueOf( Float.valueOf(value)), 536870912L);  
				if (widget.getParent() instanceof com.solvavo.api.ui.ContainerWidget) {
					long layoutWidthMode =  ((com.solvavo.api.ui.ContainerWidget)widget.getParent()).getDefaultUnitSize();
					finalValueFloat = AnimatedLayout.Dimens.toPixels(unitTypeVal, layoutWidthMode, referenceWidth);
					
				} else if (widget.getParent() != null && widget.getParent().getType().intern()=="CollectionView") {
					long layoutWidthMode =  ((CollectionWidget)widget.getParent()).getDefaultUnitSize();
					finalValueFloat = AnimatedLayout.Dimens.toPixels(unitTypeVal, layoutWidthMode, referenceWidth);
				}
				
				if(widget instanceof ScrollableWidget){
					long layoutWidthMode = ((ScrollableWidget)widget).getDefaultUnitSize();
					finalValueFloat = AnimatedLayout.Dimens.toPixels(unitTypeVal, layoutWidthMode, referenceWidth);
				}
						    
			}
		} else if (dimensionsUnit == DimensionValue.UNIT_UPS) {
			// Only width (1) and height (0) have a UPS fallback; other codes return 0.
			if (finalValue.propertyName == 1) {
				finalValueFloat =  this.fallbackWidth;
			} else if (finalValue.propertyName == 0) {
				finalValueFloat =this.fallbackHeight ;
			}
		}
		
		return finalValueFloat;
	}
	/**
	 * Measures what the layout would give propertyName if every track took its keyframe at
	 * position key. Returns NaN when the view's params aren't AnimatedLayout params, when the
	 * widget isn't in a flex LayoutContext, or when the measure leaves no bounds.
	 */
	protected final float getFlexValue(float key, int propertyName){
		float value = Float.NaN;
		if(!(targetView.getLayoutParams() instanceof AnimatedLayout.LayoutParams)){
			return value;
		}
		// Assignments below go into this new params object, not the one the view holds, so
		// measuring does not change the view's own params.
		final AnimatedLayout.LayoutParams layoutParams = new AnimatedLayout.LayoutParams(((AnimatedLayout.LayoutParams)targetView.getLayoutParams()));

		
		LayoutContext layoutContext =  null;
		if(widget.isParentTypeFlex() && widget.getWidget().getParent() instanceof LayoutContext){
			layoutContext = (LayoutContext)widget.getWidget().getParent();
		}
		if(layoutContext!=null && targetView!=null){
			for(int i=0;i<animationTracks.size();i++) {
				int _propertyName = animationTracks.keyAt(i);
				TreeMap<Float, SparseArray<DimensionValue>> propertyMap = animationTracks.get(_propertyName);
				SparseArray<DimensionValue> _paramVals = propertyMap.get(key);
				if(_paramVals != null) {
					// Only the first DimensionValue of the keyframe is used. The converted value
					// is tagged with the pixel mode, the constant resolveUnit maps to UNIT_PX, so
					// a percent keyframe is measured as its pixel equivalent.
					DimensionValue _finalValue = _paramVals.valueAt(0);
					float _value = convertValue(_finalValue.numericValue, _finalValue);
					// raw bits of Double.NaN
					long exact = 9221120237041090560L;
					if(!Float.isNaN(_finalValue.numericValue)){
						exact = AnimatedLayout.Dimens.encode(Double.valueOf(Float.valueOf(_value)), 805306368L);
					}
					
					// Codes with no layout field here, such as 27 opacity, leave the params
					// untouched.
					if(_finalValue.propertyName == 0){
						layoutParams.height = exact;
					}else if(_finalValue.propertyName == 1){
						layoutParams.width = exact;
					}else if(_finalValue.propertyName == 3){
						layoutParams.top = exact;
					}else if(_finalValue.propertyName == 4){
						layoutParams.left = exact;
					}
					else if(_finalValue.propertyName == 5){
						layoutParams.bottom = exact;
					}else if(_finalValue.propertyName == 6){
						layoutParams.right = exact;
					}else if(_finalValue.propertyName == 24){
						layoutParams.maxHeight = exact;
					}else if(_finalValue.propertyName == 23){
						layoutParams.minHeight = exact;
					}else if(_finalValue.propertyName == 22){
						layoutParams.maxWidth = exact;
					}else if(_finalValue.propertyName == 21){
						layoutParams.minWidth = exact;
					}else if(_finalValue.propertyName == 25){
						layoutParams.centerX = exact;
					}else if(_finalValue.propertyName == 26){
						layoutParams.centerY = exact;
					}
				}
			}
			 // Runs the parent's flex algorithm for this child alone with the edited params, which
			 // fills bounds and measureCache read below.
			 FlexLayoutAlgorithm flexLayoutManager =  FlexLayoutAlgorithm.createForType(((AnimatedLayout)layoutContext).getLayoutType());
			 flexLayoutManager.measureChild(layoutContext, targetView, layoutParams);
		if(layoutParams.bounds != null){
				if(propertyName == 0){
				value = layoutParams.bounds.height;
				}
				else if(propertyName == 1){
				value = layoutParams.bounds.width;
				}
				else if(propertyName == 3){
				value = layoutParams.bounds.y;
				}
				else if(propertyName == 4){
				value = layoutParams.bounds.x;
				}
				else if(propertyName == 5){
				// Bottom and right are distances from the parent's far edge: parent height 600, y
				// 100 and height 50 give 600 - 150 = 450.
				value = layoutContext.getParentHeight() - (layoutParams.bounds.y + layoutParams.bounds.height);
				}
				else if(propertyName == 6){
				value = layoutContext.getParentWidth() - (layoutParams.bounds.x + layoutParams.bounds.width);
				}
				
				else if(propertyName == 24){
				value = layoutParams.measureCache.maxHeight;
				}
				else if(propertyName == 23){
				value = layoutParams.measureCache.minHeight;
				}
				else if(propertyName == 22){
				value = layoutParams.measureCache.maxWidth;
				}
				else if(propertyName == 21){
				value = layoutParams.measureCache.minWidth;
				}
				else if(propertyName == 25){
				// A centre is the box origin plus half its size: x 20 and width 80 give 60.
				value = layoutParams.bounds.x + layoutParams.bounds.width / 2;
				}
				else if(propertyName == 26){
				value = layoutParams.bounds.y + layoutParams.bounds.height / 2;
				}
				else{
				value = 0f;
				}
		}
		}
		
		return value;
	}
	
	/**
	 * Applies one keyframe per track to the widget: the last one when animationStatus is 0, the
	 * first one when it is 1. propertyKey only decides, through setWidgetTable, whether the
	 * widget's table is updated. After every track it refreshes a CollectionView parent and calls
	 * setWidgetParams once.
	 */
	protected final void applyKeyFrames(SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> animationTracks, int animationStatus, int propertyKey) {
		
		for (int i=0; i<animationTracks.size(); i++) {
			int propertyName = animationTracks.keyAt(i);
			
			TreeMap <Float, SparseArray<DimensionValue>> propertyMap = animationTracks.get(propertyName);
			// An empty track has no keyframe to read, so it is skipped.
			if(propertyMap.size() == 0){
				continue;
			}
			float key = 0;
			// TreeMap keys come out ascending, so index 0 is the earliest keyframe and the last
			// index the latest.
			Object[] obj = propertyMap.keySet().toArray();
			boolean first = true;
			if(animationStatus == 0){
				key = (Float)obj[obj.length - 1];
			}else if(animationStatus == 1){
				key = (Float)obj[0];
				// first is true when the earliest keyframe's integer part is 0: keys {0.4, 100}
				// give true, keys {25, 100} give false. Any other status leaves key at 0 and first
				// true.
				first = (int)key == 0 ? true : false;
			}
			SparseArray<DimensionValue> curMap = propertyMap.get(key);
			float value = 0f;
			// When the earliest keyframe is not at 0, the start value is measured from the layout
			// with every track at position 0 instead of taken from the keyframe.
			if(!first){
				value = getFlexValue(0, propertyName);
			}
			// Every DimensionValue of the chosen keyframe is applied in key order, with null
			// entries skipped.
			int s = curMap.size();
			for (int j=0; j<s; j++) {
				int keyi = curMap.keyAt(j);
				DimensionValue finalValue = curMap.get(keyi);
				if(finalValue == null){
					continue;
				}
				float key1 = finalValue.numericValue;
				int dimensionsUnit = resolveUnit(finalValue);
				
				if (propertyName == 0) {
					if(!first){
						// A measured start is already in pixels, so it is applied in pixel mode
						// and the widget table is left as it is.
						widget.setFlexHeight(value, 805306368L);
					}else{
						Float z = Float.valueOf(key1);
						// Percent keyframes keep their raw number in percent mode so the layout
						// keeps scaling them; other units are converted to pixels first. The raw
						// value is then offered to setWidgetTable.
						if (dimensionsUnit == DimensionValue.UNIT_PERCENT) {
							widget.setFlexHeight(finalValue.numericValue, 536870912L);
						} else {
							widget.setFlexHeight(convertValue(finalValue.numericValue, finalValue), 805306368L);
						}
						setWidgetTable(LuaWidget.ATTR_WIDGET_HEIGHT, finalValue.rawValue, propertyKey);
					}
					
				} else if (propertyName == 1) {
					if(!first){
						widget.setFlexWidth(value, 805306368L);
					}
					else{
						Integer z = Integer.valueOf((int)key1);
						if (dimensionsUnit == DimensionValue.UNIT_PERCENT) {
							widget.setFlexWidth(finalValue.numericValue, 536870912L);
						} else {
							widget.setFlexWidth(convertValue(finalValue.numericValue, finalValue), 805306368L);
						}
						setWidgetTable(LuaWidget.ATTR_WIDGET_WIDTH, finalValue.rawValue, propertyKey);
					}
					
				}
				else if (propertyName == 3) {
					if(!first){
						widget.setFlexTop(value, 805306368L);
					}else{
						Float z = Float.valueOf(key1);
						if (dimensionsUnit == DimensionValue.UNIT_PERCENT) {
							widget.setFlexTop(finalValue.numericValue, 536870912L);
						} else {
							widget.setFlexTop(convertValue(finalValue.numericValue, finalValue), 805306368L);
						}
						setWidgetTable(LuaWidget.ATTR_WIDGET_TOP, finalValue.rawValue, propertyKey);
					}
				}
				
				
				else if (propertyName == 4) {
					if(!first){
						widget.setFlexLeft(value, 805306368L);
					}else{
						Float z = Float.valueOf(key1);
						if (dimensionsUnit == DimensionValue.UNIT_PERCENT) {
							widget.setFlexLeft(finalValue.numericValue, 536870912L);
						} else {
							widget.setFlexLeft(convertValue(finalValue.numericValue, finalValue), 805306368L);
						}
						setWidgetTable(LuaWidget.ATTR_WIDGET_LEFT, finalValue.rawValue, propertyKey);
					}
				}
				
				
				else if (propertyName == 2) {
					// Weight is scaled from the widget's current weight rather than set: key 50 on
					// weight 2 gives 1.0, and nothing goes to setWidgetTable.
					Float z = key1;
					float weight = (z.floatValue() / 100)* widget.getWeight();
					widget.setWeight(weight);
				}
				else if (propertyName == 5) {
					if(!first){
						widget.setFlexBottom(value, 805306368L);
					}else{
						Float z = Float.valueOf(key1);
						if (dimensionsUnit == DimensionValue.UNIT_PERCENT) {
							widget.setFlexBottom(finalValue.numericValue, 536870912L);
						} else {
							widget.setFlexBottom(convertValue(finalValue.numericValue, finalValue), 805306368L);
						}
						setWidgetTable(LuaWidget.ATTR_WIDGET_BOTTOM, finalValue.rawValue, propertyKey);
					}
				}
				else if (propertyName == 6) {
					if(!first){
						widget.setFlexRight(value, 805306368L);
					}else{
						Float z = Float.valueOf(key1);
						if (dimensionsUnit == DimensionValue.UNIT_PERCENT) {
							widget.setFlexRight(finalValue.numericValue, 536870912L);
						} else {
							widget.setFlexRight(convertValue(finalValue.numericValue, finalValue), 805306368L);
						}
						setWidgetTable(LuaWidget.ATTR_WIDGET_RIGHT, finalValue.rawValue, propertyKey);
					}
				}
				
				
				else if (propertyName == 24) {
					if(!first){
						widget.setFlexMaxHeight(value, 805306368L);
					}else{
						Float z = Float.valueOf(key1);
						if (dimensionsUnit == DimensionValue.UNIT_PERCENT) {
							widget.setFlexMaxHeight(finalValue.numericValue, 536870912L);
						} else {
							widget.setFlexMaxHeight(convertValue(finalValue.numericValue, finalValue), 805306368L);
						}
						setWidgetTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, finalValue.rawValue, propertyKey);
					}
				}
				else if (propertyName == 23) {
					if(!first){
						widget.setFlexMinHeight(value, 805306368L);
					}else{
						Float z = Float.valueOf(key1);
						if (dimensionsUnit == DimensionValue.UNIT_PERCENT) {
							widget.setFlexMinHeight(finalValue.numericValue, 536870912L);
						} else {
							widget.setFlexMinHeight(convertValue(finalValue.numericValue, finalValue), 805306368L);
						}
						setWidgetTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, finalValue.rawValue, propertyKey);
					}
				}
				 
				else if (propertyName == 22 ) {
					if(!first){
						widget.setFlexMaxWidth(value, 805306368L);
					}else{
					Float z = Float.valueOf(key1);
					 	if (dimensionsUnit == DimensionValue.UNIT_PERCENT) {
					 		widget.setFlexMaxWidth(finalValue.numericValue, 536870912L);
						} else {
					 		widget.setFlexMaxWidth(convertValue(finalValue.numericValue, finalValue), 805306368L);
						}
						setWidgetTable(LuaWidget.ATTR_WIDGET_MAX_WIDTH, finalValue.rawValue, propertyKey);
					}
				}
				else if (propertyName == 21) {
					if(!first){
						widget.setFlexMinWidth(value, 805306368L);
					}else{
						Float z = Float.valueOf(key1);
						if (dimensionsUnit == DimensionValue.UNIT_PERCENT) {
							widget.setFlexMinWidth(finalValue.numericValue, 536870912L);
						} else {
							widget.setFlexMinWidth(convertValue(finalValue.numericValue, finalValue), 805306368L);
						}
						setWidgetTable(LuaWidget.ATTR_WIDGET_MIN_WIDTH, finalValue.rawValue, propertyKey);
					}
				}
				
				
				else if (propertyName == 25 ) {
					if(!first){
						widget.setFlexCenterX(value, 805306368L);
					}else{
						Float z = Float.valueOf(key1);
						if (dimensionsUnit == DimensionValue.UNIT_PERCENT) {
							widget.setFlexCenterX(finalValue.numericValue, 536870912L);
						} else {
							widget.setFlexCenterX(convertValue(finalValue.numericValue, finalValue), 805306368L);
						}
						setWidgetTable(LuaWidget.ATTR_WIDGET_CENTERX, finalValue.rawValue, propertyKey);
					}
				} else if (propertyName == 26) {
					if(!first){
						widget.setFlexCenterY(value, 805306368L);
					}else{
						Float z = Float.valueOf(key1);
						if (dimensionsUnit == DimensionValue.UNIT_PERCENT) {
							widget.setFlexCenterY(finalValue.numericValue, 536870912L);
						} else {
							widget.setFlexCenterY(convertValue(finalValue.numericValue, finalValue), 805306368L);
						}
						setWidgetTable(LuaWidget.ATTR_WIDGET_CENTERY, finalValue.rawValue, propertyKey);
					}
				} 
				
				else if (propertyName == 27) {
					// Opacity and z-index apply the keyframe number whether or not first is set.
					Float z = key1;
					widget.setOpacity(z);
					setWidgetTable(LuaWidget.ATTR_WIDGET_OPACITY, finalValue.rawValue, propertyKey);
				}
				else if (propertyName == 28) {
					Float z = key1;				
					widget.setZIndex(z);
					setWidgetTable(LuaWidget.ATTR_WIDGET_ZINDEX, finalValue.rawValue, propertyKey);
				} else if (propertyName == 7) {

					Float.valueOf(key1);
					TransformState z = null;

					// A measured start for a transform is a new TransformState(true) rather than
					// the keyframe's own state; whichever is chosen is also what gets stored.
					if (!first) {
						z = new TransformState(true);
					} else {
						z = (TransformState) finalValue.rawValue;
					}

					widget.setTransform(z);
					setWidgetTable(LuaWidget.ATTR_WIDGET_TRANSFORM, z,
							propertyKey);
				} else if (propertyName == 29) {
					// A table value is a gradient built with skin fallbacks; a string is parsed as
					// one colour, and if parsing throws, background and table both stay unchanged.
					if (finalValue.rawValue instanceof LuaTable) {

						LuaTable linearColorTable = buildGradientTable(finalValue.rawValue);

						widget.setGradientBackground(
								linearColorTable.getTable("colors"),
								((Double) linearColorTable.getTable("angle")).intValue(),
								linearColorTable.getTable("colorStops"));
						setWidgetTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR,
								linearColorTable, propertyKey);

					} else if (finalValue.rawValue instanceof String) {
						try {
							int color = ColorParser.parseColor(finalValue.rawValue);
							widget.setBackgroundColor(color);
							setWidgetTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR,
									finalValue.rawValue, propertyKey);
						} catch (Exception e) {
						}
					}
				} else if (propertyName == 30) {

					widget.setAnchorPointValues(finalValue.rawValue);
					setWidgetTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT,
							finalValue.rawValue, propertyKey);

				} else if (propertyName == 31) {

					// The gradient border always goes through buildGradientTable, whatever the raw
					// value's type.
					LuaTable linearColorTable = buildGradientTable(finalValue.rawValue);

					widget.setGradientBorder(
							linearColorTable.getTable("colors"),
							((Double) linearColorTable.getTable("angle")).intValue(),
							linearColorTable.getTable("colorStops"));

					setWidgetTable(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER,linearColorTable, propertyKey);

				} else if (propertyName == 32) {

					// The same boxed Double is applied and stored, so widget and table hold the
					// same number.
					Double borderWidth = Double.valueOf(finalValue.numericValue);
					widget.setBorderWidth(borderWidth);
					setWidgetTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH,borderWidth, propertyKey);

				} else if (propertyName == 33) {
					int color ;
					try {
						color = ColorParser.parseColor(finalValue.rawValue);
						widget.setBorderColor(color);
						setWidgetTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR, finalValue.rawValue,propertyKey);
					} catch (Exception e) {
						// just tollerate this
					}
				} else if (propertyName == 34) {

					Double cornerRadius = Double.valueOf(finalValue.numericValue);
					widget.setCornerRadius(cornerRadius);
					setWidgetTable(LuaWidget.ATTR_WIDGET_CORNER_RADIUS,cornerRadius, propertyKey);

				} 
			}

		}
		// Runs once after all tracks: a CollectionView parent is told to refresh this widget, then
		// setWidgetParams applies the new values.
		if (widget.getParent() != null
				&& widget.getParent().getType().intern() == "CollectionView") {
			((CollectionWidget) widget.getParent()).refreshWidget(widget);
		}
		widget.setWidgetParams();
	}
	
	/**
	 * Writes the value to the widget's table unless the mode rules it out: mode 3 never writes,
	 * mode 0 skips propertyKey equal to firstIndex and mode 1 skips propertyKey equal to
	 * secondIndex. With the defaults, mode 0 and propertyKey 2 writes, and mode 2 writes for any
	 * key.
	 */
	private final void setWidgetTable(String key,Object val, int propertyKey ) {
		
		if(animationMode == 3 ||(animationMode == 0 && propertyKey == firstIndex) ||(animationMode == 1 && propertyKey == secondIndex)){
			return;			
		}
		else{
			widget.setTable(key, val);
		}
	}
	
	/**
	 * Returns the DimensionValue's own unit unless it is 0 and the widget sits in a flex
	 * ContainerWidget; then the container's default unit size, or the widget's own when it is
	 * scrollable, is mapped to DP, PX or PERCENT. Any other default size keeps 0.
	 */
	private final int resolveUnit(final DimensionValue finalValue) {
		int dimensionsUnit = finalValue.unitType;
		if(finalValue.unitType == 0 && widget.isParentTypeFlex() && widget.getParent() instanceof com.solvavo.api.ui.ContainerWidget){
			long layoutWidthMode = ((com.solvavo.api.ui.ContainerWidget)widget.getParent()).getDefaultUnitSize();
			if(widget instanceof ScrollableWidget){
				layoutWidthMode = ((com.solvavo.api.ui.ContainerWidget)widget).getDefaultUnitSize();
			}
			if(layoutWidthMode == 268435456L){
				dimensionsUnit = DimensionValue.UNIT_DP;
			}
			else if (layoutWidthMode == 805306368L) {
				dimensionsUnit = DimensionValue.UNIT_PX;
			}
			else if (layoutWidthMode == 536870912L) {
				dimensionsUnit = DimensionValue.UNIT_PERCENT;
			}
		}
		return dimensionsUnit;
	}

	/**
	 * Posts a message with what 1 and successHandler as obj to the handler from getHandler. The
	 * bundle carries the widget under key0, null under key1 and the duration in whole seconds
	 * under key2, cut by integer division so 1500 gives 1 and 999 gives 0.
	 */
	protected final void sendAnimationMessage(final Object successHandler, int duration){
		Message callerThreadMsg = Message.obtain();
		callerThreadMsg.what = 1;
		callerThreadMsg.obj = successHandler;
		Bundle b = new Bundle(1);
		b.putSerializable("hideProgress", Boolean.valueOf(true));
		b.putSerializable("keepVKBOpen", Boolean.valueOf(true));
		b.putSerializable("key0", widget);
        b.putSerializable("key1", null);
        b.putSerializable("key2", duration/1000);    
		callerThreadMsg.setData(b);
		KonyMain.getHandler().sendMessage(callerThreadMsg);
		
	}
    /**
     * Packs gradient colours, stops and angle parsed from colors into a LuaTable, filling each
     * missing part from the widget's skin: a null array or an angle of -1 counts as not given. The
     * angle is stored as a double, which is why callers cast it to Double before intValue.
     */
    private final LuaTable buildGradientTable (final Object colors) {
		
		int[] tableColors = widget.getGradientBackgroundColors(colors);
		float[] tableColorStops = widget.getGradientBackgroundColorStops(colors);
		int tableAngle = widget.getGradientBackgroundAngle(colors);
		tableColors = tableColors == null ? widget.widgetSkin.getGradientColors() : tableColors;
		tableColorStops  = tableColorStops == null ? widget.widgetSkin.getGradientColorStops() : tableColorStops;
		tableAngle = tableAngle == -1 ? widget.widgetSkin.getGradientAngle() : tableAngle;
		
		LuaTable lt = new LuaTable();
		lt.setTable("angle", (double) tableAngle);
		lt.setTable("colors", tableColors);
		lt.setTable("colorStops", tableColorStops);
		
		return lt;
	}
    
    /**
     * Reads the four control-point numbers x1, y1, x2, y2 from indices 0 to 3; any that converts
     * to null counts as 0. The list must hold at least four entries.
     */
    private static Interpolator createCubicBezier(Vector listBezier) {
		Object x1 = LuaValues.convert(listBezier.get(0), 1);
		float ix1 = x1 == null ? 0 : ((Double) x1).floatValue();
		Object y1 = LuaValues.convert(listBezier.get(1), 1);
		float iy1 = y1 == null ? 0 : ((Double) y1).floatValue();
		Object x2 = LuaValues.convert(listBezier.get(2), 1);
		float ix2 = x2 == null ? 0 : ((Double) x2).floatValue();
		Object y2 = LuaValues.convert(listBezier.get(3), 1);
		float iy2 = y2 == null ? 0 : ((Double) y2).floatValue();

		return new BezierInterpolator(ix1, iy1, ix2, iy2);
	}

    /**
     * A number picks a preset by its integer part: 1 linear, 2 accelerate, 3 decelerate, and 0, 4
     * or any other value accelerate-decelerate, so 2.7 gives accelerate. A table gives a cubic
     * Bézier only when exactly four entries are found; anything else, including other types, keeps
     * accelerate-decelerate.
     */
    protected final Interpolator createInterpolator(Object objConfig) {
        Interpolator interpolator = new AccelerateDecelerateInterpolator();
        if (objConfig instanceof Double) {
            int selectionIdx = ((Double) objConfig).intValue();
            switch (selectionIdx) {
                case 0 :
                    interpolator = new AccelerateDecelerateInterpolator();
                    break;
                case 1 :
                    interpolator = new LinearInterpolator();
                    break;
                case 2 :
                    interpolator = new AccelerateInterpolator();
                    break;
                case 3 :
                    interpolator = new DecelerateInterpolator();
                    break;
                case 4 :
                    interpolator = new AccelerateDecelerateInterpolator();
                    break;
                default :
                    interpolator = new AccelerateDecelerateInterpolator();
                    break;
            }
        } else if (objConfig instanceof LuaTable) {
            Vector listBezier = null;
            LuaTable ltCubic = ((LuaTable) objConfig);
            Object cubicBezier = ltCubic.getTable("cubicBezier");
            // Any value other than the nil marker is cast to a table and its array part used;
            // otherwise the config table's own array part is taken.
            if(cubicBezier != LuaNil.nil){
                LuaTable ltBezier = (LuaTable) cubicBezier;
                listBezier = ltBezier.list;
            }else {// in case of only array in curve config
                listBezier = ((LuaTable) objConfig).list;
            }

            if (null != listBezier && listBezier.size() == 4) {
                interpolator = createCubicBezier(listBezier);
            }
        }
        return interpolator;
    }
    

}
