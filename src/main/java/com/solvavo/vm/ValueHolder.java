/*
 * Serializable carrier for a result callback, a value and a code starting at -99.
 */
package com.solvavo.vm;

import com.solvavo.api.ui.ResultCallback;

import java.io.Serializable;

final class ValueHolder implements Serializable {

	ResultCallback callback = null;
	public Object value = null;
	public int code = -99;

}
