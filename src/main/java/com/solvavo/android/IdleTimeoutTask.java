/*
 * Re-arms the idle timeout: it cancels any pending timeout, then, unless timeouts are disabled,
 * posts idleTimeoutRunnable after the time left since the last interaction.
 */
package com.solvavo.android;

import android.os.SystemClock;

final class IdleTimeoutTask implements Runnable {

	IdleTimeoutTask() {
	}

	@Override
	public final void run() {
		KonyMain.cancelIdleTimeout();
		if (!KonyMain.idleTimeoutDisabled) {
			KonyApplication.getLogger().log(0, KonyMain.TAG,
					"Registering for idle timeout : "
							+ (KonyMain.idleTimeout - (SystemClock.elapsedRealtime() - KonyMain.lastInteractionTime)));
			// Example: with idleTimeout 300000 ms and the last interaction 60000 ms ago, the delay
			// is 240000 ms.
			KonyMain.idleHandler.postDelayed(KonyMain.idleTimeoutRunnable, KonyMain.idleTimeout
					- (SystemClock.elapsedRealtime() - KonyMain.lastInteractionTime));
		}
	}
}
