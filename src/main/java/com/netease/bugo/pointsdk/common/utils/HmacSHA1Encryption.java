/*
 * Computes raw HMAC-SHA1 bytes over a string or a byte array. The key is taken as its UTF-8 bytes.
 */
package com.netease.bugo.pointsdk.common.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSHA1Encryption {

    private static final String MAC_NAME = "HmacSHA1";
    private static final String ENCODING = "UTF-8";

    /**
     * 使用 HMAC-SHA1 签名方法对encryptText进行签名
     *
     * @param encryptText 被签名的字符串
     * @param encryptKey  密钥
     *
     * @return  返回签名结果的字节数组
     * @throws Exception
     */
    public static byte[] encrypt(String encryptText, String encryptKey) throws Exception {
        // Text is encoded as UTF-8 before signing, so the same string gives the same MAC whatever
        // the platform's default charset.
        byte[] data = encryptText.getBytes(ENCODING);
        return encrypt(data, encryptKey);
    }

    public static byte[] encrypt(byte[] data, String encryptKey) throws Exception {
        byte[] keyBytes = encryptKey.getBytes(ENCODING);
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, MAC_NAME);
        // A new Mac is obtained on each call, so callers share no Mac state. Any algorithm or key
        // error propagates to the caller.
        Mac mac = Mac.getInstance(MAC_NAME);
        mac.init(secretKey);
        return mac.doFinal(data);
    }
}
