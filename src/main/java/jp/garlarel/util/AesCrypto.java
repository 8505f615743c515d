package jp.garlarel.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.garlarel.api.AppUtils;

public class AesCrypto {

    public static String decrypt(String message, String key) {

        String response = null;

        if (!AppUtils.isEmpty(message) && !AppUtils.isEmpty(key)) {
            try {

                byte[] messageBytes = Base64.decode(message, Base64.DEFAULT);
                byte[] _keyBytes = key.getBytes("UTF-8");
                byte[] _ivBytes = "ydghjfjlanvoidhi".getBytes("UTF-8");

                SecretKeySpec keySpec = new SecretKeySpec(_keyBytes, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(_ivBytes);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                byte[] decryptedBytes = cipher.doFinal(messageBytes);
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
                byte[] _ivBytes = "ydghjfjlanvoidhi".getBytes("UTF-8");
                SecretKeySpec keySpec = new SecretKeySpec(_keyBytes, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(_ivBytes);

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                byte[] encryptBytes = cipher.doFinal(messageBytes);
                byte[] outputBytes = Base64.encode(encryptBytes, Base64.DEFAULT);
                response = new String(outputBytes);

            } catch (Exception ex) {

                Logger.logException(ex);
            }

        }

        return response;
    }
}
