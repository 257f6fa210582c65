package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback;

/**
 * User callback for the success result of a file operation.
 */
public interface ISuccessCallback {
	void onSuccess(Object result);
}
