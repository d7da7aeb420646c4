/*
 * Builds the agreement dialog in code as a white, rounded, vertical panel with the agreement text
 * and a full-width agree button; the base dialog pads it and sets it as content. The agree button
 * records the agreement on the device, may toast the push status, closes the dialog and passes an
 * agreeing LorreRelAgreeInfo to the listener. Back closes it and calls onFailure with code 2.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.lorrerel.channel.R;

/**
 * The agreement shown before the first login: the agreement text and an agree button. Agreeing
 * is stored, so the dialog is not shown again; Back declines.
 */
public class LorreRelAgreeDialog extends LorreRelCommonBaseDialog {
    private final int POPUP_WIDTH = 300;//팝업 넓이
    private final int ROUND_RADIUS = 5;
    private final int TEXT_NORMAL = 16;
    private final LorreRelListener<LorreRelAgreeInfo> mListener;

    public LorreRelAgreeDialog(Activity activity, LorreRelAgreeBuilder builder, LorreRelListener<LorreRelAgreeInfo> listener) {
        super(activity, builder);
        // Touches outside do not close it. Closing goes through the agree button or Back, the two
        // paths that call the listener.
        setCancelable(false);
        mListener = listener;
    }

    @Override
    public int getMargin() {
        return 20;
    }

    @Override
    public View customView(Activity activity) {
        LinearLayout layout = new LinearLayout(m_activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Sizes are in dp and converted for the screen: at density 2.75, 300 dp becomes (int)(825
        // + 0.5) = 825 px and the 5 dp radius 14 px.
        layout.setMinimumWidth(getConvertDensity(POPUP_WIDTH));
        GradientDrawable back = new GradientDrawable();
        back.setColor(Color.WHITE);
        back.setCornerRadius(getConvertDensity(ROUND_RADIUS));
        setCustomBackground(layout, back);

        TextView content = new TextView(m_activity);
        content.setText(R.string.agree_content);
        content.setTextSize(TEXT_NORMAL);
        content.setTextColor(Color.BLACK);
        layout.addView(content);

        Button agree = new Button(m_activity);
        agree.setText(R.string.agree_button);
        agree.setOnClickListener(this);
        layout.addView(agree, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    /**
     * The agree button.
     */
    @Override
    public void onClick(View v) {
        // Kept in a different preference file from the member data, so logout and member deletion
        // leave this flag in place.
        LorreRelSharedPref.set(m_activity, "name_gamepotdevice", "key_agree_checked", true);
        // payload is the builder given to the constructor.
        if (((LorreRelAgreeBuilder) payload).isShowToastPushStatus()) {
            LorreRel.getInstance().safetyToast(LorreRelUtils.getStringByRes(R.string.agree_push_status));
        }
        // The dialog is gone before the listener runs.
        dismiss();
        mListener.onSuccess(new LorreRelAgreeInfo(true));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            // Code 2 marks a decline, and the agreement flag stays unset.
            mListener.onFailure(new LorreRelError(2, "The agreement was declined."));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
