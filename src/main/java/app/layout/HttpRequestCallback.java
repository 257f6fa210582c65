/*
 * What HttpRequestManager reports a request's end to: onSuccess with the body and the result map
 * (response code, url, headers), onError with the error code, message and result map, onCancel
 * when the request was aborted. The manager reports to a copy, so one callback can serve several
 * requests.
 */
package app.layout;

import java.util.HashMap;

public abstract class HttpRequestCallback {
    protected abstract void onSuccess(String responseBody, HashMap<String, Object> headers);

    protected abstract void onError(int errorCode, String reason, HashMap<String, Object> headers);

    protected abstract void onCancel(int reason);

    protected abstract HttpRequestCallback copy();
}
