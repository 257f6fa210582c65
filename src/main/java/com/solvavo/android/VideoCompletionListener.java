/*
 * When the media player reaches the end of playback, asks the activity given at construction to
 * dismiss its video.
 */
package com.solvavo.android;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener
{
    private KonyMain activity;
    
    VideoCompletionListener(final KonyMain activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCompletion(final MediaPlayer mediaPlayer) {
        this.activity.dismissVideo();
    }
}
