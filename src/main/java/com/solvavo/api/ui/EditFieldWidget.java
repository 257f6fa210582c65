/*
 * Wraps one editable text view in a LinearLayout and keeps its configuration in fields: styles,
 * padding, input-type bits, key flags, filters and suggestion items. The inner view is either a
 * plain EditText subclass or an AutoCompleteTextView subclass, chosen once in the constructor.
 * Most setters only change fields; applyInputType, applyKeyListener and applyBackground push that
 * state to the view, and refreshState and attachToParent call them together. applyBackground
 * combines the focused and unfocused drawables into a StateListDrawable with a matching
 * ColorStateList, while EmptyStateWatcher switches to the filtered drawable whenever the text
 * becomes empty. Both inner classes send drawable-state changes back to applyFocusStyle, and both
 * rescale the stored padding by a percentage before redrawing the background.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.AnimatedLayout;
import app.layout.AppConfig;
import app.layout.PaddedDrawable;
import app.layout.TimeRange;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public
final class EditFieldWidget extends LinearLayout implements PaddedWidget {


    /**
     * A negative attribute id matches when the view is not enabled. This set is the second entry
     * in both the StateListDrawable and the ColorStateList, between the inherited
     * FOCUSED_STATE_SET and ENABLED_STATE_SET.
     */
    private static final int[] DISABLED_STATE_SET = new int[]{-android.R.attr.state_enabled};




    /**
     * Layout params of the inner edit view inside this layout, handed to addView in
     * attachToParent. editParams are this layout's own params in its parent. setFillWidth and
     * setFillHeight change both; setWidth and setHeight change only these.
     */
    private LinearLayout.LayoutParams wrapParams;




    private ViewStyle focusedStyle = null;


    private ViewStyle unfocusedStyle = null;


    private ArrayList<String> items;


    /**
     * Captured in the constructor from the inner view before its padding is zeroed. It is the
     * fallback drawable for styles that ask for the default background, and the source of padding
     * when setBasePadding was never called.
     */
    private Drawable defaultBackground;
    private Drawable focusedDrawable = null;
    private Drawable unfocusedDrawable = null;
    private Drawable filteredDrawable = null;


    /**
     * Current padding, rewritten by setScrollOffset as a percentage of basePadding. setBasePadding
     * always creates both rects together, so padding is non-null whenever basePadding is.
     */
    private Rect padding = null;

    private Rect basePadding = null;

    private ColorStateList textColors;

    private LinearLayout.LayoutParams editParams = null;

    EditText editText = null;

    private ViewStyle filteredStyle = null;

    private String hintText = null;


    /**
     * Bitmask built up by setMode, setInputClass, setKeyFlags, setPasswordMode, setShowPassword
     * and setSingleLine. It reaches the view only in applyInputType.
     */
    private int inputType = 0;

    private EmptyStateWatcher textWatcher = null;

    /**
     * Assigned only by setKeyFlags(11). From then on applyInputType ignores inputType and forces
     * numeric password entry.
     */
    private int mode = 0;












    private boolean customKeys = false;



    /**
     * True while setShowPassword(false) has added both visible-password and password variation
     * bits under autoReveal. setPasswordMode(true) and setShowPassword(true) remove those bits and
     * reset it.
     */
    private boolean revealActive = false;


    private ExcludedCharFilter charFilter = null;


    private BlurOverlayController edgeHelper = null;
    private InputFilter.LengthFilter lengthFilter = null;


    private boolean autoComplete = false;


    /**
     * The same object as editText, seen through PaddedWidget. Both inner classes implement that
     * interface, and the PaddedWidget methods of this class forward to it.
     */
    private PaddedWidget delegate;




    /**
     * Set by setMultiLine. setMode reads it to add the multi-line input flag, FocusHandler reads
     * it for touch scrolling, and getEndTime uses it to pick the height key.
     */
    boolean multiLine;
    /** A lift that moved the text area less than this (the touch slop) still opens the keyboard. */
    int scrollThreshold;

    /**
     * Last pointer position, updated by FocusHandler.onTouchEvent on every down and move. The dX
     * and dY values there are therefore per-event deltas, not distances from the first touch.
     */
    private float lastTouchX;
    private float lastTouchY;

    public EditFieldWidget(Context ctx, int variant) {
        super(ctx);

        // The value 1 selects the autocomplete variant. Every method that casts editText to
        // AutoCompleteTextView depends on this choice.
        if (1 == variant) {
            autoComplete = true;
            editText = new AutoCompleteField(ctx);
        } else {
            editText = new FocusHandler(ctx);
        }
        delegate = (PaddedWidget) editText;
        editParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        editText.setFocusableInTouchMode(true);
        // Read before the padding is zeroed, so the drawable keeps its own padding, which
        // applyBackground later reads through getPadding.
        defaultBackground = editText.getBackground();
        editText.setPadding(0, 0, 0, 0);

        Context viewContext = this.getContext();
        ViewConfiguration configuration = ViewConfiguration.get(viewContext);

        // The touch slop is scaled down more on lower density screens.
        final int density = viewContext.getResources().getDisplayMetrics().densityDpi;
        // Worked example with a scaled slop of 16: above xhigh density it becomes 8, between high
        // and xhigh (int) 6.4 = 6, and otherwise (int) 4.8 = 4.
        if (density > DisplayMetrics.DENSITY_XHIGH) {
            touchSlop = (int) (configuration.getScaledTouchSlop() * 0.5);
        } else if (density > DisplayMetrics.DENSITY_HIGH) {
            touchSlop = (int) (configuration.getScaledTouchSlop() * 0.4);
        } else {
            touchSlop = (int) (configuration.getScaledTouchSlop() * 0.3);
        }
    }

    /**
     * Each list element is cast to String, so a non-string element throws ClassCastException. An
     * empty table leaves both items and the adapter untouched. The casts to AutoCompleteTextView
     * require the constructor argument 1.
     */
    public final void setItems(LuaTable luaTb) {
        if (!luaTb.list.isEmpty()) {
            int noOfItems = luaTb.list.size();
            String[] tempItems = new String[noOfItems];
            for (int i = 0; i < noOfItems; i++) {
                tempItems[i] = (String) luaTb.list.elementAt(i);
            }
            // Always true here, because an empty list was already excluded above. The same items
            // object is reused, so any adapter built over it sees the new entries.
            if (noOfItems > 0) {
                if (items == null)
                    items = new ArrayList<String>();
                items.clear();
                items.addAll(Arrays.asList(tempItems));
            }
            // With an existing adapter, an empty adapter is set on the view first. The existing
            // adapter is then cleared, filled with the new entries and set again.
            if (null != adapter) {
                ((AutoCompleteTextView) editText)
                    .setAdapter(new ArrayAdapter<String>(
                        KonyMain.getAppContext(),
                        android.R.layout.simple_dropdown_item_1line,
                        new ArrayList<String>()
                    ));
                adapter.clear();
                int length = tempItems.length;
                for (int i = 0; i < length; i++) {
                    adapter.add(tempItems[i]);
                }
                ((AutoCompleteTextView) editText).setAdapter(adapter);
            } else {
                // First call: the adapter is built directly over the items list, and the current
                // threshold is applied together with it.
                adapter = new ArrayAdapter<String>(KonyMain.getAppContext(),
                    android.R.layout.simple_dropdown_item_1line, items);
                ((AutoCompleteTextView) editText).setThreshold(threshold);
                ((AutoCompleteTextView) editText).setAdapter(adapter);
            }
        }
    }

    /**
     * Copies entries into items the same way as setItems but leaves the view alone. The entries
     * reach the view at the next refreshState, when autoComplete is set.
     */
    public final void setItemsWithoutAdapter(LuaTable luaTb) {
        if (!luaTb.list.isEmpty()) {
            int noOfItems = luaTb.list.size();
            String[] tempItems = new String[noOfItems];
            for (int i = 0; i < noOfItems; i++) {
                tempItems[i] = (String) luaTb.list.elementAt(i);
            }
            if (noOfItems > 0) {
                if (items == null)
                    items = new ArrayList<String>();
                items.clear();
                items.addAll(Arrays.asList(tempItems));
            }
        }
    }

    private ArrayAdapter<String> adapter;
    private int threshold = 1;

    /**
     * Only stored. It is applied when setItems creates its first adapter or when refreshState
     * rebuilds the adapter.
     */
    public final void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * A null style leaves focusedDrawable null, which makes applyBackground use a single unfocused
     * drawable. Nothing is redrawn until applyBackground or refreshStyles runs.
     */
    public final void setFocusedStyle(ViewStyle style) {
        this.focusedStyle = style;
        if (focusedStyle != null) {
            this.focusedDrawable = this.focusedStyle.getDrawable(true);
            if (this.focusedDrawable == null && focusedStyle.usesDefaultBackground()) {
                this.focusedDrawable = defaultBackground;
            }
        } else {
            this.focusedDrawable = null;
        }
    }

    /**
     * Unlike setFocusedStyle, a null style falls back to defaultBackground instead of null. The
     * unfocused state therefore always has a drawable while defaultBackground exists.
     */
    public final void setUnfocusedStyle(ViewStyle style) {
        this.unfocusedStyle = style;
        if (unfocusedStyle != null) {
            this.unfocusedDrawable = this.unfocusedStyle.getDrawable(true);
            if (this.unfocusedDrawable == null && unfocusedStyle.usesDefaultBackground()) {
                this.unfocusedDrawable = defaultBackground;
            }
        } else {
            this.unfocusedDrawable = defaultBackground;
        }
    }

    public final void applyMargins(int[] margin) {
        LayoutUtils.applyMargins(margin, this, editParams);
    }

    /**
     * Expects at least four values in left, top, right, bottom order. Two separate rects are kept
     * so that scaling padding in setScrollOffset never changes the base values.
     */
    public final void setBasePadding(int[] paddingVals) {
        this.padding = new Rect();
        this.padding.left = paddingVals[0];
        this.padding.top = paddingVals[1];
        this.padding.right = paddingVals[2];
        this.padding.bottom = paddingVals[3];

        this.basePadding = new Rect();
        this.basePadding.left = paddingVals[0];
        this.basePadding.top = paddingVals[1];
        this.basePadding.right = paddingVals[2];
        this.basePadding.bottom = paddingVals[3];
    }

    /**
     * The style is picked by hasFocus of this layout, which is also true when the inner view holds
     * focus. The cursor is then moved to the end of the new text.
     */
    public final void setText(String text) {
        CharSequence styled = null;
        if (this.hasFocus()) {
            if (null != this.focusedStyle)
                styled = this.focusedStyle.formatText(text);
        } else {
            if (null != this.unfocusedStyle)
                styled = this.unfocusedStyle.formatText(text);
        }

        CharSequence value = styled != null ? styled : text;
        this.editText.setText(value);
        this.editText.setSelection(editText.getText().length());
    }

    public final void setVisibilityAll(int vis) {
        this.editText.setVisibility(vis);
        this.setVisibility(vis);
    }

    /**
     * Does not record hintText, so a hint set here alone does not enable the filtered background
     * in applyBackground.
     */
    public final void setHint(String hint) {
        this.editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setHint(hint);
    }

    /**
     * Records hintText, which applyBackground needs before it will show the filtered background.
     * The size is in sp and converted to pixels; for example, 14 sp on a display scale of 2.0 with
     * font scale 1.0 gives 28 px. The span covers the whole hint.
     */
    public final void setHintWithSize(String hint, float size) {
        this.hintText = hint;
        this.editText.setEllipsize(TextUtils.TruncateAt.END);
        SpannableString ss = new SpannableString(hint);
        AbsoluteSizeSpan spanSize = new AbsoluteSizeSpan(
            (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, size,
                KonyMain.getActContext().getResources().getDisplayMetrics()
            ),
            false
        );
        ss.setSpan(spanSize, 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(ss);
    }

    /**
     * Builds a new filter array from the current one. It removes the old filter by equals, which
     * for these filter classes means by identity, and appends the new filter last. Either argument
     * may be null.
     */
    private void replaceFilter(InputFilter add, InputFilter remove) {
        InputFilter[] oldFilters = editText.getFilters();
        ArrayList<InputFilter> filters = new ArrayList<InputFilter>(Arrays.asList(oldFilters));
        if (remove != null && filters.contains(remove)) {
            filters.remove(remove);
        }
        if (add != null) {
            filters.add(add);
        }
        editText.setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    /**
     * The string names characters that ExcludedCharFilter drops from input, because that filter
     * keeps only characters not contained in it. The filter is installed once; later non-null
     * calls only swap the string, which the filter reads on every call. Null removes the filter.
     */
    public final void setAllowedCharacters(String excludedCharacters) {
        if (null == excludedCharacters) {
            this.replaceFilter(null, this.charFilter);
            this.excludedChars = null;
            this.charFilter = null;
        } else {
            this.excludedChars = excludedCharacters;
            if (null == this.charFilter) {
                this.charFilter = new ExcludedCharFilter();
                this.replaceFilter(this.charFilter, null);
            }
        }
    }

    int touchSlop;

    /**
     * Returns without any change when KonyMain.platformVersion is below 8200. The null and
     * default-background cases copy unfocusedDrawable as it is at this moment, so
     * setUnfocusedStyle should run first. A non-null style installs EmptyStateWatcher once; a null
     * style removes it.
     */
    public final void setFilteredStyle(ViewStyle filteredStyle) {
        if (KonyMain.platformVersion < 8200) {
            return;
        }
        this.filteredStyle = filteredStyle;
        if (this.filteredStyle != null) {
            this.filteredDrawable = this.filteredStyle.getDrawable(true);
            if (this.filteredDrawable == null && this.filteredStyle.usesDefaultBackground()) {
                this.filteredDrawable = this.unfocusedDrawable;
            }
        } else {
            this.filteredDrawable = this.unfocusedDrawable;
        }
        if (this.filteredStyle != null) {
            if (null == this.textWatcher) {
                this.textWatcher = new EmptyStateWatcher();
                this.editText.addTextChangedListener(this.textWatcher);
            }
        } else {
            if (null != this.textWatcher) {
                this.editText.removeTextChangedListener(this.textWatcher);
                this.textWatcher = null;
            }
        }
        applyBackground();
    }

    public final int[] getSelectionRange() {
        return new int[] { this.editText.getSelectionStart(), this.editText.getSelectionEnd() };
    }

    public final void setSelection(int start, int end) {
        this.editText.setSelection(start, end);
    }

    public final void setHintColor(int color) {
        this.editText.setHintTextColor(color);
    }

    /**
     * A width of 0 together with a weight lets a LinearLayout parent share its space by weight.
     */
    public final void setWeight(float weight) {
        this.editParams.width = 0;
        this.editParams.weight = weight;
    }

    public final void setFillWidth(boolean fill) {
        this.editParams.width = fill ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
        this.wrapParams.width = fill ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    public final void setFillHeight(boolean fill) {
        this.editParams.height = fill ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
        this.wrapParams.height = fill ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The same gravity serves as this layout's gravity in its parent and as the placement of the
     * inner view within this layout.
     */
    public final void setContentGravity(int gravity) {
        this.editParams.gravity = gravity;
        setGravity(gravity);
    }

    /**
     * Reapplies this layout's params and state without adding the inner view again.
     */
    public final void applyLayout() {
        this.setLayoutParams(editParams);
        refreshState();
    }

    private boolean attached = false;

    /**
     * The attached flag makes repeated calls do nothing, so the inner view is added only once.
     */
    public final void attachToParent() {
        if (this.attached) return;
        this.setLayoutParams(editParams);
        this.addView(editText, wrapParams);
        refreshState();
        this.attached = true;
    }

    /**
     * Each call rebuilds the suggestion adapter over items and applies the current threshold. The
     * background is skipped only when the inner view's parent is an AnimatedLayout and the value
     * last passed to setExpanded is false.
     */
    public final void refreshState() {
        applyInputType();
        applyKeyListener();
        if (this.autoComplete && null != items) {
            adapter = new ArrayAdapter<String>(KonyMain.getAppContext(),
                android.R.layout.simple_dropdown_item_1line, items);
            ((AutoCompleteTextView) editText).setThreshold(threshold);
            ((AutoCompleteTextView) editText).setAdapter(adapter);
        }
        final ViewParent parent = this.editText.getParent();
        if (!(parent instanceof AnimatedLayout) || this.isExpanded()) {
            this.applyBackground();
        }
    }

    public final View getView() {
        return this.editText;
    }

    /**
     * TYPE_CLASS_TEXT is only added to the inputType field here. It reaches the view at the next
     * applyInputType.
     */
    public final void setSingleLine() {
        this.editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        this.inputType |= InputType.TYPE_CLASS_TEXT;
        editText.setLines(1);
        editText.setMaxLines(1);
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    /**
     * Does not add the multi-line input flag itself; setMode does that when multiLine is set. The
     * version test skips the reflective scrollbar setup only on SDK 20.
     */
    public final void setMultiLine() {
        this.multiLine = true;
        editText.setMinLines(4);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);

        if (KonyMain.mSDKVersion <= Build.VERSION_CODES.KITKAT || KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // initializeScrollbars is hidden, so it is invoked reflectively to give the field scrollbars.
            try {
                final int[] attrsArray = new int[]{
                    android.R.attr.scrollbarSize,
                    android.R.attr.scrollbarThumbHorizontal,
                    android.R.attr.scrollbarThumbVertical,
                    android.R.attr.scrollbarStyle,
                    android.R.attr.scrollbarAlwaysDrawHorizontalTrack,
                    android.R.attr.scrollbarAlwaysDrawVerticalTrack,
                    android.R.attr.scrollbarDefaultDelayBeforeFade,
                    android.R.attr.scrollbarFadeDuration,
                    android.R.attr.scrollbars,
                    android.R.attr.scrollbarStyle,
                    android.R.attr.scrollbarTrackHorizontal,
                    android.R.attr.scrollbarTrackVertical,
                    android.R.attr.scrollHorizontally,
                    android.R.attr.scrollingCache,
                    android.R.attr.scrollViewStyle,
                    android.R.attr.fadeScrollbars };
                // The attributes are read from the application context's theme. If any exception
                // is thrown, it is logged and vertical scrollbars are still enabled below.
                final TypedArray styledAttrs = KonyMain.getAppContext().obtainStyledAttributes(attrsArray);
                final Method scrollMethodhandle = View.class.getDeclaredMethod("initializeScrollbars", TypedArray.class);
                scrollMethodhandle.setAccessible(true);
                if (null != scrollMethodhandle) {
                    scrollMethodhandle.invoke(editText, styledAttrs);
                }
                styledAttrs.recycle();
            } catch (ArrayIndexOutOfBoundsException e) {
                KonyApplication.getLogger().log(0, "KonyTextView",
                    "Something unecpected happend with intializing scrollbars received arrayindex exception");
            } catch (Exception e) {
                KonyApplication.getLogger().log(0,
                    "KonyTextView",
                    "Something unecpected happend with intializing scrollbars received exception");

            }
        }
        editText.setVerticalScrollBarEnabled(true);
    }

    /**
     * VISIBLE_PASSWORD (0x90) contains the PASSWORD bit (0x80), so a reveal set up by
     * setShowPassword is removed by clearing both before password mode is turned on.
     */
    public final void setPasswordMode(boolean on) {
        if (on && revealActive) {
            if ((inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                inputType &= (~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                inputType &= (~InputType.TYPE_TEXT_VARIATION_PASSWORD);
                revealActive = false;
            }
        }

        if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            if (on) {
                if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0) {
                    // With revealOnFocus, the whole inputType is replaced by text plus password,
                    // dropping every other flag. setKeyFlags(0) then takes its default branch and
                    // clears capsMode.
                    if (revealOnFocus) {
                        inputType
                            = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                        this.setKeyFlags(0);
                    } else {
                        inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    }
                }
            } else {
                // Turning password off runs setShowPassword again with the stored value and then
                // setKeyFlags(revealDelay). Both also apply the input type before the apply calls
                // below.
                if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
                    inputType &= (~InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    this.setShowPassword(showPassword);
                    this.setKeyFlags(revealDelay);
                }
            }
        } else {
            // Non-text classes such as phone cannot carry the password variation, so dots come
            // from a transformation method instead.
            if (on) {
                this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                this.editText.setTransformationMethod(null);
            }
        }
        this.applyInputType();
        this.applyKeyListener();
    }

    /**
     * 0 selects password, 1 phone and 2 plain text; any other value keeps the current bits but
     * still adds the multi-line flag and applies.
     */
    public final void setMode(final int textMode) {
        switch (textMode) {
            case 0:
                // The XOR clears both visible-password bits when both are set. Example: 0x91 (text
                // plus visible password) becomes 0x01, and the next step makes it 0x81.
                if ((inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                    == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    inputType ^= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }

                if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                } else {
                    this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case 1:
                inputType = InputType.TYPE_CLASS_PHONE;
                break;
            case 2:
                inputType = InputType.TYPE_CLASS_TEXT;
                break;
            default:
                break;
        }

        if (multiLine) {
            inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        this.applyInputType();
        this.applyKeyListener();
    }

    public final void setMinimumLines(int numLines) {
        this.editText.setMinLines(numLines);
    }

    /**
     * Negative values are ignored. Zero is accepted; it blocks all input and empties the field.
     * Any previous length filter is replaced, and longer current text is cut, for example max 5
     * turns "abcdefgh" into "abcde".
     */
    public final void setMaxLength(int max) {
        if (max < 0) {
            return;
        } else {
            InputFilter.LengthFilter old = null;
            if (null != this.lengthFilter) {
                old = this.lengthFilter;
            }
            this.lengthFilter = new InputFilter.LengthFilter(max);
            this.replaceFilter(this.lengthFilter, old);

            String currText = this.getCharacters();

            if (max < currText.length()) {
                editText.setText(currText.substring(0, max));
            }
        }
    }

    public final String getCharacters() {
        return this.editText.getText().toString();
    }

    /**
     * Detaches the callbacks of the drawables this widget holds and removes the inner view's
     * background. The blur helper is also released.
     */
    public final void cleanup() {
        if (null != defaultBackground)
            defaultBackground.setCallback(null);
        defaultBackground = null;

        if (null != stateBackground)
            stateBackground.setCallback(null);
        stateBackground = null;

        if (null != unfocusedDrawable)
            unfocusedDrawable.setCallback(null);
        unfocusedDrawable = null;

        if (null != focusedDrawable)
            focusedDrawable.setCallback(null);
        focusedDrawable = null;

        editText.setBackgroundDrawable(null);
        releaseHelper();
    }

    /**
     * setFocusable(false) also clears focusable-in-touch-mode, so only enabling needs to restore
     * it.
     */
    public final void setEnabledState(boolean enabled) {
        this.editText.setEnabled(enabled);
        this.editText.setFocusable(enabled);
        if (enabled)
            this.editText.setFocusableInTouchMode(enabled);
    }

    private StateListener listener;
    private StateListDrawable stateBackground;

    public final void setListener(StateListener listener) {
        this.listener = listener;
    }

    private boolean isTextEmpty() {
        if (TextUtils.isEmpty(editText.getText().toString())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the filtered path only when the text is empty, a filtered style exists and
     * setHintWithSize has stored a hint. Otherwise padding is taken from setBasePadding or from
     * the default drawable, and getPadding returns false when that drawable has none.
     */
    public final void applyBackground() {
        if (isTextEmpty() && (filteredStyle != null) && (hintText != null)) {
            this.applyFilteredBackground();
            return;
        }

        boolean paddingLoaded;
        Rect p = new Rect();

        if (null != padding) {
            p = this.padding;
            paddingLoaded = true;
        } else {
            paddingLoaded = this.defaultBackground.getPadding(p);
        }

        // PaddedDrawable instances carry the padding themselves; for a BitmapDrawable the padding
        // is set on the view.
        if (paddingLoaded) {
            if (this.unfocusedDrawable instanceof PaddedDrawable) {
                ((PaddedDrawable) unfocusedDrawable).applyPadding(p);
            } else if (this.unfocusedDrawable instanceof BitmapDrawable) {
                editText.setPadding(p.left, p.top, p.right, p.bottom);
            }

            if (this.focusedDrawable instanceof PaddedDrawable) {
                ((PaddedDrawable) focusedDrawable).applyPadding(p);
            } else if (this.focusedDrawable instanceof BitmapDrawable) {
                editText.setPadding(p.left, p.top, p.right, p.bottom);
            }
        }

        // When both states use the default background, focusedDrawable is nulled so the
        // single-drawable branch below is used. This changes the field, and refreshStyles derives
        // it again.
        if ((unfocusedDrawable == defaultBackground)
            && (focusedDrawable == defaultBackground)) {
            focusedDrawable = null;
        }

        // A StateListDrawable picks the first matching entry, so focused must come first. The
        // disabled and enabled entries both show the unfocused drawable. Constant size makes the
        // container report the largest child size, so switching focus does not change the measured
        // size.
        if (focusedDrawable != null) {
            stateBackground = new StateListDrawable();

            stateBackground.addState(FOCUSED_STATE_SET, focusedDrawable);
            stateBackground.addState(DISABLED_STATE_SET, unfocusedDrawable);
            stateBackground.addState(ENABLED_STATE_SET, unfocusedDrawable);

            ((DrawableContainer.DrawableContainerState) stateBackground.getConstantState()).setConstantSize(true);

            editText.setBackgroundDrawable(stateBackground);
        } else {
            editText.setBackgroundDrawable(null);
            editText.setBackgroundDrawable(unfocusedDrawable);

            if (unfocusedDrawable == defaultBackground) {
                editText.setPadding(p.left, p.top, p.right, p.bottom);
            }
        }

        // The focused colour comes from the focused style, then the unfocused style, then black.
        // The disabled and enabled colours come from the unfocused style or black, in the same
        // state order as the drawable.
        int focusedColor = Color.BLACK;
        if (this.focusedStyle != null) {
            focusedColor = this.focusedStyle.getTextColor();
        } else if (this.unfocusedStyle != null) {
            focusedColor = this.unfocusedStyle.getTextColor();
        }

        int disabledColor = Color.BLACK;
        if (this.unfocusedStyle != null) {
            disabledColor = this.unfocusedStyle.getTextColor();
        }

        int enabledColor = Color.BLACK;
        if (this.unfocusedStyle != null) {
            enabledColor = this.unfocusedStyle.getTextColor();
        }

        int[][] states = {
            FOCUSED_STATE_SET,
            DISABLED_STATE_SET,
            ENABLED_STATE_SET,
        };
        int[] colors = {
            focusedColor,
            disabledColor,
            enabledColor,
        };

        textColors = new ColorStateList(states, colors);
        editText.setTextColor(textColors);
        applyFocusStyle();
    }

    /**
     * Only filteredDrawable is used, without a state list, so focus changes do not alter the
     * background while it is shown. The text colours are left as they were.
     */
    private void applyFilteredBackground() {
        boolean paddingLoaded;
        Rect p = new Rect();

        if (null != padding) {
            p = this.padding;
            paddingLoaded = true;
        } else {
            paddingLoaded = this.defaultBackground.getPadding(p);
        }

        if (paddingLoaded) {
            if (this.filteredDrawable instanceof PaddedDrawable) {
                ((PaddedDrawable) filteredDrawable).applyPadding(p);
            } else if (this.filteredDrawable instanceof BitmapDrawable) {
                editText.setPadding(p.left, p.top, p.right, p.bottom);
            }
        }

        editText.setBackgroundDrawable(null);
        editText.setBackgroundDrawable(filteredDrawable);

        if (filteredDrawable == defaultBackground) {
            editText.setPadding(p.left, p.top, p.right, p.bottom);
        }
    }

    /**
     * Called from both inner views on every drawable-state change, so focus changes restyle the
     * text. The second argument is true whenever the opposite style's hasStyleFlag is set;
     * otherwise it is the active style's own flag. Without an active style, the default text style
     * gets the same rule.
     */
    private void applyFocusStyle() {
        stylesApplied = true;
        if (this.editText.isFocused()) {
            if (null != this.focusedStyle) {
                if (null != this.unfocusedStyle && this.unfocusedStyle.isTextStyleSet()) {
                    this.focusedStyle.applyTextStyle(this.editText, true);
                } else {
                    this.focusedStyle.applyTextStyle(this.editText, this.focusedStyle.isTextStyleSet());
                }
            } else {
                if (null != this.unfocusedStyle && this.unfocusedStyle.isTextStyleSet()) {
                    ViewStyle.applyDefaultTextStyle(this.editText, false, true);
                } else {
                    ViewStyle.applyDefaultTextStyle(this.editText, false, false);
                }
            }
        } else {
            if (null != this.unfocusedStyle) {
                if (null != this.focusedStyle && this.focusedStyle.isTextStyleSet()) {
                    this.unfocusedStyle.applyTextStyle(this.editText, true);
                } else {
                    this.unfocusedStyle.applyTextStyle(this.editText, this.unfocusedStyle.isTextStyleSet());
                }
            } else {
                if (null != this.focusedStyle && this.focusedStyle.isTextStyleSet()) {
                    ViewStyle.applyDefaultTextStyle(this.editText, false, true);
                } else {
                    ViewStyle.applyDefaultTextStyle(this.editText, false, false);
                }
            }
        }
    }

    /**
     * The flag most recently added by setInputClass. It is cleared before the next one is added.
     * Example: case 2 after case 1 removes DECIMAL (0x2000) and adds CAP_SENTENCES (0x4000).
     */
    private int inputClassFlag = 0;

    public final void setInputClass(int inputClass) {
        switch (inputClass) {
            case 1:
                inputType &= ~inputClassFlag;
                inputClassFlag = InputType.TYPE_NUMBER_FLAG_DECIMAL;
                inputType |= inputClassFlag;
                break;
            case 2:
                inputType &= ~inputClassFlag;
                inputClassFlag = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                inputType |= inputClassFlag;
                break;
            case 3:
                inputType &= ~inputClassFlag;
                inputClassFlag = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                inputType |= inputClassFlag;
                break;
            case 4:
                // Adds the visible-password bits without touching inputClassFlag, so a later call
                // leaves these bits in place.
                inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                             | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            default:
                inputType &= ~inputClassFlag;
                inputClassFlag = 0;
        }

        this.applyInputType();
    }

    private boolean allCaps = false;
    private boolean shiftLower = false;
    private int capsMode = 0;

    /**
     * Every call first resets customKeys, allCaps and shiftLower. Cases 5 to 8 set the two case
     * flags passed to SignedDigitsListener, 9 and 10 swap the email or URI variation held in
     * capsMode, 11 sets mode, 12 selects the dialer listener, and any other value removes the
     * capsMode bits.
     */
    public final void setKeyFlags(int keyFlags) {
        this.customKeys = false;
        this.allCaps = false;
        this.shiftLower = false;
        switch (keyFlags) {
            case 5:
                this.allCaps = true;
                break;
            case 6:
                this.shiftLower = true;
                break;
            case 7:
                this.allCaps = true;
                this.shiftLower = true;
                break;
            case 8:
                this.allCaps = false;
                this.shiftLower = false;
                break;
            case 9:
                inputType &= ~capsMode;
                capsMode = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                inputType |= capsMode;
                break;
            case 10:
                inputType &= ~capsMode;
                capsMode = InputType.TYPE_TEXT_VARIATION_URI;
                inputType |= capsMode;
                break;
            case 11:
                // The only assignment to mode, so once 11 is set no method here turns off numeric
                // password entry.
                this.mode = keyFlags;
                break;
            case 12:
                this.customKeys = true;
                break;
            default:
                inputType &= ~capsMode;
                capsMode = 0;
        }
        this.applyInputType();
        this.applyKeyListener();
    }

    /**
     * Affects this layout, not the inner edit view, and does nothing below API 26.
     */
    public final void setAutofillImportance(int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.setImportantForAutofill(importance);
        }
    }

    /**
     * The keyboard task is posted to the view's queue, so it runs after the focus request has been
     * handled.
     */
    public final void setFocus() {
        editText.requestFocus();
        editText.post(new ShowSoftInputTask(this));
    }

    public final void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public final void addEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    /**
     * The listener is attached to the inner view, so it reports the edit view's focus rather than
     * the layout's.
     */
    @Override
    public final void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        editText.setOnFocusChangeListener(listener);
    }

    public final void removeTextWatcher(TextWatcher watcher) {
        editText.removeTextChangedListener(watcher);
    }

    public final View getEditText() {
        return this.editText;
    }

    /**
     * Derives the drawables again from the stored styles, restoring a focusedDrawable that
     * applyBackground may have nulled. filteredDrawable is not derived again.
     */
    public final void refreshStyles() {
        this.setUnfocusedStyle(unfocusedStyle);
        this.setFocusedStyle(focusedStyle);
        this.applyBackground();
    }

    public final void setEditorGravity(int gravity) {
        this.editText.setGravity(gravity);
    }

    /**
     * Changes the params object handed to addView, so the new size shows at the next layout pass.
     */
    public final void setHeight(int height) {
        this.wrapParams.height = height;
    }

    public final void setWidth(int width) {
        this.wrapParams.width = width;
    }


    /**
     * Mode 11 overrides inputType entirely with numeric entry shown as dots.
     */
    private void applyInputType() {
        if (mode == 11) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            // Setting the input type resets the typeface, so it is restored afterwards.
            Typeface tf = editText.getTypeface();
            editText.setInputType(inputType);
            editText.setTypeface(tf);
        }
    }

    /**
     * Below API 16, a null label empties the description instead.
     */
    public final void setAccessibilityLabel(final String label) {
        if (label != null) {
            this.editText.setContentDescription(label);
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                this.editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        } else {
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                this.editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                this.editText.setContentDescription("");
            }
        }
    }


    private boolean showPassword = true;

    /**
     * Here "show" controls suggestions: true removes NO_SUGGESTIONS and false adds it. Both
     * branches return early when the flag is already in the wanted state, which also skips
     * applyInputType, so any bits changed before that return reach the view only at a later apply.
     */
    public final void setShowPassword(boolean show) {
        this.showPassword = show;
        if (show) {
            if ((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0) {
                return;
            } else {
                inputType &= (~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
            if (revealActive) {
                if ((inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                    == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    inputType &= (~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    inputType &= (~InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    revealActive = false;
                    this.setKeyFlags(revealDelay);
                }
            }
        } else {
            // Under autoReveal, when the password bit is absent, both visible-password bits are
            // added and revealActive marks them for later removal.
            if (this.autoReveal && (inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
                revealActive = true;
            }

            if ((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
                return;
            } else {
                inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            }
        }
        this.applyInputType();
    }


    /**
     * Each call replaces all IME options. Values above 5, and 5 below API 11, leave the options
     * unchanged.
     */
    public final void setImeAction(final int action) {
        if (action == 0) {
            this.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else if (action == 1) {
            this.editText.setImeOptions(EditorInfo.IME_ACTION_GO);
        } else if (action == 2) {
            this.editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if (action == 3) {
            this.editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        } else if (action == 4) {
            this.editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        } else if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
            if (action == 5) {
                this.editText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
            }
        }
    }


    public final void setCursorVisibility(boolean visible) {
        this.editText.setCursorVisible(visible);
    }


    /**
     * Acts only for the phone class; other classes keep the listener installed by setInputType. A
     * new listener instance is created on every call.
     */
    public final void applyKeyListener() {
        if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
            if (customKeys) {
                editText.setKeyListener(new DialerInputListener(this));
            } else {
                editText.setKeyListener(new SignedDigitsListener(this, allCaps, shiftLower));
            }
        }
    }

    /**
     * The PaddedWidget methods forward to the inner view, which keeps the scroll percent and collapse
     * flag.
     */
    @Override
    public final void onAttached() {
        this.delegate.onAttached();
    }

    @Override
    public final void setScrollOffset(int offset) {
        this.delegate.setScrollOffset(offset);
    }

    @Override
    public final void setExpanded(boolean expanded) {
        this.delegate.setExpanded(expanded);
    }

    @Override
    public final boolean isExpanded() {
        return this.delegate.isExpanded();
    }


    /**
     * Passed to setKeyFlags when password mode is turned off or a reveal is undone. The default -1
     * falls into setKeyFlags' default branch and clears capsMode.
     */
    private int revealDelay = -1;

    public final void setRevealDelay(int delay) {
        this.revealDelay = delay;
    }

    private boolean autoReveal = false;

    public final void setAutoRevealEnabled(boolean enabled) {
        this.autoReveal = enabled;
    }

    private boolean revealOnFocus = false;

    public final void setRevealWhenIdle(boolean flag) {
        this.revealOnFocus = flag;
    }


    /**
     * Creates the helper on first use. y is truncated to an int while x stays a float. Only
     * FocusHandler drives the helper from layout and drawing.
     */
    public final void setRippleOrigin(float x, float y) {
        if (this.edgeHelper == null) {
            this.edgeHelper = new BlurOverlayController();
        }
        this.edgeHelper.attachToView(this.editText, x, (int) y);
    }


    public final void releaseHelper() {
        if (edgeHelper != null) {
            edgeHelper.detach();
            edgeHelper = null;
        }
    }


    @Override
    public final String getViewTypeName() {
        return "KonyTextView2";
    }


    /**
     * Public; set to true on every applyFocusStyle call.
     */
    public boolean stylesApplied = true;

    /**
     * The plain edit view. It reports focus styling back to the outer widget, hands scrolling to
     * its parent at content edges and scales padding by percentage.
     */
    public
    final class FocusHandler extends EditText implements PaddedWidget, TimeRange {


        private float lastDownY = 0;
        private boolean expanded = false;
        private int scalePercent;


        final EditFieldWidget owner = EditFieldWidget.this;

        public FocusHandler(Context context) {
            super(context);
            scrollThreshold = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        /**
         * Fakes the bold and italic that the typeface lacks. Example: style 3 (bold italic) with a
         * bold typeface gives need 2, so there is no fake bold and a skew of -0.25. A style of 0
         * or less resets both effects.
         */
        @Override
        public final void setTypeface(Typeface tf, int style) {
            if (style > 0) {
                this.setTypeface(tf);
                int fakeStyle = tf != null ? tf.getStyle() : 0;
                int need = style & ~fakeStyle;
                this.getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
                this.getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
            } else {
                this.getPaint().setFakeBoldText(false);
                this.getPaint().setTextSkewX(0);
                this.setTypeface(tf);
            }
        }

        @Override
        protected final void drawableStateChanged() {
            super.drawableStateChanged();
            applyFocusStyle();
        }

        @Override
        protected final void onDetachedFromWindow() {
            // The key listener is removed on detach, and onAttachedToWindow installs it again
            // after setInputType has replaced the default listener.
            editText.setKeyListener(null);
            super.onDetachedFromWindow();
        }

        @Override
        protected final void onAttachedToWindow() {
            super.onAttachedToWindow();
            applyInputType();
            applyKeyListener();
        }

        /**
         * A disabled view returns false without passing the event on. For multi-line fields,
         * mostly vertical moves keep the parent from intercepting unless the content is already at
         * the edge in the direction of travel.
         */
        @Override
        public final boolean onTouchEvent(MotionEvent event) {
            if (isEnabled()) {
                boolean consumed = super.onTouchEvent(event);
                if (multiLine) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        lastDownY = lastTouchY;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (getParent() == null) return consumed;
                        final int dY = (int) (event.getY() - lastTouchY);
                        final int dX = (int) (event.getX() - lastTouchX);

                        lastTouchX = event.getX();
                        lastTouchY = event.getY();

                        // Let the parent scroll once the text area has reached its top or bottom edge.
                        if ((Math.abs(dY) > Math.abs(dX))
                            && (((dY < 0) && ((getScrollY() + getMeasuredHeight() - getCompoundPaddingTop()
                                               - getCompoundPaddingBottom())
                                              == computeVerticalScrollRange()))
                                || ((dY > 0) && (getScrollY() == 0)))) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        }
                    }
                }
                // After a multi-line move has returned early, this handles the lift. It posts the
                // total vertical distance from the down event so the runnable runs after the touch
                // is processed.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isFocused()) {
                        final int dY = (int) (event.getY() - this.lastDownY);
                        this.post(new FocusRunnable(this, dY));
                    }
                }
                return consumed;
            } else {
                return false;
            }
        }

        /**
         * Both values are read from AppConfig by key; the end value switches to the text-area key
         * for multi-line fields.
         */
        @Override
        public final long getStartTime() {
            return AppConfig.getConfigValue("TextAreaWidth");
        }

        @Override
        public final long getEndTime() {
            if (multiLine) {
                return AppConfig.getConfigValue("TextAreaHeight");
            }
            return AppConfig.getConfigValue("TextBoxHeight");
        }

        /**
         * The listener check also covers calls made before setListener.
         */
        @Override
        protected final void onSelectionChanged(int selStart, int selEnd) {
            super.onSelectionChanged(selStart, selEnd);
            if (listener != null) {
                listener.updateState(TextBoxWidget.SELECTION_START, selStart);
                listener.updateState(TextBoxWidget.SELECTION_END, selEnd);
            }
        }

        @Override
        public final void setExpanded(boolean val) {
            // isExpanded returns exactly the value last stored here; the initial value false makes
            // refreshState skip the background inside an AnimatedLayout.
            this.expanded = val;
        }

        @Override
        public final boolean isExpanded() {
            return this.expanded;
        }

        /**
         * Integer division truncates, for example base 15 at 50 percent gives 7. The background is
         * reapplied even when no base padding exists.
         */
        @Override
        public final void setScrollOffset(int scrollPercent) {
            scalePercent = scrollPercent;
            if (basePadding != null) {
                int paddingLeft = basePadding.left;
                int paddingTop = basePadding.top;
                int paddingRight = basePadding.right;
                int paddingBottom = basePadding.bottom;
                padding.left = (paddingLeft * scrollPercent) / 100;
                padding.top = (paddingTop * scrollPercent) / 100;
                padding.right = (paddingRight * scrollPercent) / 100;
                padding.bottom = (paddingBottom * scrollPercent) / 100;
            }
            applyBackground();
        }

        /**
         * Reapplies the last percent. Before any setScrollOffset call that is 0, which sets all
         * padding to zero when base padding exists.
         */
        @Override
        public final void onAttached() {
            this.setScrollOffset(this.scalePercent);
        }

        @Override
        protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The view's own bounds are passed so the helper can size its overlay, and
            // dispatchDraw ends the helper's capture after the children are drawn.
            super.onLayout(changed, left, top, right, bottom);
            if (edgeHelper != null) {
                edgeHelper.layoutBlur(left, top, right, bottom);
            }
        }


        @Override
        protected final void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (edgeHelper != null) {
                edgeHelper.endCapture();
            }
        }


        @Override
        public final String getViewTypeName() {
            return "KonyTextView2.KonyEditText";
        }
    }

    /**
     * lastState starts at -1, so the first text change always applies a background. Afterwards
     * only changes between empty (0) and non-empty (1) redraw.
     */
    public final class EmptyStateWatcher implements TextWatcher {

        private EditFieldWidget owner = EditFieldWidget.this;
        private int lastState = -1;

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            if (owner.isTextEmpty()) {
                if (lastState != 0) {
                    owner.applyFilteredBackground();
                    lastState = 0;
                }
            } else {
                if (lastState != 1) {
                    owner.applyBackground();
                    lastState = 1;
                }
            }
        }
    }

    private String excludedChars = null;

    /**
     * Returns null, meaning accept unchanged, when no character was dropped. Otherwise it returns
     * the kept characters, for example excludedChars "ab" turns typed "cab1" into "c1". Spans are
     * copied when the source is Spanned.
     */
    public final class ExcludedCharFilter implements InputFilter {

        private EditFieldWidget owner = EditFieldWidget.this;

        @Override
        public final CharSequence filter(
            CharSequence source, int start, int end, Spanned dest, int dstart, int dend
        ) {

            StringBuilder sb = new StringBuilder(end - start);
            boolean allKept = true;

            for (int i = start; i < end; i++) {
                char c = source.charAt(i);

                if (!owner.excludedChars.contains("" + c)) {
                    sb.append(c);
                } else {
                    allKept = false;
                }

            }

            if (allKept) {
                return null;
            }

            if (source instanceof Spanned) {
                SpannableString sp = new SpannableString(sb);
                TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                return sp;
            } else {
                return sb;
            }
        }
    }

    /**
     * The autocomplete variant mirrors FocusHandler's typeface, focus styling, padding scaling and
     * collapse flag. It has no touch, selection, attach or blur-helper overrides.
     */
    final class AutoCompleteField extends AutoCompleteTextView
        implements PaddedWidget, TimeRange {

        private EditFieldWidget owner = EditFieldWidget.this;
        private int scalePercent;
        private boolean expanded = false;

        public AutoCompleteField(Context context) {
            super(context);
        }

        @Override
        public final void setTypeface(Typeface tf, int style) {
            if (style > 0) {
                this.setTypeface(tf);
                int fakeStyle = tf != null ? tf.getStyle() : 0;
                int need = style & ~fakeStyle;
                this.getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
                this.getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
            } else {
                this.getPaint().setFakeBoldText(false);
                this.getPaint().setTextSkewX(0);
                this.setTypeface(tf);
            }
        }

        @Override
        protected final void drawableStateChanged() {
            super.drawableStateChanged();
            owner.applyFocusStyle();
        }

        @Override
        public final long getStartTime() {
            return AppConfig.getConfigValue("TextAreaWidth");
        }

        @Override
        public final long getEndTime() {
            if (owner.multiLine) {
                return AppConfig.getConfigValue("TextAreaHeight");
            }
            return AppConfig.getConfigValue("TextBoxHeight");
        }

        @Override
        public final void setExpanded(boolean val) {
            this.expanded = val;
        }

        @Override
        public final boolean isExpanded() {
            return this.expanded;
        }

        /**
         * Uses the same truncating percentage as FocusHandler, working on the owner's rects.
         */
        @Override
        public final void setScrollOffset(int scrollPercent) {
            scalePercent = scrollPercent;
            if (owner.basePadding != null) {
                int paddingLeft = owner.basePadding.left;
                int paddingTop = owner.basePadding.top;
                int paddingRight = owner.basePadding.right;
                int paddingBottom = owner.basePadding.bottom;
                owner.padding.left = (paddingLeft * scrollPercent) / 100;
                owner.padding.top = (paddingTop * scrollPercent) / 100;
                owner.padding.right = (paddingRight * scrollPercent) / 100;
                owner.padding.bottom = (paddingBottom * scrollPercent) / 100;
            }
            owner.applyBackground();
        }

        @Override
        public final void onAttached() {
            this.setScrollOffset(this.scalePercent);
        }

        @Override
        public final String getViewTypeName() {
            return "KonyTextView2";
        }
    }
}
