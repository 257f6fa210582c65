/*
 * Wraps one image for the script runtime and lets scripts decode, measure, crop, split, scale,
 * compress and rotate it, then save it to or look it up in the device gallery. Four of the six
 * constructors end in validateImage, which decodes the data once and stores the decoded Bitmap.
 * decodeBitmap is the shared reader: it branches on the content type and, as a side effect,
 * rewrites the cached width, height and MIME type, so the getters and toRawBytes call it before
 * reading those fields. Edits replace imageData with a new Bitmap-backed ImageData. Gallery saves
 * validate a script table, check permission and storage, then run on MediaSaveThread, which
 * reports back through handler messages.
 */
package app.layout;

import android.annotation.SuppressLint;
import android.app.RecoverableSecurityException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.UiThreadTask;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

public class Image extends KonyJSObject {

    /**
     * Current image content; its content type decides whether decodeBitmap uses it as a Bitmap, a
     * byte array or a stream.
     */
    private ImageData imageData;
    /**
     * Cached pixel width and height; -1 means not known yet, so the getters decode bounds on
     * demand.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    /**
     * Filled from BitmapFactory's outMimeType by decodeBitmap; the Bitmap branch (content type
     * 1004) leaves it null.
     */
    private String mimeType;

    /**
     * Like the ImageData and String constructors, fails with LuaError 1000 through validateImage
     * if nothing can be decoded.
     */
    public Image(Bitmap bmp, long jsContext) {
        this.imageData = new ImageData(bmp, 0L);
        this.jsObject = jsContext;
        validateImage();
    }

    /**
     * Starts from the other image's ImageData reference, but validateImage then assigns a new
     * ImageData, so later edits here replace only this object's field.
     */
    public Image(Image img, long jsContext) {
        this.imageData = img.imageData;
        this.jsObject = jsContext;
        validateImage();
    }

    public Image(ImageData data, long jsContext) {
        this.imageData = data;
        this.jsObject = jsContext;
        validateImage();
    }

    /**
     * If the drawable is not a BitmapDrawable or has no bitmap, imageData stays null and
     * validateImage throws LuaError 1000.
     */
    public Image(String url, long jsContext) {
        Drawable drawable = ViewStyle.getDrawable(url);

        if(drawable instanceof  BitmapDrawable){
            BitmapDrawable bmDrawable = (BitmapDrawable)drawable;
            if(bmDrawable.getBitmap() != null){
                this.imageData = new ImageData(bmDrawable.getBitmap(), 0L);
            }
        }
        this.jsObject = jsContext;
        validateImage();
    }

    /**
     * Snapshots a rendered widget. Errors are logged, not thrown; on failure imageData and
     * jsObject stay unset, because this constructor does not call validateImage.
     */
    public Image(LuaWidget widget, long jsContext) {
        if (widget.getWidgetState() == LuaWidget.KONY_WIDGET_BACKUP) {
            throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
        }
        View wdgt = widget.getWidget();
        Bitmap bmp = null;
        try{
            Bitmap captured;
            if(wdgt instanceof AnimatedLayout.DrawingCacheView){
                // The drawing cache has to be on before getDrawingCache returns content; the
                // snapshot is made with createBitmap before the cache is switched off again.
                wdgt.setDrawingCacheEnabled(true);
                captured = Bitmap.createBitmap(wdgt.getDrawingCache());
                wdgt.setDrawingCacheEnabled(false);
            } else {
                // A view with zero width or height makes createBitmap throw
                // IllegalArgumentException, which the Exception handler below logs.
                captured = Bitmap.createBitmap(wdgt.getWidth(), wdgt.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas();
                c.setBitmap(captured);
                wdgt.draw(c);
            }
            bmp = captured;
        }catch(OutOfMemoryError e){
            KonyApplication.getLogger().log(2, "Image", "OutOfMemoryError");
        }catch(Exception e){
            KonyApplication.getLogger().log(2, "Image", e.getMessage());
        }
        if(bmp != null){
            this.imageData = new ImageData(bmp, 0L);
            this.jsObject = jsContext;
        }
    }

    /**
     * Captures only the part of the widget that is visible on screen, through a ScreenshotTask
     * that runs on the UI thread while this thread waits.
     */
    public Image(LuaWidget widget, long jsContext, byte flags) {
        if (widget.getWidgetState() == LuaWidget.KONY_WIDGET_BACKUP) {
            throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
        }

        View wdgt = widget.getWidget();

        Rect rect = new Rect();
        Bitmap [] bitmap = new Bitmap[1];
        // getGlobalVisibleRect fills rect in window coordinates and returns false when no part of
        // the view is visible, and then the image is left unset.
        boolean canCapture = wdgt.getGlobalVisibleRect(rect);
        if(!canCapture){
            KonyApplication.getLogger().log(2, "Image", "Cannot create image from widget that is out of bounds");
            return;
        }
        // The one-element array lets the task hand its bitmap back to this thread across the
        // UI-thread boundary.
        ScreenshotTask task = new ScreenshotTask(this, rect, bitmap);
        UiThreadTask uiTask = new UiThreadTask(task);
        KonyMain.postToUiThread((Runnable) uiTask);
        // blocks until the capture on the UI thread has finished
        uiTask.waitForCompletion();
        if(bitmap[0] != null){
            this.imageData = new ImageData(bitmap[0], 0L);
            this.jsObject = jsContext;
        }
    }

    /**
     * Decodes the full bitmap. For content types 1003 and 1005 it also runs
     * ImageDecoder.normalizeBitmap with the original data and caches the new size. Any null result
     * ends in LuaError 1000.
     */
    private void validateImage() {
        boolean isValid = false;
        if (imageData != null) {
            Bitmap bitmap = decodeBitmap(false);
            if (bitmap != null) {
                int ctype = this.imageData.getContentType();
                if (ctype == 1003 || ctype == 1005) {
                    bitmap = ImageDecoder.normalizeBitmap(this.imageData.getData(), bitmap);
                    this.mWidth = bitmap.getWidth();
                    this.mHeight = bitmap.getHeight();
                }
                // The decoded bitmap replaces the original data, so after construction the image
                // holds pixels rather than the source bytes.
                this.imageData = new ImageData(bitmap, 0L);
                isValid = true;
            }
        }
        if (!isValid) {
            throw new LuaError(1000, "Error", "Unable to create image from given raw bytes");
        }
    }

    /**
     * Returns the data as a RawBytes object, re-encoding at full quality only when needed: type 0
     * asks for PNG, and any other non -1 type is encoded as JPEG by compress. Example: type 0 with
     * mimeType "image/jpeg" runs compress(0, 1.0) and returns PNG bytes.
     */
    public final ImageData toRawBytes(int type) {
        decodeBitmap(true);
        // Type -1 never re-encodes. With a known MIME type, only types 1 and 0 are checked against
        // it. With no MIME type and any other type, the else branch always compresses.
        if(type == -1 || mimeType != null){
            if(type == 1){
                if(!mimeType.equalsIgnoreCase("image/jpeg") && !mimeType.equalsIgnoreCase("image/jpg")){
                    this.compress(type, 1.0f);
                }
            }else if(type == 0){
                if(!mimeType.equalsIgnoreCase("image/png")){
                    this.compress(type, 1.0f);
                }
            }
        }else{
            this.compress(type, 1.0f);
        }
        return (ImageData) KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{imageData.getData()});
    }

    /**
     * Does a full decode on every call, which also refreshes the cached size and MIME type.
     */
    public final Bitmap getBitmap() {
        Bitmap bitmap = decodeBitmap(false);
        return (bitmap != null) ? bitmap : null;
    }

    /**
     * The first call after compress, which resets the size to -1, reads only the header because it
     * uses a bounds-only decode.
     */
    public final int getWidth() {
        if (mWidth == -1) {
            decodeBitmap(true);
        }
        return mWidth;
    }

    public final int getHeight() {
        if (mHeight == -1) {
            decodeBitmap(true);
        }
        return mHeight;
    }

    /**
     * With isBoundsCheck true, BitmapFactory fills only outWidth, outHeight and outMimeType and
     * returns null, so callers read the fields and not the result. The Bitmap branch ignores the
     * flag and returns the stored object itself.
     */
    private Bitmap decodeBitmap(boolean isBoundsCheck) {
        Bitmap bitmap = null;
        int width = -1;
        int height = -1;
        String mimeType = null;
        if (imageData != null) {
            int contentType = imageData.getContentType();
            if (contentType == 1004) {
                Bitmap speimg = (Bitmap) imageData.getData();
                bitmap = speimg;
                width = speimg.getWidth();
                height = speimg.getHeight();
            } else if (imageData.getContentType() == 1005) {
                byte[] imgBytes = (byte[]) imageData.getData();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = isBoundsCheck;
                bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);
                width = options.outWidth;
                height = options.outHeight;
                mimeType = options.outMimeType;
            } else {
                InputStream is = null;
                try {
                    is = imageData.getInputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = isBoundsCheck;
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                    width = options.outWidth;
                    height = options.outHeight;
                    mimeType = options.outMimeType;
                } catch (IOException ioe) {
                    KonyApplication.getLogger().log(0, "Image", "Unable to decode bitmap bounds: " + ioe);
                } finally {
                    // Runs in finally so the stream is closed on success and failure alike.
                    LuaValues.closeQuietly(is);
                }
            }
        }
        // These writes happen even when nothing was decoded or imageData is null, so a failed
        // decode resets the cache to -1 and null.
        this.mWidth = width;
        this.mHeight = height;
        this.mimeType = mimeType;
        return bitmap;
    }

    /**
     * Non-positive counts are clamped to 1. Width is divided by numOfRows and height by numOfCols,
     * and integer division drops the remainder. Example: 100x60 split into 3 and 2 gives 33x30
     * parts with left 0, 33, 66 and top 0, 30, so pixel column 99 is in no part.
     */
    public static Image[] splitGrid(Image image, int numOfRows, int numOfCols) {
        numOfRows = (numOfRows <= 0) ? 1 : numOfRows;
        numOfCols = (numOfCols <= 0) ? 1 : numOfCols;
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        int partWidth = imgWidth / numOfRows;
        int partHeight = imgHeight / numOfCols;
        // Filled with index i*numOfCols + j, so all parts of one horizontal step come before the
        // next step.
        Rect[] rects = new Rect[numOfRows * numOfCols];
        int index = 0;
        for(int i = 0; i < numOfRows; i++) {
            for(int j = 0; j < numOfCols; j++) {
                // right and bottom carry the part size, not coordinates
                Rect rect = new Rect();
                rect.left = i * partWidth;
                rect.top = j * partHeight;
                rect.right = partWidth;
                rect.bottom = partHeight;
                rects[index++] = rect;
            }
        }
        return cropRegions(image, rects);
    }

    /**
     * Returns null for a null image or an empty rect array. Rects use the {left, top, width,
     * height} convention, and each crop is wrapped as RawBytes and then as a new script Image.
     */
    public static Image[] cropRegions(Image image, Rect[] rects) {
        if(image == null || rects.length == 0) return null;
        Bitmap[] bitmaps = cropBitmaps(image.imageData, rects);
        Image[] outImages = new Image[bitmaps.length];
        for(int i = 0; i < bitmaps.length; i++) {
            outImages[i] = (Image)KonyJSVM.createJSObject("kony.image.Image", new Object[]{(ImageData)KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{bitmaps[i]})});
        }
        return outImages;
    }

    /**
     * Crops a Bitmap directly, or builds a BitmapRegionDecoder for byte or stream data. Any
     * failure throws LuaError 1000, and one null crop aborts the whole batch.
     */
    private static Bitmap[] cropBitmaps(ImageData imgData, Rect[] rects){
        Bitmap bitmap = null;
        BitmapRegionDecoder bitmapRegionDecoder = null;
        int contentType = imgData.getContentType();
        if (contentType == 1004) {
            bitmap = (Bitmap) imgData.getData();
        } else if (contentType == 1005) {
            byte[] imgBytes = (byte[]) imgData.getData();
            try {
                bitmapRegionDecoder = bitmapRegionDecoder.newInstance(imgBytes, 0, imgBytes.length, true);
            } catch (IOException ioe) {
                KonyApplication.getLogger().log(0, "Image", "Failed to crop Image: " + ioe);
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            }
        } else {
            InputStream is = null;
            try {
                try {
                    is = imgData.getInputStream();
                    bitmapRegionDecoder = bitmapRegionDecoder.newInstance(is, true);
                } finally {
                    LuaValues.closeQuietly(is);
                }
            } catch (IOException ioe) {
                KonyApplication.getLogger().log(0, "Image", "Failed to crop Image: " + ioe);
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            }
        }

        if (bitmap == null && bitmapRegionDecoder == null) {
            throw new LuaError(1000, "Error", "Failed to crop iamge");
        }

        Bitmap bmps[] = new Bitmap[rects.length];
        int bmpIdx = 0;
        try {
        for(Rect rect : rects){
            Bitmap bmp = null;
            if(bitmap != null){
                // createBitmap throws IllegalArgumentException when the region reaches outside the
                // source, and that escapes as-is rather than as LuaError.
                bmp = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.right, rect.bottom);
            }else if(bitmapRegionDecoder != null){
                // Converts width and height to absolute edges, e.g. {10, 20, 50, 40} becomes
                // Rect(10, 20, 60, 60).
                Rect r = new Rect(rect.left, rect.top, rect.left + rect.right, rect.top + rect.bottom);
                bmp = bitmapRegionDecoder.decodeRegion(r, null);
            }
            if (bmp == null) {
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            }
            bmps[bmpIdx++] = bmp;
        }
        } finally {
            // Releases the decoder whether the loop finishes or throws.
            if (bitmapRegionDecoder != null) bitmapRegionDecoder.recycle();
        }
        return bmps;
    }

    /**
     * Packs the arguments in the same width and height convention, so crop(10, 20, 50, 40) yields
     * a 50x40 image starting at (10, 20), which replaces the data and cached size.
     */
    public final void crop(int x, int y, int width, int height) {
        Bitmap bitmap = cropBitmaps(imageData, new Rect[]{new Rect(x, y, width, height)})[0];
        if (bitmap == null) {
            throw new LuaError(1000, "Error", "Failed to crop image");
        }
        imageData = new ImageData(bitmap, 0L);
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
    }

    /**
     * Applies the same factor to both axes with filtering on, e.g. 200x100 at 0.5 gives 100x50.
     */
    public final void scale(float scale) {
        Bitmap bitmap = decodeBitmap(false);
        if (bitmap == null) {
            throw new LuaError(1000, "Error", "Failed to scale image. Unable to decode source bitmap");
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (bitmap == null) {
            throw new LuaError(1000, "Error", "Failed to scale image.");
        }

        imageData = new ImageData(bitmap, 0L);
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
    }

    /**
     * Quality is clamped to 0..1 and scaled to an int percentage, e.g. 0.75 gives 75 and 1.7 gives
     * 100. Format 0 writes PNG, which ignores quality, and every other value writes JPEG.
     */
    public final void compress(int format, float quality) {
        Bitmap bitmap = decodeBitmap(false);
        if (bitmap == null) {
            throw new LuaError(1000, "Error", "Failed to compress image. Unable to decode source bitmap");
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Bitmap.CompressFormat cformat = Bitmap.CompressFormat.JPEG;
        if (quality > 1.0f) quality = 1.0f;
        else if (quality < 0.0f) quality = 0.0f;
        if (!bitmap.compress(format == 0 ? Bitmap.CompressFormat.PNG : cformat, (int)(100 * quality), os)) {
            throw new LuaError(1000, "Error", "Failed to compress image.");
        }
        imageData = new ImageData(os.toByteArray(), 0L);
        // Stores encoded bytes, so the size is unknown until the next getter decodes the header
        // again.
        mWidth = mHeight = -1;
    }

    /**
     * Reads the angle in degrees from the second element. Fewer than two elements throws LuaError
     * 100, and a nil or non-numeric angle throws LuaError 101.
     */
    public final void rotate2(Object [] args) {
        if(args.length <= 1){
            throw new LuaError(100, "Error", "Invalid no of parameters passed to rotate()");
        }
        float angle=0.0f;
        Object objAngle = null;
        if(args[1] != null && (args[1]!= LuaNil.nil)){
            objAngle = LuaValues.toNumber(args[1], 1);
            if (objAngle != null){
                angle= ((Double)objAngle).floatValue();
            }
        }
        if(objAngle == null){
            throw new LuaError(101, "Error", "Invalid angle type " +
                    " passed to rotate,Expected:Type-Double");
        }
        KonyApplication.getLogger().log(0, "Image", "Rotation Angle" + angle);
        // 0 and ±360 are skipped as no-ops; e.g. 90 turns a 200x100 image into 100x200. Decode or
        // memory failures are logged and leave the image unchanged.
        if(Math.abs(angle)!= 0.0f && Math.abs(angle) != 360.0f){
            try{
                Bitmap bitmap = decodeBitmap(false);
                if(bitmap != null){
                    Matrix matrix = new Matrix();
                    matrix.setRotate(angle);
                    Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    // createBitmap can return the source itself, so the data is replaced only when
                    // a new bitmap was produced.
                    if (rotated != null && rotated != bitmap) {
                        imageData = new ImageData(rotated, 0L);
                        mWidth = rotated.getWidth();
                        mHeight = rotated.getHeight();
                    }
                }else{
                    KonyApplication.getLogger().log(0, "Image", "Unable to decode bitmap");
                }
            }
            catch(OutOfMemoryError e){
                KonyApplication.getLogger().log(0, "Image", e.getMessage());
            }
            catch(Exception e){
                KonyApplication.getLogger().log(0, "Image", e.getMessage());
            }
        }
    }

    /**
     * Posts message what=1 with the callback as obj and the status under "key0" and the message
     * under "key1" to the application handler; a nil callback sends nothing.
     */
    public static void sendStatus(final Object callback, final int status, final String message) {
        if (callback == LuaNil.nil) return;
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callback;
        Bundle values = new Bundle(2);
        values.putSerializable("key0", status);
        values.putSerializable("key1", message);
        msg.setData(values);
        KonyMain.getHandler().sendMessage(msg);
    }

    /**
     * Same message shape as sendStatus, but with only the image id under "key0".
     */
    public static void sendResult(final Object callback, final String imagePath) {
        if (callback == LuaNil.nil) return;
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callback;
        Bundle values = new Bundle(1);
        values.putSerializable("key0", imagePath);
        msg.setData(values);
        KonyMain.getHandler().sendMessage(msg);
    }

    /**
     * Runs the gallery save off the calling thread and reports through the callbacks: a null id
     * gives status 3, otherwise the id goes to the success callback.
     */
    final class MediaSaveThread extends Thread {
        private Bitmap bitmap;
        private String albumName;
        private String imageName;
        private Boolean overwrite;
        private String extensionType;
        private Boolean handleRecoverableException;
        private Object successCallback;
        private Object failureCallback;

        public MediaSaveThread(Bitmap bitmap, String albumName, String imageName, boolean overwrite,
                            String extensionType, boolean handleRecoverableException, Object successCallback, Object failureCallback){
            this.bitmap = bitmap;
            this.failureCallback = failureCallback;
            this.successCallback = successCallback;
            this.albumName = albumName;
            this.imageName = imageName;
            this.overwrite = overwrite;
            this.extensionType  = extensionType;
            this.handleRecoverableException = handleRecoverableException;
        }

        @Override
        public final void run(){
            try {
                String imageId = null;
                // Q is API level 29; from there the save goes through MediaStore, which also
                // receives the callbacks.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){

                    imageId = ImageDecoder.saveToMediaStore(bitmap, albumName, imageName, overwrite, extensionType,
                            handleRecoverableException, successCallback, failureCallback);

                } else{
                    imageId = ImageDecoder.saveToGallery(bitmap, albumName, imageName, overwrite, extensionType);
                }

                if(imageId == null){
                    sendStatus(failureCallback, 3, "Failed to insert/update the image");
                }else{
                    sendResult(successCallback, imageId);
                }
            } catch (SecurityException se){
                // On Q and later a RecoverableSecurityException sends no callback here. Other
                // SecurityExceptions report status 4, and any other exception reports status 3.
                if((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) && se instanceof RecoverableSecurityException){
                    // a recoverable security exception is not reported as a failure
                }else{
                    sendStatus(failureCallback, 4, se.getMessage());
                }

            } catch (Exception e) {
                sendStatus(failureCallback, 3, e.getMessage());
            }
        }

    }

    /**
     * MediaStore.getExternalVolumeNames exists only from API 29, hence the lint suppression; both
     * callers here check for Q first.
     */
    @SuppressLint("NewApi")
    public static boolean isExternalPrimaryAvailable() {

        boolean external_primary = false;

        Set<String> volNames = MediaStore.getExternalVolumeNames(KonyMain.getAppContext());
        if(volNames.contains("external_primary")) {
            external_primary = true;
        } else {
            external_primary = false;
        }

        return external_primary;
    }

    /**
     * Reads optional keys from the config table, and a wrong type throws LuaError 100. The
     * exception is handleRecoverableException, which is read only when overwrite is true and is
     * logged rather than thrown on a bad type. If objectDef is not a LuaTable, every default stays
     * in place.
     */
    public final void writeToMediaGallery2(Object objectDef){
        String albumName = null;
        String imageName = null;
        boolean overWriteFile = false;
        String extensionType = null;
        boolean handleRecoverableException = false;
        Object successCallback = null;
        Object failureCallback = null;
        if(objectDef != null && objectDef instanceof LuaTable) {

            LuaTable objectDefConfigTable = (LuaTable)objectDef;
            Object objectDefObj = objectDefConfigTable.getTable("albumName");
            if (objectDefObj != LuaNil.nil) {
                if(objectDefObj instanceof String) {
                    albumName = (String) objectDefObj;
                }
                else
                {
                    throw new LuaError(100, "Error", "Invalid albumName passed to writeToMediaGallery()");
                }
            }

            objectDefObj = objectDefConfigTable.getTable("imageName");
            if (objectDefObj != LuaNil.nil)
            {
                if(objectDefObj instanceof String)
                {
                    imageName = (String) objectDefObj;
                }
                else {
                    throw new LuaError(100, "Error", "Invalid imageName " +
                            " passed to writeToMediaGallery()");
                }
            }
            objectDefObj = objectDefConfigTable.getTable("overwrite");
            if (objectDefObj != LuaNil.nil) {
                Object overwriteObj= LuaValues.toBoolean(objectDefObj);
                if(overwriteObj != null) overWriteFile = ((Boolean) overwriteObj).booleanValue();
                else{
                    throw new LuaError(100, "Error", "Invalid overwrite type passed to writeToMediaGallery()");
                }
            }

            objectDefObj = objectDefConfigTable.getTable("extensionType");
            if (objectDefObj != LuaNil.nil)
            {
                // intValue truncates, so 1.9 selects "jpg"; anything outside 0 and 1 throws.
                Double extensionNum = (Double)  LuaValues.toNumber(objectDefObj, 1);

                if(extensionNum != null){

                    switch(extensionNum.intValue())
                    {
                        case 0:
                        {
                            extensionType = "png";
                          break;
                        }
                        case 1:
                        {
                            extensionType = "jpg";
                          break;
                        }
                        default:
                            throw new LuaError(100, "Error", "Invalid extensionType " +
                                    " passed to writeToMediaGallery()");
                    }
                }
                else
                {
                    throw new LuaError(100, "Error", "Invalid extension " +
                            " passed to writeToMediaGallery()");
                }
            }
            if(overWriteFile)
            {
                objectDefObj = objectDefConfigTable.getTable("handleRecoverableException");
                if (objectDefObj != LuaNil.nil) {
                    Object handleRecoverableExceptionObj= LuaValues.toBoolean(objectDefObj);
                    if(handleRecoverableExceptionObj != null) handleRecoverableException = ((Boolean) handleRecoverableExceptionObj).booleanValue();
                    else{
                        KonyApplication.getLogger().log(2, "Image", "Invalid handleRecoverableException type passed to writeToMediaGallery()");
                    }
                }
            }
            objectDefObj = objectDefConfigTable.getTable("onSuccess");
            if (objectDefObj != LuaNil.nil && !(objectDefObj instanceof Function)) {
                throw new LuaError(100, "Error", "Invalid onSuccess callback " +
                        " passed to writeToMediaGallery()");
            }
            // A missing callback stays LuaNil.nil, which sendStatus and sendResult then ignore.
            successCallback = objectDefObj;
            objectDefObj = objectDefConfigTable.getTable("onFailure");
            if (objectDefObj != LuaNil.nil && !(objectDefObj instanceof Function)) {
                throw new LuaError(100, "Error", "Invalid onFailure callback " +
                        " passed to writeToMediaGallery()");
            }
            failureCallback = objectDefObj;
        }

        // A full decode is needed because the save thread writes a Bitmap.
        Bitmap bitmap = decodeBitmap(false);
        if(bitmap == null){
            sendStatus(failureCallback, 3, "INVALID IMAGE OBJECT");
            return;
        }

        // The permission code passed to the checker depends on the API level: 512 on Q and later,
        // 1536 before.
        int permissionRequested = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ?
                512 :
                1536;
        int errorCode = 0;
        try
        {
           // A throwing checker reports 50001 to onFailure, while any return other than 50002 ends
           // the method with no callback.
           errorCode = PermissionChecker.requirePermission(permissionRequested, "denied");
        } catch (Exception e)
        {
            KonyApplication.getLogger().log(0, "Image", "handlePermissionsSync Permission Denied");
            sendStatus(failureCallback, 50001, "Insufficient permissions");
            return;
        }
        // the save only goes ahead when the permission check returns 50002
        if(errorCode == 50002)
        {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
                if(!isExternalPrimaryAvailable()){
                    sendStatus(failureCallback, 3, "External primary volume not available");
                    return;
                }
            }
            // Usable space in the public Pictures directory must be nonzero and larger than twice
            // the bitmap's in-memory size; e.g. a 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes,
            // so more than 8,000,000 are needed.
            long availableSpace = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()).getUsableSpace();
            boolean canSaveImage = availableSpace != 0 && bitmap.getByteCount() * 2 < availableSpace;
            if(canSaveImage){
                // Even with enough space, the save goes ahead only when external storage is
                // mounted; otherwise status 3 is reported.
                if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                {
                        MediaSaveThread saveThread = new MediaSaveThread(bitmap, albumName, imageName, overWriteFile,
                                extensionType, handleRecoverableException, successCallback, failureCallback);
                        // Returns before the save ends; the outcome arrives later through the
                        // callbacks.
                        saveThread.start();
                }else{
                    sendStatus(failureCallback, 3, "EXTERNAL STORAGE IS NOT WRITABLE");
                }
            }
            else
            {
                sendStatus(failureCallback, 2, "Insufficient external storage memory");
            }
        }
    }

    /**
     * imageName must be a string and albumName is optional. After permission code 512 returns
     * 50002, MediaStore is searched on Q and later only when the external_primary volume exists,
     * and the older gallery search is used below Q.
     */
    public static Object findImageInGallery(Object objectDef){
        LuaTable table = (LuaTable)objectDef;
        Object value0 = table.getTable("imageName");

        String imageName = null;
        if((value0 != LuaNil.nil) && value0 instanceof String){
            imageName= (String) value0;
        }else{
            throw new LuaError(100, "Error", "ImageName is not specified/Invalid ImageName passed to kony.image.findImageInGallery()");
        }

        String albumName = null;
        Object value1 = table.getTable("albumName");
        if(value1 != LuaNil.nil ){
            if(value1 instanceof String){
                albumName= (String)value1;
            }else{
                throw new LuaError(100, "Error", "Inavalid albumname passed to kony.image.findImageInGallery()");
            }
        }

        int errorCode = PermissionChecker.requirePermission(512, "permissionsDenied");
        if(errorCode == 50002)
        {
            Uri imageUri = null;
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
                if(isExternalPrimaryAvailable()){
                    imageUri = ImageDecoder.findInMediaStore(albumName, imageName);
                }
            }else{
                 imageUri = ImageDecoder.findInGallery(albumName, imageName);
            }

            if(imageUri != null){
                // The found Uri is returned wrapped as RawBytes; no match, a missing volume or a
                // permission result other than 50002 all give null.
                return KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{imageUri});
            }
        }

        return null;
    }

}
