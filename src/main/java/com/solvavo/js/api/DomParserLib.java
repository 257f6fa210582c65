/*
 * The kony.net.DOMParser class: `new kony.net.DOMParser()` makes a DomParser, whose parse(text)
 * gives the document as a kony.net.DOMDocument node (DomDocumentLibrary), null for empty text,
 * and raises error 100 for text that is no XML.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

import app.layout.DomParser;

public final class DomParserLib extends JSLibrary {
    private static final String[] methodNames = {"parse"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] args) {
        // args[0] is the parser object, args[1] the text
        if (methodIndex == 0) {
            return new Object[]{DomParser.parse2(args.length > 1 && args[1] instanceof String ? (String) args[1] : null)};
        }
        return null;
    }

    @Override
    public final Object createInstance(Object[] args, long handle) {
        return new DomParser(handle);
    }

    @Override
    public final String getNameSpace() {
        return "kony.net.DOMParser";
    }
}
