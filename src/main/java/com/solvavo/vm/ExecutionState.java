/*
 * The Lua 5.1 instruction handlers BytecodeExecutor dispatches to, with the globals and the thread
 * stack they share. Registers are the slots of the running CallFrame; RK(x) is constant x - 256
 * when x >= 256, else slot x. A Lua call runs in a fresh frame through invoke, which pops the frame
 * when the call ends and runs a tail-called Lua function in place of its caller. Upvalues are
 * shared UpValue boxes, open on a frame slot until CLOSE or RETURN closes them.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

public abstract class ExecutionState implements Serializable {
    /** Lua's LFIELDS_PER_FLUSH: SETLIST block C covers the list items (C-1)*50+1 .. C*50. */
    private static final int FIELDS_PER_FLUSH = 50;
    /** First element of the array tailCall hands back to invoke for a Lua callee. */
    private static final Object TAIL_CALL = new Object();
    private static final Object[] NO_VALUES = new Object[0];
    /** The interpreter made last; Functions made outside a closure run on it. */
    static ExecutionState current;

    public ThreadStack threadStack;
    public Object lock;
    Hashtable globals;

    public ExecutionState(final ThreadStack threadStack) {
        this(threadStack, new Hashtable());
    }

    public ExecutionState(final ThreadStack threadStack, final Hashtable globals) {
        this.threadStack = threadStack;
        this.globals = globals;
        this.lock = new Object();
        current = this;
    }

    public static ExecutionState create(final ThreadStack threadStack, final Hashtable globals) {
        return new BytecodeExecutor(threadStack, globals);
    }

    public abstract Object[] runFunction(Function fn, CallFrame frame, boolean suspend) throws Exception;

    /** Runs a Lua function on the arguments, as Function.execute does for a prototype. */
    static Object[] execute(final Function fn, final Object[] args) throws Exception {
        final ExecutionState state = fn.interpreter != null ? fn.interpreter : current;
        return state.invoke(fn, enter((FunctionProto) fn.function, args, 0, args == null ? 0 : args.length));
    }

    /**
     * Runs fn on its prepared frame, then the Lua functions it tail-calls, and gives the last
     * results. Each frame leaves the thread stack when its run ends, also on an error.
     */
    final Object[] invoke(Function fn, CallFrame frame) throws Exception {
        while (true) {
            Object[] results;
            try {
                results = this.runFunction(fn, frame, false);
            } finally {
                final Stack frames = this.threadStack.getFrames();
                if (!frames.isEmpty() && frames.peek() == frame) {
                    frames.pop();
                }
            }
            if (results == null || results.length != 3 || results[0] != TAIL_CALL) {
                return results;
            }
            fn = (Function) results[1];
            frame = (CallFrame) results[2];
        }
    }

    /**
     * A fresh frame for proto called with the n arguments args[off..]: fixed parameters in the
     * first slots, missing ones nil, the rest kept as varargs of a vararg function. Old-style
     * vararg functions (VARARG_NEEDSARG) also get the table `arg` in the slot after them.
     */
    private static CallFrame enter(final FunctionProto proto, final Object[] args, final int off, final int n) {
        final int numParams = proto.numParams;
        Object[] varargs = null;
        if (proto.isVararg != 0) {
            varargs = new Object[Math.max(0, n - numParams)];
            for (int i = 0; i < varargs.length; ++i) {
                varargs[i] = toLua(args[off + numParams + i]);
            }
        }
        final CallFrame frame = new CallFrame();
        frame.varargs = varargs;
        frame.resetSlots(varargs != null ? proto.maxStack + varargs.length : proto.maxStack);
        final Object[] stack = frame.stack;
        for (int i = 0; i < numParams && i < n; ++i) {
            stack[i] = toLua(args[off + i]);
        }
        if ((proto.isVararg & 4) != 0) {
            final LuaTable arg = new LuaTable(varargs.length, 1);
            for (int i = 0; i < varargs.length; ++i) {
                arg.setTable(new Double(i + 1), varargs[i]);
            }
            arg.setTable("n", new Double(varargs.length));
            stack[numParams] = arg;
        }
        return frame;
    }

    /**
     * Calls a value with the n arguments args[off..]: a Lua function in a new frame, any other
     * Function through execute. No results come back as an empty array.
     */
    private Object[] callValue(final Object value, final Object[] args, final int off, final int n) throws Exception {
        if (!(value instanceof Function)) {
            throw error("attempt to call a " + typeName(value) + " value");
        }
        final Function fn = (Function) value;
        if (fn.isLuaFunction && fn.function instanceof FunctionProto) {
            final ExecutionState state = fn.interpreter != null ? fn.interpreter : this;
            final Object[] results = state.invoke(fn, enter((FunctionProto) fn.function, args, off, n));
            return results == null ? NO_VALUES : results;
        }
        final Object[] callArgs = new Object[n];
        System.arraycopy(args, off, callArgs, 0, n);
        Object[] results = fn.execute(callArgs);
        if (results == null) {
            return NO_VALUES;
        }
        boolean copied = false;
        for (int i = 0; i < results.length; ++i) {
            final Object v = toLua(results[i]);
            if (v != results[i]) {
                if (!copied) {
                    results = results.clone();
                    copied = true;
                }
                results[i] = v;
            }
        }
        return results;
    }

    /** Java values as Lua sees them: null is nil, every Number a Double. */
    private static Object toLua(final Object v) {
        if (v == null) {
            return LuaNil.nil;
        }
        if (v instanceof Number && !(v instanceof Double)) {
            return new Double(((Number) v).doubleValue());
        }
        return v;
    }

    private static Object rk(final FunctionProto p, final int x, final CallFrame f) {
        return x >= 256 ? p.constants[x - 256] : f.stack[x];
    }

    private static void ensureSlots(final CallFrame f, final int n) {
        if (f.stack.length < n) {
            f.growSlots(n);
        }
    }

    static boolean isNil(final Object v) {
        return v == null || v == LuaNil.nil;
    }

    static boolean isTrue(final Object v) {
        return !isNil(v) && !Boolean.FALSE.equals(v);
    }

    static String typeName(final Object v) {
        if (isNil(v)) {
            return "nil";
        }
        if (v instanceof Boolean) {
            return "boolean";
        }
        if (v instanceof Number) {
            return "number";
        }
        if (v instanceof String) {
            return "string";
        }
        if (v instanceof LuaTable) {
            return "table";
        }
        if (v instanceof Function) {
            return "function";
        }
        return "userdata";
    }

    /** A runtime error, its message led by the source and line of the running instruction as in Lua. */
    static LuaError error(final String msg) {
        final FunctionProto p = FunctionProto.currentProto;
        return new LuaError(LuaUtils.UNEXPECTED_ERROR, "Error", p != null ? p.source + ":" + FunctionProto.currentLine + ": " + msg : msg);
    }

    /** The number a value converts to in arithmetic (numbers and numeric strings), else null. */
    static Double toNumber(final Object v) {
        if (v instanceof Double) {
            return (Double) v;
        }
        if (v instanceof Number) {
            return new Double(((Number) v).doubleValue());
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            boolean negative = false;
            String digits = s;
            if (digits.startsWith("-") || digits.startsWith("+")) {
                negative = digits.charAt(0) == '-';
                digits = digits.substring(1);
            }
            try {
                if (digits.startsWith("0x") || digits.startsWith("0X")) {
                    final double d = Long.parseLong(digits.substring(2), 16);
                    return new Double(negative ? -d : d);
                }
                if (s.length() > 0 && s.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
                    return new Double(Double.parseDouble(s));
                }
            } catch (NumberFormatException e) {
            }
        }
        return null;
    }

    /** A number as Lua's "%.14g" prints it: integral values without a fraction. */
    static String numberToString(final double d) {
        if (d == (long) d && Math.abs(d) < 1e14) {
            return Long.toString((long) d);
        }
        if (Double.isNaN(d)) {
            return "nan";
        }
        if (Double.isInfinite(d)) {
            return d > 0 ? "inf" : "-inf";
        }
        final String s = String.format(Locale.ROOT, "%.14g", d);
        final int e = s.indexOf('e');
        String mantissa = e < 0 ? s : s.substring(0, e);
        if (mantissa.indexOf('.') >= 0) {
            mantissa = mantissa.replaceAll("0+$", "");
            if (mantissa.endsWith(".")) {
                mantissa = mantissa.substring(0, mantissa.length() - 1);
            }
        }
        return e < 0 ? mantissa : mantissa + s.substring(e);
    }

    static boolean rawEquals(final Object x, final Object y) {
        if (x instanceof Number && y instanceof Number) {
            return ((Number) x).doubleValue() == ((Number) y).doubleValue();
        }
        if (x == y) {
            return true;
        }
        if (isNil(x)) {
            return isNil(y);
        }
        if (x instanceof String || x instanceof Boolean) {
            return x.equals(y);
        }
        return false;
    }

    private static Double arith(final Object x, final Object y, final int op) {
        final Double a = toNumber(x);
        final Double b = toNumber(y);
        if (a == null || b == null) {
            throw error("attempt to perform arithmetic on a " + typeName(a == null ? x : y) + " value");
        }
        final double l = a.doubleValue();
        final double r = b.doubleValue();
        switch (op) {
            case 12:
                return new Double(l + r);
            case 13:
                return new Double(l - r);
            case 14:
                return new Double(l * r);
            case 15:
                return new Double(l / r);
            case 16:
                return new Double(l - Math.floor(l / r) * r);
            default:
                return new Double(Math.pow(l, r));
        }
    }

    private static Object index(final Object t, final Object key) {
        if (!(t instanceof LuaTable)) {
            throw error("attempt to index a " + typeName(t) + " value");
        }
        if (isNil(key)) {
            return LuaNil.nil;
        }
        final Object v = ((LuaTable) t).getTable(key);
        return v == null ? LuaNil.nil : v;
    }

    private static boolean lessThan(final Object x, final Object y, final boolean orEqual) {
        if (x instanceof Number && y instanceof Number) {
            final double l = ((Number) x).doubleValue();
            final double r = ((Number) y).doubleValue();
            return orEqual ? l <= r : l < r;
        }
        if (x instanceof String && y instanceof String) {
            final int c = ((String) x).compareTo((String) y);
            return orEqual ? c <= 0 : c < 0;
        }
        final String tx = typeName(x);
        final String ty = typeName(y);
        throw error(tx.equals(ty) ? "attempt to compare two " + tx + " values" : "attempt to compare " + tx + " with " + ty);
    }

    private static Double forNumber(final Object v, final String what) {
        final Double d = toNumber(v);
        if (d == null) {
            throw error("'for' " + what + " must be a number");
        }
        return d;
    }

    /** The UpValue open on slot index of f, made on first capture. */
    private static UpValue findUpvalue(final CallFrame f, final int index) {
        final Vector open = f.openUpvalues;
        for (int i = 0; i < open.size(); ++i) {
            final UpValue up = (UpValue) open.elementAt(i);
            if (up.index == index) {
                return up;
            }
        }
        final UpValue up = new UpValue(f, index);
        open.addElement(up);
        return up;
    }

    private static void closeUpvalues(final CallFrame f, final int from) {
        final Vector open = f.openUpvalues;
        for (int i = open.size() - 1; i >= 0; --i) {
            final UpValue up = (UpValue) open.elementAt(i);
            if (up.index >= from) {
                up.close();
                open.removeElementAt(i);
            }
        }
    }

    public final void move(final int a, final int b, final CallFrame f) {
        f.stack[a] = f.stack[b];
    }

    public final void loadConstant(final FunctionProto p, final int a, final int bx, final CallFrame f) {
        f.stack[a] = p.constants[bx];
    }

    public final void loadBoolean(final int a, final int b, final CallFrame f) {
        f.stack[a] = b != 0 ? Boolean.TRUE : Boolean.FALSE;
    }

    public final void loadNil(final int a, final int b, final CallFrame f) {
        for (int i = a; i <= b; ++i) {
            f.stack[i] = LuaNil.nil;
        }
    }

    public final void getUpval(final Function fn, final int a, final int b, final CallFrame f) {
        f.stack[a] = ((UpValue) fn.upvalues[b]).get();
    }

    public final void setUpval(final Function fn, final int a, final int b, final CallFrame f) {
        ((UpValue) fn.upvalues[b]).set(f.stack[a]);
    }

    public final void getGlobal(final FunctionProto p, final int a, final int bx, final CallFrame f) {
        final Object v = this.globals.get(p.constants[bx]);
        f.stack[a] = v == null ? LuaNil.nil : v;
    }

    public final void setGlobal(final FunctionProto p, final int a, final int bx, final CallFrame f) {
        final Object v = f.stack[a];
        if (isNil(v)) {
            this.globals.remove(p.constants[bx]);
        } else {
            this.globals.put(p.constants[bx], v);
        }
    }

    public final void getTable(final FunctionProto p, final int a, final int b, final int c, final CallFrame f) {
        f.stack[a] = index(f.stack[b], rk(p, c, f));
    }

    public final void setTable(final FunctionProto p, final int a, final int b, final int c, final CallFrame f) {
        final Object t = f.stack[a];
        if (!(t instanceof LuaTable)) {
            throw error("attempt to index a " + typeName(t) + " value");
        }
        final Object key = rk(p, b, f);
        if (isNil(key)) {
            throw error("table index is nil");
        }
        if (key instanceof Double && ((Double) key).isNaN()) {
            throw error("table index is NaN");
        }
        ((LuaTable) t).setTable(key, rk(p, c, f));
    }

    /** B and C are the sizes in Lua's "floating point byte" (eeeeexxx). */
    public final void newTable(final int a, final int b, final int c, final CallFrame f) {
        f.stack[a] = new LuaTable(fb2int(b), fb2int(c));
    }

    private static int fb2int(final int x) {
        final int e = (x >> 3) & 31;
        return e == 0 ? x : ((x & 7) + 8) << (e - 1);
    }

    public final void self(final FunctionProto p, final int a, final int b, final int c, final CallFrame f) {
        final Object t = f.stack[b];
        f.stack[a + 1] = t;
        f.stack[a] = index(t, rk(p, c, f));
    }

    public final void add(final FunctionProto p, final int a, final int b, final int c, final CallFrame f) {
        f.stack[a] = arith(rk(p, b, f), rk(p, c, f), 12);
    }

    public final void sub(final FunctionProto p, final int a, final int b, final int c, final CallFrame f) {
        f.stack[a] = arith(rk(p, b, f), rk(p, c, f), 13);
    }

    public final void mul(final FunctionProto p, final int a, final int b, final int c, final CallFrame f) {
        f.stack[a] = arith(rk(p, b, f), rk(p, c, f), 14);
    }

    public final void div(final FunctionProto p, final int a, final int b, final int c, final CallFrame f) {
        f.stack[a] = arith(rk(p, b, f), rk(p, c, f), 15);
    }

    public final void mod(final FunctionProto p, final int a, final int b, final int c, final CallFrame f) {
        f.stack[a] = arith(rk(p, b, f), rk(p, c, f), 16);
    }

    public final void pow(final FunctionProto p, final int a, final int b, final int c, final CallFrame f) {
        f.stack[a] = arith(rk(p, b, f), rk(p, c, f), 17);
    }

    public final void unm(final int a, final int b, final CallFrame f) {
        final Double d = toNumber(f.stack[b]);
        if (d == null) {
            throw error("attempt to perform arithmetic on a " + typeName(f.stack[b]) + " value");
        }
        f.stack[a] = new Double(-d.doubleValue());
    }

    public final void not(final int a, final int b, final CallFrame f) {
        f.stack[a] = isTrue(f.stack[b]) ? Boolean.FALSE : Boolean.TRUE;
    }

    /** A string's length, or a table's border: its array part up to the last non-nil item. */
    public final void len(final int a, final int b, final CallFrame f) {
        final Object v = f.stack[b];
        if (v instanceof String) {
            f.stack[a] = new Double(((String) v).length());
        } else if (v instanceof LuaTable) {
            final Vector list = ((LuaTable) v).list;
            int n = list.size();
            while (n > 0 && isNil(list.elementAt(n - 1))) {
                --n;
            }
            f.stack[a] = new Double(n);
        } else {
            throw error("attempt to get length of a " + typeName(v) + " value");
        }
    }

    public final void concat(final int a, final int b, final int c, final CallFrame f) {
        final StringBuilder sb = new StringBuilder();
        for (int i = b; i <= c; ++i) {
            final Object v = f.stack[i];
            if (v instanceof String) {
                sb.append((String) v);
            } else if (v instanceof Number) {
                sb.append(numberToString(((Number) v).doubleValue()));
            } else {
                throw error("attempt to concatenate a " + typeName(v) + " value");
            }
        }
        f.stack[a] = sb.toString();
    }

    public final void jump(final int sbx, final CallFrame f) {
        f.pc += sbx;
    }

    public final void eq(final FunctionProto p, final int a, final int b, final int c, final CallFrame f) {
        if (rawEquals(rk(p, b, f), rk(p, c, f)) != (a != 0)) {
            ++f.pc;
        }
    }

    public final void lt(final FunctionProto p, final int a, final int b, final int c, final CallFrame f) {
        if (lessThan(rk(p, b, f), rk(p, c, f), false) != (a != 0)) {
            ++f.pc;
        }
    }

    public final void le(final FunctionProto p, final int a, final int b, final int c, final CallFrame f) {
        if (lessThan(rk(p, b, f), rk(p, c, f), true) != (a != 0)) {
            ++f.pc;
        }
    }

    public final void test(final int a, final int c, final CallFrame f) {
        if (isTrue(f.stack[a]) != (c != 0)) {
            ++f.pc;
        }
    }

    public final void testSet(final int a, final int b, final int c, final CallFrame f) {
        final Object v = f.stack[b];
        if (isTrue(v) == (c != 0)) {
            f.stack[a] = v;
        } else {
            ++f.pc;
        }
    }

    /** R(A)(R(A+1) .. R(A+B-1)) into R(A) .. R(A+C-2); B = 0 takes the arguments up to the saved top, C = 0 keeps every result and sets the top after them. */
    public final void call(final FunctionProto p, final int a, final int b, final int c, final CallFrame f) throws Exception {
        final int nargs = b != 0 ? b - 1 : f.savedTop - a - 1;
        final Object[] results = this.callValue(f.stack[a], f.stack, a + 1, nargs);
        if (c != 0) {
            final Object[] stack = f.stack;
            for (int i = 0; i < c - 1; ++i) {
                stack[a + i] = i < results.length ? results[i] : LuaNil.nil;
            }
        } else {
            ensureSlots(f, a + results.length);
            System.arraycopy(results, 0, f.stack, a, results.length);
            f.savedTop = a + results.length;
        }
    }

    /**
     * return R(A)(...): the frame's upvalues close; a Lua callee comes back as a marker that
     * invoke runs in place of this call, any other function's results are returned (null for none).
     */
    public final Object[] tailCall(final FunctionProto p, final int a, final int b, final int c, final CallFrame f) throws Exception {
        final int nargs = b != 0 ? b - 1 : f.savedTop - a - 1;
        closeUpvalues(f, 0);
        final Object value = f.stack[a];
        if (value instanceof Function && ((Function) value).isLuaFunction && ((Function) value).function instanceof FunctionProto
                && (((Function) value).interpreter == null || ((Function) value).interpreter == this)) {
            final Function fn = (Function) value;
            return new Object[] {TAIL_CALL, fn, enter((FunctionProto) fn.function, f.stack, a + 1, nargs)};
        }
        final Object[] results = this.callValue(value, f.stack, a + 1, nargs);
        return results.length == 0 ? null : results;
    }

    /**
     * Closes the frame's upvalues and returns R(A) .. R(A+B-2), or up to the saved top when B = 0;
     * null when that is no value.
     */
    public final Object[] doReturn(final FunctionProto p, final int a, final int b, final CallFrame f) {
        closeUpvalues(f, 0);
        final int n = b != 0 ? b - 1 : f.savedTop - a;
        if (n == 0) {
            return null;
        }
        final Object[] results = new Object[n];
        System.arraycopy(f.stack, a, results, 0, n);
        return results;
    }

    public final void forPrep(final int a, final int sbx, final CallFrame f) {
        final Object[] s = f.stack;
        final Double init = forNumber(s[a], "initial value");
        final Double limit = forNumber(s[a + 1], "limit");
        final Double step = forNumber(s[a + 2], "step");
        s[a] = new Double(init.doubleValue() - step.doubleValue());
        s[a + 1] = limit;
        s[a + 2] = step;
        f.pc += sbx;
    }

    public final void forLoop(final int a, final int sbx, final CallFrame f) {
        final Object[] s = f.stack;
        final double step = ((Double) s[a + 2]).doubleValue();
        final double idx = ((Double) s[a]).doubleValue() + step;
        final double limit = ((Double) s[a + 1]).doubleValue();
        if (step > 0 ? idx <= limit : limit <= idx) {
            f.pc += sbx;
            final Double d = new Double(idx);
            s[a] = d;
            s[a + 3] = d;
        }
    }

    /**
     * R(A+3) .. R(A+2+C) = R(A)(R(A+1), R(A+2)). While R(A+3) is not nil it becomes the control
     * value R(A+2) and the JMP that follows loops back; at nil that JMP is skipped.
     */
    public final void tForLoop(final FunctionProto p, final int a, final int c, final CallFrame f) throws Exception {
        final Object[] s = f.stack;
        final Object[] results = this.callValue(s[a], new Object[] {s[a + 1], s[a + 2]}, 0, 2);
        final Object[] stack = f.stack;
        for (int i = 0; i < c; ++i) {
            stack[a + 3 + i] = i < results.length ? results[i] : LuaNil.nil;
        }
        if (isNil(stack[a + 3])) {
            ++f.pc;
        } else {
            stack[a + 2] = stack[a + 3];
        }
    }

    /** R(A)[(C-1)*50 + i] = R(A+i) for i = 1 .. B, B = 0 meaning up to the saved top. */
    public final void setList(final FunctionProto p, final int a, final int b, final int c, final CallFrame f) {
        final LuaTable t = (LuaTable) f.stack[a];
        final int n = b != 0 ? b : f.savedTop - a - 1;
        final int base = (c - 1) * FIELDS_PER_FLUSH;
        for (int i = 1; i <= n; ++i) {
            t.setTable(new Double(base + i), f.stack[a + i]);
        }
    }

    public final void close(final FunctionProto p, final int a, final CallFrame f) {
        closeUpvalues(f, a);
    }

    /**
     * R(A) = a closure of prototype Bx. Each of its upvalues is named by the MOVE (a slot of this
     * frame) or GETUPVAL (an upvalue of fn) that follows; pc steps over those words.
     */
    public final void closure(final Function fn, final FunctionProto p, final int a, final int bx, final CallFrame f) {
        final FunctionProto proto = p.protos[bx];
        final Function closure = new Function(proto, true);
        final UpValue[] upvalues = new UpValue[proto.numUpvalues];
        for (int i = 0; i < upvalues.length; ++i) {
            final int word = p.code[f.pc + 1 + i];
            final int b = LuaUtils.bits(word, 23, 32);
            upvalues[i] = LuaUtils.bits(word, 0, 6) == 0 ? findUpvalue(f, b) : (UpValue) fn.upvalues[b];
        }
        f.pc += upvalues.length;
        closure.upvalues = upvalues;
        closure.interpreter = this;
        f.stack[a] = closure;
    }

    /** R(A) .. R(A+B-2) = the varargs; B = 0 copies all of them and sets the top after them. */
    public final void vararg(final int a, final int b, final CallFrame f) {
        final Object[] varargs = f.varargs;
        final int n = varargs == null ? 0 : varargs.length;
        if (b == 0) {
            ensureSlots(f, a + n);
            if (n > 0) {
                System.arraycopy(varargs, 0, f.stack, a, n);
            }
            f.savedTop = a + n;
        } else {
            for (int i = 0; i < b - 1; ++i) {
                f.stack[a + i] = i < n ? varargs[i] : LuaNil.nil;
            }
        }
    }
}
