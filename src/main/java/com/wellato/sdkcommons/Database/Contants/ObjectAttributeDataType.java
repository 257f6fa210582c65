/*
 * Maps type names, such as those read from a schema, to a fixed set of attribute types, and maps
 * each constant back to one of a few SQL type names. Parsing folds synonyms onto one canonical
 * constant, and printing folds them the same way, so a constant and its printed name agree. The
 * one exception is BOOLEAN, which prints as "NUMERIC".
 */
package com.wellato.sdkcommons.Database.Contants;

import java.util.Locale;

public enum ObjectAttributeDataType {
    INTEGER,
    NUMBER,
    BOOLEAN,
    TEXT,
    STRING,
    BLOB,
    BINARY,
    REAL,
    NUMERIC,
    DATE,
    NULL;

    /**
     * Matching ignores case, so "integer" and "Integer" both give INTEGER. Only INTEGER, NUMERIC,
     * BOOLEAN, BLOB, DATE, REAL, NULL or TEXT can come back; NUMBER, STRING and BINARY are never
     * returned.
     */
    public static ObjectAttributeDataType dataTypeFromString(final String value) {
        ObjectAttributeDataType attributeDataType;
        // Locale.ENGLISH keeps the upper-casing the same whatever the device locale is. A null
        // value throws NullPointerException here.
        switch (value.toUpperCase(Locale.ENGLISH)) {
            case "INTEGER":
                attributeDataType = ObjectAttributeDataType.INTEGER;
                break;
            case "NUMBER":
            case "NUMERIC":
                attributeDataType = ObjectAttributeDataType.NUMERIC;
                break;
            case "BOOLEAN":
                attributeDataType = ObjectAttributeDataType.BOOLEAN;
                break;
            case "BLOB":
            case "BINARY":
                attributeDataType = ObjectAttributeDataType.BLOB;
                break;
            case "DATE":
                attributeDataType = ObjectAttributeDataType.DATE;
                break;
            case "REAL":
                attributeDataType = ObjectAttributeDataType.REAL;
                break;
            case "NULL":
                attributeDataType = ObjectAttributeDataType.NULL;
                break;
            case "TEXT":
            case "STRING":
            // Any unrecognised name falls through to TEXT, so "VARCHAR" or an empty string yields
            // TEXT rather than an error.
            default:
                attributeDataType = ObjectAttributeDataType.TEXT;
                break;
        }
        return attributeDataType;
    }

    @Override
    public String toString() {
        if (this.equals(INTEGER)) {
            return "INTEGER";
        } else if (this.equals(NUMBER) || this.equals(NUMERIC) || this.equals(BOOLEAN)) {
            return "NUMERIC";
        } else if (this.equals(TEXT) || this.equals(STRING)) {
            return "TEXT";
        } else if (this.equals(BLOB) || this.equals(BINARY)) {
            return "BLOB";
        } else if (this.equals(REAL)) {
            return "REAL";
        } else if (this.equals(DATE)) {
            return "DATE";
        } else if (this.equals(NULL)) {
            return "NULL";
        }
        return "TEXT";
    }
}
