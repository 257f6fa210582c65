/*
 * Bridges the scripting runtime's permission calls to PermissionChecker. checkPermission answers
 * at once with a table holding a numeric status. requestPermission and requestPermissionSet hand a
 * PermissionRequest to PermissionChecker and report later through a Lua Function. Missing or
 * wrongly typed arguments throw LuaError 100 or 101, while an unusable permission value gives
 * status 50000, returned in the table or posted to the callback. Each callback delivery is a
 * Message with what 1, the Function as obj and the result table under "key0", sent to KonyMain's
 * handler, so the callback runs when that handler processes it.
 */
package app.layout;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public final class PermissionBridge {

    /* used by kony.application.checkPermission */
    public static Object[] checkPermission(final Object[] inputParams) {
        Boolean validState = true;
        int checkPermissionMask = 0;
        int result = -1;
        if (inputParams == null || inputParams.length <= 0) {
            throw new LuaError(100, "Error",
                    "Insufficient number of parameters passed to kony.application.checkPermission()");
        }
        if (inputParams[0] == null || inputParams[0] == LuaNil.nil ||
            !(inputParams[0] instanceof Number || inputParams[0] instanceof String)) {
            final LuaTable resultTbl = new LuaTable();
            resultTbl.map.put("status", 50000); //Permission is either null or not of string or integer
            KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT checkPermission with status exception ::5000");
            return new Object[]{resultTbl};
        } else if (inputParams.length > 1 && !(inputParams[1] instanceof LuaTable)) {
            throw new LuaError(101, "Error",
                    "Invalid types of parameters passed to kony.application.checkPermission()");
        }
        // The options map is read only for numeric permissions, where adjustPermissionFlags may
        // rewrite the mask before its state is checked.
        final Hashtable params = inputParams.length > 1 ? ((LuaTable) inputParams[1]).map : null;
        // A numeric permission that fails isPermissionGroup returns status 50000; a string
        // permission is passed on without that check.
        if (inputParams[0] instanceof Number) {
            checkPermissionMask = ((Number)inputParams[0]).intValue();
            if (PermissionChecker.isPermissionGroup(checkPermissionMask)) {
                result = PermissionChecker.checkPermissionState(adjustPermissionFlags(checkPermissionMask, params));
            }
            else {
                validState = false;
            }
        }
        else if (inputParams[0] instanceof String) {
            result = PermissionChecker.checkSinglePermission((String)inputParams[0]);
        }
        if (!validState) {
            final LuaTable resultTbl = new LuaTable();
            resultTbl.map.put("status", 50000);
            KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT checkPermission with status exception ::5000  return:2");
            return new Object[]{resultTbl};
        }

        final LuaTable resultTbl = new LuaTable();
        // On success the state is stored as a Double, and canRequestPermission is true in every
        // case. result keeps its initial -1 only if neither branch ran, which the earlier type
        // check rules out.
        resultTbl.map.put("status", new Double(result));
        resultTbl.map.put("canRequestPermission", true);

        KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT checkPermission ");
        return new Object[]{resultTbl};
    }

    // Forwards the outcome of a permission request to the Lua callback
    public static class PermissionRequest implements PermissionChecker.PermissionCallback {
        /**
         * The request methods set these fields before the object reaches PermissionChecker; with a
         * null callback, results are dropped.
         */
        boolean neverAskAgain;
        Function callback;
        boolean dismissible;

        public PermissionRequest() {
            neverAskAgain = false;
            callback = null;
            dismissible = false;
        }

        @Override
        public final void onPermissionResult(int status) {
            sendStatus (callback, status);
        }

        /**
         * Keys each status by its permission name as a Double, e.g. names a and b with statuses
         * {0, 1} give {a=0.0, b=1.0}. The loop length comes from statuses, so permissions must be
         * at least that long.
         */
        public void onPermissionsResult(final String[] permissions, final int[] statuses) {
            final int N;
            if (callback != null) {
                LuaTable table;
                N = statuses.length;
                table = new LuaTable();
                for (int i = 0; i < N; ++i) {
                    table.setTable(permissions[i], new Double(statuses[i]));
                }
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = callback;
                Bundle data = new Bundle(1);
                data.putSerializable("key0", table);
                msg.setData(data);
                KonyMain.getHandler().sendMessage(msg);
            }
        }
    }

    /**
     * Both flags start as true, the same values requestPermissionSet sets by hand.
     */
    public static abstract class PermissionRequestBase extends PermissionRequest {
        public PermissionRequestBase() {
            neverAskAgain = true;
            dismissible = true;
        }
    }

    /* used by kony.application.requestPermissionSet */
    public static void requestPermissionSet(final Object[] inputParams) {
        if (inputParams == null || inputParams.length < 2) {
            throw new LuaError(100, "Error",
                    "Insufficient number of parameters passed to kony.application.requestPermission()");
        }
        if (!(inputParams[1] instanceof Function)) {
            throw new LuaError(101, "Error",
                    "Invalid types of parameters passed to kony.application.requestPermission()");
        }
        final Function callback = (Function)inputParams[1];
        if (!(inputParams[0] instanceof LuaTable)) {
            sendStatus (callback, 50000);
            KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000 ");
            return;
        }
        final Object[] permissions_ = ((LuaTable)inputParams[0]).getArrayValues();
        final ArrayList permissions = new ArrayList();
        for (Object s : permissions_) {
            if (!(s instanceof String) || TextUtils.isEmpty((String)s)) {
                sendStatus (callback, 50000);
                KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000 ");
                return;
            }
            permissions.add((String) s);
        }
        final PermissionRequest req = new PermissionRequest();
        req.callback = callback;
        req.neverAskAgain = true;
        req.dismissible = true;
        PermissionChecker.requestPermissions((String[])permissions.toArray(new String[0]), req);

        KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestPermissionSet");
    }

    /* used by kony.application.requestPermission */
    public static void requestPermission(final Object[] inputParams) {
        Function callback;
        boolean neverAskAgain = false;
        if (inputParams == null || inputParams.length < 2) {
            throw new LuaError(100, "Error",
                    "Insufficient number of parameters passed to kony.application.requestPermission()");
        }
        if (!(inputParams[1] instanceof Function) || inputParams.length > 2 && !(inputParams[2] instanceof LuaTable)) {
            throw new LuaError(101, "Error",
                    "Invalid types of parameters passed to kony.application.requestPermission()");
        }
        callback = (Function)inputParams[1];
        if (inputParams[0] == null || inputParams[0] == LuaNil.nil || !(inputParams[0] instanceof Number || inputParams[0] instanceof String)) {
            sendStatus (callback, 50000);
            KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000 ");
            return;
        }
        final Hashtable optParams = inputParams.length > 2 ? ((LuaTable) inputParams[2]).map : null;
        if (optParams != null && optParams.containsKey("getNeverAskAgainStatus")) {
            neverAskAgain = (Boolean)LuaValues.getValueOr(optParams.get("getNeverAskAgainStatus"), 0, false);
        }
        PermissionRequest req = new PermissionRequest();
        req.neverAskAgain = neverAskAgain;
        req.callback = callback;
        if (inputParams[0] instanceof Number) {
            final int permission = ((Number) inputParams[0]).intValue();

            if (PermissionChecker.isPermissionGroup(permission)) {
                PermissionChecker.requestPermissionGroup(adjustPermissionFlags(permission, optParams), req);
            }
            else {
                sendStatus (callback, 50000);
                KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000  return:2");
                return;
            }
        }
        else if (inputParams[0] instanceof String) {
            PermissionChecker.requestPermission((String)inputParams[0], req);
        }
        KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission");

    }

    /**
     * A null Function posts nothing. Otherwise the status goes into a one-entry table under
     * "status" as a Double, so status 50000 reaches the callback as {status = 50000.0}.
     */
    private static void sendStatus(Function function, int status) {
        if (function == null) return;
        android.os.Message msg;
        LuaTable table = new LuaTable(0,1);
        table.map.put("status", new Double(status));
        msg = android.os.Message.obtain();
        msg.what = 1;
        msg.obj = function;
        android.os.Bundle data = new android.os.Bundle(1);
        data.putSerializable("key" + 0, table);
        msg.setData(data);
        KonyMain.getHandler().sendMessage(msg);
    }

    // Maps the camera permission to media flags according to the optional capture settings
    private static int adjustPermissionFlags(int permission, Hashtable optParams) {
        // Only mask 1003 with a non-empty options table is rewritten; any other mask, or 1003
        // without options, comes back unchanged. The base becomes 4, isVideoCapture true replaces
        // it with 260, and isAccessModePublic true ORs in 0x400, so both true give 260 | 0x400 =
        // 1284. A table holding neither key still gives 4. A null from LuaValues.getValue counts
        // as false.
        if (permission == 1003 && optParams != null && !optParams.isEmpty()) {
            permission = 4;
            final Object videoCapture = LuaValues.getValue(optParams.get("isVideoCapture"), 0);
            final boolean isVideoCapture = videoCapture != null ? (Boolean) videoCapture : false;
            final Object accessModePublic = LuaValues.getValue(optParams.get("isAccessModePublic"), 0);
            final boolean isAccessModePublic = accessModePublic != null ? (Boolean) accessModePublic : false;
            if (isVideoCapture) {
                permission = 260;
            }
            if (isAccessModePublic) {
                permission |= 0x400;
            }
        }
        return permission;
    }
}
