package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants;

/**
 * Which of the user's callbacks a result goes to.
 */
public enum CallbackType {
	Success,
	Failure,
	Progress
}
