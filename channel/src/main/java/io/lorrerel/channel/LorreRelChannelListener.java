package io.lorrerel.channel;

import io.lorrerel.common.LorreRelListener;

/**
 * Login result of a channel: success and failure as LorreRelListener, plus the user's cancel.
 */
public interface LorreRelChannelListener<T> extends LorreRelListener<T> {
    public void onCancel();
}
