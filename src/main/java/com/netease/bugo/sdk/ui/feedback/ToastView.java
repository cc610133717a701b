/*
 * Draws a toast body: a text with an optional icon on a translucent black rounded background.
 * onMeasure sizes it in two passes, first capped at 285dp wide and exactly 54dp high, then, when
 * the text fits on one line, measured again at exactly 30dp high. Both sizes grow by 1.5 on large
 * screens. The measure result sets round, which onSizeChanged reads to pick between a pill shape
 * and fixed 10dp corners.
 */
package com.netease.bugo.sdk.ui.feedback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.FontManager;
import com.netease.bugo.sdk.util.DisplayUtils;

public class ToastView extends LinearLayout {
    private TextView text;
    private ImageView icon;
    private int layoutId = R.layout.bugo_toast;
    private ShapeDrawable background;
    private boolean round = false;

    public ToastView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(layoutId, this, true);
        text = view.findViewById(R.id.textView1);
        icon = view.findViewById(R.id.imageView1);
        text.setGravity(Gravity.CENTER);
        icon.setVisibility(GONE);
        FontManager.getInstance().applyFont(text);

        background = new ShapeDrawable();
        // Alpha 0x99 over black gives a see-through dark fill.
        background.getPaint().setColor(Color.parseColor("#99000000"));
        background.getPaint().setStyle(Paint.Style.FILL);
        background.getPaint().setAntiAlias(true);
        setBackground(background);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        float ratio = 1;
        if (DisplayUtils.isLargeScreen(getContext())) {
            ratio = 1.5f;
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.dp2px(getContext(), 285 * ratio), MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.dp2px(getContext(), 54 * ratio), MeasureSpec.EXACTLY);

        // Side padding of 3dp is set again on every measure, since a one-line pass below sets the
        // left padding to 0.
        int padding = DisplayUtils.dp2px(getContext(), 3);
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());

        super.onMeasure(widthSpec, heightSpec);

        // The line count comes from the text as laid out by the first pass.
        if (text.getLineCount() <= 1) {
            setPadding(0, getPaddingTop(), getPaddingRight(), getPaddingBottom());
            Log.e("paddingRight: ", getPaddingRight() + "");
            MarginLayoutParams layoutParams = ((MarginLayoutParams) icon.getLayoutParams());
            layoutParams.topMargin = DisplayUtils.dp2px(getContext(), 8 * ratio);
            icon.setLayoutParams(layoutParams);
            // Example: on a normal screen a one-line toast becomes 30dp high instead of 54dp.
            int heightSpec2 = MeasureSpec.makeMeasureSpec(DisplayUtils.dp2px(getContext(), 30 * ratio), MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, heightSpec2);
        } else {
            // Nothing here sets round back to false, so after a multi-line measure the view keeps
            // the 10dp corners.
            round = true;
            MarginLayoutParams layoutParams = ((MarginLayoutParams) icon.getLayoutParams());
            layoutParams.topMargin = DisplayUtils.dp2px(getContext(), 8 * ratio);
            icon.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float ratio = 1;
        if (DisplayUtils.isLargeScreen(getContext())) {
            ratio = 1.5f;
        }
        if (round) {
            float radius = DisplayUtils.dp2px(getContext(), 10 * ratio);
            background.setShape(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
        } else {
            // Half the height makes the ends full semicircles: a 30dp-high toast gets 15dp radii.
            float radius = h / 2f;
            background.setShape(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
        }
    }

    public void setImageResource(int img) {
        // A positive resource id shows the icon and left-aligns the text; zero or less hides the
        // icon and centres the text again.
        if (img > 0) {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(img);
            text.setGravity(Gravity.LEFT);
        } else {
            icon.setVisibility(GONE);
            text.setGravity(Gravity.CENTER);
        }
    }

    public void setText(CharSequence s) {
        text.setText(s);
    }
}
