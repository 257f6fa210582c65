package app.layout;

import android.media.AudioManager;

final class AudioFocusListener
  implements AudioManager.OnAudioFocusChangeListener
{
  private MediaPlayerObject player;
  
  AudioFocusListener(MediaPlayerObject paramMediaPlayerObject)
  {
    this.player = paramMediaPlayerObject;
  }
  
  @Override
  public final void onAudioFocusChange(int paramInt)
  {
    // Codes 1, -1, -2 and -3 are focus gain, loss, transient loss and duck.
    switch (paramInt)
    {
    default: 
      return;
    case 1: 
      this.player.hasAudioFocus = true;
      if (this.player.prepared)
      {
        // Playback resumes only if it was playing when transient loss paused it.
        if (this.player.resumeAfterFocus)
        {
          if (this.player.wasPlaying) {
            this.player.startPlayback();
          }
          this.player.resumeAfterFocus = false;
        }
        if (this.player.volumeDucked)
        {
          // Restores the stored volume, which may be unclamped, after ducking.
          this.player.player.setVolume(this.player.volume, this.player.volume);
          this.player.volumeDucked = false;
        }
      }
      break;
    case -1: 
      this.player.hasAudioFocus = false;
      this.player.pausePlayback();
      return;
    case -2: 
      this.player.hasAudioFocus = false;
      // Reads player.player directly; if called after release() this throws a
      // NullPointerException.
      this.player.wasPlaying = this.player.player.isPlaying();
      this.player.resumeAfterFocus = true;
      this.player.pausePlayback();
      return;
    case -3: 
      this.player.hasAudioFocus = false;
      this.player.volumeDucked = true;
      // Ducking here silences the player completely instead of lowering the volume.
      this.player.player.setVolume(0.0F, 0.0F);
    }
  }
}
