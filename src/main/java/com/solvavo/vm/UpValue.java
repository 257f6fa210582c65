/*
 * A variable shared by closures. While open it is slot index of a running frame (read through the
 * frame, whose slot array may be replaced when it grows); closing copies the value into the box.
 */
package com.solvavo.vm;

import java.io.Serializable;

final class UpValue implements Serializable {
    CallFrame frame;
    final int index;
    private Object value;

    UpValue(final CallFrame frame, final int index) {
        this.frame = frame;
        this.index = index;
    }

    Object get() {
        return this.frame != null ? this.frame.stack[this.index] : this.value;
    }

    void set(final Object v) {
        if (this.frame != null) {
            this.frame.stack[this.index] = v;
        } else {
            this.value = v;
        }
    }

    void close() {
        this.value = this.frame.stack[this.index];
        this.frame = null;
    }
}
