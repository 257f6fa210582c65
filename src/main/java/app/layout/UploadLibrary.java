/*
 * Exposes addEventListener and removeEventListener to scripts, forwards each call to the
 * UploadRegistry passed as its first argument, and wraps each new instance handle in an
 * UploadRegistry.
 */
package app.layout;

import com.solvavo.libintf.JSLibrary;

public final class UploadLibrary extends JSLibrary {
    private static String[] methodNames = new String[]{"addEventListener", "removeEventListener"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] args) {
        // methodIndex follows the methodNames order, and args holds registry, event name and
        // listener; any other index does nothing, and every call returns null.
        UploadRegistry registry = (UploadRegistry)args[0];
        switch(methodIndex) {
            case 0:
                registry.addListener((String)args[1], args[2]);
                break;
            case 1:
                registry.removeListener((String)args[1], args[2]);
        }

        return null;
    }

    @Override
    public final Object createInstance(Object[] args, long handle) {
        return new UploadRegistry(handle);
    }

    // The VM makes its objects under this name (UploadRegistry.create); without it the two methods
    // would be bound as globals.
    @Override
    public final String getNameSpace() {
        return "kony.net.Upload";
    }
}
