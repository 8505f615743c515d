/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the UTF-8 bytes of
 * the key string as the AES key. encrypt always emits the prefixed form: a random 16-byte IV
 * followed by the ciphertext, Base64-encoded. decrypt accepts both that form and unprefixed Base64
 * ciphertext made with a fixed IV. Both return null for an empty message or key, or after logging
 * any exception thrown along the way.
 */
package jp.garlarel.util;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.garlarel.api.AppUtils;

public class AesCrypto {

    // Marks a message that starts with its own random IV. ':' is not in Base64, so a message
    // stored before (encrypted with the fixed IV below) never starts with it.
    private static final String RANDOM_IV_PREFIX = "iv:";

    public static String decrypt(String message, String key) {

        String response = null;

        if (!AppUtils.isEmpty(message) && !AppUtils.isEmpty(key)) {
            try {

                boolean hasIv = message.startsWith(RANDOM_IV_PREFIX);
                byte[] messageBytes = Base64.decode(hasIv ? message.substring(RANDOM_IV_PREFIX.length()) : message, Base64.DEFAULT);
                // The key string must encode to 16, 24 or 32 UTF-8 bytes; any other length makes
                // init throw, which ends in a null result.
                byte[] _keyBytes = key.getBytes("UTF-8");
                byte[] _ivBytes = hasIv ? Arrays.copyOf(messageBytes, 16) : "ydghjfjlanvoidhi".getBytes("UTF-8");
                int offset = hasIv ? 16 : 0;

                SecretKeySpec keySpec = new SecretKeySpec(_keyBytes, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(_ivBytes);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                // For the prefixed form the first 16 decoded bytes are the IV, so only the bytes
                // after offset are deciphered.
                byte[] decryptedBytes = cipher.doFinal(messageBytes, offset, messageBytes.length - offset);
                response = new String(decryptedBytes, "UTF-8");

            } catch (Exception ex) {

                Logger.logException(ex);
            }

        }

        return response;
    }


    public static String encrypt(String message, String key) {

        String response = null;

        if (!AppUtils.isEmpty(message) && !AppUtils.isEmpty(key)) {
            try {

                byte[] messageBytes = message.getBytes("UTF-8");
                byte[] _keyBytes = key.getBytes("UTF-8");
                byte[] _ivBytes = new byte[16];
                new SecureRandom().nextBytes(_ivBytes);
                SecretKeySpec keySpec = new SecretKeySpec(_keyBytes, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(_ivBytes);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                byte[] encryptBytes = cipher.doFinal(messageBytes);
                byte[] ivAndEncryptBytes = Arrays.copyOf(_ivBytes, _ivBytes.length + encryptBytes.length);
                System.arraycopy(encryptBytes, 0, ivAndEncryptBytes, _ivBytes.length, encryptBytes.length);
                // Example: a 5-byte message pads to one 16-byte block, giving 32 bytes with the IV
                // and 44 Base64 characters; DEFAULT also appends a line break, which Base64.decode
                // accepts.
                byte[] outputBytes = Base64.encode(ivAndEncryptBytes, Base64.DEFAULT);
                response = RANDOM_IV_PREFIX + new String(outputBytes);

            } catch (Exception ex) {

                Logger.logException(ex);
            }

        }

        return response;
    }
}
