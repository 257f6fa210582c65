/*
 * Clears the activity's shared cached view through LuaForm.clear when run.
 */
package com.solvavo.android;

import com.solvavo.api.ui.LuaForm;

final class ClearRunnable implements Runnable
{
    @Override
    public final void run() {
        LuaForm.clear(KonyMain.cachedView);
    }
}
