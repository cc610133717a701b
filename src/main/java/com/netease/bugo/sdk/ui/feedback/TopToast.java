/*
 * Shows a short message as a system Toast near the top of the screen, 12dp below the top edge,
 * with a custom ContentView as the toast's view. Callers get an instance from create and then call
 * show, since the constructor is private. ContentView inflates its layout, applies the shared font
 * and measures itself no wider than the full display and exactly 32dp high, or 48dp on large
 * screens.
 */
package com.netease.bugo.sdk.ui.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.FontManager;
import com.netease.bugo.sdk.util.DisplayUtils;

public class TopToast {
    private ContentView view;
    private Toast toast;

    @SuppressLint("InflateParams")
    private TopToast(Context context, CharSequence content, int duration) {
        toast = new Toast(context);
        view = new ContentView(context);
        view.setText(content);
        // duration is passed straight to Toast, so it takes Toast's own duration values.
        toast.setDuration(duration);
        toast.setView(view);
        // Asks that the toast's view be laid out as if its window were fullscreen.
        toast.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        toast.setGravity(Gravity.TOP, 0, DisplayUtils.dp2px(context, 12));
    }

    public class ContentView extends LinearLayout {

        private TextView textView;

        public ContentView(@NonNull Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.bugo_top_toast, this, true);
            textView = view.findViewById(R.id.textView);
            FontManager.getInstance().applyFont(textView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            float ratio = 1;
            if (DisplayUtils.isLargeScreen(getContext())) {
                ratio = 1.5f;
            }
            Point point = new Point();
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
            int width = point.x;

            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.dp2px(getContext(), 32 * ratio), MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, heightSpec);
        }

        public void setText(CharSequence content) {
            textView.setText(content);
        }
    }

    public static TopToast create(Context context, CharSequence content, int duration) {
        return new TopToast(context, content, duration);
    }

    public void show() {
        toast.show();
    }

}
