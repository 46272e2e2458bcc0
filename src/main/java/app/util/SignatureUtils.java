/*
 * Derives identifiers from an app's signing certificates: a SHA-1 hex string of the first
 * signature's bytes, and a 32-bit number folded from the MD5 hex of that signature's character
 * form. Both use only the first signature and return null or 0 for a missing or empty array.
 */
package app.util;

import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtils {

    public static String getSha1(Signature[] sigs) {
        if (sigs == null) {
            return null;
        }
        if (sigs.length == 0) {
            return null;
        }
        try {
            // Returns null if the runtime has no SHA-1 provider.
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(sigs[0].toByteArray());
            return CryptoUtils.toHex(digest.digest());
        } catch (NoSuchAlgorithmException ex) {
            return null;
        }
    }

    public static long getSignatureHash(Signature[] sigs) {
        if (sigs == null) {
            return 0;
        }
        if (sigs.length == 0) {
            return 0;
        }
        // Hashes the signature's hex character string rather than its raw bytes, so the input
        // differs from the one getSha1 uses.
        String hexString = CryptoUtils.md5(sigs[0].toCharsString().getBytes());
        return hexToLong(hexString);
    }

    // Sums the two 32-bit halves of hex chars 8..24 and keeps the low 32 bits
    private static long hexToLong(String hexString) {
        // Fewer than 32 hex characters yields -1, which AppEntry keeps as a valid hash because it
        // is nonzero.
        if (hexString == null || hexString.length() < 32) {
            return -1;
        }
        String substring = hexString.substring(8, 24);
        long high = 0;
        for (int i = 0; i < 8; i++) {
            high = (high * 16) + ((long) Integer.parseInt(substring.substring(i, i + 1), 16));
        }
        long low = 0;
        for (int i2 = 8; i2 < substring.length(); i2++) {
            low = (low * 16) + ((long) Integer.parseInt(substring.substring(i2, i2 + 1), 16));
        }
        // Example: middle characters 00000001FFFFFFFF give high 1 and low 0xFFFFFFFF; their sum,
        // 0x100000000, masked to 32 bits is 0.
        return (low + high) & 4294967295L;
    }

}
