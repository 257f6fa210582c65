package com.solvavo.api;

import com.solvavo.vm.Function;

/**
 * The application API's state the start reads: the script's callback for a library started in
 * headless mode (kony.application.setLibraryHeadlessModeCallback), run by
 * StartupInitializer.invokeHeadlessCallback.
 */
public final class ApplicationApi {
    public static Function libraryHeadlessModeCallback;

    private ApplicationApi() {
    }
}
