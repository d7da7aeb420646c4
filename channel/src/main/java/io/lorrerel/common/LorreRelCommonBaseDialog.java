package io.lorrerel.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Base of the SDK's dialogs: a borderless dialog over an Activity whose content the subclass
 * builds in customView from the payload, when the dialog is first shown.
 */
public abstract class LorreRelCommonBaseDialog extends Dialog implements View.OnClickListener {
    protected Activity m_activity;
    protected Object payload;

    public LorreRelCommonBaseDialog(Activity activity, Object payload) {
        super(activity);
        this.m_activity = activity;
        this.payload = payload;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public abstract View customView(Activity activity);

    /**
     * Padding around the content, in dp.
     */
    public abstract int getMargin();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = customView(m_activity);
        int margin = getConvertDensity(getMargin());
        content.setPadding(margin, margin, margin, margin);
        setContentView(content);
    }

    /**
     * dp to pixels on this screen.
     */
    public int getConvertDensity(int dp) {
        return (int) (dp * m_activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setCustomBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
