/*
 * Tests the SDK's dialog fragments as UI opens them for Lua, finding each by its tag in the game's
 * fragment manager and pressing its views. Each click idles the main looper and returns what rec
 * recorded, so an assertion pairs a button with its callback arguments and the /ui/close dispatch.
 * Covered are message dialogs opened from Lua and from Java, the loading and resume-order dialogs,
 * and the arithmetic question dialog with Chinese numerals and a number pad.
 */
package com.netease.bugo.sdk.lua.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.dialog.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The SDK's dialogs, opened as the Lua side opens them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private LuaHost host;

    /**
     * Null once the fragment is removed, which the tests use to show a dialog has closed.
     */
    private Dialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) host.game.getFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    /**
     * Needs a shown dialog: with a missing tag, dialog() is null and this throws.
     */
    private View view(String tag, int id) {
        return dialog(tag).findViewById(id);
    }

    private String text(String tag, int id) {
        return ((TextView) view(tag, id)).getText().toString();
    }

    /**
     * Idling runs what the click posts to the main thread before the records are taken.
     */
    private String click(String tag, int id) throws Exception {
        view(tag, id).performClick();
        LuaHost.idle();
        return host.take();
    }

    @Test
    public void messageDialogFromLua() throws Exception {
        host = new LuaHost();
        // Callbacks get "t" first; true shows the close button, which the second case hides by
        // passing false.
        assertEquals(0, host.ui.showDialog(host.rec, "t", "md", "Title",
                "see <a href=\"http://a.b/\">terms</a>", true, "OK", "NO", host.rec)[0]);
        LuaHost.idle();
        assertEquals("Title", text("md", R.id.dialog_title));
        assertEquals("NO", text("md", R.id.dialog_left_btn));
        TextView content = (TextView) view("md", R.id.dialog_content);
        assertEquals("see terms", content.getText().toString());
        // The HTML anchor becomes a ClickableSpan drawn in the dialog link color; clicking it
        // records the tag and the url.
        ClickableSpan link = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0];
        TextPaint paint = new TextPaint();
        link.updateDrawState(paint);
        assertEquals(host.game.getResources().getColor(R.color.ddlColorDialogLinkText), paint.getColor());
        link.onClick(content);
        assertEquals("t http://a.b/", host.take());
        // The close button reports 2, then the view manager dispatches /ui/close and removes the
        // fragment.
        assertEquals("t 2; /ui/close md", click("md", R.id.dialog_close_btn));
        assertNull(dialog("md"));

        // No title, no cancel text, no close button: the dialog has only its confirm button.
        host.ui.showDialog(host.rec, "t", "md2", "", "plain", false, "OK", null, null);
        LuaHost.idle();
        assertEquals(View.GONE, view("md2", R.id.dialog_title).getVisibility());
        assertEquals(View.GONE, view("md2", R.id.dialog_left_btn).getVisibility());
        assertEquals(View.GONE, view("md2", R.id.dialog_close_btn).getVisibility());
        // The view manager keeps the dialog under its tag as a MessageDialog.
        assertFalse(BugoSdk.getInstance().getViewManager().getView("md2").getClass() != MessageDialog.class);
        // The confirm button reports 0.
        assertEquals("t 0; /ui/close md2", click("md2", R.id.dialog_right_btn));
    }

    @Test
    public void javaMessageDialogStaysUntilTheViewManagerClosesIt() throws Exception {
        host = new LuaHost();
        final List<Integer> clicks = new ArrayList<>();
        // Built from Java: the left button reports 1 and the right 0, and neither dismisses the
        // dialog.
        MessageDialog.newInstance(new MessageDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int buttonType) {
                clicks.add(buttonType);
            }

            @Override
            public void onLinkClick(String url) {
            }
        }, "mj", "T", "C", false, "OK", "NO", false).show(host.game.getFragmentManager(), "mj");
        LuaHost.idle();
        click("mj", R.id.dialog_left_btn);
        click("mj", R.id.dialog_right_btn);
        assertEquals("[1, 0]", clicks.toString());
        assertTrue(dialog("mj").isShowing());
        // Only closeView removes it, recording /ui/close; a second close answers -1 because the
        // tag is no longer held.
        assertEquals(0, host.ui.closeView("mj")[0]);
        LuaHost.idle();
        assertNull(dialog("mj"));
        assertEquals("/ui/close mj", host.take());
        assertEquals(-1, host.ui.closeView("mj")[0]);
    }

    @Test
    public void loadingAndResumeOrder() throws Exception {
        host = new LuaHost();
        host.ui.showLoading("ld", "载入中");
        LuaHost.idle();
        // Back does not dismiss the loading dialog.
        dialog("ld").onBackPressed();
        assertTrue(dialog("ld").isShowing());
        // closeLoading answers 0 and dispatches nothing.
        assertEquals(0, host.ui.closeLoading("ld")[0]);
        LuaHost.idle();
        assertNull(dialog("ld"));
        assertEquals("", host.take());

        host.ui.showResumeOrder(host.rec, "o", "ro", "道具", "金币", "微信", "6元");
        LuaHost.idle();
        // The product name shows the fourth text argument and the price the last.
        assertEquals("金币", text("ro", R.id.product_name));
        assertEquals("6元", text("ro", R.id.pay_price));
        // Left reports 1 and closes the dialog; a new one is shown so that right can report 0.
        assertEquals("o 1", click("ro", R.id.dialog_left_btn));
        assertNull(dialog("ro"));
        host.ui.showResumeOrder(host.rec, "o", "ro", "道具", "金币", "微信", "6元");
        LuaHost.idle();
        assertEquals("o 0", click("ro", R.id.dialog_right_btn));
    }

    @Test
    public void mathQuestion() throws Exception {
        host = new LuaHost();
        // 105 × 20 = 2100: operator 1 shows ×, operator 2 shows ÷, and the operands appear as
        // Chinese numerals.
        host.ui.showAnswerQuestion("q", "mq", "{\"leftNum\":105,\"operator\":1,\"rightNum\":20,\"result\":2100,"
                + "\"extra\":{\"appName\":\"App\",\"appInfo\":\"info\",\"localIcon\":true}}", "算一算");
        LuaHost.idle();
        assertEquals("一百零五", text("mq", R.id.text_view_first));
        assertEquals("二十", text("mq", R.id.text_view_second));
        assertEquals("×", text("mq", R.id.text_view_symbol));
        assertEquals("算一算", text("mq", R.id.title));
        assertEquals(View.VISIBLE, view("mq", R.id.app_group).getVisibility());
        // Clear stays invisible until a digit is typed.
        assertEquals(View.INVISIBLE, view("mq", R.id.clear).getVisibility());
        click("mq", R.id.num7);
        assertEquals(View.VISIBLE, view("mq", R.id.clear).getVisibility());
        click("mq", R.id.clear);
        assertEquals("", text("mq", R.id.text_view_result));
        // 210 is not 2100, so 400 ms later nothing is recorded; the fourth 0 makes 2100 and the
        // answer is recorded.
        for (int id : new int[]{R.id.num2, R.id.num1, R.id.num0}) {
            click("mq", id);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("", host.take());
        click("mq", R.id.num0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("/algorithmRule_answer_question/answer_question q mq 2100", host.take());
        DialogFragment shown = (DialogFragment) host.game.getFragmentManager().findFragmentByTag("mq");
        // The close button records click_close, then the view manager closes the dialog.
        assertEquals("/algorithmRule_answer_question/click_close q mq; /ui/close mq", click("mq", R.id.close_btn));
        // Shown again, the same dialog takes digits from its new number pad.
        shown.show(host.game.getFragmentManager(), "mq");
        LuaHost.idle();
        click("mq", R.id.num7);
        assertEquals("7", text("mq", R.id.text_view_result));

        // 100010 ÷ 7 gives 14287 (7 × 14287 = 100009); with no extra the app group is gone.
        host.ui.showAnswerQuestion("q", "mq2", "{\"leftNum\":100010,\"operator\":2,\"rightNum\":7,\"result\":14287}", "");
        LuaHost.idle();
        assertEquals("一十万零一十", text("mq2", R.id.text_view_first));
        assertEquals("÷", text("mq2", R.id.text_view_symbol));
        assertEquals(View.GONE, view("mq2", R.id.app_group).getVisibility());
    }
}
