/*
 * Wraps one EditText, or an AutoCompleteTextView when built for autocomplete, in a LinearLayout
 * and configures it from settings made before display. Setters store layout params, input type
 * bits, sign and decimal flags, styles and suggestion items; attach() then adds the field once,
 * applies the input type or password mode, installs a digit key listener for phone-class input,
 * wires the suggestion adapter and calls applyStyles. applyStyles builds a focus-dependent
 * background and text colour list, and both inner field classes call refreshFocusStyle on each
 * drawable state change so the text style tracks focus.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.PaddedDrawable;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;

public final class TextInputWidget extends LinearLayout implements TypedView {

	/**
	 * A negative attribute matches any state where enabled is absent; state lists take the first
	 * matching entry, so applyStyles places this after the focused entry and before the enabled
	 * one.
	 */
	private static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};

	/**
	 * A small helper class to split definition of EditText to its own, so we can do special handling
	 * In this case, we use it to track focus on the field so we can reapply styles as needed
	 */
	final class EditTextField extends EditText {
		/**
		 * Always the enclosing widget; drawableStateChanged uses it to restyle the text when the
		 * field's state changes.
		 */
		private TextInputWidget owner;
		public EditTextField(Context context) {
			super(context);
			// store parent, so we can make proper method calls on it
			owner = TextInputWidget.this;
		}

		/**
		 * Fakes whatever requested style the face cannot supply: need keeps the requested bits the
		 * face lacks, so asking BOLD_ITALIC (3) of a bold face (1) gives 3 & ~1 = 2, meaning no
		 * fake bold but a -0.25 skew for italic. A style of 0 or less clears both fake effects
		 * first so an earlier bold or skew does not linger.
		 */
		@Override
		public final void setTypeface(Typeface face, int style) {
			if (style > 0) {
				setTypeface(face);

				int typefaceStyle = face == null ? 0 : face.getStyle();
				int need = style & ~typefaceStyle;
				getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
				getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
			}
			else {
				getPaint().setFakeBoldText(false);
				getPaint().setTextSkewX(0);
				setTypeface(face);
			}

		}

		/**
		 * Runs on every drawable state change, such as gaining or losing focus or being disabled,
		 * so the text style for the new state is applied at once.
		 */
		@Override
		protected final void drawableStateChanged() {
			super.drawableStateChanged();
			owner.refreshFocusStyle();

		}

	}


	// small helper to split out autocomplete field into own declaration, so we can extend it in ways specific to the field
	final class AutoCompleteField extends AutoCompleteTextView {
		private TextInputWidget owner;

		public AutoCompleteField(Context context) {
			super(context);
			// store parent object so we can call a few methods directly on it
			owner = TextInputWidget.this;
		}

		/**
		 * Override setTypeface to customize it for this object
		 */
		@Override
		public final void setTypeface(Typeface face, int style) {

			// Same rule as EditTextField.setTypeface: only the requested style bits the face lacks
			// are faked with bold or skew.
			if (style > 0) {
				setTypeface(face);

				int typefaceStyle = face == null ? 0 : face.getStyle();
				int need = style & ~typefaceStyle;
				getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
				getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
			}
			else {
				getPaint().setFakeBoldText(false);
				getPaint().setTextSkewX(0);
				setTypeface(face);
			}
		}

		/**
		 * As in EditTextField, any state change reapplies the focus-dependent text style.
		 */
		@Override
		protected final void drawableStateChanged() {
			super.drawableStateChanged();
			owner.refreshFocusStyle();

		}

	}
	
    /**
     * Params for this wrapper in its parent; setWeight, setFillWidth, setFillHeight and
     * setTextGravity edit them, and attach installs them.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Set by setMultiLine; setMode reads it to add the multi-line input flag.
     */
    private boolean multiLine;
    private ColorStateList textColors;
	/**
	 * Built by applyStyles when a focused background exists; kept so cleanup can detach its
	 * callback.
	 */
	private StateListDrawable stateDrawable;
    /**
     * The field's own background as first created; it is the fallback for styles that use the
     * default and the padding source when no padding was set.
     */
    private Drawable defaultBackground;

    private ViewStyle focusedStyle = null;
    private ViewStyle unfocusedStyle = null;
    /**
     * Explicit padding from setPaddingRect; null means applyStyles takes padding from
     * defaultBackground.
     */
    private Rect padding = null;
    private Drawable focusedBackground = null;
    private Drawable unfocusedBackground = null;

    private LinearLayout.LayoutParams editParams;

    /**
     * Package-visible so the keyboard task can reach it; its concrete class is fixed by the
     * constructor's autocomplete choice.
     */
    EditText editText = null;

    //variable to store current inputType parameter value for editText
    private int inputType = 0;
    // set to 11 when password mode is forced through setInputFlag
    public int specialType = 0;

    /**
     * Fixed at construction; attach checks it before casting editText to AutoCompleteTextView, but
     * setItems casts without checking, so call setItems only on autocomplete widgets.
     */
    private boolean autoComplete = false;
    /**
     * Characters to type before suggestions drop down; passed to the field only when setItems or
     * attach creates an adapter.
     */
    private int threshold = 1;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> items;


    /**
     * Guards attach, since adding editText a second time would throw because it already has a
     * parent.
     */
    private boolean built = false;
    public boolean stylesApplied = true;
    /** Set by the text area before it puts text into the field itself: that change is not reported. */
    public boolean suppressTextChange = false;
    
	/**
	 * Set by setInputFlag codes 5 to 8 and read only in attach, for phone-class input, to build
	 * the DigitsInputListener.
	 */
	private boolean allowSign = false;
	private boolean allowDecimal = false;

    
    public TextInputWidget(Context context, boolean isAutoComplete) {
        super(context);
        autoComplete = isAutoComplete;
        if (autoComplete) {
            editText = new AutoCompleteField(context);
        }
        else {
            editText = new EditTextField(context);
        }
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Lets a touch give the field focus; setEditable(false) turns this off through
        // setFocusable.
        editText.setFocusableInTouchMode(true);
        defaultBackground = editText.getBackground();
    }

    /**
     * Replaces the suggestions with the table's elements, each of which must be a String or the
     * cast throws; an empty table changes nothing. An existing adapter is cleared and refilled,
     * otherwise a new adapter over items is created and set on the field with the current
     * threshold.
     */
    public final void setItems(LuaTable tb){
        if (!tb.list.isEmpty()) {
            int count = tb.list.size();
            String[] itemList = new String[count];
            for (int i = 0; i < count; i++) {
            	itemList[i] = (String)tb.list.elementAt(i);
            }
            
            if (itemList.length > 0) {
                if (items == null) {
                    items = new ArrayList<String>();
                }
                items.clear();
                
                items.addAll(Arrays.asList(itemList));
            }
            
            if (adapter != null) {
                adapter.clear();
                int len = itemList.length;
                for (int ii = 0; ii < len; ii++) {
                        adapter.add(itemList[ii]);
                }
            }else{
                adapter = new ArrayAdapter<String>(KonyMain.getAppContext(), android.R.layout.simple_dropdown_item_1line, items);
                ((AutoCompleteTextView) editText).setThreshold(this.threshold);
                ((AutoCompleteTextView) editText).setAdapter(adapter);
            }
        }
    }

    //Set auto complete items
    public final void setItemList(LuaTable tb){
        // Only stores the items; unlike setItems it never creates or touches an adapter, so the
        // list reaches the field when attach builds one for an autocomplete widget.
        if (!tb.list.isEmpty()) {
            int count = tb.list.size();
            String[] itemList = new String[count];

            for (int i = 0; i < count; i++) {
            	itemList[i] = (String)tb.list.elementAt(i);
            }
            
            if (itemList.length > 0) {
                if (items == null) {
                    items = new ArrayList<String>();
                }
                items.clear();
                items.addAll(Arrays.asList(itemList));
            }
        }
    }

    // Threshold for triggering drop down on autocomplete
    public final void setThreshold2(int threshold) {
        this.threshold = threshold;
    }
    
    /**
     * Only stores the style and its background; nothing shows until applyStyles runs from attach
     * or refreshStyles. A null style leaves focusedBackground null, so applyStyles uses the
     * unfocused background alone.
     */
    public final void setFocusedStyle(ViewStyle focusStyle) {
        focusedStyle = focusStyle;
        if (focusedStyle != null) {
        	// this sets focusedImage
        	focusedBackground = focusedStyle.createBackground(true);
        	// and if it fails to load an image, fall back to default background
        	if (focusedBackground == null && focusedStyle.usesDefaultBackground()) {
        		focusedBackground = defaultBackground;
        	}
        }
        else {
        	focusedBackground = null;
        }
    }
    
    /**
     * A null style yields the default background, unlike setFocusedStyle where it yields null; a
     * style whose background cannot be built and that does not use the default leaves null.
     */
    public final void setUnfocusedStyle(ViewStyle unfocusStyle) {
        unfocusedStyle = unfocusStyle;
        if (unfocusedStyle != null) {
        	// this sets unfocusedImage if it can
        	unfocusedBackground = unfocusedStyle.createBackground(true);
        	// but if it isn't set, then fall back to default background
        	if (unfocusedBackground == null && unfocusedStyle.usesDefaultBackground()) {
        		unfocusedBackground = defaultBackground;
        	}
        }
        else {
        	unfocusedBackground = defaultBackground;
        }
    }

    // applies the given margins to the layout params
    public final void setMargins(int[] parms) {
    	LayoutUtils.applyMargins(parms, this, layoutParams);
    }

    // this sets paddings for a drawable
    public final void setPaddingRect(int[] parms) {
        // Expects at least four values in the order left, top, right, bottom; the rect replaces
        // the default background's padding at the next applyStyles.
        padding = new Rect();
        padding.left = parms[0];
        padding.top = parms[1];
        padding.right = parms[2];
        padding.bottom = parms[3];
    }
    
    /**
     * Formats with the style of the current focus state; a focused widget without a focused style
     * shows the plain text rather than the unfocused style's format.
     */
    public final void setText(String text) {
        CharSequence textStyle = null;
    	if (hasFocus()) {
    		if (focusedStyle != null) {
    			textStyle = focusedStyle.formatText(text);
    		}
    	}
    	else if (unfocusedStyle != null) {
    		textStyle = unfocusedStyle.formatText(text);
    	}
    	CharSequence finalText = textStyle != null ? textStyle : text;

        editText.setText(finalText);
        // Puts the cursor after the last character of the text as the field now holds it.
        editText.setSelection(editText.getText().length());
    }

    public final void setHint(String hint) {
    	editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setHint(hint);
    }

    public final void setHintColor(int textColor) {
        editText.setHintTextColor(textColor);
    }

    public final void setWeight(float weight) {
        // Width 0 lets a LinearLayout parent share space by weight: siblings weighted 1 and 2 get
        // one third and two thirds of the spare width.
        layoutParams.width = 0;
        layoutParams.weight = weight;
    }

    public final void setFillWidth(boolean fillWidth) {
        layoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
        editParams.width = LinearLayout.LayoutParams.FILL_PARENT;
    }

    public final void setFillHeight(boolean fillHeight) {
        layoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
        editParams.height = LinearLayout.LayoutParams.FILL_PARENT;
    }

    public final void setTextGravity(int gravity) {
        // Positions the wrapper in its parent and, as this layout's own gravity, places the inner
        // field within it.
        layoutParams.gravity = gravity;
        setGravity(gravity);
    }

    /**
     * Builds the view once from the settings gathered so far; the sign and decimal flags and the
     * autocomplete items are read only here, so set them first. Later calls return at once.
     */
    public final void attach() {
        if (built)
            return;

        this.setLayoutParams(layoutParams);
        this.addView(editText, editParams);
        
        // Password mode from setInputFlag 11 replaces the stored inputType entirely, so its
        // capitalization and variation bits are not applied.
        if (specialType == 11) {
        	setPasswordMode();
        }
        else {
        	editText.setInputType(inputType);
        }

		// Comes after setInputType, which installs its own key listener; this one limits keys to
		// digits with an optional sign and decimal point, as allowSign and allowDecimal say.
		if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
        	DigitsInputListener digitsListener = new DigitsInputListener(this, allowSign, allowDecimal);
        	editText.setKeyListener(digitsListener);
        }

        // Builds a fresh adapter over items even if setItems made one, so the field gets the
        // current list and threshold.
        if (autoComplete && items != null){
            adapter = new ArrayAdapter<String>(KonyMain.getAppContext(), android.R.layout.simple_dropdown_item_1line, items);
            ((AutoCompleteTextView) editText).setThreshold(threshold);
            ((AutoCompleteTextView) editText).setAdapter(adapter);
        }
        applyStyles();
        built = true;
    }


    // Sets field to only accept one line/row of data.
    public final void setSingleLine() {
        // Also ORs the text class into inputType without applying it; setMode or attach does that.
        // OR keeps a class already set: phone (3) | text (1) is still 3.
        editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        // Set type to text
        inputType |= InputType.TYPE_CLASS_TEXT;
        // Set an explicit 1 line job. 
        editText.setLines(1);
        editText.setMaxLines(1);
        editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL );
    }

    public final void setMultiLine() {
        // Only later setMode calls add the multi-line input flag, so call this before setMode.
        multiLine = true;
        editText.setMinLines(4);
        editText.setGravity(Gravity.LEFT|Gravity.TOP );
    }

    // sets the input mode: password, numeric or alphanumeric
    public final void setMode(int mode) {
        // Each mode replaces the class and keeps the flag bits; modes 0 and 1 drop any variation.
        // Mode 2 keeps a variation unless it is password: TEXT|PASSWORD (0x81) becomes 0x01, while
        // TEXT|EMAIL_ADDRESS (0x21) stays 0x21. Other modes leave inputType as it is but still
        // reapply it.
        switch(mode) {
        case 0: // password
            // set type to text and variation to password
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | (inputType & InputType.TYPE_MASK_FLAGS);
            break;
        case 1: // NUMERIC
            // set type to phone
            inputType = InputType.TYPE_CLASS_PHONE | (inputType & InputType.TYPE_MASK_FLAGS);
            break;
        case 2: // ALPHANUMERIC
            // set type to text, keeping any variation and flags already added, but not password
            inputType = InputType.TYPE_CLASS_TEXT | (inputType & InputType.TYPE_MASK_FLAGS)
                    | ((inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD ? 0 : inputType & InputType.TYPE_MASK_VARIATION);
            break;
        default:
        	break;
        }

        // Added after the switch so every mode, unknown ones included, keeps the multi-line flag.
        if (multiLine)
        	inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;

        editText.setInputType(inputType);
    }
    
    public final void setMaxLength(int maxlen) {
    	// A negative length is ignored; otherwise all existing filters are replaced by one length
    	// filter and longer text is cut, so "abcdef" with maxlen 4 becomes "abcd".
    	if (maxlen>=0) {
    		int curlen;
    		String curstring;
    		
	    	editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlen) });
	    	curstring = getCharacters();
	    	curlen    = curstring.length();
			
	    	if(maxlen < curlen)
	    	{
	    		editText.setText(curstring.substring(0, maxlen));
	    	}
	    }
	}
    
	public final String getCharacters() {
		return editText.getText().toString();
	}
    
    /**
     * Detaches every drawable's callback so none keeps a reference to the field, then drops them
     * and removes the field's background.
     */
    public final void cleanup() {
        if (defaultBackground != null) {
            defaultBackground.setCallback(null);
        }
        defaultBackground = null;
		if (stateDrawable != null) {
	        stateDrawable.setCallback(null);
		}
        stateDrawable = null;
		if (unfocusedBackground != null) {
	        unfocusedBackground.setCallback(null);
		}
		unfocusedBackground = null;
		if (focusedBackground != null) {
	        focusedBackground.setCallback(null);
		}
        focusedBackground = null;
        editText.setBackgroundDrawable(null);
    }
    
    public final void setEditable(boolean isEditable) {
        // Disabling also makes the field unfocusable; setFocusable(true) does not restore focus on
        // touch, so enabling sets that again.
        editText.setEnabled(isEditable);
        editText.setFocusable(isEditable);
        if (isEditable)
            editText.setFocusableInTouchMode(isEditable);
    }

    // Applies padding, focused/unfocused backgrounds and text colors to the field,
    // then refreshes the text style for the current focus state
    public final void applyStyles() {
    	boolean usePadding = false;
		Rect finalPadding = new Rect();
        if (padding != null) {
        	// user has set padding via setPaddingRect()
        	finalPadding = padding;
        	usePadding = true;
        }
        else {
            // getPadding fills finalPadding and returns whether the default background has padding
            // at all; false leaves the custom backgrounds unpadded.
            usePadding = defaultBackground.getPadding(finalPadding);
        }
    	// Only PaddedDrawable backgrounds are given the padding; other drawables keep their own.
    	if (usePadding && unfocusedBackground != null && unfocusedBackground instanceof PaddedDrawable) {
    		((PaddedDrawable)unfocusedBackground).applyPadding(finalPadding);
    	}    	
    	if (usePadding && focusedBackground != null && focusedBackground instanceof PaddedDrawable) {
    		((PaddedDrawable)focusedBackground).applyPadding(finalPadding);
    	}
    	
		// if user hasn't set any focusedImage or unfocusedImage, then null out focusedImage since
		// we will assume they want it to look like default background
		if (unfocusedBackground == defaultBackground && focusedBackground == defaultBackground) {
			focusedBackground = null;
		}

        // A state list picks the first matching entry: a focused field shows focusedBackground,
        // while disabled and enabled fields show the unfocused background.
        if (focusedBackground != null) {
            stateDrawable = new StateListDrawable();
            stateDrawable.addState(FOCUSED_STATE_SET, focusedBackground);
            stateDrawable.addState(DISABLED_STATE_SET, unfocusedBackground);
            stateDrawable.addState(ENABLED_STATE_SET, unfocusedBackground);
        	DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState)stateDrawable.getConstantState();
        	// Constant size makes the list measure as its largest entry, so switching backgrounds
        	// on focus does not resize the field.
        	dcs.setConstantSize(true);
        	
            editText.setBackgroundDrawable(stateDrawable);
        }
        else {
        	editText.setBackgroundDrawable(unfocusedBackground);
        	if (padding != null && unfocusedBackground == defaultBackground)
        		// setting manual padding and default so this is valid to be called
        		editText.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
        int states[][] = { FOCUSED_STATE_SET, DISABLED_STATE_SET, ENABLED_STATE_SET };
        // Same first-match order as the backgrounds. The focused colour falls back to the
        // unfocused style's colour, then black; with no focused style and a red unfocused style,
        // all three entries are red.
        int colors[] = { (focusedStyle != null ? focusedStyle.getTextColor() : (unfocusedStyle == null ? Color.BLACK : unfocusedStyle.getTextColor())), (unfocusedStyle != null? unfocusedStyle.getTextColor() : Color.BLACK), (unfocusedStyle != null? unfocusedStyle.getTextColor() : Color.BLACK) };
    	textColors = new ColorStateList(states, colors);
        editText.setTextColor(textColors);

		refreshFocusStyle();
    }

    /**
     * Picks the text style for the field's current focus. The style for that state is applied with
     * true whenever the other state's style sets a text style, else with whether it sets one
     * itself; with no style for that state the default text style is used, passing true under the
     * same condition.
     */
    private void refreshFocusStyle() {
        stylesApplied = true;
        if (editText.isFocused()) {
        	if (focusedStyle != null) {
                if (unfocusedStyle != null && unfocusedStyle.isTextStyleSet()) {
                    focusedStyle.applyTextStyle(editText, true);
                }
                else {
                	focusedStyle.applyTextStyle(editText, focusedStyle.isTextStyleSet());
                }
        	}
        	else {
        		if (unfocusedStyle != null && unfocusedStyle.isTextStyleSet()) {
        			ViewStyle.applyDefaultTextStyle(editText, false, true);
        		}
        		else {
        			ViewStyle.applyDefaultTextStyle(editText, false, false);
        		}
        	}
        }
        else {
        	if (unfocusedStyle != null) {
                if (focusedStyle != null && focusedStyle.isTextStyleSet()) {
                    unfocusedStyle.applyTextStyle(editText, true);
                }
                else {
                	unfocusedStyle.applyTextStyle(editText, unfocusedStyle.isTextStyleSet());
                }
        	}
        	else {
        		if (focusedStyle != null && focusedStyle.isTextStyleSet()) {
        			ViewStyle.applyDefaultTextStyle(editText, false, true);
        		}
        		else {
        			ViewStyle.applyDefaultTextStyle(editText, false, false);
        		}
        	}
        }
    }

    /**
     * Codes 1 to 4, 9 and 10 OR bits into inputType without applying them; setMode or attach does
     * that. Codes 5 to 8 set or clear the sign and decimal flags for phone input. Code 11 applies
     * password mode now and records it so attach applies it again. Other codes are ignored.
     */
    public final void setInputFlag(int inputFlag) {
        switch(inputFlag) { // inputFlag
        case 1:
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            break;
        case 2:
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            break;
        case 3:
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            break;
        case 4:
            inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            break;
        case 5:
        	allowSign = true;
        	break;
        case 6:
        	allowDecimal = true;
        	break;
        case 7:
        	allowSign = true;
        	allowDecimal = true;
        	break;
        case 8:
        	allowSign = false;
        	allowDecimal = false;
        	break;
        case 9:
            inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            break;
        case 10: 
            inputType |= InputType.TYPE_TEXT_VARIATION_URI;
            break;

        case 11:
            specialType = inputFlag;
            setPasswordMode();
            break;

        default:            
        }
    }

    /**
     * The class becomes NUMBER whatever inputType holds, and the transformation masks each
     * character shown.
     */
    private void setPasswordMode() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    
    public final void setFocus() {
    	editText.requestFocus();
    	// Posted so the keyboard request runs from the message queue after the focus request, not
    	// inside this call.
    	editText.post(new ShowKeyboardTask(this));
    }
    
    public final void addTextWatcher(TextWatcher watcher) {
    	editText.addTextChangedListener(watcher);
    }

    
    public final void setEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        editText.setOnEditorActionListener(editorActionListener);
    }

    
    /**
     * Registered on the inner field, so the listener receives editText as the view, not this
     * wrapper.
     */
    @Override
	public final void setOnFocusChangeListener(OnFocusChangeListener listener) {
		editText.setOnFocusChangeListener(listener);
	}

    
    public final void removeTextWatcher(TextWatcher watcher) {
    	editText.removeTextChangedListener(watcher);
    }
    
    public final View getEditText() {
    	return editText;
    }
    
    /**
     * Rebuilds both backgrounds from the stored styles and reapplies everything; unlike attach it
     * can run any number of times.
     */
    public final void refreshStyles() {
        setUnfocusedStyle(unfocusedStyle);
        setFocusedStyle(focusedStyle);
    	applyStyles();
    }
    
    public final void setDescription(String text) {
        if (KonyMain.mSDKVersion > 3) {
            editText.setContentDescription(text);
        }
    }
    
    /*
     * Name reported for this widget type
     */
    @Override
    public final String getViewTypeName() {
        return "KonyTextView";
    }

}
