/*
 * Wraps a TextView in its own LinearLayout, so weight, gravity, margins and full width or height
 * go on the wrapper's params while the label keeps text, padding and state styling. Styles become
 * background drawables when set, and applyBackground joins them with optional images and padding
 * into either one background or a StateListDrawable with matching text colours; the styled flag
 * from enableClick picks the path. Padding is held twice so setScrollOffset can rescale from the
 * unscaled copy. Line limits, ellipsis and text metrics are recomputed on size, layout and draw
 * and pushed to an optional StateListener as Lua tables, and context-menu clicks are matched to
 * entries by the hash of their ids.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.LuaValues;
import app.layout.PaddedDrawable;
import app.layout.AnimatedLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.Vector;

public final class KonyLabel extends TextView
        implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, KonyWidget, PaddedWidget {
    private ViewStyle normalStyle;
    private ViewStyle focusStyle;

    /**
     * Padding in use, which setScrollOffset rescales; basePadding keeps the unscaled values it
     * scales from.
     */
    private Rect paddingRect;
    private Rect basePadding;
    /**
     * Kept only so applyMinHeight can pass the margins on; the margins themselves are applied to
     * the wrapper.
     */
    private Rect marginRect;

    private Drawable normalBackground;
    private Drawable focusBackground;

    /**
     * Images from loadNormalImage/loadFocusImage; applyBackground uses them in place of the style
     * backgrounds only when styled is true.
     */
    private Drawable normalImage;
    private Drawable focusImage;

    private StateListener stateListener;

    private boolean duplicateParentState;
    private BlurOverlayController effects;

    private LuaTable fontMetricsTable;
    private LuaTable stateTable;
    private boolean attached;

    private ContextMenuListener menuListener;
    private Vector<ContextMenuEntry> contextMenuItems;
    /**
     * Integer.MAX_VALUE means no limit; refreshLineLimit reports the smaller of this and the real
     * line count.
     */
    private int maxLines;
    private Boolean ellipsized;
    /**
     * Percentage from setScrollOffset; 100 leaves basePadding unchanged and is re-applied on
     * onAttached.
     */
    private int zoomPercent;
    private LinearLayout wrapper;
    private LinearLayout.LayoutParams wrapperParams;
    private LinearLayout.LayoutParams innerParams;
    private boolean fillHeight;
    private boolean focusLocked;
    /**
     * Set by enableClick; switches applyBackground, drawableStateChanged and updateDrawState to
     * the clickable look.
     */
    private boolean styled;

    /**
     * Builds the normal background at once, so a later style change needs applyBackground (or
     * refreshAll) before it shows.
     */
    public final void setNormalStyle(ViewStyle normalStyle) {
        this.normalStyle = normalStyle;
        if (normalStyle != null) {
            this.normalBackground = this.normalStyle.createBackground(true);
        } else {
            this.normalBackground = null;
        }
    }

    public final ViewStyle getNormalStyle() {
        return this.normalStyle;
    }

    /**
     * The focus background is put in focus mode when it is a PaddedDrawable; a null style clears
     * it, and applyBackground then has no focus state to add.
     */
    public final void setFocusStyle(ViewStyle focusStyle) {
        this.focusStyle = focusStyle;
        if (focusStyle != null) {
            this.focusBackground = this.focusStyle.createFocusBackground();
            if (this.focusBackground instanceof PaddedDrawable) {
                ((PaddedDrawable) this.focusBackground).setFocusMode(true);
            }
        } else {
            this.focusBackground = null;
        }
    }

    /**
     * values must hold at least four entries in left, top, right, bottom order, or indexing
     * throws.
     */
    public final void setMargins(int[] values) {
        this.marginRect = new Rect();

        this.marginRect.left = values[0];
        this.marginRect.top = values[1];
        this.marginRect.right = values[2];
        this.marginRect.bottom = values[3];
        LayoutUtils.applyMargins(values, this.wrapper, this.wrapperParams);
    }

    /**
     * Two separate Rects are needed because setScrollOffset overwrites paddingRect from
     * basePadding; sharing one would compound the scaling.
     */
    public final void setPaddings(int[] values) {
        this.paddingRect = new Rect();

        this.paddingRect.left = values[0];
        this.paddingRect.top = values[1];
        this.paddingRect.right = values[2];
        this.paddingRect.bottom = values[3];
        this.basePadding = new Rect();
        this.basePadding.left = values[0];
        this.basePadding.top = values[1];
        this.basePadding.right = values[2];
        this.basePadding.bottom = values[3];
    }

    /**
     * Call after any style, image, padding or duplicate-state change, because the setters only
     * store values. A state list is built when there is a focus drawable (styled) or a focus
     * background plus duplicateParentState (unstyled); otherwise one background and one text
     * colour are set.
     */
    public final void applyBackground() {
        if (this.styled) {
            Drawable normal = this.normalBackground;
            Drawable focus = this.focusBackground;
            if (this.normalImage != null) {
                normal = this.normalImage;
            }

            if (this.focusImage != null) {
                focus = this.focusImage;
            }

            // Padded drawables take the padding themselves; for other drawables it is set on the
            // view further down.
            if (this.paddingRect != null) {
                if (normal instanceof PaddedDrawable) {
                    ((PaddedDrawable) normal).applyPadding(this.paddingRect);
                }

                if (focus instanceof PaddedDrawable) {
                    ((PaddedDrawable) focus).applyPadding(this.paddingRect);
                }
            }

            // StateListDrawable picks the first state set that matches, so focused and pressed
            // must be added before the plain enabled entry or the normal drawable would win in
            // every enabled state.
            if (focus != null) {
                StateListDrawable states = new StateListDrawable();
                states.addState(FOCUSED_STATE_SET, focus);
                states.addState(PRESSED_ENABLED_STATE_SET, focus);
                states.addState(ENABLED_STATE_SET, normal);
                this.setBackgroundDrawable(states);
                ((DrawableContainer.DrawableContainerState) states.getConstantState()).setConstantSize(true);
            } else {
                this.setBackgroundDrawable(null);
                this.setBackgroundDrawable(normal);
                if (this.paddingRect != null && !(normal instanceof PaddedDrawable)) {
                    this.setPadding(this.paddingRect.left, this.paddingRect.top, this.paddingRect.right, this.paddingRect.bottom);
                }
            }

            int[][] states1 = new int[][]{FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET};
            // Colour order follows states1: focused and pressed use the focus style's colour,
            // enabled the normal one; with no normal style the clickable fallback is blue,
            // matching enableClick.
            int[] colors = new int[]{
                    this.focusStyle != null ? this.focusStyle.getTextColor() : Color.BLACK,
                    this.focusStyle != null ? this.focusStyle.getTextColor() : Color.BLACK,
                    this.normalStyle != null ? this.normalStyle.getTextColor() : Color.BLUE};
            this.setTextColor(new ColorStateList(states1, colors));
        } else {
            if (this.paddingRect != null && this.normalBackground != null && this.normalBackground instanceof PaddedDrawable) {
                ((PaddedDrawable) this.normalBackground).applyPadding(this.paddingRect);
            }

            // Unstyled labels get a state list only when mirroring the parent's state, so the
            // label changes look when its parent row is focused or pressed.
            if (this.focusBackground != null && this.duplicateParentState) {
                if (this.paddingRect != null) {
                    if (this.normalBackground instanceof PaddedDrawable) {
                        ((PaddedDrawable) this.normalBackground).applyPadding(this.paddingRect);
                    }

                    if (this.focusBackground instanceof PaddedDrawable) {
                        ((PaddedDrawable) this.focusBackground).applyPadding(this.paddingRect);
                    }
                }

                StateListDrawable states = new StateListDrawable();
                states.addState(FOCUSED_STATE_SET, this.focusBackground);
                states.addState(PRESSED_ENABLED_STATE_SET, this.focusBackground);
                states.addState(ENABLED_STATE_SET, this.normalBackground);
                this.setBackgroundDrawable(states);
                ((DrawableContainer.DrawableContainerState) states.getConstantState()).setConstantSize(true);
                int[][] states1 = new int[][]{FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET};
                int[] colors = new int[]{
                        this.focusStyle != null ? this.focusStyle.getTextColor() : Color.BLACK,
                        this.focusStyle != null ? this.focusStyle.getTextColor() : Color.BLACK,
                        this.normalStyle != null ? this.normalStyle.getTextColor() : Color.BLACK};
                this.setTextColor(new ColorStateList(states1, colors));
            } else {
                this.setBackgroundDrawable(this.normalBackground);
                if (this.paddingRect != null) {
                    // Copies paddingRect so a PaddedDrawable can write its own padding into the
                    // copy without changing the stored padding.
                    Rect padding = new Rect(this.paddingRect);
                    if (this.normalBackground instanceof PaddedDrawable) {
                        ((PaddedDrawable) this.normalBackground).getPadding(padding);
                    }

                    this.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                }

                if (this.normalStyle != null) {
                    this.setTextColor(this.normalStyle.getTextColor());
                } else {
                    this.setTextColor(Color.BLACK);
                }
            }
        }

        // Runs in every branch so the text formatting matches the current focus and press state
        // right after the background changes.
        this.updateDrawState();
    }

    /**
     * Text goes through the normal style's formatter when one is set; requestLayout and invalidate
     * follow so a size change from new text is measured and drawn.
     */
    public final void setLabelText(String text) {
        if (this.normalStyle != null) {
            this.setText(this.normalStyle.formatText(text));
        } else {
            this.setText(text);
        }

        this.requestLayout();
        this.invalidate();
    }

    /**
     * Picks the focus style while the view has focus; with no style for that state the text is set
     * as underlined.
     */
    public final void setFocusAwareText(String text) {
        ViewStyle style = this.normalStyle;
        if (this.hasFocus()) {
            style = this.focusStyle;
        }

        if (style != null) {
            this.setText(style.formatText(text));
        } else {
            this.setText(ViewStyle.underlinedText(text));
        }

    }

    @Override
    public final void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    /**
     * Makes the label clickable and marks it styled; the blue text lasts until applyBackground
     * sets a colour list.
     */
    public final void enableClick() {
        super.setClickable(true);
        super.setTextColor(Color.BLUE);
        this.styled = true;
    }

    /**
     * A failed load leaves normalImage null and only logs at level 0, so applyBackground falls
     * back to the style background.
     */
    public final void loadNormalImage(String fileName) {
        this.normalImage = ViewStyle.loadDrawable(fileName);
        if (this.normalImage == null) {
            KonyApplication.getLogger().log(0, "KonyLabel", (new StringBuilder("Could not create Drawable from Normal Image for filename - ")).append(fileName).toString());
        }
    }

    public final void loadFocusImage(String fileName) {
        this.focusImage = ViewStyle.loadDrawable(fileName);
        if (this.focusImage == null) {
            KonyApplication.getLogger().log(0, "KonyLabel", (new StringBuilder("Could not create Drawable from Focus Image for filename - ")).append(fileName).toString());
        }
    }

    /**
     * With mode -1 any value but 0 (VISIBLE) becomes GONE (8) on the label, so INVISIBLE (4) also
     * removes it from layout; the wrapper gets the raw value in both cases.
     */
    public final void setVisibilityState(int mode, int visibility) {
        if (mode == -1) {
            this.setVisibility(visibility == 0 ? 0 : 8);
        } else {
            this.setVisibility(visibility);
        }

        this.wrapper.setVisibility(visibility);
    }

    /**
     * Width 0 lets LinearLayout hand out space by weight alone.
     */
    public final void setWeight(float weight) {
        this.wrapperParams.width = 0;
        this.wrapperParams.weight = weight;
    }

    /**
     * -1 is MATCH_PARENT and -2 WRAP_CONTENT, set on both the wrapper and the label inside it.
     */
    public final void setFullWidth(boolean full) {
        this.wrapperParams.width = full ? -1 : -2;
        this.innerParams.width = full ? -1 : -2;
    }

    /**
     * fillHeight also turns on applyMinHeight.
     */
    public final void setFullHeight(boolean full) {
        this.innerParams.height = full ? -1 : -2;
        this.fillHeight = full;
    }

    public final void setLayoutGravity(int gravity) {
        this.wrapperParams.gravity = gravity;
        this.wrapper.setGravity(gravity);
    }

    /**
     * Ignored below API 11 and while the label is disabled.
     */
    public final void setTextSelectable(boolean selectable) {
        if (KonyMain.mSDKVersion >= 11 && this.isEnabled()) {
            this.setTextIsSelectable(selectable);
        }

    }

    /**
     * Same as attachToParent without adding the label to the wrapper, for use once it is already
     * attached.
     */
    public final void applyLayout() {
        this.applyBackground();
        this.wrapper.setLayoutParams(this.wrapperParams);
        this.wrapper.setTag(this);
    }

    /**
     * Guarded by attached so a second call does not add the label to the wrapper twice, which
     * would throw. The wrapper's tag points back to the label so code holding the wrapper can
     * reach it.
     */
    public final void attachToParent() {
        if (this.attached) {
            ;
        } else {
            this.wrapper.addView(this, this.innerParams);
            this.applyBackground();
            this.wrapper.setLayoutParams(this.wrapperParams);
            this.wrapper.setTag(this);
            this.attached = true;
        }
    }

    public final View getWrapper() {
        return this.wrapper;
    }

    /**
     * Drops the wrapper background and both style backgrounds, clears the reported font metrics
     * and detaches any blur effect; the label needs new styles and applyBackground to look styled
     * again.
     */
    public final void cleanup() {
        this.wrapper.setBackgroundDrawable(null);
        this.normalBackground = null;
        this.focusBackground = null;
        if (this.stateListener != null) {
            this.stateListener.updateState(LabelStateKeys.FONT_METRICS, null);
        }

        this.releaseEffects();
    }

    public KonyLabel(Context context) {
        super(context);
        this.normalStyle = null;
        this.focusStyle = null;
        this.paddingRect = null;
        this.basePadding = null;
        this.marginRect = null;
        this.stateListener = null;
        this.duplicateParentState = false;
        this.effects = null;
        this.fontMetricsTable = new LuaTable();
        this.stateTable = new LuaTable();
        this.attached = false;
        this.menuListener = null;
        this.contextMenuItems = null;
        // No line limit, no ellipsis and 100% padding scale until set.
        this.maxLines = Integer.MAX_VALUE;
        this.ellipsized = false;
        this.focusLocked = false;
        this.zoomPercent = 100;
        this.wrapper = new LinearLayout(context);
        this.wrapperParams = new LinearLayout.LayoutParams(-2, -2);
        this.innerParams = new LinearLayout.LayoutParams(-2, -2);
        // Drawing cache is turned on only above API 14.
        if (KonyMain.mSDKVersion > 14) {
            this.setDrawingCacheEnabled(true);
        }

        // Below API 16 with accessibility on, the label is made focusable so it can be reached.
        if (((AccessibilityManager) KonyMain.getAppContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled() && KonyMain.mSDKVersion < 16) {
            this.setFocusable(true);
        }

    }

    /**
     * Hyphenation and break strategy exist from API 23; on older versions these calls do nothing.
     */
    public final void setHyphenation(int frequency) {
        if (Build.VERSION.SDK_INT >= 23) {
            this.setHyphenationFrequency(frequency);
        }

    }

    public final void setBreakStrategyValue(int strategy) {
        if (Build.VERSION.SDK_INT >= 23) {
            this.setBreakStrategy(strategy);
        }

    }

    /**
     * Only styled labels restyle on state change, so focus and press affect the text look only
     * after enableClick.
     */
    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.styled) {
            this.updateDrawState();
        }

    }

    /**
     * Because && binds tighter than ||, the first branch runs when focused, or when pressed and
     * styled. Styled labels then use the focus style, or underline the text if there is none; a
     * focused unstyled label that is not pressed gets its normal or default style. Otherwise the
     * normal style wins, then the styled or plain default.
     */
    private void updateDrawState() {
        CharSequence text;
        Spannable spannable;
        UnderlineSpan[] spans;
        if (this.isFocused() || this.isPressed() && this.styled) {
            if (this.styled) {
                if (this.focusStyle != null) {
                    this.focusStyle.applyTo(this);
                } else {
                    text = this.getText();
                    if (text instanceof Spannable) {
                        spannable = (Spannable) text;
                        spans = spannable.getSpans(0, text.length(), UnderlineSpan.class);
                        // Adds the underline only when none is present, so repeated state changes
                        // do not stack spans; flag 18 is SPAN_INCLUSIVE_INCLUSIVE.
                        if (spans == null || spans.length == 0) {
                            spannable.setSpan(new UnderlineSpan(), 0, text.length(), 18);
                        }
                    } else {
                        // Plain text cannot take spans, so an underlined copy replaces it while
                        // keeping the cursor and selection state.
                        this.setTextKeepState(ViewStyle.underlinedText(text.toString()));
                    }
                }
            } else if (!this.isPressed()) {
                if (this.normalStyle != null) {
                    this.normalStyle.applyTo(this);
                } else {
                    ViewStyle.applyDefaultStyle(this, false);
                }
            }
        } else if (this.normalStyle != null) {
            this.normalStyle.applyTo(this);
        } else if (this.styled) {
            ViewStyle.applyDefaultStyle(this, true);
        } else {
            ViewStyle.applyDefaultStyle(this, false);
        }

    }

    /**
     * Only for full-height labels. The requested height is first passed with the margins to
     * LayoutUtils.computeHeight, and the wrapper is re-laid out only when the result differs from
     * the measured height, so equal heights cause no layout pass.
     */
    public final void applyMinHeight(int height) {
        if (this.fillHeight) {
            if (this.marginRect != null) {
                height = LayoutUtils.computeHeight(height, new int[]{this.marginRect.left, this.marginRect.top, this.marginRect.right, this.marginRect.bottom});
            }

            if (this.getMeasuredHeight() != height) {
                this.wrapper.setMinimumHeight(height);
                this.wrapper.requestLayout();
            }

        }
    }

    public final void setMenuListener(ContextMenuListener listener) {
        this.menuListener = listener;
    }

    /**
     * The listener is registered only for a non-null list; passing null later keeps it, but
     * onCreateContextMenu then builds an empty menu.
     */
    public final void setContextMenuItems(Vector<ContextMenuEntry> items) {
        this.contextMenuItems = items;
        if (this.contextMenuItems != null) {
            this.setOnCreateContextMenuListener(this);
        }

    }

    /**
     * Finds the first entry whose menuId hash equals the clicked item id, the same id
     * onCreateContextMenu used; entries with equal hashes resolve to the earlier one. Returns
     * false when nothing matches or no listener is set.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (this.menuListener != null && this.contextMenuItems != null) {
            Iterator iterator = this.contextMenuItems.iterator();

            ContextMenuEntry entry;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                entry = (ContextMenuEntry) iterator.next();
            } while (item.getItemId() != entry.menuId.hashCode());

            this.menuListener.onItemClick(entry);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Cleared first so reopening the menu does not repeat items; disabled entries are left
        // out.
        menu.clear();
        if (this.contextMenuItems != null) {
            Iterator iterator = this.contextMenuItems.iterator();

            while (iterator.hasNext()) {
                ContextMenuEntry entry = (ContextMenuEntry) iterator.next();
                if (entry.enabled) {
                    MenuItem menuItem = menu.add(0, entry.menuId.hashCode(), 0, entry.title);
                    menuItem.setOnMenuItemClickListener(this);
                }
            }
        }

    }

    /**
     * Only the wrapper's height changes; the TextView keeps its own height setting.
     */
    @Override
    public final void setHeight(int height) {
        this.wrapperParams.height = height;
    }

    @Override
    public final void setWidth(int width) {
        this.wrapperParams.width = width;
        super.setWidth(width);
    }

    public final void refreshAll() {
        this.setNormalStyle(this.normalStyle);
        this.setFocusStyle(this.focusStyle);
        this.applyBackground();
    }

    /**
     * Mode 0 makes the label unfocusable, 1 focusable, and any other value leaves focusability as
     * it is. A null text hides it from accessibility on API 16+, or sets an empty description on
     * older versions.
     */
    public final void setAccessibility(String text, int mode) {
        if (KonyMain.mSDKVersion > 3) {
            switch (mode) {
                case 0:
                    this.setFocusable(false);
                    break;
                case 1:
                    this.setFocusable(true);
            }
            if (text != null) {
                this.setContentDescription(text);
                if (KonyMain.mSDKVersion >= 16) {
                    this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                if (KonyMain.mSDKVersion >= 16) {
                    this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    this.setContentDescription("");
                }
            }
        }
    }

    @Override
    protected final void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        this.refreshLineLimit();
    }

    /**
     * Pushes the current text attributes and font metrics at once instead of waiting for the next
     * draw.
     */
    @Override
    public final void setStateListener(StateListener listener) {
        this.stateListener = listener;
        this.updateStateTable();
    }

    /**
     * Both the wrapper and the label mirror the parent's state, and applyBackground uses this flag
     * to decide on a state list for unstyled labels.
     */
    public final void setDuplicateParentState(boolean enabled) {
        this.duplicateParentState = enabled;
        this.wrapper.setDuplicateParentStateEnabled(enabled);
        this.setDuplicateParentStateEnabled(enabled);
    }

    public final void setMaxLinesAndEllipsis(Double lines, Double truncateMode) {
        int previousMaxLines = this.maxLines;
        int lineLimit = 0;
        if (lines != null) {
            lineLimit = lines.intValue();
        }

        if (lineLimit > 0) {
            this.setMaxLines(lineLimit);
            int mode = 3;
            if (truncateMode != null) {
                mode = truncateMode.intValue();
            }

            switch (mode) {
                case 0:
                case 1:
                case 2:
                    this.ellipsized = true;
                    this.setEllipsize(TextUtils.TruncateAt.END);
                    break;
                default:
                    this.ellipsized = false;
                    this.setEllipsize(null);
                    break;
            }

            this.maxLines = lineLimit;
        } else {
            this.maxLines = Integer.MAX_VALUE;
            this.setMaxLines(Integer.MAX_VALUE);
            this.setEllipsize(null);
            this.ellipsized = false;
        }

        if (this.maxLines != previousMaxLines) {
            this.refreshLineLimit();
        }

    }

    /**
     * For ellipsized labels in an AnimatedLayout with a set height, fits the line count to the
     * height. Example: height 100, padding top and bottom 5, line height 20 gives 90/20 = 4.5, cut
     * to 4 visible lines; maxLines 2 sets 2 lines, maxLines 6 with 7 lines of text sets 4. At
     * least one line is kept.
     */
    private void refreshLineLimit() {
        int lineCount = this.getLineCount();
        ViewGroup.LayoutParams layoutParams = null;
        if (this.getLayoutParams() instanceof AnimatedLayout.LayoutParams) {
            layoutParams = this.getLayoutParams();
        }

        // 9221120237041090560L is the bit pattern of Double.NaN
        if (this.ellipsized && layoutParams != null && ((AnimatedLayout.LayoutParams) layoutParams).height != 9221120237041090560L) {
            float lineHeight = (float) this.getLineHeight();
            Rect padding = new Rect(this.paddingRect);
            int visibleLines = (int) ((float) (this.getHeight() - padding.bottom - padding.top)
                    / lineHeight);
            if (visibleLines <= 1) {
                visibleLines = 1;
            }

            if (this.maxLines <= visibleLines) {
                this.setLines(this.maxLines);
            } else if (lineCount > visibleLines) {
                this.setLines(visibleLines);
            }

            // Sets the same text again so it is laid out under the new line count.
            this.setText(this.getText());
        }

        // Reports the smaller of the limit and the real line count; with no limit this is just
        // getLineCount.
        int shownLines = this.maxLines <= lineCount ? this.maxLines : lineCount;
        if (this.stateListener != null) {
            this.stateListener.updateState(LabelStateKeys.LINE_COUNT, LuaValues.toLuaNumber(shownLines));
        }

    }

    /**
     * Spacing is extra pixels added to each line with multiplier 1; null resets it to 0.
     */
    public final void setLineSpacingValue(Double spacing) {
        int spacingPx = spacing != null ? ViewStyle.toPixels(spacing.intValue()) : 0;
        this.setLineSpacing((float) spacingPx, 1.0F);
    }

    /**
     * The line limit is rechecked after layout so it uses the current height, and any blur overlay
     * is moved to the new bounds.
     */
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.refreshLineLimit();
        if (this.effects != null) {
            this.effects.layoutBlur(left, top, right, bottom);
        }

    }

    /**
     * Closes the blur capture after the view's content has been drawn.
     */
    @Override
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.effects != null) {
            this.effects.endCapture();
        }

    }

    /**
     * Refreshes the reported metrics on every draw so the listener sees changes of font, size or
     * paint flags.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.updateStateTable();
    }

    /**
     * Letter spacing is in em, so multiplying by text size gives pixels, converted back to units;
     * it is null below API 21. Paint flag 16 is STRIKE_THRU_TEXT_FLAG. One fontMetricsTable is
     * reused and refilled on each call.
     */
    private void updateStateTable() {
        if (this.stateListener != null) {
            this.stateTable.setTable(LabelStateKeys.LETTER_SPACING, KonyMain.mSDKVersion >= 21 ? Double.valueOf(LuaValues.pixelsToUnits((int) (this.getLetterSpacing() * this.getTextSize()))) : null);
            this.stateTable.setTable(LabelStateKeys.STRIKE_THROUGH, (this.getPaintFlags() & 16) == 16);
            this.stateListener.updateState(LabelStateKeys.TEXT_ATTRIBUTES, this.stateTable);
            StateListener listener = this.stateListener;
            String key = LabelStateKeys.FONT_METRICS;
            Paint.FontMetrics metrics = this.getPaint().getFontMetrics();
            this.fontMetricsTable.setTable("ascent", (double) metrics.ascent);
            this.fontMetricsTable.setTable("top", (double) metrics.top);
            this.fontMetricsTable.setTable("descent", (double) metrics.descent);
            this.fontMetricsTable.setTable("bottom", (double) metrics.bottom);
            this.fontMetricsTable.setTable("leading", (double) metrics.leading);
            this.fontMetricsTable.setTable("lineHeight", (double) this.getLineHeight());
            this.fontMetricsTable.setTable("fontSize", (double) this.getTextSize());
            listener.updateState(key, this.fontMetricsTable);
        }

    }

    public final void applyStyleTable(LuaTable table) {
        // The given table becomes stateTable, so later updateStateTable calls write into the
        // caller's table.
        this.stateTable = table;
        Object value = table.getTable(LabelStateKeys.LETTER_SPACING);
        Object converted;
        if (value != LuaNil.nil) {
            converted = LuaValues.coerce(value, 1);
            if (converted != null) {
                Double spacing = (Double) converted;
                if (KonyMain.mSDKVersion >= 21) {
                    // setLetterSpacing takes em, so pixels are divided by the integer text size;
                    // example: 4 px at text size 16 gives 0.25 em. Below API 21 the value is read
                    // and dropped.
                    float letterSpacing = (float) ViewStyle.toPixels(spacing.intValue()) / (float) ((int) this.getTextSize());
                    this.setLetterSpacing(letterSpacing);
                }
            }
        }

        value = table.getTable(LabelStateKeys.LINE_SPACING);
        if (value != LuaNil.nil) {
            converted = LuaValues.coerce(value, 1);
            if (converted != null) {
                this.setLineSpacingValue((Double) converted);
            }
        }

        // Sets or clears STRIKE_THRU_TEXT_FLAG (16); -17 is its complement and keeps every other
        // flag.
        value = table.getTable(LabelStateKeys.STRIKE_THROUGH);
        if (value != LuaNil.nil) {
            converted = LuaValues.coerce(value, 0);
            if (converted != null) {
                boolean strikeThrough = (Boolean) converted;
                if (strikeThrough) {
                    this.setPaintFlags(this.getPaintFlags() | 16);
                } else {
                    this.setPaintFlags(this.getPaintFlags() & -17);
                }
            }
        }

    }

    /**
     * Only stores the flag; nothing in this class reads it besides isExpanded.
     */
    @Override
    public final void setExpanded(boolean locked) {
        this.focusLocked = locked;
    }

    @Override
    public final boolean isExpanded() {
        return this.focusLocked;
    }

    /** The height left inside the row (LayoutSizeIdleHandler); the text grows no taller. */
    public final void setAvailableHeight(int height) {
        setMaxHeight(height);
    }

    @Override
    public final String getViewTypeName() {
        return "KonyLabel";
    }

    /**
     * Rescales paddingRect from basePadding with integer division, then reapplies the background.
     * Example: base left 10 at 150 gives 15; base 7 at 50 gives 3. With no padding set only the
     * percent is stored.
     */
    @Override
    public final void setScrollOffset(int percent) {
        this.zoomPercent = percent;
        if (this.basePadding != null) {
            int left = this.basePadding.left;
            int top = this.basePadding.top;
            int right = this.basePadding.right;
            int bottom = this.basePadding.bottom;
            this.paddingRect.left = left * percent / 100;
            this.paddingRect.top = top * percent / 100;
            this.paddingRect.right = right * percent / 100;
            this.paddingRect.bottom = bottom * percent / 100;
        }

        this.applyBackground();
    }

    @Override
    public final void onAttached() {
        this.setScrollOffset(this.zoomPercent);
    }

    /**
     * Reuses one controller, so a second call attaches again with new values; amount is cut to an
     * int.
     */
    public final void addEffect(float radius, float amount) {
        if (this.effects == null) {
            this.effects = new BlurOverlayController();
        }

        this.effects.attachToView(this, radius, (int) amount);
    }

    /**
     * Detaches and drops the controller so the next addEffect builds a new one.
     */
    public final void releaseEffects() {
        if (this.effects != null) {
            this.effects.detach();
            this.effects = null;
        }

    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
