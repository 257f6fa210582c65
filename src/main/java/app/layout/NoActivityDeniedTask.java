/*
 * Reports 50001 to its listener when run; requestPermission posts it when no activity is
 * available.
 */
package app.layout;

final class NoActivityDeniedTask implements Runnable {
    private PermissionChecker.PermissionCallback listener;

    NoActivityDeniedTask(PermissionChecker.PermissionCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onPermissionResult(50001);
    }
}
