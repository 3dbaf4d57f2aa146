package com.velvaza.utils.encryption;

import java.security.SecureRandom;

public class LckRandom {
    private static final String DEFAULT_CHARACTERS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random text of length characters drawn from characters, or from ASCII letters and digits
     * when characters is null or empty.
     */
    public static String createLckPass(int length, String characters) {
        String alphabet = (characters == null || characters.isEmpty()) ? DEFAULT_CHARACTERS : characters;
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return builder.toString();
    }
}
