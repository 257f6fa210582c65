/*
 * The frames of the calls that are running, innermost on top.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Stack;

final class ThreadStack implements Serializable {
    private final Stack frames = new Stack();

    final Stack getFrames() {
        return this.frames;
    }
}
