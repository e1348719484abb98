/*
 * Hashes the UTF-8 bytes of the text with MessageDigest, then writes each byte of the hash as two
 * hex digits.
 */
package com.syneno.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests for the secret vault: a hidden photo's file and its record are both named by the digest
 * of its original path, so the same photo always maps to the same vault entry.
 */
public class CryptoUtils {

    /** The MD5 of the text as 32 lower-case hex digits; null for null text. */
    public static String digest(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking after the shift drops the sign of negative bytes: 0xA5 gives "a5", and
                // 0x0F keeps its leading zero as "0f".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Not reached in practice, since every Java platform must provide MD5.
            return null;
        }
    }
}
