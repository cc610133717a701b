/*
 * Adds a panel with a description text and a time text on top of an activity's content, inflated
 * from the probation toast layout and attached directly to the window's decor view. It is on
 * screen as soon as it is constructed; the setters or bindJson fill it, and dismiss takes it off.
 */
package com.netease.bugo.sdk.ui.feedback;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.FontManager;
import com.netease.bugo.sdk.util.DisplayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProbationPanel {

    private Activity activity;

    private View panelView;

    private TextView descView;
    private TextView timeView;

    public ProbationPanel(Activity activity) {
        this.activity = activity;
        if (panelView == null) {
            // With no parent at inflation, getLayoutParams would be empty, so the params are
            // fetched only after addView has assigned the decor view's default FrameLayout params.
            panelView = View.inflate(this.activity, R.layout.bugo_probation_toast, null);
            FrameLayout decorView = (FrameLayout) this.activity.getWindow().getDecorView();
            decorView.addView(panelView);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) panelView.getLayoutParams();
            layoutParams.topMargin = DisplayUtils.dp2px(this.activity, 0);
            panelView.setLayoutParams(layoutParams);
        }
        descView = panelView.findViewById(R.id.tv_desc);
        timeView = panelView.findViewById(R.id.tv_time);
        FontManager.getInstance().applyFont(descView);
        FontManager.getInstance().applyFont(timeView);
    }

    public void dismiss() {
        FrameLayout decorView = (FrameLayout) this.activity.getWindow().getDecorView();
        // descView and timeView are kept, so later setter calls still succeed but update a view
        // that is no longer shown.
        decorView.removeView(panelView);
        panelView = null;
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }
    public void setTime(String time) {
        timeView.setText(time);
    }

    /**
     * title and detail are both read before either setter runs, so malformed JSON or a missing key
     * changes neither text; the JSONException is only printed. Example: {"title":"Ends
     * soon","detail":"10:00"} shows Ends soon and 10:00.
     */
    public void bindJson(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            String title = jsonObject.getString("title");
            String detail = jsonObject.getString("detail");
            setDesc(title);
            setTime(detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
