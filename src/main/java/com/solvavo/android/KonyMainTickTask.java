/*
 * Runs one main-screen tick: it sends a back key while media plays, lets the form controller
 * consume the tick, and otherwise prepares the current form, marks it shown and invokes its Lua
 * listener. A suspended tick stops before showing the form, and a missing form id clears child
 * views instead.
 */
package com.solvavo.android;

import android.view.KeyEvent;

import com.solvavo.api.ui.LuaForm;
import com.solvavo.vm.LuaNil;

final class KonyMainTickTask implements Runnable {
    private KonyMain.MainRef mainRef;

    KonyMainTickTask(KonyMain.MainRef mainRef) {
        this.mainRef = mainRef;
    }

    public final void run() {
        // send a back key event while media is still playing
        if (mainRef.konyMain.mediaPlayer != null && mainRef.konyMain.mediaPlayer.isPlaying()) {
            mainRef.konyMain.handleKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        // Outside app mode 1, handleTick gets true only for a form of type 9, and a true result
        // from either call ends the tick.
        if(KonyMain.appMode == 1){
            if(mainRef.konyMain.formController != null && mainRef.konyMain.formController.handleTick(false)){
                return;
            }
        }
        else{
            if(mainRef.konyMain.formController != null && mainRef.konyMain.formController.formType != 9) {
                if (mainRef.konyMain.formController != null && mainRef.konyMain.formController.handleTick(false)) {
                    return;
                }
            }
            else {
                if (mainRef.konyMain.formController != null && mainRef.konyMain.formController.handleTick(true)) {
                    return;
                }
            }
        }
        if(mainRef.konyMain.tickSuspended){
            return;
        }
        String formid = mainRef.konyMain.getCurrentFormId();
        if(formid == null){
            mainRef.konyMain.removechilds();
            return;
        }
        // A non-nil listener table marks the form id as pending for onshow before the form is
        // prepared and shown.
        if(LuaForm.getFormEntry(formid).getTable(LuaForm.LISTENER_KEY) != LuaNil.nil){
            mainRef.konyMain.pendingOnShowFormId = formid;
            mainRef.konyMain.forceRegisterOnshow(true);
        }
        mainRef.konyMain.prepareFormShow();
        mainRef.konyMain.formShown = true;
        LuaForm.invokeListener(formid);

    }//run
}
