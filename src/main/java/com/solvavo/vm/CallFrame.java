/*
 * Holds one call's interpreter state: the program counter, the slot array, varargs, a saved top
 * and the open upvalues.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Vector;

final class CallFrame implements Serializable {
    public int pc;
    public Object[] stack;
    public Object[] varargs;
    public int savedTop;
    public Vector openUpvalues;
    
    /**
     * Allocates the slot array only when none exists, so nSlots is ignored on reuse. It then fills
     * every existing slot with LuaNil.nil and rewinds pc to 0.
     */
    public final Object[] resetSlots(final int nSlots) {
        int n = 0;
        if (this.stack == null) {
            this.stack = new Object[nSlots];
        }
        this.pc = 0;
        while (n < this.stack.length) {
            this.stack[n] = LuaNil.nil;
            ++n;
        }
        return this.stack;
    }
    
    /**
     * Copies the existing slots into a new array of nSlots and nil-fills the remainder, keeping
     * pc. nSlots must be at least the current length or arraycopy throws. With no stack yet it
     * defers to resetSlots, which also rewinds pc.
     */
    public final Object[] growSlots(final int nSlots) {
        if (this.stack == null) {
            this.resetSlots(nSlots);
        } else {
            final Object[] newStack = new Object[nSlots];
            System.arraycopy(this.stack, 0, newStack, 0, this.stack.length);
            int i = this.stack.length;
            while (i < nSlots) {
                newStack[i] = LuaNil.nil;
                ++i;
            }
            this.stack = newStack;
        }
        return this.stack;
    }
    
    CallFrame() {
        this.stack = null;
        this.varargs = null;
        this.savedTop = -1;
        this.openUpvalues = new Vector(4);
        this.pc = 0;
    }
}
