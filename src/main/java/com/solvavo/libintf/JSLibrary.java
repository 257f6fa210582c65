/*
 * Base of the libraries offered to JavaScript. A JS library may stand for a class: the bridge
 * calls createInstance for `new`, with the handle of the JS object; getClasses lists the classes
 * inside its namespace. The defaults: no methods, no namespace, no instances, no classes.
 */
package com.solvavo.libintf;

public abstract class JSLibrary implements Library {
    @Override
    public String[] getMethods() {
        return new String[0];
    }

    @Override
    public String getNameSpace() {
        return null;
    }

    public Object createInstance(Object[] args, long handle) {
        return null;
    }

    public Library[] getClasses() {
        return null;
    }
}
