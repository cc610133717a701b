/*
 * Holds the key string the SDK hands out through getKey. It starts as a value from the native
 * library, and init may replace it with a key stored encrypted in preferences under KEY_NAME,
 * decrypted with a hex digest of the salt. When nothing is stored, the starting value is kept; a
 * stored key that cannot be turned back into a non-empty key fails init.
 */
package com.netease.loginapi;

import android.content.Context;
import android.text.TextUtils;

import com.netease.loginapi.expose.SDKInitException;
import com.netease.loginapi.util.KeyCipher;
import com.netease.loginapi.util.NELoginJni;
import com.netease.loginapi.util.Trace;

import java.security.MessageDigest;

class KeyManager {
    static final String KEY_NAME = "URSRSK_0";

    private String encryptKey = NELoginJni.getConsts(2);
    KeyManager() throws SDKInitException {

    }

    private String digestHex(String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance(NELoginJni.getConsts(6));
            byte[] md = digest.digest(salt.getBytes());
            StringBuffer hex = new StringBuffer();

            for (int i = 0; i < md.length; i++) {
                int v = md[i];
                // Maps signed bytes to 0..255, e.g. -1 becomes 255 and prints as "ff"; values
                // below 16 get a leading zero so each byte is two hex digits.
                if (v < 0) v += 0x100;
                if (v < 0x10) hex.append("0");
                hex.append(Integer.toHexString(v));
            }

            return hex.toString();
        } catch (Exception e) {
            // A null digest makes init fail with the MDLE_NULL message.
            return null;
        }
    }

    String getKey() {
        return this.encryptKey;
    }

    void init(Context context, String salt) throws SDKInitException {
        try {
            String encryptedKey = NEConfig.getPrefs().getString(KEY_NAME, null);
            if (!TextUtils.isEmpty(encryptedKey)) {
                String saltDigest = digestHex(salt);
                if (!TextUtils.isEmpty(saltDigest)) {
                    String key = KeyCipher.decrypt(encryptedKey, saltDigest);
                    if (!TextUtils.isEmpty(key)) {
                        this.encryptKey = key;
                        Trace.p(getClass(), "RAK");
                    } else {
                        throw new SDKInitException("KM init failed (INVALID EKEY)");
                    }
                } else {
                    throw new SDKInitException("KM init failed with ekey exist (MDLE_" + (saltDigest == null ? "NULL" : saltDigest.length()) + ")");
                }
            } else {
                Trace.p(getClass(), "FAK");
            }

        } catch (Exception e) {
            throw new SDKInitException("KM init failed", e);
        }
    }
}
