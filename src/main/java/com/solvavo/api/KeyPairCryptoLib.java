/*
 * kony.crypto key pairs of the Android key store, through AsymmetricKeyHelper:
 * generateKeyPair(alias[, {padding, blockMode, digest, keySize, publicExponent}]),
 * encryptWithPublicKey(alias, text[, transformation]) giving Base64,
 * decryptWithPrivateKey(alias, base64[, transformation]) giving the text, and
 * getPublicKeyEncoded(alias) giving the Base64 X.509 encoding of the public key.
 * The defaults are a 2048-bit RSA key with exponent 65537 and "RSA/ECB/PKCS1Padding".
 */
package com.solvavo.api;

import android.content.Context;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.layout.AsymmetricKeyHelper;

/**
 * Every method takes the key alias as its first string argument; execute logs the call, checks the
 * alias, then dispatches on the index into methodNames.
 */
public final class KeyPairCryptoLib implements Library {
	/**
	 * The order is the id execute switches on: 0 generates, 1 encrypts, 2 decrypts, 3 gives the
	 * public key.
	 */
	private static final String[] methodNames = {"generateKeyPair", "encryptWithPublicKey", "decryptWithPrivateKey", "getPublicKeyEncoded"};
	private static final String DEFAULT_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private final Context context;

	public KeyPairCryptoLib(Context context) {
		this.context = context;
	}

	/**
	 * A missing, null or nil argument raises error 100 and a non-string one raises 101;
	 * encryptWithPublicKey("k") has length 1, so index 1 fails with 100.
	 */
	private static String string(Object[] args, int i, String name) {
		if (args == null || args.length <= i || args[i] == null || args[i] == LuaNil.nil) {
			throw new LuaError(100, "Error", "Invalid number of arguments for kony.crypto." + name + "()");
		}
		if (!(args[i] instanceof String)) {
			throw new LuaError(101, "Error", "Invalid type of arguments for kony.crypto." + name + "()");
		}
		return (String) args[i];
	}

	/**
	 * Reads an option only when argument i is a table, mapping nil to null so the caller's default
	 * applies; args is non-null here since execute checks the alias first.
	 */
	private static Object option(Object[] args, int i, String key) {
		if (args.length > i && args[i] instanceof LuaTable) {
			Object value = ((LuaTable) args[i]).getTable(key);
			return value == LuaNil.nil ? null : value;
		}
		return null;
	}

	@Override
	public final Object[] execute(int i, Object[] args) {
		String name = methodNames[i];
		KonyApplication.getLogger().log(1, "JSKeyPairCryptoLib", " ENTRY kony.crypto." + name);
		// The alias is checked outside the try, so its LuaError reaches the script unchanged.
		String alias = string(args, 0, name);
		try {
			switch (i) {
				case 0: {
					Object padding = option(args, 1, "padding");
					Object keySize = option(args, 1, "keySize");
					Object exponent = option(args, 1, "publicExponent");
					// A numeric keySize such as 4096.0 becomes 4096; a blockMode or digest that is
					// not a string fails its cast, and the catch below turns that into error 102.
					AsymmetricKeyHelper.generateKeyPair(context, alias,
							padding instanceof String ? (String) padding : KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1,
							(String) option(args, 1, "blockMode"), (String) option(args, 1, "digest"),
							keySize instanceof Number ? ((Number) keySize).intValue() : 2048,
							exponent instanceof Number ? ((Number) exponent).intValue() : 65537);
					return null;
				}
				case 1: {
					String text = string(args, 1, name);
					// The optional third argument picks the transformation; anything but a string
					// falls back to the default.
					String transformation = args.length > 2 && args[2] instanceof String ? (String) args[2] : DEFAULT_TRANSFORMATION;
					// NO_WRAP keeps the Base64 on one line, the form decryptWithPrivateKey
					// decodes.
					return new Object[]{Base64.encodeToString(AsymmetricKeyHelper.encryptWithPublicKey(alias, transformation, text), Base64.NO_WRAP)};
				}
				case 2: {
					// Text that is not valid Base64 makes decode throw, which ends as error 102.
					byte[] encrypted = Base64.decode(string(args, 1, name), Base64.NO_WRAP);
					String transformation = args.length > 2 && args[2] instanceof String ? (String) args[2] : DEFAULT_TRANSFORMATION;
					return new Object[]{AsymmetricKeyHelper.decryptWithPrivateKey(alias, transformation, encrypted)};
				}
				case 3:
					return new Object[]{AsymmetricKeyHelper.getPublicKeyEncoded(alias)};
			}
		} catch (LuaError e) {
			// Errors 100 and 101 from string() inside the try pass through here instead of being
			// wrapped as 102.
			throw e;
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "JSKeyPairCryptoLib", "kony.crypto." + name + " failed: " + e);
			throw new LuaError(102, "CryptoError", "kony.crypto." + name + "() failed: " + e.getMessage());
		}
		return null;
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.crypto";
	}
}
