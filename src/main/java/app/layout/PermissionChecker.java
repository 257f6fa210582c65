/*
 * Maps permission request codes to Android runtime permissions and checks or requests them.
 * Answers are 50002 when every permission is granted, 50001 when any is denied or nothing can be
 * asked, 50004 for a denial where shouldShowRequestPermissionRationale returns false, and 50000
 * for code -1. Codes 1001, 1003, 1005, 1007, 1009, 1011 and 1021 are fixed groups, and any other
 * code is read as a bit mask over permissionFlags. Only permissions the manifest requests are
 * used. Asynchronous requests park their callback in pendingCallbacks until
 * onRequestPermissionsResult removes and answers it, while requirePermission blocks on a
 * PermissionWaiter.
 */
package app.layout;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public final class PermissionChecker {
    /**
     * Parallel arrays: the flag at index i belongs to permissionNames[i], so both must keep the
     * same length and order.
     */
    private static final int[] permissionFlags = new int[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096};
    private static final String[] permissionNames = new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR", "android.permission.CAMERA", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_BACKGROUND_LOCATION"};
    /**
     * Filled lazily by getPermissionsForCode, keyed by request code.
     */
    private static HashMap<Integer, String[]> permissionCache;
    private static String TAG = "RuntimePermissions";
    /**
     * Callbacks awaiting onRequestPermissionsResult, keyed by the request code given to
     * ActivityCompat.requestPermissions.
     */
    private static Hashtable<Integer, PermissionCallback> pendingCallbacks = new Hashtable();
    private static ArrayList<String> manifestPermissions = null;
    /**
     * Static initializers run in textual order, so manifestPermissions and permissionNames must
     * stay declared above this line. The first use of the class also queries the package manager,
     * so KonyMain.getAppContext() must already return a context by then.
     */
    private static ArrayList<String> manifestPermissionList = getManifestPermissions();
    private static HashMap<Integer, String> permissionNameMap = buildPermissionNameMap();

    /**
     * Caches the entries of permissionNames that the manifest requests, kept in permissionNames
     * order. If the lookup throws NameNotFoundException the cache stays null, null is returned,
     * and the next call tries again.
     */
    public static synchronized ArrayList<String> getManifestPermissions() {
        if (manifestPermissions == null) {
            try {
                PackageManager packageManager = KonyMain.getAppContext().getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(KonyMain.getAppContext().getPackageName(), 4096);
                List requested = Arrays.asList(packageInfo.requestedPermissions);
                manifestPermissions = new ArrayList();
                String[] names = permissionNames;
                int count = names.length;

                for(int i = 0; i < count; ++i) {
                    String name = names[i];
                    if (requested.contains(name)) {
                        manifestPermissions.add(name);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                KonyApplication.getLogger().log(2, TAG, e.toString());
            }
        }

        return manifestPermissions;
    }

    /**
     * Maps each flag to the name at the same index, for example 4 to android.permission.CAMERA.
     */
    private static HashMap<Integer, String> buildPermissionNameMap() {
        HashMap map = new HashMap();

        for(int i = 0; i < permissionNames.length; ++i) {
            map.put(permissionFlags[i], permissionNames[i]);
        }

        return map;
    }

    /**
     * Returns the manifest-requested permissions for a code, or null when none apply. Results are
     * cached, but a cached null reads back like a missing entry, so such codes are recomputed on
     * every call.
     */
    private static synchronized String[] getPermissionsForCode(int code) {
        if (permissionCache == null) {
            permissionCache = new HashMap();
        }

        String[] permissions = (String[])permissionCache.get(code);
        if (permissions == null) {
            ArrayList list = new ArrayList(3);
            boolean isGroup = true;
            switch(code) {
                case 1001:
                    if (manifestPermissionList.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                        list.add("android.permission.ACCESS_COARSE_LOCATION");
                    }

                    if (manifestPermissionList.contains("android.permission.ACCESS_FINE_LOCATION")) {
                        list.add("android.permission.ACCESS_FINE_LOCATION");
                    }
                    break;
                case 1002:
                case 1004:
                case 1006:
                case 1008:
                case 1010:
                case 1012:
                case 1013:
                case 1014:
                case 1015:
                case 1016:
                case 1017:
                case 1018:
                case 1019:
                case 1020:
                // Codes not handled as groups fall through to the bit-mask loop below.
                default:
                    isGroup = false;
                    break;
                case 1003:
                    if (manifestPermissionList.contains("android.permission.CAMERA")) {
                        list.add("android.permission.CAMERA");
                    }
                    break;
                case 1005:
                    if (manifestPermissionList.contains("android.permission.READ_CONTACTS")) {
                        list.add("android.permission.READ_CONTACTS");
                    }

                    if (manifestPermissionList.contains("android.permission.WRITE_CONTACTS")) {
                        list.add("android.permission.WRITE_CONTACTS");
                    }

                    if (manifestPermissionList.contains("android.permission.GET_ACCOUNTS")) {
                        list.add("android.permission.GET_ACCOUNTS");
                    }
                    break;
                case 1007:
                    if (manifestPermissionList.contains("android.permission.READ_CALENDAR")) {
                        list.add("android.permission.READ_CALENDAR");
                    }

                    if (manifestPermissionList.contains("android.permission.WRITE_CALENDAR")) {
                        list.add("android.permission.WRITE_CALENDAR");
                    }
                    break;
                case 1009:
                    if (manifestPermissionList.contains("android.permission.READ_EXTERNAL_STORAGE")) {
                        list.add("android.permission.READ_EXTERNAL_STORAGE");
                    }

                    if (manifestPermissionList.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        list.add("android.permission.WRITE_EXTERNAL_STORAGE");
                    }
                    break;
                // This group adds nothing, so the code always resolves to null.
                case 1011:
                    break;
                case 1021:
                    if (manifestPermissionList.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                        list.add("android.permission.ACCESS_BACKGROUND_LOCATION");
                    }

                    // Background location is requested together with the foreground location permissions
                    if (manifestPermissionList.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                        list.add("android.permission.ACCESS_COARSE_LOCATION");
                    }

                    if (manifestPermissionList.contains("android.permission.ACCESS_FINE_LOCATION")) {
                        list.add("android.permission.ACCESS_FINE_LOCATION");
                    }
            }

            // Bit-mask example: code 6 has bits 2 and 4, giving WRITE_CALENDAR then CAMERA, each
            // only if the manifest requests it.
            if (!isGroup) {
                for(int i = 0; i < permissionNames.length; ++i) {
                    int flag = permissionFlags[i];
                    if ((code & flag) == flag && manifestPermissionList.contains(permissionNames[i])) {
                        list.add((String)permissionNameMap.get(flag));
                    }
                }
            }

            // An empty list leaves the result null rather than a zero-length array, and callers
            // treat null as denied.
            if (!list.isEmpty()) {
                permissions = new String[list.size()];
                list.toArray(permissions);
            }

            permissionCache.put(code, permissions);
        }

        return permissions;
    }

    /**
     * Returns 50000 or 50002 straight from the check. On 50001 it asks and waits, and throws
     * LuaError 2300 with the given message if the answer is still 50001.
     */
    public static int requirePermission(int code, String message) {
        int state = checkPermissionState(code);
        if (state == 50001) {
            state = requestPermissionBlocking(code);
            if (state == 50001) {
                throw new LuaError(2300, "PermissionError", message);
            }
        }

        return state;
    }

    /**
     * Every permission for the code goes through ActivityCompat.checkSelfPermission, and the first
     * one returning -1 makes the whole code 50001.
     */
    public static int checkPermissionState(int code) {
        if (code == -1) {
            return 50000;
        } else {
            String[] permissions = getPermissionsForCode(code);
            Context context = KonyMain.getAppContext();
            if (permissions != null && context != null) {
                if (permissions != null) {
                    String[] names = permissions;
                    int count = permissions.length;

                    for(int i = 0; i < count; ++i) {
                        String name = names[i];
                        if (ActivityCompat.checkSelfPermission(context, name) == -1) {
                            return 50001;
                        }
                    }
                }

                return 50002;
            } else {
                // A code with no manifest permissions, or no app context, counts as denied.
                return 50001;
            }
        }
    }

    /**
     * Blocks the calling thread until onRequestPermissionsResult answers this request code through
     * the waiter.
     */
    private static int requestPermissionBlocking(int code) {
        if (code == -1) {
            return 50000;
        } else {
            String[] permissions = getPermissionsForCode(code);
            KonyMain activity = KonyMain.getActivityContext();
            if (permissions != null && activity != null) {
                PermissionWaiter waiter = new PermissionWaiter();
                int requestCode = registerCallback(waiter);
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                synchronized(waiter) {
                    // Integer.MIN_VALUE means no answer yet. Testing it in a loop under the lock
                    // covers an answer that arrives before wait is reached and spurious wakeups,
                    // and an interrupt just resumes waiting.
                    while(waiter.result == -2147483648) {
                        try {
                            KonyApplication.getLogger().log(0, TAG, "Waiting for permission");
                            waiter.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }

                return waiter.result;
            } else {
                return 50001;
            }
        }
    }

    /**
     * Non-blocking form. Code -1 posts a 50000 answer, and a code with no permissions or a missing
     * activity posts 50001. Otherwise the answer arrives later through onRequestPermissionsResult.
     */
    public static void requestPermissionGroup(int code, PermissionCallback callback) {
        if (code == -1) {
            KonyMain.getMessageHandler().post(new GrantedPermissionTask(callback));
        } else {
            String[] permissions = getPermissionsForCode(code);
            KonyMain activity = KonyMain.getActivityContext();
            if (permissions != null && activity != null) {
                int requestCode = registerCallback(callback);
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            } else {
                KonyMain.getMessageHandler().post(new DeniedPermissionTask(callback));
            }

        }
    }

    /**
     * Empty input or any -1 gives 50001, otherwise 50002; for {0, -1} the loop stops at index 1
     * with 50001.
     */
    private static int combineGrantResults(int[] grantResults) {
        if (grantResults.length == 0) {
            return 50001;
        } else {
            int result = 50002;
            int[] results = grantResults;
            int count = grantResults.length;

            for(int i = 0; i < count; ++i) {
                int grant = results[i];
                if (grant == -1) {
                    result = 50001;
                    break;
                }
            }

            return result;
        }
    }

    /**
     * True only on API 23 or later with a current activity whose
     * shouldShowRequestPermissionRationale returns false; callers ask only after a denial.
     */
    private static boolean isPermanentlyDenied(String permission) {
        KonyMain activity = KonyMain.getActContext();
        return Build.VERSION.SDK_INT >= 23 && activity != null && !activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Removing the callback means each request code is answered at most once, and an unknown
        // code is ignored.
        PermissionCallback callback = (PermissionCallback)pendingCallbacks.remove(requestCode);
        if (callback instanceof PermissionBridge.PermissionRequest) {
            PermissionBridge.PermissionRequest request = (PermissionBridge.PermissionRequest)callback;
            // One state per permission, with permissions and grantResults read at the same index,
            // so they must have equal length. For example, {0, -1} with the second permanently
            // denied gives {50002, 50004}.
            if (request.dismissible) {
                int count = grantResults.length;
                int[] states = new int[count];

                for(int i = 0; i < count; ++i) {
                    states[i] = grantResults[i] == -1 ? (isPermanentlyDenied(permissions[i]) ? 50004 : 50001) : 50002;
                }

                request.onPermissionsResult(permissions, states);
            } else if (request.neverAskAgain) {
                int result = 50001;
                if (grantResults.length != 0) {
                    int combined = 50002;
                    for(int i = 0; i < grantResults.length; ++i) {
                        if (grantResults[i] == -1) {
                            if (isPermanentlyDenied(permissions[i])) {
                                request.onPermissionResult(50004);
                                return;
                            }

                            combined = 50001;
                        }
                    }

                    result = combined;
                }

                request.onPermissionResult(result);
            } else {
                request.onPermissionResult(combineGrantResults(grantResults));
            }
        } else if (callback != null) {
            callback.onPermissionResult(combineGrantResults(grantResults));
        }

    }

    /**
     * Checks one permission by name, skipping the manifest filter that codes go through.
     */
    public static int checkSinglePermission(String permission) {
        return ActivityCompat.checkSelfPermission(KonyMain.getAppContext(), permission) == -1 ? 50001 : 50002;
    }

    public static void requestPermission(String permission, PermissionCallback callback) {
        KonyMain activity = KonyMain.getActivityContext();
        if (activity != null) {
            int requestCode = registerCallback(callback);
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } else {
            // Without an activity the denial is posted through KonyMain.getMessageHandler() instead of being
            // delivered inside this call.
            KonyMain.getMessageHandler().post(new NoActivityDeniedTask(callback));
        }

    }

    public static void requestPermissions(String[] permissions, PermissionCallback callback) {
        KonyMain activity = KonyMain.getActivityContext();
        if (activity != null) {
            int requestCode = registerCallback(callback);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            // Posts a per-permission denial, which only PermissionBridge.PermissionRequest
            // callbacks receive.
            KonyMain.getMessageHandler().post(new DeniedPermissionsTask(permissions, callback));
        }

    }

    /**
     * Stores the callback under a request code that no pending request is using.
     */
    private static int registerCallback(PermissionCallback callback) {
        synchronized (pendingCallbacks) {
            int requestCode = pendingCallbacks.size();
            while (pendingCallbacks.containsKey(requestCode)) {
                ++requestCode;
            }
            pendingCallbacks.put(requestCode, callback);
            return requestCode;
        }
    }

    /**
     * Must list exactly the codes that getPermissionsForCode handles as groups.
     */
    public static boolean isPermissionGroup(int code) {
        switch(code) {
            case 1001:
            case 1003:
            case 1005:
            case 1007:
            case 1009:
            case 1011:
            case 1021:
                return true;
            default:
                return false;
        }
    }

    public interface PermissionCallback {
        void onPermissionResult(int result);
    }

    public interface ExtendedPermissionCallback extends PermissionCallback {
    }

    /**
     * Answer slot for requestPermissionBlocking: onPermissionResult stores the result and calls
     * notify under the same monitor the blocked thread waits on.
     */
    private static final class PermissionWaiter implements PermissionCallback {
        int result;

        private PermissionWaiter() {
            this.result = -2147483648;
        }

        @Override
        public final synchronized void onPermissionResult(int result) {
            this.result = result;
            this.notify();
        }
    }
}
