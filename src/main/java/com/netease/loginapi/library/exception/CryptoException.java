package com.netease.loginapi.library.exception;

/**
 * Encrypting or decrypting failed.
 */
public class CryptoException extends Exception {

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
