/*
 * The JavaScript VM: the VmBridge over the engine in KonyJSVM. Its state is static (callers make
 * a new KonyJavaScriptVM just to hand it a message). initContext binds the libraries of
 * LibraryRegistry; loadStartScript runs the app's START_SCRIPT from the assets; script files
 * report to a CompileListener: status 0 loaded, 1 compile (or run) error, 2 file not found.
 */
package com.solvavo.vmintf;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.LibraryRegistry;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.libintf.ErrorListener;
import com.solvavo.libintf.Library;
import com.solvavo.vm.ErrorMapper;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.MessageHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class KonyJavaScriptVM implements VmBridge {
    public static final String TAG = "KonyJavaScriptVM";
    /** The app's script in the assets, run when the app starts. */
    public static final String START_SCRIPT = "startup.js";
    public static int librariesLength;

    static ErrorListener errorListener;
    static JSDebugAgent debugAgent;
    private static MessageHandler functionListener;
    private static volatile boolean ready;

    /** Told how loading a script file went. */
    public interface CompileListener {
        void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj);
    }

    public interface FileCompileListener extends CompileListener {
    }

    public KonyJavaScriptVM() {
    }

    // ================================================================ context and scripts

    /** A new engine context with every library of LibraryRegistry bound in it. */
    public void initContext(Context scriptContext, JSDebugAgent agent) {
        Library[] libraries = LibraryRegistry.getLibraries();
        KonyJSVM.createContext(libraries);
        if (agent != null) {
            setDebugAgent(0, agent);
        }
        ready = true;
    }

    /** The automation run's context: params are the script context and the debug agent. */
    public void initAutomationVM(Object[] params) {
        initContext((Context) params[0], (JSDebugAgent) params[1]);
    }

    /** Runs the app's START_SCRIPT; a failure goes to the library listener. */
    public void loadStartScript() {
        loadScriptFile(START_SCRIPT, new CompileResultLogger(this));
    }

    /**
     * "require" loads the script file arg from the assets; any other name calls that global
     * function with arg. The listener hears how it went.
     */
    public void invokeFunction(String functionName, String arg, FileCompileListener listener) {
        if ("require".equals(functionName)) {
            loadScriptFile(arg, listener);
            return;
        }
        Function function = KonyJSVM.getFunction(functionName);
        if (function == null) {
            listener.onFileCompiled(functionName + " not found", 2, null);
            return;
        }
        try {
            function.execute(new Object[] {arg});
            listener.onFileCompiled(functionName + " done", 0, null);
        } catch (Exception e) {
            listener.onFileCompiled(e.getMessage(), 1, toJSException(e));
        }
    }

    static void loadScriptFile(String path, CompileListener listener) {
        InputStream in;
        try {
            in = KonyMain.getAppContext().getAssets().open(path);
        } catch (IOException e) {
            listener.onFileCompiled(path + " not found", 2, null);
            return;
        }
        try {
            runScript(path, new String(readAll(in), "UTF-8"), listener);
        } catch (IOException e) {
            listener.onFileCompiled(path + ": " + e.getMessage(), 2, null);
        }
    }

    /** Runs the named files of a zip archive in the assets, in the order given. */
    public static void loadScriptsFromArchive(String archive, String[] files, CompileListener listener) {
        String[] sources = new String[files.length];
        try {
            ZipInputStream in = new ZipInputStream(KonyMain.getAppContext().getAssets().open(archive));
            try {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    int index = Arrays.asList(files).indexOf(entry.getName());
                    if (index >= 0) {
                        sources[index] = new String(readAll(in), "UTF-8");
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            listener.onFileCompiled(archive + " not found", 2, null);
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (sources[i] == null) {
                listener.onFileCompiled(files[i] + " not found in " + archive, 2, null);
            } else {
                runScript(files[i], sources[i], listener);
            }
        }
    }

    private static void runScript(String name, String source, CompileListener listener) {
        Object script;
        try {
            script = KonyJSVM.compileScript(source, name);
        } catch (KonyJSException e) {
            listener.onFileCompiled(e.getMessage(), 1, e);
            return;
        }
        try {
            KonyJSVM.runScript(script);
        } catch (Exception e) {
            listener.onFileCompiled(name + ": " + e.getMessage(), 1, toJSException(e));
            return;
        }
        listener.onFileCompiled(name + " loaded", 0, null);
    }

    private static KonyJSException toJSException(Exception e) {
        if (e instanceof KonyJSException) {
            return (KonyJSException) e;
        }
        KonyJSException exception = new KonyJSException(String.valueOf(e.getMessage()));
        exception.initCause(e);
        return exception;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        if (!(in instanceof ZipInputStream)) {
            in.close();
        }
        return out.toByteArray();
    }

    // ================================================================ debugger and memory

    /** Keeps the agent; the stand-in agent attaches no debugger (see JSDebugAgent). */
    public void setDebugAgent(int port, JSDebugAgent agent) {
        debugAgent = agent;
    }

    /** The engine's memory belongs to the JVM: ask it to collect. */
    public void v8GC() {
        System.gc();
    }

    public void notifyV8GC() {
        System.gc();
    }

    // ================================================================ VmBridge

    /** Messages 1 and 7: runs the Function in obj with the Bundle's key0..keyN (and "this"). */
    @Override
    public void handleMessage(Message msg) {
        if (!(msg.obj instanceof Function)) {
            return;
        }
        Function function = (Function) msg.obj;
        Bundle data = msg.getData();
        Object[] args = NativeVM.argumentsOf(data);
        try {
            if (function.getJSCallback() != 0L) {
                KonyJSVM.callFunction(function.getJSCallback(), data.get("this"), args);
            } else {
                function.execute(args);
            }
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, "handleMessage: " + e);
            if (errorListener != null) {
                errorListener.onError(ErrorMapper.toLuaError(e));
            }
        }
    }

    @Override
    public void loadLibrary(Library library, int functionId, boolean saveFlag) {
        KonyJSVM.bindLibrary(library);
    }

    // The engine keeps no widget tree of its own: the widgets hold their children.
    @Override
    public void addChildren(LuaWidget rw, ArrayList<LuaWidget> children) {
    }

    @Override
    public void removeChildren(LuaWidget rw, ArrayList<LuaWidget> children) {
    }

    @Override
    public void swapWidgets(LuaWidget rw1, LuaWidget rw2) {
    }

    @Override
    public void replaceWidget(LuaWidget rw1, LuaWidget rw2) {
    }

    @Override
    public long getWidgetValue(LuaWidget resourceWidget, String name, boolean getFlag) {
        return 0L;
    }

    /** Releases the script object of the JSON string. */
    @Override
    public void sendJson(KonyJSONString json) {
        KonyJSVM.disposePersistent(json.getJSObject());
    }

    /** Parses the JSON string into a script object, whose handle the string keeps. */
    @Override
    public boolean parseJson(KonyJSONString json) {
        long handle = KonyJSVM.parseJson(json.getContent());
        json.setJSObject(handle);
        return handle != 0L;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public Function getFunction(String functionName) {
        return KonyJSVM.getFunction(functionName);
    }

    @Override
    public void setFunctionListener(MessageHandler listener) {
        functionListener = listener;
    }

    @Override
    public void setLibraryListener(ErrorListener libraryListener) {
        errorListener = libraryListener;
    }

    @Override
    public void removeFunctionListener(MessageHandler listener) {
        if (functionListener == listener) {
            functionListener = null;
        }
    }
}
