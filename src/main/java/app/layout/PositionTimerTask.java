/*
 * Reports the playback position of a MediaPlayerObject once a second, running on the Timer thread
 * that startPlayback schedules. The duration is read once, at construction. Each run skips when
 * the player is released or not playing. Otherwise it converts the current position with
 * LuaValues.fromMediaTime and posts it to positionHandler under key0, with hideProgress set.
 */
package app.layout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

import android.os.Bundle;
import android.os.Message;

import java.util.TimerTask;

final class PositionTimerTask
  extends TimerTask
{
  private MediaPlayerObject player;
  private int lastPosition;
  private int duration;
  
  PositionTimerTask(MediaPlayerObject player)
  {
    this.lastPosition = 0;
    this.player = player;
    this.duration = this.player.getDuration().intValue();
  }
  
  @Override
  public final void run()
  {
    if ((this.player.player == null) || (!this.player.player.isPlaying())) {
      return;
    }
    // Once a reported position reaches the stored duration, no further updates are sent.
    if (this.lastPosition >= this.duration) {
      return;
    }
    this.lastPosition = (int) LuaValues.fromMediaTime((this.player.player != null) && (this.player.prepared) ? this.player.player.getCurrentPosition() : 0);
    KonyApplication.getLogger().log(0, "MediaServer", String.valueOf(this.lastPosition));
    if (this.player.positionHandler != LuaNil.nil)
    {
      Message msg = Message.obtain();
      msg.what = 1;
      msg.obj = this.player.positionHandler;
      Bundle data = new Bundle(2);
      data.putSerializable("key0", Integer.valueOf(this.lastPosition));
      data.putSerializable("hideProgress", true);
      msg.setData(data);
      KonyMain.getHandler().sendMessage(msg);
    }
  }
}
