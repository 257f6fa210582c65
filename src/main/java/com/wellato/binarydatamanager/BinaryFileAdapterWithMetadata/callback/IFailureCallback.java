package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback;

/**
 * User callback for the failure result of a file operation.
 */
public interface IFailureCallback {
	void onFailure(Object result);
}
