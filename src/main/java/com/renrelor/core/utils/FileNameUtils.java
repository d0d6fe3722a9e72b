package com.renrelor.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns any text (a Uri) into a file name.
 */
public class FileNameUtils {
    /**
     * The hex MD5 of the text: the same text gives the same name, and any length fits.
     */
    public static String toFileName(String text) {
        try {
            // UTF-8 is fixed so the name does not depend on the platform charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                // The mask keeps each byte to two digits, e.g. -1 gives "ff", not "ffffffff"; 16
                // bytes give 32 characters.
                name.append(String.format("%02x", b & 0xff));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
