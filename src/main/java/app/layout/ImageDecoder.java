/*
 * Image reading and gallery storage for Image and the widgets: decoding a content Uri, turning a
 * decoded bitmap upright by the EXIF orientation of its source, and saving to / finding in the
 * device's pictures (MediaStore from Android Q, the public Pictures folder below it). An image is
 * stored as Pictures/<album>/<name>.<png|jpg>; a missing name is made from the time.
 */
package app.layout;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.solvavo.android.KonyApplication;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageDecoder {
    private ImageDecoder() {
    }

    /** Decodes the image at a content or file Uri; null when it can't be read. */
    public static Bitmap decode(Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = resolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            KonyApplication.getLogger().log(0, "ImageDecoder", "Unable to decode " + uri + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The bitmap decoded from source (a Uri or the encoded bytes) turned by the EXIF orientation
     * of the source; the bitmap itself when the source gives none.
     */
    public static Bitmap normalizeBitmap(Object source, Bitmap bitmap) {
        InputStream in = null;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            in = source instanceof byte[] ? new ByteArrayInputStream((byte[]) source) : resolver().openInputStream((Uri) source);
            if (in != null) {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException | RuntimeException e) {
            KonyApplication.getLogger().log(0, "ImageDecoder", "No orientation read: " + e);
        } finally {
            close(in);
        }
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Saves through MediaStore (Android Q and later); returns the new item's Uri as text. */
    public static String saveToMediaStore(Bitmap bitmap, String albumName, String imageName, boolean overwrite,
                                          String extensionType, boolean handleRecoverableException,
                                          Object successCallback, Object failureCallback) throws IOException {
        String ext = extension(extensionType);
        String name = fileName(imageName, ext);
        Uri uri = overwrite ? findInMediaStore(albumName, name) : null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, ext.equals("png") ? "image/png" : "image/jpeg");
        if (uri != null) {
            resolver().update(uri, values, null, null);
        } else {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath(albumName));
            uri = resolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
        }
        OutputStream out = resolver().openOutputStream(uri, "wt");
        try {
            write(bitmap, ext, out);
        } finally {
            close(out);
        }
        return uri.toString();
    }

    /** Saves as a file in the public Pictures folder (below Android Q), which the media scanner is
     *  told of so the gallery shows it; returns its path. */
    public static String saveToGallery(Bitmap bitmap, String albumName, String imageName, boolean overwrite,
                                       String extensionType) throws IOException {
        String ext = extension(extensionType);
        File dir = albumName == null ? picturesDir() : new File(picturesDir(), albumName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName(imageName, ext));
        if (file.exists() && !overwrite) {
            file = new File(dir, fileName(null, ext));
        }
        OutputStream out = new FileOutputStream(file);
        try {
            write(bitmap, ext, out);
        } finally {
            close(out);
        }
        android.media.MediaScannerConnection.scanFile(KonyApplication.getAppContext(), new String[]{file.getAbsolutePath()}, null, new MediaScanListener());
        return file.getAbsolutePath();
    }

    /** The MediaStore item of that name (with or without its extension) in the album, or null. */
    public static Uri findInMediaStore(String albumName, String imageName) {
        String base = imageName.indexOf('.') < 0 ? imageName : imageName.substring(0, imageName.lastIndexOf('.'));
        String selection = "(" + MediaStore.Images.Media.DISPLAY_NAME + " = ? OR " + MediaStore.Images.Media.DISPLAY_NAME
                + " = ? OR " + MediaStore.Images.Media.DISPLAY_NAME + " = ?) AND " + MediaStore.Images.Media.RELATIVE_PATH + " = ?";
        String[] args = {imageName, base + ".png", base + ".jpg", relativePath(albumName)};
        Cursor cursor = resolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /** The file of that name (with or without its extension) in the album folder, or null. */
    public static Uri findInGallery(String albumName, String imageName) {
        File dir = albumName == null ? picturesDir() : new File(picturesDir(), albumName);
        for (String name : new String[]{imageName, imageName + ".png", imageName + ".jpg"}) {
            File file = new File(dir, name);
            if (file.isFile()) {
                return Uri.fromFile(file);
            }
        }
        return null;
    }

    private static ContentResolver resolver() {
        return KonyApplication.getAppContext().getContentResolver();
    }

    private static File picturesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    private static String relativePath(String albumName) {
        return Environment.DIRECTORY_PICTURES + "/" + (albumName == null ? "" : albumName + "/");
    }

    private static String extension(String extensionType) {
        return extensionType == null ? "png" : extensionType;
    }

    private static String fileName(String imageName, String ext) {
        String name = imageName == null ? "IMG_" + System.currentTimeMillis() : imageName;
        return name.endsWith("." + ext) ? name : name + "." + ext;
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    private static void write(Bitmap bitmap, String ext, OutputStream out) throws IOException {
        if (!bitmap.compress(ext.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
            throw new IOException("Failed to encode the image");
        }
    }
}
