/*
 * Runs keyframe animations on a LuaWidget through an Android ObjectAnimator. onAnimationStart
 * snapshots the widget's current values and raw attribute tables, reads timing and event settings
 * from Lua tables, and has buildKeyframes turn each percentage map into one PropertyValuesHolder
 * per property name. While the animator runs, KeyframeEvaluator blends each neighbouring pair of
 * keyframes and writes the result straight onto the widget. runSegment, applyAnimations and
 * cleanAnimations show the start or end frame, or restore the snapshot, according to fillMode and
 * direction, so onAnimationStart must have run before them. The evaluator reads the shared
 * direction field to choose which keyframe's interpolator shapes a segment.
 */
package app.layout;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.util.SparseArray;
import android.view.animation.LinearInterpolator;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ColorParser;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Each onAnimationStart overwrites the snapshot and timing fields and replaces animator, so a new
 * run on the same instance discards the values saved by the previous run.
 */
public final class WidgetAnimator extends AnimationBase {
    /**
     * Read from the widget's flex getters with -1L in onAnimationStart; applyAnimations writes
     * them back with the same -1L argument when fillMode is 1 or 3.
     */
    private Object originalFlexWidth;
    private Object originalFlexHeight;
    private Object originalFlexTop;
    private Object originalFlexBottom;
    private Object originalFlexLeft;
    private Object originalFlexRight;
    private Object originalMaxHeight;
    private Object originalMinHeight;
    private Object originalMaxWidth;
    private Object originalMinWidth;
    private Object originalCenterX;
    private Object originalCenterY;
    /**
     * Opacity and z-index as floats at the start of the run; besides the restore, the evaluator
     * uses them to stand in for a keyframe side whose value is NaN, or -1 for z-index.
     */
    private float originalOpacity;
    private float originalZIndex;
    /**
     * Starts as LuaNil.nil, which applyAnimations reads as nothing captured; onAnimationStart
     * stores a LuaTable background as is and a String background as a parsed int colour.
     */
    private Object backgroundColorValue = LuaNil.nil;
    private Object originalAnchorPoint;
    private Object gradientBorderValue = LuaNil.nil;
    private Object borderWidthValue = LuaNil.nil;
    private Object borderColorValue = LuaNil.nil;
    private Object cornerRadiusValue = LuaNil.nil;
    /**
     * Raw attribute objects read with getTable in onAnimationStart, kept apart from the getter
     * snapshot; only fillMode 1 writes them back with setTable.
     */
    private Object tableWidth;
    private Object tableHeight;
    private Object tableTop;
    private Object tableBottom;
    private Object tableLeft;
    private Object tableRight;
    private Object tableMaxHeight;
    private Object tableMinHeight;
    private Object tableMaxWidth;
    private Object tableMinWidth;
    private Object tableCenterX;
    private Object tableCenterY;
    private Object tableOpacity;
    private Object tableZIndex;
    /**
     * The evaluator casts originalTransform to TransformState when either transform keyframe has
     * hasTransform set, so it must hold a TransformState whenever a transform is animated.
     */
    private Object originalTransform;
    private Object tableTransform;
    private Object tableBackgroundColor;
    private Object tableAnchorPoint;
    private Object tableGradientBorder;
    private Object tableBorderWidth;
    private Object tableBorderColor;
    private Object tableCornerRadius;
    /**
     * Null until onAnimationStart builds one, and null again after cleanAnimations cancels it or
     * when no holder was produced; getAnimationValue hands it out as is.
     */
    public ValueAnimator animator = null;
    /**
     * Package-visible flag set to true by cleanAnimations(true) before cancel(), which notifies
     * the animator's listeners; no code in this class sets it back to false.
     */
    boolean cleaningUp = false;
    /**
     * Start and end transform components copied from the two bracketing keyframes on each evaluate
     * call for a transform; the evaluator blends them into transformState field by field.
     */
    private float startScaleX = 1, startScaleY = 1;
    private float endScaleX = 1, endScaleY = 1;
    private float startTranslateX, startTranslateY = 0;
    private float endTranslateX, endTranslateY = 0;
    private float startPivotX, endPivotX = 0;
    private float startPivotY, endPivotY = 0;
    private float startRotation, endRotation = 0;
    private float startDepth, endDepth = 0;
    private float startZ, endZ = 0;
    /**
     * Created lazily on the first transform frame and reused for every later frame of this
     * instance, so its hasTransform flag is decided once, from the first pair of keyframes seen.
     */
    private TransformState transformState = null;
    /**
     * Timing settings parsed in onAnimationStart: fillMode defaults to 3, iterationCount to -1 and
     * animationDelay is in milliseconds; startPhase and endPhase are only passed on to
     * applyKeyFrames.
     */
    int direction, fillMode, iterationCount, animationDelay, startPhase, endPhase;
    /**
     * Lua callback values taken from the events table; null means no events table was given, and
     * invokeEvents skips both null and LuaNil.nil for the start callback.
     */
    Object startEvents, endEvents, iterationEndEvents;
    android.os.Handler handler;
    Object startState;

    /**
     * Only stores the widget; the timing fields keep their Java defaults (0, events null) until
     * onAnimationStart fills them.
     */
    public WidgetAnimator(LuaWidget widget){
        this.widget = widget;
    }

    /**
     * For a child of a flex parent, replaces a NaN start value with getFlexValue(0, property);
     * otherwise the NaN stays and the evaluator later treats that side as empty.
     */
    private void fillFlexDefault(DimensionValue keyframeValue) {
        if(widget.isParentTypeFlex() && Float.isNaN(keyframeValue.numericValue)) {
            keyframeValue.numericValue = getFlexValue(0, keyframeValue.propertyName);
        }
    }

    /** True when a percentage before key already holds a keyframe for the given property. */
    private static boolean hasEarlierKeyframe(TreeMap<Float, SparseArray<DimensionValue>> dimensions, Float key, int propertyName) {
        // headMap excludes key itself, so with keyframes at 0, 50 and 100 and key 50 only the 0%
        // entry is scanned.
        for (SparseArray<DimensionValue> earlier : dimensions.headMap(key).values()) {
            for (int j = 0; j < earlier.size(); j++) {
                if (earlier.valueAt(j).propertyName == propertyName)
                    return true;
            }
        }
        return false;
    }

    /**
     * Turns one percentage-to-values map into PropertyValuesHolders, one per property name.
     * dimensions is a TreeMap, so percentages are visited in ascending order and each property's
     * keyframe list is built with rising fractions, the order Keyframe lists need.
     */
    private void buildKeyframes(TreeMap<Float, SparseArray<DimensionValue>> dimensions, ArrayList<PropertyValuesHolder> nonflexholders, ArrayList<PropertyValuesHolder> flexholders) {
        // Keyed by the holder's property name; every percentage that mentions a property appends
        // to the same list.
        HashMap<String, ArrayList<Keyframe>> keyframesTable = new HashMap<>();
        // Selects the keyframe kind: 0 stores DimensionValue objects for KeyframeEvaluator, 1
        // stores plain floats. Only property 2 sets it to 1, and nothing in this method sets it
        // back.
        int initial = 0;
        // Decides which output list receives the holders; every recognised property code sets it
        // to true, and it keeps that value for the rest of the call.
        boolean flexproperty = false;
        String keyframeIdentifier = null;
        // Carries the previous entry's endValue into the next synthesized 0% keyframe; on the very
        // first entry it is null.
        Object interpolatorTag = null;
        for (Float key : dimensions.keySet()) {
            float percentage = key;
            SparseArray<DimensionValue> dimension = dimensions.get(key);
            for (int i = 0; i < dimension.size(); i++) {
                int currentKey = dimension.keyAt(i);
                DimensionValue keyframeValue = dimension.get(currentKey);
                // A NaN here marks an empty value, which the evaluator fills in later from the
                // widget or from the flex parent.
                float initialNumericValue = keyframeValue.numericValue;
                int propertyname = keyframeValue.propertyName;
                Object colorfornonflex = null;
                // Add a starting keyframe from the current widget state when the animation does not define 0%
                if (percentage != 0f && !hasEarlierKeyframe(dimensions, key, propertyname)) {
                    // Each branch reads the widget's current value for the property, in px where a
                    // unit applies, so an animation that first names a property at 40% starts from
                    // what is shown now. Example: flexHeight keyframes only at 50 and 100 gain a
                    // fraction 0 keyframe built from getFlexHeight(UNIT_PX), giving 0, 0.5 and 1.
                    DimensionValue keyframeValueStartNoNFlex = null;
                    if (propertyname == 0) {
                        keyframeIdentifier = "flexHeight";
                        // The getter's result is cast to Double; fillFlexDefault then swaps a NaN
                        // for the flex parent's value at offset 0.
                        keyframeValueStartNoNFlex = new DimensionValue(0, (Double) widget.getFlexHeight(DimensionValue.UNIT_PX), 0);
                        keyframeValueStartNoNFlex.unitType = DimensionValue.UNIT_PX;
                        fillFlexDefault(keyframeValueStartNoNFlex);
                    } else if (propertyname == 1) {
                        keyframeValueStartNoNFlex = new DimensionValue(1, (Double) widget.getFlexWidth(DimensionValue.UNIT_PX), 0);
                        keyframeValueStartNoNFlex.unitType = DimensionValue.UNIT_PX;
                        fillFlexDefault(keyframeValueStartNoNFlex);
                        keyframeIdentifier = "flexWidth";
                    } else if (propertyname == 3) {
                        keyframeIdentifier = "flexTop";
                        keyframeValueStartNoNFlex = new DimensionValue(3, (Double) widget.getFlexTop(DimensionValue.UNIT_PX), 0);
                        keyframeValueStartNoNFlex.unitType = DimensionValue.UNIT_PX;
                        fillFlexDefault(keyframeValueStartNoNFlex);
                    } else if (propertyname == 4) {
                        keyframeIdentifier = "flexLeft";
                        keyframeValueStartNoNFlex = new DimensionValue(4, (Double) widget.getFlexLeft(DimensionValue.UNIT_PX), 0);
                        keyframeValueStartNoNFlex.unitType = DimensionValue.UNIT_PX;
                        fillFlexDefault(keyframeValueStartNoNFlex);
                    } else if (propertyname == 2) {
                        // Weight becomes a float keyframe instead of a DimensionValue, and the
                        // cast below requires getWeight to return a Float.
                        colorfornonflex = widget.getWeight();
                        keyframeIdentifier = "weight";
                        initial = 1;
                    } else if (propertyname == 5) {
                        keyframeIdentifier = "flexBottom";
                        keyframeValueStartNoNFlex = new DimensionValue(5, (Double) widget.getFlexBottom(DimensionValue.UNIT_PX), 0);
                        keyframeValueStartNoNFlex.unitType = DimensionValue.UNIT_PX;
                        fillFlexDefault(keyframeValueStartNoNFlex);
                    } else if (propertyname == 6) {
                        keyframeIdentifier = "flexRight";
                        keyframeValueStartNoNFlex = new DimensionValue(6, (Double) widget.getFlexRight(DimensionValue.UNIT_PX), 0);
                        keyframeValueStartNoNFlex.unitType = DimensionValue.UNIT_PX;
                        fillFlexDefault(keyframeValueStartNoNFlex);
                    } else if (propertyname == 24) {
                        keyframeIdentifier = "flexMaxHeight";
                        keyframeValueStartNoNFlex = new DimensionValue(24, (Double) widget.getFlexMaxHeight(DimensionValue.UNIT_PX), 0);
                        keyframeValueStartNoNFlex.unitType = DimensionValue.UNIT_PX;
                        fillFlexDefault(keyframeValueStartNoNFlex);
                    } else if (propertyname == 23) {
                        keyframeIdentifier = "flexMinHeight";
                        keyframeValueStartNoNFlex = new DimensionValue(23, (Double) widget.getFlexMinHeight(DimensionValue.UNIT_PX), 0);
                        keyframeValueStartNoNFlex.unitType = DimensionValue.UNIT_PX;
                        fillFlexDefault(keyframeValueStartNoNFlex);
                    } else if (propertyname == 22) {
                        keyframeIdentifier = "flexMaxWidth";
                        keyframeValueStartNoNFlex = new DimensionValue(22, (Double) widget.getFlexMaxWidth(DimensionValue.UNIT_PX), 0);
                        keyframeValueStartNoNFlex.unitType = DimensionValue.UNIT_PX;
                        fillFlexDefault(keyframeValueStartNoNFlex);
                    } else if (propertyname == 21) {
                        keyframeIdentifier = "flexMinWidth";
                        keyframeValueStartNoNFlex = new DimensionValue(21, (Double) widget.getFlexMinWidth(DimensionValue.UNIT_PX), 0);
                        keyframeValueStartNoNFlex.unitType = DimensionValue.UNIT_PX;
                        fillFlexDefault(keyframeValueStartNoNFlex);
                    } else if (propertyname == 25) {
                        keyframeIdentifier = "flexCenterX";
                        keyframeValueStartNoNFlex = new DimensionValue(25, (Double) widget.getFlexCenterX(DimensionValue.UNIT_PX), 0);
                        keyframeValueStartNoNFlex.unitType = DimensionValue.UNIT_PX;
                        fillFlexDefault(keyframeValueStartNoNFlex);
                    } else if (propertyname == 26) {
                        keyframeIdentifier = "flexCenterY";
                        keyframeValueStartNoNFlex = new DimensionValue(26, (Double) widget.getFlexCenterY(DimensionValue.UNIT_PX), 0);
                        keyframeValueStartNoNFlex.unitType = DimensionValue.UNIT_PX;
                        fillFlexDefault(keyframeValueStartNoNFlex);

                    } else if (propertyname == 27) {
                        // Opacity and z-index start values are wrapped as Float with no unit type
                        // set, unlike the flex dimensions above.
                        keyframeValueStartNoNFlex = new DimensionValue(27, Float.valueOf(widget.getOpacity()), 0);
                        keyframeIdentifier = "opacity";
                    } else if (propertyname == 28) {
                        keyframeIdentifier = "zIndex";
                        keyframeValueStartNoNFlex = new DimensionValue(28, Float.valueOf(widget.getZIndex()), 0);
                    } else if (propertyname == 7) {
                        keyframeIdentifier = "transform";
                        // Transform starts from a new TransformState(true) rather than from the
                        // widget's current transform.
                        keyframeValueStartNoNFlex = new DimensionValue(7, new TransformState(true), 0);
                    }  else if (propertyname == 29) {
                        keyframeIdentifier = "backgroundColor";
                        // Background, anchor point and gradient border start from the widget's
                        // default values through the four-argument constructor, while border
                        // width, border colour and corner radius read the current skin.
                        keyframeValueStartNoNFlex = new DimensionValue(29, widget.getDefaultBackgroundColor(), 0, false);

                    } else if (propertyname == 30) {
                        keyframeIdentifier = "anchorPoint";
                        keyframeValueStartNoNFlex = new DimensionValue(30, widget.getAnchorPointValues(), 0, false);

                    } else if (propertyname == 31) {
                        keyframeIdentifier = "borderColorGradient";
                        keyframeValueStartNoNFlex = new DimensionValue(31, widget.getDefaultGradientBorderColor(), 0, false);

                    } else if (propertyname == 32) {
                        keyframeValueStartNoNFlex = new DimensionValue(32, Integer.valueOf(widget.widgetSkin.getBorderWidth()), 0);
                        keyframeIdentifier = "borderWidth";

                    } else if (propertyname == 33) {
                        keyframeIdentifier = "borderColor";
                        keyframeValueStartNoNFlex = new DimensionValue(33, Integer.valueOf(widget.widgetSkin.getBorderColor()), 0, false);

                    } else if (propertyname == 34) {
                        keyframeIdentifier = "cornerRadius";
                        keyframeValueStartNoNFlex = new DimensionValue(34, Integer.valueOf(widget.widgetSkin.getCornerRadius()), 0);

                    }
                    // The synthesized keyframe always sits at fraction 0, whatever percentage
                    // caused it to be added.
                    Keyframe flexkeyframeStart;
                    if (initial == 0) {
                        flexkeyframeStart = Keyframe.ofObject(0, keyframeValueStartNoNFlex);
                    } else {
                        flexkeyframeStart = Keyframe.ofFloat(0, ((Float) colorfornonflex).floatValue());
                    }
                    // Uses the tag left by the previous entry, because interpolatorTag is only
                    // updated for this entry after this block.
                    flexkeyframeStart.setInterpolator(createInterpolator(interpolatorTag));
                    // Get-or-create followed by put keeps exactly one list per property name.
                    ArrayList<Keyframe> temp = keyframesTable.get(keyframeIdentifier);
                    if (temp == null) {
                        temp = new ArrayList<>();
                    }
                    temp.add(flexkeyframeStart);
                    keyframesTable.put(keyframeIdentifier, temp);
                }
                // This keyframe's endValue becomes the tag for the next synthesized start
                // keyframe; the evaluator separately reads endValue from each keyframe to ease its
                // segment.
                interpolatorTag = keyframeValue.endValue;
                // Maps the numeric property code to the holder name and records a value that is
                // used only on the float keyframe path; the object path passes the whole
                // DimensionValue.
                if (propertyname == 0) {
                    keyframeIdentifier = "flexHeight";
                    colorfornonflex = initialNumericValue;
                    flexproperty = true;
                } else if (propertyname == 1) {
                    keyframeIdentifier = "flexWidth";
                    colorfornonflex = initialNumericValue;
                    flexproperty = true;
                } else if (propertyname == 3) {
                    keyframeIdentifier = "flexTop";
                    colorfornonflex = 0.0f + initialNumericValue;
                    flexproperty = true;
                } else if (propertyname == 4) {
                    keyframeIdentifier = "flexLeft";
                    colorfornonflex = 0.0f + initialNumericValue;
                    flexproperty = true;
                } else if (propertyname == 5) {
                    keyframeIdentifier = "flexBottom";
                    colorfornonflex = 0.0f + initialNumericValue;
                    flexproperty = true;
                } else if (propertyname == 6) {
                    keyframeIdentifier = "flexRight";
                    colorfornonflex = 0.0f + initialNumericValue;
                    flexproperty = true;
                } else if (propertyname == 2) {
                    keyframeIdentifier = "weight";
                    colorfornonflex = initialNumericValue;
                    flexproperty = true;
                }
                // A second if chain instead of else-if, so codes 21 to 34 are still tested after
                // the first chain; each code matches at most one branch either way.
                if (propertyname == 24) {
                    keyframeIdentifier = "flexMaxHeight";
                    colorfornonflex = initialNumericValue;
                    flexproperty = true;
                } else if (propertyname == 23) {
                    keyframeIdentifier = "flexMinHeight";
                    colorfornonflex = initialNumericValue;
                    flexproperty = true;
                } else if (propertyname == 22) {
                    keyframeIdentifier = "flexMaxWidth";
                    colorfornonflex = initialNumericValue;
                    flexproperty = true;
                } else if (propertyname == 21) {
                    keyframeIdentifier = "flexMinWidth";
                    colorfornonflex = initialNumericValue;
                    flexproperty = true;
                } else if (propertyname == 25) {
                    keyframeIdentifier = "flexCenterX";
                    colorfornonflex = initialNumericValue;
                    flexproperty = true;
                } else if (propertyname == 26) {
                    keyframeIdentifier = "flexCenterY";
                    colorfornonflex = initialNumericValue;
                    flexproperty = true;
                } else if (propertyname == 27) {
                    keyframeIdentifier = "opacity";
                    colorfornonflex = initialNumericValue;
                    flexproperty = true;
                } else if (propertyname == 28) {
                    keyframeIdentifier = "zIndex";
                    colorfornonflex = initialNumericValue;
                    flexproperty = true;
                } else if (propertyname == 7) {
                    keyframeIdentifier = "transform";
                    flexproperty = true;
                    colorfornonflex = initialNumericValue;
                    // Applies each set transform keyframe to the widget while the holders are
                    // being built, before the animator has run a single frame.
                    if(ViewTransformUtils.isSet(keyframeValue.rawValue)) {
                        ((TransformState) keyframeValue.rawValue).applyTo(widget);
                    }
                }  else if (propertyname == 29) {
                    keyframeIdentifier = "backgroundColor";
                    colorfornonflex = keyframeValue.rawValue;
                    flexproperty = true;
                } else if (propertyname == 30) {
                    keyframeIdentifier = "anchorPoint";
                    colorfornonflex = keyframeValue.rawValue;
                    flexproperty = true;
                } else if (propertyname == 31) {
                    keyframeIdentifier = "borderColorGradient";
                    colorfornonflex = keyframeValue.rawValue;
                    flexproperty = true;
                } else if (propertyname == 32) {
                    keyframeIdentifier = "borderWidth";
                    colorfornonflex = keyframeValue.numericValue;
                    flexproperty = true;
                } else if (propertyname == 33) {
                    keyframeIdentifier = "borderColor";
                    colorfornonflex = keyframeValue.rawValue;
                    flexproperty = true;
                } else if (propertyname == 34) {
                    keyframeIdentifier = "cornerRadius";
                    colorfornonflex = keyframeValue.numericValue;
                    flexproperty = true;
                }

                // Percentages run 0..100 and Keyframe fractions 0..1, so a key of 25 becomes 0.25.
                Keyframe keyframe;
                if (initial == 0) {
                    keyframe = Keyframe.ofObject(percentage / 100, keyframeValue);
                } else
                    keyframe = Keyframe.ofFloat(percentage / 100, ((Float) colorfornonflex).floatValue());
                ArrayList<Keyframe> temp = keyframesTable.get(keyframeIdentifier);

                if (temp == null)
                    temp = new ArrayList<>();
                temp.add(keyframe);
                keyframesTable.put(keyframeIdentifier, temp);
            }
        }
        // Handle 100 % case
        if (keyframesTable.size() > 0) {
            Object[] keys = keyframesTable.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                ArrayList<Keyframe> temp = keyframesTable.get(key);
                // When the last keyframe ends before 1, a copy of its value is added at 1 so the
                // property holds it to the end. Example: keyframes at 0 and 0.6 gain a third at 1
                // with the 0.6 value, freezing the property from 60% on.
                if ( (temp.size() > 0 )&& temp.get(temp.size() - 1).getFraction() != 1f)
                    temp.add(Keyframe.ofObject(1f, temp.get(temp.size() - 1).getValue()));
                Keyframe[] keyframes = new Keyframe[temp.size()];
                temp.toArray(keyframes);

                // The holder name is the property identifier; KeyframeEvaluator is attached only
                // on the object path, and float keyframes use the default float evaluation.
                PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(key, keyframes);
                if (initial == 0)
                    holder.setEvaluator(new KeyframeEvaluator(widget));
                if (flexproperty)
                    flexholders.add(holder);
                else
                    nonflexholders.add(holder);

            }
        }
    }

    /**
     * Shows the start frame only for fill modes 1 and 2; modes 0 and 3 leave the widget alone
     * until the animator writes its first frame. For directions 0 and 1 the flag passed here is
     * the opposite of the one applyAnimations passes for the same direction.
     */
    private void runSegment(SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> keyframeSets, int fraction) {
        if (direction == 0 || direction == 2) {

            if (fillMode == 2 || fillMode == 1)
                applyKeyFrames(keyframeSets, 1, fraction);

        } else if (direction == 1 || direction == 3) {

            if (fillMode == 2 || fillMode == 1)
                applyKeyFrames(keyframeSets, 0, fraction);
        }
    }

    /**
     * Puts the widget into its after-animation state: fill modes 1 and 3 restore the snapshot,
     * modes 0 and 2 apply the frame the direction ends on, and mode 1 also writes back the raw
     * attribute tables. Any other fillMode value changes nothing.
     */
    final void applyAnimations(SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> keyframeSets) {
        // Mode 3 is the default from onAnimationStart, so a run without a fill mode returns the
        // widget to its captured values.
        if (fillMode == 3 || fillMode == 1) {
            // restore the values captured before the animation started
            widget.setFlexWidth(originalFlexWidth, -1l);
            widget.setFlexHeight(originalFlexHeight, -1l);
            widget.setFlexLeft(originalFlexLeft, -1l);
            widget.setFlexRight(originalFlexRight, -1l);

            widget.setFlexTop(originalFlexTop, -1l);
            widget.setFlexBottom(originalFlexBottom, -1l);

            widget.setFlexMinHeight(originalMinHeight, -1l);
            widget.setFlexMaxHeight(originalMaxHeight, -1l);

            widget.setFlexMinWidth(originalMinWidth, -1l);
            widget.setFlexMaxWidth(originalMaxWidth, -1l);

            widget.setFlexCenterY(originalCenterY, -1l);
            widget.setFlexCenterX(originalCenterX, -1l);

            // Opacity, z-index, transform and anchor point are restored even when they were not
            // animated.
            widget.setOpacity(originalOpacity);
            widget.setZIndex(originalZIndex);
            widget.setTransform(originalTransform);
            widget.setAnchorPointValues(originalAnchorPoint);
            // Appearance values are restored only when the property was animated or a value was
            // captured; a captured LuaTable goes back as a gradient, anything else as a plain
            // colour.
            if (widget.isAnimated(29) || backgroundColorValue != LuaNil.nil) {
                if (backgroundColorValue instanceof LuaTable)
                    widget.setGradientBackground(widget.getGradientBackgroundColors(backgroundColorValue), widget.getGradientBackgroundAngle(backgroundColorValue),
                            widget.getGradientBackgroundColorStops(backgroundColorValue));
                else
                    widget.setBackgroundColor(backgroundColorValue);
            }
            if (widget.isAnimated(32) || borderWidthValue != LuaNil.nil) {
                widget.setBorderWidth(borderWidthValue);
            }
            if (widget.isAnimated(31) || gradientBorderValue != LuaNil.nil) {
                widget.setGradientBorder(widget.getGradientBackgroundColors(gradientBorderValue), widget.getGradientBackgroundAngle(gradientBorderValue),
                        widget.getGradientBackgroundColorStops(gradientBorderValue));
            }
            if (widget.isAnimated(33) || borderColorValue != LuaNil.nil) {
                widget.setBorderColor(borderColorValue);
            }
            if (widget.isAnimated(34) || cornerRadiusValue != LuaNil.nil) {
                widget.setCornerRadius(cornerRadiusValue);
            }
        } else if (fillMode == 0 || fillMode == 2) {
            // Picks the end to show from direction and iterationCount: with direction 2 and 3
            // iterations the run goes forward, back, forward, and 3 % 2 != 0 selects the same flag
            // as direction 0. With the default -1, Java gives -1 % 2 == -1, so direction 2 passes
            // 0 and direction 3 passes 1.
            if (direction == 0) {
                applyKeyFrames(keyframeSets, 0, endPhase);
            } else if (direction == 1) {
                applyKeyFrames(keyframeSets, 1, endPhase);
            } else if (direction == 2) {
                if (iterationCount % 2 != 0)
                    applyKeyFrames(keyframeSets, 0, endPhase);
                else
                    applyKeyFrames(keyframeSets, 1, endPhase);
            } else if (direction == 3) {
                if (iterationCount % 2 == 0)
                    applyKeyFrames(keyframeSets, 0, endPhase);
                else
                    applyKeyFrames(keyframeSets, 1, endPhase);
            }
        }
        // These setTable calls run after the getter-based restore, so for fill mode 1 the raw
        // attribute objects are written last.
        if (fillMode == 1) {
            widget.setTable(LuaWidget.ATTR_WIDGET_WIDTH, tableWidth);
            widget.setTable(LuaWidget.ATTR_WIDGET_HEIGHT, tableHeight);

            widget.setTable(LuaWidget.ATTR_WIDGET_TOP, tableTop);
            widget.setTable(LuaWidget.ATTR_WIDGET_BOTTOM, tableBottom);

            widget.setTable(LuaWidget.ATTR_WIDGET_LEFT, tableLeft);
            widget.setTable(LuaWidget.ATTR_WIDGET_RIGHT, tableRight);

            widget.setTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, tableMaxHeight);
            widget.setTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, tableMinHeight);

            widget.setTable(LuaWidget.ATTR_WIDGET_MAX_WIDTH, tableMaxWidth);
            widget.setTable(LuaWidget.ATTR_WIDGET_MIN_WIDTH, tableMinWidth);

            widget.setTable(LuaWidget.ATTR_WIDGET_CENTERX, tableCenterX);
            widget.setTable(LuaWidget.ATTR_WIDGET_CENTERY, tableCenterY);
            widget.setTable(LuaWidget.ATTR_WIDGET_OPACITY, tableOpacity);
            widget.setTable(LuaWidget.ATTR_WIDGET_ZINDEX, tableZIndex);
            widget.setTable(LuaWidget.ATTR_WIDGET_TRANSFORM, tableTransform);
            widget.setTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, tableBackgroundColor);
            widget.setTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT, tableAnchorPoint);
            widget.setTable(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER, tableGradientBorder);
            widget.setTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH, tableBorderWidth);
            widget.setTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR, tableBorderColor);
            widget.setTable(LuaWidget.ATTR_WIDGET_CORNER_RADIUS, tableCornerRadius);
        }
    }

    /** AnimationHost, on start: shows the start frame of the saved keyframes for the fill mode. */
    static void applyStartState(WidgetAnimator animator, SparseArray saved, Object state) {
        // Delegates to runSegment with the animator's own startPhase, passing the raw SparseArray
        // through as the keyframe tracks.
        animator.runSegment(saved, animator.startPhase);
    }

    /**
     * Shows the start frame for the fill mode, then sends the start callbacks through
     * sendAnimationMessage with animationDelay as the delay argument.
     */
    final void invokeEvents() {
        runSegment(animationTracks, startPhase);
        if (startEvents != null && startEvents != LuaNil.nil)
            sendAnimationMessage(startEvents, animationDelay);
    }


    /**
     * Starts a run. A null keyframeSets starts a holder-less animator on the view only to reach
     * StartListener, and an empty set does nothing; otherwise the widget is snapshotted, timing
     * parsed, holders built and the animator configured, and it is started here only when delayed
     * is true.
     */
    @Override
    public final void onAnimationStart(SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> keyframeSets, boolean delayed, Object timingParams, Object eventsTable) {
        ArrayList<PropertyValuesHolder> nonflexholders, flexholders;
        if (keyframeSets == null) {
            // With no holders this animator changes no property; StartListener receives its
            // lifecycle callbacks.
            targetView = widget.getWidget();
            animator = ObjectAnimator.ofPropertyValuesHolder(targetView);
            animator.addListener(new StartListener(this));
            animator.start();
            return;
        }
        if (keyframeSets.size() > 0) {

            if (widget.isParentTypeFlex()) {
                targetView = widget.getWidget();
                if(targetView != null && widget.getParent() != null && widget.getParent().getWidget() != null) {
                    int targetHeight = widget.getParent().getWidget().getMeasuredHeight();
                    int targetWidth = widget.getParent().getWidget().getMeasuredWidth();

                }
            } else {
                targetView = widget.getWidget();
                if(targetView != null && widget.getParent() != null && widget.getParent().getWidget() != null) {
                    int targetHeight = widget.getParent().getWidget().getMeasuredHeight();
                    int targetWidth = widget.getParent().getWidget().getMeasuredWidth();
                }
            }
            // Kept so that runSegment and applyAnimations can reach the tracks after this method
            // returns.
            this.animationTracks = keyframeSets;
            // Captured before any keyframe is applied, because applyAnimations restores exactly
            // these values with the same -1L argument.
            originalFlexWidth = widget.getFlexWidth(-1L);
            originalFlexHeight = widget.getFlexHeight(-1L);
            originalFlexTop = widget.getFlexTop(-1L);
            originalFlexBottom = widget.getFlexBottom(-1L);
            originalFlexLeft = widget.getFlexLeft(-1L);
            originalFlexRight = widget.getFlexRight(-1L);

            originalMaxHeight = widget.getFlexMaxHeight(-1L);
            originalMinHeight = widget.getFlexMinHeight(-1L);
            originalMaxWidth = widget.getFlexMaxWidth(-1L);
            originalMinWidth = widget.getFlexMinWidth(-1L);
            originalCenterX = widget.getFlexCenterX(-1L);
            originalCenterY = widget.getFlexCenterY(-1L);
            originalOpacity = widget.getOpacity();
            originalZIndex = widget.getZIndex();
            originalAnchorPoint = widget.getAnchorPointValues();
            // Stored even when LuaNil.nil, which applyAnimations then reads as nothing captured
            // unless the property was animated.
            borderWidthValue = widget.getBorderWidth();
            gradientBorderValue = widget.getGradientBorder();


            originalTransform = widget.getTransform();

            // A LuaTable background is kept whole so the restore can rebuild the gradient; a
            // String is parsed to an int colour.
            if (widget.getBackgroundColor() != LuaNil.nil) {
                if (widget.getBackgroundColor() instanceof LuaTable)
                    backgroundColorValue = widget.getBackgroundColor();
                else if (widget.getBackgroundColor() instanceof String) {
                    backgroundColorValue = ColorParser.parseColor(widget.getBackgroundColor());
                }
            }

            if (widget.getBorderColor() != LuaNil.nil)
                borderColorValue = ColorParser.parseColor(widget.getBorderColor());
            cornerRadiusValue = widget.getCornerRadius();

            // Raw attribute values, restored separately from the getter snapshot when fillMode is
            // 1.
            tableWidth = widget.getTable(LuaWidget.ATTR_WIDGET_WIDTH);
            tableHeight = widget.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
            tableTop = widget.getTable(LuaWidget.ATTR_WIDGET_TOP);
            tableBottom = widget.getTable(LuaWidget.ATTR_WIDGET_BOTTOM);
            tableLeft = widget.getTable(LuaWidget.ATTR_WIDGET_LEFT);
            tableRight = widget.getTable(LuaWidget.ATTR_WIDGET_RIGHT);
            tableMaxHeight = widget.getTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT);

            tableMinHeight = widget.getTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT);
            tableMaxWidth = widget.getTable(LuaWidget.ATTR_WIDGET_MAX_WIDTH);
            tableMinWidth = widget.getTable(LuaWidget.ATTR_WIDGET_MIN_WIDTH);
            tableCenterX = widget.getTable(LuaWidget.ATTR_WIDGET_CENTERX);
            tableCenterY = widget.getTable(LuaWidget.ATTR_WIDGET_CENTERY);
            tableOpacity = widget.getTable(LuaWidget.ATTR_WIDGET_OPACITY);
            tableZIndex = widget.getTable(LuaWidget.ATTR_WIDGET_ZINDEX);
            tableTransform = widget.getTable(LuaWidget.ATTR_WIDGET_TRANSFORM);
            tableAnchorPoint = widget.getTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT);
            tableBorderWidth = widget.getTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH);
            tableGradientBorder = widget.getTable(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER);
            tableBorderColor = widget.getTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR);
            tableCornerRadius = widget.getTable(LuaWidget.ATTR_WIDGET_CORNER_RADIUS);

            tableBackgroundColor = widget.getTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR);
            // Taken from the view's last measure; when the view is null the fallbacks keep their
            // earlier values.
            if (targetView != null) {
                fallbackWidth = targetView.getMeasuredWidth();
                fallbackHeight = targetView.getMeasuredHeight();
            }
            // Defaults for a run without a timing table: zero duration and delay, direction 0,
            // fill mode 3, and iterationCount -1 so no repeat count is set below.
            animationDuration = 0;
            iterationCount = -1;
            direction = 0;
            animationDelay = 0;
            fillMode = 3;
            startEvents = endEvents = iterationEndEvents = null;

            // Any timingParams other than LuaNil.nil must be a LuaTable, since it is cast
            // directly.
            if (timingParams != LuaNil.nil) {
                LuaTable table = (LuaTable) timingParams;
                Object temp = table.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION);
                if (temp != LuaNil.nil) {
                    // convert(..., 1) yields a Double or null; duration is given in seconds and
                    // stored in milliseconds, so 0.25 becomes 250, and a negative result is
                    // clamped to 0.
                    temp = LuaValues.convert(temp, 1);
                    if (temp != null) {
                        animationDuration = (int) (1000 * ((Double) temp).floatValue());

                    }
                    if (animationDuration < 0)
                        animationDuration = 0;
                }
                temp = table.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY);
                if (temp != LuaNil.nil) {
                    temp = LuaValues.convert(temp, 1);
                    if (temp != null)
                        animationDelay = (int) (1000 * ((Double) temp).floatValue());
                    if (animationDelay < 0)
                        animationDelay = 0;
                }
                // Fill mode and direction are truncated to int without a range check; values
                // outside those handled match no branch in runSegment or applyAnimations.
                temp = table.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
                if (temp != LuaNil.nil) {
                    temp = LuaValues.convert(temp, 1);
                    if (temp != null)
                        fillMode = (int) (((Double) temp).floatValue());
                }
                temp = table.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);
                if (temp != LuaNil.nil) {
                    temp = LuaValues.convert(temp, 1);
                    if (temp != null)
                        direction = (int) (((Double) temp).floatValue());
                }
                // A negative or unconvertible count becomes 1 and 0 means infinite below, so the
                // -1 default survives only when the key is absent.
                temp = table.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT);
                if (temp != LuaNil.nil) {
                    temp = LuaValues.convert(temp, 1);
                    if (temp != null) {
                        iterationCount = (int) (((Double) temp).floatValue());
                    }
                    if (iterationCount < 0)
                        iterationCount = 1;
                }
            }
            // Any of the three callbacks may come back as LuaNil.nil when the events table lacks
            // it.
            if (eventsTable != null && eventsTable != LuaNil.nil) {
                LuaTable table = (LuaTable) eventsTable;
                endEvents = table.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);
                startEvents = table.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
                iterationEndEvents = table.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
            }

            // Each keyframe set is built into the same two lists, so holders from all sets end up
            // in one animator.
            nonflexholders = new ArrayList<>();
            flexholders = new ArrayList<>();
            for (int i = 0; i < keyframeSets.size(); i++) {
                buildKeyframes(keyframeSets.get(keyframeSets.keyAt(i)), nonflexholders, flexholders);
            }

            // Only flexholders feed the animator, and buildKeyframes sends every recognised
            // property there.
            PropertyValuesHolder[] holders = new PropertyValuesHolder[flexholders.size()];
            flexholders.toArray(holders);

            animator = null;
            // The repeat count is the number of extra plays: iterationCount 3 gives
            // setRepeatCount(2), 0 gives INFINITE, and -1 keeps the animator's default of no
            // repeat.
            if (holders.length > 0) {
                animator = ObjectAnimator.ofPropertyValuesHolder(widget, holders);
                if (iterationCount == 0) {
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                } else if (iterationCount > 0)
                    animator.setRepeatCount(iterationCount - 1);

                // Direction 1 plays backward through the interpolator chosen below and is not
                // reversed here, since reverse() would start the animator before its delay,
                // duration and listeners are set. Both alternate directions rely on REVERSE
                // repeat mode. Direction 3 starts backward only through that interpolator.
                if ((direction == 2) || (direction == 3)) {
                    animator.setRepeatMode(ValueAnimator.REVERSE);
                }
                animator.setStartDelay(animationDelay);
            }
            // Without holders there is no animator, so the method stops before listeners or
            // start-frame handling.
            if (animator == null)
                return;
            animator.setDuration(animationDuration);
            // Directions 1 and 3 get CustomLinearInterpolator and the rest a LinearInterpolator;
            // the evaluator adds per-segment easing on top of whichever is chosen.
            if ((direction == 1) || (direction == 3))
                animator.setInterpolator(new CustomLinearInterpolator());
            else
                animator.setInterpolator(new LinearInterpolator());

            // Both listeners receive this animator; AnimationHost also gets the keyframe sets.
            animator.addUpdateListener(new UpdateListener(this));
            animator.addListener(new AnimationHost(this, keyframeSets));
            // With a delay the start frame is shown at once and, when the view exists,
            // DelayedStarter is posted after animationDelay ms; the animator carries the same
            // value as its start delay.
            if (animationDelay > 0) {
                runSegment(animationTracks, startPhase);
                if (targetView != null)
                    targetView.postDelayed(new DelayedStarter(this), animationDelay);
            }
            // When delayed is false the animator is left configured but not started here.
            if (delayed) {
                animator.start();
            }
            // The holders were copied into an array before the animator was built, so clearing the
            // lists leaves the animator unaffected.
            nonflexholders.clear();
            flexholders.clear();
        }
    }

    /**
     * Stops the run: a delayed animator that has started gets its start frame and start callbacks,
     * startOver also applies the fill-mode end state, and then the animator is cancelled and
     * dropped. applyAnimations runs before cancel(), so the end state is set before listeners hear
     * of the cancel.
     */
    @Override
    public final void cleanAnimations(boolean startOver) {
        if (animationDelay > 0) {
            if(animator != null && animator.isStarted()) {
                invokeEvents();
            }

        }
        if (startOver) {
            // Set before cancel() so that listeners invoked by the cancel can see it.
            cleaningUp = startOver;
            if (animationTracks != null && animationTracks.size() > 0)
                applyAnimations(animationTracks);
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Blends a plain colour pair: both raw values go through ColorParser.parseColor; with one side
     * present that colour is set unblended, with neither nothing changes. Type 29 writes the
     * background, any other type the border colour.
     */
    private void interpolateColor(DimensionValue startValue, DimensionValue endValue, float fraction, int type) {

        try {

            if (startValue.rawValue == null && endValue.rawValue == null)
                return;
            else if (startValue.rawValue == null && endValue.rawValue != null) {

                int color = ColorParser.parseColor(endValue.rawValue);
                if (type != 29)
                    widget.setBorderColor(color);
                else
                    widget.setBackgroundColor(color);
            } else if (startValue.rawValue != null && endValue.rawValue == null) {
                int color = ColorParser.parseColor(startValue.rawValue);
                if (type != 29)
                    widget.setBorderColor(color);
                else
                    widget.setBackgroundColor(color);
            } else {
                int startColor = ColorParser.parseColor(startValue.rawValue);
                int endColor = ColorParser.parseColor(endValue.rawValue);

                // Example: 0xFF000000 to 0xFFFFFFFF at 0.5 gives 0xFF7F7F7F, since blendColor
                // truncates each channel.
                int result = blendColor(startColor, endColor, fraction);
                if (type == 29)
                    widget.setBackgroundColor(result);
                else
                    widget.setBorderColor(result);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Blends two gradient tables for the background (29) or the border (31); any other type sets
     * nothing. Raw values must be LuaTables or null, as they are cast up front.
     */
    private void interpolateGradient(DimensionValue startValue, DimensionValue endValue, float fraction, int type) {
        LuaTable initial = (LuaTable) startValue.rawValue;
        LuaTable destination = (LuaTable) endValue.rawValue;
        if (initial == null && destination == null)
            return;
        try {

            // With one side missing, the other gradient is applied as is and the fraction is
            // ignored.
            if (destination == null) {
                if (type == 29)
                    widget.setGradientBackground(widget.getGradientBackgroundColors(initial), widget.getGradientBackgroundAngle(initial),
                            widget.getGradientBackgroundColorStops(initial));
                else if (type == 31)
                    widget.setGradientBorder(widget.getGradientBackgroundColors(initial), widget.getGradientBackgroundAngle(initial),
                            widget.getGradientBackgroundColorStops(initial));
                return;
            } else if (initial == null) {
                if (type == 29)
                    widget.setGradientBackground(widget.getGradientBackgroundColors(destination), widget.getGradientBackgroundAngle(destination),
                            widget.getGradientBackgroundColorStops(destination));
                else if (type == 31)
                    widget.setGradientBorder(widget.getGradientBackgroundColors(destination), widget.getGradientBackgroundAngle(destination),
                            widget.getGradientBackgroundColorStops(destination));
                return;
            } else {

                int[] startColors = widget.getGradientBackgroundColors(initial);
                int startAngle = widget.getGradientBackgroundAngle(initial);
                float[] startColorStops = widget.getGradientBackgroundColorStops(initial);

                int[] endColors = widget.getGradientBackgroundColors(destination);
                int endAngle = widget.getGradientBackgroundAngle(destination);
                float[] endColorStops = widget.getGradientBackgroundColorStops(destination);

                // Each side must give colours and stops together or neither; a side with only one
                // of them raises LuaError 605.
                if ((startColors != null && startColorStops == null) || (endColors != null && endColorStops == null) ||
                        (startColors == null && startColorStops != null) || (endColors == null && endColorStops != null))
                    throw new LuaError(605, "Invalid Arguments", "Number of colors must be same as part of animation");
                // Missing start values come from the skin, missing end values from the start
                if (startColors == null)
                    startColors = widget.widgetSkin.getGradientColors();
                if (endColors == null) {
                    endColors = startColors;
                }

                if (startColorStops == null)
                    startColorStops = widget.widgetSkin.getGradientColorStops();
                if (endColorStops == null) {
                    endColorStops = startColorStops;
                }

                // An angle of -1 counts as none given, so the skin angle fills the start and the
                // start angle fills the end.
                if (startAngle == -1)
                    startAngle = widget.widgetSkin.getGradientAngle();
                if (endAngle == -1) {
                    endAngle = startAngle;
                }

                // The start colour count sets the result size, so endColors and both stop arrays
                // need at least that many entries. Example: stops 0.0, 1.0 to 0.2, 0.8 at 0.5 give
                // 0.1, 0.9.
                int startColorNo = startColors.length;
                int[] result = new int[startColorNo];
                float[] resultStops = new float[startColorNo];

                for (int i = 0; i < startColors.length; i++) {
                    int startColor = startColors[i];
                    int endColor = endColors[i];
                    result[i] = blendColor(startColor, endColor, fraction);
                    resultStops[i] = startColorStops[i] + (endColorStops[i] - startColorStops[i]) * fraction;
                }
                // The angle is truncated to int: 0 to 45 at 0.5 gives (int) 22.5 = 22.
                int resultAngle = (int) (startAngle + (endAngle - startAngle) * fraction);
                if (type == 29)
                    widget.setGradientBackground(result, resultAngle, resultStops);
                else if (type == 31)
                    widget.setGradientBorder(result, resultAngle, resultStops);
            }
        } catch (LuaError e) {
            // A LuaError, including the 605 above, is rethrown as a new LuaError with the same
            // code and messages.
            throw new LuaError(e.getErrorCode(), e.getMessage(), e.getErrorMessage());

        } catch (Exception e) {

        }
    }

    @Override
    public final Object getAnimationValue() {
        // Null before the first start, after cleanAnimations, or when no holders were built.
        return animator;
    }

    /**
     * Linear per-channel ARGB blend, each channel computed as start + (int)((end - start) *
     * result), truncating toward zero. There is no clamping, so each channel stays in 0..255 only
     * for a result between 0 and 1.
     */
    private static int blendColor(int startColor, int endColor, float result) {
        int startA = ((startColor >> 24) & 0xff);
        int startR = (startColor >> 16) & 0xff;
        int newColor;

        // extract components of the color
        int startG = (startColor >> 8) & 0xff;
        int startB = startColor & 0xff;

        int endA = ((endColor >> 24) & 0xff);
        int endR = (endColor >> 16) & 0xff;
        int endG = (endColor >> 8) & 0xff;
        int endB = endColor & 0xff;

        int resultA = startA + (int) ((endA - startA) * result);
        int resultR = startR + (int) ((endR - startR) * result);
        int resultG = startG + (int) ((endG - startG) * result);
        int resultB = startB + (int) ((endB - startB) * result);

        // Each blended channel fits in 8 bits for a result in 0..1, so shifting back and OR-ing
        // rebuilds the colour; an alpha above 127 sets the int's sign bit, as any ARGB int does.
        resultA = resultA << 24;
        resultR = resultR << 16;
        resultG = resultG << 8;

        newColor = resultA | resultR | resultG | resultB;
        return newColor;
    }

    /**
     * TypeEvaluator for DimensionValue keyframes: evaluate writes the blended value onto the
     * widget as a side effect and returns the end keyframe unchanged.
     */
    final class KeyframeEvaluator implements TypeEvaluator {
        /**
         * The enclosing animator, whose direction, snapshots and transform fields evaluate reads
         * and writes, so one evaluator belongs to one WidgetAnimator.
         */
        private WidgetAnimator owner = WidgetAnimator.this;
        /**
         * Receives the flex dimension updates; other properties are written through owner.widget,
         * which buildKeyframes passes in as this same widget.
         */
        private LuaWidget targetWidget;

        public KeyframeEvaluator(LuaWidget target) {
            targetWidget = target;
        }

        @Override
        public final Object evaluate(float fraction, Object startValue, Object endvalue) {
            DimensionValue initaldimension = (DimensionValue) startValue;
            DimensionValue endDimension = (DimensionValue) endvalue;
            // Forward directions ease the segment with the start keyframe's endValue tag, reverse
            // directions with the end keyframe's.
            if (((WidgetAnimator) owner).direction == 0 || ((WidgetAnimator) owner).direction == 2) {
                fraction = owner.createInterpolator(initaldimension.endValue).getInterpolation(fraction);
            } else {
                fraction = owner.createInterpolator(endDimension.endValue).getInterpolation(fraction);
            }

            boolean emptyinitialValue = false;
            boolean emptyEndValue = false;
            float leftProperty = 0f;
            float rightProperty = 0f;
            // NaN in numericValue marks an empty side; a present side goes through convertValue
            // before blending.
            if (Float.isNaN(initaldimension.numericValue))
                emptyinitialValue = true;
            else
                leftProperty = owner.convertValue(initaldimension.numericValue, initaldimension);
            if (Float.isNaN(endDimension.numericValue))
                emptyEndValue = true;
            else
                rightProperty = owner.convertValue(endDimension.numericValue, endDimension);

            Object result;
            // axis keeps this fixed value for a blended result and becomes -1 when no value can be
            // produced.
            long axis = 805306368L;
            // Under a flex parent an empty side is filled from getFlexValue at that keyframe's
            // offset. Example: an empty start resolving to 40 and an end of 100 give 70 at
            // fraction 0.5.
            if (owner.widget.isParentTypeFlex()) {
                if (!emptyinitialValue || !emptyEndValue) {
                    if (emptyinitialValue)
                        leftProperty = owner.getFlexValue(initaldimension.offset, initaldimension.propertyName);
                    else if (emptyEndValue)
                        rightProperty = owner.getFlexValue(endDimension.offset, endDimension.propertyName);
                    result = leftProperty + (rightProperty - leftProperty) * fraction;
                } else {
                    // neither side has a value
                    result = 9221120237041090560L;
                    axis = -1L;
                }
            } else if (!emptyinitialValue || !emptyEndValue) {
                // Outside a flex parent an empty start blends from 0, so an end of 100 at 0.25
                // gives 25; a present start with an empty end falls to the fixed long with axis
                // -1.
                if (emptyinitialValue) {
                    result = rightProperty * fraction;
                } else if (!emptyEndValue) {
                    result = leftProperty + (rightProperty - leftProperty) * fraction;
                } else {
                    result = 9221120237041090560L;
                    axis = -1L;
                }
            } else {
                result = 9221120237041090560L;
                axis = -1L;
            }
            // Dimension codes go to the matching flex setter with result and axis; the second
            // chain handles constraints and centre with result, while opacity, z-index and the
            // appearance properties compute their own values.
            if (initaldimension.propertyName == 0) {
                targetWidget.setFlexHeight(result, axis);
            } else if (initaldimension.propertyName == 1) {
                targetWidget.setFlexWidth(result, axis);
            } else if (initaldimension.propertyName == 3) {
                targetWidget.setFlexTop(result, axis);
            } else if (initaldimension.propertyName == 4) {
                targetWidget.setFlexLeft(result, axis);
            } else if (initaldimension.propertyName == 5) {
                targetWidget.setFlexBottom(result, axis);
            } else if (initaldimension.propertyName == 6) {
                targetWidget.setFlexRight(result, axis);
            }
            if (initaldimension.propertyName == 24) {
                targetWidget.setFlexMaxHeight(result, axis);
            } else if (initaldimension.propertyName == 23) {
                targetWidget.setFlexMinHeight(result, axis);
            } else if (initaldimension.propertyName == 22) {
                targetWidget.setFlexMaxWidth(result, axis);
            } else if (initaldimension.propertyName == 21) {
                targetWidget.setFlexMinWidth(result, axis);
            } else if (initaldimension.propertyName == 25) {
                targetWidget.setFlexCenterX(result, axis);
            } else if (initaldimension.propertyName == 26) {
                targetWidget.setFlexCenterY(result, axis);
            } else if (initaldimension.propertyName == 27) {
                // Opacity blends the raw numericValue without convertValue, and only one side is
                // filled from originalOpacity: a NaN start is filled and the end is then used as
                // is.
                float leftOpacityProperty = initaldimension.numericValue;
                float rightOpacityProperty = endDimension.numericValue;
                float resultOpacity = 0f;
                if (Float.isNaN(leftOpacityProperty)) {
                    leftOpacityProperty = owner.originalOpacity;
                } else if (Float.isNaN(rightOpacityProperty))
                    rightOpacityProperty = owner.originalOpacity;
                resultOpacity = leftOpacityProperty + (rightOpacityProperty - leftOpacityProperty) * fraction;
                owner.widget.setOpacity(resultOpacity);
            } else if (initaldimension.propertyName == 28) {
                float leftOpacityProperty = initaldimension.numericValue;
                float rightOpacityProperty = endDimension.numericValue;
                float resultZIndex = 0f;
                // NaN or -1 on one side is replaced with originalZIndex; because of else-if, only
                // the start is filled when both sides qualify. Example: 2 to 6 at 0.5 gives 4, and
                // equal sides skip blending.
                if (Float.isNaN(leftOpacityProperty) || leftOpacityProperty == -1f) {
                    leftOpacityProperty = owner.originalZIndex;
                } else if (Float.isNaN(rightOpacityProperty) || rightOpacityProperty == -1f)
                    rightOpacityProperty = owner.originalZIndex;
                // A -1 still present after filling, which originalZIndex itself can be, never
                // blends: the other side is taken outright.
                if (leftOpacityProperty == rightOpacityProperty)
                    resultZIndex = leftOpacityProperty;
                else if (leftOpacityProperty == -1f && rightOpacityProperty == -1f)
                    resultZIndex = -1f;
                else if (leftOpacityProperty == -1f && rightOpacityProperty != -1f)
                    resultZIndex = rightOpacityProperty;
                else if (rightOpacityProperty == -1f && leftOpacityProperty != -1f)
                    resultZIndex = leftOpacityProperty;
                else
                    resultZIndex = leftOpacityProperty + (rightOpacityProperty - leftOpacityProperty) * fraction;

                owner.widget.setZIndex(resultZIndex);
            } else if (initaldimension.propertyName == 7) {
                // Transforms are blended only once the view exists; otherwise the frame leaves the
                // transform as it is.
                if (owner.targetView != null) {
                    // Get start state
                    if (ViewTransformUtils.isSet(initaldimension.rawValue)) {
                        ((TransformState) initaldimension.rawValue).applyTo(owner.widget);
                        owner.startScaleX = ((TransformState) initaldimension.rawValue).scaleX;
                        owner.startScaleY = ((TransformState) initaldimension.rawValue).scaleY;
                        owner.startTranslateX = ((TransformState) initaldimension.rawValue).translateX;
                        owner.startTranslateY = ((TransformState) initaldimension.rawValue).translateY;
                        owner.startRotation = ((TransformState) initaldimension.rawValue).rotation;
                        owner.startPivotX = ((TransformState) initaldimension.rawValue).pivotX;
                        owner.startPivotY = ((TransformState) initaldimension.rawValue).pivotY;
                        owner.startDepth = ((TransformState) initaldimension.rawValue).depth;
                        owner.startZ = ((TransformState) initaldimension.rawValue).z;
                    } else {
                        // Without a set start transform only scale, translation and rotation
                        // reset, so pivot, depth and z keep the start values of the previous
                        // frame.
                        owner.startScaleX = 1;
                        owner.startScaleY = 1;
                        owner.startTranslateX = 0;
                        owner.startTranslateY = 0;
                        owner.startRotation = 0;
                    }
                    // Get end state
                    if (ViewTransformUtils.isSet(endDimension.rawValue)) {
                        ((TransformState) endDimension.rawValue).applyTo(owner.widget);
                        owner.endScaleX = ((TransformState) endDimension.rawValue).scaleX;
                        owner.endScaleY = ((TransformState) endDimension.rawValue).scaleY;
                        owner.endTranslateX = ((TransformState) endDimension.rawValue).translateX;
                        owner.endTranslateY = ((TransformState) endDimension.rawValue).translateY;
                        owner.endRotation = ((TransformState) endDimension.rawValue).rotation;
                        owner.endPivotX = ((TransformState) endDimension.rawValue).pivotX;
                        owner.endPivotY = ((TransformState) endDimension.rawValue).pivotY;
                        owner.endDepth = ((TransformState) endDimension.rawValue).depth;
                        owner.endZ = ((TransformState) endDimension.rawValue).z;
                    } else {
                        owner.endScaleX = 1;
                        owner.endScaleY = 1;
                        owner.endTranslateX = 0;
                        owner.endTranslateY = 0;
                        owner.endRotation = 0;
                    }

                    // transformState is made on the first transform frame; originalTransform gets
                    // hasTransform too, so a later restore through setTransform carries the flag.
                    if (owner.transformState == null) {
                        owner.transformState = new TransformState();
                        if ((ViewTransformUtils.isSet(initaldimension.rawValue) && ((TransformState) initaldimension.rawValue).hasTransform)
                                || ViewTransformUtils.isSet(endDimension.rawValue) && ((TransformState) endDimension.rawValue).hasTransform) {
                            owner.transformState.hasTransform = true;
                            ((TransformState) owner.originalTransform).hasTransform = true;
                        }
                    }
                    // Interpolate
                    if (owner.transformState != null) {

                        // Interpolate scale
                        owner.transformState.scaleX = owner.startScaleX + (owner.endScaleX - owner.startScaleX) * fraction;
                        owner.transformState.scaleY = owner.startScaleY + (owner.endScaleY - owner.startScaleY) * fraction;

                        // Interpolate translation
                        owner.transformState.translateX = owner.startTranslateX + (owner.endTranslateX - owner.startTranslateX) * fraction;
                        owner.transformState.translateY = owner.startTranslateY + (owner.endTranslateY - owner.startTranslateY) * fraction;

                        // Interpolate rotation along the shorter direction
                        float rotationDiff = owner.endRotation - owner.startRotation;
                        // Example: 350 to 10 gives -340, turned into 20, so fraction 0.5 yields
                        // 360 rather than 180; 10 to 350 gives 340, turned into -20, and 0 at the
                        // halfway point.
                        if (rotationDiff > 180) {
                            rotationDiff = -(360 - rotationDiff);
                        } else if (rotationDiff < -180) {
                            rotationDiff = (360 + rotationDiff);
                        }

                        owner.transformState.rotation = owner.startRotation + rotationDiff * fraction;
                        owner.transformState.pivotX = owner.startPivotX + (owner.endPivotX - owner.startPivotX) * fraction;
                        owner.transformState.pivotY = owner.startPivotY + (owner.endPivotY - owner.startPivotY) * fraction;
                        owner.transformState.depth = owner.startDepth + (owner.endDepth - owner.startDepth) * fraction;
                        owner.transformState.z = owner.startZ + (owner.endZ - owner.startZ) * fraction;
                        // setTransform receives the same TransformState object on every frame,
                        // with its fields updated in place.
                        owner.widget.setTransform(owner.transformState);
                    }
                }
            } else if (initaldimension.propertyName == 29) {
                // Both sides must be gradient tables or both colour strings; a mix throws LuaError
                // 605 from inside the frame update.
                if (initaldimension.rawValue instanceof LuaTable && endDimension.rawValue instanceof LuaTable) {
                    owner.interpolateGradient(initaldimension, endDimension, fraction, 29);
                } else if (initaldimension.rawValue instanceof String && endDimension.rawValue instanceof String)
                    owner.interpolateColor(initaldimension, endDimension, fraction, 29);
                else
                    throw new LuaError(605, "Invalid Arguments", "Animations must be either on background color or on gradient throughout");
            } else if (initaldimension.propertyName == 30) {
                // Anchor tables are cast directly; with one side missing, the other anchor is set
                // unblended.
                LuaTable initial = (LuaTable) initaldimension.rawValue;
                LuaTable destination = (LuaTable) endDimension.rawValue;
                if (initial != null || destination != null) {
                    if (destination == null) {
                        owner.widget.setAnchorPointValues(initial);
                    } else if (initial == null) {
                        owner.widget.setAnchorPointValues(destination);
                    } else {
                        // x and y are converted to Double, blended and stored back as strings in a
                        // new table; x 0.0 to 1.0 at 0.5 stores the string 0.5.
                        Object initialX = LuaValues.convert(initial.getTable("x"), 1);
                        Object initialY = LuaValues.convert(initial.getTable("y"), 1);
                        Object endX = LuaValues.convert(destination.getTable("x"), 1);
                        Object endY = LuaValues.convert(destination.getTable("y"), 1);
                        Double resultx = (Double) initialX + (((Double) endX) - (Double) initialX) * fraction;
                        Double resulty = (Double) initialY + (((Double) endY) - (Double) initialY) * fraction;
                        LuaTable temp = new LuaTable();
                        temp.setTable("x", String.valueOf(resultx));
                        temp.setTable("y", String.valueOf(resulty));
                        owner.widget.setAnchorPointValues(temp);
                    }
                }
            } else if (initaldimension.propertyName == 31) {
                // The gradient border goes straight to interpolateGradient, without the type check
                // done for the background.
                owner.interpolateGradient(initaldimension, endDimension, fraction, 31);
            } else if (initaldimension.propertyName == 32) {
                // Blended border width and corner radius are cast to int, so fractional
                // results truncate. For example, 2 -> 5 at 0.5 gives (int)(2 + 1.5) = 3.
                float initialWidth = initaldimension.numericValue;
                float endWidth = endDimension.numericValue;
                // With only one side given, that width is set directly without the int cast; both
                // NaN leaves the border width as it is.
                if (!Float.isNaN(initialWidth) || !Float.isNaN(endWidth)) {
                    if (Float.isNaN(initialWidth)) {
                        initialWidth = endWidth;
                        owner.widget.setBorderWidth((double) initialWidth);
                    } else if (Float.isNaN(endWidth)) {
                        owner.widget.setBorderWidth((double) initialWidth);
                    } else {
                        int interPolatedValue = (int) (initialWidth + (endWidth - initialWidth) * fraction);
                        owner.widget.setBorderWidth((double) interPolatedValue);
                    }
                }
            } else if (initaldimension.propertyName == 33) {
                owner.interpolateColor(initaldimension, endDimension, fraction, 33);
            } else if (initaldimension.propertyName == 34) {
                // Same rules as the border width, applied to the corner radius.
                float initialWidth = initaldimension.numericValue;
                float endWidth = endDimension.numericValue;
                if (!Float.isNaN(initialWidth) || !Float.isNaN(endWidth)) {
                    if (Float.isNaN(initialWidth)) {
                        initialWidth = endWidth;
                        owner.widget.setCornerRadius((double) initialWidth);
                    } else if (Float.isNaN(endWidth)) {
                        owner.widget.setCornerRadius((double) initialWidth);
                    } else {
                        int interPolatedValue = (int) (initialWidth + (endWidth - initialWidth) * fraction);
                        owner.widget.setCornerRadius((double) interPolatedValue);
                    }
                }
            }
            // Widgets whose parent is a CollectionView are refreshed after each frame; the type
            // string is interned so == can compare it with the literal.
            if (owner.widget.getParent() != null && (owner.widget.getParent().getType().intern() == "CollectionView")) {
                    ((CollectionWidget) owner.widget.getParent()).refreshWidget(owner.widget);
            }
            // The returned value is the end keyframe itself; every visible change was already made
            // by the setters above.
            return endvalue;
        }
    }
}
