/*
 * Finishes the form animation on the root view's thread; AnimationEndListener posts it on older
 * SDKs.
 */
package com.solvavo.api.ui;

final class PostFormEndTask implements Runnable {
    private AnimationEndListener listener;

    PostFormEndTask(AnimationEndListener endListener) {
        this.listener = endListener;
    }

    @Override
    public final void run() {
        this.listener.task.form.finishAnimation(this.listener.task.widget);
    }
}
