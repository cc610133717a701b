/*
 * Tests how NEConfig stores values in the "NELoginConfig" shared preferences. setUp initialises
 * UrsSdkCore through UrsSdkCoreTest and resets both the config and the init state, so each test
 * starts empty. Plain values are written as strings, and clearLoginData and reset each remove
 * their own group of keys. Values that need encryption are neither written nor read without a key.
 */
package com.netease.loginapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.loginapi.expose.vo.LoginOptions.AccountType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NEConfigTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        UrsSdkCoreTest.initCore(UrsSdkCore.getInstance(), app);
        prefs = app.getSharedPreferences("NELoginConfig", Context.MODE_PRIVATE);
        NEConfig.reset();
        NEConfig.resetInitState();
    }

    @Test
    public void plainValuesPassThroughThePreferences() {
        NEConfig.oldInitDone();
        NEConfig.setAccountType(AccountType.EMAIL);
        NEConfig.setMobile("13800000000");
        NEConfig.setFlagPass("fp1");
        NEConfig.setCoordinates(120.5, 30.25);

        // oldInitDone stores the init way as "1", and EMAIL is stored as "2".
        assertEquals("1", prefs.getString("init_way", null));
        assertEquals("2", prefs.getString("_k_accounttype", null));
        assertEquals("13800000000", prefs.getString("mobile", null));
        assertEquals("fp1", prefs.getString("flag_pass", null));
        assertEquals(NEConfig.OLD_INIT_WAY, NEConfig.getInitWay());
        assertEquals(AccountType.EMAIL, NEConfig.getAccountType());
        assertEquals(120.5, NEConfig.getLongitude(), 0);
        assertEquals(30.25, NEConfig.getLatitude(), 0);
        // Product and keys stay in memory only.
        assertEquals("game", NEConfig.getProduct());
        assertFalse(prefs.contains("product"));
        assertFalse(prefs.contains("server_public_key"));

        // A value only the preferences hold is read from there.
        NEConfig.clearLoginData();
        prefs.edit().putString("mobile", "13900000000").commit();
        assertEquals("13900000000", NEConfig.getMobile());
    }

    @Test
    public void accountTypeFollowsSsnAndTokenPrefixes() {
        // An ssn of "YD.abc" gives mobile, an address with @ gives email, and an empty ssn gives
        // unknown; tokens "yd_123" and "yd.123" give mobile and email, and null gives unknown.
        assertEquals(AccountType.MOBILE, NEConfig.getAccountTypeBySsn("YD.abc"));
        assertEquals(AccountType.EMAIL, NEConfig.getAccountTypeBySsn("someone@example.com"));
        assertEquals(AccountType.UNKNOWN, NEConfig.getAccountTypeBySsn(""));
        assertEquals(AccountType.MOBILE, NEConfig.getAccountTypeByToken("yd_123"));
        assertEquals(AccountType.EMAIL, NEConfig.getAccountTypeByToken("yd.123"));
        assertEquals(AccountType.UNKNOWN, NEConfig.getAccountTypeByToken(null));
    }

    @Test
    public void clearLoginDataAndResetRemoveTheirKeys() {
        // Login keys go with clearLoginData and init keys only with reset, while _k_accounttype
        // survives both.
        String[] login = {"appsid", "token", "mobile", "flag_pass", "username", "ssn"};
        String[] init = {"init_way", "id", "key", "URSRSK_0"};
        SharedPreferences.Editor editor = prefs.edit().putString("_k_accounttype", "1");
        for (String key : login) editor.putString(key, "v");
        for (String key : init) editor.putString(key, "v");
        editor.commit();

        NEConfig.clearLoginData();
        for (String key : login) assertFalse(key, prefs.contains(key));
        for (String key : init) assertTrue(key, prefs.contains(key));

        NEConfig.reset();
        for (String key : init) assertFalse(key, prefs.contains(key));
        assertTrue(prefs.contains("_k_accounttype"));
    }

    @Test
    public void encryptedKeysFailWithoutAKey() {
        // Without the native module KeyManager is never made, so UrsSdkCore.getKey() throws.
        NEConfig.setId("id-1");
        NEConfig.setToken("token-1");
        // Setting id and token writes nothing to the preferences.
        assertFalse(prefs.contains("id"));
        assertFalse(prefs.contains("token"));
        prefs.edit().putString("ssn", "abc123").putString("username", "someone").commit();
        // Stored ssn and username values read back as null.
        assertNull(NEConfig.getSSN());
        assertNull(NEConfig.getUserName());
        NEConfig.oldInitDone();
        // The old init way is not reported as done, even after oldInitDone.
        assertFalse(NEConfig.checkIfInit(NEConfig.OLD_INIT_WAY));
    }
}
