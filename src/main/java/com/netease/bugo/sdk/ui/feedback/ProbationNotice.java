/*
 * Overlays a panel with a description line and a time line on an activity, inflated from the
 * probation toast layout and added straight to the decor view. The constructor attaches it at
 * once; setDesc, setTime or bindJson fill its text, and dismiss removes it.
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

public class ProbationNotice {

    private Activity activity;

    private View panelView;

    private TextView descView;
    private TextView timeView;

    public ProbationNotice(Activity activity) {
        this.activity = activity;
        if (panelView == null) {
            // Inflated with no parent, the view has no layout params until addView gives it the
            // decor view's defaults, so the params are read only after that.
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
        // The text views stay referenced after this, so the setters still run but change nothing
        // on screen.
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
     * Both keys are read before any text is set, so invalid JSON or a missing title or detail
     * leaves both views unchanged and only prints the exception. Example:
     * {"title":"Trial","detail":"05:00"} sets the description to Trial and the time to 05:00.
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
