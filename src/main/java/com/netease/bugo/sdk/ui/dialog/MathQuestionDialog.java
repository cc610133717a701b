/*
 * Shows a multiplication or division question with a digit pad and reports the typed answer
 * through BugoSdk dispatch events. onCreate parses the "data" JSON argument into the operands,
 * operator, expected answer length and optional app details, and onCreateDialog binds the views
 * and fills them through refreshViews. Each digit tap appends to the answer, and once the answer
 * has as many digits as the result, the number is dispatched after a short delay. loadQuestion
 * swaps in a new question on the live dialog. Teardown notifies the DismissListener and dispatches
 * /ui/close; this dialog does not register with the view manager.
 */
package com.netease.bugo.sdk.ui.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bugo.sdk.BugoSdk;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.FontManager;
import com.netease.bugo.sdk.util.DebugUtils;
import com.netease.bugo.sdk.util.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MathQuestionDialog extends DialogFragment {
    /**
     * operator 1 is shown as multiplication; any other value is shown as division.
     */
    private int leftNum, rightNum, operator;
    private String title, appName, appInfo, icon, data, vid;
    /**
     * Digit count of the expected result; an answer is sent when the typed text reaches exactly
     * this length. It stays 0 until a question parses, and at 0 no answer is ever sent.
     */
    private int answerLength;
    private TextView leftText, rightText, symbolText, appNameView, titleText, appInfoView, resultText;
    private ImageView iconView, titleImage;
    private boolean localIcon = false;
    /**
     * Filled so that index i holds the pad button for digit i.
     */
    List<View> numberViews = new ArrayList<>(10);
    private View appGroup, questionGroup, resultGroup, clearButton;
    private EditText inputCursor;
    /**
     * Called from onDestroyView, so it fires on every teardown, including the one the close button
     * causes.
     */
    public DismissListener listener;
    /**
     * Value of the "ctx" argument, passed back unchanged as the first element of both the answer
     * and close-button dispatches.
     */
    private Object callContext;

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * Needs the views from onCreateDialog and an attached activity, because refreshViews writes to
     * those views and shakeView uses the activity. The typed answer is cleared and the question
     * group shakes to mark the change.
     */
    public void loadQuestion(String data) {
        parseQuestion(data);
        refreshViews();
        shakeView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            data = bundle.getString("data", null);
            vid = bundle.getString("vid", null);
            title = bundle.getString("title", null);
            callContext = bundle.getSerializable("ctx");
            parseQuestion(data);
        }
    }

    private String formatNumber(long num) {
        // With trim10 false a leading 一 is kept, so 15 is shown as 一十五 rather than 十五.
        return formatChineseNumber(num, false);
    }

    @NonNull
    @SuppressLint({"ClickableViewAccessibility", "NewApi"})
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.bugo_dialog_question);
        View v = getActivity().getLayoutInflater().inflate(R.layout.bugo_dialog_question, null);
        titleImage = v.findViewById(R.id.title_image);
        builder.setView(v);
        appGroup = v.findViewById(R.id.app_group);
        appNameView = v.findViewById(R.id.app_name);
        FontManager.getInstance().applyFont(appNameView);
        iconView = v.findViewById(R.id.icon);
        appInfoView = v.findViewById(R.id.app_info);
        questionGroup = v.findViewById(R.id.question_group);
        titleText = v.findViewById(R.id.title);
        FontManager.getInstance().applyFont(titleText);
        leftText = v.findViewById(R.id.text_view_first);
        FontManager.getInstance().applyFont(leftText);
        rightText = v.findViewById(R.id.text_view_second);
        FontManager.getInstance().applyFont(rightText);
        symbolText = v.findViewById(R.id.text_view_symbol);
        FontManager.getInstance().applyFont(symbolText);
        resultGroup = v.findViewById(R.id.result_group);
        resultText = v.findViewById(R.id.text_view_result);

        ImageView closeBtn = v.findViewById(R.id.close_btn);
        inputCursor = v.findViewById(R.id.cursor);

        //禁用光标选中，但是不禁用光标（即外部键盘输入
        inputCursor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        FontManager.getInstance().applyFont(resultText);
        FontManager.getInstance().applyFont(inputCursor);
        // From Lollipop on, focusing the field does not open the on-screen keyboard, which leaves
        // the digit pad as the touch input; older versions skip both calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            inputCursor.setShowSoftInputOnFocus(false);
            //允许获取焦点
            inputCursor.setFocusable(true);
        }

        //延时后请求焦点
        Observable.timer(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        inputCursor.requestFocus();
                    }
                });

        // A dialog built again for the same fragment replaces the old number pad.
        numberViews.clear();
        numberViews.add(v.findViewById(R.id.num0));
        numberViews.add(v.findViewById(R.id.num1));
        numberViews.add(v.findViewById(R.id.num2));
        numberViews.add(v.findViewById(R.id.num3));
        numberViews.add(v.findViewById(R.id.num4));
        numberViews.add(v.findViewById(R.id.num5));
        numberViews.add(v.findViewById(R.id.num6));
        numberViews.add(v.findViewById(R.id.num7));
        numberViews.add(v.findViewById(R.id.num8));
        numberViews.add(v.findViewById(R.id.num9));
        // Each listener captures its own digit through the final copy num, because the changing
        // loop variable cannot be captured. The cast requires every pad view in the layout to be a
        // TextView.
        for (int i = 0; i <= 9; i++) {
            final int num = i;
            numberViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appendDigit(num);
                }
            });
            FontManager.getInstance().applyFont((TextView) numberViews.get(i));
        }

        clearButton = v.findViewById(R.id.clear);
        // Clear empties the whole answer rather than removing one digit.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultText.setText("");
                updateResultState();
            }
        });
        final Dialog dialog = builder.create();
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal leads to onDestroyView, so a close tap sends click_close here and
                // /ui/close from teardown.
                dismissAllowingStateLoss();
                BugoSdk.getInstance().dispatch("/algorithmRule_answer_question/click_close", new Object[]{callContext, vid});
            }
        });
        // Fills the views from the question parsed in onCreate; if nothing was parsed, both
        // operands show 零.
        refreshViews();

        // IMMERSIVE_STICKY exists only from KitKat on, so older versions set the same hiding flags
        // without sticky immersive mode and add low-profile mode instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY //沉浸式模式
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;    //隐藏状态栏
            dialog.getWindow().getDecorView().setSystemUiVisibility(flags);
        } else {
            int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            dialog.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        return dialog;
    }

    private void refreshViews() {
        leftText.setText(formatNumber(leftNum));
        rightText.setText(formatNumber(rightNum));
        titleText.setText(title);
        // The app row shows only when the question's extra carried appName. For the icon,
        // localIcon takes priority over the file path in icon; with neither, the image view keeps
        // what it already held.
        if (appName == null) {
            appGroup.setVisibility(View.GONE);
        } else {
            appGroup.setVisibility(View.VISIBLE);
            appNameView.setText(appName);
            appInfoView.setText(appInfo);
            if (localIcon) {
                iconView.setImageDrawable(DebugUtils.getAppIcon(iconView.getContext()));
            } else if (icon != null && icon.length() > 0) {
                iconView.setImageDrawable(Drawable.createFromPath(icon));
            }
        }
        symbolText.setText(operator == 1 ? "×" : "÷");
        // Each refresh discards the typed answer, so every new question starts with an empty
        // answer.
        resultText.setText("");
        updateResultState();
    }

    private void appendDigit(int digit) {
        // Taps beyond the expected length keep appending but send nothing, because only the exact
        // length triggers a dispatch.
        final String answer = resultText.getText().toString() + digit;
        resultText.setText(answer);
        updateResultState();
        // Example: result 56 gives answerLength 2, so tapping 5 then 6 sends 56 after 400 ms. The
        // string is captured at tap time, so clearing during the delay does not change what is
        // sent.
        if (resultText.getText().length() == answerLength) {
            resultText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BugoSdk.getInstance().dispatch("/algorithmRule_answer_question/answer_question", new Object[]{callContext, vid, Integer.parseInt(answer)});
                }
            }, 400);
        }
    }

    private void updateResultState() {
        if (resultText.getText().length() == 0) {
            titleImage.setImageResource(R.drawable.dialog_title1);
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            titleImage.setImageResource(R.drawable.dialog_title2);
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the digit count of result is kept. Extra keys are applied only when present, so a later
     * question without them keeps the earlier app details. On a JSONException, fields read before
     * the failing key hold new values and the rest keep their old ones.
     */
    private void parseQuestion(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            leftNum = jsonObject.getInt("leftNum");
            operator = jsonObject.getInt("operator");
            rightNum = jsonObject.getInt("rightNum");
            answerLength = String.valueOf(jsonObject.getInt("result")).length();
            if (jsonObject.has("extra")) {
                JSONObject extra = jsonObject.getJSONObject("extra");
                if (extra.has("appName"))
                    appName = extra.getString("appName");
                if (extra.has("appInfo"))
                    appInfo = extra.getString("appInfo");
                if (extra.has("icon"))
                    icon = extra.getString("icon");
                if (extra.has("localIcon"))
                    localIcon = extra.getBoolean("localIcon");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Digits are grouped in fours, so unitNames[k] is the unit for the digit k places left of the
     * units digit, with group units at positions 4, 8 and 12.
     */
    public int groupSize = 4;
    public String[] unitNames = new String[]{
            "个", "十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千", "万"
    };
    public String[] digitNames = new String[]{
            "零", "一", "二", "三", "四", "五", "六", "七", "八", "九"
    };

    private String formatChineseNumber(long num, boolean trim10) {
        String[] arr = splitNumberWords(num, trim10);
        StringBuffer buffer = new StringBuffer(32);
        for (String a : arr) {
            buffer.append(a);
        }
        return buffer.toString();
    }

    /**
     * Walks the digits from the units digit upward, adding each unit and then its digit, so
     * reversing the list gives reading order. A zero digit adds no unit and adds 零 only when the
     * next lower digit is non-zero, so a run of zeros reads as one 零. A trailing 零 or 个 is removed
     * at the end. Example 105: the walk gives 个 五 零 百 一, reversed to 一 百 零 五 个, and dropping 个
     * leaves 一百零五. Values must be non-negative, because single digits index digitNames directly.
     */
    private String[] splitNumberWords(long num, boolean trim10) {
        //小于10直接返回汉字
        if (num < 10) {
            return new String[]{digitNames[(int) num]};
        }
        char[] chars = String.valueOf(num).toCharArray();
        if (chars.length > unitNames.length) {//大于单位数组的长度本函数无法处理。
            // Numbers with up to 13 digits are written out; a longer one gives an empty array, and
            // formatChineseNumber returns an empty string.
            return new String[0];
        }
        List<String> arr = new ArrayList<>(chars.length * 2);
        boolean lastAppendUnit = false;
        for (int i = chars.length - 1; i >= 0; i--) {
            char c = chars[i];
            String w = digitNames[c - '0'];
            int unitIndex = chars.length - i - 1;//第几个字
            String u = unitNames[unitIndex];
            boolean isZero = c == '0';
            boolean lowerDigitIsZero = (i + 1 < chars.length && chars[i + 1] == '0');
            // At a group position the unit is added even for a zero digit, so 1000000 still gets 万
            // from the zero at position 4.
            boolean mid = unitIndex >= groupSize && unitIndex % groupSize == 0;
            // When a group unit is directly followed by the next one, the lower group was all
            // zeros. That unit is dropped and a single 零 stands in for it, unless the element now
            // at the end is already 零. Example: without this, 100000000 would read 一亿万; with it,
            // it reads 一亿.
            if (mid && lastAppendUnit) {
                int size = arr.size();
                arr.remove(size - 1);
                if (!digitNames[0].equals(arr.get(size - 2))) {
                    arr.add(digitNames[0]);
                }
            }
            if (!mid && isZero) {

            } else {
                arr.add(u);
                lastAppendUnit = mid;
            }
            if (!isZero || ((!lowerDigitIsZero) && !mid)) {
                arr.add(w);
                lastAppendUnit = false;
            }
        }
        Collections.reverse(arr);
        int last = arr.size() - 1;
        String lastWord = arr.get(last);
        if (digitNames[0].equals(lastWord) || unitNames[0].equals(lastWord)) {
            arr.remove(last);
        }
        // Removes a leading 一 before 十, so 一十五 becomes 十五; arr has at least two entries here
        // because num is at least 10.
        if (trim10) {
            String first = arr.get(0), second = arr.get(1);
            if (first.equals(digitNames[1]) && second.startsWith(unitNames[1])) {
                arr.remove(0);
            }
        }
        return arr.toArray(new String[0]);
    }

    private void shakeView() {
        // Swings the question group 7 dp to each side and back over 300 ms, ending at its rest
        // position.
        int base = DisplayUtils.dp2px(getActivity(), 7.0F);
        Animator animator = ObjectAnimator.ofFloat(questionGroup, "translationX", 0, -base, 0, base, 0, -base, 0);
        animator.setDuration(300).setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    public void onDestroyView() {
        if (listener != null) {
            listener.onDismiss();
        }
        BugoSdk.getInstance().dispatch("/ui/close", new String[]{vid});
        super.onDestroyView();
    }

    public interface DismissListener {
        void onDismiss();
    }
}
