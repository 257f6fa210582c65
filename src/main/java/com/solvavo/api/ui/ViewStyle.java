package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.widget.TextView;

import app.layout.PaddedDrawable;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.InputStream;

/**
 * A skin: the background colour, border, corner radius and font a widget's view is drawn with.
 * Its lengths are given in dp and handed to views in pixels. The statics load images and convert
 * dp for every widget view.
 */
public class ViewStyle {
    private int backgroundColor = Color.TRANSPARENT;
    private int borderColor = Color.TRANSPARENT;
    private int borderWidth;
    private int cornerRadius;
    private int textColor = Color.BLACK;
    private int fontSize;
    private int fontStyle = Typeface.NORMAL;
    private Typeface typeface;
    private String backgroundImage;
    private boolean underlined;
    private int[] gradientColors;
    private float[] gradientStops;
    private int gradientAngle = -1;
    private int[] borderGradientColors;
    private float[] borderGradientStops;
    private int borderGradientAngle = -1;
    private int contentPadding;
    private int margin;
    private int backgroundTint;
    /** The platform's text size (sp) a view without a skin font shows. */
    private static final float DEFAULT_TEXT_SIZE = 14f;

    /**
     * A skin from its script table: backgroundColor, borderColor, fontColor (colours as
     * ColorParser reads them), borderWidth, cornerRadius, fontSize (dp), fontStyle ("bold",
     * "italic", "bolditalic"), fontFamily and backgroundImage (names), underline (true for
     * underlined text). Keys may be lower case.
     */
    public ViewStyle(LuaTable skin) {
        Object background = value(skin, "backgroundColor");
        Integer color = ColorParser.parseColor(background);
        if (color != null) {
            this.backgroundColor = color;
        } else if (background instanceof LuaTable) {
            setGradient(gradientColors(background), gradientAngle(background), gradientStops(background));
        }
        color = ColorParser.parseColor(value(skin, "borderColor"));
        if (color != null) {
            this.borderColor = color;
        }
        color = ColorParser.parseColor(value(skin, "fontColor"));
        if (color != null) {
            this.textColor = color;
        }
        this.borderWidth = number(value(skin, "borderWidth"));
        this.cornerRadius = number(value(skin, "cornerRadius"));
        this.fontSize = number(value(skin, "fontSize"));
        Object style = value(skin, "fontStyle");
        if (style instanceof String) {
            String s = ((String) style).toLowerCase();
            this.fontStyle = s.contains("bold") ? (s.contains("italic") ? Typeface.BOLD_ITALIC : Typeface.BOLD)
                    : s.contains("italic") ? Typeface.ITALIC : Typeface.NORMAL;
        }
        Object family = value(skin, "fontFamily");
        if (family instanceof String) {
            this.typeface = Typeface.create((String) family, this.fontStyle);
        }
        this.underlined = Boolean.TRUE.equals(value(skin, "underline"));
        this.contentPadding = number(value(skin, "padding"));
        this.margin = number(value(skin, "margin"));
        color = ColorParser.parseColor(value(skin, "backgroundTintColor"));
        if (color != null) {
            this.backgroundTint = color;
        }
        Object image = value(skin, "backgroundImage");
        if (image instanceof String) {
            this.backgroundImage = (String) image;
        }
    }

    /** A copy to change (a widget's skin updated by a property or an animation). */
    public ViewStyle(ViewStyle other) {
        this.backgroundColor = other.backgroundColor;
        this.borderColor = other.borderColor;
        this.borderWidth = other.borderWidth;
        this.cornerRadius = other.cornerRadius;
        this.textColor = other.textColor;
        this.fontSize = other.fontSize;
        this.fontStyle = other.fontStyle;
        this.typeface = other.typeface;
        this.backgroundImage = other.backgroundImage;
        this.underlined = other.underlined;
        this.gradientColors = other.gradientColors;
        this.gradientStops = other.gradientStops;
        this.gradientAngle = other.gradientAngle;
        this.borderGradientColors = other.borderGradientColors;
        this.borderGradientStops = other.borderGradientStops;
        this.borderGradientAngle = other.borderGradientAngle;
        this.contentPadding = other.contentPadding;
        this.margin = other.margin;
        this.backgroundTint = other.backgroundTint;
    }

    private static Object value(LuaTable skin, String key) {
        Object v = skin.getTable(key);
        return v != LuaNil.nil ? v : skin.getTable(key.toLowerCase());
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    // ----------------------------------------------------------------- gradients

    /**
     * The colours of a gradient value: a table with colors (colour values, or an int[]), angle
     * (degrees) and colorStops (numbers, or a float[]). Null when there are none.
     */
    static int[] gradientColors(Object gradient) {
        Object colors = gradient instanceof LuaTable ? ((LuaTable) gradient).getTable("colors") : null;
        if (colors instanceof int[]) {
            return (int[]) colors;
        }
        if (!(colors instanceof LuaTable)) {
            return null;
        }
        Object[] values = ((LuaTable) colors).getArrayValues();
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            Integer c = ColorParser.parseColor(values[i]);
            result[i] = c != null ? c : Color.TRANSPARENT;
        }
        return result;
    }

    static float[] gradientStops(Object gradient) {
        Object stops = gradient instanceof LuaTable ? ((LuaTable) gradient).getTable("colorStops") : null;
        if (stops instanceof float[]) {
            return (float[]) stops;
        }
        if (!(stops instanceof LuaTable)) {
            return null;
        }
        Object[] values = ((LuaTable) stops).getArrayValues();
        float[] result = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i] instanceof Number ? ((Number) values[i]).floatValue() : 0f;
        }
        return result;
    }

    /** The angle of a gradient value, -1 when it gives none. */
    static int gradientAngle(Object gradient) {
        Object angle = gradient instanceof LuaTable ? ((LuaTable) gradient).getTable("angle") : null;
        return angle instanceof Number ? ((Number) angle).intValue() : -1;
    }

    public final int[] getGradientColors() {
        return this.gradientColors;
    }

    public final float[] getGradientColorStops() {
        return this.gradientStops;
    }

    public final int getGradientAngle() {
        return this.gradientAngle;
    }

    // ----------------------------------------------------------------- changes

    public final void setBackgroundColor(int color) {
        this.backgroundColor = color;
        this.gradientColors = null;
        this.gradientStops = null;
        this.gradientAngle = -1;
        this.backgroundImage = null;
    }

    /** A gradient background (the angle -1 keeps the current one, else 0). */
    public final void setGradient(int[] colors, int angle, float[] stops) {
        this.gradientColors = colors;
        this.gradientStops = stops;
        this.gradientAngle = angle != -1 ? angle : Math.max(this.gradientAngle, 0);
        this.backgroundImage = null;
    }

    public final void setTextColor(int color) {
        this.textColor = color;
    }

    public final void setBorderColor(int color) {
        this.borderColor = color;
        this.borderGradientColors = null;
    }

    /** A gradient border (the angle -1 keeps the current one, else 0). */
    public final void setBorderGradient(int[] colors, int angle, float[] stops) {
        this.borderGradientColors = colors;
        this.borderGradientStops = stops;
        this.borderGradientAngle = angle != -1 ? angle : Math.max(this.borderGradientAngle, 0);
    }

    /** Border width in dp. */
    public final void setBorderWidth(int width) {
        this.borderWidth = width;
    }

    /** Corner radius in dp. */
    public final void setCornerRadius(int radius) {
        this.cornerRadius = radius;
    }

    // ----------------------------------------------------------------- units

    /** dp to pixels at the display's density. */
    public static int dpToPx(int dp) {
        Context context = KonyApplication.getAppContext();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int toPixels(int dp) {
        return dpToPx(dp);
    }

    // ----------------------------------------------------------------- images

    /** An image by file name: from the assets, else a drawable resource of that name. */
    public static Drawable loadDrawable(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        Context context = KonyApplication.getAppContext();
        try (InputStream in = context.getAssets().open(name)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        } catch (java.io.IOException e) {
            // not in the assets: try the resources
        }
        int dot = name.lastIndexOf('.');
        String resName = (dot > 0 ? name.substring(0, dot) : name).toLowerCase();
        int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        return id != 0 ? context.getResources().getDrawable(id, null) : null;
    }

    public static Drawable getDrawable(String name) {
        return loadDrawable(name);
    }

    public static Drawable fromString(String name) {
        return loadDrawable(name);
    }

    public static Drawable drawableFromName(String name) {
        return loadDrawable(name);
    }

    /** An image from a script value: a file name, a drawable, a bitmap or encoded image bytes. */
    public static Drawable fromObject(Object value) {
        if (value instanceof String) {
            return loadDrawable((String) value);
        }
        if (value instanceof Drawable) {
            return (Drawable) value;
        }
        Context context = KonyApplication.getAppContext();
        if (value instanceof Bitmap) {
            return new BitmapDrawable(context.getResources(), (Bitmap) value);
        }
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
        }
        return null;
    }

    public static Drawable drawableFromObject(Object value) {
        return fromObject(value);
    }

    /** The app reset: skins load their images anew each time, so no shared state is kept to drop. */
    public static void reset() {
    }

    /** Detaches a drawable a view no longer shows, so it holds no reference to that view. */
    public static void releaseDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setCallback(null);
        }
    }

    // ----------------------------------------------------------------- the skin's values

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public final int getBorderColor() {
        return this.borderColor;
    }

    /** Border width in pixels. */
    public final int getBorderWidth() {
        return dpToPx(this.borderWidth);
    }

    /** Corner radius as the skin gives it (dp). */
    public final int getCornerRadius() {
        return this.cornerRadius;
    }

    /** Corner radius in pixels. */
    public final int getRadius() {
        return dpToPx(this.cornerRadius);
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final int getFontColor() {
        return this.textColor;
    }

    /** Font size in dp (sp); 0 when the skin sets none. */
    public final int getFontSize() {
        return this.fontSize;
    }

    /** Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC. */
    public final int getFontStyle() {
        return this.fontStyle;
    }

    /** The style of a switch's on/off text (FlexWrapView): the font style. */
    public final int getTextStyle() {
        return this.fontStyle;
    }

    public final int getOnTextColor() {
        return this.textColor;
    }

    public final int getOffTextColor() {
        return this.textColor;
    }

    /** A switch's track colour when on: the background colour; when off: the border colour. */
    public final int getTrackOnDrawable() {
        return this.backgroundColor;
    }

    public final int getTrackOffDrawable() {
        return this.borderColor;
    }

    /** The inset of a switch's thumb within its track: the border width. */
    public final int getInset() {
        return this.borderWidth;
    }

    /** A skin has no disabled look of its own. */
    public final boolean isDisabled() {
        return false;
    }

    /** A thumb colour of a switch; 0 keeps the platform's thumb. */
    public final int getThumbDrawableId() {
        return 0;
    }

    /** The skin's font family in its style; null when the skin names none. */
    public final Typeface getTypeface() {
        return this.typeface;
    }

    public final boolean isUnderlined() {
        return this.underlined;
    }

    /** The text as the skin shows it: underlined when the skin says so. */
    public final CharSequence formatText(String text) {
        return this.underlined ? underlinedText(text) : text;
    }

    /** The text underlined (how a focused text without a focus skin shows). */
    public static CharSequence underlinedText(String text) {
        SpannableString span = new SpannableString(text != null ? text : "");
        span.setSpan(new UnderlineSpan(), 0, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return span;
    }

    public final String getBackgroundImage() {
        return this.backgroundImage;
    }

    /** How the background is drawn: 0 a single colour, 1 a gradient, 2 an image. */
    public final int getBackgroundStyleId() {
        if (this.backgroundImage != null) {
            return 2;
        }
        return this.gradientColors != null && this.gradientColors.length > 1 ? 1 : 0;
    }

    /** The padding (skin key padding, dp) a form keeps around its content, in pixels. */
    public final int getContentPadding() {
        return toPixels(this.contentPadding);
    }

    /** The margin (skin key margin, dp) a view keeps around itself, in pixels. */
    public final int getMargin() {
        return toPixels(this.margin);
    }

    /** True when the skin sets no background of its own, so the view keeps the platform's. */
    public final boolean usesDefaultBackground() {
        return this.backgroundColor == Color.TRANSPARENT && this.gradientColors == null && this.backgroundImage == null;
    }

    /** The skin's background tint (skin key backgroundTintColor); 0 when it sets none. */
    public final boolean hasBackgroundTint() {
        return this.backgroundTint != 0;
    }

    public final int getBackgroundTintColor() {
        return this.backgroundTint;
    }

    public final PorterDuff.Mode getBackgroundTintMode() {
        return PorterDuff.Mode.SRC_IN;
    }

    /** True when the skin sets a font of its own: size, style, family or underline. */
    public final boolean isTextStyleSet() {
        return this.fontSize > 0 || this.fontStyle != Typeface.NORMAL || this.typeface != null || this.underlined;
    }

    // ----------------------------------------------------------------- drawables

    /**
     * The background: a rounded rectangle of the background colour, with the border when
     * withBorder is set; the background image instead when the skin names one.
     */
    public final Drawable createDrawable(boolean withBorder) {
        if (this.backgroundImage != null) {
            Drawable image = loadDrawable(this.backgroundImage);
            if (image != null) {
                return image;
            }
        }
        PaddedDrawable drawable = this.gradientColors != null && this.gradientColors.length > 1
                ? new PaddedDrawable(this.gradientAngle, this.gradientColors, this.gradientStops)
                : new PaddedDrawable(this.gradientColors != null && this.gradientColors.length == 1
                        ? this.gradientColors[0] : this.backgroundColor);
        drawable.setCornerRadius(getRadius());
        if (!withBorder || this.borderWidth <= 0) {
            return drawable;
        }
        if (this.borderGradientColors == null) {
            drawable.setStroke(getBorderWidth(), this.borderColor);
            return drawable;
        }
        // a gradient border: the gradient fills the shape and the background covers it inside
        int width = getBorderWidth();
        PaddedDrawable border = new PaddedDrawable(this.borderGradientAngle, this.borderGradientColors, this.borderGradientStops);
        border.setCornerRadius(getRadius());
        drawable.setCornerRadius(Math.max(getRadius() - width, 0));
        LayerDrawable layers = new LayerDrawable(new Drawable[] {border, drawable});
        layers.setLayerInset(1, width, width, width, width);
        return layers;
    }

    public final Drawable createDrawable() {
        return createDrawable(true);
    }

    /** The background of a form's title bar. */
    public final Drawable getTitleBackgroundDrawable() {
        return createDrawable(true);
    }

    /** The background without the border: a segment's inset rows, whose section draws the border. */
    public final Drawable getAltDrawable() {
        return createDrawable(false);
    }

    public final Drawable getDrawable(boolean withBorder) {
        return createDrawable(withBorder);
    }

    public final Drawable getDrawable() {
        return createDrawable(true);
    }

    public final Drawable createBackground(boolean withBorder) {
        return createDrawable(withBorder);
    }

    public final Drawable createBackground() {
        return createDrawable(true);
    }

    /** The background a focused view draws over its normal one. */
    public final Drawable createFocusBackground() {
        return createDrawable(true);
    }

    /** Gives a text view the skin's font colour, size and style. */
    public final void applyTo(TextView view) {
        view.setTextColor(this.textColor);
        if (this.fontSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.fontSize);
        }
        view.setTypeface(this.typeface != null ? this.typeface : Typeface.defaultFromStyle(this.fontStyle), this.fontStyle);
    }

    /** The skin's font colour only. */
    public final void applyTextColor(TextView view) {
        view.setTextColor(this.textColor);
    }

    /**
     * The skin's font colour, and its size and style when it sets them or when reset is set (a
     * state without a font of its own then takes the platform's font instead of the last one).
     */
    public final void applyTextStyle(TextView view, boolean reset) {
        view.setTextColor(this.textColor);
        if (this.fontSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.fontSize);
        } else if (reset) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
        }
        if (reset || this.fontStyle != Typeface.NORMAL || this.typeface != null) {
            view.setTypeface(this.typeface != null ? this.typeface : Typeface.defaultFromStyle(this.fontStyle), this.fontStyle);
        }
        if (reset || this.underlined) {
            view.setPaintFlags(this.underlined ? view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG
                    : view.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    /** The platform's text look (a view without a skin): black text, default typeface. */
    public static void resetTextStyle(TextView view, boolean underline) {
        applyDefaultTextStyle(view, underline, true);
    }

    /**
     * The platform's text look: black text in the default typeface, underlined when underline is
     * set; reset also gives back the default size (after a skin with a font of its own).
     */
    public static void applyDefaultTextStyle(TextView view, boolean underline, boolean reset) {
        view.setTextColor(Color.BLACK);
        view.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        if (reset) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
        }
        view.setPaintFlags(underline ? view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG
                : view.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
    }

    public static void applyDefault(TextView view, boolean underline) {
        applyDefaultTextStyle(view, underline, false);
    }

    public static void applyDefaultStyle(TextView view, boolean underline) {
        applyDefaultTextStyle(view, underline, false);
    }

    /** A list item's text back to the platform's look. */
    public static void clearTextStyle(TextView view) {
        applyDefaultTextStyle(view, false, true);
    }
}
