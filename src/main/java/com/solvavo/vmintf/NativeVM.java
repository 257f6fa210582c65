/*
 * The Lua VM: the VmBridge over the project's interpreter (BytecodeLoader and ExecutionState).
 * start, run by message 0 of the LooperHandler, reads the app's chunk (compiled by luac 5.1) from
 * the assets, registers the libraries of LibraryRegistry as globals, loads the chunk and runs its
 * main function. Errors go to the library listener (StartupInitializer), which shows them.
 */
package com.solvavo.vmintf;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.LibraryRegistry;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.libintf.ErrorListener;
import com.solvavo.libintf.Library;
import com.solvavo.vm.BytecodeLoader;
import com.solvavo.vm.ErrorMapper;
import com.solvavo.vm.Function;
import com.solvavo.vm.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class NativeVM implements VmBridge {
    public static final String TAG = "NativeVM";
    /** The app's compiled Lua chunk in the assets, next to application.properties. */
    public static final String START_CHUNK = "startup.luac";

    private BytecodeLoader loader;
    private ErrorListener errorListener;
    private MessageHandler functionListener;
    private volatile boolean ready;

    public NativeVM() {
    }

    /** Loads the app's chunk and runs its main function; on the VM thread. */
    public void start() {
        byte[] chunk;
        try {
            chunk = readAll(KonyMain.getAppContext().getAssets().open(START_CHUNK));
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, TAG, START_CHUNK + " not found in the assets: " + e);
            if (errorListener != null) {
                errorListener.onFailure(611, e);
            }
            return;
        }
        KonyApplication.getLogger().log(0, TAG, "running " + START_CHUNK + " (" + chunk.length + " bytes)");
        // ensureLoaded rewinds this stream, so it must hold the whole chunk and be resettable
        loader = new BytecodeLoader(new DataInputStream(new ByteArrayInputStream(chunk)),
                LibraryRegistry.getLibraries(), errorListener, false);
        loader.load();
        ready = true;
        loader.runMain(null);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ================================================================ VmBridge

    /** Messages 1 and 7: runs the Function in obj with the Bundle's key0..keyN. */
    @Override
    public void handleMessage(Message msg) {
        if (!(msg.obj instanceof Function)) {
            return;
        }
        Function function = (Function) msg.obj;
        Object[] args = argumentsOf(msg.getData());
        try {
            function.execute(args);
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, "handleMessage: " + e);
            if (errorListener != null) {
                errorListener.onError(ErrorMapper.toLuaError(e));
            }
        }
    }

    /** The arguments key0..keyN of a message's Bundle (messages 1 and 7). */
    static Object[] argumentsOf(Bundle data) {
        ArrayList<Object> args = new ArrayList<Object>();
        for (int i = 0; data.containsKey("key" + i); i++) {
            args.add(data.get("key" + i));
        }
        return args.toArray();
    }

    @Override
    public void loadLibrary(Library library, int functionId, boolean saveFlag) {
        if (loader != null) {
            loader.registerLibrary(library);
        }
    }

    // The interpreter keeps no widget tree of its own: the widgets hold their children.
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

    // JSON strings become script objects only in the JavaScript VM.
    @Override
    public void sendJson(KonyJSONString json) {
    }

    @Override
    public boolean parseJson(KonyJSONString json) {
        return false;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /** A function the script defined as a global, or null. */
    @Override
    public Function getFunction(String functionName) {
        return loader != null ? loader.getFunction(functionName) : null;
    }

    @Override
    public void setFunctionListener(MessageHandler listener) {
        functionListener = listener;
    }

    @Override
    public void setLibraryListener(ErrorListener libraryListener) {
        errorListener = libraryListener;
        if (loader != null) {
            loader.setErrorListener(libraryListener);
        }
    }

    @Override
    public void removeFunctionListener(MessageHandler listener) {
        if (functionListener == listener) {
            functionListener = null;
        }
    }
}
