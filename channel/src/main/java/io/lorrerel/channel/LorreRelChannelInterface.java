package io.lorrerel.channel;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import io.lorrerel.common.LorreRelListener;

/**
 * Operations each login provider implements. Every call takes the Activity. Login reports through
 * a LorreRelChannelListener, while local user, logout and unregister report through
 * LorreRelListener.
 */
public interface LorreRelChannelInterface {
    public void doInit(@NonNull Activity _activity);
    public boolean doValidLogin(@NonNull Activity _activity);
    public void doLogin(@NonNull Activity _activity, @NonNull final int requestCode, @NonNull LorreRelChannelListener _listener);
    public void doLocalUser(@NonNull Activity _activity, @NonNull final LorreRelListener _listener);
    public void doLogout(@NonNull Activity _activity, @NonNull final LorreRelListener _listener);
    public void doUnregister(@NonNull Activity _activity, @NonNull final LorreRelListener _listener);
    public boolean doActivityResult(Activity _activity, int requestCode, int resultCode, Intent data);
}
