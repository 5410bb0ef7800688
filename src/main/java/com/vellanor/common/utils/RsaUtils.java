/*
 * Decodes the Base64 key into an X.509 public key and encrypts the text's UTF-8 bytes with RSA and
 * PKCS#1 v1.5 padding. The cipher bytes come back as Base64 without line breaks.
 */
package com.vellanor.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a password with the server's RSA public key (Base64 X.509), answering Base64 text.
 */
public class RsaUtils {

    public static String encrypt(String plainText, String publicKeyBase64) {
        try {
            return encryptOrThrow(plainText, publicKeyBase64);
        } catch (java.security.GeneralSecurityException e) {
            // Every key or cipher failure reaches the caller as an unchecked
            // IllegalArgumentException that carries the cause.
            throw new IllegalArgumentException("bad RSA public key", e);
        }
    }

    private static String encryptOrThrow(String plainText, String publicKeyBase64) throws java.security.GeneralSecurityException {
        byte[] keyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding uses 11 bytes, so a 2048-bit key takes at most 245 bytes of text. Longer
        // input fails in doFinal and is reported through the same exception.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
