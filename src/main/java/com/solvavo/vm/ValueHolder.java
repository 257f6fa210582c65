package com.solvavo.vm;

import java.io.Serializable;

final class ValueHolder implements Serializable {

	ResultCallback callback = null;
	public Object value = null;
	public int code = -99;

}
