/*
 * Creates RSA key pairs inside the Android Keystore and then uses them by alias. generateKeyPair
 * must run first for an alias. The other public methods look the entry up through
 * getPrivateKeyEntry, which reloads the keystore on each call and turns a missing entry, or one
 * that holds no private key, into a RuntimeException. encryptWithPublicKey and
 * decryptWithPrivateKey form a round trip over the same alias and transformation, and
 * getPublicKeyEncoded exports the public half as Base64 text.
 */
package app.layout;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.solvavo.android.KonyApplication;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public final class AsymmetricKeyHelper {

    public static void generateKeyPair(Context context, String alias, String paddings, String blocks, String digests, int keySize, int publicExponent)
        throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // On API 23 and above, any checked exception is rethrown as RuntimeException, so the
        // declared checked exceptions can only escape from the older branch.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);

                // A null or empty digests or blocks string skips its setter, leaving the keystore
                // default; paddings is always set.
                if(!TextUtils.isEmpty(digests))
                    builder.setDigests(digests);
                if(!TextUtils.isEmpty(blocks))
                    builder.setBlockModes(blocks);
                builder.setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(keySize, BigInteger.valueOf(publicExponent)));
                builder.setEncryptionPaddings(paddings);
                generator.initialize(builder.build());
                // The pair is not returned: it stays in the keystore under the alias and is
                // reached later through getPrivateKeyEntry.
                generator.generateKeyPair();

            } catch (NoSuchProviderException e) {
                throw new RuntimeException(e);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidAlgorithmParameterException e) {
                throw new RuntimeException(e);
            }
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Calendar start = new GregorianCalendar(1970, 0, 1);
            Calendar end = new GregorianCalendar(2048, 0, 1);
            KeyPairGeneratorSpec.Builder builder =
                    new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(alias)
                            .setSubject(new X500Principal("CN=" + alias));
            // setAlgorithmParameterSpec exists only above API 18, so on API 18 itself keySize and
            // publicExponent are ignored and the generator defaults apply.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                builder.setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(keySize, BigInteger.valueOf(publicExponent)));
            }
            builder.setSerialNumber(BigInteger.valueOf(1))
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime());
            KeyPairGeneratorSpec spec = builder.build();
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA","AndroidKeyStore");
            generator.initialize(spec);
            generator.generateKeyPair();
        }
    }

    /**
     * Every failure, including the two RuntimeExceptions thrown inside the try, is logged and
     * wrapped in a further RuntimeException, so callers only ever see unchecked errors from here.
     */
    private static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String alias) throws Exception{
        try {
    	    /*
    		 * Create a KeyStore instance for AndroidKeyStore
    		 */
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore instance must be loaded, here with a null parameter, before any
            // entry can be read.
            keyStore.load(null);

			/*
    		 * Get the specific entry from the KeyStore instance by passing the alias
    		 */
            KeyStore.Entry entry = keyStore.getEntry(alias, null);
            if(entry == null){
                KonyApplication.getLogger().log(2,"KonyAsymmetricKeyHelper", "No key found under alias: " + alias);
                throw new RuntimeException("No key found under alias: " + alias);
            }
            // An entry that exists but holds something other than a private key, such as a secret
            // key, is rejected here.
            if (!(entry instanceof KeyStore.PrivateKeyEntry)){
                KonyApplication.getLogger().log(2,"KonyAsymmetricKeyHelper", "No private key instance found under alias: " + alias);
                throw new RuntimeException("No private key instance found under alias: " + alias);
            }
            return (KeyStore.PrivateKeyEntry) entry;
        } catch (Exception e) {
            KonyApplication.getLogger().log(2,"KonyAsymmetricKeyHelper", ""+e.getLocalizedMessage());
            throw new RuntimeException(e);
        }

    }

    public static byte[] encryptWithPublicKey(String alias, String cipherTransformation, String data) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, Exception{

        KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(alias);
        // The public key comes from the certificate stored with the private key entry, since the
        // entry holds no separate public key.
        PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // The string is turned into bytes with the platform default charset, and
        // decryptWithPrivateKey decodes the same way, so both sides must run with matching
        // defaults. With RSA, input larger than the key size allows for the chosen padding makes
        // doFinal throw.
        byte[] encryptedByte = cipher.doFinal(data.getBytes());
        return encryptedByte;

    }

    public static String decryptWithPrivateKey(String alias, String cipherTransformation, byte[] encryptedBytes) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, Exception{

        KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(alias);
        PrivateKey privateKey = privateKeyEntry.getPrivateKey();
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
        String decrypted = new String(decryptedBytes);
        return decrypted;

    }

    public static String getPublicKeyEncoded(String alias) throws Exception{
        KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(alias);
        PublicKey pubKey = privateKeyEntry.getCertificate().getPublicKey();
        // getEncoded on an RSA public key yields its X.509 encoding; NO_WRAP keeps the Base64
        // output on a single line.
        return Base64.encodeToString(pubKey.getEncoded(), Base64.NO_WRAP);

    }

}
