/*
 * Reads a compiled chunk from a shared static stream in two modes. load checks the 12-byte header,
 * then loadFunction walks every prototype recursively, keeping the header fields and the stream
 * offsets of each prototype's code and debug sections while skipping their bodies. ensureLoaded
 * later seeks back to those offsets and fills a prototype on its first call. loadPrototype instead
 * reads a prototype tree fully from any stream. The constructor builds the global table and
 * interpreter, checks for a profiler file and registers libraries as globals, and runMain executes
 * the main prototype. Multi-byte integers are little-endian, and all reads share static scratch
 * buffers.
 */
package com.solvavo.vm;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.ErrorListener;
import com.solvavo.libintf.Library;
import com.solvavo.libintf.LibraryWithConstants;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class BytecodeLoader implements Serializable
{
    private FunctionProto mainPrototype;
    private ExecutionState interpreter;
    private ErrorListener errorListener;
    private Hashtable globals;
    private ThreadStack threadStack ;
    /**
     * Byte offset from the stream start, advanced by every read during the scan. It must stay
     * exact, because ensureLoaded reaches the recorded offsets by skipping that many bytes from
     * the start.
     */
    private int bytecodePos;
    /**
     * Scratch buffers reused by readInteger and the double decoder; being static, they are shared
     * by all instances and threads.
     */
    private static byte[] buf4;
    private static byte[] buf1;
    private static byte[] buf8;
    private static byte[] buf8Reversed;
    /**
     * One stream serves every loader, so constructing a new loader replaces the stream that
     * earlier prototypes were scanned from.
     */
    private static DataInputStream bytecodeStream;
    /**
     * Byte width of size fields, taken from the header; readSize, string lengths and local names
     * all read this many bytes for a size.
     */
    private static int sizeTWidth;
    /**
     * Strings up to 500 bytes are read into this shared buffer; longer ones get their own array.
     */
    private static byte[] stringBuffer;
    public static boolean profilerEnabled;
    private static String profilerPath;
    public static Profiler profiler;
    
    public final void setErrorListener(final ErrorListener errorListener) {
        this.errorListener = errorListener;
    }
    
    /**
     * Errors in the header or the scan are not thrown. They become a LuaError passed to the error
     * listener, or are dropped when none is set, so a failed load shows only through the listener.
     */
    public final void load() {
        try {
            // The header is one leading byte, three bytes that must read "Lua", then eight
            // one-byte fields of which only the fifth, the size-field width, is kept; 1 + 3 + 8 =
            // 12 bytes, hence the starting position.
            readString(BytecodeLoader.bytecodeStream, 1);
            if (!readString(BytecodeLoader.bytecodeStream, 3).equals("Lua")) {
                throw new LuaError("bytecode corrupted", 100);
            }
            readInteger(BytecodeLoader.bytecodeStream, 1);
            readInteger(BytecodeLoader.bytecodeStream, 1);
            readInteger(BytecodeLoader.bytecodeStream, 1);
            readInteger(BytecodeLoader.bytecodeStream, 1);
            BytecodeLoader.sizeTWidth = readInteger(BytecodeLoader.bytecodeStream, 1);
            readInteger(BytecodeLoader.bytecodeStream, 1);
            readInteger(BytecodeLoader.bytecodeStream, 1);
            readInteger(BytecodeLoader.bytecodeStream, 1);
            this.bytecodePos = 12;
            this.loadFunction(this.mainPrototype = new FunctionProto(), "");
        }
        catch (Throwable t) {
            final LuaError luaError = LuaUtils.toLuaError(t);
            if (this.errorListener != null) {
                this.errorListener.onError(luaError);
            }
        }
    }
    
    private void loadFunction(final FunctionProto functionProto, final String parentChunkName) throws IOException {
        // After the header the stream sits at the code count, and that offset is saved so
        // ensureLoaded can read code and constants from it.
        this.bytecodePos = loadFunctionHeader(functionProto, BytecodeLoader.bytecodeStream, this.bytecodePos);
        if (functionProto.source == "") {
            functionProto.source = parentChunkName;
        }
        functionProto.codeOffset = this.bytecodePos;
        // Skips count × 4 bytes of instruction words; for example, 25 instructions skip 100 bytes.
        this.skipBytes(this.readInt() * 4);
        // Each constant starts with a type byte, counted by the increment at the end of the loop
        // body. Type 1 has one data byte, type 3 has eight, type 4 is a size-prefixed string, type
        // 5 is a string with a 4-byte length, and type 0 carries nothing.
        for (int readInt = this.readInt(), i = 0; i < readInt; ++i) {
            switch (readInteger(BytecodeLoader.bytecodeStream, 1)) {
                case 1: {
                    this.skipBytes(1);
                    break;
                }
                case 3: {
                    this.skipBytes(8);
                    break;
                }
                case 4: {
                    this.skipBytes(this.readSize());
                    break;
                }
                case 5: {
                    this.skipBytes(this.readInt());
                    break;
                }
            }
            ++this.bytecodePos;
        }
        // Nested prototypes follow the constants and are scanned depth-first. Each one whose
        // source is empty takes this prototype's source name. Its recorded offsets lie between
        // this prototype's code offset and debug offset.
        final int protoCount = this.readInt();
        functionProto.allocateProtos(protoCount);
        for (int j = 0; j < protoCount; ++j) {
            final FunctionProto child = new FunctionProto();
            functionProto.protos[j] = child;
            this.loadFunction(child, functionProto.source);
        }
        // The debug section holds line-info words, then locals (a sized name plus 8 bytes each),
        // then upvalue names; only its start is recorded.
        functionProto.debugOffset = this.bytecodePos;
        this.skipBytes(this.readInt() * 4);
        for (int localCount = this.readInt(), k = 0; k < localCount; ++k) {
            this.skipBytes(this.readSize());
            this.skipBytes(8);
        }
        int l = 0;
        final int upvalueCount = this.readInt();
        while (l < upvalueCount) {
            this.skipBytes(this.readSize());
            ++l;
        }
    }
    
    /**
     * Returns the position advanced past the header: the size width, the name bytes including the
     * terminator, 8 skipped bytes and four one-byte fields. Example: width 4 and a stored size of
     * 10 advance the position by 4 + 10 + 12 = 26.
     */
    private static final int loadFunctionHeader(final FunctionProto functionProto, final DataInputStream inputStream, int bytecodePos) throws IOException {
        final int nameSize = readInteger(inputStream, BytecodeLoader.sizeTWidth);
        bytecodePos += BytecodeLoader.sizeTWidth;
        // A stored size of 0 means no name; otherwise the size counts a terminator byte, which
        // read() consumes, and a leading @ is dropped from the name.
        if (nameSize > 0) {
            final String name = readString(inputStream, nameSize - 1);
            inputStream.read();
            bytecodePos += nameSize;
            if (name.startsWith("@")) {
                functionProto.source = name.substring(1);
            }
            else {
                functionProto.source = name;
            }
        }
        else {
            functionProto.source = "";
        }
        // The eight skipped bytes are not kept on the prototype; only the four one-byte fields
        // after them are.
        inputStream.skipBytes(8);
        functionProto.numUpvalues = readInteger(inputStream, 1);
        functionProto.numParams = readInteger(inputStream, 1);
        functionProto.isVararg = readInteger(inputStream, 1);
        functionProto.maxStack = readInteger(inputStream, 1);
        return bytecodePos + 8 + 1 + 1 + 1 + 1;
    }
    
    /**
     * skipBytes, readSize and readInt keep bytecodePos in step with the stream. An IOException is
     * swallowed, leaving the position unchanged and making readSize or readInt return -1.
     */
    private void skipBytes(final int n) {
        try {
            BytecodeLoader.bytecodeStream.skipBytes(n);
            this.bytecodePos += n;
        }
        catch (IOException ex) {}
    }
    
    private int readSize() {
        int size = -1;
        try {
            size = readInteger(BytecodeLoader.bytecodeStream, BytecodeLoader.sizeTWidth);
            this.bytecodePos += BytecodeLoader.sizeTWidth;
        }
        catch (IOException ex) {}
        return size;
    }
    
    private int readInt() {
        int value = -1;
        try {
            value = readInteger(BytecodeLoader.bytecodeStream, 4);
            this.bytecodePos += 4;
        }
        catch (IOException ex) {}
        return value;
    }
    
    /**
     * Runs the main prototype in a fresh frame; varargs is null, so the frame gets exactly
     * maxStack nil slots. Failures go to the error listener and the method then returns null.
     */
    public final Object[] runMain(final Object[] array) {
        Object[] result = null;
        try {
            final CallFrame frame = new CallFrame();
            frame.varargs = null;
            frame.resetSlots(frame.varargs != null ? this.mainPrototype.maxStack + frame.varargs.length : this.mainPrototype.maxStack);
            result = this.interpreter.invoke(new Function(this.mainPrototype, true), frame);
        }
        catch (Throwable t) {
            final LuaError luaError = LuaUtils.toLuaError(t);
            if (this.errorListener != null) {
                this.errorListener.onError(luaError);
            }
        }
        return result;
    }
    
    /**
     * Each method becomes a Function over a LibraryCall holding its index in getMethods, so
     * calling it dispatches to library.execute with that index. Without a namespace the functions
     * go straight into globals by name. With one, the functions and any constants go into a table
     * stored in globals under the interned namespace and, as Lua reads kony.net as globals.kony.net,
     * in nested tables too (see namespaceTable); a constant with a method's name replaces that
     * method because constants are set last.
     */
    public final void registerLibrary(final Library library) {
        final String[] methods = library.getMethods();
        final String nameSpace = library.getNameSpace();
        // a namespace an earlier library made (kony.media of MediaLib and RecordLib) is added to
        final LuaTable luaTable = nameSpace == null || nameSpace.equals("") ? new LuaTable(0, 10) : this.namespaceTable(nameSpace);
        if (nameSpace == null || nameSpace.equals("")) {
            for (int i = 0; i < methods.length; ++i) {
                this.globals.put(methods[i], new Function(new LibraryCall(library, i), false));
            }
            if (library instanceof LibraryWithConstants) {
                final Hashtable constants = ((LibraryWithConstants)library).getConstants();
                final Enumeration<String> enumeration = constants.keys();
            	while (enumeration.hasMoreElements()) {
                    String key = enumeration.nextElement();
            		this.globals.put(key.intern(), constants.get(key));
            	}
            }
        }
        else {
            this.globals.put(nameSpace.intern(), luaTable);
            for (int j = 0; j < methods.length; ++j) {
                luaTable.setTable(methods[j], new Function(new LibraryCall(library, j), false));
            }
            if (library instanceof LibraryWithConstants) {
                final Hashtable constants = ((LibraryWithConstants)library).getConstants();
                final Enumeration<String> enumeration = constants.keys();
                while (enumeration.hasMoreElements()) {
                    String key = enumeration.nextElement();
                	luaTable.setTable(key.intern(), constants.get(key));
                }
            }
        }
    }

    /**
     * The table of a namespace in nested tables under globals (kony, then its net), each level got
     * or made, so libraries sharing a prefix (kony.net, kony.net.HttpRequest) fill one tree.
     */
    private LuaTable namespaceTable(final String nameSpace) {
        final String[] names = nameSpace.split("\\.");
        Object table = this.globals.get(names[0]);
        if (!(table instanceof LuaTable)) {
            table = new LuaTable(0, 10);
            this.globals.put(names[0].intern(), table);
        }
        for (int i = 1; i < names.length; ++i) {
            Object next = ((LuaTable) table).getTable(names[i]);
            if (!(next instanceof LuaTable)) {
                next = new LuaTable(0, 10);
                ((LuaTable) table).setTable(names[i].intern(), next);
            }
            table = next;
        }
        return (LuaTable) table;
    }
    
    /**
     * Rewinds the shared stream and skips forward to the recorded offsets, so reset must return to
     * the point the offsets were counted from. The class lock stops concurrent loads from
     * interleaving seeks or sharing the scratch buffers. Upvalue names are never read here.
     */
    public static final void ensureLoaded(final FunctionProto functionProto) throws IOException {
        synchronized (BytecodeLoader.class) {
            BytecodeLoader.bytecodeStream.reset();
            BytecodeLoader.bytecodeStream.skipBytes(functionProto.codeOffset);
            readCode(functionProto, BytecodeLoader.bytecodeStream);
            readConstants(functionProto, BytecodeLoader.bytecodeStream);
            BytecodeLoader.bytecodeStream.reset();
            BytecodeLoader.bytecodeStream.skipBytes(functionProto.debugOffset);
            readLineInfo(functionProto, BytecodeLoader.bytecodeStream);
            readLocals(functionProto, BytecodeLoader.bytecodeStream);
            functionProto.loaded = true;
        }
    }
    
    /**
     * Reads a whole prototype tree in order from the given stream, with children between the
     * constants and the line info, and reads upvalue names only to discard them. The header's
     * position result is ignored because no offsets are recorded; sizeTWidth must already be set.
     */
    public static final void loadPrototype(final FunctionProto functionProto, final DataInputStream dataInputStream) throws IOException {
        loadFunctionHeader(functionProto, dataInputStream, 0);
        readCode(functionProto, dataInputStream);
        readConstants(functionProto, dataInputStream);
        final int protoCount = readInteger(dataInputStream, 4);
        functionProto.allocateProtos(protoCount);
        for (int i = 0; i < protoCount; ++i) {
            final FunctionProto child = new FunctionProto();
            loadPrototype(child, dataInputStream);
            functionProto.protos[i] = child;
        }
        readLineInfo(functionProto, dataInputStream);
        readLocals(functionProto, dataInputStream);
        for (int upvalueCount = readInteger(dataInputStream, 4), j = 0; j < upvalueCount; ++j) {
            readString(dataInputStream, readInteger(dataInputStream, BytecodeLoader.sizeTWidth));
        }
        functionProto.loaded = true;
    }
    
    /**
     * An existing code array is reused rather than reallocated, so a repeated load overwrites it
     * in place.
     */
    private static final void readCode(final FunctionProto functionProto, final DataInputStream dataInputStream) throws IOException {
        final int count = readInteger(dataInputStream, 4);
        if (functionProto.code == null) {
            functionProto.code = new int[count];
        }
        final int[] code = functionProto.code;
        for (int i = 0; i < count; ++i) {
            code[i] = readInteger(dataInputStream, 4);
        }
    }
    
    private static final void readConstants(final FunctionProto functionProto, final DataInputStream dataInputStream) throws IOException {
        final int count = readInteger(dataInputStream, 4);
        if (functionProto.constants == null) {
            functionProto.constants = new Object[count];
        }
        final Object[] constants = functionProto.constants;
        for (int i = 0; i < count; ++i) {
            // Type 0 is nil, 1 a boolean from one byte, 3 a little-endian double, 4 a
            // size-prefixed string, and 5 a number stored as text with a 4-byte length and then
            // parsed. Any other type leaves the slot null and reads no data.
            switch (readInteger(dataInputStream, 1)) {
                case 5: {
                    constants[i] = new Double(Double.parseDouble(readString(dataInputStream, readInteger(dataInputStream, 4))));
                    break;
                }
                case 1: {
                    constants[i] = ((readInteger(dataInputStream, 1) == 0) ? Boolean.FALSE : Boolean.TRUE);
                    break;
                }
                case 4: {
                    // The size includes a terminator byte that is read and discarded; interning
                    // makes equal string constants the same object.
                    final int n = readInteger(dataInputStream, BytecodeLoader.sizeTWidth);
                    final String s = readString(dataInputStream, n - 1);
                    readInteger(dataInputStream, 1);
                    constants[i] = s.intern();
                    break;
                }
                case 0: {
                    constants[i] = LuaNil.nil;
                    break;
                }
                case 3: {
                    // Little-endian double: reverse the bytes for DataInputStream
                    dataInputStream.read(BytecodeLoader.buf8);
                    BytecodeLoader.buf8Reversed[0] = BytecodeLoader.buf8[7];
                    BytecodeLoader.buf8Reversed[1] = BytecodeLoader.buf8[6];
                    BytecodeLoader.buf8Reversed[2] = BytecodeLoader.buf8[5];
                    BytecodeLoader.buf8Reversed[3] = BytecodeLoader.buf8[4];
                    BytecodeLoader.buf8Reversed[4] = BytecodeLoader.buf8[3];
                    BytecodeLoader.buf8Reversed[5] = BytecodeLoader.buf8[2];
                    BytecodeLoader.buf8Reversed[6] = BytecodeLoader.buf8[1];
                    BytecodeLoader.buf8Reversed[7] = BytecodeLoader.buf8[0];
                    constants[i] = new Double(new DataInputStream(new ByteArrayInputStream(BytecodeLoader.buf8Reversed)).readDouble());
                    break;
                }
            }
        }
    }
    
    /**
     * Stores one 4-byte line number per instruction, which runFunction looks up by pc.
     */
    private static final void readLineInfo(final FunctionProto functionProto, final DataInputStream dataInputStream) throws IOException {
        final int count = readInteger(dataInputStream, 4);
        functionProto.lineInfo = new int[count];
        for (int i = 0; i < count; ++i) {
            functionProto.lineInfo[i] = readInteger(dataInputStream, 4);
        }
    }
    
    /**
     * Each local becomes a three-element Vector: the name, then two 4-byte ints. The name's
     * terminator byte is skipped.
     */
    private static final void readLocals(final FunctionProto functionProto, final DataInputStream dataInputStream) throws IOException {
        final int count = readInteger(dataInputStream, 4);
        functionProto.localVars = new Vector(count);
        for (int i = 0; i < count; ++i) {
            final Vector<Object> localVar = new Vector<Object>(3);
            localVar.add(readString(dataInputStream, readInteger(dataInputStream, BytecodeLoader.sizeTWidth) - 1));
            dataInputStream.skipBytes(1);
            localVar.add(readInteger(dataInputStream, 4));
            localVar.add(readInteger(dataInputStream, 4));
            functionProto.localVars.add(localVar);
        }
    }
    
    /**
     * Short strings reuse stringBuffer, and the String is built from it at once, so later reads do
     * not change a returned value. Bytes are decoded with the platform default charset.
     */
    private static final String readString(final DataInputStream dataInputStream, final int n) throws IOException {
        if (n <= BytecodeLoader.stringBuffer.length) {
            dataInputStream.read(BytecodeLoader.stringBuffer, 0, n);
            return new String(BytecodeLoader.stringBuffer, 0, n);
        }
        final byte[] b = new byte[n];
        dataInputStream.read(b);
        return new String(b);
    }
    
    /**
     * Assembles n bytes little-endian; for example, bytes 0x10 0x02 0x00 0x00 give 0x0210 = 528.
     * Widths 4 and 8 have their own buffers, and any other width uses the one-byte buffer.
     */
    private static final int readInteger(final DataInputStream dataInputStream, final int n) throws IOException {
        int value = 0;
        byte[] buffer;
        if (n == 4) {
            buffer = BytecodeLoader.buf4;
        }
        else if (n == 8) {
            buffer = BytecodeLoader.buf8;
        }
        else {
            buffer = BytecodeLoader.buf1;
        }
        dataInputStream.read(buffer);
        for (int i = 0; i < n; ++i) {
            value |= (buffer[i] & 0xFF) << i * 8;
        }
        return value;
    }
    
    /**
     * Returns only script-defined functions. Library functions are registered with isLuaFunction
     * false, so they, like missing names, give null.
     */
    public final Function getFunction(final String key) {
        final Object value = this.globals.get(key);
        final Function function = value instanceof Function ? (Function) value : null;
        if (function != null && function.isLuaFunction) {
            return function;
        }
        return null;
    }
    
    /**
     * Creates a fresh global table and thread stack and shares them with the interpreter. It then
     * replaces the static profiler and stream, so the most recently built loader decides what
     * ensureLoaded reads.
     */
    public BytecodeLoader(final DataInputStream bytecodeStream, final Library[] libraries, final ErrorListener errorListener, final boolean b) {
        this.errorListener = null;
        this.mainPrototype = null;
        this.globals = new Hashtable(256);
        this.threadStack = new ThreadStack();
        this.interpreter = ExecutionState.create(this.threadStack, this.globals);
        this.bytecodePos = 0;
        KonyApplication.getLogger().log(0, "LuaVM", "Attempting profiler");
        // The profiler starts only if a file at a path built from the app package name exists;
        // profilerEnabled is cleared either way.
        final File file = new File(BytecodeLoader.profilerPath);
        KonyApplication.getLogger().log(0, "LuaVM", "looking for file ... " + BytecodeLoader.profilerPath);
        if (file.exists()) {
            KonyApplication.getLogger().log(0, "LuaVM", "starting profiler");
            BytecodeLoader.profiler = ProfileReader.open(BytecodeLoader.profilerPath);
        }
        else {
            KonyApplication.getLogger().log(0, "LuaVM", "not starting profiler");
            BytecodeLoader.profiler = null;
        }
        BytecodeLoader.profilerEnabled = false;
        this.errorListener = errorListener;
        BytecodeLoader.bytecodeStream = bytecodeStream;
        // Libraries are registered in array order, so a later one can overwrite an earlier one's
        // global or method of the same name.
        for (int i = 0; i < libraries.length; ++i) {
            if (libraries[i] != null) {
                this.registerLibrary(libraries[i]);
            }
        }
    }
    
    static {
        // The buffers and the profiler path are set once, when the class loads; building the path
        // needs the app context to exist at that time. It is read from KonyApplication (the same
        // context KonyMain hands out), so the interpreter builds before KonyMain's screen side does.
        BytecodeLoader.buf4 = new byte[4];
        BytecodeLoader.buf1 = new byte[1];
        BytecodeLoader.buf8 = new byte[8];
        BytecodeLoader.buf8Reversed = new byte[8];
        BytecodeLoader.stringBuffer = new byte[500];
        BytecodeLoader.profilerEnabled = false;
        BytecodeLoader.profilerPath = "/sdcard/profiler_" + KonyApplication.getAppContext().getPackageName() + ".txt";
        BytecodeLoader.profiler = null;
        new Hashtable();
        new Hashtable();
    }
}
