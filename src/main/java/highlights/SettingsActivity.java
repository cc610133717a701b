/*
 * Runs the settings screen and links its controls to native game code. The music switch shows and
 * flips the native music state. Reset asks for confirmation first. Restore shows a progress dialog
 * that stays up until a local "restoreComplete" broadcast dismisses it. onCreate registers that
 * receiver before the restore button can be tapped, and every pause reports to native code through
 * closeSettingsCallback.
 */
package highlights;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cocos2dx.cpp.AppActivity;

import com.netease.boogu.monsterday.R;

public class SettingsActivity extends Activity {
    /**
     * Set in onCreate before any click can fire; the reset dialog uses it as its context and to
     * load its strings.
     */
    static SettingsActivity thisActivity;
    /**
     * Stays null until restore is first tapped. The receiver checks for null, so a broadcast that
     * arrives with no dialog shown does nothing.
     */
    private ProgressDialog waitingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** Analytics */
        AppActivity.trackScreenGAJNI("Settings");

        setContentView(R.layout.settings_view);

        // Broadcast receiver to close modal dialog when restore is complete.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }
            };
        };

        // Only in-process broadcasts with the "restoreComplete" action reach this receiver and
        // close the waiting dialog.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("restoreComplete"));

        final Switch musicSwitch = findViewById(R.id.musicSwitch);
        // The switch takes its state here, before its listener is attached below, so this
        // setChecked does not call toogleMusic.
        if(isMusicOn())
        {
            musicSwitch.setChecked(true);
        }
        else
        {
            musicSwitch.setChecked(false);
        }


        thisActivity = this;

        TextView resetGameButton = findViewById(R.id.resetGame);
        resetGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Analytics */
                AppActivity.trackEventGAJNI("Settings", "Game reset request", "");

                AlertDialog alertDialog = new AlertDialog.Builder(thisActivity)
                        .setTitle(thisActivity.getResources().getString(R.string.Reset))
                        .setMessage(thisActivity.getResources().getString(R.string.ResetWarning))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                /** Analytics */
                                AppActivity.trackEventGAJNI("Settings", "Game reset approve", "");
                                resetGame();
                            }
                        })
                        .setNegativeButton(thisActivity.getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                /** Analytics */
                                AppActivity.trackEventGAJNI("Settings", "Game reset abort", "");
                            }
                        })
                        .create();

                // Show the dialog without focus so it keeps the game's system UI visibility.
                alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                alertDialog.show();
                alertDialog.getWindow().getDecorView().setSystemUiVisibility(AppActivity.thisActivity.getWindow().getDecorView().getSystemUiVisibility());
                // The flag is cleared only after show and after the game window's system UI flags
                // have been copied to the dialog, so the dialog becomes touchable again.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });

        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is ignored and native code just flips its own state, so the switch and
                // the music state match only while each switch change causes exactly one toggle.
                toogleMusic();
            }
        });

        TextView restoreButton = findViewById(R.id.restoreButton);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is indeterminate and has an empty title; only the broadcast receiver
                // dismisses it.
                waitingDialog = ProgressDialog.show(SettingsActivity.this, "",
                        AppActivity.getLocalizedTextJNI("wait"), true);

                // The restore runs through the game activity, and its end is reported back by the
                // "restoreComplete" broadcast.
                AppActivity.restoreOnCocosActivity();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // This runs on every pause, including when another window covers the screen, not only when
        // the user leaves settings.
        closeSettingsCallback();
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate goes with this screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    // Native Methods
    public static native boolean closeSettingsCallback();
    public static native boolean isMusicOn();
    public static native void toogleMusic();
    public static native void restore();
    public static native void resetGame();

    // Broadcast receiver
    BroadcastReceiver mMessageReceiver = null;
}
