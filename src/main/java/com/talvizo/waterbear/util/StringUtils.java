/*
 * String helpers: an emptiness test, an MD5 hex digest and URL encoding, all using UTF-8.
 */
package com.talvizo.waterbear.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        // Both null and "" count as empty, but " " does not.
        return str == null || str.length() == 0;
    }

    /** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a signed byte into 0-255, so -1 gives "ff"; the pattern pads to
                // two digits, so 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform supports MD5 and UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    public static String urlEncode(String text) {
        try {
            // Spaces become "+", and reserved characters become %XX escapes.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
