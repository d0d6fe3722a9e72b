package com.igexin.a.a.a;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Getui push service's blob cipher (com.igexin.a.a.a.a_2): each byte is XORed with
 * the key's UTF-8 bytes, the key repeating. Applying it twice with the same key gives the bytes back.
 */
public class a_2 {

    public static byte[] a(byte[] data, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return result;
    }
}
