/*
 * A Java library offered to scripts: its method names (index i of getMethods is method i of
 * execute) and the namespace they are bound under (null or "" for globals).
 */
package com.solvavo.libintf;

public interface Library {
    String[] getMethods();

    String getNameSpace();

    /** Runs method methodIndex; returns its results, or null for none. */
    Object[] execute(int methodIndex, Object[] args);
}
