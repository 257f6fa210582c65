package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback;

/**
 * User callback for the progress result of a file operation.
 */
public interface IProgressCallback {
	void onProgress(Object result);
}
