package io.lorrerel.common;

/**
 * Result of the app status check: onSuccess when the app may run as it is.
 */
public interface LorreRelAppStatusResultListener extends LorreRelCommonListener {
    public void onNeedUpdate(LorreRelAppStatus appstatus);
    public void onMainternance(LorreRelAppStatus appstatus);
}
