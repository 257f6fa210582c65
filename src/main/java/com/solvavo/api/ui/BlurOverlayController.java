/*
 * Draws a blurred, tinted copy of a view as an overlay view placed above it. One controller holds
 * at most one BlurView at a time. attachToView inserts it just after a sibling in that sibling's
 * parent, and attachToContainer adds it as the last child of an AnimatedLayout. detach and
 * removeFromContainer remove it and release its RenderScript objects, and replacing an overlay
 * removes and releases the old one first. In BlurView.onDraw the target is drawn into a half-size
 * bitmap, blurred, scaled back up and tinted, and capturing then stops that work until endCapture
 * clears it.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;

import app.layout.AnimatedLayout;

import com.solvavo.android.KonyMain;

public final class BlurOverlayController {
  private BlurView blurView        = null;
  private View     anchorView      = null;
  private ViewGroup parentContainer = null;
  /**
   * Layer index given to the overlay's layout params; it stays Integer.MAX_VALUE until
   * attachToView sets it, and attachToContainer reuses whatever value is held.
   */
  private int  layerIndex = Integer.MAX_VALUE;

  final void endCapture() {
    // Re-enables blurring in onDraw: after each blur pass capturing stays true, so later draws
    // skip the blur and the tint until this is called.
    blurView.capturing = false;
  }

  final void layoutBlur(int l, int t, int r, int b) {
    blurView.layout(l, t, r, b);
  }

  final void attachToView(View sibling, float blurRadius, int layerIndex) {
    this.layerIndex = layerIndex;
    // The sibling must already sit in a ViewGroup; with a null parent the addView call below
    // fails.
    ViewGroup parent = (ViewGroup) sibling.getParent();
    if(blurView != null) {
      ViewGroup oldParent = (ViewGroup) blurView.getParent();
      if(oldParent != null)
        oldParent.removeView(blurView);
      blurView.releaseScript();
    }
    blurView = new BlurView(KonyMain.getActContext());
    anchorView  = sibling;
    parentContainer = parent;
    // The radius is quartered before it reaches ScriptIntrinsicBlur, so 20 becomes 5; that script
    // accepts radii above 0 and up to 25, which inputs above 0 and up to 100 map into.
    blurView.setBlurRadius((float) (blurRadius / 4));
    blurView.setTarget(anchorView);
    AnimatedLayout.LayoutParams _params = new AnimatedLayout.LayoutParams(0, 0);
    _params.layerIndex = this.layerIndex;
    blurView.setLayoutParams(_params);
    // Inserting at the sibling's index plus one places the overlay directly after the sibling, so
    // it draws on top of it.
    parentContainer.addView(blurView, parent.indexOfChild(sibling) + 1);
    if(parentContainer instanceof AnimatedLayout) {
      ((AnimatedLayout)parentContainer).cachedViews.clear();
    }
    anchorView.forceLayout();
  }

  /**
   * Does nothing when no overlay is attached, and it does not change LuaForm.activeCount.
   */
  final void detach() {
    if(blurView != null) {
      parentContainer.removeView(blurView);
      blurView.releaseScript();
      blurView = null;
      if(parentContainer instanceof AnimatedLayout) {
        ((AnimatedLayout)parentContainer).cachedViews.clear();
      }
    }
  }

  /**
   * Each call adds one to LuaForm.activeCount; replacing an existing overlay first subtracts
   * one, so the net count stays the same.
   */
  public final void attachToContainer(AnimatedLayout container, float blurRadius) {
    if(blurView != null) {
      container.removeView(blurView);
      blurView.releaseScript();
      LuaForm.activeCount--;
    }

    blurView = new BlurView(KonyMain.getActContext());
    blurView.setBlurRadius((float) (blurRadius / 4));
    blurView.setTarget(container);
    AnimatedLayout.LayoutParams _params = new AnimatedLayout.LayoutParams(0, 0);
    _params.layerIndex = layerIndex;
    blurView.setLayoutParams(_params);
    // Added as the last child, so the overlay draws above the container's other children; the
    // container is also the blur target, which is why onDraw needs the capturing flag.
    container.addView(blurView);
    container.cachedViews.clear();
    LuaForm.activeCount++;
  }

  public final void removeFromContainer(AnimatedLayout container) {
    if(blurView != null) {
      container.removeView(blurView);
      blurView.releaseScript();
      blurView = null;
      container.cachedViews.clear();
      LuaForm.activeCount--;
    }
  }

  public final BlurView getBlurView() {
    return blurView;
  }

  public final class BlurView extends View {
    private Allocation           inputAllocation;
    private Allocation           outputAllocation;
    /**
     * Tint drawn over the blurred image; the constructor copies it into backgroundColor.
     */
    private int                  overlayColor    = Color.parseColor("#227F7F7F");
    private Bitmap               bitmap;
    private Canvas               canvas;
    public boolean			         capturing	= false;
    private RenderScript         renderScript    = null;
    private ScriptIntrinsicBlur  blurScript      = null;
    private View                 target          = null;
    private int                  downsampleFactor;
    private int                  backgroundColor;

    public BlurView(Context context) {
      super(context);
      // Each BlurView creates its own RenderScript context and blur script; releaseScript destroys
      // both, and the view cannot blur after that.
      renderScript   = RenderScript.create(context);
      blurScript     = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
      downsampleFactor = 2;
      backgroundColor  = overlayColor;
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected final void onDraw(Canvas c) {
      super.onDraw(c);
      // While capturing is true or no target is set, only the base drawing happens.
      if(!capturing && target != null) {
        // Render the target at reduced size, blur it, then draw it scaled back up
        int width  = target.getMeasuredWidth();
        int height = target.getMeasuredHeight();
        // Example: with downsampleFactor 2, a 300 by 200 target gives a 150 by 100 bitmap;
        // Bitmap.createBitmap throws on a zero dimension, so the target must measure at least 2
        // pixels each way.
        bitmap = Bitmap.createBitmap(width / downsampleFactor, height / downsampleFactor, Bitmap.Config.ARGB_8888);
        boolean canvasScaled = false;
        if(bitmap != null) {
          canvasScaled = true;
          canvas = new Canvas(bitmap);
          // Shrinks the target's drawing by the same factor so that it fits the smaller bitmap.
          canvas.scale((float) (1.0f / downsampleFactor), (float) (1.0f / downsampleFactor));
        }
        if(canvasScaled) {
          // Set before the target draws because the target may draw this overlay as its own child,
          // as in the container case; the nested onDraw then returns early instead of recursing.
          capturing = true;
          target.draw(canvas);
          Bitmap blurred = blurBitmap(bitmap);
          c.save();
          // Scaling by the factor stretches the half-size result back to the target's size, 150 by
          // 100 back to 300 by 200.
          c.scale(downsampleFactor, downsampleFactor);
          c.drawBitmap(blurred, 0, 0, null);
          c.restore();
        }
        // Drawn after the blurred bitmap so that the tint lies over it.
        c.drawColor(backgroundColor);
      }
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
    }

    public final void setTarget(View sibling) {
      target = sibling;
    }

    private void releaseScript() {
      blurScript.destroy();
      renderScript.destroy();
    }

    public final void setBlurRadius(float radius) {
      blurScript.setRadius(radius);
    }

    public final Bitmap blurBitmap(Bitmap bitmap) {
      Bitmap _bitmap;
      // The result has the same size and config as the source, and the source bitmap is not
      // modified.
      _bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

      if(_bitmap == null) {
        return null;
      }

      inputAllocation  = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
      // The output shares the input's type, so the blurred pixels copy straight into a bitmap of
      // equal size.
      outputAllocation = Allocation.createTyped     (renderScript, inputAllocation.getType());

      inputAllocation.copyFrom(bitmap);

      blurScript.setInput(inputAllocation);
      blurScript.forEach (outputAllocation);

      outputAllocation.copyTo(_bitmap);

      // Both allocations are destroyed on every call; only the RenderScript context and the blur
      // script last between blurs.
      inputAllocation.destroy();
      outputAllocation.destroy();

      return _bitmap;
    }
  }
}
