/*
 * Verifies and decrypts a "signature$ciphertext" string. An HMAC-SHA256 over the Base64 nonce, a
 * dollar sign and the Base64 ciphertext must equal the given signature before the ciphertext is
 * decrypted with AES in CTR mode. verifyAndDecrypt returns an empty string on every failure
 * instead of throwing.
 */
package com.lorritor.crypto;

import com.lorritor.util.LogUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor extends CryptoBase {

    /**
     * CTR mode without padding yields plaintext exactly as long as the input; a nonce that is not
     * 8 or 16 bytes makes buildNonceIv throw.
     */
    public static String aesCtrDecrypt(byte[] inputText, byte[] key, byte[] nonce) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, buildNonceIv(nonce));
        byte[] plaintext = cipher.doFinal(inputText);
        return new String(plaintext, "utf-8");
    }

    public static String verifyAndDecrypt(String container, byte[] signKey, byte[] aesKey, byte[] nonce) {
        if (!container.contains("$")) {
            return "";
        }

        String sign, ciphertextStr;
        // The dollar sign is escaped because split takes a regex; segments after the second are
        // ignored, and split drops trailing empties, so "abc$" gives one part and returns "".
        String[] tmp = container.split("\\$");
        if (tmp.length < 2) {
            return "";
        }
        sign = tmp[0];
        ciphertextStr = tmp[1];

        // The nonce is not read from the container; the caller supplies it, and it is signed in
        // its Base64 form.
        String shouldBeSign = base64Encode(nonce) + "$" + ciphertextStr;
        try {
            byte[] mySignBytes = hmacSha256(shouldBeSign.getBytes(), signKey);
            // An exact string comparison of the two Base64 signatures; any mismatch returns ""
            // before decryption is tried.
            if (!sign.equals(base64Encode(mySignBytes))) {
                LogUtil.log("signature not same...");
                return "";
            }

            return aesCtrDecrypt(base64Decode(ciphertextStr), aesKey, nonce);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
