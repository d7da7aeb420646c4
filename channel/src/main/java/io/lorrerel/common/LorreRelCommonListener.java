package io.lorrerel.common;

/**
 * Result of an SDK call that answers no value. Called back on the UI thread.
 */
public interface LorreRelCommonListener {
    public void onSuccess();
    public void onFailure(LorreRelError error);
}
