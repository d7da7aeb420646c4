/*
 * Shows how a game uses the SDK from one Activity. onCreate sets the SDK up with the server
 * address taken from the launching intent, registers the Naver channel, and opens the login dialog
 * offering Naver and Guest. Each of the dialog's four answers is written to the log and to the
 * single text view, which is how a driver of this Activity learns the outcome.
 */
package io.lorrerel.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import io.lorrerel.channel.LorreRelAppStatusChannelLoginDialogListener;
import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelLoginBuilder;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.channel.naver.LorreRelNaver;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAppStatus;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A game's Activity using the SDK: set it up with the server address, add the Naver channel,
 * offer Naver and Guest in the login dialog and show what comes back.
 */
public class ExampleActivity extends Activity {
    public static final String EXTRA_SERVER = "server";
    /**
     * Package-visible so a driver such as ExampleRun can poll its text; it stays empty until a
     * login answer arrives.
     */
    TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result = new TextView(this);
        setContentView(result);

        // Must come before LorreRelChannel.getInstance below. Without the extra the address is
        // null and LorreRel reports not ready.
        LorreRel.getInstance().setup(this, getIntent().getStringExtra(EXTRA_SERVER));
        final LorreRelChannel channel = LorreRelChannel.getInstance();
        channel.addChannel(this, LorreRelChannelType.NAVER, new LorreRelNaver());

        LorreRelChannelLoginBuilder builder = new LorreRelChannelLoginBuilder(
                new ArrayList<>(Arrays.asList(LorreRelChannelType.NAVER, LorreRelChannelType.GUEST)));
        builder.setShowLogo(true);
        channel.showLoginWithUI(this, builder, new LorreRelAppStatusChannelLoginDialogListener() {
            @Override
            public void onSuccess(LorreRelUserInfo userInfo) {
                // Listener calls come on the UI thread, so the view is updated directly.
                show("member id: " + userInfo.getMemberid() + ", last login type: " + channel.getLastLoginType()
                        + ", linked: " + channel.getLinkedList());
            }

            @Override
            public void onNeedUpdate(LorreRelAppStatus status) {
                show("update needed: " + status.getUrl());
            }

            @Override
            public void onMainternance(LorreRelAppStatus status) {
                show("maintenance: " + status.getMessage());
            }

            @Override
            public void onExit() {
                show("login closed");
            }
        });
    }

    private void show(String text) {
        Log.i("Example", text);
        result.setText(text);
    }
}
