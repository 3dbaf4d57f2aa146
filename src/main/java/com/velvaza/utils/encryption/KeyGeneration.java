package com.velvaza.utils.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Keygen makes an RSA pair: keys[0] is the public key (Base64 of its X.509 encoding) that stays
 * on the device and encrypts the session keys, keys[1] is the private key (Base64 of its PKCS#8
 * encoding) that the server receives at activation to decrypt them. RSAEncrypt takes a Base64
 * X.509 public key: keys[0] or the server's key from requestSession_getPublicKey.
 */
public class KeyGeneration {
    private static final String ERROR_GENERATING = "ERROR GENERATING";
    private static final int KEY_SIZE = 2048;

    public KeyGeneration() {
    }

    public String[] Keygen() {
        String[] keys = new String[2];
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(KEY_SIZE);
            KeyPair keyPair = generator.generateKeyPair();
            keys[0] = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
            keys[1] = Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            keys[0] = ERROR_GENERATING;
            keys[1] = ERROR_GENERATING;
        }
        return keys;
    }

    public byte[] RSAEncrypt(String plainText, String base64PublicKey) throws GeneralSecurityException {
        byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
    }
}
