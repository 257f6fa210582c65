package com.solvavo.api.ui;

/**
 * Callback that receives the result of an operation.
 *
 */
public interface ResultCallback {

	/**
	 * Invoked when result available.
	 *
	 * @param success
	 *            if operation was successful.
	 * @param result
	 *            the result value.
	 */
	void onResult(boolean success, Object result);

}
