/*
 * Holds the agreement dialog's one option: whether agreeing also shows a toast about the push
 * status, off by default.
 */
package io.lorrerel.common;

/**
 * Options of the agreement dialog.
 */
public class LorreRelAgreeBuilder {
    private boolean showToastPushStatus = false;

    public boolean isShowToastPushStatus() {
        return showToastPushStatus;
    }

    public void setShowToastPushStatus(boolean showToastPushStatus) {
        this.showToastPushStatus = showToastPushStatus;
    }
}
