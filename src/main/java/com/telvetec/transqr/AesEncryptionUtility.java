/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using one fixed key and
 * IV, and carries the cipher bytes as Base64 text. decrypt reverses encrypt, and either method
 * logs and returns null if any step throws.
 */
package com.telvetec.transqr;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptionUtility {

    /**
     * The UTF-8 bytes of this string are the key; AES accepts only 16, 24 or 32 bytes, otherwise
     * init throws and both methods return null.
     */
    private static final String SECRET_KEY = "YOUR_AES_KEY_16B";
    /**
     * CBC needs exactly 16 IV bytes; the same IV serves every call, so equal plain texts give
     * equal outputs.
     */
    private static final String INIT_VECTOR = "YOUR_AES_IV_16BY";
    private static final String CIPHER_SPEC = "AES/CBC/PKCS5Padding";

    private static SecretKeySpec getKeySpec() throws Exception {
        return new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "AES");
    }

    private static IvParameterSpec getIvSpec() throws Exception {
        return new IvParameterSpec(INIT_VECTOR.getBytes("UTF-8"));
    }

    // ✅ Encrypt method
    public static String encrypt(String plainText) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_SPEC);
            cipher.init(Cipher.ENCRYPT_MODE, getKeySpec(), getIvSpec());

            // A null plainText throws here and is caught, giving null.
            byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);

        } catch (Exception e) {
            Log.e("AES_UTIL", "Encryption failed: " + e.getMessage());
            return null;
        }
    }

    // ✅ Decrypt method
    public static String decrypt(String cipherText) {
        try {
            // DEFAULT decoding reads the single-line NO_WRAP output of encrypt; a different key or
            // altered text mostly fails the padding check in doFinal, which also ends in null.
            byte[] encrypted = Base64.decode(cipherText, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(CIPHER_SPEC);
            cipher.init(Cipher.DECRYPT_MODE, getKeySpec(), getIvSpec());

            byte[] original = cipher.doFinal(encrypted);
            return new String(original, "UTF-8");

        } catch (Exception e) {
            Log.e("AES_UTIL", "Decryption failed: " + e.getMessage());
            return null;
        }
    }
}
