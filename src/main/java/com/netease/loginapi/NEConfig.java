/*
 * Holds the login SDK's configuration and session values as static state, backed by the private
 * SharedPreferences file NELoginConfig and an in-memory ConcurrentHashMap. Persisted values go
 * through saveValue, which encrypts keys listed in ENCRYPTED_KEYS with the key from UrsSdkCore and
 * mirrors the stored string into memory. readValue checks memory first, then preferences, and
 * decrypts as needed. Product, coordinates and the two URS key strings are kept only in memory
 * through cacheValue and readCache, so they are lost when the process ends. UrsSdkCore must
 * already hold a context before any persisted value is read or written.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.library.exception.CryptoException;
import com.netease.loginapi.util.AesCipher;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.SdkLogger;
import com.netease.loginapi.util.Trace;
import com.netease.nis.quick_pass_libary.QuickPass;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NEConfig {
    public static final String SDK_VERSION                        = "2.2.2";
    public static final int    SDK_VERSION_CODE                   = 18112301;
    public static boolean      SDK_DEBUG                          = false;
    public static final int    OLD_INIT_WAY                       = 1;
    public static final int    NEW_INIT_WAY                       = 2;
    private static final String PREFS_NAME    = "NELoginConfig";
    private static final String KEY_PRODUCT              = "product";
    private static final String KEY_SERVER_PUBLIC_KEY    = "server_public_key";
    private static final String KEY_CLIENT_PRIVATE_KEY   = "client_private_key";
    private static final String KEY_ID                   = "id";
    private static final String KEY_KEY                  = "key";
    private static final String KEY_APPSID               = "appsid";
    private static final String KEY_TOKEN                = "token";
    private static final String KEY_MOBILE               = "mobile";
    private static final String KEY_FLAG_PASS            = "flag_pass";
    private static final String KEY_USERNAME             = "username";
    private static final String KEY_SSN                  = "ssn";
    private static final String KEY_ACCOUNT_TYPE         = "_k_accounttype";
    private static final String KEY_INIT_WAY             = "init_way";
    private static final String KEY_LONGITUDE            = "_key_longitude";
    private static final String KEY_LATITUDE             = "_key_latitude";

    /**
     * Holds mirrors of persisted values, in the same encrypted form as the preferences, alongside
     * the memory-only values. ConcurrentHashMap rejects null, which is why cacheValue checks both
     * arguments.
     */
    private static final ConcurrentHashMap<String, Object> memoryCache = new ConcurrentHashMap<String, Object>();
    /**
     * Only set to true, by allowMultipleSignatures; nothing here resets it.
     */
    private static       boolean                           multipleSignaturesAllowed;
    /**
     * Resolved anew on every call through UrsSdkCore's context.
     */
    static               SharedPreferences getPrefs(){
        return UrsSdkCore.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static final String           TAG = NEConfig.class.getSimpleName();

    public static String HOST       = "http://login-api.example";
    public static String HTTPS_HOST = "https://login-api.example";
    /**
     * Keys whose stored text is returned unchanged, instead of null, when decryption throws a
     * CryptoException.
     */
    static final String[] FALLBACK_KEYS = new String[] {KEY_USERNAME};
    /**
     * Values under these keys are AES-encrypted on save and decrypted on read. The client private
     * key and server public key are also listed, but they are only set through cacheValue and read
     * through readCache, so they stay as plaintext in memory.
     */
    static final String[] ENCRYPTED_KEYS = new String[] {KEY_ID, KEY_KEY, KEY_APPSID, KEY_TOKEN,
            KEY_SERVER_PUBLIC_KEY, KEY_CLIENT_PRIVATE_KEY, KEY_SSN, KEY_USERNAME};

    static String readValue(String key) {
        Object value = memoryCache.get(key);
        // Memory takes precedence over preferences, so a value saved in this process is read
        // without touching the preferences file.
        String raw = value != null? value.toString() : getPrefs().getString(key, null);
        if (raw != null) {
            if (isEncryptedKey(key)) {
                try {
                    String aesKey = UrsSdkCore.getInstance().getKey();
                    // An empty AES key raises a URSException, which the second catch rethrows
                    // instead of turning it into null.
                    if (TextUtils.isEmpty(aesKey)) throw URSException.ofRuntime(-1, "AES KEY IS EMPTY");
                    // A value that is not made up entirely of hex digits is treated as plaintext.
                    // For example, an empty stored string fails the match and is returned as "".
                    if (!isHexString(raw)) {
                        return raw;
                    }
                    raw = AesCipher.decrypt(raw , aesKey);
                } catch (CryptoException ex) {
                    SdkLogger.e(NEConfig.class, -26, Trace.simpleStackTrace(ex));
                    // On a decryption failure, username returns its stored text and every other
                    // key returns null.
                    if (Commons.inArray(key, FALLBACK_KEYS)) {
                        return raw;
                    }
                    return null;
                } catch (URSException e) {
                    throw e;
                } catch (Exception e) {
                    SdkLogger.e(NEConfig.class, -26, Trace.simpleStackTrace(e));
                    return null;
                }
            }
            return raw;
        }
        return null;
    }

    private static void cacheValue(String key, Object value) {
        if (key != null && value != null)
            memoryCache.put(key, value);
    }

    private static synchronized void saveValue(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();

        if (isEncryptedKey(key)) {
            try {
                // If encryption throws, nothing is written, and the previously stored value stays
                // in place in memory and on disk.
                value = AesCipher.encrypt(value,  UrsSdkCore.getInstance().getKey());
            } catch (Exception e) {
                SdkLogger.e(NEConfig.class, -25, Trace.simpleStackTrace(e));
                return;
            }
        }
        // The memory copy is the encrypted string, so readValue decrypts it the same way as a
        // value read from preferences.
        memoryCache.put(key, value);
        editor.putString(key, value);
        commitEditor(editor);
    }

    /**
     * {@link SharedPreferences.Editor#apply()} was introduced to SDK since level 9 (Android 2.3). prior to
     * level 9, it only can call {@link SharedPreferences.Editor#commit()} instead.
     */
    private static boolean commitEditor(SharedPreferences.Editor editor) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            // apply writes in the background and is reported as success without waiting for the
            // result.
            editor.apply();
            return true;
        }else
            return editor.commit();

    }


    private static boolean removeKeys(SharedPreferences pref, String... keys) {
        // Locks the same class monitor as the synchronized saveValue, so saves and removals do not
        // interleave.
        synchronized (NEConfig.class) {
            SharedPreferences.Editor editor = pref.edit();
            for (String key : keys) {
                editor.remove(key);
            }
            boolean success = commitEditor(editor);
            // Memory entries are dropped only when the preference edit succeeds, which on the
            // apply path is every time.
            if (success) {
                for (String key : keys) {
                    memoryCache.remove(key);
                }
            }
            return success;
        }
    }

    public static void allowMultipleSignatures() {
        multipleSignaturesAllowed = true;
    }

    private static <T> T readCache(String key) {
        return (T) memoryCache.get(key);
    }

    private static boolean isHexString(String input) {
        try {
            // Matches the whole string against one or more hex digits: "3fA0" matches, while
            // "abc-1" and "" do not.
            Pattern pattern = Pattern.compile("([0-9a-fA-F])+");
            Matcher matcher = pattern.matcher(input);
            return  matcher.matches();
        } catch (Throwable t) {
            // If matching itself throws, the value is assumed to be hex, so decryption is
            // attempted.
            return true;
        }
    }

    public static boolean checkIfInit(int way) {
        // Requires the stored init way to equal the requested one, and both id and key to be
        // non-empty. After newInitDone with id and key saved, checkIfInit(NEW_INIT_WAY) is true
        // and checkIfInit(OLD_INIT_WAY) is false.
        return getInitWay() == way &&
                !TextUtils.isEmpty(readValue(KEY_ID)) &&
                !TextUtils.isEmpty(readValue(KEY_KEY));
    }

    public static void clearLoginData() {
        // Removes the signed-in user's values but keeps the init way, id, key and account type.
        removeKeys(getPrefs(), KEY_APPSID, KEY_TOKEN, KEY_MOBILE, KEY_FLAG_PASS, KEY_USERNAME, KEY_SSN);
    }

    @Deprecated
    public static void closeSdkLocation() {
    }

    private static boolean isEncryptedKey(String key) {
        return Commons.inArray(key, ENCRYPTED_KEYS);
    }

    public static LoginOptions.AccountType getAccountType() {
        String val = readValue(KEY_ACCOUNT_TYPE);
        // A missing or empty entry maps to UNKNOWN; otherwise the stored code is parsed with 0 as
        // the fallback and mapped through AccountType.from.
        if (TextUtils.isEmpty(val))
            return LoginOptions.AccountType.UNKNOWN;

        int v = Commons.asInt(val, 0);
        return LoginOptions.AccountType.from(v);
    }

    public static LoginOptions.AccountType getAccountTypeBySsn (String ssn) {
        if (!TextUtils.isEmpty(ssn)) {
            // The prefix check ignores case: "YD.123" gives MOBILE, "abc" gives EMAIL, and null or
            // empty gives UNKNOWN.
            return ssn.toLowerCase().startsWith("yd.")?
                    LoginOptions.AccountType.MOBILE : LoginOptions.AccountType.EMAIL;
        }
        return LoginOptions.AccountType.UNKNOWN;
    }

    public static LoginOptions.AccountType getAccountTypeByToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            // Follows the same rule as getAccountTypeBySsn, but with a "yd_" prefix.
            return token.toLowerCase().startsWith("yd_")?
                    LoginOptions.AccountType.MOBILE : LoginOptions.AccountType.EMAIL;
        }
        return LoginOptions.AccountType.UNKNOWN;
    }

    public static String getFlagPass() {
        return readValue(KEY_FLAG_PASS);
    }

    public static String getId() {
        return readValue(KEY_ID);
    }

    public static int getInitWay() {
        // 0 is the fallback passed to Commons.asInt, and it equals neither OLD_INIT_WAY nor
        // NEW_INIT_WAY.
        return Commons.asInt(readValue(KEY_INIT_WAY), 0);
    }

    public static String getKey() {
        return readValue(KEY_KEY);
    }

    public static Double getLatitude() {
        // Memory only: returns null until setCoordinates has run in this process. The cached value
        // is a boxed Double, so the unchecked cast holds.
        return readCache(KEY_LATITUDE);
    }

    public static Double getLongitude() {
        return readCache(KEY_LONGITUDE);
    }

    public static String getMobile() {
        return readValue(KEY_MOBILE);
    }

    public static String getProduct() {
        return readCache(KEY_PRODUCT);
    }

    public static String getSSN() {
        return readValue(KEY_SSN);
    }

    public static String getToken() {
        return readValue(KEY_TOKEN);
    }

    public static String getURSClientPrivateKey() {
        return readCache(KEY_CLIENT_PRIVATE_KEY);
    }

    public static String getURSServerPublicKey() {
        return readCache(KEY_SERVER_PUBLIC_KEY);
    }

    public static String getUserName() {
        return readValue(KEY_USERNAME);
    }

    public static boolean https() {
        // Always returns true, whatever the host setting.
        return true;
    }

    public static boolean isAllowMultipleSignatures() {
        return multipleSignaturesAllowed;
    }

    @Deprecated
    public static boolean needMobInit() {
        // Treats only null as missing, unlike checkIfInit, which also treats an empty id or key as
        // missing.
        return readValue(KEY_ID) == null || readValue(KEY_KEY) == null;
    }

    public static void newInitDone() {
        saveValue(KEY_INIT_WAY, "" + NEW_INIT_WAY);
    }

    public static void oldInitDone() {
        saveValue(KEY_INIT_WAY, "" + OLD_INIT_WAY);
    }

    public static void openSdkDebug() {
        // Enables output from NELog.
        SDK_DEBUG = true;
    }

    public static void reset() {
        // Clears the init state together with KeyManager.KEY_NAME, then clears the login data in a
        // second edit.
        removeKeys(getPrefs(), KEY_INIT_WAY, KEY_ID, KEY_KEY, KeyManager.KEY_NAME);
        clearLoginData();
    }

    public static void resetInitState() {
        removeKeys(getPrefs(), KEY_INIT_WAY, KEY_ID, KEY_KEY);
    }

    public static void setAccountType(LoginOptions.AccountType type) {
        saveValue(KEY_ACCOUNT_TYPE, "" + type.code);
    }

    public static void setCoordinates(double longitude, double latitude) {
        cacheValue(KEY_LONGITUDE, longitude);
        cacheValue(KEY_LATITUDE, latitude);
    }

    public static void setDebug(boolean debug) {
        // Adjusts Trace logging only; it does not touch SDK_DEBUG, which is what gates NELog.
        Trace.setLogLevel(debug, 10);
    }

    public static void setFlagPass(String flagPass) {
        saveValue(KEY_FLAG_PASS, flagPass);
    }

    /**
     * 设置URS服务器的HOST，请<strong>务必谨慎</strong>使用本接口。
     *
     * @param newHost 服务器域名
     */
    public static void setHost(String newHost) {
        // The HTTP and HTTPS hosts both take the same string, and QuickPass receives it too.
        HOST = newHost;
        HTTPS_HOST = newHost;
        QuickPass.setUrsHost(newHost);
    }

    public static void setId(String id) {
        saveValue(KEY_ID, id);
    }

    public static void setKey(String key) {
        saveValue(KEY_KEY, key);
    }

    public static void setMobile(String mobile) {
        // A null mobile is ignored, leaving the stored number unchanged.
        if (mobile == null) return;
        saveValue(KEY_MOBILE, mobile);

    }

    public static void setProduct(String product) {
        // Kept in memory only and never written to preferences; cacheValue ignores a null product.
        cacheValue(KEY_PRODUCT, product);
    }

    public static void setSSN(String ssn) {
        saveValue(KEY_SSN, ssn);
    }

    public static void setToken(String token) {
        saveValue(KEY_TOKEN, token);
    }

    public static void setURSClientPrivateKey(String value) {
        cacheValue(KEY_CLIENT_PRIVATE_KEY, value);
    }

    public static void setURSServerPublicKey(String value) {
        cacheValue(KEY_SERVER_PUBLIC_KEY, value);
    }

    public static void setUserName(String userName) {
        saveValue(KEY_USERNAME, userName);
    }

}
