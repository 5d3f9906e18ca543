/*
 * encrypt3 and decrypt3 are a matched pair: both call getKey with the same user id and key text,
 * encrypt3 writes the IV and then ciphertext-and-tag into one array, and decrypt3 reads that
 * layout back. The charset must match on both sides too, and every failure, including an unknown
 * charset, ends as null rather than an exception.
 */
package com.jalrivo.jdc.app.common;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：密钥由用户id和用户密钥导出（SHA-256 取前16字节），AES/GCM 模式，
 * 密文前12字节为随机向量。用户id或密钥不对时解密返回 null。
 * 不依赖 Android 类，服务端也使用此类。
 */
public class AES {
    private static final int IV_LEN = 12;
    private static final int TAG_BITS = 128;

    private static SecretKeySpec getKey(int userId, String key) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // For example user id 7 and key "abc" hash the text "7:abc"; a different pair gives a
        // different key and decryption fails.
        byte[] hash = md.digest((userId + ":" + key).getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    /**
     * 加密，失败时返回 null
     */
    public static byte[] encrypt3(String text, int userId, String key, String charset) {
        try {
            byte[] iv = new byte[IV_LEN];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(userId, key), new GCMParameterSpec(TAG_BITS, iv));
            // doFinal returns the ciphertext followed by the 16-byte tag, so a 5-byte text gives
            // 21 bytes and a 33-byte result after the IV.
            byte[] enc = cipher.doFinal(text.getBytes(charset));
            byte[] out = new byte[IV_LEN + enc.length];
            System.arraycopy(iv, 0, out, 0, IV_LEN);
            System.arraycopy(enc, 0, out, IV_LEN, enc.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解密，数据不完整或用户id、密钥不对时返回 null
     */
    public static String decrypt3(byte[] data, int userId, String key, String charset) {
        // Anything shorter than 28 bytes (12 IV plus 16 tag) cannot hold a message and is rejected
        // before the cipher is touched.
        if (data == null || data.length < IV_LEN + TAG_BITS / 8) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, getKey(userId, key),
                    new GCMParameterSpec(TAG_BITS, data, 0, IV_LEN));
            byte[] dec = cipher.doFinal(data, IV_LEN, data.length - IV_LEN);
            return new String(dec, charset);
        } catch (Exception e) {
            return null;
        }
    }
}
