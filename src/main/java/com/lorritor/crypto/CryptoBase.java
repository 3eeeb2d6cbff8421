/*
 * Shared crypto helpers: HMAC-SHA256, Base64 without line breaks via android.util.Base64, joining
 * a nonce and a ciphertext into a "nonce$ciphertext" string, and building a 16-byte AES counter IV
 * from an 8- or 16-byte nonce.
 */
package com.lorritor.crypto;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoBase {
    /**
     * An empty key makes SecretKeySpec throw IllegalArgumentException before the Mac is created.
     */
    protected static byte[] hmacSha256(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec secretKey = new SecretKeySpec(key, "HmacSHA256");
        Mac sha256Hmac = Mac.getInstance("HmacSHA256");
        sha256Hmac.init(secretKey);
        return sha256Hmac.doFinal(data);
    }

    /**
     * The first field is the Base64 nonce, followed by a dollar sign and the Base64 ciphertext.
     */
    protected static String encodeSignature(byte[] nonce, byte[] ciphertext) {
        String container = "";
        container += base64Encode(nonce);
        container += "$";
        container += base64Encode(ciphertext);
        return container;
    }

    /**
     * NO_WRAP keeps the output on one line, which matters because signatures are compared as exact
     * strings.
     */
    protected static String base64Encode(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    protected static byte[] base64Decode(String input) {
        return Base64.decode(input, Base64.NO_WRAP);
    }

    /**
     * An 8-byte nonce fills the first half of the IV and the last eight bytes start at zero; for
     * example, nonce 01..08 gives IV 01..08 followed by eight 00 bytes. A 16-byte nonce is used as
     * is, and any other length throws.
     */
    protected static IvParameterSpec buildNonceIv(byte[] nonce) {
        byte[] suffix = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        IvParameterSpec ivSpec;
        if (nonce.length == 8) {
            byte[] concat = new byte[nonce.length + suffix.length];
            System.arraycopy(nonce, 0, concat, 0, nonce.length);
            System.arraycopy(suffix, 0, concat, nonce.length, suffix.length);
            ivSpec = new IvParameterSpec(concat);
        } else if (nonce.length == 16) {
            ivSpec = new IvParameterSpec(nonce);
        } else {
            throw new RuntimeException("nonce length must be 8 or 16");
        }
        return ivSpec;
    }
}
