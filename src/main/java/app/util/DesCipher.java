/*
 * Encrypts and decrypts strings with DES under a key string. encrypt turns UTF-8 text into cipher
 * bytes and then Base64, and decrypt reverses those steps. Any failure ends in an empty string
 * instead of an exception, for example a key shorter than the 8 bytes DESKeySpec needs.
 */
package app.util;

import android.util.Base64;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {

    private static final String ALGORITHM = "DES";
    private static final String CHARSET = "UTF8";

    private static final int MODE_ENCRYPT = 1;
    private static final int MODE_DECRYPT = 2;

    /**
     * Only the first 8 bytes of the key's default-charset encoding are used. Failures are rethrown
     * unchecked and caught in crypt.
     */
    private static SecretKey buildKey(String keyString) {
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
            KeySpec keySpec = new DESKeySpec(keyString.getBytes());
            return keyFactory.generateSecret(keySpec);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String encrypt(String source, String key) {
        String result = "";
        try {
            byte[] raw = source.getBytes(CHARSET);
            byte[] encrypted = crypt(raw, MODE_ENCRYPT, key);
            result = Base64.encodeToString(encrypted, 0);
        } catch (Exception e) {
        }

        return result;
    }

    public static String decrypt(String source, String key) {
        String result = "";
        try {
            byte[] encrypted = Base64.decode(source, 0);
            byte[] raw = crypt(encrypted, MODE_DECRYPT, key);
            result = new String(raw, CHARSET);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns null on any error, and encrypt or decrypt then fails inside its own try.
     * Cipher.getInstance("DES") takes the provider's default mode and padding.
     */
    private static byte[] crypt(byte[] data, int mode, String key) {
        byte[] result = null;

        try {
            SecretKey secretKey = buildKey(key);
            if (secretKey == null) {
                return data;
            }

            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(mode == MODE_ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKey);

            result = cipher.doFinal(data);
        } catch (Exception e) {
        }

        return result;
    }
}
