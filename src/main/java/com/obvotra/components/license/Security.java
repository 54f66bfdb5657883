package com.obvotra.components.license;

import com.obvotra.components.utils.Utils;

import java.security.MessageDigest;

public class Security {

    /**
     * Returns the SHA-1 of the UTF-8 bytes of text in lower-case hex (40 characters).
     */
    public static String sha1Hash(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            Utils.log_printStackTrace(e);
            return null;
        }
    }
}
