/*
 * Encrypts text into a hex string and reads it back, with both directions building their cipher
 * through cipher(). encrypt draws a fresh random IV on each call, so encrypting the same text
 * twice gives different output. decrypt relies on that output's layout: the first 32 hex
 * characters are the IV and the rest is cipher text. Any failure on either side, including null
 * input, odd or non-hex text, too-short data or a bad key, comes out as CryptoException.
 */
package com.netease.loginapi.util;

import com.netease.loginapi.library.exception.CryptoException;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with a 128-bit key made from the MD5 of the key text. The cipher text
 * is hex: a random IV followed by the encrypted bytes.
 */
public class AesCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Equals the AES block size; decrypt treats the first 16 decoded bytes as the IV, so both
     * methods must agree on this value.
     */
    private static final int IV_SIZE = 16;

    public static String encrypt(String plain, String key) throws CryptoException {
        try {
            byte[] iv = new byte[IV_SIZE];
            // A new IV per call keeps equal plain texts from giving equal cipher texts.
            new SecureRandom().nextBytes(iv);
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes("UTF-8"));
            // The IV hex (32 characters) comes first; decrypt splits the string at exactly that
            // point.
            return toHex(iv) + toHex(encrypted);
        } catch (Exception e) {
            // The catch is for Exception, so runtime failures such as a null plain or key are
            // wrapped too, not only the checked crypto errors.
            throw new CryptoException(e);
        }
    }

    public static String decrypt(String hex, String key) throws CryptoException {
        try {
            // An odd-length string throws IllegalArgumentException and a non-hex pair throws
            // NumberFormatException; both end up as CryptoException.
            byte[] data = fromHex(hex);
            byte[] iv = new byte[IV_SIZE];
            // Data shorter than 16 bytes makes this copy throw, which is also wrapped.
            System.arraycopy(data, 0, iv, 0, IV_SIZE);
            // Only the bytes after the IV are decrypted; a wrong key or altered bytes can fail the
            // padding check here and surface as CryptoException.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data, IV_SIZE, data.length - IV_SIZE);
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        // The MD5 digest is always 16 bytes, so the AES key is 128 bits whatever the key text's
        // length, e.g. a one-character key still gives a 16-byte key.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0xF after the shift removes sign extension: byte -1 gives (-1 >> 4) & 0xF = 15
            // and -1 & 0xF = 15, written as "ff"; forDigit yields lowercase digits.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    private static byte[] fromHex(String hex) {
        // Each byte needs two characters, so an odd length cannot be split into pairs.
        if (hex.length() % 2 != 0) throw new IllegalArgumentException("odd hex length");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt reads the pair as 0..255 and the cast wraps it into a byte, e.g. "ff" gives
            // 255 and then -1; upper- and lowercase digits both parse.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
