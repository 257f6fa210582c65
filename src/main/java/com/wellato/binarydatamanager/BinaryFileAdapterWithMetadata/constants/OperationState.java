package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants;

/**
 * Stage of an upload, reported to the progress callback under "state".
 */
public enum OperationState {
	UploadStarted,
	UploadInProgress,
	UploadEnded
}
