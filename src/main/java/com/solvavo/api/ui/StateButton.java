/*
 * A button that keeps separate styles for the normal, focused, pressed and disabled states and
 * turns them into a StateListDrawable background, a ColorStateList text colour and an optional
 * background tint list, all inside refreshBackground. The button wraps itself in a LinearLayout
 * container: widthLayoutParams place the container in its parent, and buttonLayoutParams size the
 * button inside it. The style and image setters only store drawables and sizes, and
 * refreshBackground applies them; attachToParent, applyLayoutParams, setScrollOffset, refreshAll
 * and the stream loader all call it. Images from a URI, bytes, a bitmap or a stream (the stream is
 * decoded on an AsyncTask) replace the normal and focused backgrounds and turn on aspect-ratio
 * measuring. The button also builds a context menu from entries, draws an optional badge and
 * passes its layout and drawing events to a blur helper.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import app.layout.BackgroundProvider;
import app.layout.ImageDecoder;
import app.layout.ImageDrawable;
import app.layout.PaddedDrawable;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

public final class StateButton extends AppCompatButton implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, PaddedWidget {

    /**
     * A negative attribute in a state set matches when that state is absent, so this entry matches
     * any view that is not enabled.
     */
    private final static int[]   DISABLED_STATE_SET = { -android.R.attr.state_enabled };

    private Context context;
    /**
     * When these image drawables are non-null, refreshBackground copies them over normalBackground
     * and focusedBackground; after a bitmap load both fields point to the same ImageDrawable.
     */
    private Drawable normalImage = null;
    private Drawable focusedImage = null;
    /**
     * Rebuilt on each refreshBackground that takes the multi-state path, and set to null in
     * cleanup.
     */
    private StateListDrawable stateBackground;

    private ViewStyle focusedStyle = null;
    private ViewStyle normalStyle = null;
    private ViewStyle pressedStyle = null;
    private ViewStyle disabledStyle = null;
    /**
     * Four margin values copied in by setInsets and also used by ensureMinHeight; both
     * constructors allocate the array so setInsets can write into it.
     */
    private int[] insets;
    /**
     * Stays null until setPaddingRects is called; while scaledPadding is null, refreshBackground
     * takes padding from the default background or from fixed dp values.
     */
    private Rect basePadding = null;
    private Rect scaledPadding = null;
    /**
     * The one decoded bitmap this button holds; recycleBitmap frees it before any replacement is
     * stored.
     */
    private Bitmap bitmap = null;
    private LinearLayout.LayoutParams widthLayoutParams = null;
    private LinearLayout.LayoutParams buttonLayoutParams = null;
    private LinearLayout container = null;
    private Drawable focusedBackground = null;
    private Drawable normalBackground = null;
    private Drawable disabledBackground = null;
    private Drawable pressedBackground = null;

    /**
     * Set only after a bitmap whose larger side is positive is installed, and cleared by
     * setNormalImagePath, so onMeasure never divides by a zero bitmapWidth.
     */
    private boolean aspectRatioEnabled;
    private int bitmapWidth;
    private int bitmapHeight;

    private BlurOverlayController effectHelper = null;

    private boolean attached = false;
    private boolean heightFill;
    /**
     * The last percentage given to setScrollOffset, reapplied by onAttached; it is 0 until
     * setScrollOffset is first called.
     */
    private int scalePercent;
    /**
     * -1 means no override; otherwise updateTextColorForState applies this colour after the state
     * style so it wins.
     */
    private int overrideTextColor = -1;
    /**
     * Captured in init before any style is set; refreshBackground compares the state drawables to
     * it by identity.
     */
    private Drawable defaultBackground;
    private Vector<ContextMenuEntry> menuEntries = null;
    private ContextMenuListener menuListener = null;
    private BadgeRenderer overlay = null;
    /**
     * onDraw draws the badge only while this is true; setOverlayText creates the overlay before it
     * sets this flag to true.
     */
    private boolean overlayVisible = false;
    private boolean selected = false;
    private BackgroundProvider backgroundProvider;
    /**
     * Holds the text colour list and is then overwritten with the tint list whenever tints are
     * applied.
     */
    private ColorStateList textColorList;
    /**
     * Replaced with a new Handler on each post that takes the early path.
     */
    private Handler mHandler;

    public StateButton(Context context, int value) {
        super(context, null, 0);
        this.context = context;
        this.insets = new int[]{0, 0, 0, 0};
        // init must run after context is set, because it builds the container from that context.
        this.init();
    }

    public StateButton(Context context) {
        super(context);
        this.context = context;
        this.insets = new int[]{0, 0, 0, 0};
        this.init();
    }

    private void init() {
        // Captures the theme background before any style replaces it; normalBackground starts as
        // the same object so a button with no normal style still has a background.
        normalBackground = defaultBackground = this.getBackground();
        this.container = new LinearLayout(context);
        this.widthLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Registers the button as its own context menu listener, so onCreateContextMenu builds the
        // menu from menuEntries.
        this.setOnCreateContextMenuListener(this);
        // The drawing cache is turned on only when the SDK version field is above
        // ICE_CREAM_SANDWICH.
        if (KonyMain.mSDKVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.setDrawingCacheEnabled(true);
        }

    }

    /**
     * createDrawable may return null; the default background fills in only when the style reports
     * usesDefaultBackground, otherwise there is no focused drawable. A null style clears it.
     */
    public final void setFocusedStyle(ViewStyle focusedStyle) {
        this.focusedStyle = focusedStyle;
        if(focusedStyle!= null) {
            this.focusedBackground = focusedStyle.createDrawable(true);
            if (this.focusedBackground == null && focusedStyle.usesDefaultBackground()) {
                this.focusedBackground = this.defaultBackground;
            }
        } else {
            focusedBackground = null;
        }
    }

    /**
     * Unlike the other state setters, a null style resets to the default background rather than to
     * null.
     */
    public final void setNormalStyle(ViewStyle normalStyle) {
        this.normalStyle = normalStyle;
        if(normalStyle != null) {
            this.normalBackground = normalStyle.createDrawable(true);
            if (this.normalBackground == null && normalStyle.usesDefaultBackground()) {
                this.normalBackground = this.defaultBackground;
            }
        } else {
            this.normalBackground = this.defaultBackground;
        }
    }

    public final void setPressedStyle(ViewStyle pressedStyle) {
        this.pressedStyle = pressedStyle;
        if(pressedStyle != null) {
            this.pressedBackground = pressedStyle.createDrawable(true);
            if (this.pressedBackground == null && pressedStyle.usesDefaultBackground()) {
                this.pressedBackground = this.defaultBackground;
            }
        } else {
            pressedBackground = null;
        }
    }

    /**
     * There is no default-background fallback here; a null drawable makes refreshBackground use
     * the normal drawable for the disabled state.
     */
    public final void setDisabledStyle(ViewStyle disabledStyle) {
        this.disabledStyle = disabledStyle;
        if(disabledStyle != null) {
            this.disabledBackground = disabledStyle.createDrawable(true);
        }else{
            disabledBackground = null;
        }
    }

    /**
     * Bypasses styles; the next setNormalStyle or refreshAll overwrites it, and so does a non-null
     * normalImage during refreshBackground.
     */
    public final void setNormalBackground(Drawable normalBackground) {
        this.normalBackground = normalBackground;
    }

    /**
     * The array must hold at least four values. They are copied into insets and then passed to
     * LayoutUtils.applyMargins together with the container and its params.
     */
    public final void setInsets(int padding[]) {
        for (int i = 0; i < 4; i++) {
            this.insets[i] = padding[i];
        }
        LayoutUtils.applyMargins(this.insets, this.container, this.widthLayoutParams);
    }

    /**
     * The base copy is kept unchanged so that setScrollOffset always scales from the original
     * values and not from an already scaled result.
     */
    public final void setPaddingRects(int[] padding) {
        // The order is left, top, right, bottom, and the array needs four entries; two separate
        // Rects are built so writing to scaledPadding leaves basePadding as it was.
        this.basePadding = new Rect();
        this.basePadding.left = padding[0];
        this.basePadding.top = padding[1];
        this.basePadding.right = padding[2];
        this.basePadding.bottom = padding[3];
        this.scaledPadding = new Rect();
        this.scaledPadding.left = padding[0];
        this.scaledPadding.top = padding[1];
        this.scaledPadding.right = padding[2];
        this.scaledPadding.bottom = padding[3];
    }

    /**
     * The first branch uses the focused style when the view has focus, and the second uses the
     * normal style when it does not.
     */
    public final void setText(String text) {
        if (this.hasFocus()) {
            applyTextStyle(text,this.focusedStyle);
        } else {
            applyTextStyle(text,this.normalStyle);
        }
    }

    /**
     * The style is chosen by focus at the moment of the call, and the underline span covers the
     * whole text; nothing runs again when focus later changes.
     */
    private void applyTextStyle(String text, ViewStyle style) {
        if(null != style && style.isUnderlined()){
            SpannableString spanString = new SpannableString(text);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            	super.setText(spanString);
        }
        else
        	super.setText(text);
    }


    /**
     * Runs on every drawable-state change (press, focus, enable), so the matching style is
     * reapplied each time.
     */
    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        this.updateTextColorForState();
    }

    /**
     * Padding source: scaledPadding when set; otherwise the default background's own padding;
     * otherwise 12, 8, 12 and 12 dp (left, top, right, bottom) converted with ViewStyle.toPixels.
     */
    public final void refreshBackground() {
        Drawable backgroundProvided = null;
        Rect padding = new Rect();
        if (this.scaledPadding == null) {
            if (this.defaultBackground != null) {
                this.defaultBackground.getPadding(padding);
            } else {
                padding.left = ViewStyle.toPixels(12);
                padding.top = ViewStyle.toPixels(8);
                padding.right = ViewStyle.toPixels(12);
                padding.bottom = ViewStyle.toPixels(12);
            }
        } else {
            padding.left = this.scaledPadding.left;
            padding.right = this.scaledPadding.right;
            padding.top = this.scaledPadding.top;
            padding.bottom = this.scaledPadding.bottom;
        }
        {
            // A drawable from the provider takes priority: it is applied on its own with the
            // computed padding, and the method returns before text colours, tints and
            // updateTextColorForState are applied.
            if (this.backgroundProvider != null) {
                backgroundProvided = this.backgroundProvider.buildDrawable();
            }

            if (backgroundProvided != null) {
                this.setBackgroundDrawable(backgroundProvided);
                this.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                return;
            } else {
                // The fields are reassigned, not shadowed, so an image set once keeps winning on
                // every later refresh while normalImage or focusedImage stays non-null.
                if (this.focusedImage != null)
                    this.focusedBackground = this.focusedImage;
                if (this.normalImage != null)
                    this.normalBackground = this.normalImage;
                if (this.normalBackground instanceof PaddedDrawable)
                    ((PaddedDrawable)this.normalBackground).applyPadding(padding);

                // When normal, focused and pressed are all the default background, the states look
                // the same, so focused and pressed are dropped and the single-drawable path below
                // can be taken if disabled is also null.
                if (this.normalBackground == this.defaultBackground && this.focusedBackground == this.defaultBackground && this.pressedBackground == this.defaultBackground) {
                    this.focusedBackground = null;
                    this.pressedBackground = null;
                }
                // When only focused and pressed are the default while normal differs, pressed is
                // dropped, so the state list falls back to the focused drawable for presses.
                if (this.focusedBackground == this.defaultBackground && this.pressedBackground == this.defaultBackground)
                    this.pressedBackground = null;

                // Clearing the background first makes the view treat normalBackground as a new
                // drawable even when it is already the current one.
                if (this.focusedBackground == null && this.pressedBackground == null && this.disabledBackground == null) {
                    this.setBackgroundDrawable(null);
                    this.setBackgroundDrawable(this.normalBackground);
                    if (this.normalBackground instanceof PaddedDrawable)
                        ((PaddedDrawable)this.normalBackground).getPadding(padding);
                    this.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                } else {
                    if (this.focusedBackground instanceof PaddedDrawable)
                        ((PaddedDrawable)this.focusedBackground).applyPadding(padding);
                    if (this.pressedBackground instanceof PaddedDrawable)
                        ((PaddedDrawable)this.pressedBackground).applyPadding(padding);
                    if (this.disabledBackground instanceof PaddedDrawable)
                        ((PaddedDrawable)this.disabledBackground).applyPadding(padding);
                    // StateListDrawable uses the first entry whose state set matches, so
                    // pressed+focused comes before focused alone and enabled before disabled. For
                    // example, a view that is pressed and enabled but not focused skips the first
                    // two entries and matches PRESSED_ENABLED_STATE_SET. Pressed falls back to
                    // focused, and disabled falls back to normal.
                    this.stateBackground = new StateListDrawable();
                    this.stateBackground.addState(PRESSED_ENABLED_FOCUSED_STATE_SET, (pressedBackground != null) ? pressedBackground : focusedBackground);
                    this.stateBackground.addState(FOCUSED_STATE_SET, this.focusedBackground);
                    this.stateBackground.addState(PRESSED_ENABLED_STATE_SET, (pressedBackground != null) ? pressedBackground : focusedBackground);
                    this.stateBackground.addState(ENABLED_STATE_SET, this.normalBackground);
                    this.stateBackground.addState(DISABLED_STATE_SET, (disabledBackground != null) ? disabledBackground : normalBackground);




                    this.setBackgroundDrawable(this.stateBackground);
                    ((DrawableContainer.DrawableContainerState)this.stateBackground.getConstantState()).setConstantSize(true);
                    // When any state drawable is a PaddedDrawable, the padding has already gone to
                    // those drawables through applyPadding and setPadding is skipped; otherwise
                    // the view gets the padding directly.
                    if (this.normalBackground instanceof PaddedDrawable || this.focusedBackground instanceof PaddedDrawable || this.pressedBackground instanceof PaddedDrawable
                            || this.disabledBackground instanceof PaddedDrawable)
                        ;
                    else
                        this.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                }
            }

            //Font

            int[][] stateSets = {PRESSED_ENABLED_FOCUSED_STATE_SET, FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, DISABLED_STATE_SET, ENABLED_STATE_SET};
            // Each fallback builds on the one before: focus falls back to normal, pressed to
            // focus, and normal to black, while disabled falls back to gray on its own. With only
            // a red normal style, every state is red except disabled, which is gray.
            int normalColor = (this.normalStyle != null)? this.normalStyle.getTextColor() :  android.graphics.Color.BLACK ;
            int focusColor = (this.focusedStyle != null)? this.focusedStyle.getTextColor() : normalColor ;
            int pressColor = (this.pressedStyle != null)? this.pressedStyle.getTextColor() : focusColor ;
            int disableColor = (this.disabledStyle != null)? this.disabledStyle.getTextColor() : android.graphics.Color.GRAY ;

            // The order must match stateSets entry for entry. Pressed appears twice because both
            // pressed state sets get the same colour.
            int[] colorList = {pressColor, focusColor, pressColor, disableColor, normalColor};

            // This list is applied now, but updateTextColorForState at the end may then override
            // it through a style's applyTo or the override colour.
            this.textColorList =  new ColorStateList(stateSets, colorList);
            this.setTextColor(this.textColorList);

            //Tints
            if(
                    (this.normalStyle != null && this.normalStyle.hasBackgroundTint() && this.normalStyle.getBackgroundTintColor() != 0)
                    || (this.focusedStyle != null && this.focusedStyle.hasBackgroundTint() && this.focusedStyle.getBackgroundTintColor() != 0)
                    || (this.pressedStyle != null && this.pressedStyle.hasBackgroundTint() && this.pressedStyle.getBackgroundTintColor() != 0)
                    || (this.disabledStyle != null && this.disabledStyle.hasBackgroundTint() && this.disabledStyle.getBackgroundTintColor() != 0)
            ){

                // Tints run only when at least one style has a tint flag and a non-zero colour; a
                // missing style adds a 0 tint, and with no qualifying style the existing tint is
                // left as it was.
                int normalTint = this.normalStyle != null?this.normalStyle.getBackgroundTintColor():0  ;
                int focusTint = this.focusedStyle != null?this.focusedStyle.getBackgroundTintColor():0  ;
                int pressTint = this.pressedStyle != null?this.pressedStyle.getBackgroundTintColor():0  ;
                int disableTint = this.disabledStyle != null?this.disabledStyle.getBackgroundTintColor():0  ;

                int[] tintColors = {pressTint, focusTint, pressTint, disableTint, normalTint};
                this.textColorList = new ColorStateList(stateSets, tintColors);
                ViewCompat.setBackgroundTintList(this,this.textColorList);
                // The tint mode always comes from the normal style, or SRC_IN when there is
                // none, whatever state is showing.
                ViewCompat.setBackgroundTintMode(this,this.normalStyle != null?this.normalStyle.getBackgroundTintMode():android.graphics.PorterDuff.Mode.SRC_IN);
            }


        }
        // Reached only on the non-provider path; it reapplies the current state's style on top of
        // the lists set above.
        this.updateTextColorForState();
    }

    /**
     * Precedence is pressed, then focused, then normal, then ViewStyle.applyDefault. Pressed with
     * no pressed style uses the focused style, and focused with no focused style applies nothing,
     * which keeps the last applied style. The override colour goes last so it wins.
     */
    private void updateTextColorForState() {
        if (this.isPressed()) {
            if (this.pressedStyle != null)
                this.pressedStyle.applyTo(this);
            else {
                if (this.focusedStyle != null) {
                    this.focusedStyle.applyTo(this);
                }
            }
        } else if (this.isFocused()) {
            if (this.focusedStyle != null) {
                this.focusedStyle.applyTo(this);
            }
        } else if (this.normalStyle != null)
            this.normalStyle.applyTo(this);
        else {
            ViewStyle.applyDefault(this, false);
        }

        if (this.overrideTextColor != -1) {
            this.setTextColor(this.overrideTextColor);
        }
    }

    /**
     * Decoding comes before recycling, so when decode fails the old bitmap is still freed and the
     * method returns with no new image. Nothing is redrawn until the next refreshBackground.
     */
    public final void loadImageUri(Uri uri) {
        Options options = new Options();
        Bitmap bitmap = ImageDecoder.decode(uri, options);
        this.recycleBitmap();
        if (bitmap == null) return;
        this.bitmap = bitmap;
        this.normalImage = new ImageDrawable(bitmap);
        this.focusedImage = this.normalImage;
        // bitmapWidth always receives the larger side: a 300x200 and a 200x300 image both give
        // bitmapWidth 300 and bitmapHeight 200.
        if (options.outWidth > options.outHeight) {
            this.bitmapWidth = options.outWidth;
            this.bitmapHeight = options.outHeight;
        } else {
            this.bitmapWidth = options.outHeight;
            this.bitmapHeight = options.outWidth;
        }
        if (this.bitmapWidth > 0) {
            this.aspectRatioEnabled = true;
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass finds the width the parent allows; the second pass fixes both dimensions
        // exactly. For example, a width of 300 with bitmapWidth 400 and bitmapHeight 200 gives a
        // height of 150, with integer division truncating.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.aspectRatioEnabled) {
            // Keep the image's aspect ratio at the measured width
            int width = this.getMeasuredWidth();
            int height = width * this.bitmapHeight / this.bitmapWidth;
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Loads through ViewStyle.loadDrawable and turns off aspect-ratio measuring, because the
     * stored dimensions belong to a decoded bitmap; the bitmap field is not touched.
     */
    public final void setNormalImagePath(String path) {
        if (path != null) {
            this.normalImage = ViewStyle.loadDrawable(path);
        }
        else {
            this.normalImage = null;
        }
        this.aspectRatioEnabled = false;
    }

    /**
     * Setting the field to null after recycling keeps a second call from recycling the same bitmap
     * again.
     */
    private void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Decodes the first stream on a background thread; onPostExecute then runs on the UI thread,
     * installs the image and refreshes the background. decodeOptions is filled during decoding and
     * read afterwards for the dimensions.
     */
    final class BitmapLoadTask extends AsyncTask {
        private StateButton owner;
        private Options decodeOptions = new Options();

        BitmapLoadTask() {
            this.owner = com.solvavo.api.ui.StateButton.this;
        }

        @Override
        protected final java.lang.Object doInBackground(java.lang.Object[] streams) {
            return decodeStream((InputStream[])streams);
        }

        @Override
        protected final void onPostExecute(Object cachedImage) {
            Bitmap bitmap = (Bitmap)cachedImage;
            // The bitmap is recycled again here because another load may have stored a bitmap
            // while decoding ran.
            this.owner.recycleBitmap();
            if (bitmap != null) {
                this.owner.setBitmapImage(this.decodeOptions, bitmap);
                this.owner.refreshBackground();
            }
        }

        private Bitmap decodeStream(InputStream[] streams) {
            // Only the first stream is read; a null one gives a null result, and onPostExecute
            // then installs nothing.
            if (streams[0] == null) return null;
            InputStream stream = streams[0];
            Bitmap bitmap = null;
            if (stream != null) {
                bitmap = BitmapFactory.decodeStream(stream, null, this.decodeOptions);
                try {
                    // The stream is closed here after decoding; a close failure is only logged,
                    // and the decoded bitmap is still returned.
                    stream.close();
                }
                catch (IOException e) {
                    KonyApplication.getLogger().log(0, "KonyButton", e.getMessage() + "");
                }
            }
            return bitmap;
        }
    }

    /**
     * Returns before the image is ready: the old bitmap is freed at once, and the new one appears
     * when the task finishes.
     */
    public final void loadImageStream(InputStream stream) {
        if (stream == null) return;
        this.recycleBitmap();
        new BitmapLoadTask().execute(new InputStream[]{stream});
    }

    public final void loadImageBytes(byte[] imgBytes) {
        Options options = new Options();
        // imgBytes must not be null, because its length is read here. Unlike the stream path, this
        // method does not refresh the background.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);
        this.recycleBitmap();
        if (bitmap == null) return;
        this.setBitmapImage(options, bitmap);
        this.bitmap = bitmap;
    }

    public final void setImageBitmap(Bitmap bitmap) {
        this.recycleBitmap();
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // The round trip through JPEG at quality 100 yields a separate decoded copy plus Options
        // holding its size, so the bitmap recycleBitmap later frees is that copy. JPEG has no
        // alpha channel, so the copy is opaque.
        bitmap.compress(CompressFormat.JPEG, 100, byteStream);
        byte[] imgBytes = byteStream.toByteArray();
        if (imgBytes != null && imgBytes.length > 0) {
            Options options = new Options();
            Bitmap tempBitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);
            if (tempBitmap != null) {
                this.setBitmapImage(options, tempBitmap);
                this.bitmap = tempBitmap;
            }
        }
    }

    /**
     * Sets the image drawables and the larger-side and smaller-side dimensions, but not the bitmap
     * field; each caller stores the bitmap itself.
     */
    public final void setBitmapImage(Options options, Bitmap bitmap) {
        this.normalImage = new ImageDrawable(bitmap);
        this.focusedImage = this.normalImage;
        if (options.outWidth > options.outHeight) {
            this.bitmapWidth = options.outWidth;
            this.bitmapHeight = options.outHeight;
        } else {
            this.bitmapWidth = options.outHeight;
            this.bitmapHeight = options.outWidth;
        }
        if (this.bitmapWidth > 0) {
            this.aspectRatioEnabled = true;
        }
    }

    /**
     * Neither a null nor a non-null path changes aspect-ratio measuring; the image takes effect on
     * the next refreshBackground.
     */
    public final void setFocusedImagePath(String path) {
        if (path != null) {
            this.focusedImage = ViewStyle.loadDrawable(path);
        } else {
            this.focusedImage = null;
        }
    }

    public final void setVisibilityState(int widgetType, int visibilityState) {
        if (widgetType == -1) {
            // For widget type -1, any state other than VISIBLE becomes GONE, so INVISIBLE
            // collapses the button; other types pass the state through. The container always gets
            // the raw state.
            int visibility = (visibilityState == View.VISIBLE) ? View.VISIBLE : View.GONE;
            this.setVisibility(visibility);
        } else {
            this.setVisibility(visibilityState);
        }

        this.container.setVisibility(visibilityState);
    }

    public final void setWeight(float weight) {
        // Width 0 together with a weight lets a LinearLayout parent share out the space by weight.
        this.widthLayoutParams.width = 0;
        this.widthLayoutParams.weight = weight;
    }

    public final void setFillWidth(boolean isFill) {
        // Sets fill on both levels: the button inside the container and the container inside its
        // parent.
        this.buttonLayoutParams.width = (isFill) ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
        this.widthLayoutParams.width = (isFill) ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    public final void setFillHeight(boolean isFill) {
        this.buttonLayoutParams.height = (isFill) ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
        // heightFill also gates ensureMinHeight.
        this.heightFill = isFill;
    }

    public final void setGravityValue(int gravity) {
        this.widthLayoutParams.gravity = gravity;
        this.container.setGravity(gravity);
        // Tagging the container with the button lets code that holds only the container reach the
        // button.
        this.container.setTag(this);
    }

    /**
     * The params are changed in place by the size, weight and gravity setters, so this reassigns
     * them to make the container pick up those changes.
     */
    public final void applyLayoutParams() {
        this.container.setLayoutParams(this.widthLayoutParams);
        this.refreshBackground();
    }

    public final void attachToParent() {
        // The guard stops the button from being added to the container twice, since addView fails
        // for a view that already has a parent.
        if (this.attached)
            return;
        this.container.addView(this, buttonLayoutParams);
        this.container.setLayoutParams(widthLayoutParams);
        this.refreshBackground();
        this.attached = true;
    }

    public final View getContainerView() {
        return this.container;
    }

    public final void setTextStyle(ViewStyle viewStyle) {
        // Stored as the override, so the colour survives later state changes and refreshes;
        // passing -1 clears the override.
        this.overrideTextColor = viewStyle.getTextColor();
        this.setTextColor(viewStyle.getTextColor());
    }

    /**
     * Each stored drawable has its callback removed and is passed to ViewStyle.releaseDrawable;
     * afterwards the button has no background, no context menu or click listener and no blur
     * helper.
     */
    public final void cleanup() {
        if (this.stateBackground != null) {
            this.stateBackground.setCallback(null);
        }
        this.stateBackground = null;
        if (this.normalBackground != null) {
            this.normalBackground.setCallback(null);
        }
        ViewStyle.releaseDrawable(this.normalBackground);
        if (this.normalImage != null) {
            this.normalImage.setCallback(null);
        }
        ViewStyle.releaseDrawable(this.normalImage);
        if (this.focusedBackground != null) {
            this.focusedBackground.setCallback(null);
        }
        ViewStyle.releaseDrawable(this.focusedBackground);
        if (this.focusedImage != null) {
            this.focusedImage.setCallback(null);
        }
        ViewStyle.releaseDrawable(this.focusedImage);
        if (this.disabledBackground != null) {
            this.disabledBackground.setCallback(null);
        }
        ViewStyle.releaseDrawable(this.disabledBackground);
        if (this.defaultBackground != null) {
            this.defaultBackground.setCallback(null);
        }
        ViewStyle.releaseDrawable(this.defaultBackground);
        this.setBackgroundDrawable(null);
        this.setOnCreateContextMenuListener(null);
        this.setOnClickListener(null);
        this.releaseEffects();
    }
    @Override
    public boolean post(Runnable action) {
        // From API 24 a view that is not attached holds posted actions until it is attached, so in
        // that case the action goes to a new Handler on the calling thread's looper and runs
        // without waiting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || action == null || this.isAttachedToWindow())
            return super.post(action);
        // Not attached yet: post through a new handler
        mHandler = new Handler();
        return mHandler.post(action);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // The badge is drawn after the button's own content so it appears on top.
        super.onDraw(canvas);
        if (this.overlayVisible) {
            this.overlay.drawBadge(canvas);
        }
    }

    public final void setInteractive(boolean isInteractive) {
        // Click, focus and enabled are switched together, so a non-interactive button also shows
        // its disabled style.
        this.setClickable(isInteractive);
        this.setFocusable(isInteractive);
        this.setEnabled(isInteractive);
    }

    public final void ensureMinHeight(int minHeightHint) {
        // Acts only for fill-height buttons: it computes the needed height from the hint and the
        // insets, and when that differs from the measured height it raises the container's minimum
        // height and requests layout.
        if (!this.heightFill) return;
        int reqdHeight = LayoutUtils.computeHeight(minHeightHint, this.insets);
        if (this.getMeasuredHeight() == reqdHeight) return;
        this.container.setMinimumHeight(reqdHeight);
        this.container.requestLayout();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is rebuilt on each opening, and only enabled entries are added. The item id is
        // menuId.hashCode(), which onMenuItemClick matches back; if two ids share a hash, the
        // first entry in the vector wins.
        menu.clear();
        if (this.menuEntries != null) {
            Iterator<ContextMenuEntry> iterator = this.menuEntries.iterator();
            while(iterator.hasNext()) {
                ContextMenuEntry entry = iterator.next();
                if (entry.enabled) {
                    MenuItem menuItem = menu.add(0, entry.menuId.hashCode(), 0, entry.title);
                    menuItem.setOnMenuItemClickListener(this);
                }
            }
        }
    }

    public final void setContextMenuItems(Vector<ContextMenuEntry> entries) {
        // The vector is kept by reference, so later changes to it show up the next time the menu
        // opens.
        menuEntries = entries;
        this.setOnCreateContextMenuListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false when there is no listener, no entries or no entry whose id hash matches.
        boolean handled = false;
        if (menuListener != null && menuEntries != null) {
            Iterator<ContextMenuEntry> iterator = this.menuEntries.iterator();
            while(iterator.hasNext()){
                ContextMenuEntry entry = iterator.next();
                if (item.getItemId() == entry.menuId.hashCode()) {
                    menuListener.onItemClick(entry);
                    handled = true;
                    break;
                }
            }
        }
        return handled;
    }

    public final void setMenuListener(ContextMenuListener listener) {
        menuListener = listener;
    }

    /**
     * Rebuilds the normal, focused and pressed drawables from the stored styles so changes inside
     * those style objects take effect; the disabled drawable is not rebuilt here.
     */
    public final void refreshAll() {
        this.setNormalStyle(normalStyle);
        this.setFocusedStyle(focusedStyle);
        this.setPressedStyle(pressedStyle);
        this.refreshBackground();
    }

    public final void setOverlayText(String text, ViewStyle ovStyle) {
        // Whitespace-only text hides the badge like null does; the overlay object is kept and
        // reused for the next text. postInvalidate may be called from any thread.
        if (text != null && text.trim().length() > 0) {
            if (overlay == null) {
                overlay = new BadgeRenderer(this);
            }
            overlay.setText(text);
            if (ovStyle != null) {
                overlay.setStyle(ovStyle);
            }
            overlayVisible = true;
        } else {
            if (overlay != null) {
                overlay.setText("");
            }
            overlayVisible = false;
        }
        this.postInvalidate();
    }


    public void setAccessibilityLabel(String label) {
        // Before API 16 a null label is cleared to an empty description instead.
        if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) {
            // Nothing happens at or below CUPCAKE. On JELLY_BEAN and later, a null label marks the
            // button as not important for accessibility but keeps any earlier description.
            if (label != null) {
                this.setContentDescription(label);
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else {
                if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    this.setContentDescription("");
                }
            }
        }
    }

    @Override
    public void setHeight(int height) {
        // Only the container's params change and the superclass is not called, so the height takes
        // effect when the params are next applied through applyLayoutParams or attachToParent.
        this.widthLayoutParams.height = height;
    }

    @Override
    public void setWidth(int width) {
        // Unlike setHeight, this sets both the container's params and the button's own width.
        this.widthLayoutParams.width = width;
        super.setWidth(width);
    }

    @Override
    public void setExpanded(boolean isSelected) {
        // This flag is separate from View.isSelected and only backs isExpanded.
        this.selected = isSelected;
    }

    @Override
    public boolean isExpanded() {
        return this.selected;
    }

    @Override
    public void setScrollOffset(int scalePercent) {
        this.scalePercent = scalePercent;
        if (this.basePadding != null && this.scaledPadding != null) {
            int left = this.basePadding.left;
            int top = this.basePadding.top;
            int right = this.basePadding.right;
            int bottom = this.basePadding.bottom;

            // Scaling always starts from the base values. For example, 50 with a base left of 20
            // gives 10, and 33 with 15 gives 495 / 100 = 4 after truncation. The background is
            // refreshed even when no padding rects are set.
            this.scaledPadding.left = left * scalePercent / 100;
            this.scaledPadding.top = top * scalePercent / 100;
            this.scaledPadding.right = right * scalePercent / 100;
            this.scaledPadding.bottom = bottom * scalePercent / 100;
        }
        this.refreshBackground();
    }

    @Override
    public void onAttached() {
        // Reapplies the last percentage on attach so padding and background match it.
        this.setScrollOffset(this.scalePercent);
    }

    public void setBackgroundProvider(BackgroundProvider prov) {
        // The provider is read on every refreshBackground and takes priority there; setting it
        // does not refresh by itself.
        this.backgroundProvider = prov;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The blur helper gets the new bounds after each layout pass.
        if(this.effectHelper != null)
            this.effectHelper.layoutBlur(l, t, r, b);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // endCapture runs after the superclass has drawn the children.
        if(this.effectHelper != null)
            effectHelper.endCapture();
    }

    public void setEffectParams(float blurVal, float opacity) {
        // A single helper is created lazily and attached again on each call; opacity is truncated
        // to an int, so 0.9f becomes 0.
        if(this.effectHelper == null)
            this.effectHelper = new BlurOverlayController();

        this.effectHelper.attachToView(this, blurVal, (int)opacity);
    }

    public void releaseEffects() {
        if(this.effectHelper != null) {
            // Detaching and dropping the helper stops onLayout and dispatchDraw from calling it;
            // cleanup also uses this.
            this.effectHelper.detach();
            this.effectHelper = null;
        }
    }

    /** The height left inside the row (LayoutSizeIdleHandler); the text grows no taller. */
    public final void setAvailableHeight(int height) {
        // Delegates to TextView.setMaxHeight, which caps the height in pixels.
        setMaxHeight(height);
    }

    @Override
    public String getViewTypeName() {
        // Returns a fixed type name, whatever the runtime class is.
        return "KonyButton";
    }
}
