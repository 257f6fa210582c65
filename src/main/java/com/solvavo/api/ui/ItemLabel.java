package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * An image item with an optional label under it ("KonyImage"), as the image strips, the cover flow
 * and the segment's check items show it. The item sits as child 0 of its container (getContainer),
 * which is what the owners add to their layouts; the label, when set, is child 1.
 */
public class ItemLabel extends ImageView implements TypedView {

	/** Images loaded by name, shared by all items; emptied when the app is reset. */
	private static HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();

	private LinearLayout container;
	private TextView labelView;
	private String label;
	private String labelFont;
	private String labelColor;
	private String imageSource;
	private String defaultImage;
	private Drawable image;
	private Drawable skin;
	private Drawable focusSkin;
	private int[] margins;
	private int gravity = Gravity.CENTER;
	private boolean built = false;

	public ItemLabel(Context context) {
		super(context);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
	}

	/** Drops the shared images. */
	public static void reset() {
		imageCache = new HashMap<String, Drawable>();
	}

	/** Detaches the shared images from the views that showed them, then drops them. */
	public static void clear() {
		for (Drawable d : imageCache.values()) {
			ViewStyle.releaseDrawable(d);
		}
		imageCache.clear();
	}

	private static Drawable loadImage(String name) {
		Drawable d = imageCache.get(name);
		if (d == null) {
			d = ViewStyle.loadDrawable(name);
			if (d != null) {
				imageCache.put(name, d);
			}
		}
		return d;
	}

	/** Shows the named image; when it can't be loaded the default image is shown. */
	public final void setImageSource(String source) {
		imageSource = source;
		Drawable d = source != null ? loadImage(source) : null;
		if (d == null && defaultImage != null) {
			d = loadImage(defaultImage);
		}
		image = d;
		setImageDrawable(d);
	}

	/** The image shown while no image source could be loaded. */
	public final void setSourceImage(String source) {
		defaultImage = source;
		if (image == null) {
			setImageSource(imageSource);
		}
	}

	public final String getImageSource() {
		return imageSource;
	}

	/** The text shown under the image; null removes it. */
	public final void setLabel(String text) {
		label = text;
		if (text == null) {
			if (labelView != null) {
				container.removeView(labelView);
				labelView = null;
			}
			return;
		}
		if (labelView == null) {
			labelView = new TextView(getContext());
			labelView.setGravity(Gravity.CENTER_HORIZONTAL);
			applyLabelStyle();
			container.addView(labelView);
		}
		labelView.setText(text);
		setContentDescription(text);
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabelFont(String fontName) {
		labelFont = fontName;
		applyLabelStyle();
	}

	public final void setTextColor(String color) {
		labelColor = color;
		applyLabelStyle();
	}

	private void applyLabelStyle() {
		if (labelView == null) {
			return;
		}
		if (labelFont != null) {
			labelView.setTypeface(Typeface.create(labelFont, Typeface.NORMAL));
		}
		if (labelColor != null) {
			Integer color = ColorParser.parseColor(labelColor);
			if (color != null) {
				labelView.setTextColor(color);
			}
		}
	}

	public final void setSkin(String skinName) {
		skin = ViewStyle.loadDrawable(skinName);
		container.setBackgroundDrawable(skin);
	}

	public final void setFocusSkin(String skinName) {
		focusSkin = ViewStyle.loadDrawable(skinName);
	}

	public final void setItemMargins(int[] margins) {
		this.margins = margins;
	}

	public final void setItemGravity(int gravity) {
		this.gravity = gravity;
		container.setGravity(gravity);
	}

	public final void alignStart() {
		setItemGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	public final void alignEnd() {
		setItemGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}

	/** The whole width is filled and the height follows the image. */
	public final void fitToWidth() {
		setScaleType(ScaleType.FIT_XY);
		setAdjustViewBounds(true);
	}

	/** The whole height is filled and the width follows the image. */
	public final void fitToHeight() {
		setScaleType(ScaleType.FIT_CENTER);
		setAdjustViewBounds(true);
	}

	/**
	 * Pressed and focused looks: with duplicateState the image takes the container's pressed
	 * state; with focusable the container can take focus and shows the focus skin then.
	 */
	public final void setStateFlags(boolean duplicateState, boolean focusable) {
		setDuplicateParentStateEnabled(duplicateState);
		container.setFocusable(focusable);
		if (focusable) {
			container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					container.setBackgroundDrawable(hasFocus && focusSkin != null ? focusSkin : skin);
				}
			});
		}
	}

	/**
	 * Readies an item that is itself the view of its owner (the cover flow's adapter): it keeps no
	 * container and shows the default image until an image source is set.
	 */
	public final void initView() {
		setAdjustViewBounds(true);
		if (image == null && defaultImage != null) {
			setImageSource(imageSource);
		}
	}

	/** Puts the item into its container, with the margins and gravity set so far. Runs once. */
	public final void buildLayout() {
		if (built) {
			return;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (margins != null) {
			container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams) container.getLayoutParams()).setMargins(margins[0], margins[1], margins[2],
					margins[3]);
		}
		params.gravity = gravity;
		container.setGravity(gravity);
		container.addView(this, 0, params);
		built = true;
	}

	/** The view the owners add: a LinearLayout whose child 0 is this item. */
	public final View getContainer() {
		return container;
	}

	/** Limits the image to the height the layout has for it. */
	public final void setAvailableHeight(int height) {
		setMaxHeight(height);
		requestLayout();
	}

	/** Releases the image and the skins. */
	public final void cleanup() {
		setImageDrawable(null);
		image = null;
		container.setBackgroundDrawable(null);
		skin = null;
		focusSkin = null;
	}

	@Override
	public final String getViewTypeName() {
		return "KonyImage";
	}
}
