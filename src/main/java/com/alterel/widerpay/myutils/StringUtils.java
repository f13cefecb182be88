package com.alterel.widerpay.myutils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
    private static long lastRef;

    /**
     * Digits only (the current time in milliseconds), one higher than the last when two calls
     * fall in the same millisecond, so every call gets a new reference.
     */
    public static synchronized String getTransactionRef() {
        long now = System.currentTimeMillis();
        lastRef = now > lastRef ? now : lastRef + 1;
        return String.valueOf(lastRef);
    }

    /**
     * Lower-case hex SHA-256 of the UTF-8 text.
     */
    public static String getHash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
