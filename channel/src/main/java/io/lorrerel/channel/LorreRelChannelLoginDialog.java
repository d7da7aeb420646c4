/*
 * Builds and runs a full-screen login popup that lists one styled button per channel type from a
 * LorreRelChannelLoginBuilder. customView keeps the builder's types that PALETTE can style, sizes
 * a scrollable column for them and adds a close control; getLoginButton makes each button, and a
 * click calls LorreRelChannel.getInstance().login with the type stored in the button's tag.
 * Update, maintenance and success results go to the dialog listener and close the popup, while
 * cancel and failure only show a toast so the user can pick again. The back key and the close
 * control report onExit and close it.
 */
package io.lorrerel.channel;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import io.lorrerel.channel.LorreRelChannelLoginBuilder.PALETTE;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelCommonBaseDialog;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelLog;
import io.lorrerel.common.LorreRelUtils;

import java.util.ArrayList;

public class LorreRelChannelLoginDialog extends LorreRelCommonBaseDialog {
    private final int ID_LOGIN = 102;
    private final int ID_TITLE_IMG = 103;
    /**
     * Per-channel views add the type's ordinal to these two bases, so each button and its logo get
     * their own IDs; ordinal 2 gives button 1002 and logo 2002, which lets the title text be
     * placed RIGHT_OF its own logo.
     */
    private final int ID_LOGIN_LIST_BASE = 1000;
    private final int ID_LOGIN_BI_BASE = 2000;
    /**
     * The size constants below are passed through getConvertDensity before they become view sizes
     * or margins.
     */
    private final int ROUND_RADIUS = 5;//버튼 둥근 정도
    private final int EXIT_WIDTH = 60;//팝업 종료 버튼 크기
    private final int BUTTON_HEIGHT = 40;//버튼 높이
    private final int BUTTON_BETWEEN = 10;//버튼 사이 간격
    private final int TITLE_IMG_HEIGHT = 50;//타이틀 이미지 높이
    private final int TITLE_IMG_BOTTOM = 20;//타이틀 이미지 하단간격
    private final int BI_WIDTH = 25;//BI이미지 넓이
    private final int BI_LEFT_PADDING = 10;//BI이미지 왼쪽 여백
    private final int POPUP_WIDTH = 300;//팝업 넓이
    private final int TEXT_NORMAL = 16;
    /**
     * May be null; every call on it is guarded, so the dialog still runs without a listener but
     * reports nothing.
     */
    private LorreRelAppStatusChannelLoginDialogListener mListener = null;

    @Override
    public int getMargin() {
        return 0;
    }

    /**
     * Left empty because clicks are handled by the listeners set on the close area and on each
     * login button.
     */
    @Override
    public void onClick(View v) {

    }

    public LorreRelChannelLoginDialog(Activity _activity, LorreRelChannelLoginBuilder _builder, LorreRelAppStatusChannelLoginDialogListener _listener) {
        super(_activity, _builder);
        // Keeps a light 0.3 dim behind the popup.
        getWindow().setDimAmount(0.3f);// 배경 흐림 정도
        mListener = _listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the close control: report onExit, dismiss, and return true so the
        // key goes no further.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mListener != null) {
                mListener.onExit();
            }
            Close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public View customView(Activity activity){
        // The cast fails with ClassCastException if payload is not a LorreRelChannelLoginBuilder.
        LorreRelChannelLoginBuilder builder = (LorreRelChannelLoginBuilder)payload;

        // Only types that PALETTE can style are kept, so the height math below counts exactly the
        // buttons that get drawn; a null channel list leaves no buttons.
        final ArrayList<LorreRelChannelType> filterlist = new ArrayList<LorreRelChannelType>();
        final ArrayList<LorreRelChannelType> list = builder.getChannelList();
        if(list != null){
            for(int i=0;i<list.size();i++){
                LorreRelChannelType type = list.get(i);
                final PALETTE p = new PALETTE().getPalette(type);
                if(p == null){
                    continue;
                }
                filterlist.add(type);
            }
        }

        // The window is set to the display size; the popup column is centered inside it, and the
        // list height is capped against this height further down.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int nScreenWidth = size.x;
        int nScreenHeight = size.y;
        getWindow().setLayout(nScreenWidth, nScreenHeight);

        int nPopupWidth = getConvertDensity(POPUP_WIDTH);

        RelativeLayout mainlayout = new RelativeLayout(m_activity);
        mainlayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        {//content1layout
            // A column of popup width, centered, holds a wrap-height block that is centered as
            // well, so the buttons sit in the middle of the screen.
            RelativeLayout.LayoutParams content1layoutParam = new RelativeLayout.LayoutParams(nPopupWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            content1layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout content1layout = new RelativeLayout(m_activity);
            content1layout.setLayoutParams(content1layoutParam);
            mainlayout.addView(content1layout);

            //content2layout
            RelativeLayout.LayoutParams content2layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            content2layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout content2layout = new RelativeLayout(m_activity);
            content2layout.setLayoutParams(content2layoutParam);
            content1layout.addView(content2layout);

            //X layout
            {
                // The close area is added to mainlayout, not to the popup column, so it sits at
                // the screen's top right; its 60-unit square is a larger touch target than the
                // 50-unit image inside it.
                int closeLayoutHeight = this.getConvertDensity(EXIT_WIDTH);
                RelativeLayout.LayoutParams closelayoutlp = new RelativeLayout.LayoutParams(closeLayoutHeight, closeLayoutHeight);
                closelayoutlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closelayoutlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                RelativeLayout closelayout = new RelativeLayout(m_activity);
                closelayout.setLayoutParams(closelayoutlp);
                closelayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mListener != null) {
                            mListener.onExit();
                        }
                        Close();
                    }
                });

                RelativeLayout.LayoutParams exitlp = new RelativeLayout.LayoutParams(this.getConvertDensity(50), this.getConvertDensity(50));
                exitlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                ImageView exitIv = new ImageView(m_activity);
                exitIv.setLayoutParams(exitlp);
                exitIv.setImageResource(R.drawable.exit);
                closelayout.addView(exitIv);

                mainlayout.addView(closelayout);
            }


            //login button list base layout
            LinearLayout.LayoutParams loginbuttonlistbaseparams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout buttonListBaseLayout = new LinearLayout(m_activity);
            buttonListBaseLayout.setLayoutParams(loginbuttonlistbaseparams);
            buttonListBaseLayout.setOrientation(LinearLayout.VERTICAL);

            content2layout.addView(buttonListBaseLayout);

            //타이틀 layout
            RelativeLayout.LayoutParams titleivlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.getConvertDensity(TITLE_IMG_HEIGHT));
            // Starts GONE and is shown only when the builder asks for the logo; that visibility
            // then decides which height cap applies below.
            ImageView titleiv = new ImageView(m_activity);
            titleiv.setId(ID_TITLE_IMG);
            titleiv.setClickable(false);
            titleiv.setVisibility(View.GONE);
            titleivlp.setMargins(0,0,0,this.getConvertDensity(TITLE_IMG_BOTTOM));
            if(builder.isShowLogo()){
                titleiv.setImageResource(R.drawable.ic_stat_lorrerel_login_logo);
                titleiv.setVisibility(View.VISIBLE);
            }
            buttonListBaseLayout.addView(titleiv, titleivlp);

            // Height of n buttons plus n-1 gaps, plus 3 extra units; for three channels that is
            // 40*3 + 10*2 + 3 = 143 units before conversion.
            int buttonlistHeight = (BUTTON_HEIGHT * filterlist.size()) + (BUTTON_BETWEEN * (filterlist.size() - 1));
            buttonlistHeight = this.getConvertDensity(buttonlistHeight + 3);
            // Capped so the list leaves 85 units of screen height free, or 155 (50 title + 20 gap
            // + 85) when the logo shows.
            if(titleiv.getVisibility() != View.VISIBLE){
                if(buttonlistHeight > nScreenHeight - this.getConvertDensity(10 + 75)){
                    buttonlistHeight = nScreenHeight - this.getConvertDensity(10 + 75);
                }
            } else{
                if(buttonlistHeight > nScreenHeight - this.getConvertDensity(TITLE_IMG_HEIGHT + TITLE_IMG_BOTTOM + 10 + 75)){
                    buttonlistHeight = nScreenHeight - this.getConvertDensity(TITLE_IMG_HEIGHT + TITLE_IMG_BOTTOM + 10 + 75);
                }
            }

            RelativeLayout.LayoutParams buttonlistbackLayoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    buttonlistHeight);

            // This fixed-height container is what enforces the cap; once the buttons are taller,
            // the ScrollView inside scrolls instead of growing.
            RelativeLayout buttonlistbackLayout = new RelativeLayout(m_activity);
            buttonlistbackLayout.setLayoutParams(buttonlistbackLayoutParam);
            buttonListBaseLayout.addView(buttonlistbackLayout);

            {//login button list container
                //scrollview layout
                RelativeLayout.LayoutParams buttonlistsvlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ScrollView buttonlistsv = new ScrollView(m_activity);
                buttonlistsv.setLayoutParams(buttonlistsvlp);
                buttonlistbackLayout.addView(buttonlistsv);

                // button list
                {
                    LinearLayout loginlist = new LinearLayout(m_activity);
                    loginlist.setId(ID_LOGIN);
                    loginlist.setOrientation(LinearLayout.VERTICAL);

                    // Each button is followed by a Space of BUTTON_BETWEEN; a failure while
                    // building one channel is logged and the loop goes on with the rest.
                    for(int i=0;i<filterlist.size();i++){
                        try {
                            LorreRelChannelType type = filterlist.get(i);
                            loginlist.addView(getLoginButton(type));

                            Space sp = new Space(m_activity);
                            sp.setMinimumHeight(this.getConvertDensity(BUTTON_BETWEEN));

                            loginlist.addView(sp);
                        }catch (Exception e){
                            LorreRelLog.e("LorreRelChannelLoginDialog - setBuilder",e);
                        }
                    }

                    //마지막에 덧붙여진 마진제거
                    if(loginlist.getChildCount() > 0){
                        View lastView = loginlist.getChildAt(loginlist.getChildCount()-1);
                        if(lastView instanceof Space){
                            loginlist.removeView(lastView);
                        }
                    }

                    // containerlayout을 Login button layout에 추가
                    LinearLayout.LayoutParams loginlisbaseparams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    buttonlistsv.addView(loginlist, loginlisbaseparams);
                }
            }

        }

        return mainlayout;
    }

    private View getLoginButton(LorreRelChannelType type){
        // Returns null when the dialog already finds a view with this type's button ID.
        if(findViewById(ID_LOGIN_LIST_BASE + type.ordinal()) != null){
            return null;
        }
        // p is not null here, because customView only passes types that getPalette could style.
        PALETTE p = new PALETTE().getPalette(type);
        int biLayoutId = (ID_LOGIN_BI_BASE + type.ordinal());

        RelativeLayout backLayout = new RelativeLayout(m_activity);
        backLayout.setId(ID_LOGIN_LIST_BASE + type.ordinal());
        // The type travels in the tag, and the click handler reads it back from the clicked view
        // rather than from the enclosing method.
        backLayout.setTag(type);
        backLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.getConvertDensity(BUTTON_HEIGHT)));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LorreRelChannelType type = (LorreRelChannelType) view.getTag();
                // Each click starts a new login for the button's type, and this listener routes
                // every outcome back into the dialog.
                LorreRelChannel.getInstance().login(m_activity,  type, new LorreRelAppStatusChannelListener<LorreRelUserInfo>() {
                    @Override
                    public void onNeedUpdate(LorreRelAppStatus status) {
                        if(mListener != null) {
                            mListener.onNeedUpdate(status);
                        }
                        // Update and maintenance states end the attempt, so the status goes to the
                        // dialog listener and the popup closes.
                        Close();
                    }
                    @Override
                    public void onMainternance(LorreRelAppStatus status) {
                        if(mListener != null) {
                            mListener.onMainternance(status);
                        }
                        Close();
                    }
                    @Override
                    public void onCancel() {
                        // Cancel keeps the popup open and posts the toast to the UI thread,
                        // whichever thread delivers this callback.
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LorreRel.getInstance().safetyToast(LorreRelUtils.getStringByRes(R.string.login_cancel));
                            }
                        });
                    }

                    @Override
                    public void onSuccess(LorreRelUserInfo _userInfo) {
                        // Success hands the user info to the dialog listener and then closes the
                        // popup.
                        if(mListener != null) {
                            mListener.onSuccess(_userInfo);
                        }
                        Close();
                    }
                    @Override
                    public void onFailure(LorreRelError _error) {
                        // Failure shows the error's message and leaves the popup open, so another
                        // channel can be tried.
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LorreRel.getInstance().safetyToast(_error.getMessage());
                            }
                        });
                    }
                });
            }
        });

        // The same start and end color gives a solid fill; setCornerRadii takes an x and y radius
        // for each of the four corners, hence eight equal values.
        GradientDrawable gdBack = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {p.bgColor,p.bgColor});
        gdBack.setCornerRadii(new float[] {
                getConvertDensity(ROUND_RADIUS),
                getConvertDensity(ROUND_RADIUS),
                getConvertDensity(ROUND_RADIUS),
                getConvertDensity(ROUND_RADIUS),
                getConvertDensity(ROUND_RADIUS),
                getConvertDensity(ROUND_RADIUS),
                getConvertDensity(ROUND_RADIUS),
                getConvertDensity(ROUND_RADIUS)
        });

        setCustomBackground(backLayout, gdBack);

        // The logo spans the full button height at BI_WIDTH, offset BI_LEFT_PADDING from the left
        // edge.
        RelativeLayout.LayoutParams biparam = new RelativeLayout.LayoutParams(this.getConvertDensity(BI_WIDTH), RelativeLayout.LayoutParams.MATCH_PARENT);
        ImageView biiv = new ImageView(m_activity);
        biiv.setId(biLayoutId);
        biiv.setImageResource(p.resId);
        biiv.setClickable(false);
        biparam.setMargins(this.getConvertDensity(BI_LEFT_PADDING), 0, 0, 0);
        backLayout.addView(biiv, biparam);

        // The text fills the rest of the popup width, for example 300 - 25 - 10 = 265 units before
        // conversion, with the title centered in that span.
        RelativeLayout.LayoutParams titletvlp = new RelativeLayout.LayoutParams(
                this.getConvertDensity(POPUP_WIDTH) - this.getConvertDensity(BI_WIDTH) - this.getConvertDensity(BI_LEFT_PADDING),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        titletvlp.addRule(RelativeLayout.RIGHT_OF, biLayoutId);
        TextView titletv = new TextView(m_activity);
        titletv.setText(p.title);
        titletv.setTextSize(TEXT_NORMAL);
        titletv.setGravity(Gravity.CENTER);
        titletv.setTextColor(p.textColor);
        titletv.setTypeface(null, Typeface.BOLD);

        backLayout.addView(titletv, titletvlp);

        return backLayout;
    }

    /**
     * Dismisses on the UI thread so the click handlers and the login callbacks can all call it.
     */
    public void Close(){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

}
