/*
 * Wraps an Android MediaPlayer as a script object. The constructor picks a file or URL source and
 * starts asynchronous preparation. After that, onPrepared, onCompletion and onError drive the
 * prepared, preparing, paused, mStopped and cleanedUp flags that the playback methods check before
 * they touch the player. Starting playback requests audio focus, registers a noisy-audio receiver
 * and starts a PositionTimerTask; resetState undoes all three. Results go back as Messages posted
 * to KonyMain's handler, with the script callback as obj. AudioFocusListener and PositionTimerTask
 * read and write the package-visible fields directly.
 */
package app.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;

public final class MediaPlayerObject
  extends KonyJSObject
  implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
  /**
   * Source type codes: -1 means no source, 1 means a FileSource and 2 means a URL string held in
   * urlSource.
   */
  private static int NO_SOURCE = -1;
  /**
   * This field is static, so one context is shared by all instances; it is set only when a source
   * was accepted by prepareSource.
   */
  private static Context appContext;
  MediaPlayer player = null;
  private AudioFocusHelper focusHelper = null;
  /**
   * True between onPrepared and the next resetState; playback, seek, restart and duration calls
   * are ignored while it is false.
   */
  boolean prepared = false;
  private boolean paused = false;
  /**
   * Marks that the player went through a stop or an error, so play must reset and prepare it
   * again, and onPrepared then starts playback.
   */
  private boolean mStopped = false;
  private boolean preparing = false;
  /**
   * Makes resetState run once per prepared cycle; onPrepared clears it.
   */
  private boolean cleanedUp = false;
  /**
   * These flags are shared with AudioFocusListener, which sets them on focus changes.
   */
  boolean volumeDucked = false;
  boolean resumeAfterFocus = false;
  boolean wasPlaying = false;
  private FileSource fileSource = null;
  private String urlSource = null;
  private int sourceType;
  /**
   * Plays left to run: -1 loops forever, 0 stops as soon as playback is started, and 1 means the
   * current play is the last.
   */
  private int repeatCount = 1;
  /**
   * Holds the last requested volume without clamping; the player itself receives the clamped
   * value.
   */
  float volume = 1.0F;
  /**
   * Package-visible so PositionTimerTask can post position updates to it.
   */
  Object positionHandler = null;
  private Object completionHandler = null;
  private Object errorHandler = null;
  private Timer positionTimer = null;
  boolean hasAudioFocus = false;
  private AudioManager.OnAudioFocusChangeListener focusListener = null;
  private NoisyReceiver noisyReceiver = null;
  private IntentFilter noisyFilter = null;
  
  public MediaPlayerObject(Object[] args, long handle)
  {
    this.sourceType = NO_SOURCE;
    this.player = new MediaPlayer();
    this.player.setOnPreparedListener(this);
    this.player.setOnCompletionListener(this);
    this.player.setOnErrorListener(this);
    // Any argument other than a FileSource or a String leaves sourceType at NO_SOURCE.
    // prepareSource then fails, and the JS handle, stream type, volume and focus helper are never
    // set.
    if ((args[0] instanceof FileSource))
    {
      this.sourceType = 1;
      this.fileSource = ((FileSource)args[0]);
    }
    if ((args[0] instanceof String))
    {
      this.sourceType = 2;
      this.urlSource = ((String)args[0]);
    }
    if (prepareSource(this.sourceType))
    {
      setJSObject(handle);
      this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      setVolume(this.volume);
      appContext = KonyMain.getAppContext();
      this.focusHelper = new AudioFocusHelper(appContext);
    }
  }
  
  /**
   * Sets the data source for the given type and starts asynchronous preparation. A true result
   * means prepareAsync was issued, not that the media is ready; onPrepared reports readiness
   * later. Each failure is logged and returns false.
   */
  private boolean prepareSource(int type)
  {
    if ((this.player == null) || (type == NO_SOURCE)) {
      return false;
    }
    FileInputStream input = null;
    if (type == 1)
    {
      try
      {
        File file = this.fileSource.getFile();
        input = new FileInputStream(file);
        // The player is given the open file descriptor rather than a path.
        this.player.setDataSource(input.getFD());
        startPreparing();
        LuaValues.closeQuietly(input);
        return true;
      }
      catch (FileNotFoundException e)
      {
        KonyApplication.getLogger().log(0, "MediaServer", e.getMessage());
        return false;
      }
      catch (IllegalStateException e)
      {
        KonyApplication.getLogger().log(0, "MediaServer", "MediaPlayer-started in an Illegal State");
        return false;
      }
      catch (IOException e)
      {
        KonyApplication.getLogger().log(0, "MediaServer", e.getMessage());
        return false;
      }
      catch (IllegalArgumentException e)
      {
        KonyApplication.getLogger().log(0, "MediaServer", "Illegal Argument Passed to create,File/URL is not  valid");
        return false;
      }
      finally
      {
        LuaValues.closeQuietly(input);
      }
    }
    if (type == 2) {
      try
      {
        this.player.setDataSource(this.urlSource);
        startPreparing();
        return true;
      }
      catch (IllegalStateException e)
      {
        KonyApplication.getLogger().log(0, "MediaServer", "MediaPlayer-started in an Illegal State");
        return false;
      }
      catch (IOException e)
      {
        KonyApplication.getLogger().log(0, "MediaServer", e.getMessage());
        return false;
      }
      catch (IllegalArgumentException e)
      {
        KonyApplication.getLogger().log(0, "MediaServer", "Illegal Argument Passed to create,File/URL is not  valid");
        return false;
      }
      finally
      {
        LuaValues.closeQuietly(null);
      }
    }
    LuaValues.closeQuietly(null);
    return false;
  }
  
  @Override
  public void onCompletion(MediaPlayer mp)
  {
    KonyApplication.getLogger().log(0, "MediaServer", "MediaServer-onComplete OnPlayBackCompleted");
    // The completion callback is posted after every full play, before the repeat logic decides
    // whether to replay.
    Object handler = this.completionHandler;
    if (handler != LuaNil.nil)
    {
      Message msg = Message.obtain();
      msg.what = 1;
      msg.obj = handler;
      KonyMain.getHandler().sendMessage(msg);
    }
    if (this.repeatCount == -1)
    {
      restart(-1);
      return;
    }
    // Example: with a count of 3, the first completion sets 2 and restarts, the second sets 1 and
    // restarts, and the third does nothing, giving three plays in all.
    if (this.repeatCount > 1)
    {
      this.repeatCount -= 1;
      restart(this.repeatCount);
    }
  }
  
  @Override
  public void onPrepared(MediaPlayer mp)
    throws IllegalStateException
  {
    KonyApplication.getLogger().log(0, "MediaServer", "MediaServer-onPrepared Media Prepared Listener called");
    this.prepared = true;
    this.preparing = false;
    // Clearing cleanedUp lets the next resetState cancel the timer, abandon focus and unregister
    // the receiver again.
    this.cleanedUp = false;
    try
    {
      // Playback starts automatically only when preparation was triggered by play after a stop.
      // The first preparation after construction waits for an explicit play.
      if (this.mStopped)
      {
        this.mStopped = false;
        startPlayback();
      }
      return;
    }
    catch (IllegalStateException e)
    {
      KonyApplication.getLogger().log(0, "MediaServer", "MediaPlayer-started in an Illegal State");
      throw e;
    }
  }
  
  @Override
  public boolean onError(MediaPlayer mp, int what, int extra)
  {
    String errorName = null;
    // Codes not matched here leave errorName null. The error callback still runs with a null
    // message, but nothing is logged.
    if (what == MediaPlayer.MEDIA_ERROR_IO) {
      errorName = "MEDIA_ERROR_IO";
    }
    if (what == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
      errorName = "MEDIA_ERROR_TIMED_OUT";
    }
    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
      errorName = "MEDIA_ERROR_SERVER_DIED";
    }
    if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
      errorName = "MEDIA_ERROR_UNSUPPORTED";
    }
    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
      errorName = "MEDIA_ERROR_UNKNOWN";
    }
    if (what == MediaPlayer.MEDIA_ERROR_MALFORMED) {
      errorName = "MEDIA_ERROR_MALFORMED";
    }
    notifyError(this.errorHandler, errorName);
    if (errorName != null) {
      KonyApplication.getLogger().log(0, "MediaServer", "MediaServer-OnError " + errorName);
    }
    // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
    // afterwards.
    return true;
  }
  
  @Override
  public void setTable(Object key, Object value)
  {
    // intern lets == match the literal keys, because Java interns string literals. The volume
    // arrives as a Double, and nil is ignored.
    if (((String)key).intern() == "volume") {
      if (value != LuaNil.nil) {
        setVolume(Float.valueOf(((Double)value).floatValue()));
      }
    }
  }
  
  @Override
  public Object getTable(Object key)
  {
    String name = ((String)key).intern();
    if (name == "isPlaying") {
      // After release the player is null, so isPlaying reads false and volume reads 0.0.
      return this.player != null ? Boolean.valueOf(this.player.isPlaying()) : Boolean.valueOf(false);
    }
    if (name == "volume")
    {
      double d = 0.0D;
      if (this.player != null) {
        d = this.volume;
      }
      return new Double(d);
    }
    if (name == "data")
    {
      // Returns whichever source was given, or null when there was none.
      if (this.sourceType == 1) {
        return this.fileSource;
      }
      if (this.sourceType == 2) {
        return this.urlSource;
      }
      return null;
    }
    if (name == "duration") {
      return getDuration();
    }
    return super.getTable(key);
  }
  
  private void restart(int count)
  {
    // Rewinds and replays with the given count; the call is ignored once the player is stopped or
    // released.
    if ((this.player == null) || (!this.prepared)) {
      return;
    }
    this.player.seekTo(0);
    play(count);
  }
  
  final Double getDuration()
  {
    int i = 0;
    if ((this.player != null) && (this.prepared)) {
      i = this.player.getDuration();
    }
    // An unprepared or released player reports 0, which is passed through LuaValues.fromMediaTime
    // like a real duration.
    return new Double(LuaValues.fromMediaTime(i));
  }
  
  private void setVolume(float requested)
  {
    // Example: 1.5 is applied as 1.0 but stored as 1.5, so reading volume returns 1.5; -0.2 is
    // applied as 0.0.
    float clamped = requested;
    if (clamped > 1.0D) {
      clamped = 1.0F;
    }
    if (clamped < 0.0D) {
      clamped = 0.0F;
    }
    if (this.player != null)
    {
      this.volume = requested;
      this.player.setVolume(clamped, clamped);
    }
  }
  
  private void startPreparing()
    throws IllegalStateException
  {
    try
    {
      // preparing is set only if prepareAsync does not throw; play ignores calls while it is true.
      this.player.prepareAsync();
      this.preparing = true;
      return;
    }
    catch (IllegalStateException e)
    {
      KonyApplication.getLogger().log(0, "MediaServer", "MediaPlayer-Prepared in an Illegal State");
      throw e;
    }
  }
  
  final void startPlayback()
    throws IllegalStateException
  {
    if ((this.player == null) || (!this.prepared)) {
      return;
    }
    try
    {
      if (this.focusListener == null) {
        this.focusListener = new AudioFocusListener(this);
      }
      this.hasAudioFocus = AudioFocusHelper.requestFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
      // If the focus request is refused, the method returns without a callback and the player
      // stays idle.
      if (!this.hasAudioFocus) {
        return;
      }
      // The receiver and a fresh one-second PositionTimerTask are set up only when not resuming
      // from a pause, because a pause leaves both in place.
      if (!this.paused)
      {
        if (this.noisyReceiver == null)
        {
          this.noisyReceiver = new NoisyReceiver();
          this.noisyFilter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
        }
        appContext.registerReceiver(this.noisyReceiver, this.noisyFilter);
        // Any earlier timer is cancelled first, so only one task reports positions.
        if (this.positionTimer != null) {
          this.positionTimer.cancel();
        }
        this.positionTimer = new Timer();
        this.positionTimer.schedule(new PositionTimerTask(this), 0L, 1000L);
      }
      // A count of 0 ends at once through stopPlayback, after the setup above; resetState then
      // tears that setup down.
      if (this.repeatCount == 0)
      {
        stopPlayback();
        return;
      }
      this.player.start();
      this.paused = false;
    }
    catch (IllegalStateException e)
    {
      KonyApplication.getLogger().log(0, "MediaServer", "MediaPlayer-Prepared in an Illegal State");
      throw e;
    }
  }
  
  public void play(int count)
  {
    // Calls are ignored while a preparation is pending, so play before the first onPrepared has no
    // effect.
    if ((this.player == null) || (this.preparing)) {
      return;
    }
    try
    {
      // After a stop or an error the player must be reset and prepared again; onPrepared then sees
      // mStopped and starts playback with the stored count.
      if ((!this.prepared) && (this.mStopped))
      {
        this.repeatCount = count;
        this.player.reset();
        prepareSource(this.sourceType);
        return;
      }
      // A prepared player that is already playing is left alone and keeps its current count.
      if ((this.prepared) && (!this.player.isPlaying()))
      {
        this.repeatCount = count;
        startPlayback();
        return;
      }
      return;
    }
    catch (IllegalStateException e)
    {
      // An IllegalStateException is reported to the error callback instead of reaching the script.
      KonyApplication.getLogger().log(0, "MediaServer", "MediaPlayer Started in IllegalState");
      notifyError(this.errorHandler, "MediaPlayer Started in IllegalState");
    }
  }
  
  public void pausePlayback()
  {
    if ((this.player == null) || (!this.prepared)) {
      return;
    }
    // paused is set only when the player was actually playing; startPlayback later uses it to skip
    // setting up the receiver and timer again.
    if (this.player.isPlaying())
    {
      this.player.pause();
      this.paused = true;
    }
  }
  
  public void stopPlayback()
  {
    if ((this.player == null) || (!this.prepared)) {
      return;
    }
    // mStopped tells play to prepare again, because a stopped MediaPlayer cannot start without
    // being prepared.
    this.player.stop();
    this.mStopped = true;
    resetState();
  }
  
  private void resetState()
  {
    // Undoes startPlayback's setup, clears the state flags and resets repeatCount to 1. Further
    // calls do nothing until onPrepared clears cleanedUp.
    if ((this.player == null) || (this.cleanedUp)) {
      return;
    }
    this.prepared = false;
    this.preparing = false;
    this.paused = false;
    this.cleanedUp = true;
    this.repeatCount = 1;
    if (this.positionTimer != null) {
      this.positionTimer.cancel();
    }
    this.positionTimer = null;
    if (this.focusListener != null)
    {
      AudioFocusHelper.abandonFocus(this.focusListener);
      this.hasAudioFocus = false;
      this.volumeDucked = false;
    }
    // unregisterReceiver throws for a receiver that is not registered, for example when playback
    // never started; that exception is logged and ignored.
    try
    {
      if (this.noisyReceiver != null) {
        appContext.unregisterReceiver(this.noisyReceiver);
      }
      return;
    }
    catch (Exception e)
    {
      KonyApplication.getLogger().log(0, "MediaServer", "Noisy receiver not yet registered");
    }
  }
  
  public void release()
  {
    // After release the player is null and every playback method returns early, so the object
    // cannot be used again.
    if (this.player == null) {
      return;
    }
    resetState();
    this.player.release();
    this.sourceType = NO_SOURCE;
    this.fileSource = null;
    this.urlSource = null;
    this.focusListener = null;
    this.noisyReceiver = null;
    this.noisyFilter = null;
    this.player = null;
  }
  
  public void seek(int position)
  {
    if ((this.player == null) || (!this.prepared)) {
      return;
    }
    // The position is converted by LuaValues.toMediaTime before seeking.
    position = LuaValues.toMediaTime(position);
    this.player.seekTo(position);
  }
  
  public void setCallbacks(Object positionCallback, Object completionCallback, Object errorCallback)
  {
    if (this.player == null) {
      return;
    }
    // Handlers are stored as given; LuaNil.nil disables the matching notification.
    this.positionHandler = positionCallback;
    this.completionHandler = completionCallback;
    this.errorHandler = errorCallback;
  }
  
  private void notifyError(Object handler, String message)
  {
    // Each reported error also resets state and marks the player stopped, so a later play()
    // prepares again.
    this.mStopped = true;
    this.preparing = false;
    resetState();
    if (handler != LuaNil.nil)
    {
      // The message carries the callback as obj and the text under key0, for the main handler to
      // deliver.
      Message msg = Message.obtain();
      msg.what = 1;
      msg.obj = handler;
      Bundle data = new Bundle(0);
      data.putSerializable("key0", message);
      msg.setData(data);
      KonyMain.getHandler().sendMessage(msg);
    }
  }
  
  /**
   * Pauses playback when Android broadcasts that audio is becoming noisy, such as when headphones
   * are disconnected. It is registered in startPlayback and unregistered in resetState.
   */
  private final class NoisyReceiver
    extends BroadcastReceiver
  {
    private MediaPlayerObject owner = MediaPlayerObject.this;
    
    private NoisyReceiver() {}
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      if (intent.getAction().equals("android.media.AUDIO_BECOMING_NOISY")) {
        this.owner.pausePlayback();
      }
    }
  }
}
