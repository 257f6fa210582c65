/*
 * Holds one request status with its message, error code and data, and dispatches on the status
 * when run. setResult stores the values and run picks the handler: 100, 200 and 300 go to
 * onProgress, 400 to onSuccess, 500 to onError. Any other status, including an unset 0, does
 * nothing.
 */
package app.layout;

import java.util.HashMap;

public abstract class ResponseCallback implements Runnable {
    private int status;
    private String message;
    private int errorCode;
    private HashMap<String, Object> data;

    protected abstract void onSuccess(String message, HashMap<String, Object> data);

    protected abstract void onError(int errorCode, String message, HashMap<String, Object> data);

    protected abstract void onProgress(int status);

    protected abstract ResponseCallback copy();

    /**
     * clone delegates to copy, so it yields whatever copy a subclass builds.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    @Override
    public void run() {
        switch(this.status) {
            case 100:
            case 200:
            case 300:
                this.onProgress(this.status);
                break;
            case 400:
                this.onSuccess(this.message, this.data);
                break;
            case 500:
                this.onError(this.errorCode, this.message, this.data);
        }

    }

    final void setResult(int status, String message, int errorCode, HashMap<String, Object> data) {
        this.status = status;
        this.message = message;
        this.errorCode = errorCode;
        this.data = data;
    }
}
