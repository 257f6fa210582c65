package com.solvavo.api.sms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.layout.LuaValues;

/**
 * SMSManager manages the requests for retrieving SMS
 */
public final class SMSManager {

    private static SMSManager instance;
    private static AppHashHelper appHashHelper;
    private static String appHashKey;

    /**
     * List of SMS Retriever listeners
     */
    static final List<SMSRequest> retrieverListeners = new ArrayList<>();

    /**
     * List of SMS User Consent listeners
     */
    static final List<SMSRequest> consentListeners = new ArrayList<>();

    /**
     * List of pending User Consent dialogs
     */
    private static final List<SMSRequest> pendingConsentDialogs = new ArrayList<>();

    /**
     * List of SMS Retriever AND User Consent listeners
     */
    static final List<SMSRequest> allListeners = new ArrayList<>();

    /**
     * Maps the activity request code of each shown consent dialog to its request, so
     * onActivityResult can find it.
     */
    private static Hashtable<Integer, SMSRequest> consentRequests = new Hashtable<Integer, SMSRequest>();

    /**
     * One call to startSMSListener; after registration it sits in its type's list and in
     * allListeners until answered or cleared.
     */
    static final class SMSRequest {

        Intent intent = null;

        /**
         * callback function
         */
        Function callback = null;

        /**
         * Length of OTP Code
         */
        int otpSizeLimit = 6;

        /**
         * Regex of OTP Code
         */
        String otpRegex = null;

        /**
         * Type of OTP Code < 20: digits, 21: alphanumeric >
         */
        int otpType = 20;

        /**
         * Type of LISTENER < 22: user consent, 23: retriever >
         */
        int listenerType = 23;

        /**
         * SENDER ID for USER CONSENT LISTENER
         */
        String senderDetails = null;

        /**
         * flag for Custom Regex Handling
         */
        boolean customRegex = false;

        /**
         * Message returned
         */
        String smsMessage = null;

        /**
         * OTP code retrieved
         */
        String otp;

        /**
         * SMS Status Code
         */
        int statusCode = 1;

        /**
         * SMS Status Message
         */
        String statusMessage = null;
    }

    /**
     * @return SMSManager singleton instance
     */
    public static SMSManager getInstance() {
        // Lazy and unsynchronized; callers are expected to reach it from one thread.
        if (instance == null) {
            instance = new SMSManager();
        }
        return instance;
    }

    /**
     * Registers the SMS Listener to listen to incoming SMS Messages
     *
     * @param args request parameters
     *             [0] : callback
     *             [1] : extra params lua table
     */
    public final synchronized void startSMSListener(final Object[] args) {
        KonyApplication.getLogger().log(0, "SMSManager", "SMSManager.startSMSListener() called");
        final SMSRequest request = getSMSConfigFromParams(args);

        Task<Void> task;
        // 23 starts the SMS Retriever, 22 the User Consent API, optionally limited to one sender.
        if (request.listenerType == 23) {
            task = SmsRetriever.getClient(KonyMain.getAppContext()).startSmsRetriever();
        } else if (request.listenerType == 22) {
            task = SmsRetriever.getClient(KonyMain.getAppContext()).startSmsUserConsent(request.senderDetails);

        } else {
            //Unsupported listener type
            task = null;
        }
        // For any other listener type task is null, so registration failure is reported instead.
        if (task == null) {
            invokeSMSCallbackByType(null, 2, 0, request);
            return;
        }
        task.addOnSuccessListener(new SuccessListener(this, request));
        // use this listener if internal error occurs and you need to handle it
        task.addOnFailureListener(new FailureListener(this, request));
    }

    /**
     * Extract the status code and message for the SMS Messages
     *
     * @param message     Message retrieved from SMS
     * @param code        Callback status code
     * @param listenerType      List to take the request from < 22: consent, 23: retriever, 24: oldest of all listeners, 25: newest of all listeners, others: the given request >
     * @param request     Current SMSRequest in context
     */
    final synchronized void invokeSMSCallbackByType(String message, int code, int listenerType, SMSRequest request) {
        // Listener types 22 to 25 pick a request from a list; any other value uses the given
        // request unchanged.
        KonyApplication.getLogger().log(0, "SMSManager", "SMSManager.invokeSMSCallbackByType() called");

        //Extract a single request from the list of the listener type
        if (listenerType == 22 || listenerType == 23
                || listenerType == 24 || listenerType == 25) {
            List<SMSRequest> requestList = null;
            if (listenerType == 22) {
                requestList = SMSManager.consentListeners;
            } else if (listenerType == 23) {
                requestList = SMSManager.retrieverListeners;
            } else if (listenerType == 24 || listenerType == 25) {
                requestList = SMSManager.allListeners;
            }
            if (requestList != null && !requestList.isEmpty()) {
                synchronized (requestList) {
                    // 25 removes the newest entry, the rest the oldest. The request is then
                    // removed from every list so it is answered only once.
                    request = requestList.remove((listenerType == 25) ? requestList.size() - 1 : 0);
                }
                synchronized (allListeners) {
                    SMSManager.allListeners.remove(request);
                }
                synchronized (retrieverListeners) {
                    retrieverListeners.remove(request);
                }
                synchronized (consentListeners) {
                    consentListeners.remove(request);
                }
            }
        }
        // Nothing is called back when the chosen list was empty and no request was given.
        if (request == null) {
            return;
        }
        request.statusCode = code;
        request.smsMessage = message;
        invokeSMSCallback(request);
    }

    /**
     * This method is responsible for the OTP Extraction and returning the callback at the request which triggered this method
     *
     * @param request current request in context
     */
    final synchronized void invokeSMSCallback(SMSRequest request) {
        KonyApplication.getLogger().log(0, "SMSManager", "SMSManager.invokeSMSCallback() called");
        if (request == null) {
            return;
        }
        //This table contains the message and OTP
        LuaTable smsTable = new LuaTable();
        //This table contains the status configuration <message & code>

        LuaTable statusTable = new LuaTable();

        statusTable.setTable("code", request.statusCode);

        request.statusMessage = getSMSStatusMessage(request.statusCode);

        statusTable.setTable("message", request.statusMessage);

        // Code 0 is the only case carrying an SMS, so only it gets the SMS table with the message
        // and OTP.
        if (request.statusCode == 0) {
            LuaTable msgTable = new LuaTable();
            msgTable.setTable("message", request.smsMessage);

            request.otp = extractOTPFromSMS(request.otpRegex, request.smsMessage, request.otpSizeLimit, request.customRegex);

            msgTable.setTable("OTP", request.otp);
            smsTable.setTable("SMS", msgTable);
        }

        KonyApplication.getLogger().log(0, "SMSManager", "SMS_STATUS:: message:" + request.statusMessage + ", code:" + request.statusCode);

        //smsTable contains SMS and status tables
        smsTable.setTable("status", statusTable);

        // The callback runs on the main thread; what = 1 and the key0 bundle entry are what the
        // main handler reads.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = request.callback;

        Bundle args = new Bundle();
        args.putSerializable("key0", smsTable);

        msg.setData(args);
        KonyMain.getMainHandler().sendMessage(msg);
    }

    /**
     * Configures the data received in request object
     *
     * @param params request parameters
     *               [0] : callback
     *               [1] : extra params lua table
     * @return SMSRequest request params configured
     */
    private SMSRequest getSMSConfigFromParams(final Object[] params) {

        KonyApplication.getLogger().log(0, "SMSManager", "SMSManager.getSMSConfigFromParams() called");
        // params[0] must be a callback function; a nil or missing one is error 100, a wrong type
        // 101.
        if (params == null || params.length == 0 || params[0] == LuaNil.nil || params[0] == null) {
            throw new LuaError(100, "Error", "Invalid number of arguments to API kony.phone.retrieveSMS()");
        }
        if (!(params[0] instanceof Function)) {
            throw new LuaError(101, "Error", "Invalid type of arguments to API kony.phone.retrieveSMS()");
        }
        //Initialise Request params with default config
        final SMSRequest request = new SMSRequest();
        request.callback = (Function) params[0];

        LuaTable optTable = null;
        if (params.length > 1) {
            if (!(params[1] instanceof LuaTable)) {
                throw new LuaError(101, "Error", "Invalid type of arguments to API kony.phone.retrieveSMS()");
            }
            optTable = (LuaTable) params[1];
        }

        // Value types for LuaValues.convert: 1 number, 2 string
        if (optTable != null) {

            // Each option keeps its default when absent from the table: 6 digits, type 20,
            // retriever listener.
            if (optTable.getTable("OTPSizeLimit") != LuaNil.nil) {
                request.otpSizeLimit = ((Double) LuaValues
                        .convert(optTable.getTable("OTPSizeLimit"),
                                1, 6)).intValue();
            }

            if (optTable.getTable("OTPType") != LuaNil.nil) {
                request.otpType = ((Double) LuaValues
                        .convert(optTable.getTable("OTPType"),
                                1, "OTPType")).intValue();

            }

            if (optTable.getTable("OTPRegex") != LuaNil.nil) {
                request.otpRegex = (LuaValues
                        .convert(optTable.getTable("OTPRegex"),
                                2, "(^|\\s)[\\d]+(\\s|$)")).toString();
                // A custom regex turns off the OTP length check in extractOTPFromSMS.
                request.customRegex = true;
            }

            if (optTable.getTable("SMSListenerType") != LuaNil.nil) {
                request.listenerType = ((Double) LuaValues
                        .convert(optTable.getTable("SMSListenerType"),
                                1, 23)).intValue();
            }
            // Sender details are read only for User Consent; null lets a message from any sender
            // through.
            if (request.listenerType == 22) {
                if (optTable.getTable("SMSSenderDetails") != LuaNil.nil) {
                    request.senderDetails = (String) LuaValues
                            .convert(optTable.getTable("SMSSenderDetails"),
                                    2, null);
                }
            }
        }
        //set otpRegex if none set already
        if (request.otpRegex == null || request.otpRegex.isEmpty()) {
            String otpRegex;
            if (request.otpType == 20) {
                // The default digit pattern needs white space, or the start or end of the text, on
                // each side; the match is trimmed.
                otpRegex = "(^|\\s)[\\d]+(\\s|$)";
            } else if (request.otpType == 21) {
                otpRegex = "[a-zA-Z0-9]*\\d[a-zA-Z0-9]*";
            } else {
                KonyApplication.getLogger().log(2, "SMSManager", "Invalid OTP Type !");
                otpRegex = "(^|\\s)[\\d]+(\\s|$)";
            }
            request.otpRegex = otpRegex;
        }

        return request;
    }

    /**
     * Displays UserConsent Dialog for the device user to allow or deny
     *
     * @param request SMSRequest
     */
    static void showUserConsentDialog(SMSRequest request) {
        // Activity state 1 is treated as foreground; otherwise the dialog waits in
        // pendingConsentDialogs until showPendingConsentDialogs.
        if (KonyMain.activityState != 1) {
            //Case when app is in Background
            KonyApplication.getLogger().log(0, "SMSManager", "Background case: Added pending UserConsent Dialog");
            synchronized (pendingConsentDialogs) {
                pendingConsentDialogs.add(request);
            }
        } else {
            //Case of device user directly using the App
            try {
                KonyMain context = KonyMain.getActivityContext();
                if (context != null) {
                    KonyApplication.getLogger().log(0, "SMSManager", "showing UserConsent Dialog");
                    // The code starts at the base plus the map size and skips codes still held by
                    // pending dialogs.
                    int REQ_USER_CONSENT = KonyMain.requestCodeBase + SMSManager.consentRequests.size();
                    while (SMSManager.consentRequests.containsKey(REQ_USER_CONSENT)) {
                        REQ_USER_CONSENT++;
                    }
                    context.startActivityForResult(request.intent, REQ_USER_CONSENT);
                    synchronized (consentRequests) {
                        SMSManager.consentRequests.put(REQ_USER_CONSENT, request);
                    }
                } else {
                    KonyApplication.getLogger().log(0, "SMSManager", "Error case: Added pending UserConsent Dialog");
                    synchronized (pendingConsentDialogs) {
                        pendingConsentDialogs.add(request);
                    }
                }
            } catch (final ActivityNotFoundException e) {
                KonyApplication.getLogger().log(0, "SMSManager", "" + (e.getMessage()));
                // Listener type 0 answers exactly this request with status 7.
                SMSManager.getInstance().invokeSMSCallbackByType(null, 7, 0, request);
            }
        }
    }

    /**
     * Triggers all PENDING UserConsent Dialogs for the device user to allow or deny
     */
    public final synchronized void showPendingConsentDialogs() {
        List<SMSRequest> tempPendingRequestsDialog = null;
        synchronized (pendingConsentDialogs) {
            if (pendingConsentDialogs.isEmpty()) {
                return;
            }

            // The list is copied and cleared under the lock because showUserConsentDialog may add
            // requests back to it.
            tempPendingRequestsDialog = new ArrayList<>(pendingConsentDialogs); //copy of the pending list
            pendingConsentDialogs.clear();
        }
        KonyApplication.getLogger().log(0, "SMSManager", "Triggering Pending UserConsent Dialogs");
        for (SMSRequest request : tempPendingRequestsDialog) {
            showUserConsentDialog(request);
        }
    }

    /**
     * Handles Callback of Activity Dispatched for UserConsent Dialog
     *
     * @param requestCode from previous activity
     * @param resultCode  from previous activity
     * @param data        from previous activity
     */
    public final synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unknown request codes belong to other activities and are ignored.
        final SMSRequest request = consentRequests.remove(requestCode);
        String message = null;
        int status = 0;
        if (request != null) {
            // On RESULT_OK the SMS text is read from the returned intent; any other result is
            // reported as status 6, user cancelled.
            if (resultCode == Activity.RESULT_OK) {
                //success
                message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
            } else {
                //failed or user denied
                status = 6;
            }
            invokeSMSCallbackByType(message, status, 0, request);
        }
    }

    /**
     * Extracts OTP Code from the SMS
     *
     * @param regex   Regex for extracting the OTP
     * @param message SMS retrieved from the Library
     * @return otp
     */
    private String extractOTPFromSMS(String regex, String message, int otpSizeLimit, boolean isCustom) {

        KonyApplication.getLogger().log(0, "SMSManager", "SMSManager.extractOTPFromSMS() called");
        // message must not be null; Pattern.matcher throws on null input.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(message);
        String otp = null;
        if (m.find()) {
            otp = m.group(0).trim();

            // Only the upper length bound is checked: with the default limit of 6, a 4-digit code
            // passes and a 7-digit code becomes null.
            if (!isCustom && otp.length() > otpSizeLimit) {
                KonyApplication.getLogger().log(0, "SMSManager", "OTP retrieved doesn't meet desired length!");
                otp = null;
            }
        }

        return otp;
    }

    /**
     * Generates the SMS Status Message
     *
     * @param code SMS Status Code
     * @return String status message
     */
    private String getSMSStatusMessage(int code) {
        KonyApplication.getLogger().log(0, "SMSManager", "SMSManager.getSMSStatusMessage() called");
        String message;
        switch (code) {
            case 0:
                message = "SMS_RETRIEVED_SUCCESSFULLY";
                break;
            case 1:
                message = "SMS_LISTENER_REGISTRATION_SUCCESS";
                break;
            case 2:
                message = "SMS_LISTENER_REGISTRATION_FAILURE";
                break;
            case 3:
                message = "SMS_TIMEOUT";
                break;
            case 4:
                message = "SMS_DEVELOPER_ERROR";
                break;
            case 5:
                message = "SMS_ERROR";
                break;
            case 6:
                message = "SMS_USER_CANCELLED";
                break;
            case 7:
                message = "ACTIVITY_NOT_FOUND";
                break;
            default:
                message = "UNKNOWN_ERROR";
        }

        return message;
    }

    /**
     * Fetch HashKey: AppHashHelper methods are used for the same
     */
    public final synchronized String getAppHashKey() {
        KonyApplication.getLogger().log(0, "SMSManager", "SMSManager.generateAppHashKey() called");
        // Computed once and cached; later calls return the same key.
        if (appHashHelper == null) {
            AppHashHelper helper = new AppHashHelper(KonyMain.getAppContext());
            // get(0) throws when no hash could be computed and the list is empty.
            appHashKey = AppHashHelper.getAppSignatures().get(0);
            appHashHelper = helper;
        }
        return appHashKey;
    }

    /**
     * Clears listeners of the requested listener type, or of both types for any other value
     *
     * @param params request parameters
     *               [0] : listener type (optional)
     */
    public final synchronized void clearSMSListeners(final Object[] params) {

        KonyApplication.getLogger().log(0, "SMSManager", "SMSManager.clearSMSListeners() called");
        int listenerType = -1;
        // Only exactly one argument is read; anything else clears both lists.
        if (params != null && params.length == 1) {
            if (!(params[0] instanceof Double)) {
                throw new LuaError(101, "Error", "Invalid type of arguments to API kony.phone.retrieveSMS()");
            }
            listenerType = ((Double) LuaValues
                    .convert(params[0],
                            1, 0)).intValue();
        }

        // Cleared entries are also removed from allListeners, so 24 and 25 callbacks no longer
        // reach them.
        // Type 22 clears the consent listeners, 23 the retriever listeners, any other both.
        if (listenerType != 23) {
            clearListeners(consentListeners);
        }
        if (listenerType != 22) {
            clearListeners(retrieverListeners);
        }
    }

    private static void clearListeners(List<SMSRequest> listeners) {
        synchronized (listeners) {
            synchronized (allListeners) {
                allListeners.removeAll(listeners);
            }
            listeners.clear();
        }
    }

}
