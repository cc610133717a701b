package cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.netease.boogu.monsterday.R;
import com.netease.bugo.sdk.core.SdkCore;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoEventHandler;

import highlights.SettingsActivity;

/**
 * The game's launcher activity. The game itself is drawn by the native cocos2d-x side; here it
 * offers the way into the settings screen and the static helpers that SettingsActivity calls.
 */
public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";
    public static AppActivity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        Button settings = new Button(this);
        settings.setText(R.string.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppActivity.this, SettingsActivity.class));
            }
        });
        setContentView(settings);
        // The game runs in landscape (0); the SDK's events for the game are logged here.
        SdkCore.init(new BugoConfig(this, 0), new BugoEventHandler() {
            @Override
            public void onEvent(int code, String arg) {
                Log.i(TAG, "bugo event " + code + ": " + arg);
            }
        });
    }

    public static void trackScreenGAJNI(String screen) {
        Log.i(TAG, "screen: " + screen);
    }

    public static void trackEventGAJNI(String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }

    /** The app's string resource named key. */
    public static String getLocalizedTextJNI(String key) {
        int id = thisActivity.getResources().getIdentifier(key, "string", thisActivity.getPackageName());
        return thisActivity.getString(id);
    }

    /** Restores the purchases through the game, then tells the settings screen it is done. */
    public static void restoreOnCocosActivity() {
        SettingsActivity.restore();
        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(new Intent("restoreComplete"));
    }
}
