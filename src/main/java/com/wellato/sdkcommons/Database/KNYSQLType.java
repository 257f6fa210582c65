package com.wellato.sdkcommons.Database;

/**
 * SQL type with which a prepared statement value is bound.
 */
public enum KNYSQLType {
    SQLTEXT,
    SQLINT,
    SQLREAL,
    SQLBLOB,
    SQLDEFAULT
}
