/*
 * Carries the settings for the channel login dialog: which channel types to offer and whether to
 * show the logo above the buttons. The nested PALETTE turns one channel type into the button
 * title, background color, text color and logo drawable that the dialog draws.
 */
package io.lorrerel.channel;

import io.lorrerel.common.LorreRelUtils;

import java.util.ArrayList;

public class LorreRelChannelLoginBuilder {
    private ArrayList<LorreRelChannelType> channelList;
    private boolean showLogo = false;

    /**
     * Keeps the caller's list reference, so later changes to that list show up in what
     * getChannelList returns.
     */
    public LorreRelChannelLoginBuilder(ArrayList<LorreRelChannelType> _list) {
        channelList = _list;
    }

    public ArrayList<LorreRelChannelType> getChannelList() {
        return channelList;
    }

    public LorreRelChannelLoginBuilder setChannelList(ArrayList<LorreRelChannelType> channelList) {
        this.channelList = channelList;
        return this;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    /**
     * Returns void, unlike setChannelList, so it cannot be chained.
     */
    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    @Override
    public String toString() {
        return "LorreRelChannelLoginBuilder{" +
                "channelList=" + channelList +
                ", showLogo=" + showLogo +
                '}';
    }

    /**
     * Mutable holder: getPalette writes into this instance, so callers create a new PALETTE for
     * each channel type.
     */
    public static class PALETTE{
        public String title = "";
        public int bgColor = 0;
        public int textColor = 0;
        public int resId = 0;

        /**
         * Returns this instance with all four fields set, or null for any type the switch does not
         * list, and the dialog drops types that get null. Colors are ARGB ints with an opaque 0xFF
         * alpha, so white buttons get black text and the colored ones get white text.
         */
        public PALETTE getPalette(final LorreRelChannelType _type){
            switch (_type){
                case GOOGLE:
                    title = LorreRelUtils.getStringByRes(R.string.login_google);
                    bgColor = 0xFFFFFFFF;
                    textColor = 0xff000000;
                    resId = R.drawable.logo_google;
                    break;
                case FACEBOOK:
                    title = LorreRelUtils.getStringByRes(R.string.login_facebook);
                    bgColor = 0xff1877F2;   // blue
                    textColor = 0xFFFFFFFF;
                    resId = R.drawable.logo_facebook;
                    break;
                case NAVER:
                    title = LorreRelUtils.getStringByRes(R.string.login_naver);
                    bgColor = 0xFFFFFFFF;
                    textColor = 0xff000000;
                    resId = R.drawable.logo_naver;
                    break;
                case LINE:
                    title = LorreRelUtils.getStringByRes(R.string.login_line);
                    bgColor = 0xff00c300;   // 그린
                    textColor = 0xffFFFFFF;
                    resId = R.drawable.logo_line;
                    break;
                case TWITTER:
                    title = LorreRelUtils.getStringByRes(R.string.login_twitter);
                    bgColor = 0xFFFFFFFF;
                    textColor = 0xff000000;
                    resId = R.drawable.logo_twitter;
                    break;
                case APPLE:
                    title = LorreRelUtils.getStringByRes(R.string.login_apple);
                    bgColor = 0xFFFFFFFF;
                    textColor = 0xff000000;
                    resId = R.drawable.logo_apple;
                    break;
                case GUEST:
                    title = LorreRelUtils.getStringByRes(R.string.login_guest);
                    bgColor = 0xFFFFFFFF;
                    textColor = 0xff000000;
                    resId = R.drawable.logo_guest;
                    break;
                // A null result lets the caller skip a channel that has no button design instead
                // of drawing an empty button.
                default:
                    return null;
            }
            return this;
        }
    }

}
