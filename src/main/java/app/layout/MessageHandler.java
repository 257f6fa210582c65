/*
 * Handler bound to the automation thread's looper. Messages with what 1 or 7 are passed to the VM.
 * What 6 removes any pending what-1 messages whose obj is the same object. Exceptions raised while
 * handling are swallowed.
 */
package app.layout;

import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyMain;

final class MessageHandler extends Handler {
	
  MessageHandler(Automation.AutomationThread thread) {
  }

  @Override
  public final void handleMessage(Message message) {
	  try {
			if (message.what == 1
					|| message.what == 7) {
				KonyMain.getVM().handleMessage(message);
			} else if (message.what == 6) {
				this.removeMessages(1,
						message.obj);
			}
	  } catch (Exception e) {
	      // errors while dispatching are ignored
	    }
  }
  
}
