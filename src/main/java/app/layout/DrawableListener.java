package app.layout;

import android.graphics.drawable.Drawable;

/**
 * A simple callback interface that receives a drawable.
 */
public interface DrawableListener {

  /**
   * Called with a drawable
   * @param drawable the drawable
   */
  void onDrawableChanged(Drawable drawable);

}
