/*
 * Logs the scanned path and the resulting URI at level 0 once the media scanner reports a finished
 * scan.
 */
package app.layout;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.solvavo.android.KonyApplication;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        KonyApplication.getLogger().log(0, "MediaUtil", "ExternalStorage Scanned " + path + ":");
        KonyApplication.getLogger().log(0, "MediaUtil", "ExternalStorage -> uri=" + uri);
    }
}
