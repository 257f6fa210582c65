package com.solvavo.android;

import com.solvavo.api.ui.BlurRegistry;

/**
 * Clears blur state on the cached view and does nothing more.
 */
final class ClearRunnable implements Runnable
{
    @Override
    public final void run() {
        BlurRegistry.clear(KonyMain.cachedView);
    }
}
