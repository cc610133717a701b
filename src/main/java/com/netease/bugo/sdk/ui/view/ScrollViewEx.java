/*
 * A ScrollView that reports each scroll position change to one listener, set through
 * setScrollViewListener.
 */
package com.netease.bugo.sdk.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewEx extends ScrollView {

    ScrollListener listener;

    public ScrollViewEx(Context context) {
        super(context);
    }

    public ScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ScrollViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener gets the new and old horizontal and vertical offsets after ScrollView has
        // handled the change; with no listener set, scrolling works as usual.
        if (listener != null) {
            listener.onScrollPositionChanged(l, t, oldl, oldt);
        }
    }

    public void setScrollViewListener(ScrollListener l) {
        // Setting a new listener replaces the previous one; null stops the reports.
        this.listener = l;
    }

    public interface ScrollListener {
        void onScrollPositionChanged(int l, int t, int oldl, int oldt);
    }
}
