/*
 * Reports 50000 to its listener when run; requestPermissionGroup posts it for code -1.
 */
package app.layout;

final class GrantedPermissionTask implements Runnable {
    private PermissionChecker.PermissionCallback listener;

    GrantedPermissionTask(PermissionChecker.PermissionCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onPermissionResult(50000);
    }
}
