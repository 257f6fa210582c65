/*
 * Captures part of the current activity's screen. run draws the window's root view into a
 * full-size ARGB_8888 bitmap, copies the bounds region out of it, and stores that copy in slot 0
 * of the caller's array. It stores null there when memory runs out or when any exception is
 * thrown.
 */
package app.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

final class ScreenshotTask implements Runnable {
	private Rect bounds;
	
	/**
	 * The array is shared with the constructor's caller, which reads slot 0 after run finishes;
	 * run writes that slot on every path.
	 */
	private Bitmap[] result;
	
	ScreenshotTask(Image widget, Rect frame, Bitmap[] image) {
		bounds = frame;
		result = image;
	}
	
	@Override
	public final void run() {
		try {
			int width = bounds.right - bounds.left;
			int height = bounds.bottom - bounds.top;
			
			View view = KonyMain.getActContext().getWindow().getDecorView().getRootView();
			Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			view.draw(c);
			
			// If the bounds reach past the drawn view, createBitmap throws, and the Exception
			// branch turns that into a null result.
			Bitmap s = Bitmap.createBitmap(b, bounds.left, bounds.top, width, height);			
			result[0] = s;
		} catch (OutOfMemoryError e) {
			KonyApplication.getLogger().log(2, "Image", "OutOfMemoryError");
			result[0] = null;
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "Image", e.getMessage());
			result[0] = null;
		}
	}
}
