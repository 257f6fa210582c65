/*
 * Maps focus changes onto a MediaRecorderObject. Every loss clears hasFocus, and a permanent or
 * transient loss also ends the recording through a normal stopRecording. A duckable loss lets
 * recording continue, and a gain only sets the flag without restarting anything.
 */
package app.layout;

import android.media.AudioManager;

/**
 * Audio focus listener for the MediaRecorder object; stops the recording
 * when focus is lost.
 * @see MediaRecorderObject
 */
final class RecorderFocusListener
  implements AudioManager.OnAudioFocusChangeListener
{
  private MediaRecorderObject recorder;
  
  RecorderFocusListener(MediaRecorderObject recorder)
  {
    this.recorder = recorder;
  }
  
  
  @Override
  public final void onAudioFocusChange(int focusChange)
  {
    switch (focusChange)
    {
    default: 
      return;
    case AudioManager.AUDIOFOCUS_GAIN:
      this.recorder.hasFocus = true;
      return;
    case AudioManager.AUDIOFOCUS_LOSS:
      this.recorder.hasFocus = false;
      this.recorder.stopRecording();
      return;
    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
      this.recorder.hasFocus = false;
      this.recorder.stopRecording();
      return;
    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
      this.recorder.hasFocus = false;
    }
  }
}
