/*
 * A library that also binds constants (name to value) in its namespace.
 */
package com.solvavo.libintf;

import java.util.Hashtable;

public interface LibraryWithConstants extends Library {
    Hashtable getConstants();
}
