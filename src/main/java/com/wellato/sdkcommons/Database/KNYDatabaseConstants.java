/*
 * Gathers string constants naming Android CPU ABIs and libcrypto shared-library files, SQL
 * keywords and punctuation, and one integer, MAX_SQL_QUERY_LENGTH, set to 500.
 */
package com.wellato.sdkcommons.Database;

public class KNYDatabaseConstants {

	/**
	 * These strings match the standard Android ABI directory names.
	 */
	public static final String SQLCIPHER_CONFIG_ARMEABI_V7A = "armeabi-v7a";
	public static final String SQLCIPHER_CONFIG_ARMEABI = "armeabi";
	public static final String SQLCIPHER_CONFIG_X86_64 = "x86_64";
	public static final String SQLCIPHER_CONFIG_X86 = "x86";
    public static final String SQLCIPHER_CONFIG_ARM64_V8A = "arm64-v8a";
	public static final String SQLCIPHER_LIB_CRYPTO_SO_IN = "libcrypto.so";
	public static final String SQLCIPHER_LIB_CRYPTO_SO_OP = "libcrypto.so.1.0.0";

	public static final String VALUES = "VALUES";

	//Separators
	public static final String PLACEHOLDER = "?";
	public static final String SPACE = " ";
	public static final String OPEN_PARANTHESES = "(";
	public static final String CLOSE_PARANTHESES = ")";
	public static final String OPEN_SQUARE_BRACKET = "[";
	public static final String CLOSE_SQUARE_BRACKET = "]";
	public static final String WHERE = "WHERE";

	public static final int MAX_SQL_QUERY_LENGTH = 500;
}
