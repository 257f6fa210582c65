/*
 * Runs when an animation ends. It first lets an ExtendedAnimation finish its own work. Then, while
 * a progress view exists, it tears down the progress message, title and overlay according to the
 * holder's state. Finally it completes the shared load tracker once the outer activity has no
 * pending action or callback.
 */
package com.solvavo.android;

import android.view.animation.Animation;

import app.layout.ExtendedAnimation;
import android.text.TextUtils;

import com.solvavo.api.ui.LuaForm;

final class AnimationEndRunnable implements Runnable
{
    private Animation animation;
    private KonyMain.AnimationHolder animationHolder;
    
    AnimationEndRunnable(final KonyMain.AnimationHolder animationHolder, final Animation animation) {
        this.animationHolder = animationHolder;
        this.animation = animation;
    }
    
    @Override
    public final void run() {
        if (this.animation instanceof ExtendedAnimation) {
            ((ExtendedAnimation)this.animation).onFinished();
        }
        if (this.animationHolder.outer.progressView != null) {
            // State 1 always clears the message, but clears the title and progress contents and
            // removes the overlay only when a title was set and an overlay exists.
            if (this.animationHolder.state == 1) {
                KonyMain.setProgressMessageView(this.animationHolder.outer, null);
                if (!TextUtils.isEmpty(this.animationHolder.titleText) && this.animationHolder.outer.overlayView != null) {
                    KonyMain.setProgressTitleView(this.animationHolder.outer, null);
                    LuaForm.clear(this.animationHolder.outer.progressView);
                    this.animationHolder.outer.rootLayout.removeView(this.animationHolder.outer.overlayView);
                }
            }
            else if (this.animationHolder.state == 0) {
                // State 0 clears the message only if one was set, but always clears the title and
                // removes the overlay; any other state leaves the views alone.
                if (!TextUtils.isEmpty(this.animationHolder.messageText)) {
                    KonyMain.setProgressMessageView(this.animationHolder.outer, null);
                }
                KonyMain.setProgressTitleView(this.animationHolder.outer, null);
                LuaForm.clear(this.animationHolder.outer.progressView);
                this.animationHolder.outer.rootLayout.removeView(this.animationHolder.outer.overlayView);
            }
        }
        // Signal completion once nothing else is pending
        if (this.animationHolder.outer.pendingAction == null && this.animationHolder.outer.pendingCallback == null) {
            KonyMain.loadTracker.complete();
        }
    }
}
