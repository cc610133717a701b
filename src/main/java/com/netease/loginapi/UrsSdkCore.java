/*
 * Holds the process-wide SDK core: application context, KeyManager and named capabilities. init
 * validates its arguments, stores product and keys in NEConfig, starts the logger, loads the
 * native module and initializes the KeyManager with the server public key as salt. Only when all
 * of that succeeds does the core become the instance and the destroyed flag reset. destroy
 * releases capabilities, stops the logger and clears the instance, after which getInstance throws
 * until init succeeds again; getKey and addCapability rely on state set by init.
 */
package com.netease.loginapi;

import android.content.Context;
import android.util.Log;

import com.netease.loginapi.expose.SDKInitException;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.NativeLoader;
import com.netease.loginapi.util.SdkLogger;
import com.netease.loginapi.util.Trace;

import java.util.HashMap;

class UrsSdkCore {
    public static final String MODULE_NAME = "ursandroidcore";

    private static UrsSdkCore INSTANCE = new UrsSdkCore();;
    /**
     * Static, so it blocks getInstance for every caller until a successful init.
     */
    private static boolean destroyed;
    private Context context;
    private final HashMap<String, URSdkCapability> capabilities = new HashMap<String, URSdkCapability>();
    private KeyManager keyManager;

    public static UrsSdkCore getInstance() {
        if (destroyed)
            throw new RuntimeException("SDK已被销毁，请重新对SDK进行初始化操作。若APP未完全退出则建议调用SDK的quit()方法");
        UrsSdkCore instance;
        instance = INSTANCE;
        if (instance == null) {
            instance = new UrsSdkCore();
            INSTANCE = instance;
        }

        return instance;
    }

    private static void checkMinVersion(String feature, String minVersion) {
        try {
            // Only logs, at error and warn level, and the capability is still set up on an older
            // SDK; a version without a dot throws here and is ignored.
            if(parseVersion(BuildConfig.VERSION_NAME) < parseVersion(minVersion)){
                String message = feature + " 需要最低为" + minVersion + "版本的sdk，请升级。https://docs.sdk.example/wiki/Home";
                Log.e("URSdk",message);
                Log.w("URSdk",message);
            }
        } catch (Exception ignore) {

        }
    }

    // keeps the first dot and drops the rest, e.g. "2.2.2" -> 2.22
    private static double parseVersion(String version){
        int firstPointIndex = version.indexOf(".");
        return Double.valueOf(version.substring(0, firstPointIndex + 1) + version.substring(firstPointIndex, version.length()).replace(".", ""));
    }

    private void releaseCapabilities(){
        for (URSdkCapability value : capabilities.values()) {
            try {
                // A URSCapabilityException from one capability is ignored so the rest are still
                // released.
                value.release();
            } catch (URSdkCapability.URSCapabilityException ignore) {
            }
        }
    }

    @SuppressWarnings("unchecked")
    <T> T getCapability(String key){
        // Unchecked: a missing key gives null, and a capability of another type fails with
        // ClassCastException where the caller stores it.
        return (T) capabilities.get(key);
    }

    //初始化SDK
    public void init(Context context, String product, String serverPubKey, String clientPrivateKey) throws SDKInitException {

        if(context==null) {
            throw new SDKInitException("无法创建SDK[Context为空]");
        }

        if (!Commons.notEmpty(product, serverPubKey, clientPrivateKey)) {
            // The client private key is shown as "***" when set, and printed only when it is empty
            // or null.
            throw new SDKInitException(String.format("无法创建SDK[关键参数为空 product:%s, serverPubKey:%s, clientPrivateKey:%s]", product, serverPubKey, Commons.notEmpty(clientPrivateKey) ? "***" : clientPrivateKey));
        }

        try {
            this.context = context.getApplicationContext();
            NEConfig.setProduct(product);
            NEConfig.setURSServerPublicKey(serverPubKey);
            NEConfig.setURSClientPrivateKey(clientPrivateKey);
            SdkLogger.initAndStart(context);
            NativeLoader.load(context, MODULE_NAME);
            keyManager = new KeyManager();
            keyManager.init(context, serverPubKey);

            Trace.p(UrsSdkCore.class, "SDK Init done.\nProduct:%s\npk:%s",
                NEConfig.getProduct(),
                NEConfig.getURSServerPublicKey());

        } catch (Throwable e) {
            // Config values set before a failure stay set; an SDKInitException passes through, and
            // other errors are wrapped with their message.
            SdkLogger.e(UrsSdkCore.class, -15, e.getMessage());
            if (e instanceof SDKInitException)
                throw (SDKInitException) e;
            throw new SDKInitException("Sdk init failed:" + e.getMessage(), e);
        }
        // Reached only on success, so a failed init leaves the destroyed state as it was. The core
        // that was set up becomes the instance, also after destroy() cleared it.
        INSTANCE = this;
        destroyed = false;
    }

    void addCapability(URSdkCapability capability){
        URSdkEnv env = new URSdkEnv(getContext());
        if (capability != null) {
            checkMinVersion(capability.getName(), capability.requiredMinSdkVersion());
            capability.setup(env);
            // A capability whose name is already present replaces the earlier entry.
            capabilities.put(capability.getName(), capability);
        }
    }

    //获取Context对象
    public Context getContext() {
        return context;
    }

    String getKey() {
        // keyManager is set only by init, so this needs a prior init call.
        return keyManager.getKey();
    }

    void destroy() {
        releaseCapabilities();
        if (SdkLogger.INSTANCE() != null) {
            SdkLogger.INSTANCE().stop();
        }
        destroyed = true;
        // Cleared; a later successful init makes its core the instance again.
        INSTANCE = null;
    }
}
