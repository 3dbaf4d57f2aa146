package com.velvaza.utils.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the UTF-8 bytes of the key string as the AES key, so the key must be
 * 16, 24 or 32 characters long (SHA256(x, 32) gives 32). encrypt puts a random 16-byte IV in front
 * of the cipher text and returns the whole as Base64 (NO_WRAP); decrypt expects the same layout.
 */
public class CryptLib {
    private static final int IV_LENGTH = 16;
    private final Cipher cipher;
    private final SecureRandom secureRandom = new SecureRandom();

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    public String encrypt(String plainText, String key) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        secureRandom.nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] output = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, output, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, output, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(output, Base64.NO_WRAP);
    }

    public String decrypt(String cipherText, String key) throws GeneralSecurityException {
        byte[] input = Base64.decode(cipherText, Base64.DEFAULT);
        if (input.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Cipher text too short");
        }
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(input, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    /**
     * Lower-case hex of the SHA-256 digest of the UTF-8 text, cut to its first length characters.
     */
    public static String SHA256(String text, int length) throws NoSuchAlgorithmException {
        String hex = hexDigest("SHA-256", text);
        if (length < hex.length()) {
            return hex.substring(0, length);
        }
        return hex;
    }

    /**
     * Lower-case hex of the SHA-512 digest of the UTF-8 text.
     */
    public static String SHA512(String text) throws NoSuchAlgorithmException {
        return hexDigest("SHA-512", text);
    }

    private static String hexDigest(String algorithm, String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
