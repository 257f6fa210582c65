/*
 * Runs one function's compiled instructions on the given frame until a return, a tail call or the
 * end of the code. The prototype's body is loaded on first use. The frame is pushed onto the
 * thread stack. Each step reads the instruction word at frame.pc and records the current prototype
 * and line in static fields. It may then report a line change to the execution tracker, and
 * dispatches on the opcode to a handler inherited from ExecutionState; the handler reads and
 * writes the frame's slots and may move pc. The loop then advances pc. The tracker sees the call's
 * entry, its finish on return or tail call, and any exception, which is rethrown.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;

public final class BytecodeExecutor extends ExecutionState implements Serializable {
    @Override
    public final Object[] runFunction(Function fn, CallFrame frame, boolean suspend) throws Exception {
        // The prototype may so far hold only its header and stream offsets; ensureLoaded reads its
        // code, constants, line info and locals and sets loaded, so this happens once per
        // prototype.
        FunctionProto proto = (FunctionProto) fn.function;
        if (!proto.loaded) {
            BytecodeLoader.ensureLoaded(proto);
        }
        final int[] code = proto.code;
        // The frame is pushed before the first instruction runs; notifyAll then wakes any thread
        // blocked in wait on lock.
        threadStack.getFrames().push(frame);
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
        final int codeLen = code.length;
        // lastLine holds the previous instruction's source line, so a line event fires only when
        // the line changes; it is also the line reported if an instruction throws.
        int lastLine = 0;
        // The tracker is fetched once per call, and enter, finish and onError are all skipped
        // while it is disabled.
        final ExecutionTracker dbg = ExecutionTracker.current();
        if (!dbg.isDisabled()) {
            dbg.enter(fn, frame);
        }
        while (true) {
            try {
                // Running past the last code word ends the call with a null result instead of an
                // index error.
                if (frame.pc >= codeLen) {
                    return null;
                }
                int inst = code[frame.pc];
                // currentProto and currentLine are static, so they describe the most recently
                // started instruction across all executors.
                FunctionProto.currentProto = proto;
                if (proto.lineInfo != null && proto.lineInfo.length > 0) {
                    FunctionProto.currentLine = proto.lineInfo[frame.pc];
                }
                // The opcode sits in the low six bits; operands follow in fixed bit ranges
                final int op = LuaUtils.bits(inst, 0, 6);
                if (proto.lineInfo.length != 0 && op != 22) {
                    final int n = proto.lineInfo[frame.pc];
                    final int previousLine = lastLine;
                    lastLine = n;
                    if (dbg.isEnabled() && previousLine != n && (dbg.isNewLine(proto.source, n) || dbg.forced || ((dbg.countHook || dbg.lineHook) && dbg.counter >= dbg.getThreshold()))) {
                        dbg.track(proto.source, n);
                    }
                }
                // Operands come from fixed bit fields: 6..14 is the first operand, 14..32 a wide
                // one, and 14..23 and 23..32 two narrow ones. Several handlers, such as the
                // arithmetic ones, receive the 23..32 field before the 14..23 field.
                switch (op) {
                    case 36:
                        closure(fn, proto, LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 14, 32), frame);
                        break;
                    case 16:
                        mod(proto, LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 23, 32), LuaUtils.bits(inst, 14, 23), frame);
                        break;
                    case 12:
                        add(proto, LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 23, 32), LuaUtils.bits(inst, 14, 23), frame);
                        break;
                    case 22:
                        // The wide field is unsigned, so subtracting 131071 makes it signed: a
                        // field of 131074 gives offset 3 and one of 131070 gives -1. Because pc is
                        // still incremented after the switch, execution resumes one word past
                        // where the handler leaves pc.
                        jump(LuaUtils.bits(inst, 14, 32) - 131071, frame);
                        break;
                    case 10:
                        newTable(LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 23, 32), LuaUtils.bits(inst, 14, 23), frame);
                        break;
                    case 13:
                        sub(proto, LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 23, 32), LuaUtils.bits(inst, 14, 23), frame);
                        break;
                    case 32:
                        forPrep(LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 14, 32) - 131071, frame);
                        break;
                    case 5:
                        getGlobal(proto, LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 14, 32), frame);
                        break;
                    case 31:
                        forLoop(LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 14, 32) - 131071, frame);
                        break;
                    case 29:
                        // A tail call returns the callee's results straight out of this loop,
                        // after telling the tracker this call has finished.
                        Object[] ret = tailCall(proto, LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 23, 32), LuaUtils.bits(inst, 14, 23), frame);
                        if (!dbg.isDisabled()) {
                            dbg.finish();
                        }
                        return ret;
                    case 26:
                        test(LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 14, 23), frame);
                        break;
                    case 4:
                        getUpval(fn, LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 23, 32), frame);
                        break;
                    case 2:
                        int a = LuaUtils.bits(inst, 6, 14);
                        int c = LuaUtils.bits(inst, 14, 23);
                        loadBoolean(a, LuaUtils.bits(inst, 23, 32), frame);
                        // A nonzero 14..23 field skips the following instruction: pc is bumped
                        // here and again after the switch.
                        if (c != 0) {
                            ++frame.pc;
                            break;
                        }
                        break;
                    case 3:
                        loadNil(LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 23, 32), frame);
                        break;
                    case 33:
                        tForLoop(proto, LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 14, 23), frame);
                        break;
                    case 7:
                        setGlobal(proto, LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 14, 32), frame);
                        break;
                    case 34:
                        a = LuaUtils.bits(inst, 6, 14);
                        c = LuaUtils.bits(inst, 14, 23);
                        int b = LuaUtils.bits(inst, 23, 32);
                        // A zero block field takes the block from the following code word and
                        // moves pc one extra step, so that word is never dispatched as an
                        // instruction.
                        if (c == 0) c = proto.code[++frame.pc];
                        setList(proto, a, b, c, frame);
                        break;
                    case 15:
                        div(proto, LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 23, 32), LuaUtils.bits(inst, 14, 23), frame);
                        break;
                    case 0:
                        move(LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 23, 32), frame);
                        break;
                    case 37:
                        vararg(LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 23, 32), frame);
                        break;
                    case 19:
                        not(LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 23, 32), frame);
                        break;
                    case 25:
                        a = LuaUtils.bits(inst, 6, 14);
                        c = LuaUtils.bits(inst, 14, 23);
                        le(proto, a, LuaUtils.bits(inst, 23, 32), c, frame);
                        break;
                    case 24:
                        a = LuaUtils.bits(inst, 6, 14);
                        c = LuaUtils.bits(inst, 14, 23);
                        lt(proto, a, LuaUtils.bits(inst, 23, 32), c, frame);
                        break;
                    case 30:
                        final int retBase = LuaUtils.bits(inst, 6, 14);
                        b = LuaUtils.bits(inst, 23, 32);
                        if (!dbg.isDisabled()) {
                            dbg.finish();
                        }
                        // The tracker is finished before doReturn builds the results from the base
                        // slot and the 23..32 count, since nothing after the return runs.
                        return doReturn(proto, retBase, b, frame);
                    case 21:
                        a = LuaUtils.bits(inst, 6, 14);
                        c = LuaUtils.bits(inst, 14, 23);
                        concat(a, LuaUtils.bits(inst, 23, 32), c, frame);
                        break;
                    case 27:
                        a = LuaUtils.bits(inst, 6, 14);
                        c = LuaUtils.bits(inst, 14, 23);
                        testSet(a, LuaUtils.bits(inst, 23, 32), c, frame);
                        break;
                    case 1:
                        loadConstant(proto, LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 14, 32), frame);
                        break;
                    case 6:
                        a = LuaUtils.bits(inst, 6, 14);
                        c = LuaUtils.bits(inst, 14, 23);
                        getTable(proto, a, LuaUtils.bits(inst, 23, 32), c, frame);
                        break;
                    case 11:
                        a = LuaUtils.bits(inst, 6, 14);
                        c = LuaUtils.bits(inst, 14, 23);
                        self(proto, a, LuaUtils.bits(inst, 23, 32), c, frame);
                        break;
                    case 8:
                        setUpval(fn, LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 23, 32), frame);
                        break;
                    case 9:
                        a = LuaUtils.bits(inst, 6, 14);
                        c = LuaUtils.bits(inst, 14, 23);
                        setTable(proto, a, LuaUtils.bits(inst, 23, 32), c, frame);
                        break;
                    case 23:
                        eq(proto, LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 23, 32), LuaUtils.bits(inst, 14, 23), frame);
                        break;
                    case 17:
                        pow(proto, LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 23, 32), LuaUtils.bits(inst, 14, 23), frame);
                        break;
                    case 20:
                        len(LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 23, 32), frame);
                        break;
                    case 35:
                        close(proto, LuaUtils.bits(inst, 6, 14), frame);
                        break;
                    case 28:
                        a = LuaUtils.bits(inst, 6, 14);
                        c = LuaUtils.bits(inst, 14, 23);
                        call(proto, a, LuaUtils.bits(inst, 23, 32), c, frame);
                        break;
                    case 14:
                        a = LuaUtils.bits(inst, 6, 14);
                        c = LuaUtils.bits(inst, 14, 23);
                        mul(proto, a, LuaUtils.bits(inst, 23, 32), c, frame);
                        break;
                    case 18:
                        unm(LuaUtils.bits(inst, 6, 14), LuaUtils.bits(inst, 23, 32), frame);
                        break;
                }
                // This runs for every instruction that does not return, including opcodes with no
                // case, which act as no-ops.
                ++frame.pc;
            } catch (Exception e) {
                // A handler failure is reported with the source name and the last tracked line,
                // then rethrown unchanged so the caller sees the original exception.
                if (!dbg.isDisabled()) {
                    dbg.onError(e, proto.source, lastLine);
                }
                throw e;
            }
        }
    }
    public BytecodeExecutor(final ThreadStack threadStack) {
        super(threadStack);
    }
    
    /**
     * Same as the first constructor, but also hands ExecutionState a global pool.
     */
    public BytecodeExecutor(final ThreadStack threadStack, final Hashtable globalPool) {
        super(threadStack, globalPool);
    }
}
