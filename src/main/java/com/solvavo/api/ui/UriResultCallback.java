package com.solvavo.api.ui;

import android.net.Uri;

/**
 * Basic callback which has a string parameter and output uri.
 *
 */
public interface UriResultCallback {

	/**
	 * Invoked when result available.
	 *
	 * @param success
	 *            if operation was successful.
	 * @param error
	 *            error Code.
	 * @param errMsg
	 *            error message.
	 * @param outputUri
	 *            generated output Uri.
	 *
	 */
	public void onUriResult(boolean success, Uri outputUri, String errMsg, int error);

}
