/*
 * Builds a ripple background from a theme table: the private constructor parses ripple colors,
 * content layers, an optional mask layer and a padding mode once, and buildDrawable turns that
 * stored description into a new RippleDrawable on each call. Non-mask layers become one drawable
 * or a LayerDrawable in theme order, while the mask layer only limits where the ripple shows. Both
 * create and buildDrawable return null below API 21, so callers must handle a missing provider or
 * drawable.
 */
package app.layout;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.api.ui.ColorParser;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Ripple effect background provider.
 * <p/>
 * Ripples need API 21, so no instance is created on older platforms.
 *
 **/
public final class BackgroundProvider {
    /** ripple color states: 0 : pressed state 1 : normal state */
    private int[] rippleColors;
    /** padding mode */
    private int paddingMode;
    /** background layers */
    private ArrayList<RippleLayer> layers = new ArrayList<RippleLayer>();
    /** mask layer */
    private RippleLayer overlayLayer;

    public final Drawable buildDrawable() {
        //RippleDrawable needs API 21
        if (android.os.Build.VERSION.SDK_INT < 21) {
            return null;
        }

        Drawable result = null;

        Drawable content = null;
        int layerC = layers.size();
        //create renderable content layers
        if (layerC > 0) {
            // One layer is used directly; two or more are wrapped in a LayerDrawable drawn in list
            // order, first at the bottom; with none, content stays null.
            if (layerC == 1) {
                content = layers.get(0).createDrawable();
            } else {
                Drawable[] contentLayers = new Drawable[layerC];
                for(int i = 0; i < layerC; i++){
                    contentLayers[i] = layers.get(i).createDrawable();
                }
                content = new LayerDrawable(contentLayers);
            }
        }

        //pressed and enabled states of the ripple
        int states[][] = {{android.R.attr.state_pressed}, {android.R.attr.state_enabled}};
        // ColorStateList uses the first spec that matches, so the pressed color wins while pressed
        // and the second entry applies to other enabled states; this is why rippleColors is stored
        // pressed first.
        ColorStateList csl = new ColorStateList(states, rippleColors);

        //create mask
        Drawable mask = result;
        if (overlayLayer != null) {
            mask = overlayLayer.createDrawable();
        }
        RippleDrawable drawable = new RippleDrawable(csl, content, mask);
        drawable.setPaddingMode(paddingMode);
        return drawable;
    }

    /**
     * Creates a new background provider from the {@code theme} and {@code widget}.
     *
     * @param theme transposed ripple theme
     * @param widget source widget
     * @return desired instance or {@code null} if not applicable to the platform
     */
    public static BackgroundProvider create(Hashtable theme, LuaWidget widget) {
        //RippleDrawable needs API 21
        if (android.os.Build.VERSION.SDK_INT < 21) {
            return null;
        }

        return new BackgroundProvider(theme, widget);
    }



    /**
     * Lua numbers arrive as Double and flags as Boolean; a value of another type makes the casts
     * below throw ClassCastException.
     */
    private BackgroundProvider(Hashtable theme, LuaWidget widget) {
        //create color state list from theme
        Object rippleColorObj = theme.get("rippleColor");
        // A plain string gives one color for both states; a table supplies separate normal and
        // pressed entries; any other value gives a transparent ripple for both states.
        if (rippleColorObj instanceof String) {
            int color = ColorParser.parseColor(rippleColorObj);

            //ripple normal state and pressed state are the same
            rippleColors = new int[] { color, color };
        } else if (rippleColorObj instanceof LuaTable) {
            Hashtable states = ((LuaTable) rippleColorObj).map;
            int normalColor = ColorParser.parseColor(states.get("normal"));
            int pressedColor = ColorParser.parseColor(states.get("pressed"));

            rippleColors = new int[] { pressedColor, normalColor };
        } else {
            rippleColors = new int[] { Color.TRANSPARENT, Color.TRANSPARENT };
        }

        //create content layer
        Object layersObj = theme.get("contentLayers");
        // Only the array part of contentLayers is read; each entry must be a table whose map holds
        // the settings, and missing keys default to type 0, not a mask, no padding and padding not
        // in pixels.
        if (layersObj != null && layersObj != LuaNil.nil) {
            Vector list = ((LuaTable) layersObj).list;

            int objC = list.size();
            Hashtable layerObj;
            for (int lc = 0; lc < objC; lc++) {
                layerObj = ((LuaTable) list.get(lc)).map;

                Object backgroundObj = layerObj.get("background");
                String background = backgroundObj != null ? (String) backgroundObj : null;

                int backgroundType = 0;
                Object backgroundTypeObj = layerObj.get("backgroundType");
                if (backgroundTypeObj != null) {
                    backgroundType = ((Double) backgroundTypeObj).intValue();
                }

                boolean isMask = false;
                Boolean isMaskObj = (Boolean) layerObj.get("mask");
                if (isMaskObj != null) {
                    isMask = isMaskObj;
                }

                LuaTable paddingLt = null;
                Object paddingObj = layerObj.get("padding");
                if (paddingObj != null) {
                    paddingLt = (LuaTable) paddingObj;
                }

                boolean isInPixel = false;
                Object pixelObj = layerObj.get("paddingInPixel");
                if (pixelObj != null) {
                    isInPixel = (Boolean) pixelObj;
                }

                Rect padding = null;
                if (paddingLt != null) {
                    // Padding is converted to screen pixels relative to the widget's parent, and
                    // the four results are taken as left, top, right and bottom.
                    int[] padArr = widget.convertToScreenPixels(paddingLt, widget.getParent(), isInPixel);
                    padding = new Rect(padArr[0], padArr[1], padArr[2], padArr[3]);
                }

                // Mask entries never join layers, so they shape the ripple but are not drawn as
                // content.
                if (isMask) {
                    //only one mask layer is kept; later mask definitions replace its values
                    if (overlayLayer != null) {
                        overlayLayer.backgroundName = background;
                        overlayLayer.backgroundType = backgroundType;
                        overlayLayer.padding = padding;
                    } else {
                        overlayLayer = new RippleLayer(background, backgroundType, isMask, padding);
                    }
                } else {
                    RippleLayer layer = new RippleLayer(background, backgroundType, isMask, padding);
                    layers.add(layer);
                }
            }
        }

        // Theme value 2 selects PADDING_MODE_NEST; 1, any other number, a missing key or LuaNil
        // give PADDING_MODE_STACK. Example: 2.0 becomes 2, so each layer is inset by the padding
        // of the layer before it.
        int paddingMode = 1;
        Object paddingModeObj = theme.get("paddingMode");
        if (paddingModeObj != null && paddingModeObj != LuaNil.nil) {
            paddingMode = ((Double) paddingModeObj).intValue();
        }
        switch (paddingMode) {
            case 2:
                paddingMode = LayerDrawable.PADDING_MODE_NEST;
                break;

            case 1:
            default:
                paddingMode = LayerDrawable.PADDING_MODE_STACK;
                break;
        }
        this.paddingMode = paddingMode;
    }

    /**
     * Color drawable that can report a chosen padding, so a solid-color layer can take part in the
     * layer padding mode.
     */
    final class PaddedColorDrawable extends ColorDrawable {
        private Rect padding;

        public PaddedColorDrawable(int color) {
            super(color);
        }

        /**
         * Set the padding for the drawable.
         *
         * @param padding padding to report, or {@code null} for the default
         */
        public final void setPadding(Rect padding) {
            this.padding = padding;
        }

        @Override
        public final boolean getPadding(Rect padding) {
            // With padding set, copies it into the out rect and returns true; otherwise defers to
            // ColorDrawable's default.
            if (this.padding != null) {
                padding.set(this.padding);
                return true;
            }
            return super.getPadding(padding);
        }
    }

    /**
     * Stored description of one ripple layer; createDrawable builds a drawable from it on demand.
     */
    final class RippleLayer {
        private String backgroundName;
        int backgroundType;
        private Rect padding;

        public RippleLayer(String background, int backgroundType, boolean isMask, Rect padding) {
            this.backgroundName = background;
            this.backgroundType = backgroundType;

            this.padding = padding;
        }

        public final Drawable createDrawable() {
            // Type 0 passes backgroundName through ColorParser.parseColor and uses the result as a color; type 1
            // looks it up as a skin; any other type yields null.
            Drawable drawable = null;

            //create a content layer either with simple color or image
            if (backgroundType == 0) {
                drawable = new PaddedColorDrawable(ColorParser.parseColor(backgroundName));
                ((PaddedColorDrawable) drawable).setPadding(padding);
            } else if (backgroundType == 1) {
                //create a background layer from skin
                ViewStyle style = SkinResolver.resolve(backgroundName);
                // A null skin leaves drawable null, and the instanceof check below then skips the
                // padding.
                if (style != null) {
                    drawable = style.createDrawable();
                }

                //set the padding if the drawable supports it
                if (drawable instanceof PaddedDrawable) {
                    ((PaddedDrawable) drawable).applyPadding(padding);
                }
            }
            return drawable;
        }
    }
}
