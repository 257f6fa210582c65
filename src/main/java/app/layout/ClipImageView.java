package app.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;

/**
 * <code>ClipImageView</code> is a subclass of <code>ImageView</code> which supports setting clip bounds.
 * The clip bounds decide which part of the view is drawn. Apart from that, the behaviour
 * remains the same as the super class <code>ImageView</code>.<BR><BR>
 * 
 *
 * @see android.widget.ImageView
 */
@SuppressLint("ViewConstructor")
public final class ClipImageView extends ImageView {

  /**
   * Clip bounds for this ImageView
   */
  private final Rect clipBounds = new Rect();
  
  /**
   * Creates a <code>ImageView</code> with a context
   * @param ctx context
   */
  public ClipImageView(Context ctx) {
    super(ctx);
  }
  
  @Override
  protected final void onDraw(Canvas canvas) {
    // The initial empty rect clips everything, so nothing is drawn until bounds are set.
    canvas.clipRect(clipBounds);
    super.onDraw(canvas);
  }
  
  /**
   * Set the clip bounds
   * @param left left
   * @param top top
   * @param right right
   * @param bottom bottom
   */
  public final void setClipBounds(int left, int top, int right, int bottom) {
    // If the drawable is not set, nothing to show and hence no need to set the clip bounds.
    if (getDrawable() == null) {
      // Calls made before a drawable is set or before layout are ignored, and the previous bounds
      // stay in place.
      return;
    }
    int drawableWidth = getWidth(), drawableHeight = getHeight();
    if (drawableWidth <= 0 || drawableHeight <= 0) {
      return;
    }
    clipBounds.set(left, top, right, bottom);
    invalidate();
  }

}
