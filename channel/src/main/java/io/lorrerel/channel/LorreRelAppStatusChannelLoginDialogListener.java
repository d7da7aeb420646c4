package io.lorrerel.channel;

import io.lorrerel.common.LorreRelAppStatus;

/**
 * Result of the login dialog: a login, an update or maintenance state, or the user closing it.
 */
public interface LorreRelAppStatusChannelLoginDialogListener {
    public void onSuccess(LorreRelUserInfo userInfo);
    public void onNeedUpdate(LorreRelAppStatus status);
    public void onMainternance(LorreRelAppStatus status);
    public void onExit();
}
