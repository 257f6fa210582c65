package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants;

/**
 * Where the bytes of an upload come from; callers name the constant as a string.
 */
public enum UploadInputType {
	UploadInputTypeLocalFilePath,
	UploadInputTypeRawBytes
}
