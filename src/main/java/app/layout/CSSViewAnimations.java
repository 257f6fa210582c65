/*
 * Turns keyframe tables for one LuaWidget into Android view animations and plays them. The tables
 * are keyed by property code, then by time in percent of the duration, then by property code
 * again. onAnimationStart measures the widget and its parent and reads timing options and Lua
 * callbacks. It builds animations for each property through createInterpolatedAnimations and
 * createEdgeAnimations, groups them into AnimationSets by offset key, and posts their start after
 * the delay. startAnimationSet then plays the sets by index, forwards or backwards. Every
 * percentage is resolved against sizes captured in onAnimationStart, so the helpers that fire
 * callbacks, snap to an edge keyframe or restore the layout depend on that call having run first.
 */
package app.layout;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public final class CSSViewAnimations extends AnimationBase {
    /**
     * The widget's own view, captured in onAnimationStart; it receives every scrollTo call, and
     * the lead-in animations read its current size and scroll.
     */
    View animatedView;
    /**
     * Lua callbacks from the events table; each is null, LuaNil.nil, or a value that is cast to
     * Function when fired.
     */
    Object startEvent;
    Object endEvent;
    Object iterationEndEvent;
    /**
     * Measured size in pixels of the parent widget's view, read in onAnimationStart. Every height,
     * width or scroll percentage is a percentage of these, so 50 with an 800-pixel-high container
     * gives 400.
     */
    int containerWidth = 0;
    int containerHeight = 0;
    /**
     * Measured size of the animated view when the animation began; resetLayout restores it, scale
     * pivots are half of it, and key 5 and 6 scroll positions are shifted by it.
     */
    int initialHeight;
    int initialWidth;
    /**
     * Weight when the animation began, restored by resetLayout; the weight animations themselves
     * scale the widget's weight at the moment they are built.
     */
    private float initialWeight;
    /**
     * Scratch value for the scroll cases: set to 0 before each animation is built, and in the
     * lead-in path set to the negated current scroll so an animation starts where the content
     * already is.
     */
    private int scrollOffset = 0;

    SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> keyframes;
    /**
     * Length of one iteration in milliseconds; 2000 unless the duration option overrides it.
     */
    private int animationDuration;

    /**
     * Read from the options table: iterationCount defaults to 1 and 0 is turned into
     * Integer.MAX_VALUE; direction and fillMode default to 0 and keep the truncated numbers given.
     */
    int iterationCount;
    int direction;
    /**
     * Milliseconds to wait before the animation sets are started; 0 by default.
     */
    private int delay;
    int fillMode;

    // Applies the values of the last (edge 0) or first (edge 1) keyframe directly to the widget.
    static void applyEdgeKeyframe(CSSViewAnimations animations, SparseArray keyframes, int edge) {
        // Outer keys are property codes that pick the setter below; a property whose TreeMap is
        // empty is skipped and keeps its current state.
        for (int i = 0; i < keyframes.size(); i++) {
            int property = keyframes.keyAt(i);
            TreeMap frames = (TreeMap) keyframes.get(property);
            float time = 0.0F;
            if (frames.size() != 0) {
                // The TreeMap key set is ascending, so the first element is the earliest time and
                // the last the latest; for any other edge value time stays 0.0F.
                Object[] times = frames.keySet().toArray();
                if (edge == 0) {
                    time = (Float) times[times.length - 1];
                } else if (edge == 1) {
                    time = (Float) times[0];
                }
                SparseArray values = (SparseArray) frames.get(time);
                for (int j = 0; j < values.size(); j++) {
                    DimensionValue value = (DimensionValue) values.get(values.keyAt(j));
                    if (value != null) {
                        float numericValue = value.numericValue;
                        // Percentages become pixels against the container: numericValue 25 with
                        // containerHeight 800 sets a height of 200, and the cast truncates, so
                        // 33.3% of 100 gives 33.
                        if (property == 0) {
                            animations.widget.setHeight((int) (numericValue / 100.0F * animations.containerHeight));
                        } else if (property == 1) {
                            animations.widget.setWidth((int) (numericValue / 100.0F * animations.containerWidth));
                        } else if (property == 3) {
                            // scrollTo shows the content shifted by the negative of the scroll
                            // value, so 25% of an 800-pixel container scrolls to -200 and the
                            // content moves down 200 pixels; only Y changes.
                            int scrollY = -(int) (numericValue / 100.0F * animations.containerHeight);
                            animations.animatedView.scrollTo(animations.animatedView.getScrollX(), scrollY);
                        } else if (property == 4) {
                            int scrollX = -(int) (numericValue / 100.0F * animations.containerWidth);
                            animations.animatedView.scrollTo(scrollX, animations.animatedView.getScrollY());
                        } else if (property == 2) {
                            // The factor applies to the widget's weight at this moment, not
                            // initialWeight, so applying 50 twice leaves a quarter of the weight.
                            animations.widget.setWeight(numericValue / 100.0F * animations.widget.getWeight());
                        } else if (property == 5) {
                            // This variant also subtracts initialHeight, so the content starts a
                            // full view height away from its own position. The X scroll is kept.
                            int scrollY = -(int) (numericValue / 100.0F * animations.containerHeight) - animations.initialHeight;
                            animations.animatedView.scrollTo(animations.animatedView.getScrollX(), scrollY);
                        } else if (property == 6) {
                            int scrollX = -(int) (numericValue / 100.0F * animations.containerWidth) - animations.initialWidth;
                            animations.animatedView.scrollTo(scrollX, animations.animatedView.getScrollY());
                        } else if (property == 20) {
                            // The stored number is truncated to int and passed straight to
                            // setVisible.
                            animations.widget.setVisible((int) numericValue);
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls the start callback with this object as its only argument. Any exception, including one
     * from a value that is not a Function, is logged at level 2 and not rethrown. The field is
     * cleared afterwards, so a second call does nothing until onAnimationStart stores it again.
     */
    static void fireStartEvent(CSSViewAnimations animations) {
        if (animations.startEvent != null && animations.startEvent != LuaNil.nil) {
            try {
                ((Function) animations.startEvent).execute(new Object[]{animations});
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
            }
        }
        animations.startEvent = null;
    }

    /**
     * Unlike the start and end callbacks, this one is not cleared, so every call runs it again;
     * errors are logged the same way.
     */
    static void fireIterationEndEvent(CSSViewAnimations animations) {
        if (animations.iterationEndEvent != null && animations.iterationEndEvent != LuaNil.nil) {
            try {
                ((Function) animations.iterationEndEvent).execute(new Object[]{animations});
                return;
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
                return;
            }
        }
    }

    /**
     * Restores the initial layout only when the view started out wider or taller than its
     * container, for example 1200 pixels wide inside 1080; otherwise the widget stays as the
     * animation left it.
     */
    static void restoreOversizedLayout(CSSViewAnimations animations) {
        if (animations.initialWidth > animations.containerWidth || animations.initialHeight > animations.containerHeight) {
            animations.resetLayout();
        }
    }

    /**
     * Calls the end callback with this object and clears the field whether or not the call threw,
     * so it runs again only after onAnimationStart stores a new one.
     */
    static void fireEndEvent(CSSViewAnimations animations) {
        if (animations.endEvent != null && animations.endEvent != LuaNil.nil) {
            try {
                ((Function) animations.endEvent).execute(new Object[]{animations});
                animations.endEvent = null;
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
            }
        }
        animations.endEvent = null;
    }

    /**
     * Only stores the widget; sizes, options and callbacks are set by onAnimationStart, and the
     * other methods depend on those values.
     */
    public CSSViewAnimations(LuaWidget widget) {
        this.widget = widget;
    }

    /**
     * Creates animations from the view's current state to every keyframe value except the last one,
     * or to the only one when there is a single keyframe.
     * @param keyFrames map which has all the dimension values per keyframe time.
     * @param key determines which type of animation needs creation.
     * @param animations receives all animation objects created by this call.
     */
    private void createEdgeAnimations(TreeMap<Float, SparseArray<DimensionValue>> keyFrames, int key, ArrayList<AnimationEntry> animations) {
        // keyFrames must hold at least one time, because the loop below always reads index 0.
        Object valueTime[] = keyFrames.keySet().toArray();

        // The bound max(n - 1, 1) covers only index 0 for one keyframe and indexes 0 to n - 2
        // otherwise; for times 0, 50 and 100 it builds animations for 0 and 50.
        for(int i = 0; i < Math.max(valueTime.length - 1, 1); i++) {
            float time = (float) valueTime[i];
            SparseArray<DimensionValue> dimension = keyFrames.get(time);


            for(int j = 0; j < dimension.size(); j++) {
                DimensionValue value = dimension.get(dimension.keyAt(j));
                float dimensionValue = value.numericValue;
                AnimationEntry animationEntry = new AnimationEntry();
                LinearInterpolator currentInterpolator = new LinearInterpolator();

                this.scrollOffset = 0;
                // Each lead-in starts at offset 0 and lasts until its keyframe's time: a keyframe
                // at 25% of 2000 ms gives 500 ms.
                int duration = (int)((time / 100.0F) * (float)this.animationDuration);
                if (key == 0) {
                    // Starts from the view's present height rather than a keyframe value, so the
                    // animation continues from wherever the widget already is.
                    int fromHeight = this.animatedView.getHeight();
                    int toHeight = (int)(dimensionValue / 100.0F * (float) this.containerHeight);
                    SizeAnimation sizeAnimation = new SizeAnimation(this.widget, 0.0F, (float)fromHeight, 0.0F, (float)toHeight);
                    sizeAnimation.setDuration((long)duration);
                    sizeAnimation.setStartOffset((long)0);
                    sizeAnimation.applyInterpolator(currentInterpolator);
                    animationEntry.animation = sizeAnimation;
                    animations.add(animationEntry);
                } else if (key == 1) {
                    int fromWidth = this.animatedView.getWidth();
                    int toWidth = (int)(dimensionValue / 100.0F * (float)this.containerWidth);
                    SizeAnimation sizeAnimation = new SizeAnimation(this.widget, (float) fromWidth, 0.0F, (float)toWidth, 0.0F);
                    sizeAnimation.setDuration((long)duration);
                    sizeAnimation.setStartOffset((long)0);
                    sizeAnimation.applyInterpolator(currentInterpolator);
                    animationEntry.animation = sizeAnimation;
                    animations.add(animationEntry);
                } else if (key != 3 && key != 10) {
                    if (key != 4 && key != 9) {
                        if (key == 2) {
                            // Both weights are truncated to int and the target scales the current
                            // weight, so 40% of a weight of 3 gives 1.
                            int currentWeight = (int)this.widget.getWeight();
                            int toWeight = (int)(dimensionValue / 100.0F * this.widget.getWeight());
                            WeightAnimation weightAnimation = new WeightAnimation(this.widget, currentWeight, toWeight);
                            weightAnimation.setDuration((long)duration);
                            weightAnimation.setStartOffset((long)0);
                            weightAnimation.applyInterpolator(currentInterpolator);
                            animationEntry.animation = weightAnimation;
                            animations.add(animationEntry);
                        } else if(key == 5) {
                            // The start is the negated current scroll shifted by the view height,
                            // like the target, so a scrollY of 0 with initialHeight 300 starts at
                            // -300.
                            this.scrollOffset = -this.animatedView.getScrollY();
                            // The target is the percentage of the container minus the view's own
                            // height, which matches the offset used for key 5 in applyEdgeKeyframe.
                            int toScrollY = (int) (dimensionValue / 100.0F * this.containerHeight - this.initialHeight);
                            int fromScrollY = this.scrollOffset - this.initialHeight;
                            PositionAnimation positionAnimation = new PositionAnimation(this.widget, 0, fromScrollY, 0, toScrollY);
                            positionAnimation.setDuration(duration);
                            positionAnimation.setStartOffset(0);
                            positionAnimation.applyInterpolator(currentInterpolator);
                            animationEntry.animation = positionAnimation;
                            animations.add(animationEntry);
                        } else if(key == 6) {
                            // Unlike key 5, the target also adds the current offset: with scrollX
                            // -100, 10% of a 1000-pixel container and initialWidth 300, it runs
                            // from -200 to -100.
                            this.scrollOffset = -this.animatedView.getScrollX();
                            int fromScrollX = this.scrollOffset - this.initialWidth;
                            int toScrollX = (int) (dimensionValue / 100.0F * this.containerWidth) + this.scrollOffset - this.initialWidth;
                            PositionAnimation positionAnimation = new PositionAnimation(this.widget, fromScrollX, 0, toScrollX, 0);
                            positionAnimation.setDuration(duration);
                            positionAnimation.setStartOffset(0);
                            positionAnimation.applyInterpolator(currentInterpolator);
                            animationEntry.animation = positionAnimation;
                            animations.add(animationEntry);
                        } else if(key == 15) {
                            // Rotates animatedView from 0 to the keyframe value truncated to int;
                            // key 16 differs only by passing ViewRotationAnimation.AXIS_X.
                            ViewRotationAnimation viewRotationAnimation = new ViewRotationAnimation(this.animatedView, 0, (int) dimensionValue, -1, -1, 0);
                            viewRotationAnimation.setDuration(duration);
                            viewRotationAnimation.setStartOffset(0);
                            viewRotationAnimation.applyInterpolator(currentInterpolator);
                            animationEntry.animation = viewRotationAnimation;
                            animations.add(animationEntry);
                        } else if(key == 16) {
                            ViewRotationAnimation viewRotationAnimation = new ViewRotationAnimation(this.animatedView, 0, (int) dimensionValue, -1, -1, ViewRotationAnimation.AXIS_X);
                            viewRotationAnimation.setDuration(duration);
                            viewRotationAnimation.setStartOffset(0);
                            viewRotationAnimation.applyInterpolator(currentInterpolator);
                            animationEntry.animation = viewRotationAnimation;
                            animations.add(animationEntry);
                        } else if(key == 12) {
                            // Integer division happens before the float conversion, so a width of
                            // 101 gives a pivot of 50.0.
                            float pX = this.initialWidth/2;
                            float pY = this.initialHeight/2;
                            // Scales X from 0 to the value truncated to int while Y stays 1, so a
                            // keyframe value of 1.5 scales to 1; key 13 does the same on Y.
                            CSSScaleAnimation scaleAnimation = new CSSScaleAnimation(0.0f,  (int) dimensionValue, 1.0f, 1.0f, pX, pY);
                            scaleAnimation.setDuration(duration);
                            scaleAnimation.setStartOffset(0);
                            scaleAnimation.applyInterpolator(currentInterpolator);
                            animationEntry.animation = scaleAnimation;
                            animations.add(animationEntry);
                        } else if(key == 13) {
                            float pX = this.initialWidth/2;
                            float pY = this.initialHeight/2;
                            CSSScaleAnimation scaleAnimation = new CSSScaleAnimation(1.0f, 1.0f, 0.0f, (int) dimensionValue, pX, pY);
                            scaleAnimation.setDuration(duration);
                            scaleAnimation.setStartOffset(0);
                            scaleAnimation.applyInterpolator(currentInterpolator);
                            animationEntry.animation = scaleAnimation;
                            animations.add(animationEntry);
                        } else if(key == 18) {
                            // Keys 18 and 19 build the same rotations as 15 and 16 but without
                            // passing animatedView.
                            ViewRotationAnimation scaleAnimation = new ViewRotationAnimation(0,  (int) dimensionValue, -1, -1, 0);
                            scaleAnimation.setDuration(duration);
                            scaleAnimation.setStartOffset(0);
                            scaleAnimation.applyInterpolator(currentInterpolator);
                            animationEntry.animation = scaleAnimation;
                            animations.add(animationEntry);
                        } else if(key == 19) {
                            ViewRotationAnimation scaleAnimation = new ViewRotationAnimation(0,  (int) dimensionValue, -1, -1, ViewRotationAnimation.AXIS_X);
                            scaleAnimation.setDuration(duration);
                            scaleAnimation.setStartOffset(0);
                            scaleAnimation.applyInterpolator(currentInterpolator);
                            animationEntry.animation = scaleAnimation;
                            animations.add(animationEntry);
                        } else if(key == 20) {
                            // Only the target value is given, truncated to int; there is no start
                            // value.
                            VisibilityAnimation scaleAnimation = new VisibilityAnimation(this.widget, (int) dimensionValue);
                            scaleAnimation.setDuration(duration);
                            scaleAnimation.setStartOffset(0);
                            scaleAnimation.applyInterpolator(currentInterpolator);
                            animationEntry.animation = scaleAnimation;
                            animations.add(animationEntry);
                        }
                    }else {
                        // Horizontal scroll for keys 4 and 9: from the negated current scrollX to
                        // the container percentage plus that offset, so scrollX -50 and 20% of
                        // 1000 run from 50 to 250.
                        this.scrollOffset = -this.animatedView.getScrollX();
                        int fromScrollX = this.scrollOffset;
                        int toScrollX = (int)(dimensionValue / 100.0F * (float)this.containerWidth) + this.scrollOffset;
                        DrawHook happyDraw = new DrawHook(fromScrollX, toScrollX, 0.0F, 0.0F);
                        happyDraw.setDuration((long)duration);
                        happyDraw.setStartOffset((long)0);
                        happyDraw.applyInterpolator(currentInterpolator);
                        animationEntry.animation = happyDraw;
                        animations.add(animationEntry);
                    }
                } else{
                    // Vertical scroll for keys 3 and 10: from the negated current scrollY to the
                    // plain container percentage, so scrollY -50 and 20% of 1000 run from 50 to
                    // 200.
                    this.scrollOffset = -this.animatedView.getScrollY();
                    int toScrollY = (int)(dimensionValue / 100.0F * (float)this.containerHeight);
                    int fromScrollY = this.scrollOffset;
                    DrawHook happyDraw = new DrawHook(0.0F, 0.0F, (float)fromScrollY, (float)toScrollY);
                    happyDraw.setDuration((long)duration);
                    happyDraw.setStartOffset((long)0);
                    happyDraw.applyInterpolator(currentInterpolator);
                    animationEntry.animation = happyDraw;
                    animations.add(animationEntry);
                }
            }
        }
    }

    /**
     * Builds the animations that carry one property between each pair of neighbouring keyframe
     * times. Lead-in animations from the view's current state are added where there is only one
     * keyframe or the first one is later than 0%. Every value in a keyframe needs a partner in the
     * next keyframe, looked up by property name.
     */
    private void createInterpolatedAnimations(TreeMap<Float, SparseArray<DimensionValue>> keyFrames, int key, ArrayList<AnimationEntry> animEdgeEntries, ArrayList<AnimationEntry> animEntries) {
        // With a single keyframe the pair loop runs zero times, so createEdgeAnimations animates
        // from the view's current state to that keyframe.
        if (keyFrames.size() == 1) {
            createEdgeAnimations(keyFrames, key, animEntries);
        }

        Object times[] = keyFrames.keySet().toArray();
        // Pairs are (times[i], times[i + 1]), so n times give n - 1 segments; times 0, 40 and 100
        // give two.
        for(int i = 0; i < times.length - 1; ++i) {
            float time1 = (float) times[i];
            float time2 = (float) times[i + 1];
            SparseArray<DimensionValue> firstDimensions = keyFrames.get(time1);
            SparseArray<DimensionValue> secondDimensions = keyFrames.get(time2);
            for(int j = 0; j < firstDimensions.size(); ++j) {
                AnimationEntry animationEntry = new AnimationEntry();
                DimensionValue firstDimensionValue = firstDimensions.get(firstDimensions.keyAt(j));
                // The partner is found by property name, not by position; if it is absent, the
                // next line throws a NullPointerException.
                DimensionValue secondDimensionValue = secondDimensions.get(firstDimensionValue.propertyName);

                float startDimension = firstDimensionValue.numericValue;
                float endDimension = secondDimensionValue.numericValue;

                // Each segment starts at its first time and lasts until the second: times 25 and
                // 75 with 2000 ms give a 500 ms start offset and a 1000 ms duration.
                int duration = (int) (((time2 - time1) / 100.0F) * (float) this.animationDuration);
                int startOffset =  (int)((time1/100.0F) * (float) this.animationDuration);
                // The easing comes from the earlier keyframe's endValue through
                // createInterpolator, so each segment uses the easing of the keyframe it starts
                // from.
                Interpolator interpolator = this.createInterpolator(firstDimensionValue.endValue);
                // scrollOffset stays 0 for the rest of this method, so the scroll ends below are
                // plain percentages of the container.
                this.scrollOffset = 0;
                // The branches switch on the value's own property name, which replaces the key
                // argument from here on, including for the lead-in call.
                key = firstDimensionValue.propertyName;
                // On the first segment, when it starts after 0%, the lead-ins fill the gap: with a
                // first keyframe at 25% and 2000 ms they run from 0 to 500 ms and end where this
                // segment begins.
                if (time1 != 0.0F && i == 0) {
                    this.createEdgeAnimations(keyFrames, key, animEntries);
                }

                if (key == 0) {
                    // Both ends come from keyframes, unlike the lead-in, whose start is the view's
                    // current height.
                    int fromHeight = (int)(startDimension / 100.0F * (float) this.containerHeight);
                    int toHeight = (int)(endDimension / 100.0F * (float) this.containerHeight);
                    SizeAnimation sizeAnimation = new SizeAnimation(this.widget, 0.0F, (float)fromHeight, 0.0F, (float)toHeight);
                    sizeAnimation.setDuration((long)duration);
                    sizeAnimation.setStartOffset((long)startOffset);
                    sizeAnimation.applyInterpolator(interpolator);
                    animationEntry.animation = sizeAnimation;
                    animEntries.add(animationEntry);
                }else if (key == 1) {
                    int fromWidth = (int)(startDimension / 100.0F * (float) this.containerWidth);
                    int toHeight = (int)(endDimension / 100.0F * (float) this.containerWidth);
                    SizeAnimation sizeAnimation = new SizeAnimation(this.widget, (float) fromWidth, 0.0F, (float) toHeight, 0.0F);
                    sizeAnimation.setDuration((long)duration);
                    sizeAnimation.setStartOffset((long)startOffset);
                    sizeAnimation.applyInterpolator(interpolator);
                    animationEntry.animation = sizeAnimation;
                    animEntries.add(animationEntry);
                } else if (key == 3) {
                    int fromHeight = (int)(startDimension / 100.0F * (float) this.containerHeight) + this.scrollOffset;
                    int toHeight = (int)(endDimension / 100.0F * (float) this.containerHeight) + this.scrollOffset;
                    DrawHook happyDraw = new DrawHook(0.0F, 0.0F, (float)fromHeight, (float)toHeight);
                    happyDraw.setDuration((long)duration);
                    happyDraw.setStartOffset((long)startOffset);
                    happyDraw.applyInterpolator(interpolator);
                    animationEntry.animation = happyDraw;
                    animEntries.add(animationEntry);
                } else if (key == 4) {
                    int fromWidth = (int)(startDimension / 100.0F * (float) this.containerWidth) + this.scrollOffset;
                    int toHeight = (int)(endDimension / 100.0F * (float) this.containerWidth) + this.scrollOffset;
                    DrawHook happyDraw = new DrawHook((float) fromWidth, (float) toHeight, 0.0F, 0.0F);
                    happyDraw.setDuration((long)duration);
                    happyDraw.setStartOffset((long)startOffset);
                    happyDraw.applyInterpolator(interpolator);
                    animationEntry.animation = happyDraw;
                    animEntries.add(animationEntry);
                } else if (key == 2) {
                    // As in the lead-in, both weights scale the current weight and are truncated
                    // to int.
                    int fromWeight = (int)(startDimension / 100.0F * this.widget.getWeight());
                    int toWeight = (int)(endDimension / 100.0F * this.widget.getWeight());
                    WeightAnimation weightAnimation = new WeightAnimation(this.widget, fromWeight, toWeight);
                    weightAnimation.setDuration(duration);
                    weightAnimation.setStartOffset(startOffset);
                    weightAnimation.applyInterpolator(interpolator);
                    animationEntry.animation = weightAnimation;
                    animEntries.add(animationEntry);
                }else if(key == 5) {
                    // Keys 5 and 6 shift both ends by the initial view size: 10% of 1000 with
                    // initialHeight 300 gives -200.
                    int fromScrollY = (int)(startDimension / 100.0F * this.containerHeight) + this.scrollOffset - this.initialHeight;
                    int toScrollY = (int)(endDimension / 100.0F * this.containerHeight) + this.scrollOffset - this.initialHeight;

                    // Here keys 5 and 6 use DrawHook, while the lead-in builds a PositionAnimation
                    // for them.
                    DrawHook positionAnimation = new DrawHook(0.0F, 0.0F, (float)fromScrollY, (float)toScrollY);
                    positionAnimation.setDuration(duration);
                    positionAnimation.setStartOffset(startOffset);
                    positionAnimation.applyInterpolator(interpolator);
                    animationEntry.animation = positionAnimation;
                    animEntries.add(animationEntry);
                }else if(key == 6) {
                    int fromScrollX = (int)(startDimension / 100.0F * this.containerWidth) + this.scrollOffset - this.initialWidth;
                    int toScrollX = (int)(endDimension / 100.0F * this.containerWidth) + this.scrollOffset - this.initialWidth;

                    DrawHook positionAnimation = new DrawHook((float)fromScrollX, (float)toScrollX, 0.0F, 0.0F);
                    positionAnimation.setDuration(duration);
                    positionAnimation.setStartOffset(startOffset);
                    positionAnimation.applyInterpolator(interpolator);
                    animationEntry.animation = positionAnimation;
                    animEntries.add(animationEntry);
                }else if(key == 9) {
                    // Keys 9 and 10 compute the same values as keys 4 and 3.
                    int fromScrollX = (int)(startDimension / 100.0F * this.containerWidth) + this.scrollOffset;
                    int toScrollX = (int)(endDimension / 100.0F * this.containerWidth) + this.scrollOffset;

                    DrawHook drawHook = new DrawHook((float)fromScrollX, (float)toScrollX, 0.0F, 0.0F);
                    drawHook.setDuration(duration);
                    drawHook.setStartOffset(startOffset);
                    drawHook.applyInterpolator(interpolator);
                    animationEntry.animation = drawHook;
                    animEntries.add(animationEntry);
                }else if(key == 10) {
                    int fromScrollY = (int)(startDimension / 100.0F * this.containerHeight) + this.scrollOffset;
                    int toScrollY = (int)(endDimension / 100.0F * this.containerHeight) + this.scrollOffset;

                    DrawHook positionAnimation = new DrawHook(0.0F, 0.0F, (float)fromScrollY, (float)toScrollY);
                    positionAnimation.setDuration(duration);
                    positionAnimation.setStartOffset(startOffset);
                    positionAnimation.applyInterpolator(interpolator);
                    animationEntry.animation = positionAnimation;
                    animEntries.add(animationEntry);
                }else if(key == 15) {
                    // Rotation and scale keys use the raw numbers truncated to int, with no
                    // container scaling: 30.7 and 90 rotate from 30 to 90.
                    int fromScrollX = (int) startDimension;
                    int toScrollX = (int) endDimension;

                    ViewRotationAnimation viewRotationAnimation = new ViewRotationAnimation(this.animatedView, fromScrollX, toScrollX, -1, -1, 0);
                    viewRotationAnimation.setDuration(duration);
                    viewRotationAnimation.setStartOffset(startOffset);
                    viewRotationAnimation.applyInterpolator(interpolator);
                    animationEntry.animation = viewRotationAnimation;
                    animEntries.add(animationEntry);
                }else if(key == 16) {
                    int fromScrollX = (int) startDimension;
                    int toScrollX = (int) endDimension;

                    ViewRotationAnimation viewRotationAnimation = new ViewRotationAnimation(this.animatedView, fromScrollX, toScrollX, -1, -1, ViewRotationAnimation.AXIS_X);
                    viewRotationAnimation.setDuration(duration);
                    viewRotationAnimation.setStartOffset(startOffset);
                    viewRotationAnimation.applyInterpolator(interpolator);
                    animationEntry.animation = viewRotationAnimation;
                    animEntries.add(animationEntry);
                }else if(key == 12) {
                    int fromScrollX = (int) startDimension;
                    int toScrollX = (int) endDimension;
                    // Pivots are half the initial size after integer division, as in the lead-in.
                    float pX = this.initialWidth/2;
                    float pY = this.initialHeight/2;

                    CSSScaleAnimation viewRotationAnimation = new CSSScaleAnimation(fromScrollX, toScrollX, 1.0f, 1.0f, pX, pY);
                    viewRotationAnimation.setDuration(duration);
                    viewRotationAnimation.setStartOffset(startOffset);
                    viewRotationAnimation.applyInterpolator(interpolator);
                    animationEntry.animation = viewRotationAnimation;
                    animEntries.add(animationEntry);
                }else if(key == 13) {
                    int fromScrollX = (int) startDimension;
                    int toScrollX = (int) endDimension;
                    float pX = this.initialWidth/2;
                    float pY = this.initialHeight/2;

                    CSSScaleAnimation viewRotationAnimation = new CSSScaleAnimation(1.0f, 1.0f, fromScrollX, toScrollX, pX, pY);
                    viewRotationAnimation.setDuration(duration);
                    viewRotationAnimation.setStartOffset(startOffset);
                    viewRotationAnimation.applyInterpolator(interpolator);
                    animationEntry.animation = viewRotationAnimation;
                    animEntries.add(animationEntry);
                }else if(key == 18) {
                    int fromScrollX = (int) startDimension;
                    int toScrollX = (int) endDimension;

                    ViewRotationAnimation viewRotationAnimation = new ViewRotationAnimation(fromScrollX, toScrollX, -1, -1, 0);
                    viewRotationAnimation.setDuration(duration);
                    viewRotationAnimation.setStartOffset(startOffset);
                    viewRotationAnimation.applyInterpolator(interpolator);
                    animationEntry.animation = viewRotationAnimation;
                    animEntries.add(animationEntry);
                }else if(key == 19) {
                    int fromScrollX = (int) startDimension;
                    int toScrollX = (int) endDimension;

                    ViewRotationAnimation viewRotationAnimation = new ViewRotationAnimation(fromScrollX, toScrollX, -1, -1, ViewRotationAnimation.AXIS_X);
                    viewRotationAnimation.setDuration(duration);
                    viewRotationAnimation.setStartOffset(startOffset);
                    viewRotationAnimation.applyInterpolator(interpolator);
                    animationEntry.animation = viewRotationAnimation;
                    animEntries.add(animationEntry);
                }else if(key == 20) {
                    // Only the later keyframe's value is used; the visibility at time1 plays no
                    // part.
                    int toScrollX = (int) endDimension;

                    VisibilityAnimation viewRotationAnimation = new VisibilityAnimation(this.widget, toScrollX);
                    viewRotationAnimation.setDuration(duration);
                    viewRotationAnimation.setStartOffset(startOffset);
                    viewRotationAnimation.applyInterpolator(interpolator);
                    animationEntry.animation = viewRotationAnimation;
                    animEntries.add(animationEntry);
                }
            }
        }
    }

    /**
     * Restores the measured size and weight captured in onAnimationStart and returns both scroll
     * positions to 0: first Y while keeping X, then X while keeping the now zero Y.
     */
    final void resetLayout() {
        this.widget.setHeight(this.initialHeight);
        this.widget.setWidth(this.initialWidth);
        this.animatedView.scrollTo(this.animatedView.getScrollX(), 0);
        this.animatedView.scrollTo(0, this.animatedView.getScrollY());
        this.widget.setWeight(this.initialWeight);

    }

    final void startAnimationSet(View view, SparseArray<AnimationSet> animationSets, int startIndex, boolean animationDirection) {
        AnimationSet animationSet;
        int setKey;
        // With animationDirection set the sets play backwards, each with its reverse easing, from
        // startIndex down, and only a non-negative index is checked; otherwise they play forwards
        // from startIndex up, and only an index below the size is checked. Each set's listener
        // chains the next index.
        if(animationDirection) {
            if(startIndex >= 0) {
                // startIndex is a position in the SparseArray, not a key; keyAt maps it to the
                // offset key, and position 0 holds the smallest key.
                setKey = animationSets.keyAt(startIndex);
                animationSet = animationSets.get(setKey);
                // Each child is cast to CSSAnimation to pick its interpolator, so a set holding
                // any other Animation type would throw.
                Iterator<?> iterator = animationSet.getAnimations().iterator();

                while(iterator.hasNext()) {
                    Animation animation;
                    (animation = (Animation) iterator.next()).setInterpolator(((CSSAnimation) animation).getReverseInterpolator());
                }

                // The interpolators are swapped on the same set objects, so the sets can be
                // replayed in the other direction with the opposite easing.
                view.startAnimation(animationSet);
                animationSet.setAnimationListener(new ForwardAnimationListener(this, startIndex, animationSets, view, animationDirection));
            }
        } else if(animationSets.size() > startIndex) {
            int key = animationSets.keyAt(startIndex);
            AnimationSet animation = animationSets.get(key);
            Iterator<?> iterator = animation.getAnimations().iterator();

            while(iterator.hasNext()) {
                Animation animation1;
                (animation1 = (Animation) iterator.next()).setInterpolator(((CSSAnimation) animation1).getForwardInterpolator());
            }

            view.startAnimation(animation);
            animation.setAnimationListener(new FlipAnimationListener(this, startIndex, view, animationSets, animationDirection));
        }
    }

    /**
     * Prepares the animations of all keyframes and adds them to animation sets.
     * The animation sets are started on the view after the configured delay.
     * @param keyframesData it has all the keyFrames
     * @param alternate not used.
     * @param options animation options such as delay, duration, iterationcount and more.
     * @param animation_events animation events to be triggered.
     */
    @Override
    public final void onAnimationStart(SparseArray<TreeMap<Float, SparseArray<DimensionValue>>> keyframesData, boolean alternate, Object options, Object animation_events) {
        // An empty keyframe table leaves every field unchanged and starts nothing.
        if(keyframesData.size() > 0) {
            // Measured sizes are used, so the widget and its parent must already have been laid
            // out; with a container of 0, every percentage resolves to 0 pixels.
            this.containerHeight = this.widget.getParent().getWidget().getMeasuredHeight();
            this.containerWidth = this.widget.getParent().getWidget().getMeasuredWidth();

            this.animatedView = this.widget.getWidget();
            this.initialHeight = this.animatedView.getMeasuredHeight();
            this.initialWidth = this.animatedView.getMeasuredWidth();

            this.initialWeight = this.widget.getWeight();
            // Defaults are set before the options table is read, so each call starts from the same
            // baseline.
            this.animationDuration = 2000;
            this.iterationCount = 1;
            this.direction = 0;
            this.delay = 0;
            this.fillMode = 0;
            this.keyframes = keyframesData;
            // The start and end callbacks are reset so that a nil events table does not replay
            // those of an earlier run.
            this.startEvent = null;
            this.endEvent = null;
            if(animation_events != LuaNil.nil) {
                LuaTable luaTableEvents = (LuaTable) animation_events;
                this.endEvent = luaTableEvents.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);
                this.startEvent = luaTableEvents.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
                this.iterationEndEvent = luaTableEvents.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
            }

            if(options != LuaNil.nil) {
                LuaTable animationOptions = (LuaTable) options;
                Object duration = animationOptions.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION);

                if(duration != LuaNil.nil) {
                    // Lua numbers arrive as Double, in seconds. A non-numeric option would throw
                    // ClassCastException.
                    this.animationDuration = (int) (1000 * ((Double) duration).floatValue());
                }

                Object delay = animationOptions.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY);

                if(delay != LuaNil.nil) {
                    // Seconds to milliseconds, as for the duration: 0.25 gives 250.
                    this.delay = (int) (1000 * ((Double)delay).floatValue());
                }

                Object fillMode = animationOptions.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);

                if(fillMode != LuaNil.nil) {
                    // fillMode, direction and iterationCount are truncated with intValue, so 2.9
                    // becomes 2.
                    this.fillMode = ((Double)fillMode).intValue();
                }
                Object direction = animationOptions.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);

                if(direction != LuaNil.nil) {
                    this.direction = ((Double)direction).intValue();
                }
                Object iterationCount = animationOptions.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT);

                if (iterationCount != LuaNil.nil) {
                    this.iterationCount = ((Double)iterationCount).intValue();
                    // An iteration count of 0 becomes Integer.MAX_VALUE, and both end callbacks
                    // are dropped so that neither fires for this run.
                    if(this.iterationCount == 0) {
                        this.iterationCount = Integer.MAX_VALUE;
                        this.iterationEndEvent = null;
                        this.endEvent = null;
                    }
                }
            }
            ArrayList<AnimationEntry> animEdgeEntries = new ArrayList<>();
            ArrayList<AnimationEntry> animEntries = new ArrayList<>();
            // Each property's keyframes are turned into animations separately, and all of them
            // land in the one animEntries list.
            for(int i = 0; i < keyframesData.size(); ++i) {
                int propertyName = keyframesData.keyAt(i);
                TreeMap<Float, SparseArray<DimensionValue>> dimensionValues = keyframesData.get(propertyName);
                /**
                 * Create all transitions and all of its properties inside a given transition.
                 */
                this.createInterpolatedAnimations(dimensionValues, propertyName, animEdgeEntries, animEntries);
            }

            if(animEntries.size() > 0) {
                // Entries are grouped by getOffsetKey truncated to int; SparseArray keeps its keys
                // sorted, so the sets come out in ascending key order, which is the index order
                // startAnimationSet walks.
                SparseArray<AnimationSet> animationSets = new SparseArray<>();
                for(int i=0; i < animEntries.size(); i++ ){
                    AnimationEntry animationEntry = animEntries.get(i);
                    CSSAnimation cssAnimation = animationEntry.animation;

                    int index = animationSets.indexOfKey((int) cssAnimation.getOffsetKey());

                    AnimationSet animationSet;

                    if(index < 0) {
                        // false lets each child keep its own interpolator instead of the set's,
                        // which startAnimationSet relies on when it sets them one by one.
                        animationSet = new AnimationSet(false);
                        animationSets.put((int) cssAnimation.getOffsetKey(), animationSet);
                    }else {
                        animationSet = animationSets.get(animationSets.keyAt(index));
                    }

                    if(animationSet != null && animationEntry != null) {
                        // The grouping key has already been read before clearStartOffset is
                        // called.
                        cssAnimation.clearStartOffset(0L);
                        animationSet.addAnimation(cssAnimation.getAnimation());
                    }
                }

                // The start goes through the view's message queue after delay milliseconds;
                // StartAnimationRunnable receives this object and the sets.
                animatedView.postDelayed(new StartAnimationRunnable(this, animationSets), delay);
            }
        }

    }
}
