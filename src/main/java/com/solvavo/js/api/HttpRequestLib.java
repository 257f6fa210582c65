/*
 * The kony.net.HttpRequest class: `new kony.net.HttpRequest(config)` makes a UrlConnHttpRequest
 * (config may give timeoutIntervalForRequest and timeoutIntervalForResource in seconds), whose
 * methods are below; the object's properties (readyState, status, responseText, response,
 * onReadyStateChange and the other on<event> handlers) are read and set through its table.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

import app.layout.UrlConnHttpRequest;

public final class HttpRequestLib extends JSLibrary {
    private static final String[] methodNames = {"open", "setRequestHeader", "send", "abort", "getResponseHeader",
            "getAllResponseHeaders", "addEventListener", "removeEventListener"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] args) {
        UrlConnHttpRequest request = (UrlConnHttpRequest) args[0];
        switch (methodIndex) {
            case 0:
                // open(method, url, async = true, user, password)
                Boolean async = args.length > 3 && args[3] instanceof Boolean ? (Boolean) args[3] : Boolean.TRUE;
                request.open2(text(args, 1), text(args, 2), async, text(args, 4), text(args, 5));
                break;
            case 1:
                request.setRequestHeader2(text(args, 1), text(args, 2));
                break;
            case 2:
                // a request without a body, or with null or undefined, sends none
                Object body = args.length > 1 ? args[1] : null;
                request.send(body == JSNull.jsNull || body == JSUndefined.jsUndefined || body == LuaNil.nil ? null : body);
                break;
            case 3:
                request.abort();
                break;
            case 4:
                return new Object[]{request.getResponseHeader(text(args, 1))};
            case 5:
                return new Object[]{request.getAllResponseHeaders()};
            case 6:
                request.addEventListener(text(args, 1), args.length > 2 ? args[2] : null);
                break;
            case 7:
                request.removeEventListener(text(args, 1), args.length > 2 ? args[2] : null);
                break;
        }
        return null;
    }

    private static String text(Object[] args, int i) {
        return args.length > i && args[i] instanceof String ? (String) args[i] : null;
    }

    @Override
    public final Object createInstance(Object[] args, long handle) {
        return new UrlConnHttpRequest(args, handle);
    }

    @Override
    public final String getNameSpace() {
        return "kony.net.HttpRequest";
    }
}
