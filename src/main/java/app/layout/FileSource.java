package app.layout;

import com.solvavo.js.api.KonyJSObject;

import java.io.File;

/**
 * A script's file object (kony.io.File, made by FileLib): the file it stands for. Media players
 * and recorders take it as their source or target.
 */
public class FileSource extends KonyJSObject {
    private final File file;

    public FileSource(File file) {
        this.file = file;
    }

    public File getFile() {
        return this.file;
    }
}
