/*
 * Runnable that encodes a script with HybridUtils.encode in mode 0 and hands it to
 * ScriptRunner.evaluate for the given target. It holds the owning interface, the target and the
 * script until it is run.
 */
package com.solvavo.hybrid;

import com.solvavo.api.ui.ScriptRunner;

final class ScriptEvalTask implements Runnable {
    private KonyHybridJSInterface owner;
    private String target;
    private String script;

    ScriptEvalTask(KonyHybridJSInterface owner, String target, String script) {
        this.owner = owner;
        this.target = target;
        this.script = script;
    }

    @Override
    public final void run() {
        if(this.owner.mode == 2) {
            ScriptRunner.evaluate(this.target, HybridUtils.encode(this.script, 0));
        } else {
            ScriptRunner.evaluate(this.target, HybridUtils.encode(this.script, 0));
        }

    }
}
