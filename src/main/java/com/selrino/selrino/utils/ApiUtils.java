/*
 * Builds the values the app sends to its API: a daily access token and an installation id.
 */
package com.selrino.selrino.utils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class ApiUtils {

    private static final String APP_SECRET = "selrino-android";

    /**
     * accessToken of the API: SHA-1 (lowercase hex) of the app secret followed by the UTC date (yyyyMMdd)
     */
    public static String cryptKey() {
        // A new formatter on each call, so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String value = APP_SECRET + format.format(new Date());

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x writes each signed byte as two unsigned hex digits, so the 20-byte SHA-1
                // always gives 40 lowercase characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns a new random UUID on each call, so it identifies an installation only if the caller
     * stores the first value.
     */
    public static String generateInstallationId() {
        return UUID.randomUUID().toString();
    }
}
