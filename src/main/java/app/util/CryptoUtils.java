package app.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具类。<p/>
 * <ul>
 *     <li>MD5哈希摘要，此项由平台提供实现，调用上述方法必须确保平台能够提供实现。</li>
 *     <li>SHA1哈希摘要</li>
 *     <li>Des加密：同时提供加密和解密功能。</li>
 *     <li>BlowFish加密：同时提供加密和解密功能。</li>
 *     <li>Base64编码：提供编码和解码操作。</li>
 * </ul>
 */
public class CryptoUtils {

    /**
     * BlowFish加密
     * @param data 原始数据
     * @param key 加密密钥，取前8字节，不足部分补0
     * @return 加密数据
     */
    public static byte[] encryptBlowfish(final byte[] data, final String key) {
        // "BlowFish" names both the cipher and the key algorithm. No mode or padding is given, so
        // the provider defaults apply, and decryptBlowfish must use the same name.
        return encrypt(data, key, "BlowFish");
    }

    /**
     * BlowFish解密
     * @param encryptedData 加密后的数据
     * @param key 加密密钥，取前8字节，不足部分补0
     * @return 原始数据
     */
    public static byte[] decryptBlowfish(final byte[] encryptedData, final String key) {
        return decrypt(encryptedData, key, "BlowFish");
    }

    /**
     * Des加密
     * @param data 原始数据
     * @param key 加密密钥，取前8字节，不足部分补0
     * @return 加密数据
     */
    public static byte[] encryptDes(final byte[] data, final String key) {
        return encrypt(data, key, "DES");
    }

    /**
     * Des解密
     * @param encryptedData 加密后的数据
     * @param key 加密密钥，取前8字节，不足部分补0
     * @return 原始数据
     */
    public static byte[] decryptDes(final byte[] encryptedData, final String key) {
        return decrypt(encryptedData, key, "DES");
    }

    /**
     * MD5哈希摘要，摘要结果为16进制编码的字符串
     * @param input 输入
     * @return 摘要，16进制编码的ASCII字符串
     */
    public static String md5(final String input) {
        // An empty string returns null, not the digest of zero bytes.
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        // getBytes() uses the platform default charset, which is UTF-8 on Android, so the same
        // text always hashes the same.
        return md5(input.getBytes());
    }

    /**
     * MD5哈希摘要，摘要结果为16进制编码的字符串
     * @param input 需要摘要的数据
     * @return 摘要，16进制编码的ASCII字符串
     */
    public static String md5(final byte[] input) {
        if (input == null) {
            return null;
        }

        try {
            // Any failure, such as the algorithm being unavailable, is caught and the method
            // returns null.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input);
            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * SHA1哈希摘要，摘要结果为16进制编码的字符串
     * @param input 输入
     * @return 摘要，16进制编码的ASCII字符串
     */
    public static String sha1(final String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        return sha1(input.getBytes());
    }

    /**
     * SHA1哈希摘要，摘要结果为16进制编码的字符串
     * @param input 需要摘要的数据
     * @return 摘要，16进制编码的ASCII字符串
     */
    public static String sha1(final byte[] input) {
        if (input == null) {
            return null;
        }

        try {
            // "SHA" is the standard name for SHA-1. The result is 20 bytes, or 40 hex characters.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(input);
            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Base64编码
     * @param input 输入数据
     * @return 编码后的ASCII字符串
     */
    public static String encodeBase64(final byte[] input) {
        if (input == null) {
            return null;
        }

        // NO_WRAP puts the whole output on one line with no line breaks. decodeBase64 uses the
        // same flag.
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    /**
     * Base64解码
     * @param input 输入ASCII字符串
     * @return 解码后的数据
     */
    public static byte[] decodeBase64(final String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        // Base64.decode throws IllegalArgumentException on malformed input, and it is not caught
        // here.
        return Base64.decode(input, Base64.NO_WRAP);
    }

    /**
     * 将字节数组编码成16进制字符串，每字节输出两个ASCII字符表示。
     * @param input 需要编码的字节数组
     * @return 编码后的字符串
     */
    static String toHex(final byte[] input) {
        if (input == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        String temp;

        for (int i = 0; i < input.length; i ++) {
            // The 0xFF mask turns the signed byte into 0..255. For example, byte -1 gives "ff"
            // rather than "ffffffff".
            temp = Integer.toHexString(0xFF & input[i]);

            // This pads single digits so every byte becomes exactly two characters. For example,
            // 0x0a gives "0a", not "a".
            if (temp.length() == 1) {
                sb.append('0');
            }

            sb.append(temp);
        }

        return sb.toString();
    }

    /**
     * 将16进制字符串还原成字节数组，输入的每两个字符还原成一个字节数据。
     * @param input 用16进制形式输出的字符串
     * @return 解码后的数据
     */
    private static byte[] fromHex(final String input) {
        byte[] buffer = null;

        if (TextUtils.isEmpty(input)) {
            return null;
        }

        // 长度为奇数时无法解码
        if ((input.length() % 2) == 1) {
            return null;
        }

        buffer = new byte[input.length() / 2];

        for (int i = 0; i < input.length(); i += 2) {
            // Each character pair is parsed as hex. For example, "ff" gives 255, and byteValue()
            // turns that into -1. Non-hex characters throw NumberFormatException.
            buffer[i / 2] = Integer.decode("0x" + input.substring(i, i + 2)).byteValue();
        }

        return buffer;
    }

    /**
     * 采用指定的加密算法加密数据。
     * @param data 需要加密的原始数据
     * @param key 用于加密的密钥
     * @param algorithm 加密算法名称
     * @return 加密后的数据
     */
    private static byte[] encrypt(final byte[] data, final String key, final String algorithm) {
        byte[] encryptedData = null;
        Key secretKey = null;

        // Null data, or an empty key or algorithm, returns null before any cipher is created.
        if (data == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(algorithm)) {
            return null;
        }

        try {
            // Key text is turned into bytes with the default charset, then cut or padded to 8
            // bytes by createKey.
            secretKey = createKey(key.getBytes(), algorithm);

            // 创建密码器
            Cipher cipher = Cipher.getInstance(algorithm);
            //用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            //执行操作
            encryptedData = cipher.doFinal(data);
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm or an invalid key, leaves encryptedData
            // null.
            e.printStackTrace();
        }

        return encryptedData;
    }

    /**
     * 解密数据
     * @param encryptedData 需要解密的加密后的数据
     * @param key 用于解密的密钥
     * @param algorithm 解密算法名称
     * @return 解密后数据
     */
    private static byte[] decrypt(final byte[] encryptedData, final String key, final String algorithm) {
        byte[] data = null;
        Key secretKey = null;

        if (encryptedData == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(algorithm)) {
            return null;
        }

        try {
            secretKey = createKey(key.getBytes(), algorithm);

            // 创建密码器
            Cipher cipher = Cipher.getInstance(algorithm);

            //用密匙初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            //执行操作
            data = cipher.doFinal(encryptedData);
        } catch (Exception e) {
            // A wrong key or corrupted input usually fails the padding check in doFinal, so
            // decrypt returns null.
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 创建Key对象
     * @param data 密钥原始字节，取前8字节，不足部分补0
     * @param algorithm 算法名称
     * @return 密钥对象，失败时为null
     */
    private static Key createKey(final byte[] data, final String algorithm) {
        if (data == null || TextUtils.isEmpty(algorithm)) {
            return null;
        }

        Key key = null;

        try {
            byte[] secretKeys = null;

            // 固定8字节
            secretKeys = new byte[8];

            // 复制密钥到字节数组
            for (int i = 0; (i < data.length) && (i < secretKeys.length); i ++) {
                secretKeys[i] = data[i];
            }

            // 生成密钥
            key = new SecretKeySpec(secretKeys, algorithm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }
}
