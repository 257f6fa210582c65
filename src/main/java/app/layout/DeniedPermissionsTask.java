/*
 * Answers a permissions request with 50001 for every permission, in the same order. Only
 * PermissionBridge.PermissionRequest listeners have onPermissionsResult, so listeners of any other
 * type get no answer.
 */
package app.layout;

import java.util.Arrays;

final class DeniedPermissionsTask implements Runnable {
    private String[] permissions;
    private PermissionChecker.PermissionCallback listener;

    DeniedPermissionsTask(String[] permissions, PermissionChecker.PermissionCallback listener) {
        this.permissions = permissions;
        this.listener = listener;
    }

    @Override
    public final void run() {
        int[] results = new int[this.permissions.length];
        Arrays.fill(results, 50001);
        if (this.listener instanceof PermissionBridge.PermissionRequest) {
            ((PermissionBridge.PermissionRequest)this.listener).onPermissionsResult(this.permissions, results);
        }

    }
}
