/*
 * On a media player error, logs the error type through the application logger at level 0,
 * dismisses the activity's video, and reports the error as handled.
 */
package com.solvavo.android;

import android.media.MediaPlayer;

final class VideoErrorListener implements MediaPlayer.OnErrorListener
{
    private KonyMain activity;
    
    VideoErrorListener(final KonyMain activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean onError(final MediaPlayer mediaPlayer, int what, final int extra) {
        final KonyApplication application = KonyApplication.getInstance();
        final String tag = KonyMain.TAG;
        final StringBuilder sb = new StringBuilder("VideoView OnError is called, error type = ");
        sb.append(what);
        application.log(0, tag, sb.toString());
        this.activity.dismissVideo();
        // The error is always reported as handled
        what = 1;
        // Returning true keeps MediaPlayer from also calling its completion listener for this
        // error.
        return what != 0;
    }
}
