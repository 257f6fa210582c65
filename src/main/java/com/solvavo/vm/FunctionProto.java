/*
 * One compiled Lua function: the header fields, the stream offsets of its code and debug
 * sections (BytecodeLoader fills the body on first call), its code, constants, line info, locals
 * and nested prototypes. The statics name the prototype and source line of the instruction that
 * started last, for error messages.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Vector;

final class FunctionProto implements Serializable {
    static FunctionProto currentProto;
    static int currentLine;

    String source;
    int[] code;
    int[] lineInfo;
    Object[] constants;
    Vector localVars;
    FunctionProto[] protos;
    boolean loaded;
    int codeOffset;
    int debugOffset;
    int numUpvalues;
    int isVararg;
    int numParams;
    int maxStack;

    final void allocateProtos(final int n) {
        this.protos = new FunctionProto[n];
    }
}
