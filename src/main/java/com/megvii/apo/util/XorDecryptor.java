package com.megvii.apo.util;

/**
 * Decrypts a response body: the body arrives as raw bytes and is XORed with the key bytes,
 * repeated over its whole length (the key is a string of any length, no IV or padding travels with
 * the body, and the result has the body's length). An empty key leaves the data as it is.
 */
public final class XorDecryptor {

    public static byte[] decrypt(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats by index modulo its length. With a 3-byte key, data byte 4 is XORed
            // with key[1].
            out[i] = key.length == 0 ? data[i] : (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
