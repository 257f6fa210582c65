/*
 * Clears the shared cached view first, then sends empty message 4 to the activity's static
 * handler.
 */
package com.solvavo.android;

import com.solvavo.api.ui.LuaForm;

final class HandlerMessageRunnable implements Runnable
{
    HandlerMessageRunnable(final KonyMain konyMain) {
    }
    
    @Override
    public final void run() {
        LuaForm.clear(KonyMain.cachedView);
        KonyMain.getHandler().sendEmptyMessage(4);
    }
}
