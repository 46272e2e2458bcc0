/*
 * Encrypts text with an RSA public key supplied as Base64-encoded X.509 bytes. encryptToBase64
 * decodes the key, encodes the text as UTF-8, hands both to encryptRsa and returns the ciphertext
 * as single-line Base64. encryptRsa cuts any input longer than one block into chunks of KEY_SIZE /
 * 8 - 11 = 53 bytes. It encrypts each chunk with its own doFinal call and concatenates the
 * results.
 */
package app.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCoder {
    static final String CODER_TAG = "RSACoder";
    public static final String ALGORITHM = "RSA";

    /**
     * Fixes the plaintext chunk size at 512 / 8 - 11 = 53 bytes; the size is not read from the key
     * passed in.
     */
    private static final int KEY_SIZE = 512;
    private static final String CHARSET = "UTF8";

    /**
     * 加密
     *
     * @param content      加密内容
     * @param publicKeyStr 公钥
     * @return
     */
    public static String encryptToBase64(String content, String publicKeyStr) {
        try {
            byte[] publicKey = Base64.decode(publicKeyStr.getBytes(), Base64.DEFAULT);
            byte[] cer = encryptRsa(content.getBytes(CHARSET), publicKey);
            // NO_WRAP keeps the output on one line, with no newline characters.
            return Base64.encodeToString(cer, Base64.NO_WRAP);// 依照Base64加密
        } catch (Exception e) {
            // Any failure, from an undecodable key to a cipher error, yields this value instead of
            // an exception.
            return "";
        }
    }

    /**
     * 加密
     *
     * @param cleartextContent Cleartext content
     * @param publicKeySpec    Public key specification
     * @return
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] encryptRsa(byte[] cleartextContent, byte[] publicKeySpec) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeySpec));

        int inputLen = cleartextContent.length;
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        // Input of at most 53 bytes is encrypted in one call, without chunking.
        if (inputLen <= KEY_SIZE / 8 - 11)
            return cipher.doFinal(cleartextContent);
        ByteArrayInputStream in = new ByteArrayInputStream(cleartextContent);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        while (offSet < inputLen) {
            int inputLength;
            // Example with 120 bytes: chunks of 53, 53 and 14 are encrypted separately, and with a
            // 512-bit key each gives a 64-byte block, for 192 output bytes. A remainder of exactly
            // 53 takes the else branch with the same effect.
            if (inputLen - offSet < KEY_SIZE / 8 - 11) {
                inputLength = inputLen - offSet;
                offSet += inputLength;
            } else {
                inputLength = KEY_SIZE / 8 - 11;
                offSet += KEY_SIZE / 8 - 11;
            }
            byte[] buffer = new byte[inputLength];
            // Fills the buffer completely, since at least inputLength bytes remain in the stream.
            in.read(buffer);
            out.write(cipher.doFinal(buffer));
        }
        in.close();
        out.close();
        return out.toByteArray();
    }

}
