package io.lorrerel.common;

/**
 * Result of an SDK call that answers a value. Called back on the UI thread.
 */
public interface LorreRelListener<T> {
    public void onSuccess(T data);
    public void onFailure(LorreRelError error);
}
