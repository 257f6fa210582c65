/*
 * Reacts to audio focus changes for a MediaPlayerObject by writing its shared flags and then
 * pausing, resuming or muting it. A transient loss records whether playback was running, so the
 * next gain can restart it. A duckable loss mutes the player, and the next gain restores the
 * stored volume. A permanent loss only pauses, and nothing resumes playback afterwards.
 */
package app.layout;

import android.media.AudioManager;

final class AudioFocusListener
  implements AudioManager.OnAudioFocusChangeListener
{
  private MediaPlayerObject player;
  
  AudioFocusListener(MediaPlayerObject player)
  {
    this.player = player;
  }
  
  @Override
  public final void onAudioFocusChange(int focusChange)
  {
    switch (focusChange)
    {
    default: 
      return;
    case AudioManager.AUDIOFOCUS_GAIN: 
      this.player.hasAudioFocus = true;
      if (this.player.prepared)
      {
        if (this.player.resumeAfterFocus)
        {
          if (this.player.wasPlaying) {
            this.player.startPlayback();
          }
          this.player.resumeAfterFocus = false;
        }
        if (this.player.volumeDucked)
        {
          this.player.player.setVolume(this.player.volume, this.player.volume);
          this.player.volumeDucked = false;
        }
      }
      break;
    case AudioManager.AUDIOFOCUS_LOSS: 
      this.player.hasAudioFocus = false;
      this.player.pausePlayback();
      return;
    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: 
      this.player.hasAudioFocus = false;
      // This is read before pausePlayback, because pausing makes isPlaying report false.
      this.player.wasPlaying = this.player.player.isPlaying();
      this.player.resumeAfterFocus = true;
      this.player.pausePlayback();
      return;
    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: 
      this.player.hasAudioFocus = false;
      this.player.volumeDucked = true;
      // Ducking is handled as a full mute rather than as a lower level.
      this.player.player.setVolume(0.0F, 0.0F);
    }
  }
}
