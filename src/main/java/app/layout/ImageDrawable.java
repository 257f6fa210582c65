package app.layout;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.solvavo.android.KonyApplication;

/**
 * A decoded image as a button's normal and focused drawable, at the screen's density.
 */
public final class ImageDrawable extends BitmapDrawable {

    public ImageDrawable(Bitmap bitmap) {
        super(KonyApplication.getAppContext().getResources(), bitmap);
    }
}
