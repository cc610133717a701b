/*
 * Launches AppActivity through Robolectric's full create-start-resume setup and checks that it
 * publishes itself in the static thisActivity field. It then prints the content view tree to
 * standard output and clicks the content view's first child. The test asserts that the click
 * starts SettingsActivity; Robolectric records that intent instead of launching the activity.
 * print walks the tree depth-first, indenting two spaces per level.
 */
package cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.bugo.sdk.core.TestSdk;

import highlights.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Starts the app as the launcher does and prints what it shows (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchesAndOpensSettings() throws Exception {
        TestSdk.reset();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Setup must have stored this very instance in the static field, not a copy or an earlier
        // activity.
        assertSame(activity, AppActivity.thisActivity);
        View content = activity.findViewById(android.R.id.content);
        print(content, "");
        ((ViewGroup) content).getChildAt(0).performClick();
        // The shadow returns the intent the click recorded; a click that started nothing would
        // make getComponent() fail on null.
        assertEquals(SettingsActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    static void print(View view, String indent) {
        // Any TextView subclass, buttons included, gets its text quoted after the class name;
        // other views print the name alone.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            // Recursion visits each child in index order, so the printed order matches the
            // on-screen child order within every group.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
