/*
 * Each test binds one library into a new JS context and runs script through eval. Keychain tests
 * check the status codes of save, retrieve and remove, and what ends up in the "KonyKeyChain"
 * shared preferences. Key-pair tests check an encrypt and decrypt round trip and the error codes
 * for a bad alias or a missing argument.
 */
package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.KeyPairCryptoLib;
import com.solvavo.js.api.KeyChainLib;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** kony.keychain and the kony.crypto key pairs from a script, over the app's key store provider. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLibrariesTest {

    @After
    public void dispose() {
        KonyJSVM.disposeContext(null);
    }

    /**
     * Wrapping the source in a function lets it use return; the value is kept in the global result
     * and read back through the script's eval function.
     */
    private static Object eval(String source) throws Exception {
        KonyJSVM.runScript(KonyJSVM.compileScript("var result = (function () {" + source + "})();", "test.js"));
        return KonyJSVM.getFunction("eval").execute(new Object[] {"result"})[0];
    }

    @Test
    public void keychainSavesRetrievesAndRemovesAnItem() throws Exception {
        KonyJSVM.createContext(new Library[] {new KeyChainLib()});
        // save returns 0, retrieve the secret and remove 0; retrieving again afterwards gives
        // -25300.
        assertEquals("0|s3cret|0|-25300", eval("var s = keychain.save({identifier: 'pin', securedata: 's3cret'});"
                + " var r = keychain.retrieve({identifier: 'pin'}); var d = keychain.remove({identifier: 'pin'});"
                + " return [s, r, d, keychain.retrieve({identifier: 'pin'})].join('|');"));
    }

    @Test
    public void keychainItemsAreStoredEncryptedAndBadArgumentsGiveMinus50() throws Exception {
        KonyJSVM.createContext(new Library[] {new KeyChainLib()});
        // A numeric securedata and a retrieve given a plain string instead of an object both give
        // -50; removing an unknown identifier gives -25300.
        assertEquals("0|-50|-50|-25300", eval("return [keychain.save({identifier: 'token', securedata: 'plain-token'}),"
                + " keychain.save({identifier: 'n', securedata: 5}), keychain.retrieve('token'),"
                + " keychain.remove({identifier: 'unknown'})].join('|');"));
        String stored = KonyApplication.getAppContext().getSharedPreferences("KonyKeyChain", 0).getString("token", "");
        assertNotEquals("", stored);
        // ISO-8859-1 maps each byte to one char, so indexOf scans the raw decoded bytes for the
        // plain text.
        assertEquals(-1, new String(android.util.Base64.decode(stored, 0), "ISO-8859-1").indexOf("plain-token"));
    }

    @Test
    public void aKeyPairEncryptsWithThePublicKeyAndDecryptsWithThePrivateKey() throws Exception {
        KonyJSVM.createContext(new Library[] {new KeyPairCryptoLib(KonyApplication.getAppContext())});
        // e1 != e2 checks that two encryptions of the same text differ; the encoded public key
        // must be longer than 100 characters.
        String result = (String) eval("kony.crypto.generateKeyPair('pair', {keySize: 1024});"
                + " var e1 = kony.crypto.encryptWithPublicKey('pair', 'hello keys');"
                + " var e2 = kony.crypto.encryptWithPublicKey('pair', 'hello keys');"
                + " return [kony.crypto.decryptWithPrivateKey('pair', e1), e1 != e2, e1 != 'hello keys',"
                + " kony.crypto.getPublicKeyEncoded('pair').length > 100].join('|');");
        assertEquals("hello keys|true|true|true", result);
    }

    @Test
    public void anUnknownAliasIsACryptoErrorAndAMissingTextAnArgumentError() throws Exception {
        KonyJSVM.createContext(new Library[] {new KeyPairCryptoLib(KonyApplication.getAppContext())});
        try {
            eval("return kony.crypto.encryptWithPublicKey('nothing', 'x');");
            fail("encrypted without a key");
        } catch (LuaError e) {
            // An alias with no generated key pair gives error code 102.
            assertEquals(102, e.getErrorCode());
        }
        try {
            eval("return kony.crypto.encryptWithPublicKey('nothing');");
            fail("no text");
        } catch (LuaError e) {
            // With the text missing, the argument check yields 100 even though the alias is also
            // unknown.
            assertEquals(100, e.getErrorCode());
        }
    }
}
