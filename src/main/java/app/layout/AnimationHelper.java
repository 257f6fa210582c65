/*
 * Turns script-side animation requests into Android animation objects. Named XML resources are
 * looked up through the application context. createAnimation maps a numeric transition type onto
 * one of those resources, or onto a hand-built scale-and-rotate set, and stamps a duration and a
 * linear interpolator on it. parseAnimationSteps converts a Lua table of keyframe steps into one
 * map per property, sorted by step percentage. startAnimators and cancelAnimators act only on the
 * ObjectAnimator each AnimationBase holds, and every member is static.
 */
package app.layout;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.SparseArray;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.TreeMap;

public final class AnimationHelper {
    /**
     * Keys read inside each step table: stepConfig holds per-step settings and timingFunction is
     * read from within it, while transform and visibility are property names with no LuaWidget
     * constant.
     */
    private static String KEY_TIMING_FUNCTION = "timingFunction";
    private static String KEY_STEP_CONFIG = "stepConfig";
    private static String KEY_TRANSFORM = "transform";
    private static String KEY_VISIBILITY = "visibility";


    /**
     * Resolves id as a resource name of type anim in the app package. getIdentifier returns 0 for
     * an unknown name, so a missing resource gives null rather than an exception.
     */
    public static Animation loadAnimation(final String id) {
        int animId = KonyMain.getAppContext().getResources().getIdentifier(id, "anim", KonyMain.getAppContext().getPackageName());
        if (animId > 0) {
            return AnimationUtils.loadAnimation(KonyMain.getAppContext(), animId);
        }
        return null;
    }

    /**
     * Same lookup for the animator resource type. The inflated root must be an AnimatorSet (a set
     * element), otherwise this cast throws ClassCastException.
     */
    public static AnimatorSet loadAnimator(final String id) {
        int animId = KonyMain.getAppContext().getResources().getIdentifier(id, "animator", KonyMain.getAppContext().getPackageName());
        if (animId > 0) {
            return (AnimatorSet) AnimatorInflater.loadAnimator(KonyMain.getAppContext(), animId);
        }
        return null;
    }

    /**
     * Picks the animation for a transition type, then forces a linear interpolator and a duration
     * on it. Types 1 to 5 and 8 get 800 ms and every other resolved type gets 400 ms. An unmatched
     * type, or a name that cannot be resolved, yields the still resource instead, which is itself
     * null if the package lacks it.
     */
    public static Animation createAnimation(int transitionType, boolean reverse) {
        Animation anim = null;
        int defaultDuration = 400;

        switch (transitionType) {
            // Type 11 shrinks the view to 70% about the parent's centre while rotating it from 0
            // to 90 degrees about the screen centre, in the rotation's default direction.
            case 11: {

                AnimationSet animationSet = new AnimationSet(KonyMain.getActivityContext(), null);

                ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.7f, 1f, 0.7f, Animation.RELATIVE_TO_PARENT, 0.5f,
                        Animation.RELATIVE_TO_PARENT, 0.5f);
                ViewRotationAnimation rotationAnimation = new ViewRotationAnimation(0, 90);


                animationSet.addAnimation(scaleAnimation);
                anim = animationSet;

                animationSet.addAnimation(rotationAnimation);


            }

            break;


            // Type 12 mirrors type 11: it grows from 70% back to full size while rotating from -90
            // to 0. Its 400 ms start offset equals the 400 ms duration set below, so when it
            // starts together with a type-11 animation it begins as that one ends, for example
            // outgoing from 0 to 400 ms and incoming from 400 to 800 ms.
            case 12: {

                AnimationSet animationSet = new AnimationSet(KonyMain.getActivityContext(), null);

                ScaleAnimation scaleAnimation = new ScaleAnimation(0.7f, 1f, 0.7f, 1f, Animation.RELATIVE_TO_PARENT, 0.5f,
                        Animation.RELATIVE_TO_PARENT, 0.5f);
                ViewRotationAnimation rotationAnimation = new ViewRotationAnimation(-90, 0);


                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(rotationAnimation);
                animationSet.setStartOffset(400);

                anim = animationSet;


            }
            break;


            // The slide types raise the duration to 800 ms; types 6, 7, 9, 10 and 13 keep the 400
            // ms default.
            case 1:
                anim = loadAnimation("slide_in_top");
                defaultDuration = 800;
                break;

            case 2:
                anim = loadAnimation("right_in");
                defaultDuration = 800;

                break;

            case 3:
                anim = loadAnimation("left_in");
                defaultDuration = 800;
                break;

            case 8:
                anim = loadAnimation("slide_in_down");
                defaultDuration = 800;
                break;

            case 4:
                anim = loadAnimation("right_out");
                defaultDuration = 800;
                break;

            case 5:
                anim = loadAnimation("left_out");
                defaultDuration = 800;
                break;

            case 6:
                anim = loadAnimation("grow_fade_from_center");
                break;
            case 7:
                anim = loadAnimation("grow_fade_from_topright");
                break;
            case 9:
                anim = loadAnimation("grow_fade_from_bottomleft");
                break;

            case 10:
                anim = loadAnimation("fancy_anim");
                break;
            case 13:
                anim = loadAnimation("grow_from_center");
                break;
            default:
                break;
        }
        // Reached for types without a case and for any name loadAnimation could not resolve.
        if (anim == null) {
            // the fallback animation keeps its own duration and interpolator
            return loadAnimation("still");
        }

        // AnimationSet.setDuration applies to every child, so both parts of types 11 and 12 run
        // for 400 ms. The interpolator is set after loading, replacing the one the resource gave
        // this animation.
        anim.setDuration(defaultDuration);
        anim.setInterpolator(new LinearInterpolator());

        return anim;
    }

    /**
     * Expects a table whose keys are step percentages and whose values are tables mapping property
     * names to values, plus an optional stepConfig. Each recognised property becomes a
     * DimensionValue carrying its numeric id, raw value, the step's timing function and the
     * percentage; unrecognised names are dropped. Example: steps 0 and 100 that each set only the
     * width attribute give, under id 1, the map 0.0 → {1: first value} and 100.0 → {1: second
     * value}.
     */
    public static SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> parseAnimationSteps(
            LuaTable animationStepValues) {

        SparseArray<DimensionValue> allStepValues;
        // keyed by property id; each map holds that property's values per step percentage
        SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> keyValuesByPixels = new SparseArray<TreeMap<Float, SparseArray<DimensionValue>>>();
        // Only a step that equals 100 after truncation satisfies the check after the loop.
        boolean hasStepAtHundredPercent = false;

        // One map per property, keyed by percentage so steps come out in ascending order. A second
        // put for the same percentage replaces the first one.
        TreeMap<Float, SparseArray<DimensionValue>> pixelsHeight = new TreeMap<Float,
                SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> pixelsWidth = new TreeMap<Float,
                SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> pixelsTextSize = new TreeMap<Float,
                SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> pixelsTopPos = new TreeMap<Float,
                SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> pixelsLeftPos = new TreeMap<Float,
                SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> pixelsRightPos = new TreeMap<Float,
                SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> pixelsBottomPos = new TreeMap<Float,
                SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> transform = new TreeMap<Float, SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> visibility = new TreeMap<Float, SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> centerX = new TreeMap<Float, SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> centerY = new TreeMap<Float, SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> minWidth = new TreeMap<Float, SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> maxWidth = new TreeMap<Float, SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> minHeight = new TreeMap<Float, SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> maxHeight = new TreeMap<Float, SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> opacity = new TreeMap<Float, SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> zIndex = new TreeMap<Float, SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> backgroundColor = new TreeMap<Float, SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> anchorPoint = new TreeMap<Float, SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> gradientBorder = new TreeMap<Float, SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> borderWidth = new TreeMap<Float, SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> borderColor = new TreeMap<Float, SparseArray<DimensionValue>>();
        TreeMap<Float, SparseArray<DimensionValue>> cornerRadius = new TreeMap<Float, SparseArray<DimensionValue>>();
        // Keys are visited in the map's own iteration order, not by percentage; the TreeMaps
        // restore the order.
        for (Object stageKey : animationStepValues.map.keySet()) {
            // a step's key is its per cent: a string, or a number as the script's table gives a numeric key
            float currentStage = Float.parseFloat(stageKey.toString());
            // The int cast truncates, so a key of 100.7 also counts as the final step while 99.9
            // does not. A key that is not numeric makes parseFloat throw NumberFormatException.
            if ((int) currentStage == 100) {
                hasStepAtHundredPercent = true;
            }
            // Every step value must be a table; anything else fails this cast.
            LuaTable tableForStage = (LuaTable) animationStepValues.map.get(stageKey);
            LuaTable stepConfig = (LuaTable) tableForStage.map.get(KEY_STEP_CONFIG);
            Object timingFunc = null;
            // When stepConfig is missing, or its timingFunction is nil, every DimensionValue of
            // this step gets null. LuaNil.nil is turned into a plain null for that reason.
            if (stepConfig != null) {
                timingFunc = stepConfig.getTable(KEY_TIMING_FUNCTION);
                if (timingFunc == LuaNil.nil) {
                    timingFunc = null;
                }
            }
            if (tableForStage != null) {
                Iterator l = tableForStage.map.keySet().iterator();
                while (l.hasNext()) {
                    // Property names must be strings; any other key type throws ClassCastException
                    // here.
                    String stringKey = (String) l.next();
                    // stepConfig carries settings rather than an animated property, so it gets no
                    // DimensionValue.
                    if (stringKey.compareTo(KEY_STEP_CONFIG) != 0) {
                        // A fresh one-entry array per property and step, keyed by the same id as
                        // the outer map. For example, every entry of the height map holds its
                        // value at index 0.
                        allStepValues = new SparseArray<>();
                        // The value is read through getTable; the visibility branch replaces it
                        // with the raw map entry converted to 1 or 0.
                        Object value = tableForStage.getTable(stringKey);


                        // Ids used: 0 height, 1 width, 3 top, 4 left, 6 right, 5 bottom, 7
                        // transform, 20 visibility, 21 min width, 22 max width, 23 min height, 24
                        // max height, 25 and 26 centre x and y, 27 opacity, 28 z-index, 29
                        // background colour, 30 anchor point, 31 gradient border, 32 border width,
                        // 33 border colour, 34 corner radius. They must match the keys registered
                        // after the loop.
                        if (stringKey.equals(LuaWidget.ATTR_WIDGET_HEIGHT)) {

                            allStepValues.put(0, new DimensionValue(0, value,
                                    timingFunc, currentStage));
                            pixelsHeight.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_WIDTH)) {
                            allStepValues.put(1, new DimensionValue(1, value,
                                    timingFunc, currentStage));
                            pixelsWidth.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_TOP)) {
                            allStepValues.put(3, new DimensionValue(3, value,
                                    timingFunc, currentStage));
                            pixelsTopPos.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_LEFT)) {
                            allStepValues.put(4, new DimensionValue(4, value,
                                    timingFunc, currentStage));
                            pixelsLeftPos.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_RIGHT)) {
                            allStepValues.put(6, new DimensionValue(6, value,
                                    timingFunc, currentStage));
                            pixelsRightPos.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_BOTTOM)) {
                            allStepValues.put(5, new DimensionValue(5, value,
                                    timingFunc, currentStage));
                            pixelsBottomPos.put(currentStage, allStepValues);
                        } else if (stringKey.equals(KEY_VISIBILITY)) {
                            // Visibility must be a Lua boolean: true stores 1 and false stores 0,
                            // so hiding at step 50 stores 0 at 50.0. Any other type throws
                            // ClassCastException.
                            value = (Boolean) tableForStage.map.get(stringKey) ? 1 : 0;
                            allStepValues.put(20, new DimensionValue(20,
                                    value,
                                    timingFunc, currentStage));
                            visibility.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_CENTERX)) {
                            allStepValues.put(25, new DimensionValue(25,
                                    value, timingFunc, currentStage));
                            centerX.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_CENTERY)) {
                            allStepValues.put(26, new DimensionValue(26,
                                    value, timingFunc, currentStage));
                            centerY.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_MIN_WIDTH)) {
                            allStepValues.put(21, new DimensionValue(21,
                                    value, timingFunc, currentStage));
                            minWidth.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_MAX_WIDTH)) {
                            allStepValues.put(22, new DimensionValue(
                                    22,
                                    value, timingFunc, currentStage));
                            maxWidth.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_MIN_HEIGHT)) {
                            allStepValues.put(23, new DimensionValue(
                                    23,
                                    value, timingFunc, currentStage));
                            minHeight.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_MAX_HEIGHT)) {
                            allStepValues.put(24, new DimensionValue(
                                    24,
                                    value, timingFunc, currentStage));
                            maxHeight.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_OPACITY)) {
                            allStepValues.put(27, new DimensionValue(
                                    27,
                                    value, timingFunc, currentStage));
                            opacity.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_ZINDEX)) {
                            allStepValues.put(28,
                                    new DimensionValue(28,
                                            value, timingFunc, currentStage));
                            zIndex.put(currentStage, allStepValues);
                        } else if (stringKey.equals(KEY_TRANSFORM)) {
                            allStepValues.put(7,
                                    new DimensionValue(7,
                                            value, timingFunc, currentStage));
                            transform.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR)) {
                            // Background colour, anchor point, gradient border and border colour
                            // use the overload with an extra byte argument, always 0 here. The
                            // other properties use the four-argument constructor.
                            DimensionValue cssDimensionValue = new DimensionValue(29,
                                    value, timingFunc, currentStage, (byte) 0);
                            allStepValues.put(29, cssDimensionValue);
                            backgroundColor.put(currentStage, allStepValues);

                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_ANCHOR_POINT)) {
                            DimensionValue cssDimensionValue = new DimensionValue(30,
                                    value, timingFunc, currentStage, (byte) 0);
                            allStepValues.put(30, cssDimensionValue);
                            anchorPoint.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER)) {
                            DimensionValue cssDimensionValue = new DimensionValue(31,
                                    value, timingFunc, currentStage, (byte) 0);
                            allStepValues.put(31, cssDimensionValue);
                            gradientBorder.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_BORDER_WIDTH)) {
                            allStepValues.put(32, new DimensionValue(32,
                                    value, timingFunc, currentStage));
                            borderWidth.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_BORDER_COLOR)) {
                            DimensionValue cssDimensionValue = new DimensionValue(33,
                                    value, timingFunc, currentStage, (byte) 0);
                            allStepValues.put(33, cssDimensionValue);
                            borderColor.put(currentStage, allStepValues);
                        } else if (stringKey.equals(LuaWidget.ATTR_WIDGET_CORNER_RADIUS)) {
                            allStepValues.put(34, new DimensionValue(34,
                                    value, timingFunc, currentStage));
                            cornerRadius.put(currentStage, allStepValues);
                        }
                    }
                }
            }
        }

        // Checked only after every step is parsed, so an empty table, or one whose last step is
        // 90, fails with LuaError code 101.
        if (!hasStepAtHundredPercent)
            throw new LuaError(101, "Error", "Animation step 100 has not been set");


        // Every property map is registered even when no step set it. A lookup of ids 0 to 7 or 20
        // to 34 therefore returns a map, possibly empty.
        keyValuesByPixels.put(0, pixelsHeight);
        keyValuesByPixels.put(1, pixelsWidth);
        keyValuesByPixels.put(2, pixelsTextSize);
        keyValuesByPixels.put(3, pixelsTopPos);
        keyValuesByPixels.put(4, pixelsLeftPos);
        keyValuesByPixels.put(6, pixelsRightPos);
        keyValuesByPixels.put(5, pixelsBottomPos);
        keyValuesByPixels.put(7, transform);
        keyValuesByPixels.put(20, visibility);
        keyValuesByPixels.put(24, maxHeight);
        keyValuesByPixels.put(23, minHeight);
        keyValuesByPixels.put(22, maxWidth);
        keyValuesByPixels.put(21, minWidth);
        keyValuesByPixels.put(25, centerX);
        keyValuesByPixels.put(26, centerY);
        keyValuesByPixels.put(27, opacity);
        keyValuesByPixels.put(28, zIndex);
        keyValuesByPixels.put(29, backgroundColor);
        keyValuesByPixels.put(30, anchorPoint);
        keyValuesByPixels.put(31, gradientBorder);
        keyValuesByPixels.put(32, borderWidth);
        keyValuesByPixels.put(33, borderColor);
        keyValuesByPixels.put(34, cornerRadius);

        return keyValuesByPixels;
    }

    /**
     * Takes the raw script value: nil means no steps and gives null, while anything else must be a
     * LuaTable and goes through the full parse, including the step-100 check.
     */
    public static Object parseAnimationStepsValue(Object luaAnimationSteps) {
        if (luaAnimationSteps != LuaNil.nil) {
            return parseAnimationSteps((LuaTable) luaAnimationSteps);
        }
        return null;
    }


    /**
     * Starts, in argument order, each argument whose animation value is an ObjectAnimator; null
     * entries and other value types are skipped. Returns the same argument array it was given.
     */
    public static Object startAnimators(AnimationBase... animation) {
        AnimatorSet animSetXY = new AnimatorSet();


        for (AnimationBase anim : animation) {
            if (null != anim && null != anim.getAnimationValue() && anim.getAnimationValue() instanceof
                    ObjectAnimator) {

                ObjectAnimator oa = (ObjectAnimator) anim.getAnimationValue();
                oa.start();
            }
        }

        return animation;

    }

    /**
     * Cancels the same subset that startAnimators would start and leaves other entries alone.
     * Cancelling an ObjectAnimator that is not running does nothing.
     */
    public static void cancelAnimators(AnimationBase... animation) {

        for (AnimationBase anim : animation) {
            if (null != anim && null != anim.getAnimationValue() && anim.getAnimationValue() instanceof
                    ObjectAnimator) {
                ((ObjectAnimator) anim.getAnimationValue()).cancel();
            }
        }

    }
}
