/*
 * Stand-in for the game's native side (C++ on the cocos2d-x engine), which is a host part and not
 * in this project: a Robolectric shadow that answers SettingsActivity's five native methods. It
 * keeps a music state that toogleMusic flips and isMusicOn reads, and counts the calls to reset,
 * restore and close. Restore answers as an unpaid store would: nothing was bought, nothing is
 * restored.
 */
package highlights;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(SettingsActivity.class)
public class ShadowSettingsActivity extends ShadowActivity {
    public static boolean musicOn = true;
    public static int resets;
    public static int restores;
    public static int closes;

    @Implementation
    protected static boolean closeSettingsCallback() {
        closes++;
        return true;
    }

    @Implementation
    protected static boolean isMusicOn() {
        return musicOn;
    }

    @Implementation
    protected static void toogleMusic() {
        musicOn = !musicOn;
    }

    @Implementation
    protected static void restore() {
        restores++; // nothing bought, so nothing to restore
    }

    @Implementation
    protected static void resetGame() {
        resets++;
    }

    public static void reset() {
        musicOn = true;
        resets = restores = closes = 0;
    }
}
