package app.layout;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

/**
 * Makes the script's file objects, kony.io.File (FileSource): new kony.io.File(path), where a
 * relative path is taken in the app's files folder; the runtime makes them from a File
 * (KonyJSVM.createJSObject).
 */
public final class FileLib extends JSLibrary {

    @Override
    public final Object createInstance(Object[] args, long handle) {
        File file;
        if (args.length > 0 && args[0] instanceof File) {
            file = (File) args[0];
        } else if (args.length > 0 && args[0] instanceof String) {
            file = new File((String) args[0]);
            if (!file.isAbsolute()) {
                file = new File(KonyApplication.getAppContext().getFilesDir(), (String) args[0]);
            }
        } else {
            throw new LuaError(100, "Error", "Invalid arguments to kony.io.File: a path is expected");
        }
        FileSource source = new FileSource(file);
        source.setJSObject(handle);
        return source;
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] args) {
        return null;
    }

    @Override
    public final String getNameSpace() {
        return "kony.io.File";
    }
}
