package com.solvavo.api.ui;

import com.solvavo.vm.Function;

/** The back key's handler while a page shows a full-screen view: hides that view. */
final class HideCustomViewFunction extends Function {
    private final KonyWeb.ChromeClient client;

    HideCustomViewFunction(KonyWeb.ChromeClient client) {
        this.client = client;
    }

    @Override
    public Object[] execute(Object[] args) {
        client.onHideCustomView();
        return null;
    }
}
