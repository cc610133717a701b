package com.netease.loginapi.util;

import com.netease.loginapi.library.exception.CryptoException;

/**
 * Opens the SDK's stored key.
 */
public class KeyCipher {

    /**
     * The key that encryptedKey holds under secret, or null when it does not decrypt.
     */
    public static String decrypt(String encryptedKey, String secret) {
        try {
            return AesCipher.decrypt(encryptedKey, secret);
        } catch (CryptoException e) {
            return null;
        }
    }
}
