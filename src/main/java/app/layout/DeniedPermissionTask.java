/*
 * Reports 50001 to its listener when run; requestPermissionGroup posts it when there are no
 * permissions or no activity.
 */
package app.layout;

final class DeniedPermissionTask implements Runnable {
    private PermissionChecker.PermissionCallback listener;

    DeniedPermissionTask(PermissionChecker.PermissionCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onPermissionResult(50001);
    }
}
