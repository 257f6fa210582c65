/*
 * The JavaScript engine behind KonyJavaScriptVM: Rhino, run interpreted (optimization level -1),
 * with one scope whose state is static. Every Library is bound by its namespace (dotted names are
 * nested objects; a null or empty namespace puts its methods in the global scope); a JSLibrary
 * that creates instances is also a constructor under its class name, and the objects it makes get
 * its methods with themselves as the first argument. Objects are known to Java by long handles:
 * createJSObject, createPersistent and createV8Object hand them out, disposePersistent and
 * disposeContext drop them. Values cross as the Java side knows them: numbers as Double, arrays
 * and objects as LuaTable, functions as Function (one for each script function), null and
 * undefined as JSNull and JSUndefined, or as LuaNil.nil when they are a library call's argument.
 */
package com.solvavo.vmintf;

import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.libintf.LibraryWithConstants;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;
import org.mozilla.javascript.json.JsonParser;

import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class KonyJSVM {
    static final String TAG = "KonyJSVM";

    private static ScriptableObject scope;
    private static final AtomicLong lastHandle = new AtomicLong();
    private static final Map<Long, Object> handles = new ConcurrentHashMap<Long, Object>();
    /** One Function for each script function, so that it is the same (equal) on each crossing. */
    private static final Map<Object, Function> functionHandles = new IdentityHashMap<Object, Function>();
    /** Class name (full and its last part) to the library that makes its instances. */
    private static final Map<String, JSLibrary> classes = new ConcurrentHashMap<String, JSLibrary>();
    /** Java class of an instance to the library whose methods it has. */
    private static final Map<Class<?>, JSLibrary> instanceLibraries = new ConcurrentHashMap<Class<?>, JSLibrary>();
    private static final Map<Library, Scriptable> prototypes = new ConcurrentHashMap<Library, Scriptable>();

    private KonyJSVM() {
    }

    // ================================================================ context

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    /** A new scope with the standard objects and every library bound in it. */
    static void createContext(Library[] libraries) {
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
            for (Library library : libraries) {
                if (library != null) {
                    bind(cx, library);
                }
            }
        } finally {
            Context.exit();
        }
    }

    /** Binds one more library in the present scope. */
    static void bindLibrary(Library library) {
        Context cx = enter();
        try {
            bind(cx, library);
        } finally {
            Context.exit();
        }
    }

    /** Forgets the scope and every handle; the libraries are bound anew by the next context. */
    public static void disposeContext(Library[] libraries) {
        scope = null;
        handles.clear();
        synchronized (functionHandles) {
            functionHandles.clear();
        }
        classes.clear();
        instanceLibraries.clear();
        prototypes.clear();
    }

    private static void bind(Context cx, Library library) {
        String namespace = library.getNameSpace();
        if (library instanceof JSLibrary) {
            JSLibrary jsLibrary = (JSLibrary) library;
            Scriptable prototype = cx.newObject(scope);
            String[] methods = library.getMethods();
            for (int i = 0; methods != null && i < methods.length; i++) {
                ScriptableObject.putProperty(prototype, methods[i], new LibraryFunction(library, i, true));
            }
            prototypes.put(library, prototype);
            if (makesInstances(jsLibrary)) {
                String className = className(jsLibrary);
                classes.put(className, jsLibrary);
                classes.put(className.substring(className.lastIndexOf('.') + 1), jsLibrary);
                int dot = className.lastIndexOf('.');
                Scriptable parent = dot < 0 ? scope : namespace(cx, className.substring(0, dot));
                ScriptableObject.putProperty(parent, className.substring(dot + 1), new ClassConstructor(jsLibrary));
            }
            Library[] inner = jsLibrary.getClasses();
            for (int i = 0; inner != null && i < inner.length; i++) {
                bind(cx, inner[i]);
            }
        }
        Scriptable target = namespace == null || namespace.length() == 0 ? scope : namespace(cx, namespace);
        String[] methods = library.getMethods();
        for (int i = 0; methods != null && i < methods.length; i++) {
            ScriptableObject.putProperty(target, methods[i], new LibraryFunction(library, i, false));
        }
        if (library instanceof LibraryWithConstants) {
            Map<?, ?> constants = ((LibraryWithConstants) library).getConstants();
            if (constants != null) {
                for (Map.Entry<?, ?> constant : constants.entrySet()) {
                    ScriptableObject.putProperty(target, String.valueOf(constant.getKey()), toJS(constant.getValue()));
                }
            }
        }
    }

    /** The object at a dotted name, made (as plain objects) where parts are missing. */
    private static Scriptable namespace(Context cx, String name) {
        Scriptable current = scope;
        for (String part : name.split("\\.")) {
            Object next = ScriptableObject.getProperty(current, part);
            if (!(next instanceof Scriptable)) {
                next = cx.newObject(scope);
                ScriptableObject.putProperty(current, part, next);
            }
            current = (Scriptable) next;
        }
        return current;
    }

    private static boolean makesInstances(JSLibrary library) {
        try {
            return library.getClass().getMethod("createInstance", Object[].class, long.class).getDeclaringClass() != JSLibrary.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * The library's class name: its namespace when that ends in a capitalised name
     * ("kony.filter.Filter"), else the namespace and the library's own name without "Lib" or
     * "Library" (ImageLib in "kony.image" makes "kony.image.Image").
     */
    static String className(JSLibrary library) {
        String namespace = library.getNameSpace();
        String last = namespace == null ? "" : namespace.substring(namespace.lastIndexOf('.') + 1);
        if (last.length() > 0 && Character.isUpperCase(last.charAt(0))) {
            return namespace;
        }
        String name = library.getClass().getSimpleName().replaceFirst("(Lib|Library)$", "");
        return namespace == null || namespace.length() == 0 ? name : namespace + "." + name;
    }

    // ================================================================ scripts and functions

    /** Compiles a script; a syntax error is thrown as KonyJSException. */
    static Object compileScript(String source, String name) throws KonyJSException {
        Context cx = enter();
        try {
            return cx.compileString(source, name, 1, null);
        } catch (EvaluatorException e) {
            throw toJSException(e);
        } finally {
            Context.exit();
        }
    }

    /** Runs a compiled script in the scope; an exception a library threw comes out as it was. */
    static void runScript(Object script) throws Exception {
        Context cx = enter();
        try {
            ((Script) script).exec(cx, scope);
        } catch (RhinoException e) {
            throw unwrap(e);
        } finally {
            Context.exit();
        }
    }

    /**
     * Calls the JavaScript function of the handle with thisObj (the global scope when null);
     * the result is null for undefined, else one value.
     */
    public static Object[] callFunction(long handle, Object thisObj, Object[] args) throws Exception {
        Object function = handles.get(handle);
        if (!(function instanceof org.mozilla.javascript.Function)) {
            throw new KonyJSException("no JavaScript function has the handle " + handle);
        }
        Context cx = enter();
        try {
            Object self = thisObj == null ? scope : toJS(thisObj);
            Object[] jsArgs = new Object[args == null ? 0 : args.length];
            for (int i = 0; i < jsArgs.length; i++) {
                jsArgs[i] = toJS(args[i]);
            }
            Object result = ((org.mozilla.javascript.Function) function).call(cx, scope,
                    self instanceof Scriptable ? (Scriptable) self : scope, jsArgs);
            return result instanceof Undefined ? null : new Object[]{toJava(result)};
        } catch (RhinoException e) {
            throw unwrap(e);
        } finally {
            Context.exit();
        }
    }

    /** The script function at a (dotted) global name, or null when there is none. */
    static Function getFunction(String name) {
        Scriptable current = scope;
        if (current == null || name == null) {
            return null;
        }
        Context cx = enter();
        try {
            Object value = current;
            for (String part : name.split("\\.")) {
                if (!(value instanceof Scriptable)) {
                    return null;
                }
                value = ScriptableObject.getProperty((Scriptable) value, part);
            }
            return value instanceof org.mozilla.javascript.Function ? (Function) toJava(value) : null;
        } finally {
            Context.exit();
        }
    }

    /** Parses JSON text into a script object and returns its handle, 0 when the text is no JSON. */
    static long parseJson(String text) {
        Context cx = enter();
        try {
            return register(new JsonParser(cx, scope).parseValue(text));
        } catch (JsonParser.ParseException e) {
            KonyApplication.getLogger().log(2, TAG, "parseJson: " + e.getMessage());
            return 0L;
        } finally {
            Context.exit();
        }
    }

    private static KonyJSException toJSException(RhinoException e) {
        KonyJSException exception = new KonyJSException(e.details() + " (" + e.sourceName() + ":" + e.lineNumber() + ")");
        exception.initCause(e);
        return exception;
    }

    private static Exception unwrap(RhinoException e) {
        if (e instanceof WrappedException && ((WrappedException) e).getWrappedException() instanceof Exception) {
            return (Exception) ((WrappedException) e).getWrappedException();
        }
        return toJSException(e);
    }

    // ================================================================ handles

    private static long register(Object value) {
        long handle = lastHandle.incrementAndGet();
        handles.put(handle, value);
        return handle;
    }

    /** Makes an instance of a JavaScript class ("kony.image.Image") bound by a JSLibrary. */
    public static KonyJSObject createJSObject(String className, Object[] args) {
        JSLibrary library = classes.get(className);
        if (library == null) {
            library = classes.get(className.substring(className.lastIndexOf('.') + 1));
        }
        if (library == null) {
            KonyApplication.getLogger().log(2, TAG, "createJSObject: no library makes " + className);
            return null;
        }
        Object instance = ((ObjectProxy) newInstance(library, args)).javaObject;
        return instance instanceof KonyJSObject ? (KonyJSObject) instance : null;
    }

    private static Scriptable newInstance(JSLibrary library, Object[] args) {
        long handle = lastHandle.incrementAndGet();
        Object instance = library.createInstance(args, handle);
        if (instance == null) {
            throw Context.reportRuntimeError(className(library) + " makes no instance");
        }
        instanceLibraries.put(instance.getClass(), library);
        if (instance instanceof KonyJSObject && ((KonyJSObject) instance).getJSObject() == 0L) {
            ((KonyJSObject) instance).setJSObject(handle);
        }
        ObjectProxy proxy = new ObjectProxy(instance, library);
        handles.put(handle, proxy);
        return proxy;
    }

    /** A second handle to the object of the given one, kept until disposePersistent. */
    public static long createPersistent(long handle) {
        Object value = handles.get(handle);
        return value == null ? 0L : register(value);
    }

    public static void disposePersistent(long handle) {
        handles.remove(handle);
    }

    /** A handle to a script object wrapping the view. */
    public static long createV8Object(View view) {
        Context cx = enter();
        try {
            return register(Context.javaToJS(view, scope));
        } finally {
            Context.exit();
        }
    }

    /** The property of the script object of the handle, or null when it has none. */
    public static Object getModelProperty(long handle, String name) {
        Object object = handles.get(handle);
        if (!(object instanceof Scriptable)) {
            return null;
        }
        Context cx = enter();
        try {
            Object value = ScriptableObject.getProperty((Scriptable) object, name);
            return value == Scriptable.NOT_FOUND || value instanceof Undefined ? null : toJava(value);
        } finally {
            Context.exit();
        }
    }

    // ================================================================ values

    static Object toJava(Object value) {
        if (value == null) {
            return JSNull.jsNull;
        }
        if (value instanceof Undefined || value == Scriptable.NOT_FOUND) {
            return JSUndefined.jsUndefined;
        }
        if (value instanceof ObjectProxy) {
            return ((ObjectProxy) value).javaObject;
        }
        if (value instanceof JavaFunction) {
            return ((JavaFunction) value).function;
        }
        if (value instanceof Boolean || value instanceof String) {
            return value;
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Number) {
            return Double.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        if (value instanceof org.mozilla.javascript.Function) {
            synchronized (functionHandles) {
                Function function = functionHandles.get(value);
                if (function == null) {
                    function = new Function(register(value));
                    functionHandles.put(value, function);
                }
                return function;
            }
        }
        if (value instanceof NativeArray) {
            NativeArray array = (NativeArray) value;
            LuaTable table = new LuaTable();
            for (int i = 0; i < array.getLength(); i++) {
                table.add(toJava(array.get(i, array)));
            }
            return table;
        }
        if (value instanceof Scriptable) {
            Scriptable object = (Scriptable) value;
            LuaTable table = new LuaTable();
            for (Object id : object.getIds()) {
                if (id instanceof Integer) {
                    table.setTable(Double.valueOf((Integer) id), toJava(object.get((Integer) id, object)));
                } else {
                    table.setTable(id.toString(), toJava(object.get(id.toString(), object)));
                }
            }
            return table;
        }
        return value;
    }

    /** A library call's argument: null and undefined as the Lua side hands an absent one, LuaNil.nil. */
    private static Object argument(Object value) {
        return value == null || value instanceof Undefined ? LuaNil.nil : toJava(value);
    }

    static Object toJS(Object value) {
        if (value == null || value == JSNull.jsNull) {
            return null;
        }
        if (value == LuaNil.nil || value == JSUndefined.jsUndefined) {
            return Undefined.instance;
        }
        if (value instanceof Boolean || value instanceof String) {
            return value;
        }
        if (value instanceof Number) {
            return Double.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof KonyJSObject) {
            KonyJSObject object = (KonyJSObject) value;
            Object known = handles.get(object.getJSObject());
            if (known instanceof Scriptable) {
                return known;
            }
            ObjectProxy proxy = new ObjectProxy(object, instanceLibraries.get(object.getClass()));
            long handle = register(proxy);
            if (object.getJSObject() == 0L) {
                object.setJSObject(handle);
            }
            return proxy;
        }
        if (value instanceof Function) {
            Function function = (Function) value;
            Object known = handles.get(function.getJSCallback());
            if (function.getJSCallback() != 0L && known != null) {
                return known;
            }
            return new JavaFunction(function);
        }
        Context cx = Context.getCurrentContext();
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            if (table.map.isEmpty()) {
                return cx.newArray(scope, toJS(table.list.toArray()));
            }
            Scriptable object = cx.newObject(scope);
            for (int i = 0; i < table.list.size(); i++) {
                object.put(i, object, toJS(table.list.get(i)));
            }
            for (Enumeration<?> keys = table.map.keys(); keys.hasMoreElements(); ) {
                Object key = keys.nextElement();
                ScriptableObject.putProperty(object, String.valueOf(key), toJS(table.map.get(key)));
            }
            return object;
        }
        if (value instanceof List) {
            return cx.newArray(scope, toJS(((List<?>) value).toArray()));
        }
        if (value instanceof Map) {
            Scriptable object = cx.newObject(scope);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                ScriptableObject.putProperty(object, String.valueOf(entry.getKey()), toJS(entry.getValue()));
            }
            return object;
        }
        return Context.javaToJS(value, scope);
    }

    private static Object[] toJS(Object[] values) {
        Object[] result = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = toJS(values[i]);
        }
        return result;
    }

    private static Object fromResults(Object[] results) {
        return results == null || results.length == 0 ? Undefined.instance : toJS(results[0]);
    }

    // ================================================================ script-side objects

    /** A library method; as an instance method it passes its `this` object first. */
    static final class LibraryFunction extends BaseFunction {
        private final Library library;
        private final int index;
        private final boolean instance;

        LibraryFunction(Library library, int index, boolean instance) {
            super(scope, ScriptableObject.getFunctionPrototype(scope));
            this.library = library;
            this.index = index;
            this.instance = instance;
        }

        @Override
        public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
            int shift = instance ? 1 : 0;
            Object[] javaArgs = new Object[args.length + shift];
            if (instance) {
                javaArgs[0] = toJava(thisObj);
            }
            for (int i = 0; i < args.length; i++) {
                javaArgs[i + shift] = argument(args[i]);
            }
            try {
                return fromResults(library.execute(index, javaArgs));
            } catch (RuntimeException e) {
                // wrapped, a script can catch it; uncaught, it leaves the engine as it was thrown
                throw Context.throwAsScriptRuntimeEx(e);
            }
        }

        @Override
        public String getFunctionName() {
            return library.getMethods()[index];
        }
    }

    /** `new` on a class a JSLibrary makes: its createInstance with the new object's handle. */
    static final class ClassConstructor extends BaseFunction {
        private final JSLibrary library;

        ClassConstructor(JSLibrary library) {
            super(scope, ScriptableObject.getFunctionPrototype(scope));
            this.library = library;
        }

        @Override
        public Scriptable construct(Context cx, Scriptable callScope, Object[] args) {
            Object[] javaArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                javaArgs[i] = argument(args[i]);
            }
            try {
                return newInstance(library, javaArgs);
            } catch (RuntimeException e) {
                throw Context.throwAsScriptRuntimeEx(e);
            }
        }

        @Override
        public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
            return construct(cx, callScope, args);
        }
    }

    /** A Java Function handed to the script. */
    static final class JavaFunction extends BaseFunction {
        final Function function;

        JavaFunction(Function function) {
            super(scope, ScriptableObject.getFunctionPrototype(scope));
            this.function = function;
        }

        @Override
        public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
            Object[] javaArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                javaArgs[i] = toJava(args[i]);
            }
            try {
                return fromResults(function.execute(javaArgs));
            } catch (Exception e) {
                throw Context.throwAsScriptRuntimeEx(e);
            }
        }
    }

    /**
     * A Java object in the script: a table's properties are read and written through getTable
     * and setTable; the methods of its library come from the prototype.
     */
    static final class ObjectProxy extends ScriptableObject {
        final Object javaObject;

        ObjectProxy(Object javaObject, Library library) {
            this.javaObject = javaObject;
            setParentScope(scope);
            Scriptable prototype = library == null ? null : prototypes.get(library);
            setPrototype(prototype != null ? prototype : ScriptableObject.getObjectPrototype(scope));
        }

        @Override
        public String getClassName() {
            return "Object";
        }

        @Override
        public Object get(String name, Scriptable start) {
            if (javaObject instanceof LuaTable) {
                Object value = ((LuaTable) javaObject).getTable(name);
                if (value != null && value != LuaNil.nil) {
                    return toJS(value);
                }
            }
            return super.get(name, start);
        }

        @Override
        public boolean has(String name, Scriptable start) {
            if (javaObject instanceof LuaTable && ((LuaTable) javaObject).getTable(name) != LuaNil.nil) {
                return true;
            }
            return super.has(name, start);
        }

        @Override
        public void put(String name, Scriptable start, Object value) {
            if (javaObject instanceof LuaTable) {
                ((LuaTable) javaObject).setTable(name, toJava(value));
            } else {
                super.put(name, start, value);
            }
        }
    }
}
