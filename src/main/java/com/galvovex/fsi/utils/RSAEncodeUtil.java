/*
 * Turns a Base64 X.509 public key into an RSA PublicKey and encrypts UTF-8 text with it, returning
 * Base64 ciphertext; getPublicKey supplies the key that encrypt needs.
 */
package com.galvovex.fsi.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA加密工具（验密使用）
 */
public class RSAEncodeUtil {

    /**
     * 由Base64编码的X.509公钥生成公钥对象
     *
     * @param publicKey Base64公钥
     * @return 公钥对象
     */
    public static PublicKey getPublicKey(String publicKey) throws GeneralSecurityException {
        // Malformed Base64 fails here with IllegalArgumentException, which is not a
        // GeneralSecurityException.
        byte[] keyBytes = Base64.getDecoder().decode(publicKey);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
    }

    /**
     * 公钥加密（RSA/ECB/PKCS1Padding）
     *
     * @param text      明文
     * @param publicKey 公钥
     * @return Base64密文
     */
    public static String encrypt(String text, PublicKey publicKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding caps the plaintext at the key size minus 11 bytes, for example 117
        // bytes for a 1024-bit key; the padding is random, so equal inputs give different
        // ciphertexts.
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
