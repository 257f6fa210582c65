package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.util.HashMap;

/**
 * Base of the generators that sign a backend request; they hand back the headers to add to it.
 */
public abstract class AbstractTokenUtils {

	public abstract HashMap<String, String> getRequestHeaders() throws BinaryDataException;
}
