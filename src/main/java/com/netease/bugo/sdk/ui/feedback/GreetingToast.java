/*
 * Shows a centered toast that greets a user by name, with the name in the main text color and, for
 * VIP users, a VIP icon drawn inline before it. makeText captures the name and builds the toast
 * around a GreetingView; show picks the VIP or plain message, builds a SpannableString whose span
 * offsets depend on the fixed template, and displays the toast. GreetingView fixes its size to
 * 240dp wide and 60dp or 40dp high, scaled by 1.5 on large screens, and rounds its translucent
 * background to match. VipIconSpan sizes the icon to the text line height.
 */
package com.netease.bugo.sdk.ui.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.FontManager;
import com.netease.bugo.sdk.util.DisplayUtils;

import java.util.Locale;

public class GreetingToast {
    private Toast toast;
    private GreetingView greetingView;
    private String userName;

    @SuppressLint("InflateParams")
    private GreetingToast(Context context, CharSequence text, int duration) {
        greetingView = new GreetingView(context);
        // The name is kept as a plain String, so any spans on text are dropped; its length drives
        // the color span offsets below.
        userName = text.toString();
        toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(greetingView);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public static GreetingToast makeText(Context context, CharSequence text, int duration) {
        return new GreetingToast(context, text, duration);
    }

    private void showVipGreeting() {
        // The offsets below depend on this template: <icon> takes indices 5 to 10, so the name
        // starts at 11. Example: the name Ann is colored over 11 to 14.
        String vip = "嗨，尊贵的<icon>%s\n欢迎进入东东世界";
        String text = String.format(Locale.CHINA, vip, userName);
        SpannableString spannableText = new SpannableString(text);
        VipIconSpan vipIconSpan = new VipIconSpan(greetingView.getContext(), R.drawable.bugo_icon_96_vip, ImageSpan.ALIGN_CENTER);
        // The image span covers the six characters of the <icon> placeholder, so the icon is drawn
        // in place of the marker text.
        spannableText.setSpan(vipIconSpan, 5, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(greetingView.getContext().getResources().getColor(R.color.BugoColorTextMain));
        spannableText.setSpan(foregroundSpan, 11,
                11 + userName.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        greetingView.setMessage(spannableText);
        toast.show();
    }

    private void showPlainGreeting() {
        String plain = "嗨，%s 欢迎进入东东世界";
        String text = String.format(Locale.CHINA, plain, userName);
        SpannableString spannableText = new SpannableString(text);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(greetingView.getContext().getResources().getColor(R.color.BugoColorTextMain));
        // The name starts right after the two leading characters; for a four-character name the
        // colored span is 2 to 6.
        int start = 2;
        spannableText.setSpan(foregroundSpan, start,
                start + userName.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        greetingView.setMessage(spannableText);
        toast.show();
    }

    /**
     * Each call builds a fresh message and shows the same toast instance again.
     */
    public void show(boolean isVip) {
        if (isVip) {
            showVipGreeting();
        } else {
            showPlainGreeting();
        }
    }

    class GreetingView extends LinearLayout {
        private TextView textView;
        private ShapeDrawable background;
        private boolean multiLine = false;

        public GreetingView(@NonNull Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);

            View contentView = inflater.inflate(R.layout.bugo_greeting_toast, this, true);
            textView = contentView.findViewById(R.id.textView);
            textView.setGravity(Gravity.CENTER);

            FontManager.getInstance().applyFont(textView);

            background = new ShapeDrawable();
            // Alpha 0x99 over black gives a translucent dark fill; the shape is set in
            // onSizeChanged once the size is known.
            background.getPaint().setColor(Color.parseColor("#99000000"));
            background.getPaint().setStyle(Paint.Style.FILL);
            background.getPaint().setAntiAlias(true);
            setBackground(background);
        }

        public void setMessage(CharSequence text) {
            textView.setText(text);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            float scale = DisplayUtils.isLargeScreen(getContext()) ? 1.5f : 1f;
            // The first pass uses the full 60dp height to learn how many lines the text needs; a
            // single line triggers a second pass at 40dp. On a large screen that is 360dp by 90dp,
            // then 360dp by 60dp.
            int maxWidthSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.dp2px(getContext(), 240 * scale), MeasureSpec.EXACTLY);
            int normalHeightSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.dp2px(getContext(), 60 * scale), MeasureSpec.EXACTLY);
            super.onMeasure(maxWidthSpec, normalHeightSpec);


            if (textView.getLineCount() <= 1) {
                // Only the left padding is zeroed for single-line text; the other sides keep their
                // values.
                setPadding(0, getPaddingTop(), getPaddingRight(), getPaddingBottom());
                Log.e("paddingRight: ", ""+ getPaddingRight());
                int compactHeight = DisplayUtils.dp2px(getContext(), 40 * scale);
                int compactHeightSpec = MeasureSpec.makeMeasureSpec(compactHeight, MeasureSpec.EXACTLY);
                super.onMeasure(maxWidthSpec, compactHeightSpec);
            } else {
                // onSizeChanged reads this flag to choose the corner radius.
                multiLine = true;
            }

        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float scale = DisplayUtils.isLargeScreen(getContext()) ? 1.5f : 1f;
            if (multiLine) {
                // Multi-line messages get 10dp corners (15dp on large screens); single-line ones
                // use half the height, so a 40dp view gets 20dp radii and fully rounded ends.
                float round = DisplayUtils.dp2px(getContext(), 10 * scale);
                background.setShape(new RoundRectShape(new float[]{round, round, round, round, round, round, round, round}, null, null));
            } else {
                float round = h / 2f;
                background.setShape(new RoundRectShape(new float[]{round, round, round, round, round, round, round, round}, null, null));
            }

        }
    }

    class VipIconSpan extends ImageSpan {

        /**
         * Gap in pixels, 4dp, reserved on both sides of the icon.
         */
        private int padding;
        private Drawable icon;

        public VipIconSpan(@NonNull Context context, @DrawableRes int resourceId, int verticalAlignment) {
            super(context, resourceId, verticalAlignment);
            padding = DisplayUtils.dp2px(context, 4);
            icon = getDrawable();
        }


        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            // Relies on getSize having set the icon bounds first; save and restore keep the
            // translation from affecting later drawing.
            canvas.save();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            Log.e("rect", "lert" + icon.getBounds().left + " top " + icon.getBounds().top);
            int transY;

            // By default the icon's bottom sits on the line bottom; baseline alignment lifts it by
            // the font descent.
            transY = bottom - icon.getBounds().bottom;
            if (mVerticalAlignment == ALIGN_BASELINE) {
                transY -= fm.descent;
            } else if (mVerticalAlignment == ALIGN_CENTER) {
                // Center the icon on the text line
                transY = (y + fm.ascent + y + fm.descent) / 2 - icon.getBounds().bottom / 2;
            }

            canvas.translate(x + padding, transY);
            icon.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The icon becomes a square as tall as the font's top-to-bottom extent: with fm.top
            // -30 and fm.bottom 8 it is 38px square. When fm is null the previous bounds are kept.
            if (fm != null) {
                int h = fm.bottom - fm.top;
                icon.setBounds(0, 0, h, h);
            }
            // The width is the icon plus one padding on each side; draw shifts by one padding, so
            // the other becomes trailing space.
            return icon.getBounds().right + padding + padding;
        }
    }
}
