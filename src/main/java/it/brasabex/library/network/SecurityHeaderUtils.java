/*
 * Builds values for request headers: a nonce of random SecureRandom bytes as URL-safe Base64
 * without line breaks, and the current Unix time in whole seconds.
 */
package it.brasabex.library.network;

import android.util.Base64;

import java.security.SecureRandom;

public final class SecurityHeaderUtils {

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    public static String generateXNonce (int byteLength) {
        if (byteLength <= 0) {
            throw new IllegalArgumentException("byteLength must be > 0");
        }

        final byte[] bytes = new byte[byteLength];
        SECURE_RANDOM.nextBytes(bytes);

        // Padding is kept, so 16 bytes give 24 characters ending in "==".
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String generateXTimestamp () {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

}
