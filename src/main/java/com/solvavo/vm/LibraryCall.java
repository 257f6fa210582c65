/*
 * Binds a library to one method index, so invoking it forwards the argument array to that
 * library's execute with the stored index.
 */
package com.solvavo.vm;

import com.solvavo.libintf.Library;

import java.io.Serializable;

public final class LibraryCall  implements Serializable{
	public Library library = null;
	public int methodIndex = 0;
	
	public final Object[] execute(Object[] params) {
		return library.execute(methodIndex, params);
	}
	public LibraryCall(Library library_, int methodIndex_) {
		library = library_;
		methodIndex = methodIndex_;
	}
}
