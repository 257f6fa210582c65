/*
 * Forwards script calls for notification settings to static NotificationSettingsManager methods.
 * Each method is chosen by the id's position in methodNames, and the argument array is passed on
 * unchanged.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.notification.NotificationSettingsManager;

public final class NotificationSettingsLib implements Library {

    private static String[] methodNames = { "createAction", // 0
            "createCategory", // 1
            "registerCategory", // 2
            "setProperties", // 3
            "setShowBadge", // 4
            "pickTitleAndDescriptionFromPushPayload"// 5
    };

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public Object[] execute(int methodIndex, Object param[]) {

        // The name is read by index, so an id outside 0 to 5 throws ArrayIndexOutOfBoundsException
        // before any manager call.
        KonyApplication.getLogger().log(1, "JSNotificaitonSetingsLib", " EXIT kony.notificationSettings." + getMethods()[methodIndex]);

        switch(methodIndex) {
            case 0: // createAction
                // Only createAction and createCategory hand back the manager's result array. The
                // other four ids break out of the switch and return null.
                return NotificationSettingsManager.createAction(param);
            case 1: // createCategory
                return NotificationSettingsManager.createCategory(param);
            case 2: // registerCategory
                NotificationSettingsManager.registerCategory(param);
                break;
            case 3: // setProperties
                NotificationSettingsManager.setProperties(param);
                break;
            case 4: // setShowBadge
                NotificationSettingsManager.setShowBadge(param);
                break;
            case 5:
                NotificationSettingsManager.pickTitleAndDescriptionFromPushPayload(param);
                break;
        }
        
        return null;
    }

    @Override
    public String getNameSpace() {
        // The namespace string is all lower case, unlike the camel-case method names.
        return "kony.notificationsettings";
    }
}
