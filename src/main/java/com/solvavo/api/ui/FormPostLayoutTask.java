/*
 * Runs the form's postLayoutDone on the main handler, posted by FormLayoutListener.
 */
package com.solvavo.api.ui;

final class FormPostLayoutTask implements Runnable {
    private FormLayoutListener listener;

    FormPostLayoutTask(FormLayoutListener layoutListener) {
        this.listener = layoutListener;
    }

    @Override
    public final void run() {
        this.listener.form.postLayoutDone();
    }
}
